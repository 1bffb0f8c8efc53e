/*
 * Holds one user's profile and session fields and keeps the current user in the app's default
 * SharedPreferences, one entry per field under fixed keys. Static helpers read or clear those
 * entries without building a User. They also keep budget-list and first-document flags under keys
 * that end with the stored user id, so each user has separate flags. The two parse methods fill a
 * User from a JSON object, save it to preferences and, through MySQLiteHelper, to the local
 * database, and send an AppsFlyer event. Until a user id is saved, the per-user helpers read id
 * -1.
 */
package com.bellebex.kwitki.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.kwitki.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/** Model danych użytkownika */
public class User {

    private long id_user;
    private String name;
    private String surname;
    private String email;
    private String password;
    private String token;
    /**
     * The parse methods set this to Constants.USER_REGISTERED or USER_UNREGISTERED; loading from
     * empty preferences gives -1.
     */
    private long is_registered;
    private int loginType;

    /**
     * These preference keys are shared by save, load and both clear methods; after renaming one,
     * values stored under the old name are no longer read.
     */
    private static String KEY_USER_ID = "key_user_id";
    private static String KEY_USER_NAME = "key_user_name";
    private static String KEY_USER_SURNAME = "key_user_surname";
    private static String KEY_USER_EMAIL = "key_user_email";
    private static String KEY_USER_PASSWORD = "key_user_password";
    private static String KEY_USER_TOKEN = "key_user_token";
    private static String KEY_USER_IS_REGISTERED = "key_user_is_registered";
    private static String KEY_USER_LOGIN_TYPE = "key_user_login_type";
    /**
     * This is a prefix only: the user id is appended, so user 42 uses first_document42 and a
     * missing user uses first_document-1.
     */
    private static String KEY_FIRST_DOCUMENT = "first_document";


    public User() {

    }

    /**
     * Arguments run id, token, email, password, first name, last name, registered flag, login
     * type, which is not the field order; the five adjacent String arguments are easy to mix up.
     */
    public User(long userID, String token, String email, String password, String name, String lastName, long registered, int loginType) {
        this.id_user = userID;
        this.token = token;
        this.email = email;
        this.password = password;
        this.name = name;
        this.surname = lastName;
        this.is_registered = registered;
        this.loginType = loginType;
    }

    public long getId_user() {
        return id_user;
    }

    public void setId_user(long id_user) {
        this.id_user = id_user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String haslo) {
        this.password = haslo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String nazwisko) {
        this.surname = nazwisko;
    }

    public String getName() {
        return name;
    }

    public void setName(String imie) {
        this.name = imie;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getIs_registered() {
        return is_registered;
    }

    public void setIs_registered(long is_registered) {
        this.is_registered = is_registered;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Writes every field under its key and commits synchronously, ignoring commit's boolean
     * result. A null string is stored by removing that key, so it reads back as null.
     */
    public void saveCurrentUserToSharedPreferences(Context appContext) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        prefsEditor.putLong(KEY_USER_ID, this.id_user);
        prefsEditor.putString(KEY_USER_NAME, this.name);
        prefsEditor.putString(KEY_USER_SURNAME, this.surname);
        prefsEditor.putString(KEY_USER_EMAIL, this.email);
        prefsEditor.putString(KEY_USER_PASSWORD, this.password);
        prefsEditor.putString(KEY_USER_TOKEN, this.token);
        prefsEditor.putLong(KEY_USER_IS_REGISTERED, this.is_registered);
        prefsEditor.putInt(KEY_USER_LOGIN_TYPE, this.loginType);

        prefsEditor.commit();
    }

    /**
     * Never returns null: with nothing stored, the object has id -1, null strings, is_registered
     * -1 and loginType -1, so callers have to check the id to tell whether a user exists.
     */
    public static User getCurrentUserFromSharedPreferences(Context appContext) {
        User currentUser = new User();
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());

        currentUser.id_user = appSharedPrefs.getLong(KEY_USER_ID, -1);
        currentUser.name = appSharedPrefs.getString(KEY_USER_NAME, null);
        currentUser.surname = appSharedPrefs.getString(KEY_USER_SURNAME, null);
        currentUser.email = appSharedPrefs.getString(KEY_USER_EMAIL, null);
        currentUser.password = appSharedPrefs.getString(KEY_USER_PASSWORD, null);
        currentUser.token = appSharedPrefs.getString(KEY_USER_TOKEN, null);
        currentUser.is_registered = appSharedPrefs.getLong(KEY_USER_IS_REGISTERED, -1);
        currentUser.loginType = appSharedPrefs.getInt(KEY_USER_LOGIN_TYPE, -1);

        return currentUser;
    }

    public static void setBudgetListDownloaded(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        // Keyed by the stored user id, for example budgetListDownloaded42, so each user on the
        // device has a separate flag.
        prefsEditor.putBoolean("budgetListDownloaded" + getCurrentUserId(context), true);
        prefsEditor.commit();
    }

