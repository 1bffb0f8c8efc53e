/*
 * Posts form-encoded requests to the single data endpoint ConnectionManager.URL_DATA to fetch
 * expense reports and to create, delete and load budgets, then turns the JSON "code" in each reply
 * into one of the app's status constants. Every method builds its own DefaultHttpClient with the
 * connect and read timeouts from Constants, sends the current user's token as a "token" header,
 * and picks the server operation through the "mode" form field. The reply body is read whole into
 * a string before any parsing. Budget-changing calls touch the local SQLite store through
 * MySQLiteHelper or BudgetParser only after the server reports success. Report calls hand back a
 * ServerResponse holding both the raw body and a status, the others return an int status, and all
 * of them block until the server answers or a timeout fires.
 */
package com.bellebex.kwitki.myexpenses;

import android.content.Context;
import android.util.Log;

import com.bellebex.kwitki.budgets.BLPosition;
import com.bellebex.kwitki.budgets.BudgetParser;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ServerResponse;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one log tag, so calls share no state here beyond what User and
 * MySQLiteHelper keep.
 */
public class ExpensesConnectionManager {
	/**
	 * Log tag for the status and response lines; other lines in this class log under "ECM" or
	 * "Expenses", so filtering on one tag shows only part of the traffic.
	 */
	private static String TAG = "ExpensesConnectionManager";

