/*
 * Backs a FragmentPagerAdapter with a list supplied by the caller, so the page count and each
 * page's fragment both come straight from that list.
 */
package com.bellebex.kwitki;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Hands the walkthrough's pages to its ViewPager, one fragment a page, in the order of the list.
 */
public class KwitkiPageAdapter extends FragmentPagerAdapter {
	/**
	 * The list is stored as given, so later changes to it show up in getItem and getCount.
	 */
	private List<Fragment> fragments;

	public KwitkiPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
