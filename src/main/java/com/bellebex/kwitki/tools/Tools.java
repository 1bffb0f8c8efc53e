package com.bellebex.kwitki.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiDeleteReceiptAssyncTask;
import com.bellebex.kwitki.camera.KWPhotoPreview;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DeleteDocumentListener;
import com.facebook.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared across the app: network state, dialogs, the selected and temporary receipt
 * ids kept in the default preferences, the app's file directories, and the keyboard.
 */
public class Tools {

	private static final String KEY_SELECTED_KWITEK_ID = "selected_kwitek_id";
	private static final String KEY_TEMP_RECEIPT_ID = "temp_receipt_id";
	private static final String KEY_BUFFER_PDF_SIZE = "buffer_pdf_size";

	/**
	 * Folder on the external storage that holds the app's files. PDFs and thumbnails there are named
	 * after the document id; photos are shared with other apps through Uri.fromFile.
	 */
	private static final String FILES_DIRECTORY = "receipts";

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Message dialog with the app's notice title and an OK button.
	 */
	public static void showAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.kwitki_tag_dialog_title));
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.kwitki_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Message dialog without a title, closed by OK or by back.
	 */
	public static void createDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(context.getString(R.string.kwitki_dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * A toast, so that it can be shown from an application context too.
	 */
	public static void notifyDeviceIsOffline(Context context) {
		Toast.makeText(context, R.string.tools_no_internet_connection,
				Toast.LENGTH_SHORT).show();
	}

	public static StringBuilder inputStreamToString(InputStream is) {
		String line;
		StringBuilder total = new StringBuilder();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * Id of the receipt the user opened last, or -1.
	 */
	public static long getSelectedKwitekId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getLong(KEY_SELECTED_KWITEK_ID, -1);
	}

	public static void saveSelectedkwitekId(Context context, long id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		prefs.edit().putLong(KEY_SELECTED_KWITEK_ID, id).commit();
	}

	/**
	 * Logs the stored user in again and keeps the token the server gives back. E-mail accounts
	 * (login type 0) send their password, Facebook and Google ones (1, 2) their e-mail only. The
	 * stored user is returned, with the new token when the login succeeded.
	 */
	public static User reloginCurrentUser(Context context) {
		User user = User.getCurrentUserFromSharedPreferences(context);
		int loginType = user.getLoginType() > 0 ? user.getLoginType() : 0;
		int result = ConnectionManager.postLogin(context, user.getEmail(), user.getPassword(), loginType);
		if (result == Constants.LOGIN_SUCCESS) {
			// postLogin stores the user it got back as registered; the stored user keeps its own
			// fields and takes only the new token.
			user.setToken(User.getCurrentUserToken(context));
			user.saveCurrentUserToSharedPreferences(context);
			MySQLiteHelper.getInstance(context).insertOrUpdateUser(user);
		}
		return user;
	}

	/**
	 * Starts a new temporary document id, stores it and returns it.
	 */
	public static String saveTempReceiptIDToSharedPreferences(Context context) {
		String id = String.valueOf(System.currentTimeMillis());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		prefs.edit().putString(KEY_TEMP_RECEIPT_ID, id).commit();
		return id;
	}

	/**
	 * The temporary document id being photographed, or null.
	 */
	public static String loadTempReceiptIDFromSharedPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getString(KEY_TEMP_RECEIPT_ID, null);
	}

	public static void clearTempReceiptIDfromSharedPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		prefs.edit().remove(KEY_TEMP_RECEIPT_ID).commit();
	}

	/**
	 * The add-receipt dialog: the camera or the gallery opens KWPhotoPreview (request 200).
	 */
	public static void createNewReceiptDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.kwitki_add_dialog);
		dialog.show();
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
				Intent intent = new Intent(activity, KWPhotoPreview.class);
				// Option 1 opens the gallery and option 0 the camera.
				intent.putExtra("KWImageOption", 1);
				activity.startActivityForResult(intent, 200);
				dialog.dismiss();
			}
		});

		Button makepic = (Button) dialog.findViewById(R.id.buttonZrobZdjecie);
		makepic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, KWPhotoPreview.class);
				intent.putExtra("KWImageOption", 0);
				intent.putExtra("BUNDLE_PHOTO_DOCUMENT_ID", loadTempReceiptIDFromSharedPreferences(activity));
				activity.startActivityForResult(intent, 200);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks before deleting the selected receipt; on yes it is deleted on the server and locally,
	 * and the listener hears of it.
	 */
	public static void deleteReceiptDialog(final Context context, final DeleteDocumentListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.kwitki_tag_dialog_title));
		builder.setMessage(context.getString(R.string.tools_delete_receipt_message));
		builder.setPositiveButton(context.getString(R.string.kwitki_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new KwitkiDeleteReceiptAssyncTask(context, listener).executeOnThreadPool();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(context.getString(R.string.kwitki_dialog_anuluj),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Path of a folder under the app's files directory, created when missing, with a trailing
	 * separator.
	 */
	private static String getDirectoryPath(String name) {
		File directory = new File(new File(Environment.getExternalStorageDirectory(), FILES_DIRECTORY), name);
		directory.mkdirs();
		return directory.getAbsolutePath() + File.separator;
	}

	public static String getFilesPdfDirectoryPath() {
		return getDirectoryPath("pdf");
	}

	public static String getFilesThumbsDirectoryPath() {
		return getDirectoryPath("thumbs");
	}

	private static String getPhotosDirectoryPath() {
		return getDirectoryPath("photos");
	}

	public static String createImageFilename() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	public static String getPhotoPath(String fileName) {
		return getPhotosDirectoryPath() + fileName;
	}

	public static void removeFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * Stores how many bytes the downloaded PDFs take now.
	 */
	public static void saveToBufferPdfSize(Context context) {
		long size = 0;
		File[] files = new File(getFilesPdfDirectoryPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		prefs.edit().putLong(KEY_BUFFER_PDF_SIZE, size).commit();
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Two decimal places in the default locale, e.g. "12,50" in Polish.
	 */
	public static String FormatFigureTwoPlaces(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			imm.showSoftInput(focused, 0);
		}
	}

	public static void showSoftKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public static void hideSoftKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	/**
	 * Removes the downloaded PDFs and thumbnails and the photos taken, for the next user.
	 */
	public static void deleteFilesOnLogout(Context context) {
		String[] directories = { getFilesPdfDirectoryPath(), getFilesThumbsDirectoryPath(), getPhotosDirectoryPath() };
		for (String directory : directories) {
			File[] files = new File(directory).listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
		saveToBufferPdfSize(context);
	}

	/**
	 * Login type 1 is Facebook, 2 Google.
	 */
	public static void logoutFrom3rdParty(int loginType, Context context) {
		if (loginType == 1) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
			ConnectionManager.logoutFrom3rdParty(ConnectionManager.FACEBOOK_LOGOUT, context);
		} else if (loginType == 2) {
			ConnectionManager.logoutFrom3rdParty(ConnectionManager.GOOGLE_LOGOUT, context);
		}
	}
}
