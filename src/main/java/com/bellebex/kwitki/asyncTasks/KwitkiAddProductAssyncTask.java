/*
 * Sends a product to the server through ConnectionManager.addProductForKwitek on a worker thread
 * and reports the outcome. An expired-token reply triggers one relogin and one retry. The final
 * code then drives onPostExecute, which calls the listener with true on success and shows a
 * centred toast for each known failure.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.listeners.AddProductListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiAddProductAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

	Context context;
	
	Product product;
	
	MySQLiteHelper database;
	
	AddProductListener onAddProductFinished;
	
	public KwitkiAddProductAssyncTask(Context context,Product product,MySQLiteHelper database,AddProductListener onAddProductFinished){
		this.context = context;
		this.product = product;
		this.database = database;
		this.onAddProductFinished = onAddProductFinished;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int result = ConnectionManager.addProductForKwitek(context, product, database);
		// 3: login failure, log in again and retry once
		if(result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED){
			Tools.reloginCurrentUser(context);
			result = ConnectionManager.addProductForKwitek(context, product, database);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Only success reaches the listener, always with true. Failures show a toast but never
		// call it, and codes without a case, such as a repeated token expiry, are ignored with no
		// feedback.
		switch (result) {
		case Constants.RESPONSE_CORRECT: // OK from server
			onAddProductFinished.onAddProductFinished(true);
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER: // null response from server
			Toast toast = Toast.makeText(context, R.string.kwitki_response_null_from_server, Toast.LENGTH_SHORT);
			// Gravity CENTER with a 20 px downward offset, the same for every failure toast.
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.RESPONSE_CODE_ERROR: // error message from server
			toast = Toast.makeText(context, context.getString(R.string.kwitki_response_from_server_error_message), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
			
		case Constants.RESPONSE_WITH_ERROR: // response with errors
			toast = Toast.makeText(context, context.getString(R.string.kwitki_response_from_server_with_errors), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT: // HTTP client timeout
			toast = Toast.makeText(context, R.string.kwitki_custom_httpclient_error_timeout, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;

		default:
			break;
		}
		super.onPostExecute(result);
	}

}
