package com.pelviria.jeffclub.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.fragments.TutoFragment;
import com.pelviria.jeffclub.models.TutorialPage;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Shows one TutoFragment per TutorialPage.
 */
public class TutorialViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    @NonNull
    private ArrayList<TutorialPage> tutorialList = new ArrayList<>();

    /**
     * Constuctor of the TutorialViewPagerAdapter
     *
     * @param fm The FragmentManager
     */
    public TutorialViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces the pages and refreshes the pager. Because getItemPosition returns POSITION_NONE,
     * every existing page is rebuilt.
     */
    public void setTutorialList(@NonNull ArrayList<TutorialPage> tutorialList) {
        this.tutorialList = tutorialList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return TutoFragment.newInstance(tutorialList.get(position));
    }

    @Override
    public int getIconResId(int index) {
        // Every page uses the same indicator drawable.
        return R.drawable.viewpager_indicator_selector;
    }

    @Override
    public int getCount() {
        return tutorialList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate all fragments on notifyDataSetChanged,
        // so a new list never shows stale pages.
        return POSITION_NONE;
    }

    /**
     * Check if we are at the end of the tutorial
     *
     * @param position the position in the view pager
     * @return true if the tutorial is end, false otherwise
     */
    public boolean isTutorialEnd(int position) {
        // With an empty list this compares against -1, so it is never true for a valid position.
        return position == tutorialList.size() - 1;
    }
}
