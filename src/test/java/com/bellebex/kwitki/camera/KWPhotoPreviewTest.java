/*
 * Drives a new receipt's photo through the real activities under Robolectric. The welcome or list
 * screen's add dialog starts KWPhotoPreview, which starts the camera or the gallery picker, takes
 * the picture back, checks it and places corner markers, then crops it when the crop button is
 * pressed. The helpers draw the photos with Canvas, write them to the path in the camera intent's
 * EXTRA_OUTPUT and return the IMAGE_WIDTH and IMAGE_HEIGHT extras, so each step sees the file it
 * would see on a device. ShadowPhotoCamera delivers a chosen JPEG straight from the shutter, setUp
 * runs AsyncTasks inline, and idle drains the main looper, so each click's effects are in place
 * before the next assertion. KWImageProcessingAndroidTest reuses drawPhoto.
 */
package com.bellebex.kwitki.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiWelcomeActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.imageProcessing.KWDocumentRectView;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** A new receipt's photo, from the welcome screen's add dialog to the corners on the photo. */
@RunWith(ServerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = KWPhotoPreviewTest.ShadowPhotoCamera.class)
public class KWPhotoPreviewTest {

	/** The drawn document: top-left, top-right, bottom-right, bottom-left. */
	public static final int[] CORNERS = {200, 150, 820, 110, 860, 640, 160, 610};

	/** Robolectric's camera, whose shutter hands over the JPEG the test made. */
	@Implements(Camera.class)
	public static class ShadowPhotoCamera extends ShadowCamera {
		/**
		 * Shared by every camera instance: a test sets it before pressing the shutter, and the
		 * bytes are handed over as they are, even when they are not a decodable JPEG.
		 */
		static byte[] jpeg;
		@RealObject
		Camera camera;

		/**
		 * Ignores the shutter and raw callbacks and calls the JPEG callback at once on the calling
		 * thread, so the picture arrives inside the autofocus call that triggers it.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			jpegCallback.onPictureTaken(jpeg, camera);
		}
	}

	@Before
	public void setUp() {
		// Runs every AsyncTask on the thread that executes it, so background work started by a
		// click has finished before the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Robolectric's paused main looper runs posted messages only when idled, so dialogs, results
	 * and layout passes show up only after this call.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A landscape 400 x 300 frame, light on its left: turned upright (90 degrees clockwise) the light part is on top. */
	static byte[] landscape() {
		// Worked numbers: the white strip covers columns 0 to 124 of 400. After a clockwise turn
		// the image is 300 wide and 400 tall, and the strip fills rows 0 to 124, which
		// assertUpright samples.
		Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(Color.rgb(30, 30, 30));
		Paint light = new Paint();
		light.setColor(Color.WHITE);
		canvas.drawRect(0, 0, 125, 300, light);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static void assertUpright(String path) {
		Bitmap photo = BitmapFactory.decodeFile(path);
		// Width 300 and height 400 are the frame's sides swapped, which shows it was turned by a
		// quarter.
		assertEquals(new Point(300, 400), new Point(photo.getWidth(), photo.getHeight()));
		// Row 50 lies inside the former light strip and row 350 well below it, so a
		// counter-clockwise turn, which would put the light at the bottom, fails here. The
		// thresholds 200 and 80 leave room for JPEG error.
		assertTrue(Color.red(photo.getPixel(150, 50)) > 200 && Color.red(photo.getPixel(150, 350)) < 80);
	}

	/** The welcome screen's add button, then the given button of the add dialog: the screen that dialog starts. */
	static Intent addFromWelcome(int button) {
		// setup() runs the activity through create, start and resume. The idle lets the add dialog
		// appear before getLatestDialog looks for it.
		Activity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.addNewReceiptButton).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Null when the dialog's button started no activity.
		return shadowOf(welcome).getNextStartedActivity();
	}

