/*
 * Applies server JSON responses to local storage. Two methods match response entries to a caller's
 * BLPosition list by tag name, update realisation amounts and save each matched position.
 * parseGetBudget instead writes a budget list row per date key and saves every position under it.
 * Most parse errors end processing, and rows saved before the error remain.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BudgetParser {
	
	/**
	 * Expects "body" as an object mapping tag names to numbers. For each key, the first position
	 * with that tag name gets the value, budgetDate and current user id, and is saved; positions
	 * with no matching key are left untouched.
	 */
	public static void parseAddBudgetAPIResponse(Context context, String result,
			List<BLPosition> blPositions, String budgetDate) {

		try {
			JSONObject resultObject = new JSONObject(result);
			if (resultObject.has("body")) {
				JSONObject tagsRealisations = resultObject.getJSONObject("body");
				Iterator<String> iter = tagsRealisations.keys();
				MySQLiteHelper db = MySQLiteHelper
						.getInstance(context.getApplicationContext());
				while (iter.hasNext()) {
					String key = iter.next();
					try {
						// A key whose value is not numeric throws here and is skipped by the empty
						// catch, so the remaining keys are still processed.
						double value = tagsRealisations.getDouble(key);
						for (int i = 0; i < blPositions.size(); i++) {
							if (key.equals(blPositions.get(i).getTagName())) {
								blPositions.get(i)
										.setRealisationPrice(value);
								blPositions.get(i).setBudgetListDate(budgetDate);
								blPositions.get(i).setUserId(User.getCurrentUserId(context));
								db.insertOrUpdateBLPositionNew(blPositions
												.get(i));
								break;
							}
						}
					} catch (JSONException e) {
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects "body" as an array of objects with "tag" and "sum"; matched positions keep their
	 * existing budget date and user id. An element missing either field throws, and the outer
	 * catch ends the loop, leaving later elements unapplied.
	 */
	public static void updateBLPositionsWithRealisationPrices(Context context, String result,
			List<BLPosition> blPositions) {

		try {
			JSONObject resultObject = new JSONObject(result);
			MySQLiteHelper db = MySQLiteHelper.getInstance(context
					.getApplicationContext());
			if (resultObject.has("body")) {
				JSONArray tagPredictions = resultObject.getJSONArray("body");
				for (int i = 0; i < tagPredictions.length(); i++) {
					JSONObject singleTag = tagPredictions.getJSONObject(i);
					String tagName = singleTag.getString("tag");
					double sum = singleTag.getDouble("sum");
					for (int j = 0; j < blPositions.size(); j++) {
						if (tagName.equals(blPositions.get(j).getTagName())) {
							blPositions.get(j).setRealisationPrice(sum);
							db.insertOrUpdateBLPositionNew(blPositions.get(j));
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects "body" as an object keyed by budget date, each value an array of positions with
	 * optional "tag", "plan" and "realiz" fields.
	 */
	public static void parseGetBudget(Context context, JSONObject responseJSON) {


		if (responseJSON.has("body")) {
			
			MySQLiteHelper db = MySQLiteHelper.getInstance(context
					.getApplicationContext());

			
			JSONObject allBudgetResult;
			try {
				allBudgetResult = responseJSON
						.getJSONObject("body");
			
			Iterator<String> iter = allBudgetResult.keys();
			while (iter.hasNext()) {
				String budgetDate = iter.next();
				// The budget list for the date is written before its positions, with 0 as the
				// previous-month realisations value.
				db.insertOrUpdateBudgetList(context, budgetDate, User.getCurrentUserId(context), 0L);
				JSONArray singleBudgetArray = allBudgetResult
						.getJSONArray(budgetDate);
				for (int i = 0; i < singleBudgetArray.length(); i++) {
					JSONObject singleBlPosition = singleBudgetArray
							.getJSONObject(i);
					// tag stays null when "tag" is absent, and the position is still saved with
					// that null name.
					String tag = null;
					String planString = null;
					String relizString = null;
					if (singleBlPosition.has("tag")) {
						tag = singleBlPosition.getString("tag");
					}
					if (singleBlPosition.has("plan")) {
						planString = singleBlPosition.getString("plan");
					}
					if (singleBlPosition.has("realiz")) {
						relizString = singleBlPosition.getString("realiz");
					}
					// A missing field and the literal string "null" both leave the amount at 0.
					// Other text goes to Double.parseDouble, which throws NumberFormatException
					// for non-numeric input.
					double plan = 0;
					double realis = 0;
					if (planString != null && !planString.equals("null")) {
						plan = Double.parseDouble(planString);
					}
					if (relizString != null && !relizString.equals("null")) {
						realis = Double.parseDouble(relizString);
					}

					BLPosition blPosition = new BLPosition(tag, plan, realis);
					blPosition.setBudgetListDate(budgetDate);
					blPosition.setUserId(User.getCurrentUserId(context));
					db.insertOrUpdateBLPositionNew(blPosition);
				}
			}
			} catch (JSONException e) {
			}

		}
	}
}
