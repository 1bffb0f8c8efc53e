/*
 * Declares what an activity hosting a sliding menu exposes: setting the behind view by layout id
 * or view, getting the SlidingMenu, and toggling or showing content and menus.
 */
package com.bellebex.kwitki.slide.tools;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
    public void setBehindContentView(int id);

    public void setBehindContentView(View v);

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean enabled);

}
