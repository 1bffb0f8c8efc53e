// Stands in for JavaCV's old opencv_highgui: image files read and written through OpenCV's
// imgcodecs from org.bytedeco:opencv.
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.Mat;

public class opencv_highgui {

	/** Loads a 3-channel BGR image as stored, without turning it by its EXIF orientation; null if it cannot be read. */
	public static IplImage cvLoadImage(String path) {
		Mat mat = opencv_imgcodecs.imread(path, opencv_imgcodecs.IMREAD_COLOR | opencv_imgcodecs.IMREAD_IGNORE_ORIENTATION);
		return mat.empty() ? null : new IplImage(mat);
	}

	/** Returns 1 when the file was written, 0 otherwise. */
	public static int cvSaveImage(String path, IplImage image) {
		return opencv_imgcodecs.imwrite(path, image.mat) ? 1 : 0;
	}
}
