/*
 * Turns a JSON server reply into a list of Expense objects for one of two reports, one by shop and
 * one by tag. Each list method reads the "body" array of the top-level object and builds one
 * name-and-price Expense per element through the matching create method. Any exception ends the
 * loop, and the method returns whatever it built so far, which may be empty.
 */
package com.bellebex.kwitki.myexpenses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesParser {

	public static List<Expense> parseShopExpensesListFromJson(String jsonString) {
		List<Expense> expensesList = new ArrayList<Expense>();
		JSONArray array;
		try {
			JSONObject objekt = new JSONObject(jsonString);
			// A missing "body" key throws here and the caught exception yields an empty list.
			array = objekt.getJSONArray("body");
			for (int i = 0; i < array.length(); i++) {
				expensesList
						.add(createExpensesObjectFromShopJson(array
								.getJSONObject(i)));
			}

		} catch (Exception e) {
			// This also catches NumberFormatException from a non-numeric "sum", which drops that
			// element and every later one.
			e.printStackTrace();
		}
		return expensesList;
	}

	public static List<Expense> parseTagExpensesListFromJson(String jsonString) {
		List<Expense> expensesList = new ArrayList<Expense>();
		JSONArray array;
		try {
			JSONObject objekt = new JSONObject(jsonString);
			array = objekt.getJSONArray("body");
			for (int i = 0; i < array.length(); i++) {
				expensesList
						.add(createExpensesObjectFromTagJson(array
								.getJSONObject(i)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return expensesList;
	}

	public static Expense createExpensesObjectFromTagJson(JSONObject jsonObject)
			throws JSONException {

		String tag = null;
		String sum = null;

		if (jsonObject.has("tag")) {
			tag = jsonObject.getString("tag");
		}
		if (jsonObject.has("sum")) {
			sum = jsonObject.getString("sum");
		}
		double price = 0;
		// A missing "sum" and a JSON null, which getString returns as the text "null", both give a
		// price of 0.
		if ((sum != null) && (sum.equals("null") == false)) {
			price = Double.parseDouble(sum);
		}
		// Only a missing tag, an empty string or a single space is replaced; other whitespace is kept.
		if (tag == null || tag.equals("") || tag.equals(" ")) {
			tag = "Brak danych";
		}
		return new Expense(tag, price);

	}

	public static Expense createExpensesObjectFromShopJson(JSONObject jsonObject)
			throws JSONException {

		String shopName = null;
		String sum = null;

		// Shop rows carry their name under "nazwa" rather than "tag".
		if (jsonObject.has("nazwa")) {
			shopName = jsonObject.getString("nazwa");
		}

		if (jsonObject.has("sum")) {
			sum = jsonObject.getString("sum");
		}
		double price = 0;
		if ((sum != null) && (sum.equals("null") == false)) {
			price = Double.parseDouble(sum);
		}
		// Same placeholder rule as for tags: only null, "" or a single space is replaced.
		if (shopName == null || shopName.equals("") || shopName.equals(" ")) {
			shopName = "Brak danych";
		}
		return new Expense(shopName, price);

	}
}
