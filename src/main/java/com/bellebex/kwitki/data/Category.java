/*
 * Plain holder for a category id and name; the one-argument constructor sets only the name, so the
 * id stays 0 until set.
 */
package com.bellebex.kwitki.data;

public class Category {

	private long id_category;
	private String name;

	public Category() {

	}

	public Category(String nazwa) {
		this.setName(nazwa);
	}

	public long getId_category() {
		return id_category;
	}

	public void setId_category(long id_kategoria) {
		this.id_category = id_kategoria;
	}

	public String getName() {
		return name;
	}

	public void setName(String nazwa) {
		this.name = nazwa;
	}

}
