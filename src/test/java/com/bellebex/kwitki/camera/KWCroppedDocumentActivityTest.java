/*
 * Walks a new receipt's pages from the first crop to the upload. It covers adding a second page to
 * the same photo document, flinging between pages, mailing, removing, retaking, abandoning with
 * back and sending as one PDF. It also covers the queued upload's retries when the network or the
 * page and PDF files fail. Pages come from helpers shared with KWPhotoPreviewTest, and each screen
 * is built from the intent the one before started. The upload service is run by hand on its
 * intent, async tasks run inline, and native graphics mode gives real bitmaps for the page images
 * and the PDF.
 */
package com.bellebex.kwitki.camera;

import static com.bellebex.kwitki.camera.KWPhotoPreviewTest.addFromWelcome;
import static com.bellebex.kwitki.camera.KWPhotoPreviewTest.cropped;
import static com.bellebex.kwitki.camera.KWPhotoPreviewTest.drag;
import static com.bellebex.kwitki.camera.KWPhotoPreviewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.KWUploadFileService;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A new receipt's pages, from the first crop to the upload. */
@RunWith(ServerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KWCroppedDocumentActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// AsyncTask work runs on the calling thread, so its results are in place when the click
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static KWCroppedDocumentActivity open(Intent intent) {
		return Robolectric.buildActivity(KWCroppedDocumentActivity.class, intent).setup().get();
	}

	static String pageNumber(KWCroppedDocumentActivity pages) {
		return ((TextView) pages.findViewById(R.id.file_number_tv)).getText().toString();
	}

	static void yes() {
		// Confirms the latest alert dialog, then lets the main looper run what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A first page from the welcome screen's add dialog, then a second one added to the same document. */
	static KWCroppedDocumentActivity twoPages() throws Exception {
		KWCroppedDocumentActivity pages = open(cropped(addFromWelcome(R.id.buttonZrobZdjecie)));
		// Adding a page asks for confirmation, then shows the same camera or gallery dialog as the
		// welcome screen.
		pages.findViewById(R.id.preview_add_button).performClick();
		yes();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonZrobZdjecie).performClick();
		Intent second = shadowOf(pages).getNextStartedActivity();
		// The second page must go to the same photo document, named by the id extra.
		assertEquals(documentOf(pages), second.getStringExtra(KWPhotoPreview.BUNDLE_PHOTO_DOCUMENT_ID));
		return open(cropped(second));
	}

	static String documentOf(KWCroppedDocumentActivity pages) {
		return pages.getIntent().getStringExtra(KWPhotoPreview.BUNDLE_PHOTO_DOCUMENT_ID);
	}

	/** The upload service run as the system runs it, on the intent the app started it with. */
	void upload(Intent intent) {
		KWUploadFileService service = Robolectric.buildService(KWUploadFileService.class, intent).create().get();
		// onHandleIntent is called through reflection: building and creating the service does not
		// run it.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
		idle();
	}

	@Test
	public void pagesAreAddedFlungMailedDeletedAndRetaken() throws Exception {
		KWCroppedDocumentActivity pages = twoPages();
		String document = documentOf(pages);
		assertEquals("2/2", pageNumber(pages));
		// A drag right by 150 from x 80 goes back to page 1; the drag left from x 230 returns to
		// page 2.
		drag(pages.findViewById(R.id.preview_photo_imageView), new Point(80, 200), 150, 0);
		assertEquals("1/2", pageNumber(pages));
		drag(pages.findViewById(R.id.preview_photo_imageView), new Point(230, 200), -150, 0);
		assertEquals("2/2", pageNumber(pages));

		pages.findViewById(R.id.sendReceiptButton).performClick();
		yes();
		// The started activity is a chooser whose EXTRA_INTENT holds the mail intent.
		Intent mail = shadowOf(pages).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		KWPhotoDocument stored = KWPhotoDocument.loadPhotoDocumentWithId(pages, document);
		// The attachments are the stored page files, in page order.
		assertEquals(Uri.fromFile(new File(stored.getPhotos(0))), attached.get(0));
		assertEquals(Uri.fromFile(new File(stored.getPhotos(1))), attached.get(1));

		// Removes the shown page 2. One page is left, and it is the first photo.
		pages.findViewById(R.id.preview_remove_button).performClick();
		yes();
		assertEquals("1/1", pageNumber(pages));
		assertEquals(stored.getPhotos(0), KWPhotoDocument.loadPhotoDocumentWithId(pages, document).getLastPhoto());

		// Retaking empties the document to "0/0" and shows the add dialog again. The new capture
		// goes to KWPhotoPreview under the same document id, and the pages screen finishes.
		pages.findViewById(R.id.preview_retake_button).performClick();
		yes();
		assertEquals("0/0", pageNumber(pages));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonZrobZdjecie).performClick();
		Intent retake = shadowOf(pages).getNextStartedActivity();
		assertEquals(KWPhotoPreview.class.getName(), retake.getComponent().getClassName());
		assertEquals(document, retake.getStringExtra(KWPhotoPreview.BUNDLE_PHOTO_DOCUMENT_ID));
		assertTrue(pages.isFinishing());
	}

	@Test
	public void backAbandonsTheDocumentOnceConfirmed() throws Exception {
		KWCroppedDocumentActivity pages = open(cropped(addFromWelcome(R.id.buttonZrobZdjecie)));
		// The first back only asks.
		pages.onBackPressed();
		assertFalse(pages.isFinishing());
		yes();
		assertTrue(pages.isFinishing());
		// A confirmed back deletes the stored photo document.
		assertNull(KWPhotoDocument.loadPhotoDocumentWithId(pages, documentOf(pages)));
	}

	@Test
	public void sendUploadsOnePdfOfThePagesAndTheListShowsTheReceiptInProgress() throws Exception {
		KWCroppedDocumentActivity pages = twoPages();
		pages.findViewById(R.id.preview_send_button).performClick();
		// The send click starts both the service and the list; the service intent is taken before
		// the list is built.
		Intent service = shadowOf(app).getNextStartedService();
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class, shadowOf(pages).getNextStartedActivity()).setup().get();
		// The list exists before the upload runs, so the in-progress row is drawn in it.
		upload(service);
		assertNotNull(list.findViewById(R.id.txtiteminprogress));

		MySQLiteHelper database = MySQLiteHelper.getInstance(app);
		Receipt receipt = database.getAllReceiptsForUserId(User.getCurrentUserId(app)).get(0);
		assertEquals(0, receipt.getIs_done());
		// The PDF and thumbnail files are named by the receipt id and exist on disk; the done flag
		// is 0 while the receipt is still in progress.
		assertTrue(receipt.getFilePath().endsWith("/" + receipt.getId() + ".pdf") && new File(receipt.getFilePath()).exists());
		assertTrue(receipt.getThumbFilePath().endsWith("/" + receipt.getId() + ".png") && new File(receipt.getThumbFilePath()).exists());
		// Once sent, the upload queue is empty and the photo document is gone.
		assertEquals(0, database.getUnsendUploadItemCountForUserId(User.getCurrentUserId(app)));
		assertNull(KWPhotoDocument.loadPhotoDocumentWithId(app, documentOf(pages)));
		// The server's copy holds one page per photo: 2.
		try (InputStream pdf = new URL(ServerTestRunner.server().url() + "/files/" + receipt.getId() + ".pdf").openStream();
				PDDocument document = Loader.loadPDF(pdf.readAllBytes())) {
			assertEquals(2, document.getNumberOfPages());
		}
	}

	@Test
	public void failedUploadStaysQueuedAndIsRetriedWhenTheConnectionReturnsOrTheListResumes() throws Exception {
		KWCroppedDocumentActivity pages = twoPages();
		// The first page's path is kept so the file can be moved away later.
		File page = new File(KWPhotoDocument.loadPhotoDocumentWithId(app, documentOf(pages)).getPhotos(0));
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the upload fails and stays queued.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pages.findViewById(R.id.preview_send_button).performClick();
		ActivityController<KwitkiListViewActivity> list = Robolectric.buildActivity(KwitkiListViewActivity.class, shadowOf(pages).getNextStartedActivity()).setup();
		upload(shadowOf(app).getNextStartedService());
		MySQLiteHelper database = MySQLiteHelper.getInstance(app);
		long user = User.getCurrentUserId(app);
		assertEquals(1, database.getUnsendUploadItemCountForUserId(user));
		assertEquals(list.get().getString(R.string.failed_upload), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the paused list's retry waits for it to resume
		list.pause();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Thirty seconds of main-looper time with the network back start no service while the list
		// is paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(shadowOf(app).getNextStartedService());
		list.resume();

		// back online, but a page can't be read: still queued, nothing listed
		File moved = new File(page.getPath() + ".moved");
		page.renameTo(moved);
		// The connectivity broadcast triggers the retry. Being sticky, it also reaches receivers
		// registered after it is sent.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		upload(shadowOf(app).getNextStartedService());
		assertEquals(1, database.getUnsendUploadItemCountForUserId(user));
		assertEquals(0, database.getAllReceiptsForUserId(user).size());
		moved.renameTo(page);

		// the PDF can't be written: still queued, nothing listed
		File pdfs = new File(Tools.getFilesPdfDirectoryPath());
		// A plain file in place of the PDF directory makes the PDF impossible to write.
		pdfs.delete();
		pdfs.createNewFile();
		// Pause and resume are the other retry trigger.
		list.pause().resume();
		idle();
		upload(shadowOf(app).getNextStartedService());
		assertEquals(1, database.getUnsendUploadItemCountForUserId(user));
		assertEquals(0, database.getAllReceiptsForUserId(user).size());

		// With the directory path free again, the next retry sends the upload: the queue is empty
		// and the receipt is listed as not done.
		pdfs.delete();
		list.pause().resume();
		idle();
		upload(shadowOf(app).getNextStartedService());
		assertEquals(0, database.getUnsendUploadItemCountForUserId(user));
		assertEquals(0, database.getAllReceiptsForUserId(user).get(0).getIs_done());
	}

	@Test
	public void uploadFailedOverTheGridIsNotRetriedByTheGridOnceBackLeavesIt() throws Exception {
		KWCroppedDocumentActivity pages = open(cropped(addFromWelcome(R.id.buttonZrobZdjecie)));
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pages.findViewById(R.id.preview_send_button).performClick();
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class, shadowOf(pages).getNextStartedActivity()).setup().get();
		// The list's top-right button is pressed before the upload fails.
		list.topbar.getButtonRight().performClick();
		idle();
		upload(shadowOf(app).getNextStartedService());
		assertEquals(list.getString(R.string.failed_upload), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// After back, the network's return starts no upload within 30 seconds.
		list.onBackPressed();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void takePhotoActivityOpensTheCameraOrTheGalleryFromItsIntent() {
		Intent start = new Intent(app, KWTakePhotoActivity.class);
		// Option 0 asks the camera for a capture, with an output URI to write to.
		ActivityController<KWTakePhotoActivity> camera = Robolectric.buildActivity(KWTakePhotoActivity.class, start.putExtra("KWImageOption", 0)).setup();
		Intent capture = shadowOf(camera.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// turned while the camera is open: the camera is not opened again
		camera.recreate();
		assertNull(shadowOf(camera.get()).getNextStartedActivity());
		// The same intent object, with option 1 replacing 0, opens the gallery instead.
		KWTakePhotoActivity gallery = Robolectric.buildActivity(KWTakePhotoActivity.class, start.putExtra("KWImageOption", 1)).setup().get();
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
	}
}
