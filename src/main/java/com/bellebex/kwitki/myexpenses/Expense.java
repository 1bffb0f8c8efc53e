/*
 * Value for one report row. The name and sum are fixed at construction; the percentage and colour
 * are filled in later by whoever builds the legend.
 */
package com.bellebex.kwitki.myexpenses;

/**
 * One line of the expenses report: a tag or shop name with its sum, its share of the total in
 * percent, and the colour of its legend swatch. The natural order puts the larger sums first.
 */
public class Expense implements Comparable<Expense> {

	private String name;
	private double price;
	private double percentage;
	private int color;

	public Expense(String name, double price) {
		this.name = name;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public int compareTo(Expense another) {
		// The arguments are swapped to sort in descending order. Sums of 20 and 50 are compared as
		// 50 against 20, so 50 sorts first.
		return Double.compare(another.price, price);
	}
}
