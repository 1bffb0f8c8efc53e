/*
 * A value that pairs a slide-menu row's display text with a numeric id. It has only getters, so
 * both are fixed once the row is built.
 */
package com.bellebex.kwitki.addnew;

/**
 * One row of the slide menu: the name it shows and the id of the category, tag or entry it stands
 * for.
 */
public class KwitkiSlideMenuChildItem {
	private String name;
	private long id;

	public KwitkiSlideMenuChildItem(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}
}
