/*
 * Shows one web page for the information buttons: it reads the URL and page id from the launching
 * intent, reports a page view named after the id, and loads the URL in the WebView.
 */
package com.bellebex.kwitki.settings;

import android.os.Bundle;
import android.webkit.WebView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;

public class KwitkiWebViewActivity extends KwitkiActivity{
	
	WebView webview;
	KwitkiNavigationBar topbar;
	
	int page;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_about);
		
		init();
		
		 // The launching intent must carry extras: "selected" holds the URL and "selected_id" one
		 // of the Constants page ids. An unknown id skips the report, but the page is still
		 // loaded.
		 String result = getIntent().getExtras().getString("selected");
		 page = getIntent().getExtras().getInt("selected_id");
		 
		 switch (page) {
		case Constants.ABOUT:
			getAgent().reportPageView("About screen."); 
			break;

		case Constants.RULES:
			getAgent().reportPageView("Rules screen."); 
			break;
			
		case Constants.POLICY:
			getAgent().reportPageView("Policy screen."); 
			break;	
			
		case Constants.FAQ:
			getAgent().reportPageView("FAQ screen."); 
			break;
			
		default:
			break;
		}
		
		 webview.loadUrl(result);
		 
	}
	
	@Override
		protected void onResume() {
			super.onResume();
		}
	
	
	void init(){
		
		topbar = (KwitkiNavigationBar) findViewById(R.id.topbarabout);
		webview = (WebView) findViewById(R.id.webviewabout);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
