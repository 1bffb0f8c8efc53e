/*
 * Finds a usable local file for a single receipt and hands its path to the listener. A receipt
 * with a non-null getFileNoCompression is always downloaded. Otherwise, an existing file at
 * getFilePath is reused, and a missing or null path also leads to a download. A newly downloaded
 * path is saved to the receipt and the database along with the manually edited mark. A reused path
 * is passed on without touching the database.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DownloadSingleFileListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;

public class KwitkiDownloadSingleFileAsyncTask extends ThreadPoolAsyncTask<String, Integer, String> {

	Receipt receipt;
	/**
	 * Set only when the stored file is reused, so onPostExecute skips the database update.
	 */
	boolean isFileExists = false;
	MySQLiteHelper database;
	private Context context;
	private DownloadSingleFileListener downloadSingleFileListener;

	public KwitkiDownloadSingleFileAsyncTask(Context context,
			MySQLiteHelper database, Receipt receipt,
			DownloadSingleFileListener downloadSingleFileListener) {
		this.context = context;
		this.receipt = receipt;
		this.database = database;
		this.downloadSingleFileListener = downloadSingleFileListener;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {

		String uri = null;
		// A null receipt leaves uri null, which onPostExecute reports as a failure.
		if (receipt != null) {
			if (receipt.getFileNoCompression() != null) {
				uri = ConnectionManager.downloadFileSetName(context, receipt);
			} else if ((receipt.getFilePath() != null)
					&& (new File(receipt.getFilePath())).exists()) {
				uri = receipt.getFilePath();
				isFileExists = true;
			} else {
				uri = ConnectionManager.downloadFileSetName(context, receipt);
			}
		}

		return uri;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			if (!isFileExists) {
				receipt.setFilePath(result);
				receipt.setIs_manually_edited(Constants.DOCUMENT_MANUALLY_EDITED_YES);
				database.insertOrUpdateReceipt(receipt);
				Tools.saveToBufferPdfSize(context);
			}
			// The first listener argument is true only from onCancelled; success and failure both
			// pass false and differ only by a null path.
			downloadSingleFileListener.onDownloadSingleFileFinished(false,
					result);
		} else {
			downloadSingleFileListener.onDownloadSingleFileFinished(false, null);
		}
	}

	@Override
	protected void onCancelled() {
		downloadSingleFileListener.onDownloadSingleFileFinished(true, null);
		super.onCancelled();
	}
}