	/** A dark 1000 x 750 photo, with a light quadrilateral (corners clockwise from top-left) when given, grained when asked. */
	public static Bitmap drawPhoto(int[] corners, boolean grain) {
		// The 1000 x 750 size is the scale that previewWith's callers and the marker assertions
		// divide by.
		Bitmap bitmap = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(25, 25, 30));
		if (corners != null) {
			Path path = new Path();
			path.moveTo(corners[0], corners[1]);
			// Pairs after the first become line segments, and close() joins the last corner back
			// to the first, so any even-length array with at least two pairs draws a polygon.
			for (int i = 2; i < corners.length; i += 2)
				path.lineTo(corners[i], corners[i + 1]);
			path.close();
			Paint paint = new Paint();
			paint.setColor(Color.rgb(235, 235, 225));
			canvas.drawPath(path, paint);
		}
		if (grain) {
			int[] pixels = new int[1000 * 750];
			bitmap.getPixels(pixels, 0, 1000, 0, 0, 1000, 750);
			// A fixed seed gives the same grain on every run, so corner positions found in the
			// grained photo are repeatable.
			Random random = new Random(8);
			for (int i = 0; i < pixels.length; i++) {
				// nextInt(121) - 60 adds noise in -60..60 to the red channel, clamped: 235 + 50
				// becomes 255 and the background's 25 - 60 becomes 0. Writing v to all three
				// channels turns the picture grey.
				int v = Math.max(0, Math.min(255, Color.red(pixels[i]) + random.nextInt(121) - 60));
				pixels[i] = Color.rgb(v, v, v);
			}
			bitmap.setPixels(pixels, 0, 1000, 0, 0, 1000, 750);
		}
		return bitmap;
	}

	/** KWPhotoPreview from start, handed the photo as the camera screen hands it back; view: the photo view's size then. */
	public static KWPhotoPreview previewWith(Intent start, Bitmap photo, Point view) throws Exception {
		// setup() alone makes the preview start the camera screen, whose intent is read below.
		KWPhotoPreview preview = Robolectric.buildActivity(KWPhotoPreview.class, start).setup().get();
		idle();
		View photoView = preview.findViewById(R.id.preview_photo_imageView);
		// The caller's Point is filled in as an out-parameter with the photo view's laid-out size,
		// which the tests need to map photo pixels to view pixels.
		view.set(photoView.getWidth(), photoView.getHeight());
		Intent camera = shadowOf(preview).getNextStartedActivity();
		// The photo is written to the path the preview passed as EXTRA_OUTPUT, where it looks for
		// the camera's result.
		try (FileOutputStream out = new FileOutputStream(camera.getStringExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The same extras that KWCameraActivity's result carries, as the first test asserts.
		Intent size = new Intent().putExtra("IMAGE_WIDTH", photo.getWidth()).putExtra("IMAGE_HEIGHT", photo.getHeight());
		shadowOf(preview).receiveResult(camera, Activity.RESULT_OK, size);
		// Lets the photo check and the marker placement that follow the result finish.
		idle();
		return preview;
	}

	/** The photo taken from start cropped at the corners found: the intent that opens its pages. */
	static Intent cropped(Intent start) throws Exception {
		// Uses the ungrained drawing and discards the view size.
		KWPhotoPreview preview = previewWith(start, drawPhoto(CORNERS, false), new Point());
		preview.findViewById(R.id.preview_crop_button).performClick();
		idle();
		return shadowOf(preview).getNextStartedActivity();
	}

	static KWDocumentRectView markers(KWPhotoPreview preview) {
		// The marker view is found by position: the second child of photo_preview_rl. A change to
		// that layout's child order breaks this lookup.
		return (KWDocumentRectView) ((ViewGroup) preview.findViewById(R.id.photo_preview_rl)).getChildAt(1);
	}

	/**
	 * All three events share one down time, with the move and the up 50 and 100 ms later. The
	 * whole offset arrives in a single move, so the view sees one jump of (dx, dy).
	 */
	static void drag(View view, Point from, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, from.x + dx, from.y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, from.x + dx, from.y + dy, 0));
	}

