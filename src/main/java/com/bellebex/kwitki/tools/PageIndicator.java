/*
 * Contract for an indicator bound to a ViewPager that also receives the pager's page-change events
 * and accepts another listener.
 */
package com.bellebex.kwitki.tools;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(OnPageChangeListener listener);

    void notifyDataSetChanged();

}
