/*
 * Robolectric tests open the receipt details screen the way a user reaches it: a new account, a
 * receipt read on the server, a synced list and a tap on its row. Each test then edits fields and
 * checks the change both in the local SQLite store and in the server's doc-id reply. Static
 * helpers keep the last document id and activity controller, so tests can query the server and
 * step the screen's lifecycle. AsyncTask work normally runs inline, and some tests collect it
 * instead to run it at a chosen moment.
 */
package com.bellebex.kwitki.addnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.KwitkiWebViewActivity;
import com.bellebex.kwitki.KwitkiWelcomeActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.ServerCalls;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ServerTestRunner.class)
public class KwitkiProductDetailsTest {

	/**
	 * The server id of the receipt that openFromList set up last. serverReceipt reads it, so a
	 * test must open a screen first.
	 */
	public static long id;
	/** The screen openFromList opened last. */
	static ActivityController<KwitkiProductDetails> shown;

	@Before
	public void synchronousTasks() {
		// Background AsyncTask work runs as soon as it is executed; tests that need to order it
		// against other steps replace this executor with a list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A new user's processed receipt on the server, with the calls in set made on it, opened from its list row. */
	public static KwitkiProductDetails openFromList(String... set) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MySQLiteHelper database = MySQLiteHelper.getInstance(context);
		// Registers a new user through the app's own call, which leaves that user as the current
		// one read on the next line.
		ConnectionManager.postTempRegistryNew(context, database);
		User user = User.getCurrentUserFromSharedPreferences(context);
		id = ServerCalls.readReceipt(user);
		for (String call : set)
			post("document_id=" + id + "&mode=" + call);
		ConnectionManager.retrieveFirstPageDocs(context, database);

		Intent next = shadowOf(Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get()).getNextStartedActivity();
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class, next).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listviewItems);
		// Rows are made through the adapter's getView rather than taken from laid-out children, so
		// the receipt is found wherever it sits. Clicking the made view starts the details screen.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((Receipt) rows.getAdapter().getItem(i)).getId() == id)
				rows.getAdapter().getView(i, null, rows).performClick();
		// The controller is kept in shown so tests can pause, resume or destroy this screen later.
		shown = Robolectric.buildActivity(KwitkiProductDetails.class, shadowOf(list).getNextStartedActivity()).setup();
		idle();
		return shown.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The server's reply to a call made with the current user's token, as the app would make it. */
	public static JSONObject server(String mode, String... fields) throws Exception {
		// The form starts with the mode and adds each name with its URL-encoded value, so
		// server("doc-id", "id", "7") posts mode=doc-id&id=7.
		StringBuilder form = new StringBuilder(mode);
		for (int i = 0; i < fields.length; i += 2)
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		return post("mode=" + form);
	}

	static JSONObject post(String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ConnectionManager.URL_DATA).openConnection();
		http.setDoOutput(true);
		// The token is read from shared preferences on each call, so it belongs to whichever user
		// registered last.
		http.setRequestProperty("token", User.getCurrentUserToken(RuntimeEnvironment.getApplication()));
		// Closing the stream before reading the reply completes the request body.
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// A reply that is not JSON throws JSONException.
		return new JSONObject(new String(read(http.getInputStream()), "UTF-8"));
	}

	public static JSONObject serverReceipt() throws Exception {
		// Returns the receipt's fields as the server holds them, keyed as the app writes them: 50
		// for the shop and 21 for the total.
		return server("doc-id", "id", String.valueOf(id)).getJSONObject("body");
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return bytes.toByteArray();
	}

	@Test
	public void showsTheReceiptItsProductsAndTagsAndGoesBack() throws Exception {
		KwitkiProductDetails details = openFromList("edit-attribute&attr_id=50&attr_value=Biedronka",
				"add-position&data={\"1\":\"Mleko\",\"8\":3.5}", "edit-tag&tag_value=dom");
		assertEquals("Biedronka", details.shopedit.getText().toString());
		// Commas are removed because the product text may carry them as separators.
		assertEquals("Mleko", details.productnames.getText().toString().replace(",", ""));
		assertEquals("dom", details.tagsnames.getText().toString());
		details.topbar.getButtonLeft().performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void editsTheShopNameAndTheTotal() throws Exception {
		KwitkiProductDetails details = openFromList();
		details.price.requestFocus();
		// A lone dot entered as the total is turned into 0.00 once editing is done.
		details.price.setText(".");
		details.price.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("0.00", details.price.getText().toString());
		details.shopedit.requestFocus();
		// Each field is saved when IME_ACTION_DONE is sent from it, and the total is shown with
		// two decimals, so 12.5 appears as 12.50.
		details.shopedit.setText("Lidl");
		details.shopedit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		details.price.requestFocus();
		details.price.setText("12.5");
		details.price.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("12.50", details.price.getText().toString());
		JSONObject onServer = serverReceipt();
		assertEquals("Lidl", onServer.getString("50"));
		assertEquals(12.5, onServer.getDouble("21"), 0.001);
		Receipt stored = MySQLiteHelper.getInstance(details).getSingleReceipt(id);
		assertEquals("Lidl", stored.getShop_name());
		assertEquals(12.5, stored.getPrice(), 0.001);
	}

	@Test
	public void editsTheBuyDateAndTheWarranty() throws Exception {
		KwitkiProductDetails details = openFromList();
		details.buydatetable.performClick();
		// DatePicker months start at 0, so month 2 is March and the date reads 2025-03-14. The
		// server then also reports a warranty date two years later.
		pickDate(2025, 2, 14);
		assertEquals("2025-03-14", details.buydate.getText().toString());
		assertEquals("2025-03-14", serverReceipt().getString("15"));
		assertEquals("2027-03-14", serverReceipt().getString("warranty_date"));

		// Switching the warranty on reaches the server before its date is picked.
		details.warranty.performClick();
		idle();
		assertEquals("true", serverReceipt().getString("warranty"));
		details.warrantydate.performClick();
		pickDate(2028, 0, 31);
		assertEquals("2028-01-31", details.prod_details_warrantydate.getText().toString());
		assertEquals("2028-01-31", serverReceipt().getString("warranty_date"));
		Receipt stored = MySQLiteHelper.getInstance(details).getSingleReceipt(id);
		assertEquals("2025-03-14", stored.getData());
		assertEquals("true", stored.getWarranty());
		assertEquals("2028-01-31", stored.getWarrantydate());
	}

	static void pickDate(int year, int month, int day) {
		// Idles first so the picker has been shown, then sets the date on it and confirms with the
		// positive button.
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void changesTheCategory() throws Exception {
		KwitkiProductDetails details = openFromList();
		details.category.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the dialog matches categories.get(2), whose id must reach both the server and
		// the local store.
		shadowOf(dialog).clickOnItem(2);
		idle();
		long chosen = details.categories.get(2).getId_category();
		assertEquals(chosen, serverReceipt().getLong("type"));
		assertEquals(chosen, MySQLiteHelper.getInstance(details).getSingleReceipt(id).getCategoryid());
		assertEquals(details.categories.get(2).getName().toLowerCase(), details.category.getText().toString().toLowerCase());

		// the receipt is gone from the server: the change fails and the stored category is shown again
		post("document_id=" + id + "&mode=delete-document");
		// With the document deleted on the server, picking item 1 fails, so both the stored and
		// the shown category stay at the earlier choice.
		details.category.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(chosen, MySQLiteHelper.getInstance(details).getSingleReceipt(id).getCategoryid());
		assertEquals(details.categories.get(2).getName().toLowerCase(), details.category.getText().toString().toLowerCase());
	}

	@Test
	public void showsTheDocumentInTheViewer() throws Exception {
		KwitkiProductDetails details = openFromList();
		details.topbar.getButtonRight().performClick();
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer is given the file URL from the server's reply as FileName.
		assertEquals(serverReceipt().getString("file"), viewer.getStringExtra("FileName"));
	}

	@Test
	public void webViewShowsTheFileThenOpensTheDownloadedDocument() throws Exception {
		KwitkiProductDetails details = openFromList();
		File thumb = new File(details.getCacheDir(), "thumb.png");
		// The server's first thumbnail is saved to the cache so that the web screen gets a local
		// file_url.
		Files.write(thumb.toPath(), read(new URL(serverReceipt().getJSONArray("thumbs").getString(0)).openStream()));
		Intent intent = new Intent(details, KwitkiWebViewActivity.class).putExtra("file_url", thumb.getPath())
				.putExtra("FileName", serverReceipt().getString("file"));
		KwitkiWebViewActivity web = Robolectric.buildActivity(KwitkiWebViewActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.web_view);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("file://" + thumb.getPath()));

		// Ten seconds of looper time let the screen download FileName. It then opens the
		// downloaded copy in the viewer and finishes, and that copy must match the server's bytes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent viewer = shadowOf(web).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		byte[] held = read(new URL(serverReceipt().getString("file")).openStream());
		assertArrayEquals(held, Files.readAllBytes(new File(viewer.getStringExtra("FileName")).toPath()));
		assertTrue(web.isFinishing());
	}

	@Test
	public void webViewLeftWhileItChecksAGifChecksNoMore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectionManager.postTempRegistryNew(context, MySQLiteHelper.getInstance(context));
		File gif = new File(context.getCacheDir(), "processing.gif");
		// A file holding only the GIF header is sent, and the body of the reply is its new
		// document id, used to build FileName.
		Files.write(gif.toPath(), "GIF89a".getBytes("US-ASCII"));
		long shown = ServerCalls.sendFile(User.getCurrentUserFromSharedPreferences(context), gif).getLong("body");
		context.getSharedPreferences("DalvavelTrackerPrefs", Context.MODE_PRIVATE).edit().putBoolean("DalvavelTrackerFirstRun", false).commit();
		ArrayList<Runnable> checks = new ArrayList<Runnable>();
		// From here on, background tasks are collected instead of run, so the download can be
		// finished after the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(checks::add);
		Intent intent = new Intent(context, KwitkiWebViewActivity.class).putExtra("file_url", gif.getPath())
				.putExtra("FileName", ConnectionManager.SERVER + "/files/" + shown + ".pdf");
		ActivityController<KwitkiWebViewActivity> web = Robolectric.buildActivity(KwitkiWebViewActivity.class, intent).setup();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		web.pause().stop().destroy();
		// the download ends after the screen is gone: a GIF, which would be checked again
		checks.get(0).run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Only the one collected task may ever exist: once the screen is gone, no further check is
		// queued, even over 30 s.
		assertEquals(1, checks.size());
	}

	@Test
	public void mailsThePdfTheServerHoldsThenDeletesIt() throws Exception {
		KwitkiProductDetails details = openFromList();
		// The bottom bar's right button builds a chooser whose inner intent attaches the PDF
		// downloaded from the server.
		details.bottomabar.getButtonRight().performClick();
		idle();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		File shared = new File(files.get(0).getPath());
		byte[] held = read(new URL(serverReceipt().getString("file")).openStream());
		assertArrayEquals(held, Files.readAllBytes(shared.toPath()));

		// Once the chooser returns RESULT_OK, five minutes of looper time must see the shared copy
		// deleted.
		shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertFalse(shared.exists());
	}

	@Test
	public void deletesTheReceipt() throws Exception {
		KwitkiProductDetails details = openFromList();
		// back on the screen, the receipt is deleted before the products it loads reach the screen
		ArrayList<Runnable> tasks = new ArrayList<Runnable>();
		// Collected tasks let pause and resume queue the screen's reload without running it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		shown.pause().resume();
		details.bottomabar.getButtonLeft().performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The reload finishes only after the delete has been confirmed and idled. The screen must
		// still end with result code 1, and the receipt must be gone both locally and on the
		// server.
		for (Runnable task : tasks)
			task.run();
		idle();
		assertTrue(details.isFinishing());
		assertEquals(1, shadowOf(details).getResultCode());
		assertNull(MySQLiteHelper.getInstance(details).getSingleReceipt(id));
		assertFalse(server("doc-id", "id", String.valueOf(id)).has("body"));
	}
}
