/*
 * Shows the current user's receipts in a staggered grid, lets the user mark tiles by tapping them,
 * and shares the marked receipts' files through a chooser. onCreate calls init,
 * initStaggeredGridView and setData in that order. init reads the filter settings and the database
 * that setData needs, and initStaggeredGridView builds the adapter over receiptslist before
 * setData fills it. Send collects the marked receipts by index and hands their file names to a
 * download task. The task's listener then calls prepareAndSendDocuments, which builds the share
 * intent. The uris field links that intent to onActivityResult, which hands the same list to a
 * MessageHandler.
 */
package com.bellebex.kwitki;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellebex.kwitki.asyncTasks.KwitkiDownloadSelectedFileAsyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DownloadSelectedFilesListener;
import com.bellebex.kwitki.staggered.StaggeredAdapter;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiCustomImageView;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.KwitkiNavigationBarBottom;
import com.bellebex.kwitki.tools.MessageHandler;
import com.bellebex.kwitki.tools.Tools;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.File;
import java.util.ArrayList;

public class KwitkiDisplayListSendImageActivity extends KwitkiActivity{
	private ArrayList<Receipt> receiptslist;
	/**
	 * Runs in parallel to the receipts the grid shows: entry i is true when receipt i is marked.
	 * setData rebuilds it with one entry per receipt in receiptslist, which the filter of mode 4
	 * only shortens.
	 */
	private ArrayList<Boolean> positionsMarkState;
	
