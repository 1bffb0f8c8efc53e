/*
 * Turns a server JSON reply into budget positions: each object in the "body" array becomes one
 * position, named by its "tag" and priced by its "sum". A missing key leaves the name null or the
 * price 0. A missing "body" gives an empty list, and malformed JSON gives whatever positions were
 * parsed before the error.
 */
package com.bellebex.kwitki.budgets;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BudgetTools {

	public static List<BLPosition> parseJsonAndSetPlannedPriceForTags(String data){
		List<BLPosition> budgetList = new ArrayList<BLPosition>();
		JSONObject json = null;
		try {
			json = new JSONObject(data);
			if(json.has("body")){
				JSONArray body = json.getJSONArray("body");
				for(int i = 0; i < body.length(); ++i){
					JSONObject singleBL = body.getJSONObject(i);
					BLPosition blPosition = new BLPosition();
					String tagName = null;
					double price = 0;
					if(singleBL.has("tag")){
						tagName = singleBL.getString("tag");
					}
					if(singleBL.has("sum")){
						price = singleBL.getDouble("sum");
					}
					
					Log.i("BUdgetTool", " tag name "+tagName+"  price "+price);
					
					blPosition.setTagName(tagName);
					blPosition.setPlannedPrice(price);
					budgetList.add(blPosition);
				}
				return budgetList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return budgetList;
	}
	
}
