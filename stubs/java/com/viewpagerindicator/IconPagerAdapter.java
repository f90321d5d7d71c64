// Stand-in for ViewPagerIndicator 2.4.1's IconPagerAdapter (its sources no longer compile here):
// the pager adapter that gives IconPageIndicator one icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

    /** The drawable of the page's icon; a selector's selected state marks the current page. */
    int getIconResId(int index);

    int getCount();
}
