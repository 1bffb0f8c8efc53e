/*
 * Lists every tag and lets the user create tags and tick or untick them for the currently selected
 * receipt. onCreate and onResume both run init, which binds views and fonts, and then loadData,
 * which rebuilds the adapter from the database. Creating a tag writes the tag and its link to this
 * receipt locally, reloads, then starts a remote add whose success triggers a product fetch and
 * another reload. The listener fields are handed to the adapter so that its per-row async tasks
 * end in a reload. A global layout listener watches the keyboard height and cancels the entry
 * field when the keyboard closes.
 */
package com.bellebex.kwitki.tagi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiAddTagAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiGetProductsForReceiptAssynTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.ReceiptTag;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.listeners.AddTagForDocumentListener;
import com.bellebex.kwitki.listeners.AddTagListener;
import com.bellebex.kwitki.listeners.DeleteTagForDocumentListener;
import com.bellebex.kwitki.listeners.DeleteTagListener;
import com.bellebex.kwitki.listeners.GetProductsListener;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.TextInputFilter;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;

public class KwitkiTagiActivity extends KwitkiActivity {

	EditText tagname;
	TextView tags_move_finger;
	ListView tagslist;
	ArrayList<Tag> tags;
	ArrayList<ReceiptTag> receipttags;
	KwitkiTagiArrayAdapter tagsadapter;
	MySQLiteHelper database;
	KwitkiTagiNavigationBarBottom bottombar;
	KwitkiNavigationBar topbar;
	long idkwita;
	Button addTagTopbar;
	ImageView centerImage;
	LinearLayout movefinger;
	RelativeLayout rootView;
	InputMethodManager imm;
	/**
	 * initial stores the keyboard height difference measured on the previous layout pass;
	 * onGlobalLayoutListener compares each new pass against it.
	 */
	int keyboard_result = 0;
	int initial = 0;
	
	@Override
	protected void onResume() {
		// Rebinding views and reloading on every resume picks up any tag or receipt changes made
		// elsewhere while this screen was in the background.
		super.onResume();
		
		getAgent().reportPageView("Tags screen." );
		init();
		loadData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_tagi);
		init();
		loadData();
		// Listeners are attached only here, once per activity instance, after init has found the
		// views they go on.
		bottombar.getButtonleft().setOnClickListener(showAddTagButtonListener);
		addTagTopbar.setOnClickListener(addTagButtonListener);
		tagname.setOnKeyListener(tagnameOnKeyListener);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
	
	public void init(){
		// The font is read from the app's assets on each call and applied to the bottom button,
		// the top-bar add button, the hint text and the entry field.
		Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
		
		database = MySQLiteHelper.getInstance(getApplicationContext());
		tagname = (EditText) findViewById(R.id.editnazwaTagu);
		tags_move_finger = (TextView) findViewById(R.id.tags_move_finger);
		tagslist = (ListView) findViewById(R.id.listviewListaTagow);
		bottombar = (KwitkiTagiNavigationBarBottom) findViewById(R.id.bottombar);
		topbar = (KwitkiNavigationBar) findViewById(R.id.topbar);
		rootView = (RelativeLayout) findViewById(R.id.tagsRootView);
		movefinger = (LinearLayout) findViewById(R.id.tag_linear_movefinger);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		addTagTopbar = (Button) topbar.findViewById(R.id.topbarAddTag);
		centerImage = (ImageView) topbar.findViewById(R.id.top_show_image);

		bottombar.getButtonleft().setTypeface(font);
		addTagTopbar.setTypeface(font);
		tags_move_finger.setTypeface(font);
		tagname.setTypeface(font);
		
		centerImage.setVisibility(View.GONE);
		
		// The entry field's text passes through TextInputFilter before it reaches tagname.
		tagname.setFilters(new InputFilter[] { new TextInputFilter()});
	}
	
	/**
	 * Each call builds a new adapter, so the ticks come from the database links for the selected
	 * receipt and any delete button revealed by a swipe is dropped.
	 */
	public void loadData(){
		idkwita = Tools.getSelectedKwitekId(this);
		
		tags = (ArrayList<Tag>) database.getAllTags();
		receipttags = (ArrayList<ReceiptTag>) database.getAllReceiptTagObjectsForReceipt(idkwita);
		tagsadapter = new KwitkiTagiArrayAdapter(this, tags, receipttags,
				database, onDeleteTagListener, onAddTagForDocumentListener,
				onDeleteTagForDocumentListener);
		tagslist.setAdapter(tagsadapter);
		tagsadapter.notifyDataSetChanged();

		// The swipe hint row is shown only when at least one tag exists; with an empty list it is
		// hidden.
		if (tags.size() > 0) {
			movefinger.setVisibility(View.VISIBLE);
		} else {
			movefinger.setVisibility(View.GONE);
		}

	}

