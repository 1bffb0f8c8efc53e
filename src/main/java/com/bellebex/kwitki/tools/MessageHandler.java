/*
 * Holds the URIs of the shared files and deletes each one as a local file path when its one
 * message arrives. Every message is then passed on to the base handler.
 */
package com.bellebex.kwitki.tools;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.List;

/**
 * Deletes the files that were shared, once the message Constants.EMAIL (10001) arrives. The screens
 * send it with a delay, so that the mail app has read the files by then.
 */
public class MessageHandler extends Handler {

	private List<Uri> uris;

	public MessageHandler(List<Uri> uris) {
		this.uris = uris;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Constants.EMAIL && uris != null) {
			for (Uri uri : uris) {
				// A URI with no path is skipped. The result of delete is not checked, so a file
				// that is already gone is ignored.
				if (uri.getPath() != null) {
					new File(uri.getPath()).delete();
				}
			}
		}
		super.handleMessage(msg);
	}
}
