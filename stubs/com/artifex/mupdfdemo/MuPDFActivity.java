// Stand-in for the MuPDF document viewer: the renderer is not rebuilt, so the screen shows the
// name of the file it was given ("FileName") instead of its pages.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "in_progress" marks the local file of a receipt still being processed; a name is shown
		// the same way for both.
		String fileName = getIntent().getStringExtra("FileName");
		TextView name = new TextView(this);
		name.setText(fileName != null ? fileName : "");
		setContentView(name);
	}
}
