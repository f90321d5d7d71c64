/*
 * Pages through a list of Events, building one EventFragment per page from the event at that
 * position, with the same indicator drawable for every page.
 */
package com.pelviria.jeffclub.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.EventFragment;
import com.pelviria.jeffclub.models.Event;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class PresentationViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private ArrayList<Event> events = new ArrayList<>();

    public PresentationViewPagerAdapter(FragmentManager fm, ArrayList<Event> events) {
        super(fm);
        this.events = events;
    }

    /**
     * Returning POSITION_NONE makes the pager rebuild every page fragment on notifyDataSetChanged,
     * so new events appear even at unchanged positions.
     */
    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Event presentation = events.get(position);
        return EventFragment.newInstance(presentation);
    }

    /**
     * Copies the given list, whereas the constructor keeps the caller's list itself.
     */
    public void setPresentations(ArrayList<Event> presentations) {
        this.events = new ArrayList<>(presentations);
        this.notifyDataSetChanged();
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.viewpager_indicator_selector;
    }

    @Override
    public int getCount() {
        return events.size();
    }
}
