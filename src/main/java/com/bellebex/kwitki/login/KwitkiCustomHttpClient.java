/*
 * Runs one account operation against the server on a background thread while a progress dialog is
 * shown, then handles the returned integer code on the UI thread. The operation code given to the
 * constructor chooses which ConnectionManager call doInBackground makes and how it reads the
 * varargs. onPostExecute maps the code either to a toast or to a follow-up step. A normal
 * registration chains a new instance that logs in, and a Facebook login for an unknown account
 * chains a Facebook registration, which in turn chains a Facebook login. One user action can
 * therefore run up to three instances in a row, and only the final login success starts the
 * document check that reports to the listener.
 */
package com.bellebex.kwitki.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiCheckForUserDocumentsAssyncTask;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DocumentCheckListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiProgressDialog;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class KwitkiCustomHttpClient extends ThreadPoolAsyncTask<String, Integer, Integer> {

    ArrayList<NameValuePair> postparams;
    /**
     * Filled from the Facebook login arguments in doInBackground so that onPostExecute can pass
     * them on to a Facebook registration when the server has no such account.
     */
    private String userMail;
    private String userName;
    private String userLastName;

    /**
     * Static, so every instance shares it; it is reloaded from shared preferences on each login
     * success.
     */
    static User senduser;
    String result = null;
    Context context;
    int operation;
    /**
     * For REGISTRY_USER the caller must supply it, since doInBackground posts it and onPostExecute
     * reads its email and password. For the Facebook registration it is rebuilt in doInBackground
     * from the arguments.
     */
    User registryuser;
    DocumentCheckListener onGetDocumentsListener;

    KwitkiProgressDialog dialog;

    /**
     * The progress dialog is created and shown at once, before execution, so construct this on the
     * UI thread with a context that can show dialogs. It is dismissed only in onPostExecute.
     */
    public KwitkiCustomHttpClient(Context context, int operation, String textdialog, User user,
                                  DocumentCheckListener onGetDocumentsListener) {
        this.context = context;
        this.operation = operation;
        registryuser = user;
        this.onGetDocumentsListener = onGetDocumentsListener;
        dialog = new KwitkiProgressDialog(context, textdialog);
        if (dialog != null)
            dialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Stays -1 when operation matches none of the cases below.
        int result = -1;
        switch (operation) {
            case Constants.LOGIN_USER:
                // For LOGIN_USER, params[0] is the email and params[1] is the password. The last
                // argument, 0, marks a plain login, while the Facebook login below passes 1.
                result = ConnectionManager.postLogin(context, params[0], params[1], 0);
                break;
            case Constants.REGISTRY_USER:
                result = ConnectionManager.postRegistry(context, registryuser);
                break;
            case Constants.REGISTRY_USER_USING_FACEBOOK:
                // Facebook calls use four arguments: email, an unused slot (callers pass ""),
                // first name and surname, so params[1] is skipped here. Rebuilding registryuser
                // lets onPostExecute chain a Facebook login with the same data.
                registryuser = new User();
                registryuser.setEmail(params[0]);
                registryuser.setName(params[2]);
                registryuser.setSurname(params[3]);
                result = ConnectionManager.postRegistryUsingFacebook(context,
                        registryuser.getEmail(),
                        registryuser.getName(),
                        registryuser.getSurname());
                break;
            case Constants.LOGIN_USER_USING_FACEBOOK:
                result = ConnectionManager.postLogin(context, params[0], params[1], 1);
                // Kept only for the LOGIN_FROM_FACEBOOK_NO_USER_IN_DATABASE_REGISTER_HIM branch of
                // onPostExecute.
                userMail = params[0];
                userName = params[2];
                userLastName = params[3];
                break;

        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Dismissed before the switch, so every code closes the progress dialog, including codes
        // that no case matches.
        if (dialog != null)
            dialog.dismiss();
        // doInBackground always returns a boxed int, so this unboxing never sees null.
        switch (result) {
            // A literal 0 gets its own generic failure message, separate from
            // Constants.LOGIN_FAILED.
            case 0:
                Toast toastFailed = Toast.makeText(this.context, context.getString(R.string.kwitki_custom_httpclient_login_failed), Toast.LENGTH_SHORT);
                toastFailed.setGravity(Gravity.CENTER, 0, 20);
                toastFailed.show();
                break;
            case Constants.LOGIN_SUCCESS:

                // Reloads the stored user, marks it registered and writes it back, so later reads
                // from shared preferences see the registered state.
                senduser = User.getCurrentUserFromSharedPreferences(context);
                senduser.setIs_registered(Constants.USER_REGISTERED);
                senduser.saveCurrentUserToSharedPreferences(context);

                Log.i("UserLogin", "user login appsflyera");
                AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "user login", "");

                // The caller learns the outcome only through this listener, when the document
                // check finishes.
                new KwitkiCheckForUserDocumentsAssyncTask(context, onGetDocumentsListener).executeOnThreadPool();

                break;
            case Constants.LOGIN_FAILED:
                Toast toastLogin = Toast.makeText(this.context, context.getString(R.string.kwitki_custom_httpclient_wrong_login), Toast.LENGTH_SHORT);
                toastLogin.setGravity(Gravity.CENTER, 0, 20);
                toastLogin.show();
                break;

            case Constants.REGISTRY_SUCCESS:

                Log.i("NormalRegistration", " normal registration appsflyera");
                AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "normal registration", "");

                // Logs in with the email and password of the user just registered. The user
                // argument is null because LOGIN_USER reads its credentials from the varargs. The
                // same listener is passed on so the final document check reaches the original
                // caller.
                new KwitkiCustomHttpClient(context, Constants.LOGIN_USER, context.getString(R.string.kwitki_login_fragment_logging), null, onGetDocumentsListener).executeOnThreadPool(registryuser.getEmail(),
                        registryuser.getPassword());
                break;
            case Constants.REGISTRY_FAILED:
                Toast toastregistry = Toast.makeText(this.context, context.getString(R.string.kwitki_custom_httpclient_registry_failed), Toast.LENGTH_SHORT);
                toastregistry.setGravity(Gravity.CENTER, 0, 20);
                toastregistry.show();
                break;
            case Constants.REGISTRY_USING_FB_SUCCESS:

                Log.i("facebookRegistration", "facebook registration appsflyera");
                AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "facebook registration", "");

                // "" fills the unused second slot to keep the four-argument layout that
                // doInBackground expects.
                new KwitkiCustomHttpClient(context, Constants.LOGIN_USER_USING_FACEBOOK, context.getString(R.string.kwitki_login_fragment_logging), null, onGetDocumentsListener).executeOnThreadPool(registryuser.getEmail(), "",
                        registryuser.getName(), registryuser.getSurname());
                break;
            case Constants.LOGIN_INCORRECT_EMAIL_OR_PASSWORD:
                Toast toastLogin5 = Toast.makeText(this.context, context.getString(R.string.kwitki_custom_httpclient_incorrect_email_or_password), Toast.LENGTH_SHORT);
                toastLogin5.setGravity(Gravity.CENTER, 0, 20);
                toastLogin5.show();
                break;
            case Constants.LOGIN_NO_USER:
                Toast toastLogin2 = Toast.makeText(this.context, context.getString(R.string.kwitki_custom_httpclient_no_user), Toast.LENGTH_SHORT);
                toastLogin2.setGravity(Gravity.CENTER, 0, 20);
                toastLogin2.show();
                break;
            case Constants.LOGIN_NO_EMAIL_OR_PASSWORD:
                Toast toastLogin3 = Toast.makeText(this.context, context.getString(R.string.kwitki_custom_httpclient_no_email_or_password), Toast.LENGTH_SHORT);
                toastLogin3.setGravity(Gravity.CENTER, 0, 20);
                toastLogin3.show();
                break;
            case Constants.REGISTRY_EMAIL_EXISTS:

                Toast toastregistry5 = Toast.makeText(this.context, context.getString(R.string.registry_email_already_exists), Toast.LENGTH_SHORT);
                toastregistry5.setGravity(Gravity.CENTER, 0, 20);
                toastregistry5.show();
                break;
            case Constants.LOGIN_FROM_FACEBOOK_NO_USER_IN_DATABASE_REGISTER_HIM:

                // The server knows no account for this Facebook login, so this registers one with
                // the fields captured in doInBackground. On REGISTRY_USING_FB_SUCCESS that
                // instance logs in again.
                new KwitkiCustomHttpClient(context, Constants.REGISTRY_USER_USING_FACEBOOK, context.getString(R.string.kwitki_login_fragment_logging), null, onGetDocumentsListener).executeOnThreadPool(userMail, "",
                        userName, userLastName);

                break;

        }
    }

    /**
     * Shows a cancelable alert whose single button only closes it. It does not touch the progress
     * dialog.
     */
    public void createDialog(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(context.getString(R.string.kwitki_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
