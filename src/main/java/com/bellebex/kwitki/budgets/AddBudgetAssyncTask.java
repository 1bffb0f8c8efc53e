/*
 * Saves a budget plan for one date on the server from a background thread and reports the outcome
 * to an AddBudgetListener on the main thread. doInBackground returns only the server status code,
 * and onPostExecute turns that code into success or failure.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;

import com.bellebex.kwitki.listeners.AddBudgetListener;
import com.bellebex.kwitki.myexpenses.ExpensesConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ServerResponse;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.ToastGenerator;
import com.bellebex.kwitki.tools.Tools;

import java.util.List;

public class AddBudgetAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

    private Context context;
    private String budgetDate;
    private AddBudgetListener onAddBudgetListener;
    private List<BLPosition> budgetPositions;
    /**
     * Passed unchanged to every addNewBudget call.
     */
    private long usePreviousDate;

    public AddBudgetAssyncTask(Context context, String budgetDate,List<BLPosition> budgetPositions,AddBudgetListener onAddBudgetListener, long usePrevioudDate){
        this.context = context;
        this.budgetDate = budgetDate;
        this.budgetPositions = budgetPositions;
        this.onAddBudgetListener = onAddBudgetListener;
        this.usePreviousDate = usePrevioudDate;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        ServerResponse serverResponse =  ExpensesConnectionManager.addNewBudget(context, budgetDate, budgetPositions,usePreviousDate);
        // An expired token gets one relogin and one repeat of the same request; the second
        // response's code is returned as it is, even if it is again an expired token.
        if(serverResponse.getStatusCode() == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED){
            Tools.reloginCurrentUser(context);
            serverResponse = ExpensesConnectionManager.addNewBudget(context, budgetDate, budgetPositions, usePreviousDate);
        }
        return serverResponse.getStatusCode();
    }



    @Override
    protected void onPostExecute(Integer result) {
        // Any code other than RESPONSE_CORRECT counts as failure; the listener must be non-null,
        // since both branches call it.
        if(result == Constants.RESPONSE_CORRECT){
           onAddBudgetListener.onAddBudgetFinished(true);
        } else {
            onAddBudgetListener.onAddBudgetFinished(false);
            ToastGenerator.showToastWithErrorId(context, result);
        }
        super.onPostExecute(result);
    }

}
