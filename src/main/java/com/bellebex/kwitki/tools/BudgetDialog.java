/*
 * Full-width, untitled dialog for choosing a budget month: one spinner picks a year from the
 * current year to five years on, another picks a month, and a radio group picks an operation whose
 * labels name the month before the target. The constructor inflates the layout and wires the views
 * once. show() resets the dialog to spinner mode with next month preselected, while showWithDate()
 * hides the spinners and shows a fixed date label instead. Spinner selections and confirm clicks
 * are forwarded to the BudgetDialogInterface given to setBudgetDialogListener, and the caller
 * reads the choice back through the getters and getOperationBasedOnRadioButtonChecked.
 */
package com.bellebex.kwitki.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.bellebex.kwitki.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BudgetDialog  extends Dialog {

    private BudgetDialogInterface budgetDialogInterface;
    private Button dialogConfirmButton;
    private RadioGroup dialogRadioGroup;
    private TableRow spinnersRow;
    private RadioButton dialogOneRadioButton;
    private RadioButton dialogTwoRadioButton;
    private Spinner dialogMonthSpinner;
    private Spinner dialogYearSpinner;
    private TextView dateLabel;
    /**
     * Null after show() and the given date after showWithDate(), so callers can tell which mode
     * the dialog was last opened in.
     */
    public Date selectedDate;

    /**
     * Callbacks the dialog forwards to; each passes on the Android listener's arguments unchanged.
     */
    public interface BudgetDialogInterface {
        void onYearSpinnerItemSelectedListener(AdapterView<?> parent, View view,
                                               int position, long id);
        void onMonthSpinnerItemSelectedListener(AdapterView<?> parent, View view,
                                                int position, long id);
        void onConfirmButtonClickListener(View v);
    }

    public BudgetDialog(Context context) {
		super(context);
        // Window features have to be requested before setContentView, so this call must come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.budgets_dialog_layout);
        // The attributes are only used to carry MATCH_PARENT width and WRAP_CONTENT height into
        // setLayout, which is applied after the content is set so that the dialog spans the screen
        // width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		getWindow().setLayout(lp.width, lp.height);
		initViews();
	}

    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        // Year position 0 is the current year and position 1 the next, following
        // fillYearSpinnerData, so only December preselects position 1.
        Calendar today = Calendar.getInstance(Locale.getDefault());

        // default selects
        // Calendar.MONTH is 0-based and so are months_array positions. The default is the month
        // after today, e.g. December (11) gives (11 + 1) % 12 = 0, January of the next year.
        dialogYearSpinner.setSelection(today.get(Calendar.MONTH) == 11 ? 1 : 0);
        int spinnerMonthsPosition = (today.get(Calendar.MONTH) + 1)%12;
        dialogMonthSpinner.setSelection(spinnerMonthsPosition);

        // change calendar to previous month and set radio buttons names for previous month
        // (from its first day, which every month has)
        today.set(Calendar.DAY_OF_MONTH, 1);
        // January (0) cannot step back within its year, so the else branch moves to December (11)
        // and decrements the year: January of year Y becomes December of Y-1.
        if (today.get(Calendar.MONTH) > 0) {
            today.set(Calendar.MONTH, (today.get(Calendar.MONTH) - 1)%12);
        }else {
            today.set(Calendar.MONTH, 11);
            today.set(Calendar.YEAR, today.get(Calendar.YEAR) - 1);
        }

        // This array is indexed by the 0-based Calendar month, so it needs twelve entries in
        // calendar order; it is separate from months_array and is used only for the radio labels.
        List<String> prev_months = Arrays.asList(getContext().getResources()
                .getStringArray(
                        R.array.months_variant_array));

        String prev = prev_months.get(today.get(Calendar.MONTH));
        // Each radio label is the option text, the previous month's name and that month's year,
        // separated by spaces.
        dialogOneRadioButton.setText(new StringBuilder()
                .append(getContext().getString(
                        R.string.addplan_radio_option_1)).append(" ")
                .append(prev).append(" ")
                .append(today.get(Calendar.YEAR)).toString());
        dialogTwoRadioButton.setText(new StringBuilder()
                .append(getContext().getString(
                        R.string.addplan_radio_option_2)).append(" ")
                .append(prev).append(" ")
                .append(today.get(Calendar.YEAR)).toString());
        // Clearing selectedDate marks spinner mode, so callers should read the month and year from
        // the spinners.
        selectedDate = null;
        spinnersRow.setVisibility(View.VISIBLE);
        dateLabel.setVisibility(View.GONE);
        super.show();
    }

    /**
     * someDate must be non-null, because Calendar.setTime reads it. The label shows its month from
     * months_array and its year, and the radio labels name the month before it. The spinners keep
     * whatever selection they last held while hidden.
     */
    public void showWithDate(Date someDate) {

        Calendar userDate = Calendar.getInstance(Locale.getDefault());
        userDate.setTime(someDate);
        selectedDate = someDate;

        List<String> months = Arrays.asList(getContext().getResources()
                .getStringArray(
                        R.array.months_array));

        dateLabel.setText(new StringBuilder()
                .append("Wybrana data: ")
                .append(months.get(userDate.get(Calendar.MONTH)))
                .append(" ")
                .append(userDate.get(Calendar.YEAR))
                .toString());

        // change calendar to previous month and set radio buttons names for previous month
        if (userDate.get(Calendar.MONTH) > 0) {
            // Same step back as in show(): January wraps to December of the previous year.
            userDate.set(Calendar.MONTH, (userDate.get(Calendar.MONTH) - 1)%12);
        }else {
            userDate.set(Calendar.MONTH, 11);
            userDate.set(Calendar.YEAR, userDate.get(Calendar.YEAR) - 1);
        }

        List<String> prev_months = Arrays.asList(getContext().getResources()
                .getStringArray(
                        R.array.months_variant_array));

        String prev = prev_months.get(userDate.get(Calendar.MONTH));
        dialogOneRadioButton.setText(new StringBuilder()
                .append(getContext().getString(
                        R.string.addplan_radio_option_1)).append(" ")
                .append(prev).append(" ")
                .append(userDate.get(Calendar.YEAR)).toString());
        dialogTwoRadioButton.setText(new StringBuilder()
                .append(getContext().getString(
                        R.string.addplan_radio_option_2)).append(" ")
                .append(prev).append(" ")
                .append(userDate.get(Calendar.YEAR)).toString());
        spinnersRow.setVisibility(View.GONE);
        dateLabel.setVisibility(View.VISIBLE);
        super.show();
    }

    /**
     * Finds every view in the inflated layout, checks the first radio option by default, fills
     * both spinners and attaches the forwarding listeners.
     */
    private void initViews() {
        spinnersRow = (TableRow) findViewById(R.id.addplan_year_month_layout);
        dialogYearSpinner = (Spinner) findViewById(R.id.addplan_year_spinner);
        dialogMonthSpinner = (Spinner) findViewById(R.id.addplan_month_spinner);
        dialogRadioGroup = (RadioGroup) findViewById(R.id.add_plan_radiogroup);
        dialogConfirmButton = (Button) findViewById(R.id.addplan_add_newplan_button);
        dialogOneRadioButton = (RadioButton) findViewById(R.id.addplan_radio_one);
        dialogTwoRadioButton = (RadioButton) findViewById(R.id.addplan_radio_two);
        dateLabel = (TextView) findViewById(R.id.add_plan_date_label);
        dialogRadioGroup.check(R.id.addplan_radio_one);

        fillYearSpinnerData();
        fillMonthSpinnerData();
        dialogConfirmButton.setOnClickListener(onConfirmButtonClick);
        dialogMonthSpinner.setOnItemSelectedListener(onMonthItemSelectedListener);
        dialogYearSpinner.setOnItemSelectedListener(onYearItemSelectedListener);
        // The font is loaded from the app assets each time a dialog is built; createFromAsset
        // throws if the file is absent.
        Typeface museoSans700 = Typeface.createFromAsset(getContext().getAssets(),
                "MuseoSans-700.otf");
        dialogConfirmButton.setTypeface(museoSans700);
    }
    
    /**
     * Six entries starting at the current year, so a current year of Y gives positions 0 to 5 for
     * Y to Y+5.
     */
    private void fillYearSpinnerData() {
		ArrayList<String> years = new ArrayList<String>();
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
    	
    	for(int i=0; i<6; i++) {
    		years.add(String.valueOf(year+i));
    	}
    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.budget_select_month_single_row_layout, years);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialogYearSpinner.setAdapter(spinnerArrayAdapter);
    }
    
    /**
     * Positions follow months_array order, which the selection below and show() treat as
     * Calendar's 0-based month.
     */
    private void fillMonthSpinnerData() {
    	ArrayList<String> months = new ArrayList<String>();

    	String[] monthsArray = getContext().getResources().getStringArray(R.array.months_array);
    	    	
    	for(int i=0; i<monthsArray.length; i++)
			months.add(monthsArray[i]); 
    	
    	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.budget_select_month_single_row_layout, months);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialogMonthSpinner.setAdapter(spinnerArrayAdapter);
        
      //set spinner's selection on the month after the current one
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int month = calendar.get(Calendar.MONTH);
        // For example, December (11) gives (11 + 1) % 12 = 0, the first entry; show() repeats this
        // selection on each display.
        int spinnerMonthsPosition = (month+1)%12;
        dialogMonthSpinner.setSelection(spinnerMonthsPosition);
    }

    /**
     * Disabling greys out the first option and checks the second, so the group never keeps an
     * unusable option checked; enabling rechecks the first option and overrides any earlier
     * choice.
     */
    public void enableCopyPlanOption(boolean status) {
        if(status) {
            dialogOneRadioButton.setEnabled(true);
            dialogOneRadioButton.setTextColor(Color.BLACK);
            dialogRadioGroup.check(R.id.addplan_radio_one);
        } else {
            dialogOneRadioButton.setEnabled(false);
            dialogOneRadioButton.setTextColor(Color.LTGRAY);
            dialogRadioGroup.check(R.id.addplan_radio_two);
        }
    }
    
    /**
     * Maps the checked radio id to 1, 2 or 3; if no button is checked or the id matches none of
     * the three, it returns 0.
     */
    public int getOperationBasedOnRadioButtonChecked() {
    	int operation = 0;
    	switch(dialogRadioGroup.getCheckedRadioButtonId()) {	
		case R.id.addplan_radio_one :
			operation = 1;
			break;
		case R.id.addplan_radio_two :
			operation = 2;
			break;
		case R.id.addplan_radio_three :
			operation = 3;
			break;
		}
    	
    	Log.i("radio", " operation " + operation);
    	return operation;
    }
    
    /**
     * Each listener forwards only when a BudgetDialogInterface is set, so events that arrive
     * before setBudgetDialogListener are dropped.
     */
    View.OnClickListener onConfirmButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (budgetDialogInterface != null) {
                budgetDialogInterface.onConfirmButtonClickListener(v);
            }
		}
	};
	
	AdapterView.OnItemSelectedListener onMonthItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (budgetDialogInterface != null) {
                budgetDialogInterface.onMonthSpinnerItemSelectedListener(parent, view, position, id);
            }
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	AdapterView.OnItemSelectedListener onYearItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (budgetDialogInterface != null) {
                budgetDialogInterface.onYearSpinnerItemSelectedListener(parent, view, position, id);
            }
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * Returns the adapter's String at the selected position, typed as Object: a decimal year
	 * string, or a months_array entry.
	 */
	public Object getSelectedMonthSpinnerItem() {
		return dialogMonthSpinner.getSelectedItem();
	}
	
	public Object getSelectedYearSpinnerItem() {
		return dialogYearSpinner.getSelectedItem();
	}

    public int getSelectedMonthSpinnerItemPosition() {
        return dialogMonthSpinner.getSelectedItemPosition();
    }

    public int getSelectedYearSpinnerItemPosition() {
        return dialogYearSpinner.getSelectedItemPosition();
    }
	
	/**
	 * Positions index the lists built by fillMonthSpinnerData and fillYearSpinnerData; show()
	 * overwrites both selections, so call these after show() to keep them.
	 */
	public void setMonthSpinnerSelection(int position) {
		dialogMonthSpinner.setSelection(position);
	}

	public void setYearSpinnerSelection(int position) {
		dialogYearSpinner.setSelection(position);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops all forwarding.
	 */
	public void setBudgetDialogListener(BudgetDialogInterface budgetDialogListener) {
        budgetDialogInterface = budgetDialogListener;
    }
	
}
