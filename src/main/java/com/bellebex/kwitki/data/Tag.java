/*
 * Holds a tag's database id and name. The second constructor also records which receipt the tag
 * was typed for.
 */
package com.bellebex.kwitki.data;

/**
 * A global tag name. id_tag stays 0 until it is read back from the database.
 */
public class Tag {

	private long id_tag;
	private String name;
	private long id_receipt;

	/**
	 * Leaves id_tag at 0 and the name null, ready to be filled in from a database row.
	 */
	public Tag() {

	}

	/**
	 * A new tag typed for the receipt id_receipt; only the name is stored by insertTag.
	 */
	public Tag(String nazwa, long id_receipt) {
		this.setName(nazwa);
		this.id_receipt = id_receipt;
	}

	public long getId_tag() {
		return id_tag;
	}

	public void setId_tag(long id_tag) {
		this.id_tag = id_tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String nazwa) {
		this.name = nazwa;
	}
}
