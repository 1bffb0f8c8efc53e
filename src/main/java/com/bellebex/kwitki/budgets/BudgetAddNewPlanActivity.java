/*
 * Lets the user build or edit the budget plan for one date, in one of four modes chosen by the
 * budgetsOperation extra. onCreate reads the extras and builds the views and listeners, then
 * setData fills a BudgetPositionsAdapter from the local database, from a previous month's
 * realisation fetched in the background, or leaves it empty. Tags chosen in
 * BudgetsSelectTagsActivity come back through onActivityResult into preloadData. Price fields
 * write into the adapter when they lose focus, and saving posts the positions through
 * AddBudgetAssyncTask and finishes with a result. One progress dialog is shown before each
 * background task and dismissed in that task's listener.
 */
package com.bellebex.kwitki.budgets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.AddBudgetListener;
import com.bellebex.kwitki.listeners.GetTagsRealisationPricesListener;
import com.bellebex.kwitki.tagi.KwitkiTagiNavigationBarBottom;
import com.bellebex.kwitki.tools.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BudgetAddNewPlanActivity extends KwitkiActivity{


	private ListView tagsListView;
	private BudgetPositionsAdapter budgetPositionsAdapter;
	private KwitkiTagiNavigationBarBottom barBottom;

    /**
     * planeHeader and emptyListLabel are shown one at a time, switched by
     * notifyNoTagSelectedIfNeeded.
     */
    private TextView planeHeader,emptyListLabel;
    private Button addTagButtonTopMenu,saveChangesButton, barBottomEdit;

    /**
     * Stays null if the extra is missing; it is sent with saves and deletions and returned as the
     * result.
     */
    private String budgetDate = null;
	private ProgressDialog saveChangesProgressDialog;
    private BudgetList updateBudget,previousBudget;
    /**
     * Local id of the budget whose plan is copied in BUDGET_OPERATION_COPY_PLAN mode.
     */
    private long previousBudgetId;
    /**
     * Passed unchanged to AddBudgetAssyncTask as its usePreviousDate argument.
     */
    private long previousMonthRealisation;
    /**
     * Holds one of the BUDGET_OPERATION_ values below; without the extra it stays 0, which selects
     * BUDGET_OPERATION_EDIT_PLAN.
     */
    private int budgetsOperation;
    /**
     * Set only by a successful realisation fetch; while it is null, tags chosen in
     * copy-realisation mode replace the adapter data directly.
     */
    private List<BLPosition> previousRealisationsList;

    private MySQLiteHelper db;


    private static final int BUDGET_OPERATION_EDIT_PLAN = 0;
    private static final int BUDGET_OPERATION_COPY_PLAN = 1;
    private static final int BUDGET_OPERATION_COPY_REALISATION = 2;
    private static final int BUDGET_OPERATION_EMPTY = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both codes must match, so any other result leaves the list as it was. The tagsId extra
		// carries tag names, which preloadData turns into positions.
		if(requestCode == Constants.BUDGET_LIST_POSITIONS_REQUEST_CODE && resultCode == Constants.BUDGET_LIST_POSITIONS_RESULT_CODE){
            ArrayList<String> selectedTags = data.getStringArrayListExtra("tagsId");
            preloadData(selectedTags);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_budget_add_new_plan);

        // Order matters: setData switches on the extras and uses the views, the dialog and db, so
        // all three must be set up first.
        retrieveDataFromExtras();
        initViews();
		setListeners();

        db = MySQLiteHelper.getInstance(getApplicationContext());
        setData();
	}

    @Override
    public void onBackPressed() {
        // Back is ignored while the adapter is in edit mode, so the user must leave that mode with
        // the edit button first. The dialog is dismissed before leaving so that it does not
        // outlive the activity's window.
        if(!budgetPositionsAdapter.isInEditMode()){
            if(saveChangesProgressDialog != null){
                if(saveChangesProgressDialog.isShowing()){
                    saveChangesProgressDialog.dismiss();
                }
            }
            super.onBackPressed();
        }
    }

    private void initViews(){
        Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
        tagsListView = (ListView) findViewById(R.id.addplan_tag_list);
        planeHeader = (TextView) findViewById(R.id.addplan_plan_header);
        emptyListLabel = (TextView) findViewById(R.id.addplan_empty_list_add_tags);
        planeHeader.setTypeface(font);
        emptyListLabel.setTypeface(font);
        barBottom = (KwitkiTagiNavigationBarBottom) findViewById(R.id.addplann_bottom_menu);
        addTagButtonTopMenu = (Button) findViewById(R.id.addplan_add_tag_button);
        // Both buttons sit inside the bottom bar, so they are looked up in it.
        saveChangesButton = (Button) barBottom.findViewById(R.id.addplan_save_changes);
        barBottomEdit = (Button) barBottom.findViewById(R.id.addplan_edit_button);
        // One dialog serves saving, deleting and the realisation fetch; it is not cancelable, so
        // each task's listener has to dismiss it.
        saveChangesProgressDialog= new ProgressDialog(this);
        saveChangesProgressDialog.setMessage(getString(R.string.kwitki_update_document_attribute_preloader_text));
        saveChangesProgressDialog.setCancelable(false);
        saveChangesButton.setTypeface(font);
    }

    private void setListeners(){
        addTagButtonTopMenu.setOnClickListener(onAddNewTagClickListener);
        // The save button shares the add-tag listener, which tells the two buttons apart by view
        // id.
        saveChangesButton.setOnClickListener(onAddNewTagClickListener);
        barBottomEdit.setOnClickListener(onEditButtonClickListener);
    }

    private void retrieveDataFromExtras() {
        // Each extra is read only if present, so a missing one leaves its field at the default
        // described above.
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().containsKey("budgetDate")){
               this.budgetDate = getIntent().getExtras().getString("budgetDate");
            }
        }
        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey("previousMonthRealisation")){
                this.previousMonthRealisation = getIntent().getExtras().getLong("previousMonthRealisation", 0);
            }
        }
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().containsKey("budgetsOperation")){
                this.budgetsOperation = getIntent().getExtras().getInt("budgetsOperation", -1);
            }
        }
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().containsKey("budgetsPreviousBudgetId")){
                this.previousBudgetId = getIntent().getExtras().getLong("budgetsPreviousBudgetId", -1);
            }
        }
     }

    public void setData(){
        // A new adapter is built on each call, so any earlier positions are dropped.
        this.budgetPositionsAdapter = new BudgetPositionsAdapter(this,onFocusChangeListener,onButtonDeleteListener);

        switch (this.budgetsOperation) {
            case BUDGET_OPERATION_EDIT_PLAN:
                // If no budget exists for this date and user, the adapter stays empty.
                updateBudget = db.getBudgetListByDate(this,this.budgetDate, User.getCurrentUserId(getApplicationContext()));
                if(updateBudget != null) {
                    this.budgetPositionsAdapter.setData((ArrayList<BLPosition>) updateBudget.getPlan());
                }
                break;
            case BUDGET_OPERATION_COPY_PLAN:
                previousBudget = db.getBudgetList(this,previousBudgetId);
                // The budget with previousBudgetId is expected to exist locally, and its plan must
                // be an ArrayList at runtime for the cast to succeed.
                this.budgetPositionsAdapter.setData((ArrayList<BLPosition>) previousBudget.getPlan());
                break;
            case BUDGET_OPERATION_COPY_REALISATION:
                // If parsing fails, date stays at the current time. The range covers the whole month
                // before realisationDate (the month the dialog's option names), from its first day.
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = dateFormat.parse(getIntent().getStringExtra("realisationDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTime(date);
                // Day 1 is set before the month changes, so a day such as the 31st cannot spill
                // into the following month.
                calendar.set(Calendar.DATE, 1);

                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // Steps back one month by hand: a January date (MONTH 0) yields December (11) of
                // the year before; MONTH 4 becomes 3 in the same year.
                if (month == 0) {
                    --year;
                    month = 11;
                } else {
                    --month;
                }
                calendar.set(Calendar.MONTH,month);
                calendar.set(Calendar.YEAR,year);
                String beginDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
                // The end date comes from a clone so the begin calendar keeps day 1;
                // getActualMaximum gives that month's last day, for example 29 for February in a
                // leap year.
                Calendar endcalendar =  (Calendar) calendar.clone();
                endcalendar.set(Calendar.DATE, endcalendar.getActualMaximum(Calendar.DATE));
                String endDate = DateFormat.format("yyyy-MM-dd", endcalendar).toString();
                // The fetched positions arrive in onGetRealisationPriceAsPlannedListener, which
                // closes this dialog and fills the adapter.
                saveChangesProgressDialog.show();
                new GetRealisationFromPreviousForCurrentBudgetAssyncTask(this,beginDate,endDate,db.getAllTags(),this.onGetRealisationPriceAsPlannedListener).executeOnThreadPool();
                break;
            case BUDGET_OPERATION_EMPTY:
                // With nothing to show, saving and editing stay disabled until tags are picked.
                planeHeader.setVisibility(View.GONE);
                emptyListLabel.setVisibility(View.VISIBLE);
                saveChangesButton.setEnabled(false);
                barBottomEdit.setEnabled(false);
                break;
        }

        // In copy-realisation mode the adapter is still empty here; the fetch callback fills it
        // later.
        tagsListView.setAdapter(this.budgetPositionsAdapter);
        this.budgetPositionsAdapter.notifyDataSetChanged();
    }

    private void preloadData(ArrayList<String> tagNameList) {
        // Every mode wraps each returned tag name in a position with a planned price of 0. It then
        // passes them to the adapter, together with an earlier plan or realisation when one is
        // available.
        switch (this.budgetsOperation) {
            case BUDGET_OPERATION_EDIT_PLAN:
                ArrayList<BLPosition> selectedTagsList3 = new ArrayList<BLPosition>();
                for(int i=0;i<tagNameList.size();i++){
                    selectedTagsList3.add(new BLPosition(tagNameList.get(i),0));
                }
                // The budget is reloaded from the database before use; if setData found none for
                // this date, the selection is not applied to the adapter.
                if(updateBudget != null) {
                    updateBudget = db.getBudgetListByDate(this,this.budgetDate, User.getCurrentUserId(getApplicationContext()));
                    this.budgetPositionsAdapter.setPreviousMonthPlansForTags(selectedTagsList3, (ArrayList<BLPosition>) updateBudget.getPlan());
                }
                this.budgetPositionsAdapter.notifyDataSetChanged();
                break;
            case BUDGET_OPERATION_COPY_PLAN:
                // Reloaded on every selection, with the same expectation as in setData that the
                // budget exists.
                previousBudget = db.getBudgetList(this,previousBudgetId);
                ArrayList<BLPosition> tagList = new ArrayList<BLPosition>();
                for(int i=0;i<tagNameList.size();i++){
                    tagList.add(new BLPosition(tagNameList.get(i),0));
                }
                this.budgetPositionsAdapter.setPreviousMonthPlansForTags(tagList,(ArrayList<BLPosition>)  previousBudget.getPlan());
                this.budgetPositionsAdapter.notifyDataSetChanged();
                break;
            case BUDGET_OPERATION_COPY_REALISATION:
                ArrayList<BLPosition> selectedTagsList = new ArrayList<BLPosition>();
                for(int i=0;i<tagNameList.size();i++){
                    selectedTagsList.add(new BLPosition(tagNameList.get(i),0));
                }
                // Falls back to the bare selection when no realisation was fetched, such as after
                // a failed request.
                if(previousRealisationsList != null) {
                    this.budgetPositionsAdapter.setPreviousMonthPlansForTags(selectedTagsList, (ArrayList<BLPosition>)previousRealisationsList);
                } else {
                    this.budgetPositionsAdapter.setData(selectedTagsList);
                }
                this.budgetPositionsAdapter.notifyDataSetChanged();
                notifyNoTagSelectedIfNeeded();
                break;
            case BUDGET_OPERATION_EMPTY:
                ArrayList<BLPosition> selectedTagsList2 = new ArrayList<BLPosition>();
                for(int i=0;i<tagNameList.size();i++){
                    selectedTagsList2.add(new BLPosition(tagNameList.get(i),0));
                }
                this.budgetPositionsAdapter.setData(selectedTagsList2);
                this.budgetPositionsAdapter.notifyDataSetChanged();
                break;
        }
        // Runs for every mode, so the header, empty label and buttons match the new count.
        notifyNoTagSelectedIfNeeded();
    }

    private void notifyNoTagSelectedIfNeeded(){
        // Everything is switched on when there is at least one position and off when there is
        // none.
        if(budgetPositionsAdapter.getCount() > 0){
            planeHeader.setVisibility(View.VISIBLE);
            emptyListLabel.setVisibility(View.GONE);
            saveChangesButton.setEnabled(true);
            barBottomEdit.setEnabled(true);
        } else {
            planeHeader.setVisibility(View.GONE);
            emptyListLabel.setVisibility(View.VISIBLE);
            saveChangesButton.setEnabled(false);
            barBottomEdit.setEnabled(false);

        }
    }

    /**
     * Pattern ##0.00 has no grouping and always two decimals, so 1234.5 gives 1234.50 and 3 gives
     * 3.00. The decimal separator follows the default locale, which is why callers replace a comma
     * with a dot.
     */
    public String FormatFigureTwoPlaces( double value ) {
        DecimalFormat df = new DecimalFormat( "##0.00" );
        return df.format( value );
    }

    private void addTagButtonClick(){
        Intent selectTags = new Intent(BudgetAddNewPlanActivity.this, BudgetsSelectTagsActivity.class);
        // The current tag names and the date are sent only when the list has at least one
        // position.
        if(budgetPositionsAdapter.getTagNameFromList().size() > 0){
            selectTags.putStringArrayListExtra("currentlySelectedTags", (ArrayList<String>) budgetPositionsAdapter.getTagNameFromList());
            selectTags.putExtra("budgetData",budgetDate);
        }
        startActivityForResult(selectTags, Constants.BUDGET_LIST_POSITIONS_REQUEST_CODE);
    }


    private void saveChangesButtonClick(){
        // The adapter's positions are sent as they are; prices reach them through the focus
        // listener, so a field that still has focus must lose it first.
        List<BLPosition> bl = budgetPositionsAdapter.getData();
        if(bl.size() > 0){
            saveChangesProgressDialog.show();
            new AddBudgetAssyncTask(BudgetAddNewPlanActivity.this,budgetDate,bl,onAddBudgetListener,this.previousMonthRealisation).executeOnThreadPool();
        } else {
            // With no positions, a non-cancelable dialog says the plan is empty and nothing is
            // sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(BudgetAddNewPlanActivity.this);
            builder.setTitle(getString(R.string.kwitki_tag_dialog_title))
                    .setMessage(getString(R.string.addplan_alert_empty_plan_values))
                    .setCancelable(false)
                    .setNeutralButton(getString(R.string.kwitki_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    View.OnClickListener onEditButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing focus first makes a focused price field run its focus-loss handler and
            // store its value before the mode changes.
            tagsListView.clearFocus();
            if(budgetPositionsAdapter.isInEditMode()){
                // Leaving edit mode shows the save button again and rechecks the count, since
                // deletions made while editing may have emptied the list.
                budgetPositionsAdapter.changeDisplayModeToEdit(false);
                saveChangesButton.setVisibility(View.VISIBLE);
                barBottomEdit.setText(getString(R.string.addplan_edit_button));
                notifyNoTagSelectedIfNeeded();
            } else {
                budgetPositionsAdapter.changeDisplayModeToEdit(true);
                // Save is hidden while editing, and back presses are ignored in this state.
                saveChangesButton.setVisibility(View.GONE);
                barBottomEdit.setText(getString(R.string.addplan_edit_button_finish_edition));
            }
            Log.i("Addnew", " adapter  editmode " + budgetPositionsAdapter.isInEditMode());
        }
    };

	
	View.OnClickListener onAddNewTagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addplan_add_tag_button: {
                addTagButtonClick();
				break;
			}
			case R.id.addplan_save_changes: {
                // Moving focus off the list lets the last edited price field store its value
                // before saveChangesButtonClick reads the adapter.
                saveChangesButton.requestFocus();
                tagsListView.clearFocus();
                saveChangesButtonClick();
				break;
			}
			}
		}
	};

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {

            // On focus loss, a field with no digit (empty, or a separator alone) is left as is and
            // the stored planned price is unchanged.
            if(!hasFocus) {
                v.clearFocus();
                if (((EditText) v).getText().toString().matches(".*\\d.*")) {

                    // Input such as 12,5 is parsed as 12.5, shown back as 12.50 and stored as the
                    // planned price of the row whose index is kept in the field's tag.
                    double price = Double.valueOf(((EditText) v).getText().toString().replace(",", "."));
                    ((EditText) v).setText(FormatFigureTwoPlaces(price).replace(",", "."));
                    int position = (Integer) (((EditText) v).getTag());
                    v.clearFocus();
                    // The value is stored only when the index is below the current count, so an
                    // index past the end of the list is ignored.
                    if (budgetPositionsAdapter.getCount() > 0) {
                        if (budgetPositionsAdapter.getCount() > position) {
                            budgetPositionsAdapter.setPlannedPriceForPosition(position, price);
                        }
                    }
                }
            } else if(hasFocus){
                ((EditText) v).requestFocus();
                ((EditText) v).setSelectAllOnFocus(true);
                // The whole text is selected again after 300 ms, so typing replaces the old value.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((EditText) v).requestFocus();
                        Log.i("Selection", "edittext  text length: " + ((EditText) v).getText().length());
                        ((EditText) v).selectAll();
                        ((EditText) v).setSelectAllOnFocus(true);
                    }
                }, 300);

            }
        }
    };

    View.OnClickListener onButtonDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag holds the row index.
            int position = (Integer) (((Button) v).getTag());
            if(budgetsOperation == BUDGET_OPERATION_EDIT_PLAN){
                // deleting one position from an existing budget
                saveChangesProgressDialog.show();
                // For an existing budget the position is first deleted on the server by tag name;
                // the row leaves the list only when onDeleteSinglePositionListener reports
                // success.
                new DeleteBudgetPositionAssyncTask(BudgetAddNewPlanActivity.this,budgetDate,budgetPositionsAdapter.getItem(position).getTagName(),position,onDeleteSinglePositionListener).executeOnThreadPool();
            } else {
                // Other modes remove the row from the adapter only, with no server call.
                budgetPositionsAdapter.removeElementAtPosition(position);
                budgetPositionsAdapter.notifyDataSetChanged();
            }
        }
    };


    GetTagsRealisationPricesListener onGetTagRealisationPricesListener = new GetTagsRealisationPricesListener() {
        @Override
        public void onGetTagsRealisationPricesFinished(boolean isFinishedSuccesffuly) {

        }
    };

    AddBudgetListener onAddBudgetListener = new AddBudgetListener() {
        @Override
        public void onAddBudgetFinished(boolean isAddedSucessefully) {
            // The activity closes with BUDGET_LIST_RESULT_CODE and the budget date whether or not
            // the save succeeded; on failure the task has already shown a toast.
            if(saveChangesProgressDialog != null){
                saveChangesProgressDialog.dismiss();
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("resultOperation",budgetDate);
            setResult(Constants.BUDGET_LIST_RESULT_CODE, returnIntent);
            finish();
        }
    };

    GetRealisationPriceAsPlannedListener onGetRealisationPriceAsPlannedListener = new GetRealisationPriceAsPlannedListener() {
        @Override
        public void onGetRealisationPriceAsPlannedFinished(boolean isSucessefull, List<BLPosition> positions) {
            if(saveChangesProgressDialog != null){
                saveChangesProgressDialog.dismiss();
            }
            // On failure, or when positions is null, the adapter keeps its current data and
            // previousRealisationsList stays null.
            if(isSucessefull) {
                if(positions != null) {
                    previousRealisationsList = positions;
                    budgetPositionsAdapter.setData((ArrayList<BLPosition>) positions);
                }
            }
            budgetPositionsAdapter.notifyDataSetChanged();
            notifyNoTagSelectedIfNeeded();
        }
    };

    DeleteSinglePositionFromBudgetListener onDeleteSinglePositionListener = new DeleteSinglePositionFromBudgetListener() {
        @Override
        public void onDeleteSinglePositionFromBudgetFinished(boolean isDeleted,int position) {
            if(saveChangesProgressDialog != null){
                saveChangesProgressDialog.dismiss();
            }
            // A failed deletion leaves the row in place; the position reported back is the one
            // that was passed to the task.
            if(isDeleted){
                budgetPositionsAdapter.removeElementAtPosition(position);
                budgetPositionsAdapter.notifyDataSetChanged();
            }
        }

    };
}
