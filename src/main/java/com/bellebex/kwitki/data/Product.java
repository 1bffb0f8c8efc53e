/*
 * Plain holder for one receipt line: its row id, name, ordinal on the receipt, price, amount and
 * the id of the receipt it belongs to.
 */
package com.bellebex.kwitki.data;

/**
 * One position (product) of a receipt, linked through id_receipt. Numbers use -1 for "not set" and
 * the name uses null, the markers MySQLiteHelper's partial product update skips.
 */
public class Product {

	/**
	 * Stays -1 until a row id is read back from the database.
	 */
	private long id_product;
	private String name;
	private long position_lp;
	private double price;
	private long amount;
	private long id_receipt;

	/**
	 * Every field starts at its not-set marker. A Product with only some setters called therefore
	 * carries values only for those fields.
	 */
	public Product() {
		setId_product(-1);
		setName(null);
		setPosition_lp(-1);
		setPrice(-1);
		setAmount(-1);
		setId_receipt(-1);
	}

	public long getId_product() {
		return id_product;
	}

	public void setId_product(long id_product) {
		this.id_product = id_product;
	}

	public String getName() {
		return name;
	}

	public void setName(String nazwa) {
		this.name = nazwa;
	}

	public long getPosition_lp() {
		return position_lp;
	}

	public void setPosition_lp(long position_lp) {
		this.position_lp = position_lp;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double cena) {
		this.price = cena;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long ilosc) {
		this.amount = ilosc;
	}

	public long getId_receipt() {
		return id_receipt;
	}

	public void setId_receipt(long id_receipt) {
		this.id_receipt = id_receipt;
	}
}
