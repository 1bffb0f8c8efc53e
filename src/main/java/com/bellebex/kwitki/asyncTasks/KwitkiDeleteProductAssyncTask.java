/*
 * Deletes one product on the server through ConnectionManager.DeleteProductFromKwitek and reports
 * the result. The background step retries once after Tools.reloginCurrentUser when the server
 * answers with an expired token, then returns the status. On a correct response, the listener
 * receives true and the product's id, read from the Product given to the constructor. Each of the
 * four known error statuses shows a short toast, centred and moved 20 pixels down, and the
 * listener hears nothing about failures.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.listeners.DeleteProductListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiDeleteProductAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{
	
	Context context;
	Product product;
	DeleteProductListener onDeleteProductFinished;
	
	public KwitkiDeleteProductAssyncTask(Context context,
			Product product,
			DeleteProductListener onDeleteProductFinished) {
		super();
		this.context = context;
		this.product = product;
		this.onDeleteProductFinished = onDeleteProductFinished;
	}



	@Override
	protected Integer doInBackground(Void... params) {
		
		int status = ConnectionManager.DeleteProductFromKwitek(context, product);
		
		// Retried only once; a repeated expired-token status is returned unchanged.
		if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			status = ConnectionManager.DeleteProductFromKwitek(context, product);
		}
		return status;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any status without a case below falls through with no toast and no callback.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			// The id is read from the in-memory Product, which this task does not change.
			onDeleteProductFinished.onDeleteProductFinished(true, product.getId_product());
			break;
		
		case Constants.NULL_RESPONSE_FROM_SERVER:
			Toast toastError = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			toastError.setGravity(Gravity.CENTER, 0, 20);
			toastError.show();
			break;
		case Constants.RESPONSE_CODE_ERROR:
			Toast toastError4 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_error_message),
					Toast.LENGTH_SHORT);
			toastError4.setGravity(Gravity.CENTER, 0, 20);
			toastError4.show();
			break;
		case Constants.RESPONSE_WITH_ERROR:
			Toast toastError5 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_with_errors),
					Toast.LENGTH_SHORT);
			toastError5.setGravity(Gravity.CENTER, 0, 20);
			toastError5.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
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
