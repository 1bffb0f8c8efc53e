/*
 * Receipt list screen that shows one fragment at a time, picked from a filter mode and a row
 * chosen in an expandable slide menu of categories, "my expenses" entries and tags. Menu handlers
 * set the public selected_* fields and call createFragment, which builds the matching fragment,
 * records a FragmentState snapshot, pushes a back-stack entry and hands the filter values to the
 * fragment. setNavigationBarsVisibility applies the same decision table to the top and bottom
 * bars. onBackPressed pops the snapshot and the back stack together, restores the fields and
 * re-highlights the menu through initFiltering. The bottom bar's center button starts adding a
 * receipt, or resumes or discards a pending one.
 */
package com.bellebex.kwitki.addnew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiDisplayListImageActivity;
import com.bellebex.kwitki.KwitkiFragmentActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.budgets.BudgetsActivity;
import com.bellebex.kwitki.camera.KWCroppedDocumentActivity;
import com.bellebex.kwitki.camera.KWPhotoPreview;
import com.bellebex.kwitki.data.Category;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.ReceiptTag;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.login.KwitkiOnlyRegistryActivity;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.bellebex.kwitki.myexpenses.ExpensesActivity;
import com.bellebex.kwitki.settings.KwitkiUserSettingsActivity;
import com.bellebex.kwitki.shoppingList.ShoppingListActivity;
import com.bellebex.kwitki.slide.tools.SlidingMenu;
import com.bellebex.kwitki.slide.tools.SlidingMenu.OnClosedListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.KwitkiNavigationBarBottom;
import com.bellebex.kwitki.tools.KwitkiSlideMenuClass;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class KwitkiListViewActivity extends KwitkiFragmentActivity {

	/**
	 * Snapshot of the filter fields, taken each time createFragment commits a fragment and read
	 * back in onBackPressed. Its defaults match the activity's own field defaults.
	 */
	protected class FragmentState {
		protected boolean isImageListDisplay;
		protected long selected_category_id = -1;
		protected int selected_child_position = -1;
		protected String selected_tag_name = null;
		protected int selected_filtering = Constants.GET_ALL;
	}

	private MySQLiteHelper database;
	View v;
	/**
	 * Grows by one entry for each fragment that createFragment commits, alongside one back-stack
	 * entry. onBackPressed removes the last entry and restores the new last one, so the two stacks
	 * must stay the same depth.
	 */
	private List<FragmentState> fragmentsStateList = new ArrayList<FragmentState>();

	/**
	 * zmienne navigationBar
	 */
	public KwitkiNavigationBar topbar;
	KwitkiNavigationBarBottom bottombar;

	/*
	 * zmienne slide menu
	 */
	Button allreceipts;
	ListView kwitkitypelist;
	ExpandableListView explist;
	KwitkiSlideMenuClass slidemenu;
	SlidingMenu slidingmenu;
	 Button slideMenuShoppingListButton;

	KwitkiExpandableAdapter expadapter;
	private List<KwitkiSlideMenuParentItem> expitems;

	View lastcolored;
	Button buttonadd;
	IntentFilter filterreceiver;
	IntentFilter filteruploadreceiver;
	/**
	 * The fragment in R.id.fragmentContainer, held through its interface. It is cast to Fragment
	 * for transactions. It stays null when createFragment matches no case.
	 */
	private KwitkiListViewFragmentInterface currentFragment;
	/**
	 * Toggled by the top bar's right button. When true, createFragment builds the image-list
	 * variant instead of the list fragment.
	 */
	private boolean isImageListDisplay;
	/**
	 * Written by createFragment. When the image view is toggled off, this value is copied back
	 * into selected_filtering.
	 */
	private int previousSelectedFiltering;

	/**
	 * Runs in onCreate and again on every onResume, so the database singleton and bar references
	 * are fetched afresh each time.
	 */
	public void findViews() {
		database = MySQLiteHelper.getInstance(getApplicationContext());
		topbar = (KwitkiNavigationBar) findViewById(R.id.topbar);
		bottombar = (KwitkiNavigationBarBottom) findViewById(R.id.bottombar);
	}

	/**
	 * setup slide menu
	 */
	private ArrayList<Button> sliderMenuButtons;
	/**
	 * Only setupSlidingMenu reads this. While it is false, the shopping list button is hidden.
	 */
	private boolean showShoppingList = false;
	/**
	 * Must run after setContentView and findViews, because its listeners use topbar and the views
	 * of the inflated menu layout.
	 */
	public void setupSlidingMenu() {
		sliderMenuButtons = new ArrayList<Button>();
		slidingmenu = new SlidingMenu(this);
		slidingmenu.setMode(SlidingMenu.LEFT);
		slidingmenu.setTouchModeAbove(2);

		// The behind offset is 50 density-independent pixels converted to pixels. For example,
		// density 2.0 gives 100 px of the content left visible.
		slidingmenu.setBehindOffset((int) (50 * getResources().getDisplayMetrics().density));
		slidingmenu.setFadeDegree(0.35f);
		slidingmenu.attachToActivity(this, 1);
		slidingmenu.setMenu(R.layout.kwitki_slide_menu);
		explist = (ExpandableListView) findViewById(R.id.expandableListview);

		// Group order comes from getExptmplist: 0 is categories, 1 is my expenses, 2 is tags. Only
		// the first two groups start expanded.
		expitems = getExptmplist();
		expadapter = new KwitkiExpandableAdapter(this, expitems);
		explist.setAdapter(expadapter);
		explist.expandGroup(0);
		explist.expandGroup(1);
		
		
		
		slidingmenu.setOnClosedListener(new OnClosedListener() {

			@Override
			public void onClosed() {

			}
		});

		allreceipts = (Button) slidingmenu.findViewById(R.id.buttonWszystkie);
		slideMenuShoppingListButton = (Button) slidingmenu.findViewById(R.id.shopping_list_button);
		sliderMenuButtons.add(allreceipts);

		// A group click drops the highlight from the last child row. Returning false keeps the
		// list's default expand and collapse behaviour.
		explist.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				lastColoredInvalidate();
				lastcolored = null;
				return false;
			}
		});

		if (!showShoppingList) {
			slideMenuShoppingListButton.setVisibility(View.GONE);	
		} else {
			slideMenuShoppingListButton.setVisibility(View.VISIBLE);
		}
		
		// Styles the clicked row as selected, clears the selection flags of all three groups, then
		// flags only the clicked child. It stores filter values by group, closes the menu and
		// rebuilds the fragment. Returning true consumes the click.
		explist.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				lastColoredInvalidate();
				clearSlideMenuButtons();
				lastcolored = v;
				((TextView) lastcolored.findViewById(R.id.textviewOption)).setTextColor(Color.BLACK);
				v.setBackgroundResource(R.color.white);

				// This is the index within the group, not an id. For the my-expenses group,
				// indexes 0, 1 and 2 choose the expenses, budgets and third view in
				// createFragment.
				selected_child_position = childPosition;
				for (int i = 0; i < expadapter.getTagList().size(); i++) {
					expadapter.getTagList().set(i, false);
				}
				for (int i = 0; i < expadapter.getCategoryList().size(); i++) {
					expadapter.getCategoryList().set(i, false);
				}
				for (int i = 0; i < expadapter.getMyExpensesList().size(); i++) {
					expadapter.getMyExpensesList().set(i, false);
				}

				// Tags are filtered by name. The my-expenses children carry ids equal to their
				// positions 0 to 2. Categories use the category id from the database.
				if (groupPosition == 2) {
					expadapter.getTagList().set(childPosition, true);

					selected_tag_name = ((KwitkiSlideMenuChildItem) expadapter.getChild(groupPosition, childPosition)).getName();
					selected_filtering = Constants.TAGS;
					getAgent().reportEvent("Receipt list", "Element of tag list selected", "Hide slide menu and filter receipt by tag");
				} else if (groupPosition == 1) {
					expadapter.getMyExpensesList().set(childPosition, true);
					selected_filtering = Constants.FILTERING_MY_EXPENSES;
					selected_category_id = ((KwitkiSlideMenuChildItem) expadapter.getChild(groupPosition, childPosition)).getId();
				} else if (groupPosition == 0) {
					expadapter.getCategoryList().set(childPosition, true);
					selected_category_id = ((KwitkiSlideMenuChildItem) expadapter.getChild(groupPosition, childPosition)).getId();
					selected_filtering = Constants.CATEGORY;
					getAgent().reportEvent("Receipt list", "Element of category list selected", "Hide slide menu and filter receipt by category");
				}

				slidingmenu.showContent();
				expadapter.notifyDataSetChanged();
				topbar.setrightButtonVisibility(View.VISIBLE);
				topbar.setRightButtonBackground(R.drawable.home_bar_selector);
				// isImageListDisplay is not reset here, so a selection made while the image view
				// is active opens the image variant for the new filter.
				createFragment();
				return true;
			}
		});

		// Clears every child flag, switches to all receipts, rebuilds the fragment and highlights
		// this button.
		allreceipts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				allreceiptsClick();
				selected_filtering = Constants.GET_ALL;
				createFragment();
				slidingmenu.showContent();
				changeButtonsBackground(allreceipts);
			}
		});
		
		slideMenuShoppingListButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shoppingListIntent = new Intent(KwitkiListViewActivity.this, ShoppingListActivity.class);
				startActivity(shoppingListIntent);
				slidingmenu.showContent();
				
			}
		});
	}

	/*
	 * ZMIENNE DO FILTROWANIA I SORTOWANIA
	 */
	public long selected_category_id = -1;
	/**
	 * These public fields are the live filter state. createFragment reads them, copies them into
	 * FragmentState and passes them through setFilterValues. A value of -1 or null means nothing
	 * is selected.
	 */
	public int selected_child_position = -1;
	public String selected_tag_name = null;
	// 0 - all receipts, 2 - category, 3 - tag, 8 - my expenses
	public int selected_filtering = Constants.GET_ALL;

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reports the page view. With no user token the screen closes. Otherwise it reloads the menu
	 * contents from the database, since categories and tags may have changed, and reapplies the
	 * highlighting.
	 */
	protected void onResume() {
		super.onResume();
		getAgent().reportPageView("Receipt list screen.");

		
		if (User.getCurrentUserToken(getApplicationContext()) == null) {
			finish();
		} else {
			findViews();
			expadapter.insertList(getExptmplist());
			expadapter.notifyDataSetChanged();
			initFiltering();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	boolean checkstatus = false;
	boolean network_status = false;

	/**
	 * Order matters here: layout, then views, then the menu, then the bar listeners, then the
	 * first fragment. createFragment needs topbar, bottombar and slidingmenu to exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_list_view);

		isImageListDisplay = false;
		findViews();
		setupSlidingMenu();
		topbar.setleftButtonVisibility(View.VISIBLE);
		topbar.setrightButtonVisibility(View.VISIBLE);
		topbar.setRightButtonBackground(R.drawable.home_bar_selector);
		topbar.setLeftButtonBacground(R.drawable.settings_button_selector);

		topbar.getButtonLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingmenu.showMenu();
				getAgent().reportEvent("Receipt list", "Settings button pressed", "Slide menu show");
			}
		});

		// Three cases. Budgets (my expenses at position 1) delegates the click to the fragment;
		// the bar shows a trash icon there. Any other mode except MY_EXPENSES toggles between list
		// and image display.
		topbar.getButtonRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("kwitki", "test: " + selected_filtering);
				if (selected_filtering == Constants.FILTERING_MY_EXPENSES && selected_child_position == 1) {
					currentFragment.onNavigationbarRightButtonClick();
				} else if (selected_filtering != Constants.MY_EXPENSES) {

					if (!isImageListDisplay) {
						isImageListDisplay = true;
						createFragment();
					} else {
						isImageListDisplay = false;
						// Example: in list mode with CATEGORY, createFragment stored CATEGORY.
						// Toggling to the image view stores selected_filtering again. Toggling
						// back restores CATEGORY here.
						selected_filtering = previousSelectedFiltering;
						createFragment();
					}
				}

			}
		});

		bottombar.setLeftButtonBackground(R.drawable.options_button_selector);
		bottombar.setRightButtonBackground(R.drawable.button_export_selector);
		// Registered users with no unprepared document pick gallery (option 1) or camera (option 0
		// plus the stored temp receipt id). A pending document must be resumed or discarded first.
		// Unregistered users are sent to registration.
		bottombar.getButtonCenter().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetched before the registration check and made final so that the discard handler
				// further down can reach its document id.
				final KWPhotoDocument document = database.getUnPreparedDocuments();
				if (User.getCurrentUserFromSharedPreferences(KwitkiListViewActivity.this).getIs_registered() == 1) {
					if (document == null) {

						final Dialog dialog = new Dialog(KwitkiListViewActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.kwitki_add_dialog);
						dialog.show();
						// The layout is set after show(), so the dialog's window spans the full
						// screen width.
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						Button cancel = (Button) dialog.findViewById(R.id.buttonAnuluj);
						cancel.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								dialog.dismiss();
							}
						});

						Button wybierzzgalerii = (Button) dialog.findViewById(R.id.buttonWybierzZgalerii);
						wybierzzgalerii.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								Intent intent = new Intent(KwitkiListViewActivity.this, KWPhotoPreview.class);
								intent.putExtra("KWImageOption", 1);
								// Request code 200 is checked in onActivityResult, where result
								// 404 shows a generic error dialog.
								startActivityForResult(intent, 200);
								dialog.dismiss();

							}
						});

						Button makepic = (Button) dialog.findViewById(R.id.buttonZrobZdjecie);
						makepic.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent(KwitkiListViewActivity.this, KWPhotoPreview.class);
								intent.putExtra("KWImageOption", 0);
								intent.putExtra("BUNDLE_PHOTO_DOCUMENT_ID", Tools.loadTempReceiptIDFromSharedPreferences(KwitkiListViewActivity.this));
								startActivityForResult(intent, 200);
								dialog.dismiss();
							}
						});
						
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(KwitkiListViewActivity.this);
						builder.setTitle(getString(R.string.kwitki_tag_dialog_title));
						builder.setMessage(getString(R.string.kwitki_finish_uncompleted_document));

						builder.setPositiveButton(getString(R.string.kwitki_dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent cropped = new Intent(KwitkiListViewActivity.this, KWCroppedDocumentActivity.class);
								startActivity(cropped);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getString(R.string.kwitki_dialog_anuluj), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel deletes the temporary pictures of the pending document.
								// Its database record is not touched here.
								database.deleteAllTempPicturesForDocumentID(document.getDocument_id());
								dialog.dismiss();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
					}

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(KwitkiListViewActivity.this);
					builder.setTitle(getString(R.string.kwitki_tag_dialog_title));
					builder.setMessage(getString(R.string.temp_user_add_next_receipt_message));

					builder.setPositiveButton(getString(R.string.kwitki_dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent registryintent = new Intent(KwitkiListViewActivity.this, KwitkiOnlyRegistryActivity.class);
							startActivity(registryintent);
						}
					});
					builder.setNegativeButton(getString(R.string.kwitki_dialog_anuluj), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		// If settings returns USER_SETTINGS_RESULT_CODE, onActivityResult finishes this screen.
		bottombar.getButtonLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), KwitkiUserSettingsActivity.class);
				startActivityForResult(intent, Constants.REQUEST_CODE_USER_SETTINGS);
			}
		});

		// Export needs a network connection. The action itself belongs to the current fragment.
		bottombar.getButtonRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.isDeviceOnline(KwitkiListViewActivity.this)) {
					currentFragment.onRightBottomButtonClick();
				} else {
					Tools.showAlertDialog(KwitkiListViewActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));
				}

			}
		});

		// selected_filtering still holds its GET_ALL default at this point, so the first fragment
		// is the all-receipts list. initFiltering then highlights the matching menu button.
		createFragment();
		selected_filtering = Constants.GET_ALL;
		initFiltering();

	}

	/**
	 * super is not called, so results are routed by hand. Budget results are passed on to the
	 * current fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.BUDGET_LIST_REQUEST_CODE) {
			if (resultCode == Constants.BUDGET_LIST_RESULT_CODE) {
				if (currentFragment != null) {
					((Fragment) currentFragment).onActivityResult(requestCode, resultCode, data);
				}
			}

		} else if (requestCode == Constants.REQUEST_CODE_USER_SETTINGS) {
			if (resultCode == Constants.USER_SETTINGS_RESULT_CODE) {
				finish();
			}
		} else if (requestCode == Constants.REQUEST_CODE_IMAGE_LIST) {
			// The filter fields are restored from extras, with -1 or null when an extra is
			// missing. No fragment is rebuilt here.
			if (resultCode == Constants.RETURN_TO_LIST_RESULT_CODE) {
				selected_filtering = data.getIntExtra("action", -1);
				selected_child_position = data.getIntExtra("selected_value", -1);
				selected_category_id = data.getLongExtra("category", -1);
				selected_tag_name = data.getStringExtra("tagname");
			}
		} else if (requestCode == 200) {
			if (resultCode == 404) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.global_error_title)
						.setMessage(R.string.global_error_message).setPositiveButton(R.string.kwitki_dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialogBuilder.create().show();
			}

		}

	};

	/**
	 * Decision table. In image mode, my expenses picks by position (0 expenses, 1 budgets, 2 image
	 * list); every other filter gets the image list. In list mode, GET_ALL, CATEGORY and TAGS get
	 * KwitkiListViewFragment, and my expenses picks by position. With no match, nothing is pushed,
	 * but the menu still closes.
	 */
	private void createFragment() {
		// Cleared first so that an unmatched case leaves no stale fragment reference behind.
		currentFragment = null;
		setNavigationBarsVisibility();
		if (isImageListDisplay) {
			previousSelectedFiltering = selected_filtering;
			if (selected_filtering == Constants.FILTERING_MY_EXPENSES) {
				switch (selected_child_position) {
				case 0:
					currentFragment = new ExpensesActivity();
					break;
				case 1:
					currentFragment = new BudgetsActivity();
					break;
				case 2:
					currentFragment = new KwitkiDisplayListImageActivity();
					break;
				}
			} else {
				currentFragment = new KwitkiDisplayListImageActivity();
			}

		} else {
			switch (selected_filtering) {
			case Constants.GET_ALL:
				// All receipts records CATEGORY as the previous filter. Leaving the image view
				// after starting from here therefore depends on the value the image branch stores.
				previousSelectedFiltering = Constants.CATEGORY;
				currentFragment = new KwitkiListViewFragment();
				break;
			case Constants.CATEGORY:
				previousSelectedFiltering = Constants.CATEGORY;
				currentFragment = new KwitkiListViewFragment();
				break;
			case Constants.TAGS:
				previousSelectedFiltering = Constants.TAGS;
				currentFragment = new KwitkiListViewFragment();
				break;
			case Constants.FILTERING_MY_EXPENSES:
				switch (selected_child_position) {
				case 0:
					previousSelectedFiltering = Constants.FILTERING_MY_EXPENSES;
					currentFragment = new ExpensesActivity();
					break;
				case 1:
					previousSelectedFiltering = Constants.FILTERING_MY_EXPENSES;
					currentFragment = new BudgetsActivity();
					break;
				case 2:
					previousSelectedFiltering = Constants.FILTERING_MY_EXPENSES;
					currentFragment = new KwitkiListViewFragment();
					break;
				}
				break;
			}
		}

		// The snapshot is added only when a fragment is committed, which keeps fragmentsStateList
		// in step with the back stack.
		if (currentFragment != null) {
			FragmentState fragmentState = new FragmentState();
			fragmentState.isImageListDisplay = isImageListDisplay;
			fragmentState.selected_category_id = selected_category_id;
			fragmentState.selected_child_position = selected_child_position;
			fragmentState.selected_filtering = selected_filtering;
			fragmentState.selected_tag_name = selected_tag_name;
			fragmentsStateList.add(fragmentState);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// The tag uses the back-stack count before this push. For example, the first push is
			// tagged "fragment0".
			String tag = "fragment" + manager.getBackStackEntryCount();
			transaction.replace(R.id.fragmentContainer, (Fragment) currentFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.addToBackStack(tag);
			transaction.commit();
			// commit() only schedules the transaction, so the filter values reach the fragment
			// before it is attached.
			currentFragment.setFilterValues(selected_filtering, selected_category_id, selected_tag_name, selected_child_position);
		}

		slidingmenu.showContent();
	}

	/**
	 * Mirrors createFragment's table. Expenses hides the bottom bar and the right button. Budgets
	 * hides the bottom bar and shows a trash icon. Every other view shows both bars, with the list
	 * icon in image mode and the home icon in list mode.
	 */
	private void setNavigationBarsVisibility() {
		if (isImageListDisplay) {
			if (selected_filtering == Constants.FILTERING_MY_EXPENSES) {
				switch (selected_child_position) {
				case 0:
					bottombar.setVisibility(View.GONE);
					topbar.setrightButtonVisibility(View.GONE);
					break;
				case 1:
					bottombar.setVisibility(View.GONE);
					topbar.setrightButtonVisibility(View.VISIBLE);
					topbar.setRightButtonBackground(R.drawable.trash_button_selector);
					break;
				case 2:
					isImageListDisplay = true;
					bottombar.setVisibility(View.VISIBLE);
					topbar.setrightButtonVisibility(View.VISIBLE);
					topbar.setRightButtonBackground(R.drawable.navigation_bar_list_selector);
					break;

				}

			} else {

				isImageListDisplay = true;
				bottombar.setVisibility(View.VISIBLE);
				topbar.setrightButtonVisibility(View.VISIBLE);
				topbar.setRightButtonBackground(R.drawable.navigation_bar_list_selector);

			}

		} else {
			switch (selected_filtering) {
			case Constants.GET_ALL:
				bottombar.setVisibility(View.VISIBLE);
				topbar.setrightButtonVisibility(View.VISIBLE);
				topbar.setRightButtonBackground(R.drawable.home_bar_selector);
				break;
			case Constants.CATEGORY:
				bottombar.setVisibility(View.VISIBLE);
				topbar.setrightButtonVisibility(View.VISIBLE);
				topbar.setRightButtonBackground(R.drawable.home_bar_selector);
				break;
			case Constants.TAGS:
				bottombar.setVisibility(View.VISIBLE);
				topbar.setrightButtonVisibility(View.VISIBLE);
				topbar.setRightButtonBackground(R.drawable.home_bar_selector);
				break;
			case Constants.FILTERING_MY_EXPENSES:
				switch (selected_child_position) {
				case 0:
					bottombar.setVisibility(View.GONE);
					topbar.setrightButtonVisibility(View.GONE);
					break;
				case 1:
					bottombar.setVisibility(View.GONE);
					topbar.setrightButtonVisibility(View.VISIBLE);
					topbar.setRightButtonBackground(R.drawable.trash_button_selector);
					break;
				case 2:
					bottombar.setVisibility(View.VISIBLE);
					topbar.setrightButtonVisibility(View.VISIBLE);
					topbar.setRightButtonBackground(R.drawable.home_bar_selector);
					break;

				}

				break;
			}
		}
	}

	/**
	 * 
	 * key pressed
	 */

	public void onBackPressed() {
		// Back moves through the fragment history instead of closing the activity; super is never
		// called. When more than one entry remains, the top snapshot is dropped, the previous one
		// is restored, and the menu is re-highlighted.
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 1) {
			if (fragmentsStateList.size() > 1) {
				fragmentsStateList.remove(fragmentsStateList.size() - 1);
				FragmentState previousFragmentState = fragmentsStateList.get(fragmentsStateList.size() - 1);
				isImageListDisplay = previousFragmentState.isImageListDisplay;
				selected_category_id = previousFragmentState.selected_category_id;
				selected_child_position = previousFragmentState.selected_child_position;
				selected_filtering = previousFragmentState.selected_filtering;
				selected_tag_name = previousFragmentState.selected_tag_name;
				// Clearing comes first so that initFiltering leaves only the restored selection
				// flagged.
				clearSlideMenu();
				initFiltering();
				// The immediate pop runs synchronously, so findFragmentById on the next line
				// returns the restored fragment.
				manager.popBackStackImmediate();
				currentFragment = (KwitkiListViewFragmentInterface) manager.findFragmentById(R.id.fragmentContainer);

			} else {
				
				closeAppDialog();
				
			}

			// Runs on both branches so the bars match the restored state, or stay unchanged when
			// only one snapshot is left.
			setNavigationBarsVisibility();
		} else {
			// At the root entry the receipt and temp-picture counts are queried; both outcomes
			// show the leave-app dialog.
			if (database.getCountReceiptsForUserById(User.getCurrentUserId(this)) == 0 && database.getCountOfAllTempPicture() == 0) {
				
				closeAppDialog();
			} else {
				closeAppDialog();
			}
		}

	}

	// ---------------------------------------------------------------------
	// SLIDING MENU
	// ---------------------------------------------------------------------
	private void changeButtonsBackground(Button selectedButton) {
		// The selected button becomes white with black text and the others return to the default
		// selector. In the shown code the list holds only allreceipts. Tag and category flags are
		// cleared, but my-expenses flags are not.
		for (Button button : sliderMenuButtons) {
			if (selectedButton.getId() == button.getId()) {
				button.setBackgroundResource(R.color.white);
				button.setTextColor(Color.BLACK);
			} else {
				button.setBackgroundResource(R.drawable.slide_menu_warranty_selector);
				button.setTextColor(Color.WHITE);
			}
		}

		for (int i = 0; i < expadapter.getTagList().size(); i++) {
			expadapter.getTagList().set(i, false);
		}
		for (int i = 0; i < expadapter.getCategoryList().size(); i++) {
			expadapter.getCategoryList().set(i, false);
		}
		expadapter.notifyDataSetChanged();
	}

	/**
	 * Reapplies menu highlighting from selected_filtering and selected_child_position. Category
	 * and my-expenses rows are flagged only when the index is inside the list.
	 */
	void initFiltering() {
		switch (selected_filtering) {
		case Constants.GET_ALL:
			allreceiptsClick();
			changeButtonsBackground(allreceipts);
			break;
		case Constants.CATEGORY:
			lastColoredInvalidate();
			clearSlideMenuButtons();
			if (expadapter.getCategoryList().size() > selected_child_position) {
				expadapter.getCategoryList().set(selected_child_position, true);
			}

			break;
		case Constants.TAGS:
			lastColoredInvalidate();
			clearSlideMenuButtons();

			// If the stored tag index is past the end, the last tag is flagged and its name
			// adopted. For example, with 3 tags and position 5, index 2 is flagged. With no tags
			// at all, the screen falls back to all receipts and rebuilds the fragment.
			if (expadapter.getTagList().size() > 0) {
				if (expadapter.getTagList().size() > selected_child_position) {
					expadapter.getTagList().set(selected_child_position, true);
				} else {
					// Only the tag name is updated here. selected_child_position keeps its
					// out-of-range value.
					expadapter.getTagList().set(expadapter.getTagList().size() - 1, true);
					// tags are the third group of the slide menu
					selected_tag_name = ((KwitkiSlideMenuChildItem) expadapter.getChild(2, expadapter.getTagList().size() - 1)).getName();
				}
			} else {
				selected_filtering = Constants.GET_ALL;
				createFragment();
				allreceiptsClick();
			}

			break;
		case Constants.FILTERING_MY_EXPENSES:
			lastColoredInvalidate();
			clearSlideMenuButtons();
			if (expadapter.getMyExpensesList().size() > selected_child_position) {
				expadapter.getMyExpensesList().set(selected_child_position, true);
			}

			break;

		}
		expadapter.notifyDataSetChanged();
	}

	/**
	 * Resets every child flag and refreshes the list. The lastcolored row styling is left as it
	 * is.
	 */
	void clearSlideMenu() {
		for (int i = 0; i < expadapter.getTagList().size(); i++) {
			expadapter.getTagList().set(i, false);
		}
		for (int i = 0; i < expadapter.getCategoryList().size(); i++) {
			expadapter.getCategoryList().set(i, false);
		}
		for (int i = 0; i < expadapter.getMyExpensesList().size(); i++) {
			expadapter.getMyExpensesList().set(i, false);
		}
		expadapter.notifyDataSetChanged();
	}

	/**
	 * Returns the all-receipts button to its unselected look.
	 */
	void clearSlideMenuButtons() {
		allreceipts.setBackgroundResource(R.drawable.slide_menu_warranty_selector);
		allreceipts.setTextColor(Color.WHITE);
	}

	/**
	 * Undoes the white background and black text set in onChildClick. The lastcolored field itself
	 * is not cleared here.
	 */
	void lastColoredInvalidate() {
		if (lastcolored != null) {
			lastcolored.setBackgroundResource(R.color.transparent);
			((TextView) lastcolored.findViewById(R.id.textviewOption)).setTextColor(Color.WHITE);
			lastcolored.invalidate();
		}
	}

	/**
	 * Resets the flags without calling notifyDataSetChanged. Its callers refresh the adapter
	 * themselves.
	 */
	void allreceiptsClick() {
		lastColoredInvalidate();
		for (int i = 0; i < expadapter.getTagList().size(); i++) {
			expadapter.getTagList().set(i, false);
		}
		for (int i = 0; i < expadapter.getCategoryList().size(); i++) {
			expadapter.getCategoryList().set(i, false);
		}
		for (int i = 0; i < expadapter.getMyExpensesList().size(); i++) {
			expadapter.getMyExpensesList().set(i, false);
		}

	}

	/**
	 * Removes the stored user from shared preferences and empties the local database.
	 */
	public void clearDB() {

		User.clearCurrentUserFromSharedPreferences(getApplicationContext());
		database.clearDatabase();

	}

	/**
	 * DIALOGI
	 */

	boolean dialogShowed = false;
	/**
	 * Both flags are reset when the OK button of showAlerDialog is pressed.
	 */
	boolean dialogClosed = true;

	void showAlerDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.kwitki_tag_dialog_title));
		builder.setMessage(message);

		builder.setPositiveButton(getString(R.string.kwitki_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClosed = true;
				dialogShowed = false;
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds one menu child per category, with its name and id, the same way group 0 is filled in
	 * getExptmplist.
	 */
	public ArrayList<KwitkiSlideMenuChildItem> setKategorieSlideMenu() {

		ArrayList<Category> kategorie = (ArrayList<Category>) database.getCategories();
		ArrayList<KwitkiSlideMenuChildItem> childs = new ArrayList<KwitkiSlideMenuChildItem>();
		for (int i = 0; i < kategorie.size(); i++) {
			childs.add(new KwitkiSlideMenuChildItem(kategorie.get(i).getName(), kategorie.get(i).getId_category()));
		}
		return childs;
	}

	/**
	 * Public hook that rebuilds all menu groups from the database and refreshes the list.
	 */
	public void setExpadapterLists() {
		expadapter.insertList(getExptmplist());
		expadapter.notifyDataSetChanged();
	}

	/**
	 * The groups are returned in the order categories, my expenses, tags. onChildClick and
	 * initFiltering rely on these positions (0, 1, 2), so changing the order breaks filtering.
	 */
	private List<KwitkiSlideMenuParentItem> getExptmplist() {
		KwitkiSlideMenuParentItem parent;
		KwitkiSlideMenuParentItem parent3;
		KwitkiSlideMenuParentItem parent2;

		List<KwitkiSlideMenuParentItem> list = new ArrayList<KwitkiSlideMenuParentItem>();
		ArrayList<KwitkiSlideMenuChildItem> childs = new ArrayList<KwitkiSlideMenuChildItem>();
		ArrayList<KwitkiSlideMenuChildItem> childs2;

		ArrayList<Category> categories = (ArrayList<Category>) database.getCategories();
		ArrayList<KwitkiSlideMenuChildItem> myExpenses = new ArrayList<KwitkiSlideMenuChildItem>();

		// These ids equal the child positions, so selected_category_id in the my-expenses branch
		// matches the position.
		myExpenses.add(new KwitkiSlideMenuChildItem(getString(R.string.my_expenses_button), 0));
		myExpenses.add(new KwitkiSlideMenuChildItem(getString(R.string.budgets_list), 1));
		myExpenses.add(new KwitkiSlideMenuChildItem(getString(R.string.kwitki_slide_button_nagwarancji), 2));

		// kategorie
		for (Category category : categories) {
			childs.add(new KwitkiSlideMenuChildItem(category.getName(), category.getId_category()));
		}
		parent = new KwitkiSlideMenuParentItem(getString(R.string.kwitki_listview_activity_type_kwit));
		parent.setChildlist(childs);

		// kategorie etykiety
		childs2 = new ArrayList<KwitkiSlideMenuChildItem>();
		ArrayList<ReceiptTag> tags = (ArrayList<ReceiptTag>) database.getAllReceiptTagItems();
		for (ReceiptTag receiptTag : tags) {
			childs2.add(new KwitkiSlideMenuChildItem(receiptTag.getName_tag(), receiptTag.getId_receip_tag()));
		}
		parent2 = new KwitkiSlideMenuParentItem(getString(R.string.kwitki_listview_activity_tag));
		parent2.setChildlist(childs2);

		// moje wydatki
		parent3 = new KwitkiSlideMenuParentItem(getString(R.string.slidemenu_my_expenses));
		parent3.setChildlist(myExpenses);

		// parent3 (my expenses) is added second, which puts the tags group at index 2.
		list.add(parent);
		list.add(parent3);
		list.add(parent2);

		return list;
	}

	
	/*
	 * close app dialog
	 * 
	 */
	private void closeAppDialog(){	
		// Yes starts the home screen through an ACTION_MAIN intent with CATEGORY_HOME. This
		// activity is not finished, so it stays in the background.
		AlertDialog.Builder builder = new AlertDialog.Builder(KwitkiListViewActivity.this);
		builder.setTitle(getString(R.string.kwitki_tag_dialog_title));
		builder.setMessage(getString(R.string.kwitki_dialog_leave_app_message));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intentBack = new Intent(Intent.ACTION_MAIN);
				intentBack.addCategory(Intent.CATEGORY_HOME);
				startActivity(intentBack);
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	
}
