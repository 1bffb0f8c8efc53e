/*
 * Runs KWImageProcessingAndroid directly on JPEGs written to a temporary folder: corner finding
 * and darkness through getImageInformation, perspective cropping through cropRectCvPoints, and
 * turning through rotateImage, lossLessRotateImage and rotateAndResizeImage. The document drawing
 * is KWPhotoPreviewTest.drawPhoto without grain, so both test classes work on the same picture.
 * Every operation rewrites its input file, so results are checked by decoding the same path again.
 */
package com.bellebex.kwitki.imageProcessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.bellebex.kwitki.camera.KWPhotoPreviewTest;
import com.bellebex.kwitki.server.ServerTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.googlecode.javacv.cpp.opencv_core.CvPoint;

/** The photo check and the crop on pictures the test draws. */
@RunWith(ServerTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KWImageProcessingAndroidTest {

	/** The drawn document: top-left, top-right, bottom-right, bottom-left. */
	private static final int[] CORNERS = {200, 150, 820, 110, 860, 640, 160, 610};

	/**
	 * A fresh folder for each test, deleted afterwards. newFile fails when a name already exists
	 * within one test, which is why each name here is used once per test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The camera test's drawn photo (no grain), saved as JPEG. */
	private String drawPhoto(int[] corners) throws Exception {
		Bitmap bitmap = KWPhotoPreviewTest.drawPhoto(corners, false);
		File file = folder.newFile("photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getPath();
	}

	@Test
	public void findsTheCornersOfTheDocument() throws Exception {
		// The map gives "dark" plus "node0x" through "node3y", one x and y for each corner in the
		// same order as CORNERS. Each must lie within 12 pixels of where it was drawn.
		HashMap<String, Integer> info = new KWImageProcessingAndroid().getImageInformation(drawPhoto(CORNERS));

		assertEquals(0, (int) info.get("dark"));
		for (int i = 0; i < 4; i++) {
			int dx = info.get("node" + i + "x") - CORNERS[2 * i];
			int dy = info.get("node" + i + "y") - CORNERS[2 * i + 1];
			assertTrue("corner " + i + " off by " + dx + "," + dy, Math.abs(dx) <= 12 && Math.abs(dy) <= 12);
		}
	}

	@Test
	public void cropsTheDocumentToTheShorterOfOppositeSides() throws Exception {
		String path = drawPhoto(CORNERS);
		LinkedList<CvPoint> rect = new LinkedList<CvPoint>();
		for (int i = 0; i < 4; i++)
			rect.add(new CvPoint(CORNERS[2 * i], CORNERS[2 * i + 1]));
		// The cropped page replaces the photo at path.
		new KWImageProcessingAndroid().cropRectCvPoints(rect, path);

		// top 621.3 and bottom 700.6 wide, left 461.7 and right 531.5 high
		Bitmap page = BitmapFactory.decodeFile(path);
		// The expected sizes are the shorter sides cut to whole pixels: 621.3 gives 621 and 461.7
		// gives 461.
		assertEquals(621, page.getWidth());
		assertEquals(461, page.getHeight());
		// Both sample points lie inside the page, near its top-left and bottom-right, so the crop
		// kept the light document and not the dark background.
		assertTrue(Color.red(page.getPixel(10, 10)) > 200 && Color.red(page.getPixel(610, 450)) > 200);
	}

	/** A light 400 x 300 picture with a dark block at its top left, saved as JPEG with the given EXIF orientation. */
	private String drawMarked(String name, String exifOrientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint dark = new Paint();
		dark.setColor(Color.BLACK);
		// The dark block covers a quarter of each side, so 10-pixel samples from the corners hit
		// it in only one corner.
		canvas.drawRect(0, 0, 100, 75, dark);
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
		exif.saveAttributes();
		return file.getPath();
	}

	/** The picture is w x h and whole; its dark block is the corner given (0 top left, clockwise), the other corners light. */
	private static void assertTurned(String path, int w, int h, int darkCorner) {
		Bitmap turned = BitmapFactory.decodeFile(path);
		assertEquals(w + "x" + h, turned.getWidth() + "x" + turned.getHeight());
		// Points 10 pixels in from each corner, in the order top-left, top-right, bottom-right,
		// bottom-left, matching darkCorner.
		int[][] corners = {{10, 10}, {w - 10, 10}, {w - 10, h - 10}, {10, h - 10}};
		for (int i = 0; i < 4; i++)
			assertEquals("corner " + i, i == darkCorner, Color.red(turned.getPixel(corners[i][0], corners[i][1])) < 80);
	}

	@Test
	public void turnsAPictureByEitherSignOfAngleAndByItsExifOrientation() throws Exception {
		// positive angles turn counter-clockwise
		String path = drawMarked("90.jpg", "1");
		KWImageProcessingAndroid.rotateImage(path, 90);
		// After a counter-clockwise quarter turn the top-left block ends at the bottom left,
		// corner 3. 270 degrees sends it to the top right, corner 1.
		assertTurned(path, 300, 400, 3);
		path = drawMarked("270.jpg", "1");
		KWImageProcessingAndroid.rotateImage(path, 270);
		assertTurned(path, 300, 400, 1);
		path = drawMarked("lossless90.jpg", "1");
		KWImageProcessingAndroid.lossLessRotateImage(path, 90);
		assertTurned(path, 300, 400, 3);
		path = drawMarked("lossless180.jpg", "1");
		KWImageProcessingAndroid.lossLessRotateImage(path, 180);
		// Half a turn keeps 400 x 300 and moves the block to the bottom right.
		assertTurned(path, 400, 300, 2);
		// EXIF 3 is upright once turned by 180 degrees, EXIF 8 once turned 90 degrees counter-clockwise
		path = drawMarked("exif3.jpg", "3");
		// An angle of 0 leaves only the EXIF tag to decide the turn.
		new KWImageProcessingAndroid().rotateAndResizeImage(path, 0);
		assertTurned(path, 400, 300, 2);
		path = drawMarked("exif8.jpg", "8");
		new KWImageProcessingAndroid().rotateAndResizeImage(path, 0);
		assertTurned(path, 300, 400, 3);
	}

	@Test
	public void reportsADarkPhotoWithNoDocument() throws Exception {
		// The drawing has no quadrilateral.
		HashMap<String, Integer> info = new KWImageProcessingAndroid().getImageInformation(drawPhoto(null));

		assertEquals(1, (int) info.get("dark"));
		// -1 marks a corner that was not found.
		assertEquals(-1, (int) info.get("node0x"));
	}
}