    /**
     * Returns false until setBudgetListDownloaded has run for the same stored user id.
     */
    public static boolean isBudgetListWasDownloaded(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return appSharedPrefs.getBoolean("budgetListDownloaded" + getCurrentUserId(context), false);
    }

    public static long getCurrentUserId(Context context) {
        // Uses the given context directly rather than its application context; both resolve to the
        // same default preferences file.
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return appSharedPrefs.getLong(KEY_USER_ID, -1);
    }

    /**
     * Returns null when no token is stored or after either clear method has run.
     */
    public static String getCurrentUserToken(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return appSharedPrefs.getString(KEY_USER_TOKEN, null);
    }

    public static void clearCurrentUserTokenFromSharedPreferences(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        // Putting null removes the token entry, while the id and other profile fields stay in
        // place.
        prefsEditor.putString(KEY_USER_TOKEN, null);

        prefsEditor.commit();
    }

    public static void clearCurrentUserFromSharedPreferences(Context appContext) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        // Longs and the login type are set to -1 rather than removed, matching the defaults the
        // loader uses. Per-user flags such as budgetListDownloaded and first_document are left in
        // place.
        prefsEditor.putLong(KEY_USER_ID, -1);
        prefsEditor.putString(KEY_USER_NAME, null);
        prefsEditor.putString(KEY_USER_SURNAME, null);
        prefsEditor.putString(KEY_USER_EMAIL, null);
        prefsEditor.putString(KEY_USER_PASSWORD, null);
        prefsEditor.putString(KEY_USER_TOKEN, null);
        prefsEditor.putLong(KEY_USER_IS_REGISTERED, -1);
        prefsEditor.putInt(KEY_USER_LOGIN_TYPE, -1);

        prefsEditor.commit();
    }

    /**
     * Missing JSON keys leave a field null, or the id -1. loginType is never set, so 0 is saved.
     * Preferences are written before the database row and the tracking event.
     */
    public static void parseTempUserRegistration(Context context, JSONObject jsonUser, MySQLiteHelper database) throws JSONException {
        User tempUser = new User();
        tempUser.setEmail(jsonUser.has("email") ? jsonUser.getString("email") : null);
        tempUser.setName(jsonUser.has("first_name") ? jsonUser.getString("first_name") : null);
        tempUser.setSurname(jsonUser.has("last_name") ? jsonUser.getString("last_name") : null);
        tempUser.setToken(jsonUser.has("token") ? jsonUser.getString("token") : null);
        tempUser.setId_user(jsonUser.has("id") ? jsonUser.getLong("id") : -1);
        tempUser.setIs_registered(Constants.USER_UNREGISTERED);
        tempUser.saveCurrentUserToSharedPreferences(context);
        database.insertOrUpdateUser(tempUser);
        AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "normal registration", "");
    }

    /**
     * Updates the passed object in place: email and names come from the JSON (null when absent),
     * while id, token, password and login type are kept. The database is written before
     * preferences here, the reverse of parseTempUserRegistration.
     */
    public static void parseTempUserToNormalJson(Context context, User userTemp, JSONObject jsonUser, MySQLiteHelper database) throws JSONException {
        userTemp.setEmail(jsonUser.has("email") ? jsonUser.getString("email") : null);
        userTemp.setName(jsonUser.has("first_name") ? jsonUser.getString("first_name") : null);
        userTemp.setSurname(jsonUser.has("last_name") ? jsonUser.getString("last_name") : null);
        userTemp.setIs_registered(Constants.USER_REGISTERED);
        database.insertOrUpdateUser(userTemp);
        AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "normal registration", "");
        userTemp.saveCurrentUserToSharedPreferences(context);
    }

    public static void checkAndReportUserFirstPhoto(Context context) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        long user_id = getCurrentUserId(context);
        MySQLiteHelper database = MySQLiteHelper.getInstance(context.getApplicationContext());

        // Defaults to true, so a user with no stored flag counts as not yet reported.
        boolean isFirstDocument = appSharedPrefs.getBoolean(KEY_FIRST_DOCUMENT + user_id, true);

        // Reports only when the flag is still true and the database holds no receipts for this
        // user. Example: user 42 with no flag and 0 receipts sets first_document42 to false and
        // sends the event, and later calls read false and skip. If receipts already exist, the
        // flag stays true.
        if (isFirstDocument && database.getCountReceiptsForUserById(user_id) == 0) {
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

            prefsEditor.putBoolean(KEY_FIRST_DOCUMENT + user_id, false);
            prefsEditor.commit();
            Log.i("UserFirstPhoto", "user first photo");
            AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "user first photo", "");
        }
    }

    /**
     * The password is shown as *** when set and as null otherwise; the token is not logged.
     */
    public void toLog() {
        Log.i("kwitki", "user_id: " + this.id_user + "\n" +
                "first name: " + this.name + "\n" +
                "last name: " + this.surname + "\n" +
                "email: " + this.email + "\n" +
                "password: " + (this.password != null ? "***" : null) + "\n" +
                "isregistered: " + this.is_registered + "\n" +
                "loginType:" + this.loginType);
    }
}
