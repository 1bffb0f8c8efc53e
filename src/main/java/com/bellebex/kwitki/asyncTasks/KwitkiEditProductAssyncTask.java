/*
 * Sends one change to a product to the server through ConnectionManager.UpdateProductFromKwitek
 * and reports the outcome. The call carries the database helper, the product, a position id and
 * the new position value. It is retried once after Tools.reloginCurrentUser on an expired token.
 * onPostExecute logs the status and calls the listener with true on success. For each of the four
 * known errors, it calls the listener with false before showing the toast.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.listeners.EditProductListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiEditProductAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{
	
	Context context;
	MySQLiteHelper database;
	Product product;
	EditProductListener onEditProductListener;
	/**
	 * positionId and positionValue are passed unchanged to both update attempts; this class gives
	 * them no meaning of its own.
	 */
	int positionId;
	String positionValue;
	
	
	public KwitkiEditProductAssyncTask(Context context,
			MySQLiteHelper database,
			Product product,
			int positionId,
			String positionValue,
			EditProductListener onEditProductListener) {
		super();
		this.context = context;
		this.product = product;
		this.positionId = positionId;
		this.positionValue = positionValue;
		this.database = database;
		this.onEditProductListener = onEditProductListener;
	}



	@Override
	protected Integer doInBackground(Void... params) {
		
		int status = ConnectionManager.UpdateProductFromKwitek(context, database, product, positionId, positionValue);
		
		// Both attempts use the same arguments; a second expired-token status is returned without
		// a third try.
		if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			status = ConnectionManager.UpdateProductFromKwitek(context, database, product, positionId, positionValue);
		}
		return status;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Logged under the tag EditProduct before the switch, so statuses with no case still
		// appear in the log.
		Log.i("EditProduct", " result " + result);
		// A status not listed below produces no callback, so a caller waiting for true or false
		// receives nothing.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			onEditProductListener.onEditProductFinished(true);
			break;
		
		case Constants.NULL_RESPONSE_FROM_SERVER:
			// The false callback runs before the toast, matching the order in every error case
			// here.
			onEditProductListener.onEditProductFinished(false);
			Toast toastError = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			// The y offset of 20 moves the toast 20 pixels below the centre.
			toastError.setGravity(Gravity.CENTER, 0, 20);
			toastError.show();
			break;
		case Constants.RESPONSE_CODE_ERROR:
			onEditProductListener.onEditProductFinished(false);
			Toast toastError4 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_error_message),
					Toast.LENGTH_SHORT);
			toastError4.setGravity(Gravity.CENTER, 0, 20);
			toastError4.show();
			break;
		case Constants.RESPONSE_WITH_ERROR:
			onEditProductListener.onEditProductFinished(false);
			Toast toastError5 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_with_errors),
					Toast.LENGTH_SHORT);
			toastError5.setGravity(Gravity.CENTER, 0, 20);
			toastError5.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			onEditProductListener.onEditProductFinished(false);
			Toast toastError6 = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toastError6.setGravity(Gravity.CENTER, 0, 20);
			toastError6.show();
			break;

		}

		super.onPostExecute(result);
	}
}
