// Stands in for JavaCV's old opencv_core: the types, constants and functions that
// imageProcessing/KWImageProcessingAndroid uses, handed on to OpenCV from org.bytedeco:opencv.
package com.googlecode.javacv.cpp;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.MatVector;
import org.bytedeco.opencv.opencv_core.Scalar;

public class opencv_core {

	public static final int IPL_DEPTH_8U = 8;
	public static final int IPL_DEPTH_32F = 32;
	public static final int IPL_BORDER_CONSTANT = org.bytedeco.opencv.global.opencv_core.BORDER_CONSTANT;
	public static final int CV_32FC1 = org.bytedeco.opencv.global.opencv_core.CV_32FC1;
	public static final CvSlice CV_WHOLE_SEQ = new CvSlice(0, 0x3fffffff);

	/** An image held in an OpenCV Mat; depth is IPL_DEPTH_8U or IPL_DEPTH_32F. */
	public static class IplImage {
		final Mat mat;

		IplImage(Mat mat) {
			this.mat = mat;
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			// Every depth but IPL_DEPTH_32F becomes 8-bit here, whereas JavaCV also creates images
			// of other IPL depths such as IPL_DEPTH_16U.
			int cvDepth = depth == IPL_DEPTH_32F ? org.bytedeco.opencv.global.opencv_core.CV_32F : org.bytedeco.opencv.global.opencv_core.CV_8U;
			return new IplImage(new Mat(height, width, org.bytedeco.opencv.global.opencv_core.CV_MAKETYPE(cvDepth, channels)));
		}

		public static IplImage create(CvSize size, int depth, int channels) {
			return create(size.width, size.height, depth, channels);
		}

		public int width() { return mat.cols(); }
		public int height() { return mat.rows(); }
		public int nChannels() { return mat.channels(); }
		/**
		 * Any depth but CV_32F reports IPL_DEPTH_8U here, whereas a real IplImage reports its own
		 * depth, such as 16 for a 16-bit image.
		 */
		public int depth() { return mat.depth() == org.bytedeco.opencv.global.opencv_core.CV_32F ? IPL_DEPTH_32F : IPL_DEPTH_8U; }
		public CvSize cvSize() { return new CvSize(width(), height()); }
		public FloatBuffer getFloatBuffer() { return mat.getFloatBuffer(); }

		public void release() {
			mat.close();
		}
	}

	/** A matrix held in an OpenCV Mat; built from a sequence it holds that sequence's points. */
	public static class CvMat {
		final Mat mat;

		CvMat(Mat mat) {
			this.mat = mat;
		}

		public CvMat(CvSeq seq) {
			this(seq.points);
		}
	}

	public static class CvSize {
		final int width, height;

		CvSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class CvSlice {
		final int start, end;

		CvSlice(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	public static class CvPoint {
		int x, y;

		public CvPoint(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public CvPoint(CvPoint p) {
			this(p.x, p.y);
		}

		public int x() { return x; }
		public int y() { return y; }
		public CvPoint x(int x) { this.x = x; return this; }
		public CvPoint y(int y) { this.y = y; return this; }
	}

	/** An array of float points with a current position, as JavaCPP's pointers have. */
	public static class CvPoint2D32f {
		final float[] xy;
		int position;

		public CvPoint2D32f(int size) {
			xy = new float[2 * size];
		}

		public CvPoint2D32f position(int position) {
			this.position = position;
			return this;
		}

		public CvPoint2D32f put(double x, double y) {
			xy[2 * position] = (float) x;
			xy[2 * position + 1] = (float) y;
			return this;
		}

		public float x() { return xy[2 * position]; }
		public float y() { return xy[2 * position + 1]; }

		/** The points from the current position on, as an N x 1 two-channel float Mat. */
		Mat toMat() {
			Mat m = new Mat(xy.length / 2 - position, 1, org.bytedeco.opencv.global.opencv_core.CV_32FC2);
			m.getFloatBuffer().put(xy, 2 * position, xy.length - 2 * position);
			return m;
		}
	}

	public static class CvScalar {
		final double[] val;

		CvScalar(double v0, double v1, double v2, double v3) {
			val = new double[] {v0, v1, v2, v3};
		}

		public double getVal(int i) { return val[i]; }

		Scalar toScalar() {
			return new Scalar(val[0], val[1], val[2], val[3]);
		}
	}

	/** Keeps the point data of the sequences made in it until it is cleared. */
	public static class CvMemStorage {
		final ArrayList<Mat> held = new ArrayList<Mat>();

		public static CvMemStorage create() {
			return new CvMemStorage();
		}

		/**
		 * Only the point data of the sequences is freed here and the storage stays usable, whereas
		 * releasing an OpenCV storage frees the storage itself.
		 */
		public void release() {
			cvClearMemStorage(this);
		}
	}

	/** A point sequence (N x 1, two-channel int Mat), linked to the next one found; empty until filled. */
	public static class CvSeq {
		Mat points;
		int headerSize;
		CvSeq next;

		public CvSeq() {
		}

		void set(Mat points, int headerSize, CvMemStorage storage) {
			this.points = points;
			this.headerSize = headerSize;
			storage.held.add(points);
		}

		public int total() { return (int) points.total(); }
		public int header_size() { return headerSize; }
		public CvSeq h_next() { return next; }

		public void deallocate() {
			if (points != null)
				points.close();
		}
	}

	public static class CvContour extends CvSeq {
	}

	public static CvSize cvSize(int width, int height) {
		return new CvSize(width, height);
	}

	public static CvSize cvGetSize(IplImage image) {
		return image.cvSize();
	}

	public static CvPoint cvPoint(int x, int y) {
		return new CvPoint(x, y);
	}

	public static CvPoint2D32f cvPoint2D32f(double x, double y) {
		return new CvPoint2D32f(1).put(x, y);
	}

	public static CvScalar cvScalarAll(double v) {
		return new CvScalar(v, v, v, v);
	}

	public static IplImage cvCreateImage(CvSize size, int depth, int channels) {
		return IplImage.create(size, depth, channels);
	}

	public static void cvReleaseImage(IplImage image) {
		if (image != null)
			image.release();
	}

	public static CvMat cvCreateMat(int rows, int cols, int type) {
		return new CvMat(new Mat(rows, cols, type));
	}

	public static void cvZero(IplImage image) {
		image.mat.put(Scalar.all(0));
	}

	public static void cvConvertScale(IplImage src, IplImage dst, double scale, double shift) {
		src.mat.convertTo(dst.mat, dst.mat.type(), scale, shift);
	}

	public static CvScalar cvAvg(IplImage image, IplImage mask) {
		Scalar s = mask == null ? org.bytedeco.opencv.global.opencv_core.mean(image.mat)
				: org.bytedeco.opencv.global.opencv_core.mean(image.mat, mask.mat);
		return new CvScalar(s.get(0), s.get(1), s.get(2), s.get(3));
	}

	public static int cvGetOptimalDFTSize(int size) {
		return org.bytedeco.opencv.global.opencv_core.getOptimalDFTSize(size);
	}

	/** Joins the non-null single-channel planes into dst. */
	public static void cvMerge(IplImage src0, IplImage src1, IplImage src2, IplImage src3, IplImage dst) {
		MatVector planes = new MatVector();
		for (IplImage plane : new IplImage[] {src0, src1, src2, src3}) {
			if (plane != null)
				planes.push_back(plane.mat);
		}
		org.bytedeco.opencv.global.opencv_core.merge(planes, dst.mat);
	}

	/** Copies each channel of src into the matching non-null plane. */
	public static void cvSplit(IplImage src, IplImage dst0, IplImage dst1, IplImage dst2, IplImage dst3) {
		MatVector planes = new MatVector();
		org.bytedeco.opencv.global.opencv_core.split(src.mat, planes);
		IplImage[] dst = {dst0, dst1, dst2, dst3};
		for (int i = 0; i < planes.size(); i++) {
			if (dst[i] != null)
				planes.get(i).copyTo(dst[i].mat);
		}
	}

	/** The C flags CV_DXT_INVERSE (1), CV_DXT_SCALE (2) and CV_DXT_ROWS (4) are OpenCV's DFT flags; others are not DFT flags. */
	public static void cvDFT(IplImage src, IplImage dst, int flags, int nonzeroRows) {
		org.bytedeco.opencv.global.opencv_core.dft(src.mat, dst.mat, flags & 7, nonzeroRows);
	}

	public static void cvMixChannels(IplImage[] src, int srcCount, IplImage[] dst, int dstCount, int[] fromTo, int pairCount) {
		MatVector srcMats = new MatVector();
		MatVector dstMats = new MatVector();
		for (int i = 0; i < srcCount; i++)
			srcMats.push_back(src[i].mat);
		for (int i = 0; i < dstCount; i++)
			dstMats.push_back(dst[i].mat);
		org.bytedeco.opencv.global.opencv_core.mixChannels(srcMats, dstMats, new IntPointer(fromTo), pairCount);
	}

	/**
	 * A new CvPoint is copied from the points Mat, so writing to it leaves the sequence unchanged,
	 * whereas OpenCV's cvGetSeqElem returns a pointer into the sequence's own memory.
	 */
	public static CvPoint cvGetSeqElem(CvSeq seq, int index) {
		IntBuffer xy = seq.points.getIntBuffer();
		return new CvPoint(xy.get(2 * index), xy.get(2 * index + 1));
	}

	/** Frees the point data of every sequence made in the storage. */
	public static void cvClearMemStorage(CvMemStorage storage) {
		for (Mat points : storage.held)
			points.close();
		storage.held.clear();
	}
}
