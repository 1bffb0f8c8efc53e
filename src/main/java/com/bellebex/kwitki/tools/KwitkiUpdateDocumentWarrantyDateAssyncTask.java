/*
 * Sends a new warranty date for one receipt to the server off the main thread and reports the
 * outcome to a listener. The two strings given to execute go, in order, to
 * ConnectionManager.editReceiptWarrantyDate together with the context, the receipt and the
 * database. The integer status from that call travels back to onPostExecute on the UI thread.
 * There the status picks either a success callback, or a failure callback followed by a short
 * toast centred on screen.
 */
package com.bellebex.kwitki.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DocumentUpdateWarrantyDateListener;

public class KwitkiUpdateDocumentWarrantyDateAssyncTask extends
        ThreadPoolAsyncTask<String, Void, Integer> {
    /**
     * Called on the UI thread with true only for RESPONSE_CORRECT and with false for the four
     * failure statuses handled below.
     */
    DocumentUpdateWarrantyDateListener onDocumentUpdateWarrantyDateListener;
    KwitkiProgressDialog dialog;
    Context context;
    Receipt receipt;
    MySQLiteHelper database;
    public static final int RECEIPT_WARRANTY_EDIT = 1;
    int operation;

    public KwitkiUpdateDocumentWarrantyDateAssyncTask(Context context,
            MySQLiteHelper database, Receipt receipt,
            DocumentUpdateWarrantyDateListener onDocumentUpdateWarrantyDateListener) {

        this.context = context;
        this.database = database;
        this.receipt = receipt;
        this.onDocumentUpdateWarrantyDateListener = onDocumentUpdateWarrantyDateListener;

    }

    @Override
    protected void onPreExecute() {
        dialog = new KwitkiProgressDialog(context,
                "Przetwarzanie danych");
        
    }

    @Override
    protected Integer doInBackground(String... params) {

        // params must hold at least two strings; fewer throws ArrayIndexOutOfBoundsException on
        // the worker thread before any request is made.
        int status = ConnectionManager.editReceiptWarrantyDate(
                context, params[0], params[1], receipt, database);

        // Status 3: log in again and retry once
        if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {

            // Re-login runs synchronously on this background thread, so it finishes before the
            // retry starts; only one retry happens, and its status is returned whatever it is.
            Tools.reloginCurrentUser(context);
            status = ConnectionManager.editReceiptWarrantyDate(context, params[0], params[1], receipt, database);
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer result) {

        
        
        // Only these five statuses reach the listener; any other value, including a second
        // token-expired result, returns without a callback or toast.
        switch (result) {

        case Constants.RESPONSE_CORRECT:
            onDocumentUpdateWarrantyDateListener.onDocumentUpdateWarrantyDateListener(true);
            break;
        case Constants.RESPONSE_WITH_ERROR:
            onDocumentUpdateWarrantyDateListener.onDocumentUpdateWarrantyDateListener(false);
            // Gravity.CENTER with a 20 pixel vertical offset places every toast in this switch
            // just off the screen centre.
            Toast toast = Toast.makeText(context,
                    context.getString(R.string.kwitki_response_from_server_with_errors),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 20);
            toast.show();
            break;
        case Constants.RESPONSE_CODE_ERROR:
            onDocumentUpdateWarrantyDateListener.onDocumentUpdateWarrantyDateListener(false);
            Toast toast2 = Toast
                    .makeText(
                            context,
                            context.getString(R.string.kwitki_response_from_server_error_message),
                            Toast.LENGTH_SHORT);
            toast2.setGravity(Gravity.CENTER, 0, 20);
            toast2.show();
            break;
        case Constants.NULL_RESPONSE_FROM_SERVER:
            onDocumentUpdateWarrantyDateListener.onDocumentUpdateWarrantyDateListener(false);
            // These two cases pass the resource id straight to makeText, while the two above
            // resolve the string first; the shown text is the same either way.
            Toast toast3 = Toast.makeText(context,
                    R.string.kwitki_response_null_from_server,
                    Toast.LENGTH_SHORT);
            toast3.setGravity(Gravity.CENTER, 0, 20);
            toast3.show();
            break;
        case Constants.RESPONSE_CONNECTION_TIMEOUT:
            onDocumentUpdateWarrantyDateListener.onDocumentUpdateWarrantyDateListener(false);
            Toast toast4 = Toast.makeText(context,
                    R.string.kwitki_custom_httpclient_error_timeout,
                    Toast.LENGTH_SHORT);
            toast4.setGravity(Gravity.CENTER, 0, 20);
            toast4.show();
            break;
        }

        super.onPostExecute(result);
    }

}
