// Stand-in for the outside ViewPagerIndicator library, which no registry serves as a jar: only the
// member the app calls.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * The library's PageIndicator also extends ViewPager.OnPageChangeListener; this one does not.
 */
public interface PageIndicator {

    void setViewPager(ViewPager pager);
}
