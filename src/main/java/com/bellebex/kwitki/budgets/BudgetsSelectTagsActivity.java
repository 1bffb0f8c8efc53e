/*
 * Lets the user choose which tags belong to a budget. It lists every tag from the local database,
 * pre-checks those passed in "currentlySelectedTags", and on confirm returns the checked ones
 * under "tagsId" with BUDGET_LIST_POSITIONS_RESULT_CODE. Checking a tag changes only local state,
 * but unchecking waits for a server delete on the budget named by "budgetData" and clears the
 * check only if that delete succeeds. With no tags, a label replaces the list and the confirm
 * button is hidden.
 */
package com.bellebex.kwitki.budgets;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.tools.Constants;

import java.util.ArrayList;
import java.util.List;

public class BudgetsSelectTagsActivity extends KwitkiActivity  {

	private ListView tagList;
	private SelectTagsListAdapter tagsAdapter;
	private Button confirmSelectedTagsButton;
	private TextView noTagsLabel;
	private String budgetData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_budgets_select_tags);
		init();
	}

	private void init(){
		Typeface font = Typeface.createFromAsset(getAssets(),
				"MuseoSans-700.otf");
		
		
		// Starts empty so the adapter receives a non-null list when the extra is absent.
		ArrayList<String> checkedTagList = new ArrayList<String>();
		
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("currentlySelectedTags")){
			checkedTagList = getIntent().getExtras().getStringArrayList(
					"currentlySelectedTags");
		}
		// budgetData stays null when not passed and is then handed as-is to the delete task.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("budgetData")){
			budgetData = getIntent().getExtras().getString(
					"budgetData");
		}

		confirmSelectedTagsButton = (Button) findViewById(R.id.budget_select_tag_button_confirm);
		tagList = (ListView)  findViewById(R.id.budget_select_tag_listview);
		noTagsLabel = (TextView)findViewById(R.id.budget_select_tag_no_tags_label);
		
		MySQLiteHelper db = MySQLiteHelper
				.getInstance(getApplicationContext());
		List<Tag> tags = db.getAllTags();
		
		if(tags != null && tags.size() > 0){ 
			noTagsLabel.setVisibility(View.GONE);
			confirmSelectedTagsButton.setVisibility(View.VISIBLE);
			tagsAdapter = new SelectTagsListAdapter(BudgetsSelectTagsActivity.this, tags, checkedTagList);
			tagList.setAdapter(tagsAdapter);
			
			
		} else {
			noTagsLabel.setVisibility(View.VISIBLE);
			confirmSelectedTagsButton.setVisibility(View.GONE);
		}
		
		confirmSelectedTagsButton.setOnClickListener(onButtonConfirmClickListener);
		tagList.setOnItemClickListener(onItemClickListener);
		confirmSelectedTagsButton.setTypeface(font);
		
	}
	
	 View.OnClickListener onButtonConfirmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent returnIntent = new Intent();
			returnIntent.putStringArrayListExtra("tagsId",
					tagsAdapter.getSelectedTags());
			setResult(Constants.BUDGET_LIST_POSITIONS_RESULT_CODE,
					returnIntent);
			finish();
			
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("tags", "on item  click");
			// After the flip below, status holds the requested new state, the inverse of the
			// adapter's current one.
			boolean status = tagsAdapter.getStatusTag(position);
			if (status) {
				status = false;
			} else {
				status = true;
			}
			// unselecting a tag removes its position from the budget on the server first
			if(!status){
				// The row position travels with the task and comes back in the listener, so the
				// callback knows which tag to uncheck; the tag's name identifies the position on
				// the server.
				new DeleteBudgetPositionAssyncTask(BudgetsSelectTagsActivity.this, budgetData, tagsAdapter.getItem(position).getName(), position, onDeleteSinglePositionFromBudget).executeOnThreadPool();
			} else {
				tagsAdapter.setStatusTag(position, status);
				tagsAdapter.notifyDataSetChanged();
			}		
		}
	};
	
	/**
	 * On failure the tag stays checked, and the task itself shows the error toast.
	 */
	DeleteSinglePositionFromBudgetListener onDeleteSinglePositionFromBudget =  new DeleteSinglePositionFromBudgetListener() {
		
		@Override
		public void onDeleteSinglePositionFromBudgetFinished(boolean isSuccessful,
				int pos) {
			if(isSuccessful){
				tagsAdapter.setStatusTag(pos, false);
				tagsAdapter.notifyDataSetChanged();
			
			}
			
		}
	};

	
	
}
