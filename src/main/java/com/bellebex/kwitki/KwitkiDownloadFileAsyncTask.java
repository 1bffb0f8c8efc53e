/*
 * Resolves a receipt's document to a local file path on a background thread and hands the path, or
 * null, to a listener. If the receipt already records a path whose file exists, that path is
 * reused. Otherwise the file is downloaded, and the new path is stored on the receipt and saved.
 */
package com.bellebex.kwitki;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DownloadPdfFileListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;

public class KwitkiDownloadFileAsyncTask extends ThreadPoolAsyncTask<String, Integer, String>{
	/** Declaring Your View and Variables */
	private Context context;
	private String filePath;
	private MySQLiteHelper database;
	
	private DownloadPdfFileListener downloadPdfFileListener;
	
	public KwitkiDownloadFileAsyncTask(Context context, String filename, MySQLiteHelper database, DownloadPdfFileListener downloadPdfFileListener) {
		this.context = context;
		this.filePath = filename;
		this.database = database;
		this.downloadPdfFileListener = downloadPdfFileListener;
	}

	/**
	 * The params are not read; the name to download comes from the constructor, and a null name or
	 * context gives a null result.
	 */
	protected String doInBackground(String... params) {
		
		String documentFilePath = null;
		
		if (this.filePath != null && this.context != null) {
			// The receipt is looked up by the id Tools.getSelectedKwitekId returns, not by the
			// file name.
			Receipt rec = database.getSingleReceipt(Tools.getSelectedKwitekId(context));
			//check if user already downloaded pdf
			if (rec.getFilePath() != null && new File(rec.getFilePath()).exists()){
				documentFilePath = rec.getFilePath();
			}
			else{
				documentFilePath = ConnectionManager.downloadFile(context, filePath);
				
				// When the download gives null, nothing is stored and the listener receives null.
				if (documentFilePath != null) {
					rec.setFilePath(documentFilePath);
					database.insertOrUpdateReceipt(rec);
					Tools.saveToBufferPdfSize(context);
				}
			}
		}
						
		return documentFilePath;
	}
	
	protected void onPostExecute(String filepath) {
		this.downloadPdfFileListener.downloadPdfFileFinished(filepath);
	}
}
