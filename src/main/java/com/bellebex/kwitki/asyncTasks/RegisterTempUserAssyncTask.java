package com.bellebex.kwitki.asyncTasks;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.listeners.RegisterTempUserListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

/**
 * Assync task that registers a temporary user
 *
 */
public class RegisterTempUserAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer> {

	private Context context;
	private MySQLiteHelper db;
	private RegisterTempUserListener registerTempuserListener;

	/**
	 * The listener must be non-null: a successful result calls it without a check.
	 */
	public RegisterTempUserAssyncTask(Context context, MySQLiteHelper db, RegisterTempUserListener registerTempuserListener){
		this.context = context;
		this.db = db;
		this.registerTempuserListener = registerTempuserListener;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// The code returned here is the value onPostExecute receives.
		return ConnectionManager.postTempRegistryNew(context, db);
	}

	/**
	 * Notifies the listener only when the result is Constants.SUCCESS (10), what postTempRegistryNew returns on success.
	 * @param result results from background
	 */
	@Override
	protected void onPostExecute(Integer result) {
		switch(result){
			case Constants.SUCCESS:
				registerTempuserListener.onRegisterTempUserFinished();			
				break;
		}
		super.onPostExecute(result);
	}
}
