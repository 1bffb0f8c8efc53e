/*
 * Gets a local file path for each receipt in a list while a progress dialog is shown. Receipts
 * whose is_done flag is 1 are downloaded through ConnectionManager.downloadFileSetName, and the
 * rest keep their stored file path. When done, each returned path is stored on its receipt, and
 * the receipt is marked manually edited and saved to the database. Tools.saveToBufferPdfSize is
 * then called, and the listener gets the whole path array.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DownloadSelectedFilesListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiProgressDialog;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;

public class KwitkiDownloadSelectedFileAsyncTask extends ThreadPoolAsyncTask<String[], Integer, String[]> {
	

	private Context context;
	private DownloadSelectedFilesListener downloadSelectedFilesListener;
	private MySQLiteHelper database;
	private ArrayList<Receipt> receiptsToSend;
	private ArrayList<Boolean> booleanReceipts;
	private int countOfSelectedFile;
	private KwitkiProgressDialog dialog;

	public KwitkiDownloadSelectedFileAsyncTask(Context context, ArrayList<Receipt> receiptsToSend, 
											MySQLiteHelper database, DownloadSelectedFilesListener downloadSelectedFilesListener) {
		this.context = context;
		this.receiptsToSend = receiptsToSend;
		this.database = database;
		this.downloadSelectedFilesListener = downloadSelectedFilesListener;
		
		// One flag per receipt, each starting false; onPostExecute stores the path of every
		// receipt whose flag is false.
		booleanReceipts = new ArrayList<Boolean>();
		for (int i = 0; i < receiptsToSend.size(); i++) {
			booleanReceipts.add(false);
		}
		// The count is fixed here, so the list must still hold at least this many receipts when
		// doInBackground runs, or get(i) throws.
		countOfSelectedFile = receiptsToSend.size();
		dialog = new KwitkiProgressDialog(context, "Pobieranie pliku...");
	}

	@Override
	protected void onPreExecute() {
		// Shown before the background work and dismissed in both onPostExecute and onCancelled.
		dialog.show();
	}

	@Override
	protected String[] doInBackground(String[]... params) {

		String[] uris = new String[countOfSelectedFile];
		for (int i= 0; i< uris.length; i++){
			// Example: for three receipts with is_done 1, 0, 1, only the first and third are
			// downloaded, and the second reuses getFilePath.
			if (receiptsToSend.get(i).getIs_done() == 1) {
				uris[i] = ConnectionManager.downloadFileSetName(context, receiptsToSend.get(i));
			} else {
				uris[i] = receiptsToSend.get(i).getFilePath();
			}
		}

		return uris;
	}

	@Override
	protected void onPostExecute(final String[] result) {
		if (dialog != null){
			dialog.dismiss();
		}
		for (int i = 0; i < result.length; i++) {
			if (!booleanReceipts.get(i)) {
				receiptsToSend.get(i).setFilePath(result[i]);
				receiptsToSend.get(i).setIs_manually_edited(Constants.DOCUMENT_MANUALLY_EDITED_YES);
				database.insertOrUpdateReceipt(receiptsToSend.get(i));
				Tools.saveToBufferPdfSize(context);
			}

		}

		// The listener receives the array in list order, so result[i] belongs to
		// receiptsToSend.get(i).
		downloadSelectedFilesListener.onDownloadFinished(result);
	
	}

	@Override
	protected void onCancelled() {
		if (dialog != null){
			dialog.dismiss();
		}
		super.onCancelled();
	}

}