	private KwitkiNavigationBar topbar;
	private KwitkiNavigationBarBottom bottombar;
	private StaggeredAdapter staggeredAdapter;
	/**
	 * Replaced in init by the "operation" extra; the default only holds before init runs.
	 */
	private int selected_filtering = Constants.GET_ALL;
	private long selected_category_id = -1;
	private StaggeredGridView gridView;
	private String selected_tag_name = null;
	private String filtertext = null;
	private MySQLiteHelper database;
	/**
	 * Filled by prepareAndSendDocuments and read by onActivityResult; it stays null until the
	 * first share is prepared.
	 */
	private ArrayList<Uri> uris;
	private Button send;
	private Button cancel;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kwitki_display_list_send_image);
        // init must run first, because setData reads selected_filtering and database, both of
        // which init assigns.
        this.init();
		this.initStaggeredGridView();
		this.setData();
        // Hides the navigation bars' own buttons; the send and cancel buttons that init looks up
        // inside bottombar are the screen's actions.
        topbar.setleftButtonVisibility(View.GONE);
        topbar.setrightButtonVisibility(View.GONE);
        bottombar.setleftButtonVisibility(View.GONE);
        bottombar.setcenterButtonVisibility(View.GONE);
        bottombar.setrightButtonVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no connection, nothing is collected or downloaded, and only the alert is
				// shown.
				if (Tools.isDeviceOnline(KwitkiDisplayListSendImageActivity.this) )
				{				
				ArrayList<Receipt> receiptsToSend = new ArrayList<Receipt>();
				// Marks are read by index into the receipts the grid shows (receiptslist, or the
				// filter's result in mode 4), so this depends on both lists having been filled by
				// the same setData call.
				for (int i = 0; i < positionsMarkState.size(); i++) {
					if (positionsMarkState.get(i)) {
						receiptsToSend.add(staggeredAdapter.getItem(i));
					}
				}
				// An empty selection reaches sendDocuments, which then does nothing.
				sendDocuments(receiptsToSend);
				}else
				{
					Tools.showAlertDialog(KwitkiDisplayListSendImageActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));
				}
			}
		});

	}
	/** INIT VIEWS */
	public void init(){
    	this.topbar=(KwitkiNavigationBar)findViewById(R.id.send_image_topbarIMAGES);
    	this.bottombar=(KwitkiNavigationBarBottom)findViewById(R.id.send_image_bottombarImages);
    	this.send=(Button)bottombar.findViewById(R.id.send_image_activt_send_button);
        this.cancel=(Button)bottombar.findViewById(R.id.send_image_activt_cancel_button);
        database = MySQLiteHelper.getInstance(getApplicationContext());
		// The starting intent must carry extras with an Integer under "operation"; otherwise the
		// cast or the unboxing throws here.
		selected_filtering = (Integer) getIntent().getExtras().get("operation");
		// Bundle.getLong gives 0 when the key is absent, so the -1 default is overwritten either
		// way; the two getString calls below give null when their key is missing.
		selected_category_id = getIntent().getExtras().getLong("selected_category");
		selected_tag_name = getIntent().getExtras().getString("selected_tag_name");
		filtertext = getIntent().getExtras().getString("filter_text");
    }
	private void initStaggeredGridView() {
		receiptslist = new ArrayList<Receipt>();
		positionsMarkState = new ArrayList<Boolean>();
		gridView = (StaggeredGridView) findViewById(R.id.update_staggered_grid_view);
		int margin = getResources().getDimensionPixelSize(R.dimen.staggered_grid_view_margin);
		gridView.setItemMargin(margin);
		gridView.setPadding(margin, 0, margin, 0);
		gridView.setSelector(null);
		// The adapter is built over receiptslist itself, so setData's clear and addAll change its
		// data in place, and only a notify or a filter run is needed afterwards.
		staggeredAdapter = new StaggeredAdapter(this, R.id.staggered_row_image_view, receiptslist);
		gridView.setAdapter(staggeredAdapter);
		staggeredAdapter.notifyDataSetChanged();
		
		
		gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			
			@Override
			public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
					// toggle the selection mark of the tapped receipt
					if (position < positionsMarkState.size()) {
						positionsMarkState.set(position, !positionsMarkState.get(position));
					
						// The overlay is switched on the tapped view directly, so the mark shows
						// without rebuilding the grid; the view must be a RelativeLayout or the
						// cast throws.
						LinearLayout checkedLayout = (LinearLayout) ((RelativeLayout) view).findViewById(R.id.staggered_row_checked_layout);
						if (checkedLayout != null)
						{
							if (positionsMarkState.get(position))
								checkedLayout.setVisibility(View.VISIBLE);						
							else
								checkedLayout.setVisibility(View.GONE);
						} 
					}
			}
		});
		
	}
	public void setData(){
        	receiptslist.clear();
        	// Code 0 and any unknown code load all receipts. Code 2 loads by category and 3 by
        	// tag, while 4 loads all receipts and filters the adapter by filtertext. Code 8 loads
        	// warranty receipts only when the category id is 2 and otherwise leaves the list empty.
        	switch (selected_filtering) {
			case Constants.GET_ALL:
				receiptslist.addAll(database.getAllReceiptsForUserId(User.getCurrentUserId(this)));
				break;
			case Constants.CATEGORY:
				receiptslist.addAll(database.getAllReceiptsForUserWithCategoryId(User.getCurrentUserId(this), selected_category_id));
				break;
			case Constants.TAGS:
				receiptslist.addAll(database.getAllReceiptsForUserWithTag(User.getCurrentUserId(this), selected_tag_name));
				break;
			case Constants.FILTERING:
				receiptslist.addAll(database.getAllReceiptsForUserId(User.getCurrentUserId(this)));
				staggeredAdapter.getFilter().filter(filtertext);
				break;
			case Constants.FILTERING_MY_EXPENSES:
				if (this.selected_category_id == 2L) {
        			receiptslist.addAll(database.getAllReceiptsForUserOnWarranty(User.getCurrentUserId(this)));
        		}
				break;
        	default:
        		receiptslist.addAll(database.getAllReceiptsForUserId(User.getCurrentUserId(this)));
				break;
			}
        	
        	//initialize positions mark state list
        	positionsMarkState.clear();
        	for (int i=0; i<receiptslist.size(); i++) {
        		positionsMarkState.add(false);
        	}
        	// Passes the same list object that onItemClick toggles, so the adapter sees marks as
        	// they change.
        	staggeredAdapter.setPositionsMarkState(positionsMarkState);
        	
			// Filter.filter publishes its results asynchronously, so in mode 4 the grid updates
			// once filtering completes rather than on this call.
			if (selected_filtering != Constants.FILTERING) {
				Log.i("kwitki", "reload grid view");
				staggeredAdapter.notifyDataSetChanged();
			}
			else {
				staggeredAdapter.getFilter().filter(filtertext);
			}
        	
   }
	

   
    /**
     * Stops at the first marked view; for marks [false, true, false] it returns true after index
     * 1, and an empty list gives false.
     */
    public Boolean isMarked(ArrayList<KwitkiCustomImageView> objects){
    	Boolean marked=false;
    	for (int i = 0; i < objects.size(); i++) {
			if(objects.get(i).getMarked()==true)
			{
				marked=true;
				break;
			}
		}
    	return marked;
    }

	public void prepareAndSendDocuments(String[] filepaths) {		
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        
        uris = new ArrayList<Uri>();
		// Null entries and paths with no file on disk are skipped, so uris can be shorter than
		// filepaths.
		for (int i = 0; i < filepaths.length; i++) {
			if (filepaths[i] != null) {
				File file = new File(filepaths[i]);
				if(file.exists()){
					uris.add(Uri.fromFile(file));
				}
			}	
		}
					
						
		String text = "";			
						
		// The body text depends on how many files will be attached. For example, with three paths
		// of which one file is missing, two uris remain and the multi-file text is used. With
		// zero, only email_text_3 is used, and with exactly one, two strings are joined.
		if (uris.size() == 0) {
			text += getString(R.string.email_text_3);
						
		} else if (uris.size() == 1) {
			text += getString(R.string.email_text_1_without_price);
			text += getString(R.string.email_text_2);
		} else if (uris.size() > 1) {
			text = getString(R.string.email_text_more_then_one);
		}

		emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_title_more_then_one));
		emailIntent .putExtra(android.content.Intent.EXTRA_TEXT, text);
		getAgent().reportEvent("Receipt\timage list share", "Send button pressed", "Prepare selected receipt(s) and  send.");
		emailIntent .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
       
		// The request code lets onActivityResult recognise the chooser's return.
		startActivityForResult(Intent.createChooser(emailIntent,getResources().getString(R.string.pick_email_app)), Constants.DISPLAY_SEND_LIST_REQUEST_CODE_EMAIL);
	}
	
	private void sendDocuments(final ArrayList<Receipt> receiptsToSend) {
		// An empty list starts no task, so no chooser opens.
		if (receiptsToSend.size() != 0) {
			// filenames[i] holds the file name of receiptsToSend.get(i), so the two arrays stay in
			// step for the task.
			String filenames[] = new String[receiptsToSend.size()];
			for (int i = 0; i < receiptsToSend.size(); i++) {
				filenames[i] = receiptsToSend.get(i).getFile();
			} 
			
			DownloadSelectedFilesListener downloadSelectedFilesListener = new DownloadSelectedFilesListener() {				
				@Override
				public void onDownloadFinished(String[] filesPaths) {
					prepareAndSendDocuments(filesPaths);
				}
			};
			 
			// The task receives both the receipts and their file names; its listener continues the
			// send with the resulting paths.
			new KwitkiDownloadSelectedFileAsyncTask(this, receiptsToSend, database, downloadSelectedFilesListener).executeOnThreadPool(filenames);
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both a completed and a cancelled chooser lead to the same handling, and any other result
		// code is ignored.
		if (requestCode == Constants.DISPLAY_SEND_LIST_REQUEST_CODE_EMAIL && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
			MessageHandler handler = new MessageHandler(uris);
			Message msg = handler.obtainMessage(Constants.EMAIL);
			handler.removeMessages(Constants.EMAIL);
			// 300000 ms is five minutes before the handler receives the EMAIL message built with
			// the uri list.
			handler.sendMessageDelayed(msg, 300000);
		}
       
	}
}
