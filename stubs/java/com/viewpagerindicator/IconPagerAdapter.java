// Stand-in for ViewPagerIndicator's IconPagerAdapter (the library is served only as an apklib built on the
// old support library): a pager adapter that names an icon for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** The icon of the page at index, 0 for none. */
    int getIconResId(int index);

    int getCount();
}
