/*
 * Groups slide-menu rows under a title. Rows are appended one at a time with addChild or replaced
 * all at once with setChildlist.
 */
package com.bellebex.kwitki.addnew;

import java.util.ArrayList;

/**
 * One group of the slide menu: its title and its rows.
 */
public class KwitkiSlideMenuParentItem {
	private String name;
	private ArrayList<KwitkiSlideMenuChildItem> childlist = new ArrayList<KwitkiSlideMenuChildItem>();

	public KwitkiSlideMenuParentItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the list this group holds, so a caller that adds to it changes the group directly.
	 * After setChildlist, addChild appends to the list that was passed in.
	 */
	public ArrayList<KwitkiSlideMenuChildItem> getChildlist() {
		return childlist;
	}

	public void setChildlist(ArrayList<KwitkiSlideMenuChildItem> childlist) {
		this.childlist = childlist;
	}

	public void addChild(KwitkiSlideMenuChildItem child) {
		childlist.add(child);
	}
}