	@Test
	public void cameraTakesThePhotoAndSavesItTurnedUpright() {
		// Reports the device as having a camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera mounted at 90 degrees; the display orientation asserted below is expected
		// to follow it.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
		// Three bytes that are not a JPEG, used for the first shot.
		ShadowPhotoCamera.jpeg = new byte[] {1, 2, 3};

		KWPhotoPreview preview = Robolectric.buildActivity(KWPhotoPreview.class, addFromWelcome(R.id.buttonZrobZdjecie)).setup().get();
		Intent cameraIntent = shadowOf(preview).getNextStartedActivity();
		KWCameraActivity camera = Robolectric.buildActivity(KWCameraActivity.class, cameraIntent).setup().get();
		// Read by reflection: the Camera the activity opened, whose shadow holds the preview and
		// orientation state.
		Camera device = ReflectionHelpers.getField(camera, "mCamera");
		KWCameraPreview surface = (KWCameraPreview) camera.findViewById(R.id.camera_preview);
		SurfaceHolder holder = surface.getHolder();
		// No real surface is ever created, so the holder's callbacks are called by hand.
		// Previewing is expected to have started after this.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		ShadowCamera shadowCamera = Shadow.extract(device);
		assertTrue(shadowCamera.isPreviewing());
		assertEquals(90, shadowCamera.getDisplayOrientation());

		// a picture that can't be decoded leaves the shutter working
		camera.findViewById(R.id.camera_take_photo_button).performClick();
		// The shutter waits for focus: only this successful autofocus callback makes the shadow's
		// takePicture deliver the bytes.
		shadowCamera.invokeAutoFocusCallback(true, device);
		// The undecodable bytes leave the image holder hidden.
		assertEquals(View.GONE, camera.findViewById(R.id.image_holder).getVisibility());
		ShadowPhotoCamera.jpeg = landscape();
		camera.findViewById(R.id.camera_take_photo_button).performClick();
		shadowCamera.invokeAutoFocusCallback(true, device);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.image_holder).getVisibility());
		// Accepting saves the picture. The idle lets the save and the finish complete.
		camera.findViewById(R.id.accept_photo_button).performClick();
		idle();

		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		assertEquals(300, result.getIntExtra("IMAGE_WIDTH", 0));
		assertEquals(400, result.getIntExtra("IMAGE_HEIGHT", 0));
		assertUpright(cameraIntent.getStringExtra(MediaStore.EXTRA_OUTPUT));

		// The result goes back to the preview as the camera screen's answer, so the preview loads
		// the saved file.
		shadowOf(preview).receiveResult(cameraIntent, Activity.RESULT_OK, result);
		idle();
		assertNotNull(preview.photoBMP);
	}

	@Test
	public void galleryPickIsCopiedToThePhotosAndTurnedByItsExifAngle() throws Exception {
		// the gallery's picture, taken turned (EXIF 6)
		Uri row = galleryRow();
		// The DATA column holds the file path the media store gave the new row. The file is
		// written there afterwards, with EXIF orientation 6, which means the stored pixels must be
		// turned 90 degrees clockwise to stand upright.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		File picked = new File(cursor.getString(0));
		cursor.close();
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(landscape());
		}
		ExifInterface exif = new ExifInterface(picked.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();

		KWPhotoPreview preview = Robolectric.buildActivity(KWPhotoPreview.class, addFromWelcome(R.id.buttonWybierzZgalerii)).setup().get();
		Intent pick = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result carries the row's URI as its data, as a gallery's answer does.
		shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		idle();

		// photoPath is private, so reflection reads it. It names the copy, which must be upright
		// at 300 x 400.
		assertUpright(ReflectionHelpers.<String>getField(preview, "photoPath"));
		// The picked file is still there, so the preview copied it rather than moving it.
		assertTrue(picked.exists());
		assertNotNull(preview.photoBMP);
	}

	/** A new picture's row in the gallery (the media store); its file is not written yet. */
	static Uri galleryRow() {
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
	}

	@Test
	public void unreadablePickReturns404AndTheListShowsItsError() {
		// A unique email from nanoTime keeps repeated runs from finding the account already taken.
		User user = new User(0, null, "galeria" + System.nanoTime() + "@example.com", "haslo123", "Ala", "Nowak", 0, 0);
		// 3 and 1 are the codes these calls are expected to return for a fresh registration and
		// its login.
		assertEquals(3, ConnectionManager.postRegistry(RuntimeEnvironment.getApplication(), user));
		assertEquals(1, ConnectionManager.postLogin(RuntimeEnvironment.getApplication(), user.getEmail(), user.getPassword(), 0));
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class).setup().get();
		idle();
		list.findViewById(R.id.buttonAddKwitek).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonWybierzZgalerii).performClick();
		Intent start = shadowOf(list).getNextStartedActivity();
		KWPhotoPreview preview = Robolectric.buildActivity(KWPhotoPreview.class, start).setup().get();

		// the picked row's file is gone
		shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(galleryRow()));
		assertTrue(preview.isFinishing());
		// The preview ends itself with result code 404 instead of RESULT_OK.
		assertEquals(404, shadowOf(preview).getResultCode());
		// The list gets that code with no data and answers with the global error alert.
		shadowOf(list).receiveResult(start, 404, null);
		assertEquals(list.getString(R.string.global_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void photoCheckPlacesTheMarkersOnTheDocumentFound() throws Exception {
		Point view = new Point();
		// The grained drawing, so corners must be found through noise.
		KWPhotoPreview preview = previewWith(addFromWelcome(R.id.buttonZrobZdjecie), drawPhoto(CORNERS, true), view);

		TextView quality = (TextView) preview.findViewById(R.id.photo_quality_tv);
		// An invisible quality line means no warnings were raised.
		assertEquals(View.INVISIBLE, quality.getVisibility());
		KWDocumentRectView markers = markers(preview);
		assertEquals(View.VISIBLE, markers.getVisibility());
		// the corners scaled into the photo view, 30 dp inside its edges
		for (int i = 0; i < 4; i++) {
			// The expected position is the photo coordinate times (view size - 60) / photo size,
			// plus 30. For a view 1060 wide the scale is 1.0, so x 200 lands at 230. The tolerance
			// is 5 view pixels.
			assertEquals(CORNERS[2 * i] * (view.x - 60) / 1000.0 + 30, markers.points.get(i).x, 5);
			assertEquals(CORNERS[2 * i + 1] * (view.y - 60) / 750.0 + 30, markers.points.get(i).y, 5);
		}
	}

	@Test
	public void photoCheckReportsADarkBlurryPhotoAndFramesItWhenNoDocumentIsFound() throws Exception {
		Point view = new Point();
		// A flat dark photo with no document and no grain.
		KWPhotoPreview preview = previewWith(addFromWelcome(R.id.buttonZrobZdjecie), drawPhoto(null, false), view);

		TextView quality = (TextView) preview.findViewById(R.id.photo_quality_tv);
		assertEquals(View.VISIBLE, quality.getVisibility());
		// Both warnings are shown, blur first, joined by a newline.
		assertEquals(preview.getString(R.string.image_blure) + "\n" + preview.getString(R.string.image_dark), quality.getText().toString());
		LinkedList<Point> frame = markers(preview).points;
		// With no document found, the markers frame the view 30 pixels in from each edge. Points 0
		// and 2 are the frame's opposite corners.
		assertEquals(new Point(30, 30), frame.get(0));
		assertEquals(new Point(view.x - 30, view.y - 30), frame.get(2));
	}

	@Test
	public void draggedCornerIsCroppedToAnUprightPage() throws Exception {
		Point view = new Point();
		KWPhotoPreview preview = previewWith(addFromWelcome(R.id.buttonZrobZdjecie), drawPhoto(CORNERS, false), view);
		KWDocumentRectView markers = markers(preview);
		// a drag its parent cancels ends there: the controls return, the next drag moves its own corner
		Point topRight = new Point(markers.points.get(1));
		long t = SystemClock.uptimeMillis();
		markers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, topRight.x, topRight.y, 0));
		markers.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, topRight.x, topRight.y, 0));
		// The cancel restores the controls as an up would.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_crop_button).getVisibility());
		Point topLeft = new Point(markers.points.get(0));
		drag(markers, topLeft, 12, 9);
		// The top-right corner did not move, so the cancelled touch left no corner selected for
		// the next drag.
		assertEquals(topRight, markers.points.get(1));
		assertEquals(new Point(topLeft.x + 12, topLeft.y + 9), markers.points.get(0));

		// the page's sides, in the photo's pixels, from the markers as they stand
		double sx = (view.x - 60) / 1000.0, sy = (view.y - 60) / 750.0;
		double[] c = new double[8];
		for (int i = 0; i < 4; i++) {
			c[2 * i] = (markers.points.get(i).x - 30) / sx;
			c[2 * i + 1] = (markers.points.get(i).y - 30) / sy;
		}
		// Each side of the page is the shorter of the two opposite sides: top and bottom for
		// width, left and right for height. This is the rule KWImageProcessingAndroidTest checks.
		double width = Math.min(Math.hypot(c[2] - c[0], c[3] - c[1]), Math.hypot(c[4] - c[6], c[5] - c[7]));
		double height = Math.min(Math.hypot(c[6] - c[0], c[7] - c[1]), Math.hypot(c[4] - c[2], c[5] - c[3]));
		// Read before cropping: the page is written over the photo at this same path, which is
		// decoded below.
		String photoPath = ReflectionHelpers.getField(preview, "photoPath");
		preview.findViewById(R.id.preview_crop_button).performClick();
		idle();

		Intent cropped = shadowOf(preview).getNextStartedActivity();
		assertEquals(KWCroppedDocumentActivity.class.getName(), cropped.getComponent().getClassName());
		assertTrue(preview.isFinishing());
		Bitmap page = BitmapFactory.decodeFile(photoPath);
		// The 4-pixel tolerance covers markers rounded to whole view pixels and then scaled back
		// to photo pixels.
		assertEquals(width, page.getWidth(), 4);
		assertEquals(height, page.getHeight(), 4);
		String documentId = cropped.getStringExtra(KWPhotoPreview.BUNDLE_PHOTO_DOCUMENT_ID);
		// The stored document's last photo is the cropped file.
		assertEquals(photoPath, KWPhotoDocument.loadPhotoDocumentWithId(preview, documentId).getLastPhoto());
		KWCroppedDocumentActivity pages = Robolectric.buildActivity(KWCroppedDocumentActivity.class, cropped).setup().get();
		// The pages screen shows one page of one.
		assertEquals("1/1", ((TextView) pages.findViewById(R.id.file_number_tv)).getText().toString());
	}

	@Test
	public void cropRefusesASideUnder100PixelsOfThePhoto() throws Exception {
		Point view = new Point();
		KWPhotoPreview preview = previewWith(addFromWelcome(R.id.buttonZrobZdjecie), drawPhoto(CORNERS, false), view);
		KWDocumentRectView markers = markers(preview);
		// the top-right corner dragged to 90 photo pixels right of the top-left one
		int target = markers.points.get(0).x + (int) Math.round(90 * (view.x - 60) / 1000.0);
		Point topRight = new Point(markers.points.get(1));
		drag(markers, topRight, target - topRight.x, 0);
		// the top-left corner dragged past it and beyond the right edge stops short of it
		drag(markers, new Point(markers.points.get(0)), view.x, 0);
		// The markers do not cross: the top-left corner stays left of the top-right one.
		assertTrue(markers.points.get(0).x < markers.points.get(1).x);

		preview.findViewById(R.id.preview_crop_button).performClick();
		idle();

		assertEquals(preview.getString(R.string.to_samll_image_to_crop), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No activity was started and the preview stays open.
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertFalse(preview.isFinishing());
		String photoPath = ReflectionHelpers.getField(preview, "photoPath");
		// The photo file is unchanged, still 1000 wide.
		assertEquals(1000, BitmapFactory.decodeFile(photoPath).getWidth());
	}
}