	/**
	 * Requests the tag-grouped expense report between the two date strings, which are sent
	 * unchanged, so they must already be in the form the server expects. The raw JSON body is kept
	 * in the returned ServerResponse for the caller to parse; here only the "code" is read to set
	 * the status.
	 */
	public static ServerResponse getExpensesReportForTags(Context context, String date_start, String date_stop) {
		
		Log.i("ECM", " report for Tags, date begin: " + date_start +" date end: "+ date_stop+" userId: "+User.getCurrentUserId(context));
		ServerResponse sResponse = new ServerResponse();
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The connect timeout covers opening the connection and raises
			// ConnectTimeoutException; the socket timeout covers waiting for data and raises a
			// different exception that lands in the generic catch below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, Constants.timeoutSocket);

			// CONNECTING TO THE SERVER
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			// The token is read for each request, so a token refreshed between calls is picked up
			// without rebuilding anything.
			httppost.addHeader("token", User.getCurrentUserToken(context));
			//post all data as form parameters
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			// The report calls send the userId as a form field next to the token header; the
			// budget calls send no userId field.
			nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(User.getCurrentUserId(context))));
			nameValuePairs.add(new BasicNameValuePair("mode", "group-tags"));
			// A fixed count of 5 is sent as tags_number, while the budget calls send the size of
			// their tag list instead.
			nameValuePairs.add(new BasicNameValuePair("tags_number", "5"));
			nameValuePairs.add(new BasicNameValuePair("date_start", date_start));
			nameValuePairs.add(new BasicNameValuePair("date_stop", date_stop));
			
			
			// UrlEncodedFormEntity encodes the pairs as application/x-www-form-urlencoded with
			// UTF-8, so tag names with non-ASCII letters keep their characters.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// execute blocks until the response headers arrive or one of the timeouts fires.
			HttpResponse response = httpclient.execute(httppost);
			Log.i(TAG, "Expenses report response : " + response.getStatusLine().toString());
			if (response != null) {
				//PREPARING THE RESPONSE
				String document = Tools.inputStreamToString(response.getEntity().getContent()).toString();				
				// Data is set before parsing so the caller still gets the raw body when the JSON
				// is malformed and the status becomes RESPONSE_WITH_ERROR.
				sResponse.setData(document); 
				try {
					//PARSE THE JSON
					JSONObject json = new JSONObject(document);
					Log.i(TAG, "Expenses report response : " + json.toString());					
					// With no "code" key no branch runs and the status stays as new
					// ServerResponse() left it. Otherwise the success code maps to
					// RESPONSE_CORRECT, the expired-token code to
					// RESPONSE_FROM_SERVER_TOKEN_EXPIRED, and any other code to
					// RESPONSE_CODE_ERROR.
					if(json.has("code")){
						if(json.getInt("code")==Constants.RESPONSE_SUCCESS){
							sResponse.setStatusCode(Constants.RESPONSE_CORRECT);
						}else if(json.getInt("code")==Constants.RESPONSE_TOKEN_EXPIRED){
							sResponse.setStatusCode(Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED);
						}else{
							sResponse.setStatusCode(Constants.RESPONSE_CODE_ERROR);
						}
					}


				} catch (JSONException e) {
					e.printStackTrace();
					// Covers a body that is not a JSON object, such as an HTML error page, and a
					// "code" that cannot be read as an integer.
					sResponse.setStatusCode(Constants.RESPONSE_WITH_ERROR);
				}
			}
		} catch (ConnectTimeoutException e) {
			//THE CONNECTION TIME OUT
			e.printStackTrace();
			// Reached only when the connection cannot be opened in time; a slow answer after
			// connecting goes to the generic catch instead.
			sResponse.setStatusCode(Constants.RESPONSE_CONNECTION_TIMEOUT);

		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, including a read timeout or an I/O error while reading the body,
			// is reported as NULL_RESPONSE_FROM_SERVER.
			sResponse.setStatusCode(Constants.NULL_RESPONSE_FROM_SERVER);
		}
		return sResponse;

	}

	/**
	 * Same request flow as the tag report, but with mode "group-contractor-name" and a
	 * contractors_number of 5, so the server groups spending by contractor name.
	 */
	public static ServerResponse getExpensesReportForShops(Context context, String date_start, String date_stop) {

		Log.i("ECM", " report for Shops, date begin: " + date_start +" date end: "+ date_stop+" userId: "+User.getCurrentUserId(context));
		ServerResponse sResponse = new ServerResponse();
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, Constants.timeoutSocket);

			// CONNECTING TO THE SERVER
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			httppost.addHeader("token", User.getCurrentUserToken(context));
			//post all data as form parameters
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(User.getCurrentUserId(context))));
			nameValuePairs.add(new BasicNameValuePair("mode", "group-contractor-name"));
			nameValuePairs.add(new BasicNameValuePair("contractors_number", "5"));
			nameValuePairs.add(new BasicNameValuePair("date_start", date_start));
			nameValuePairs.add(new BasicNameValuePair("date_stop", date_stop));
			
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			Log.i(TAG, "Expenses report response : " + response.getStatusLine().toString());
			if (response != null) {
				//PREPARING THE RESPONSE
				String document = Tools.inputStreamToString(response.getEntity().getContent()).toString();				
				sResponse.setData(document); 
				try {
					//PARSE THE JSON
					JSONObject json = new JSONObject(document);
					Log.i(TAG, "Expenses report response : " + json.toString());					
					if(json.has("code")){
						if(json.getInt("code")==Constants.RESPONSE_SUCCESS){
							// On success this method stores Constants.RESPONSE_SUCCESS as the
							// status, while the tag report stores RESPONSE_CORRECT, so callers
							// must compare against RESPONSE_SUCCESS for this call.
							sResponse.setStatusCode(Constants.RESPONSE_SUCCESS);
						}else if(json.getInt("code")==Constants.RESPONSE_TOKEN_EXPIRED){
							sResponse.setStatusCode(Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED);
						}else{
							sResponse.setStatusCode(Constants.RESPONSE_CODE_ERROR);
						}
					}


				} catch (JSONException e) {
					e.printStackTrace();
					sResponse.setStatusCode(Constants.RESPONSE_WITH_ERROR);
				}
			}
		} catch (ConnectTimeoutException e) {
			//THE CONNECTION TIME OUT
			sResponse.setStatusCode(Constants.RESPONSE_CONNECTION_TIMEOUT);

		} catch (Exception e) {
			e.printStackTrace();
			sResponse.setStatusCode(Constants.NULL_RESPONSE_FROM_SERVER);
		}
		// Logs the final status once after every path, the timeout path included.
		Log.i(TAG, "Server response code: "+ sResponse.getStatusCode());
		return sResponse;

	}


	/**
	 * Asks for realised spending on the tags of the given budget positions over the date range
	 * and, on success, hands the raw reply and the same list to
	 * BudgetParser.updateBLPositionsWithRealisationPrices. Only an int status is returned, so
	 * callers see the results through what the parser does with the list.
	 */
	public static int getTagsRealisationPrices(Context context, List<BLPosition> tagsWithPlannedPrice, String dateBegin, String dateEnd) {

		int result = 0;
		try {
			HttpParams httpparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparams, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpparams, Constants.timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			httppost.addHeader("token", User.getCurrentUserToken(context));
			
			JSONArray arrayTags = new JSONArray();
			// Builds a JSON array of tag names in list order; positions tagged Food and Fuel give
			// tags_list ["Food","Fuel"] with tags_number 2, and an empty list gives [] and 0.
			for (int i = 0; i < tagsWithPlannedPrice.size(); i++) {
				arrayTags.put(tagsWithPlannedPrice.get(i).getTagName());
			}
			
			Log.i("ECM","array tags "+arrayTags.toString());
			// The capacity 2 is only an initial size; the list grows to hold all five pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "group-tags"));
			nameValuePairs.add(new BasicNameValuePair("tags_number", String.valueOf(tagsWithPlannedPrice.size())));
			nameValuePairs.add(new BasicNameValuePair("date_start", dateBegin));
			nameValuePairs.add(new BasicNameValuePair("date_stop", dateEnd));
			nameValuePairs.add(new BasicNameValuePair("tags_list", arrayTags.toString()));
			
			// Builds a name:value dump of the form fields, read only by the log line after
			// execute.
			String str ="";
			for (int i = 0; i < nameValuePairs.size(); i++) {
				str += nameValuePairs.get(i).getName()+":"+nameValuePairs.get(i).getValue()+" & ";
			}
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response != null) {
				Log.i("ECM","requestline "+httppost.getRequestLine()+" params: "+str);
				String document = Tools.inputStreamToString(response.getEntity().getContent()).toString();
				Log.i("Expenses", " tags  prices string " + document);
				try {
					JSONObject json = new JSONObject(document);
					//whether the response contains a code
					if(json.has("code")){
						//if the token is expired
						if(json.getInt("code")==Constants.RESPONSE_TOKEN_EXPIRED){
							// The parser runs only for the success code, so the passed positions
							// are left alone on an expired token or any other code.
							result = Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED;
							//if the response is OK
						}else if(json.getInt("code")==Constants.RESPONSE_SUCCESS){		
							//parse the get report for tags data
							BudgetParser.updateBLPositionsWithRealisationPrices(context, document, tagsWithPlannedPrice);
							
							result = Constants.RESPONSE_CORRECT;
						}else{
							result = Constants.RESPONSE_CODE_ERROR;

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = Constants.RESPONSE_WITH_ERROR;
				}
			}else{
				// Only this branch yields NULL_RESPONSE_FROM_SERVER here; unlike the report
				// methods, the generic catch below sets nothing.
				result = Constants.NULL_RESPONSE_FROM_SERVER;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = Constants.RESPONSE_CONNECTION_TIMEOUT;
		} catch (Exception e) {
			// Any exception other than a connect timeout, such as a read timeout, leaves result at
			// its current value, which is 0 when nothing was assigned yet.
			e.printStackTrace();
		}
		return  result;
	}

	//============================================budget tags=====================================
	public static ServerResponse addNewBudget(Context context, String date, List<BLPosition> budgetTagsArrayList, long usePreviousDate) {
		// Saves a budget for the given date on the server and, after success, locally. The status
		// starts at 0, and that is what the caller sees if an exception other than a connect
		// timeout is thrown before a status is set.
		ServerResponse sResponse = new ServerResponse();
		sResponse.setStatusCode(0);
		try {
			HttpParams httpparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparams, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpparams, Constants.timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			httppost.addHeader("token", User.getCurrentUserToken(context));
			
			JSONArray arrayTags = new JSONArray();
			// A null or empty list still sends a request, with budget sent as []. Each entry
			// becomes an object such as {"tag":"Food","plan":200} built from the tag name and
			// planned price.
			if(budgetTagsArrayList != null && budgetTagsArrayList.size()>0){
				for (int i = 0; i < budgetTagsArrayList.size(); i++) {
					JSONObject object = new JSONObject();
					object.put("tag", budgetTagsArrayList.get(i).getTagName());
					object.put("plan", budgetTagsArrayList.get(i).getPlannedPrice());
					arrayTags.put(object);
				}
			}
			Log.i("ECM","array tags "+arrayTags.toString());
			// usePreviousDate is never sent to the server; it is only logged here and passed to
			// insertOrUpdateBudgetList on success.
			Log.i("ECM"," use previous Date "+usePreviousDate+" date  "+date);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "budget"));
			nameValuePairs.add(new BasicNameValuePair("date", date));
			nameValuePairs.add(new BasicNameValuePair("budget", arrayTags.toString()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response != null) {
				String responseString = Tools.inputStreamToString(response.getEntity().getContent()).toString();
				// The raw reply is stored before parsing so it reaches the caller even if parsing
				// fails.
				sResponse.setData(responseString);
				Log.i("Expenses", " add budget result: " + responseString);
				try {
					JSONObject json = new JSONObject(responseString);
					//whether the response contains a code
					if (json.has("code")) {
						//if the token is expired
						if (json.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							sResponse.setStatusCode(Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED);
							//if the response is OK
						} else if (json.getInt("code") == Constants.RESPONSE_SUCCESS) {
							//save list to db
							MySQLiteHelper dbhandler = MySQLiteHelper.getInstance(context.getApplicationContext());
							// Local saving happens only for the success code: the budget list for
							// this date and user is inserted or updated first, then BudgetParser
							// processes the reply with the same positions and date.
							dbhandler.insertOrUpdateBudgetList(context, date, User.getCurrentUserId(context), usePreviousDate);
							BudgetParser.parseAddBudgetAPIResponse(context, responseString, budgetTagsArrayList, date);
							sResponse.setStatusCode(Constants.RESPONSE_CORRECT);
						} else {
							sResponse.setStatusCode(Constants.RESPONSE_CODE_ERROR);
						}
					} else {
						// A reply without "code" gets its own status here, while the other methods
						// leave their status or result unchanged in that case.
						sResponse.setStatusCode(Constants.RESPONSE_WITHOUT_CODE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sResponse.setStatusCode(Constants.RESPONSE_WITH_ERROR);
				}
			}else{
				sResponse.setStatusCode(Constants.NULL_RESPONSE_FROM_SERVER);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			sResponse.setStatusCode(Constants.RESPONSE_CONNECTION_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResponse;
	}

	/**
	 * Removes the whole budget for the given date on the server using mode "budget-remove" with no
	 * tag field. Local rows are removed only after the server answers with success or with
	 * NO_BUDGET_IN_API_DB.
	 */
	public static int deleteBudget(Context context, String date) {
		int result = 0;
		try {
			HttpParams httpparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparams, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpparams, Constants.timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			httppost.addHeader("token", User.getCurrentUserToken(context));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "budget-remove"));
			nameValuePairs.add(new BasicNameValuePair("date", date));

			// Builds a name:value dump of the form fields for the request log line only.
			String str = "";
			for (int i = 0; i < nameValuePairs.size(); i++) {
				str += nameValuePairs.get(i).getName() + ":"+ nameValuePairs.get(i).getValue() + " & ";
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response != null) {
				Log.i("ECM", "requestline " + httppost.getRequestLine() + " params: " + str);
				String document = Tools.inputStreamToString(response.getEntity().getContent()).toString();
				try {
					JSONObject json = new JSONObject(document);
					Log.i("Expenses", " tags  prices string " + document);
					//whether the response contains a code
					if (json.has("code")) {
						//if the token is expired
						if (json.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED;
							//if the response is OK
						} else if (json.getInt("code") == Constants.RESPONSE_SUCCESS) {
							//delete budget BLPositions and budget from database
							MySQLiteHelper dbhandler = MySQLiteHelper.getInstance(context.getApplicationContext());
							// The positions for this user and date are deleted before the budget
							// row itself.
							dbhandler.deleteBLPositionsForUserBudgetListDate(User.getCurrentUserId(context), date);
							dbhandler.deleteBudgetByDate(date, User.getCurrentUserId(context));
							result = Constants.RESPONSE_CORRECT;
							//if the response is OK BUT there was no budget
						} else if (json.getInt("code") == Constants.NO_BUDGET_IN_API_DB) {
							//delete budget BLPositions and budget from database
							MySQLiteHelper dbhandler = MySQLiteHelper.getInstance(context.getApplicationContext());
							// NO_BUDGET_IN_API_DB means the server had no budget for this date;
							// the local rows are deleted as well, so the device matches the
							// server, and the caller gets RESPONSE_CORRECT as for plain success.
							dbhandler.deleteBLPositionsForUserBudgetListDate(User.getCurrentUserId(context), date);
							dbhandler.deleteBudgetByDate(date, User.getCurrentUserId(context));
							result = Constants.RESPONSE_CORRECT;
						} else {
							result = Constants.RESPONSE_CODE_ERROR;

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = Constants.RESPONSE_WITH_ERROR;
				}
			}else{
				result = Constants.NULL_RESPONSE_FROM_SERVER;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = Constants.RESPONSE_CONNECTION_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  result;
	}

	/**
	 * Uses the same "budget-remove" mode as deleteBudget, but the extra tag field narrows the
	 * removal to one position of the budget for that date.
	 */
	public static int deleteBudgetPosition(Context context, String date, String tag) {

		int result = 0;
		try {
			HttpParams httpparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparams, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpparams, Constants.timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			httppost.addHeader("token", User.getCurrentUserToken(context));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "budget-remove"));
			nameValuePairs.add(new BasicNameValuePair("date", date));
			nameValuePairs.add(new BasicNameValuePair("tag", tag));

			String str = "";
			for (int i = 0; i < nameValuePairs.size(); i++) {
				str += nameValuePairs.get(i).getName() + ":"+ nameValuePairs.get(i).getValue() + " & ";
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response != null) {
				Log.i("ECM", "requestline " + httppost.getRequestLine() + " params: " + str);
				String document = Tools.inputStreamToString(response.getEntity().getContent()).toString();
				try {
					JSONObject json = new JSONObject(document);
					Log.i("Expenses", " tags  prices string " + document);
					//whether the response contains a code
					if (json.has("code")) {
						//if the token is expired
						if (json.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED;
							//if the response is OK
						} else if (json.getInt("code") == Constants.RESPONSE_SUCCESS) {
							//delete the budget position from database
							MySQLiteHelper dbhandler = MySQLiteHelper.getInstance(context.getApplicationContext());
							// Only the one position matching user, date and tag is deleted
							// locally; the budget row stays.
							dbhandler.deleteBLPositionForUserBudgetListDate(User.getCurrentUserId(context), date, tag);
							result = Constants.RESPONSE_CORRECT;
							//if the response is OK BUT there was no budget
						} else if (json.getInt("code") == Constants.NO_BUDGET_IN_API_DB) {

							// When the server has no budget for the date, success is reported
							// without touching the local database, whereas deleteBudget clears
							// local rows in that case.
							result = Constants.RESPONSE_CORRECT;
						} else {
							result = Constants.RESPONSE_CODE_ERROR;

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = Constants.RESPONSE_WITH_ERROR;
				}
			}else{
				result = Constants.NULL_RESPONSE_FROM_SERVER;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = Constants.RESPONSE_CONNECTION_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  result;
	}

	/**
	 * Fetches the user's budget with mode "get-budget" and no other fields, then lets
	 * BudgetParser.parseGetBudget store it locally. The int result follows the same mapping as the
	 * other budget calls.
	 */
	public static int getBudget(Context context) {
		int result = 0;
		try {
			HttpParams httpparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparams, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpparams, Constants.timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			httppost.addHeader("token", User.getCurrentUserToken(context));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "get-budget"));

			String str = "";
			for (int i = 0; i < nameValuePairs.size(); i++) {
				str += nameValuePairs.get(i).getName() + ":"+ nameValuePairs.get(i).getValue() + " & ";
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response != null) {
				Log.i("ECM", "requestline " + httppost.getRequestLine() + " params: " + str);
				String document = Tools.inputStreamToString(response.getEntity().getContent()).toString();
				try {
					JSONObject json = new JSONObject(document);
					Log.i("Expenses", " get budget result " + document);
					//whether the response contains a code
					if (json.has("code")) {
						//if the token is expired
						if (json.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED;
							//if the response is OK, with or without a budget
						} else if (json.getInt("code") == Constants.RESPONSE_SUCCESS || json.getInt("code") == Constants.NO_BUDGET_IN_API_DB) {
							//parse and save data in db
							BudgetParser.parseGetBudget(context, json);
							// Both the success code and NO_BUDGET_IN_API_DB pass the parsed object
							// to parseGetBudget, so the parser also receives replies that carry no
							// budget.
							result = Constants.RESPONSE_CORRECT;
						} else {
							result = Constants.RESPONSE_CODE_ERROR;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = Constants.RESPONSE_WITH_ERROR;
				}
			}else{
				result = Constants.NULL_RESPONSE_FROM_SERVER;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			result = Constants.RESPONSE_CONNECTION_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  result;
	}
	//add realisation as planned
	public static ServerResponse getRealisationFromPrevoiusMonthAsPlannedForCurrentBudget(Context context, String date_start, String date_stop, List<Tag> budgetTagsArrayList) {
		// Sends the same group-tags request as getTagsRealisationPrices, but builds it from Tag
		// names and returns the raw reply in a ServerResponse instead of parsing it; nothing is
		// stored locally.
		ServerResponse sResponse = new ServerResponse();
		sResponse.setStatusCode(0);
		try {
			HttpParams httpparams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparams, Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpparams, Constants.timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpPost httppost = new HttpPost(ConnectionManager.URL_DATA);
			
			httppost.addHeader("token", User.getCurrentUserToken(context));
			
			JSONArray arrayTags = new JSONArray();
			// Tag names go into the array in list order, e.g. ["Food","Rent"] with tags_number 2;
			// a null list makes size() throw, the generic catch absorbs it, and the caller gets
			// status 0.
			for (int i = 0; i < budgetTagsArrayList.size(); i++) {
				arrayTags.put(budgetTagsArrayList.get(i).getName());
			}
			Log.i("ECM","array tags "+arrayTags.toString());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "group-tags"));
			nameValuePairs.add(new BasicNameValuePair("tags_number", String.valueOf(budgetTagsArrayList.size())));
			nameValuePairs.add(new BasicNameValuePair("date_start", date_start));
			nameValuePairs.add(new BasicNameValuePair("date_stop", date_stop));
			nameValuePairs.add(new BasicNameValuePair("tags_list", arrayTags.toString()));

			String str ="";
			for (int i = 0; i < nameValuePairs.size(); i++) {
				str += nameValuePairs.get(i).getName()+":"+nameValuePairs.get(i).getValue()+" & ";
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response != null) {
				Log.i("ECM","requestline "+httppost.getRequestLine()+" params: "+str);
				String document = Tools.inputStreamToString(response.getEntity().getContent()).toString();
				// The body is stored before parsing, so the caller can read it even when the JSON
				// is malformed.
				sResponse.setData(document);
				try {
					JSONObject json = new JSONObject(document);
					Log.i("Expenses", " realisations for tags result" + document);
					//whether the response contains a code
					if(json.has("code")){
						//if the token is expired
						if(json.getInt("code")==Constants.RESPONSE_TOKEN_EXPIRED){
							sResponse.setStatusCode(Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED);
							//if the response is OK
						}else if(json.getInt("code")==Constants.RESPONSE_SUCCESS){		
							sResponse.setStatusCode(Constants.RESPONSE_CORRECT);
						}else{
							sResponse.setStatusCode(Constants.RESPONSE_CODE_ERROR);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sResponse.setStatusCode(Constants.RESPONSE_WITH_ERROR);
				}
			}else{
				sResponse.setStatusCode(Constants.NULL_RESPONSE_FROM_SERVER);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			sResponse.setStatusCode(Constants.RESPONSE_CONNECTION_TIMEOUT);
		} catch (Exception e) {
			// As in addNewBudget, exceptions other than a connect timeout keep the status at the 0
			// set at the start.
			e.printStackTrace();
		}
		return sResponse;
	}
}