	//////////////////////////////////////////////////////////////////////////////////
	///LISTENERS//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	View.OnClickListener showAddTagButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Editing is allowed only while online. Offline, the field stays hidden and an alert
			// explains why.
			if(Tools.isDeviceOnline(KwitkiTagiActivity.this)){
				tagname.setVisibility(View.VISIBLE);
				tagname.setSelected(true);
				tagname.requestFocus();
				addTagTopbar.setVisibility(View.VISIBLE);
				imm.showSoftInput(tagname,InputMethodManager.SHOW_FORCED); 
			}
			else {
				Tools.showAlertDialog(KwitkiTagiActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));
			}
		}
	};
	
	View.OnClickListener addTagButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty field shows an OK-only dialog instead of adding anything.
			if (tagname.getText().length() > 0) {

				// The check is on the exact typed text; an existing name only shows a dialog, so a
				// tag name is added once.
				if (!database.checkIfTagExists(tagname.getText().toString())) {
					
					getAgent().reportEvent("Tags", "Add tag button pressed", "Tag added to tags list." );
					Tag tag = new Tag(tagname.getText().toString(),	idkwita);
					tags.add(tag);
					// insertTag returns the stored tag. Its name is used to link the new tag to
					// the selected receipt, so the new row appears already ticked.
					Tag tmp = database.insertTag(tag);
					ReceiptTag receiptag = new ReceiptTag();
					receiptag.setName_tag(tmp.getName());
					receiptag.setId_receipt(Tools.getSelectedKwitekId(getApplicationContext()));
					database.insertReceiptTag(receiptag);
					// Reloading before the remote task starts shows the new row at once, without
					// waiting on the network.
					loadData();

					// Once the remote add completes, onAddTagListener receives the result; only
					// success leads to the product fetch.
					new KwitkiAddTagAssyncTask(KwitkiTagiActivity.this, tmp, onAddTagListener).executeOnThreadPool();
					
					// Clearing and hiding the field and the top-bar button returns the screen to
					// its list-only state.
					tagname.setText("");
					tagname.setVisibility(View.GONE);
					addTagTopbar.setVisibility(View.GONE);
					
					Tools.hideKeyboard(KwitkiTagiActivity.this);
				} else {
					Tools.createDialog(KwitkiTagiActivity.this,getString(R.string.tag_already_exists));
				}
				
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						KwitkiTagiActivity.this);
				builder.setTitle(getString(R.string.kwitki_tag_dialog_title));
				builder.setMessage(getString(R.string.kwitki_tagi_insert_text_to_add));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.kwitki_dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}

		}
	};
	
	/**
	 * Enter triggers the same path as the top-bar button. The check on ACTION_DOWN means one key
	 * press adds once. Returning false leaves the key event to the field's default handling.
	 */
	View.OnKeyListener tagnameOnKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				
				if(keyCode==KeyEvent.KEYCODE_ENTER)
				{ 
					addTagTopbar.performClick();
				}
			}
			return false;
		}
	};
	
	////////////////////////////////////////////////
	////HIDING EDITTEXT IF KEYBOARD NOT ACTIVE//////
	////////////////////////////////////////////////
	
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	     
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
		    rootView.getWindowVisibleDisplayFrame(r);
		    int heightView = rootView.getRootView().getHeight();
		    // The difference is the screen height covered by the soft keyboard, plus a status bar
		    // where the root spans it. For example, a root height of 1920 with a visible frame of
		    // 1100 gives 820 while the keyboard is open, and 0 (or the bar's height) once it is
		    // closed.
		    int heighdiff = heightView - r.height();
		    // initial holds the difference from the previous layout pass. The entry field is
		    // hidden and cleared only when that previous value was over 100 and the current one is
		    // 100 or less, so closing the keyboard cancels the entry.
		    if(initial>100)
		    {
		    	initial=heighdiff;
			    if (heighdiff <= 100) {
			    	// Only a visible field is reset, so layout passes while the field is already
			    	// hidden change nothing.
			    	if(tagname.getVisibility()==View.VISIBLE){
			    		tagname.clearFocus();
			    		tagname.setVisibility(View.GONE);
			    		addTagTopbar.setVisibility(View.GONE);
			    		tagname.setText("");
			    	}
			    } 
		    }
		    initial=heighdiff;
		}
	};
	
	/**
	 * The tag, its link to this receipt and every receipt link with that name are removed locally
	 * only when the remote delete succeeded. On failure the list is left as it was.
	 */
	DeleteTagListener onDeleteTagListener = new DeleteTagListener() {
		
		@Override
		public void onDeleteTagFinished(boolean isDeleted,String tagName) {
			Log.i("DeleteTag", "delete tag finished with result "+isDeleted );
			if(isDeleted){
				database.deleteTagByName(tagName);
				database.deleteReceiptTagFromReceipt(Tools.getSelectedKwitekId(getApplicationContext()),tagName );
				database.deleteReceiptTagBbyName(tagName );
				tagsadapter.notifyDataSetChanged();
				loadData();
			}
		}
	};
	
	AddTagListener onAddTagListener = new AddTagListener() {
		
		@Override
		public void onAddTagFinished(boolean isAdded) {
			Log.i("AddTag", "add tag finished with result "+isAdded );
			if(isAdded){
				// The product fetch runs only after a successful remote add, and its listener
				// reloads the list when it finishes.
				new KwitkiGetProductsForReceiptAssynTask(KwitkiTagiActivity.this, database, getProductsListener).executeOnThreadPool();
			}
		}
	};
	
	GetProductsListener getProductsListener = new GetProductsListener() {
		
		@Override
		public void onGetProductsFinished() {
			loadData();
		}
	};
	
	/**
	 * The list is reloaded whatever the result, so the adapter's immediate tick on the row is
	 * replaced by what the database then holds.
	 */
	AddTagForDocumentListener onAddTagForDocumentListener = new AddTagForDocumentListener() {
		
		@Override
		public void onAddTagForDocumentFinished(boolean isAdded) {
			Log.i("AddTag", "add tag for Document finished with result "+isAdded );
			loadData();
		}
	};
	
	DeleteTagForDocumentListener onDeleteTagForDocumentListener = new DeleteTagForDocumentListener() {
		
		@Override
		public void onDeleteTagForDocumentFinished(boolean isDeleted) {
			Log.i("AddTag", "delete tag for Document finished with result "+isDeleted );
			loadData();
		}
	};

}
