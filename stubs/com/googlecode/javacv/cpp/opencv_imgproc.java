// Stands in for JavaCV's old opencv_imgproc: the constants and functions that
// imageProcessing/KWImageProcessingAndroid uses, handed on to OpenCV from org.bytedeco:opencv.
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.CvMat;
import com.googlecode.javacv.cpp.opencv_core.CvMemStorage;
import com.googlecode.javacv.cpp.opencv_core.CvPoint;
import com.googlecode.javacv.cpp.opencv_core.CvPoint2D32f;
import com.googlecode.javacv.cpp.opencv_core.CvScalar;
import com.googlecode.javacv.cpp.opencv_core.CvSeq;
import com.googlecode.javacv.cpp.opencv_core.CvSlice;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.MatVector;
import org.bytedeco.opencv.opencv_core.Point;
import org.bytedeco.opencv.opencv_core.Point2f;
import org.bytedeco.opencv.opencv_core.Range;

public class opencv_imgproc {

	public static final int CV_INTER_LINEAR = org.bytedeco.opencv.global.opencv_imgproc.INTER_LINEAR;
	public static final int CV_INTER_AREA = org.bytedeco.opencv.global.opencv_imgproc.INTER_AREA;
	public static final int CV_WARP_FILL_OUTLIERS = org.bytedeco.opencv.global.opencv_imgproc.WARP_FILL_OUTLIERS;
	public static final int CV_BGR2GRAY = org.bytedeco.opencv.global.opencv_imgproc.COLOR_BGR2GRAY;
	public static final int CV_RETR_LIST = org.bytedeco.opencv.global.opencv_imgproc.RETR_LIST;
	public static final int CV_CHAIN_APPROX_SIMPLE = org.bytedeco.opencv.global.opencv_imgproc.CHAIN_APPROX_SIMPLE;
	public static final int CV_POLY_APPROX_DP = 0;

	public static void cvResize(IplImage src, IplImage dst, int interpolation) {
		org.bytedeco.opencv.global.opencv_imgproc.resize(src.mat, dst.mat, dst.mat.size(), 0, 0, interpolation);
	}

	public static void cvCvtColor(IplImage src, IplImage dst, int code) {
		org.bytedeco.opencv.global.opencv_imgproc.cvtColor(src.mat, dst.mat, code);
	}

	public static void cvCopyMakeBorder(IplImage src, IplImage dst, CvPoint offset, int borderType, CvScalar value) {
		org.bytedeco.opencv.global.opencv_core.copyMakeBorder(src.mat, dst.mat, offset.y(), dst.height() - src.height() - offset.y(),
				offset.x(), dst.width() - src.width() - offset.x(), borderType, value.toScalar());
	}

	public static void cv2DRotationMatrix(CvPoint2D32f center, double angle, double scale, CvMat map) {
		org.bytedeco.opencv.global.opencv_imgproc.getRotationMatrix2D(new Point2f(center.x(), center.y()), angle, scale).convertTo(map.mat, map.mat.type());
	}

	/** Without CV_WARP_FILL_OUTLIERS the pixels mapped from outside src are left as they were. */
	public static void cvWarpAffine(IplImage src, IplImage dst, CvMat map, int flags, CvScalar fill) {
		int border = (flags & CV_WARP_FILL_OUTLIERS) != 0 ? org.bytedeco.opencv.global.opencv_core.BORDER_CONSTANT
				: org.bytedeco.opencv.global.opencv_core.BORDER_TRANSPARENT;
		org.bytedeco.opencv.global.opencv_imgproc.warpAffine(src.mat, dst.mat, map.mat, dst.mat.size(), flags, border, fill.toScalar());
	}

	public static void cvGetPerspectiveTransform(CvPoint2D32f src, CvPoint2D32f dst, CvMat map) {
		org.bytedeco.opencv.global.opencv_imgproc.getPerspectiveTransform(src.toMat(), dst.toMat()).convertTo(map.mat, map.mat.type());
	}

	public static void cvWarpPerspective(IplImage src, IplImage dst, CvMat map) {
		org.bytedeco.opencv.global.opencv_imgproc.warpPerspective(src.mat, dst.mat, map.mat, dst.mat.size());
	}

	public static void medianBlur(IplImage src, IplImage dst, int size) {
		org.bytedeco.opencv.global.opencv_imgproc.medianBlur(src.mat, dst.mat, size);
	}

	public static void cvCanny(IplImage src, IplImage dst, double threshold1, double threshold2, int apertureSize) {
		org.bytedeco.opencv.global.opencv_imgproc.Canny(src.mat, dst.mat, threshold1, threshold2, apertureSize, false);
	}

	/** A null element dilates with a 3 x 3 square. */
	public static void cvDilate(IplImage src, IplImage dst, CvMat element, int iterations) {
		org.bytedeco.opencv.global.opencv_imgproc.dilate(src.mat, dst.mat, element == null ? new Mat() : element.mat, new Point(-1, -1), iterations,
				org.bytedeco.opencv.global.opencv_core.BORDER_CONSTANT, org.bytedeco.opencv.global.opencv_imgproc.morphologyDefaultBorderValue());
	}

	/** Fills first with the first contour found and links the others to it by h_next; returns their number. */
	public static int cvFindContours(IplImage image, CvMemStorage storage, CvSeq first, int headerSize, int mode, int method) {
		MatVector contours = new MatVector();
		org.bytedeco.opencv.global.opencv_imgproc.findContours(image.mat, contours, mode, method);
		CvSeq seq = first;
		for (int i = 0; i < contours.size(); i++) {
			if (i > 0) {
				seq.next = new CvSeq();
				seq = seq.next;
			}
			seq.set(contours.get(i).clone(), headerSize, storage);
		}
		return (int) contours.size();
	}

	/** The contour is taken as closed, as those found by cvFindContours are. */
	public static CvSeq cvApproxPoly(CvSeq src, int headerSize, CvMemStorage storage, int method, double accuracy, int recursive) {
		// The method and recursive arguments are ignored and only src is approximated, whereas
		// OpenCV with a nonzero recursive also approximates the contours linked from src by
		// h_next.
		Mat approx = new Mat();
		org.bytedeco.opencv.global.opencv_imgproc.approxPolyDP(src.points, approx, accuracy, true);
		CvSeq result = new CvSeq();
		result.set(approx, headerSize, storage);
		return result;
	}

	public static double cvContourPerimeter(CvSeq contour) {
		return org.bytedeco.opencv.global.opencv_imgproc.arcLength(contour.points, true);
	}

	public static double cvContourArea(CvSeq contour, CvSlice slice, int oriented) {
		Mat part = contour.points.rowRange(new Range(slice.start, Math.min(slice.end, contour.total())));
		return org.bytedeco.opencv.global.opencv_imgproc.contourArea(part, oriented != 0);
	}

	public static boolean isContourConvex(CvMat contour) {
		return org.bytedeco.opencv.global.opencv_imgproc.isContourConvex(contour.mat);
	}
}
