/*
 * Holds an id and a name. There is no constructor, so a new Shop starts with a null name.
 */
package com.bellebex.kwitki.data;

/**
 * A shop by name. id_shop stays 0 until it is read back from the database.
 */
public class Shop {

	private long id_shop;
	private String name;

	public long getId_shop() {
		return id_shop;
	}

	public void setId_shop(long id_sklep) {
		this.id_shop = id_sklep;
	}

	public String getName() {
		return name;
	}

	public void setName(String nazwa) {
		this.name = nazwa;
	}
}
