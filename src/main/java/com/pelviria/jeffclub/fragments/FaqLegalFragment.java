/*
 * Shows two pages, the FAQ and the legal terms, in a swipeable pager with a tab strip above it.
 * onCreateView inflates the layout and binds the tab strip and pager fields; onViewCreated then
 * gives the pager its adapter and links the tabs to it, so the fields must be bound before that
 * second step.
 */
package com.pelviria.jeffclub.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelviria.jeffclub.R;

/**
 * The FAQ and the legal terms as two tabs over a pager. FaqActivity's layout holds it.
 */
public class FaqLegalFragment extends Fragment {

    @BindView(R.id.tabLayoutLegal)
    TabLayout tabLayout;

    @BindView(R.id.pagerLegalInformation)
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_faq_legal, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Page 0 is the FAQ, page 1 the legal terms. The child manager keeps the pages with this
        // fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the legal terms page; the count below keeps
                // positions to 0 and 1.
                return position == 0 ? FaqFragment.newInstance() : LegalsFragment.newInstance();
            }

            @Override
            public int getCount() {
                // Must match the two cases handled by getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.faq_title : R.string.legals_title);
            }
        });
        // Called after setAdapter so the tabs are created from the adapter's two page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
