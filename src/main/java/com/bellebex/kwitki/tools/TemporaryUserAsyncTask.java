/*
 * Upgrades a temporary user to a registered one through a Facebook-based registration request made
 * off the main thread. Only operation REGISTRY_TEMP_USER_USING_FACEBOOK does any work. For it, the
 * constructor builds a non-cancelable progress dialog, doInBackground posts the user and returns
 * the server's JSON reply (possibly rewritten), and onPostExecute acts on its code on the UI
 * thread. The user field is shared across these steps and may be replaced in the background before
 * onPostExecute writes it to the database and shared preferences. For any other operation, no
 * dialog appears, doInBackground returns null and nothing follows.
 */
package com.bellebex.kwitki.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.login.KwitkiOnlyRegistryActivity;
import com.bellebex.kwitki.settings.KwitkiUserSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TemporaryUserAsyncTask extends
        ThreadPoolAsyncTask<Void, Void, JSONObject> {

    Context context;
    User user;
    int operation = -1;
    /**
     * Null unless the Facebook operation was requested; onPreExecute and onPostExecute both check
     * for null before using it.
     */
    private ProgressDialog progressDialog;

    public TemporaryUserAsyncTask(Context context, int operation, User user) {
        this.operation = operation;
        this.context = context;
        this.user = user;

        if (operation == Constants.REGISTRY_TEMP_USER_USING_FACEBOOK) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog
                    .setMessage(context
                            .getResources()
                            .getString(
                                    R.string.kwitki_login_fragment_logging));
        }

    }

    @Override
    protected void onPreExecute() {

        if (progressDialog != null)
            progressDialog.show();

        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        String data = "";
        // Stays null if the operation is not handled or the first reply cannot be parsed, which
        // makes onPostExecute skip all work.
        JSONObject jsonobj = null;

        switch (operation) {

        case Constants.REGISTRY_TEMP_USER_USING_FACEBOOK:

            data = ConnectionManager.postRegistryTempToNormalUsingFacebook(
                    context, user);

            try {

                jsonobj = new JSONObject(data);

                Log.i("kwitki", "2 data test: " + jsonobj);

                int code = jsonobj.getInt("code");

                // When the server reports no user for the token, the same request is sent once
                // more with no other step in between, and its code replaces the first one.
                if (code == Constants.NO_USER_FOR_TOKEN) {
                    jsonobj = new JSONObject(
                            ConnectionManager
                                    .postRegistryTempToNormalUsingFacebook(
                                            context, user));
                    code = jsonobj.getInt("code");
                }

                // Account already exists: log in with it instead
                if (code == Constants.GIVEN_EMAIL_EXISTS) {

                    // Login uses the user's email, an empty password and the flag 1; its result
                    // code alone decides whether the reply is rewritten.
                    int codeFromLogin = ConnectionManager
                            .postLogin(context.getApplicationContext(),
                                    user.getEmail(), "",
                                    1);

                    Log.i("kwitki", "data test: " + codeFromLogin
                            + " / " + code);
                    if (codeFromLogin == Constants.LOGIN_SUCCESS) {
                        // After a successful login the user is reloaded from shared preferences,
                        // so the field onPostExecute later uses now holds that stored user rather
                        // than the one passed in.
                        user = User.getCurrentUserFromSharedPreferences(context);
                        jsonobj.remove("code");
                        jsonobj.remove("body");
                        JSONObject jsonBody = new JSONObject();
                        jsonBody.put("email", user.getEmail());
                        jsonBody.put("first_name", user.getName());
                        jsonBody.put("last_name", user.getSurname());

                        if (operation == Constants.REGISTRY_TEMP_USER_USING_FACEBOOK
                                && user.getPassword() != null)
                            user.setPassword(user.getPassword());
                        else
                            user.setPassword("");

                        // Rewrites the reply to match a successful registration. For example,
                        // GIVEN_EMAIL_EXISTS with a failed login stays unchanged, and
                        // onPostExecute shows the email-exists dialog. With a successful login it
                        // becomes RESPONSE_SUCCESS with a body of email, first_name and last_name.
                        jsonobj.put("code", Constants.RESPONSE_SUCCESS);
                        jsonobj.put("body", jsonBody);
                    }
                }

            } catch (JSONException e) {
                // A parse error after jsonobj was built still returns that object; if it lacks a
                // code, onPostExecute's getInt throws again and its own catch absorbs it.
                e.printStackTrace();
            }

            break;
        }

        return jsonobj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        // Dismissed and cleared before anything else, so the dialog closes even when the result is
        // null or cannot be parsed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        switch (operation) {
        case Constants.REGISTRY_TEMP_USER_USING_FACEBOOK:
            if (result != null) {
                MySQLiteHelper database = MySQLiteHelper.getInstance(context);
                Log.i("kwitki", "result 2:" + result);
                try {
                    int code = result.getInt("code");

                    if (code == Constants.GIVEN_EMAIL_EXISTS) {

                        Tools.createDialog(context,
                                context.getString(R.string.registry_email_already_exists));

                    }

                    if (code == Constants.RESPONSE_SUCCESS) {

                        JSONObject bodyregister = result.getJSONObject("body");
                        user.setEmail(bodyregister.getString("email"));
                        user.setName(bodyregister.getString("first_name"));
                        user.setSurname(bodyregister.getString("last_name"));

                        user.setIs_registered(Constants.USER_REGISTERED);
                        // The user is marked registered before it is stored in the database and
                        // then saved as the current user in shared preferences.
                        database.insertOrUpdateUser(user);
                        user.saveCurrentUserToSharedPreferences(context);

                        Log.i("kwitki", "class: " + context.getClass());
                        final String event_value = "";
                        AppsFlyerLib.sendTrackingWithEvent(
                                context.getApplicationContext(),
                                "facebook registration", event_value);

                        // Uses exact class equality, so only these two activities close
                        // themselves; a subclass or any other context stays open.
                        if (context.getClass().equals(
                                KwitkiUserSettingsActivity.class)
                                || context
                                        .getClass()
                                        .equals(KwitkiOnlyRegistryActivity.class))
                            ((Activity) context).finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            break;
        }
    }
}
