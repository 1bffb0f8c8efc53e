/*
 * Wraps a non-cancelable spinner ProgressDialog that is shown only while the given context is the
 * top activity of the running task, and it builds a fresh dialog after the old one has been hidden
 * or dismissed.
 */
package com.bellebex.kwitki.tools;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;

import com.bellebex.kwitki.R;

public class KwitkiProgressDialog {
	ProgressDialog mDialog;
	Context context;
	String text;
	/**
	 * Set by hide and dismiss; it tells show to build a new dialog instead of reshowing the old
	 * one.
	 */
	boolean dialogHasBeenDissmissed=false;
	
	
	public KwitkiProgressDialog(Context context) {
		super();
		this.context = context;
		this.text = context.getText(R.string.dialog_loading).toString();
		mDialog = createDialog(context,text);
	}
	
	public KwitkiProgressDialog(Context context,String text) {
		super();
		this.text = text;
		this.context = context;
		mDialog = createDialog(context,text);
	}
	

	public void show() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the context's class name with the top activity of the most recent task, so the
		// dialog does not appear over another screen.
		if (context != null 
				&& context.getClass().getName().equalsIgnoreCase(am.getRunningTasks(1).get(0).topActivity.getClassName())) {
			if (mDialog != null
					&& mDialog.getContext() != null &&  !dialogHasBeenDissmissed ) {
				mDialog.show();
			} else {
				mDialog = new ProgressDialog(context);
				// An empty or null text falls back to the dialog_loading string.
				if (text != null && text.length() > 0) {
					mDialog.setMessage(text);
				} else {
					mDialog.setMessage(context.getText(R.string.dialog_loading).toString());
				}
				mDialog.setCancelable(false);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
				dialogHasBeenDissmissed=false;
			}
		}
	}

	public void hide() {
		if (mDialog != null
				&& mDialog.getContext() != null) {
			mDialog.hide();
			dialogHasBeenDissmissed=true;
		}
	}
	
	public void dismiss(){
		if (mDialog
				 != null
						&& mDialog.getContext() != null) {
					mDialog.dismiss();	
					dialogHasBeenDissmissed=true;
				}
	}

	private ProgressDialog createDialog(Context dContext, String dText) {
		ProgressDialog dialog = new ProgressDialog(dContext);
		dialog.setMessage(dText);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return dialog;
	}

}
