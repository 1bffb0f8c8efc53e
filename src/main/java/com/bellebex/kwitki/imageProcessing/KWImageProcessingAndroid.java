/*
 * Loads photos from file paths through JavaCV's OpenCV bindings and edits them in place: it
 * resizes, rotates by a given angle or by the EXIF orientation tag, and perspective-crops, then
 * reports the resulting size as an Android Point. getImageInformation scales a photo to 800 pixels
 * wide and combines three results into integer flags and corner coordinates mapped back to the
 * original size: a frequency-domain sharpness score from meanValueOfDFT, the mean gray brightness,
 * and a document outline that find_squares detects and findBestSquare picks. The cropRect
 * overloads turn four corners in preview coordinates into image pixels and pass them to
 * transformRectFromIplImage, which warps that quadrilateral into an upright rectangle written over
 * the source file. Native images are freed by hand with cvReleaseImage or release, except the
 * image transformRectFromIplImage returns, which the caller frees.
 */
package com.bellebex.kwitki.imageProcessing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bellebex.kwitki.tools.BitmapLoader;
import com.googlecode.javacpp.Loader;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;

import static com.googlecode.javacv.cpp.opencv_core.*;
import static com.googlecode.javacv.cpp.opencv_highgui.*;
import static com.googlecode.javacv.cpp.opencv_imgproc.*;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class KWImageProcessingAndroid {
    /**
     * getImageInformation and isImageBlurry mark an image blurry when its meanValueOfDFT score
     * falls below this. The score is taken on the 800-pixel-wide gray copy, so the value is tied
     * to that scale.
     */
    float IMAGE_BLURRY_THRESHOLD = 1600;
    /**
     * Mean gray level, on the 0–255 scale of 8-bit input. getImageInformation calls an image dark
     * only below this value, while isImageDark also counts a mean of exactly 90 as dark.
     */
    float IMAGE_DARK_THRESHOLD = 90;

    /**
     * Decodes the whole file just to read its dimensions. When cvLoadImage yields null, the result
     * stays (0,0), which callers can test for.
     */
    public static Point getImageSize(String imagePath) {

        IplImage image = cvLoadImage(imagePath);
        Point retPoint = new Point(0, 0);
        if(image != null) {
            retPoint.x = image.width();
            retPoint.y = image.height();
            cvReleaseImage(image);
        }
        return retPoint;
    }

    /**
     * Stretches the image to exactly newWidth x newHeight without keeping the aspect ratio and
     * overwrites the file. CV_INTER_AREA averages source pixels, which suits shrinking. It returns
     * the requested size, not one read back from the file.
     */
    public static Point resizeImage(String imagePath, int newWidth, int newHeight) {
        IplImage image = cvLoadImage(imagePath);
        Point retPoint = new Point(newWidth, newHeight);
        IplImage resizedImage = cvCreateImage(cvSize(newWidth, newHeight), image.depth(), image.nChannels());
        cvResize(image, resizedImage, CV_INTER_AREA);
        cvSaveImage(imagePath, resizedImage);
        cvReleaseImage(resizedImage);
        cvReleaseImage(image);
        return retPoint;
    }

    public static Point rotateImage(String imagePath, int rotationAngle) {

        IplImage image = cvLoadImage(imagePath);
        Log.i("KWImagePorcessing", " image " + image + " rotation angle " + rotationAngle);
        Point retPoint = new Point(0, 0);
        // A zero angle skips the warp and the file write and just reports the current size.
        if(rotationAngle != 0) {
            int newWidth = image.width();
            int newHeight = image.height();
            // Width and height swap on odd quarter turns. For example, 270 gives 270/90 = 3, which
            // is odd, so a 4000x3000 image gets a 3000x4000 canvas. 180 gives 2, so the size
            // stays. Angles that are not multiples of 90 use integer division, so 45 keeps the
            // size.
            if(Math.abs(rotationAngle) / 90 % 2 == 1) {
                newWidth = image.height();
                newHeight = image.width();
            }
            retPoint.x = newWidth;
            retPoint.y = newHeight;
            IplImage rotatedImage = cvCreateImage(cvSize(newWidth, newHeight), image.depth(), image.nChannels());
            CvPoint2D32f src_center;
            // Turning a quarter turn about (s/2, s/2) lands the picture exactly inside the swapped
            // canvas, where s is the original side that becomes the new short side. Trace
            // 4000x3000 at 270, which cv2DRotationMatrix treats as counter-clockwise: the center
            // is (1500,1500), and the source corner (0,0) maps to (3000,0), the new top-right.
            if (rotationAngle == -90 || rotationAngle == 270) {
                src_center = cvPoint2D32f(rotatedImage.width()/2.0f, rotatedImage.width()/2.0f);
            }
            else if (rotationAngle == 90 || rotationAngle == -270) {
                // For 90 or -270, the center uses the original width. Trace 4000x3000: the center
                // is (2000,2000), and (0,0) maps to (0,4000), the bottom-left of the 3000x4000
                // canvas.
                src_center = cvPoint2D32f(rotatedImage.height()/2.0f, rotatedImage.height()/2.0f);
            }
            else {
                // 180 and any other angle rotate about the true image center on a canvas of the
                // original size.
                src_center = cvPoint2D32f(image.width()/2.0f, image.height()/2.0f);
            }
            // Folds negative quarter turns into 0..359: -90 becomes 270 and -270 becomes 90.
            // Java's % keeps the sign, so an input below -360 stays negative.
            int rotateAngle = (rotationAngle + 360) % 360;
            CvMat rotateR = cvCreateMat(2, 3, CV_32FC1);
            cv2DRotationMatrix(src_center, rotateAngle, 1.0, rotateR);
            // Bilinear sampling. CV_WARP_FILL_OUTLIERS paints with cvScalarAll(0), i.e. black,
            // every destination pixel that has no source pixel.
            cvWarpAffine(image, rotatedImage, rotateR, CV_INTER_LINEAR + CV_WARP_FILL_OUTLIERS, cvScalarAll(0));
            // Overwrites the source file. cvSaveImage picks the encoder from the path's extension,
            // so the image is re-encoded.
            cvSaveImage(imagePath, rotatedImage);
            cvReleaseImage(rotatedImage);
        }
        else {
            retPoint.x = image.width();
            retPoint.y = image.height();
        }

        cvReleaseImage(image);
        return retPoint;
    }

    /**
     * Produces the same size and center as rotateImage for ±90, ±270 and 180, but picks the
     * rotation center with one inline expression.
     */
    public static Point lossLessRotateImage(String imagePath, int rotationAngle) {

        IplImage image = cvLoadImage(imagePath);
        Point retPoint = new Point(0, 0);
        if(rotationAngle != 0) {
            int newWidth = image.width();
            int newHeight = image.height();
            if(Math.abs(rotationAngle) / 90 % 2 == 1) {
                newWidth = image.height();
                newHeight = image.width();
            }
            retPoint.x = newWidth;
            retPoint.y = newHeight;
            IplImage rotatedImage = cvCreateImage(cvSize(newWidth, newHeight), image.depth(), image.nChannels());
            // Trace 90 on 4000x3000: the rotated canvas is 3000x4000, x = height 4000/2 and y =
            // height 4000/2, giving (2000,2000). For 180 the ternaries fall through to (width/2,
            // height/2).
            CvPoint2D32f src_center = cvPoint2D32f((rotationAngle == 90 || rotationAngle == -270 ? rotatedImage.height() : rotatedImage.width())/2.0f,
                    (rotationAngle == -90 || rotationAngle == 270 ? rotatedImage.width() : rotatedImage.height())/2.0f);
            int rotateAngle = (rotationAngle + 360) % 360;
            CvMat rotateR = cvCreateMat(2, 3, CV_32FC1);
            cv2DRotationMatrix(src_center, rotateAngle, 1.0, rotateR);
            cvWarpAffine(image, rotatedImage, rotateR, CV_INTER_LINEAR + CV_WARP_FILL_OUTLIERS, cvScalarAll(0));
            cvSaveImage(imagePath, rotatedImage);
            cvReleaseImage(rotatedImage);
        }
        else {
            retPoint.x = image.width();
            retPoint.y = image.height();
        }

        cvReleaseImage(image);
        return retPoint;
    }

    /**
     * Shrinks the image so its longer side equals desiredHeight, then applies the EXIF rotation,
     * saves over the file and returns the final size. A desiredHeight of 0, or an image already
     * within it, skips the resize. Example: 4000x3000 with 1024 gives 1024 x 1024*3000/4000 = 768.
     */
    public Point rotateAndResizeImage(String imagePath, int desiredHeight) {

        IplImage image = cvLoadImage(imagePath);
        Point retPoint = new Point(0, 0);
        // Aliases the original when no resize happens. The resizeImage != image test near the end
        // relies on this so the same buffer is not released twice.
        IplImage resizeImage = image;
        if(desiredHeight != 0 && (image.width() > desiredHeight || image.height() > desiredHeight)) {
            int newWidth = image.width();
            int newHeight = image.height();
            if(image.width() > image.height()) {
                newWidth = desiredHeight;
                newHeight = ((desiredHeight * image.height()) / image.width());
            }
            else {
                newWidth = ((desiredHeight * image.width()) / image.height());
                newHeight = desiredHeight;
            }
            resizeImage = cvCreateImage(cvSize(newWidth, newHeight), image.depth(), image.nChannels());
            cvResize(image, resizeImage, CV_INTER_AREA);
        }
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // A missing tag reads as ORIENTATION_NORMAL, which leads to rotate 0 and a plain save.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // cases fall through on purpose: each step adds another -90 degrees
            int rotate = 0;
            // ROTATE_90 ends at -90, ROTATE_180 at -180 and ROTATE_270 at -270. Flip and transpose
            // orientations match no case and leave 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate -= 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate -= 90;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate -= 90;
            }
            if(rotate != 0) {
                int newWidth = resizeImage.width();
                int newHeight = resizeImage.height();
                if (Math.abs(rotate) / 90 % 2 == 1) {
                    newWidth = resizeImage.height();
                    newHeight = resizeImage.width();
                }
                retPoint.x = newWidth;
                retPoint.y = newHeight;
                IplImage rotatedImage = cvCreateImage(cvSize(newWidth, newHeight), resizeImage.depth(), resizeImage.nChannels());
                // At -90 the center is (resized height/2, resized height/2), and at -270 it is
                // (resized width/2, resized width/2). This is the same quarter-turn placement
                // rotateImage uses for those angles; -180 uses the true center.
                CvPoint2D32f src_center = cvPoint2D32f((rotate == -270 ? rotatedImage.height() : rotatedImage.width())/2.0f,
                        (rotate == -90 ? rotatedImage.width() : rotatedImage.height())/2.0f);
                // -90 becomes 270, -180 becomes 180 and -270 becomes 90, the positive angles
                // cv2DRotationMatrix is given.
                rotate = (rotate + 360) % 360;
                CvMat rotateR = cvCreateMat(2, 3, CV_32FC1);
                cv2DRotationMatrix(src_center, rotate, 1.0, rotateR);
                cvWarpAffine(resizeImage, rotatedImage, rotateR, CV_INTER_LINEAR + CV_WARP_FILL_OUTLIERS, cvScalarAll(0));
                cvSaveImage(imagePath, rotatedImage);
                cvReleaseImage(rotatedImage);
            }
            else {
                retPoint.x = resizeImage.width();
                retPoint.y = resizeImage.height();

                // Even without rotation the resized, or merely reloaded, image is written back, so
                // the file is re-encoded.
                cvSaveImage(imagePath, resizeImage);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        if(resizeImage != image)
            cvReleaseImage(resizeImage);
        cvReleaseImage(image);
        return retPoint;
    }

    /**
     * Returns null when the file cannot be loaded. Otherwise it holds "blurry" and "dark" as 0/1
     * plus node0x..node3y. When no usable outline is found, only node0x is set, to -1, which
     * callers must test before reading the other corner keys.
     */
    public HashMap<String, Integer> getImageInformation(String imagePath) {

        HashMap<String, Integer> retValues = new HashMap<String, Integer>();

        IplImage image = cvLoadImage(imagePath);
        if(image == null) {
            retValues = null;
        }
        else {

            // Factor from original to analysis width. For a 4000-pixel-wide photo it is 0.2, so
            // detected corners are later divided by 0.2, i.e. multiplied by 5.
            float scale = (float)800 / image.width();

            // Integer math keeps the aspect ratio: 4000x3000 gives 3000*800/4000 = 600 rows.
            IplImage resizedImage = cvCreateImage(cvSize(800, image.height() * 800 / image.width()), image.depth(), image.nChannels());
            cvResize(image, resizedImage, CV_INTER_AREA);

            IplImage gray = cvCreateImage( cvGetSize(resizedImage), IPL_DEPTH_8U, 1 );
            cvCvtColor(resizedImage, gray, CV_BGR2GRAY);

            // cvDFT in meanValueOfDFT needs floating-point input, so the 8-bit gray values are
            // copied unscaled into a 32-bit float plane.
            IplImage img32bit1chan = cvCreateImage( cvGetSize(gray), IPL_DEPTH_32F, 1 );
            cvConvertScale( gray, img32bit1chan, 1, 0);

            double d = IMAGE_BLURRY_THRESHOLD + 1;
            double meanDFT = meanValueOfDFT(img32bit1chan);
            if (meanDFT < IMAGE_BLURRY_THRESHOLD) {
                retValues.put("blurry", 1);
            }
            else {
                retValues.put("blurry", 0);
            }
            // Brightness is measured on the resized color copy. isImageDark measures the full-size
            // file instead.
            double brightness_mean = getImageBrightness(resizedImage);
            if (brightness_mean < IMAGE_DARK_THRESHOLD) {
                retValues.put("dark", 1);
            }
            else {
                retValues.put("dark", 0);
            }
            // Corners come back in resized coordinates, ordered top-left, top-right, bottom-right,
            // bottom-left.
            LinkedList<CvPoint> docSquare = getDocumentRectFromIplImage(resizedImage);
            if(docSquare != null && docSquare.size() == 4) {

                LinkedList<Point> retPoints = new LinkedList<Point>();
                for(int i=0; i < 4; i++) {
                    // sortNodesInSquare leaves a slot null when two corners fall in one quadrant.
                    // Dropping nulls then leaves fewer than four points, which is reported as not
                    // found.
                    if(docSquare.get(i) != null) {
                        // Example: a corner at (160,120) with scale 0.2 becomes (800,600). The int
                        // cast truncates any fraction.
                        retPoints.add(new Point((int)(docSquare.get(i).x() / scale), (int)(docSquare.get(i).y() / scale)));
                    }
                }
                if(retPoints.size() == 4) {
                    retValues.put("node0x", retPoints.get(0).x);
                    retValues.put("node0y", retPoints.get(0).y);
                    retValues.put("node1x", retPoints.get(1).x);
                    retValues.put("node1y", retPoints.get(1).y);
                    retValues.put("node2x", retPoints.get(2).x);
                    retValues.put("node2y", retPoints.get(2).y);
                    retValues.put("node3x", retPoints.get(3).x);
                    retValues.put("node3y", retPoints.get(3).y);
                }
                else {
                    retValues.put("node0x", -1);
                }
            }
            else {
                retValues.put("node0x", -1);
            }

            cvReleaseImage(resizedImage);
            cvReleaseImage(image);
            cvReleaseImage(img32bit1chan);
            cvReleaseImage(gray);
        }
        return retValues;
    }



    /**
     * Runs the same 800-pixel gray DFT test as getImageInformation. A file that cannot be loaded
     * counts as blurry.
     */
    public boolean isImageBlurry(String imagePath) {
        IplImage image = cvLoadImage(imagePath);
        boolean retVal = false;
        if(image == null) {
            retVal = true;
        }
        else {
            IplImage resizedImage = cvCreateImage(cvSize(800, image.height() * 800 / image.width()), image.depth(), image.nChannels());
            cvResize(image, resizedImage, CV_INTER_AREA);
            IplImage gray = cvCreateImage( cvGetSize(resizedImage), IPL_DEPTH_8U, 1 );
            cvCvtColor(resizedImage, gray, CV_BGR2GRAY);

            IplImage img32bit1chan = cvCreateImage( cvGetSize(gray), IPL_DEPTH_32F, 1);
            cvConvertScale( gray, img32bit1chan, 1, 0);

            double d = IMAGE_BLURRY_THRESHOLD + 1;
            double meanDFT = meanValueOfDFT(img32bit1chan);
            cvReleaseImage(resizedImage);
            cvReleaseImage(image);
            cvReleaseImage(img32bit1chan);
            cvReleaseImage(gray);
            retVal = meanDFT < IMAGE_BLURRY_THRESHOLD;
        }
        return retVal;
    }

    /**
     * getImageBrightness returns -1 for a null image, so an unreadable file also compares as dark
     * here.
     */
    public boolean isImageDark(String imagePath) {

        IplImage image = cvLoadImage(imagePath);

        double brightness_mean = getImageBrightness(image);
        cvReleaseImage(image);

        return (brightness_mean > IMAGE_DARK_THRESHOLD) ? false: true;
    }

    /**
     * Converts with CV_BGR2GRAY, which expects 3-channel input. It then averages the single gray
     * channel, and the -1 sentinel marks a null image.
     */
    private double getImageBrightness(IplImage image) {
        double val = -1;
        if(image != null) {
            IplImage imgGray = cvCreateImage(cvGetSize(image), IPL_DEPTH_8U, 1);
            cvCvtColor(image, imgGray, CV_BGR2GRAY);
            val = cvAvg(imgGray,null).getVal(0);
            cvReleaseImage(imgGray);
        }
        return val;
    }

    /**
     * Pads the float image to sizes cvDFT handles quickly and pairs it with a zero imaginary
     * plane. It runs the transform and keeps only the first (real) output channel, then averages
     * absolute values over the central 80% of rows and columns.
     */
    public double meanValueOfDFT(IplImage imageMat) {
        int m = cvGetOptimalDFTSize( imageMat.height() );
        int n = cvGetOptimalDFTSize( imageMat.width() );

        // Offset (0,0) keeps the image at the top-left and fills the extra right and bottom strip
        // with zeros. For 800x600 both sizes are already optimal, so nothing is added.
        IplImage padded = IplImage.create(n, m, imageMat.depth(), imageMat.nChannels());
        cvCopyMakeBorder( imageMat, padded, cvPoint(0,0), IPL_BORDER_CONSTANT,
                cvScalarAll(0) );


        IplImage zeros = cvCreateImage(cvGetSize(padded), IPL_DEPTH_32F, 1);
        cvZero(zeros);

        IplImage dummy = null;
        // Two channels hold the real part (padded) and the imaginary part (zeros) merged just
        // below.
        IplImage complexI = IplImage.create(n, m, padded.depth(), 2);
        IplImage m2 = IplImage.create(n, m, padded.depth(), complexI.nChannels());
        cvMerge(padded, zeros, dummy, dummy, complexI);
        cvDFT(complexI, m2, 8, 0);

        IplImage magI2 = IplImage.create(n, m, padded.depth(), padded.nChannels());
        cvSplit(m2, magI2, dummy, dummy, dummy);

        int width = magI2.width();
        int height = magI2.height();
        // Half-window sizes. For 800x600 they are round(800/2.5) = 320 and round(600/2.5) = 240,
        // so the loops cover columns 80–719 and rows 60–539.
        int center_width = (int) Math.round(width / 2.5);
        int center_height = (int) Math.round(height / 2.5);

        // running average of the absolute values in the central region
        FloatBuffer fbMatI = magI2.getFloatBuffer();
        // The average is seeded with the first float in m2, the real part of the top-left
        // frequency bin.
        double sum = m2.getFloatBuffer().get(0);
        double ret = sum;
        int startH = height/2-center_height;
        int startW = width/2-center_width;
        for(int h=startH; h < (center_height*2 + startH); h++) {
            for(int w=startW; w < (center_width*2 + startW); w++) {
                // The h * width + w index works because a single-channel 32-bit row is always a
                // multiple of 4 bytes, so IplImage rows carry no padding.
                sum = Math.abs(fbMatI.get(h * width + w));
                // Each step halves the running value before adding half the new one, so later
                // pixels in row-major order weigh most. From a seed of 0, values 10 then 20 give 5
                // and then 12.5.
                ret = (sum + ret) / 2;
            }
        }
        m2.release();
        magI2.release();
        padded.release();
        cvReleaseImage(zeros);

        return( ret );
    }

    /**
     * Works at full resolution, so the scale is 1 and points pass through unchanged. It returns
     * null for a null path or when no outline is found.
     */
    public LinkedList<Point> getDocumentRect(String imagePath) {

        if(imagePath == null)
            return null;

        IplImage image = cvLoadImage(imagePath);
        float scale = 1;

        LinkedList<Point> retPoints = null;

        LinkedList<CvPoint> docSquare = getDocumentRectFromIplImage(image);
        if(docSquare != null && docSquare.size() == 4) {

            retPoints = new LinkedList<Point>();
            for(int i=0; i < 4; i++) {
                retPoints.add(new Point((int)(docSquare.get(i).x() / scale), (int)(docSquare.get(i).y() / scale)));
            }
        }

        cvReleaseImage(image);
        return retPoints;
    }

    private LinkedList<CvPoint> getDocumentRectFromIplImage(IplImage image) {

        LinkedList<CvPoint> retPoints = null;

        // find_squares returns an empty list rather than null, so only its size needs checking.
        LinkedList<LinkedList<CvPoint>> squares = find_squares(image);

        if(squares.size() > 0) {
            retPoints = findBestSquare(squares);
        }

        return retPoints;
    }

    /**
     * Median-blurs the image and takes channel 0. It finds Canny edges, plain and dilated, and
     * approximates every contour by a polygon. It keeps convex quadrilaterals with near-right
     * angles covering enough of the image. Duplicates across the two passes are kept.
     */
    LinkedList<LinkedList<CvPoint>> find_squares(IplImage image) {

        LinkedList<LinkedList<CvPoint>> squares = new LinkedList<LinkedList<CvPoint>>();

        // 0.5 * 0.60 makes the minimum 30% of the image area, i.e. 144000 pixels for 800x600.
        double squareMinSize = 0.5 * (image.width() * image.height()) * 0.60;

        IplImage blurred = IplImage.create( cvSize(image.width(), image.height()), image.depth(), image.nChannels());
        // A 15-pixel median removes texture and print, so edges come mainly from large shapes such
        // as the page border.
        medianBlur(image, blurred, 15);

        IplImage gray0 = IplImage.create(blurred.cvSize(), IPL_DEPTH_8U, 1);
        IplImage gray = IplImage.create(blurred.cvSize(), IPL_DEPTH_8U, 1);


        CvSeq contours = new CvSeq();
        CvSeq result;


        IplImage [] cvUblurred = {blurred};
        IplImage [] cvUgray0 = {gray0};

        // Runs only for c = 0. With cn = {0,0}, cvMixChannels copies source channel 0 (blue in
        // BGR) into gray0.
        for( int c = 0; c < 1; c++ ) {
            int threshold_level = 2;
            int[] cn = {c, 0};
            cvMixChannels(cvUblurred, 1, cvUgray0, 1, cn, 1);

            for( int l = 0; l < threshold_level; l++ ) {

                contours = new CvSeq();

                // Pass 0 searches raw Canny edges (thresholds 10 and 20, aperture 3) and leaves a
                // 3x3-dilated copy in gray0. Pass 1 then searches that dilated copy, whose closed
                // gaps can complete broken outlines.
                if( l == 0 ) {
                    cvCanny(gray0, gray, 10, 20, 3);

                    cvDilate(gray, gray0, null, 1);
                }
                else {
                    gray = gray0;
                }
                // Contours and approximations live in this storage, which is cleared and released
                // at the end of each pass.
                CvMemStorage storage = CvMemStorage.create();

                // CV_RETR_LIST returns every contour as one flat h_next list, and
                // CV_CHAIN_APPROX_SIMPLE keeps only the end points of straight runs.
                cvFindContours(gray, storage, contours, Loader.sizeof(CvContour.class),
                 CV_RETR_LIST, CV_CHAIN_APPROX_SIMPLE);

                while(contours!= null) {

                    final CvSeq currentContur = contours;
                    result = null;
                    // The tolerance is 2% of the perimeter, e.g. 40 pixels for a 2000-pixel
                    // outline. A NullPointerException leaves result null, which ends this pass's
                    // walk over the remaining contours.
                    try {
                        result = cvApproxPoly(contours, contours.header_size(), storage, CV_POLY_APPROX_DP,
                                cvContourPerimeter(currentContur)* 0.02, 0);
                    }
                    catch (NullPointerException e) {
                    }

                    if(result==null)
                        break;

                    // Requires exactly four vertices, an absolute area above 1000 pixels and
                    // convexity, so small or concave shapes are dropped before the angle test.
                    if( result.total() == 4 && Math.abs(cvContourArea(result, CV_WHOLE_SEQ, 0)) > 1000 &&
                            isContourConvex(new CvMat(result)) )
                    {
                        double maxCosine = 0;

                        // For j = 2, 3, 4, angle() measures the corner at vertex j-1 (vertices 1,
                        // 2 and 3) between its two neighbours.
                        for( int j = 2; j < 5; j++ )
                        {
                            double cosine = Math.abs(angle(new CvPoint(cvGetSeqElem(result, j % 4)),
                                    new CvPoint(cvGetSeqElem(result, j - 2)), new CvPoint(cvGetSeqElem(result, j - 1))));
                            maxCosine = Math.max(maxCosine, cosine);
                        }

                        // A cosine below 0.3 keeps every checked corner between about 72.5 and
                        // 107.5 degrees.
                        if( maxCosine < 0.3 ) {

                            // The signed area from cvContourArea must reach squareMinSize.
                            if(cvContourArea( result, CV_WHOLE_SEQ, 0) >= squareMinSize) {
                                LinkedList<CvPoint> square = new LinkedList<CvPoint>();
                                square.add(new CvPoint(cvGetSeqElem(result, 0)));
                                square.add(new CvPoint(cvGetSeqElem(result, 1)));
                                square.add(new CvPoint(cvGetSeqElem(result, 2)));
                                square.add(new CvPoint(cvGetSeqElem(result, 3)));
                                squares.add(square);
                            }
                        }
                    }
                    contours = contours.h_next();
                }
                if(contours != null)
                    contours.deallocate();
                cvClearMemStorage(storage);
                storage.release();
            }
        }
        blurred.release();
        gray.release();
        gray0.release();

        return squares;
    }

    /**
     * Cosine of the angle at pt0 between the rays to pt1 and pt2. For pt0 (0,0), pt1 (10,0) and
     * pt2 (0,10) it is 0, a right angle. The 1e-10 avoids dividing by zero when points coincide.
     */
    double angle( CvPoint pt1, CvPoint pt2, CvPoint pt0 )
    {
        double dx1 = pt1.x() - pt0.x();
        double dy1 = pt1.y() - pt0.y();
        double dx2 = pt2.x() - pt0.x();
        double dy2 = pt2.y() - pt0.y();
        return (dx1*dx2 + dy1*dy2)/Math.sqrt((dx1*dx1 + dy1*dy1)*(dx2*dx2 + dy2*dy2) + 1e-10);
    }



    /**
     * Scores each candidate by summing the Manhattan distances from its j-th corner to the j-th
     * corner of every other candidate. The lowest score is the one closest to all others. A single
     * candidate scores 0 and wins, and when two near-identical outlines and one outlier are found,
     * one of the pair wins.
     */
    LinkedList<CvPoint> findBestSquare(LinkedList<LinkedList<CvPoint>> squares) {

        LinkedList<Double> distances = new LinkedList<Double>();
        for(int i=0; i < squares.size(); i++) {
            double sum = 0;
            LinkedList<CvPoint> rect = squares.get(i);
            for(int j=0; j < 4; j++) {
                double x = rect.get(j).x();
                double y = rect.get(j).y();
                double nodeSum = 0;
                for(int k=0; k < i; k++) {
                    LinkedList<CvPoint> rect2 = squares.get(k);
                    double dist = Math.abs(rect2.get(j).x() - x) + Math.abs(rect2.get(j).y() - y);
                    nodeSum += dist;
                }
                for(int k=i+1; k < squares.size(); k++) {
                    LinkedList<CvPoint> rect2 = squares.get(k);
                    double dist = Math.abs(rect2.get(j).x() - x) + Math.abs(rect2.get(j).y() - y);
                    nodeSum += dist;
                }
                sum += nodeSum;
            }
            distances.add(sum);
        }
        int minPos = 0;
        for(int i=0; i < distances.size(); i++) {
            // Strict < keeps the earliest candidate on ties.
            if(distances.get(i) < distances.get(minPos)) {
                minPos = i;
            }
        }
        return sortNodesInSquare(squares.get(minPos));
    }

    /**
     * Averages the corners with integer division, then assigns each to a quadrant by its first
     * matching test, so a corner exactly on the centroid goes top-left. Two corners in one
     * quadrant overwrite each other and leave another slot null. For a diamond (0,50), (50,0),
     * (100,50), (50,100) with center (50,50), both (0,50) and (50,0) match top-left.
     */
    private LinkedList<CvPoint> sortNodesInSquare(LinkedList<CvPoint> square) {

        CvPoint center = cvPoint(0,0);
        CvPoint topLeft = null;
        CvPoint topRight = null;
        CvPoint bottomRight = null;
        CvPoint bottomLeft = null;

        LinkedList<CvPoint> sortedSquare = new LinkedList<CvPoint>();

        for(int i=0; i < 4; i++) {
            center.x(center.x() + square.get(i).x());
            center.y(center.y() + square.get(i).y());
        }
        center.x(center.x() / 4);
        center.y(center.y() / 4);

        for(int i=0; i < 4; i++) {
            if(square.get(i).x() <= center.x() && square.get(i).y() <= center.y()) {
                topLeft = square.get(i);
            }
            else if(square.get(i).x() >= center.x() && square.get(i).y() <= center.y()) {
                topRight = square.get(i);

            }
            else if(square.get(i).x() >= center.x() && square.get(i).y() >= center.y()) {
                bottomRight = square.get(i);

            }
            else if(square.get(i).x() <= center.x() && square.get(i).y() >= center.y()) {
                bottomLeft = square.get(i);
            }
        }

        sortedSquare.add(topLeft);
        sortedSquare.add(topRight);
        sortedSquare.add(bottomRight);
        sortedSquare.add(bottomLeft);

        return sortedSquare;
    }


    public void cropRect(LinkedList<Point> rectPoints, String imagePath, int orientation, Context context,
                         float scaleX, float scaleY, int margin) {
        cropRect(rectPoints, imagePath, null, orientation, context, scaleX, scaleY, margin);
    }

    /**
     * The context is cast to Activity, so it must be one. Each preview point has 30 dp subtracted
     * and is divided by the scale, and margin is then subtracted from x only. With density 2, x
     * 460, scaleX 0.25 and margin 20, the result is (460-60)/0.25 - 20 = 1580.
     */
    public void cropRect(LinkedList<Point> rectPoints, String imagePath, ImageView photoPreview, int orientation,
                         Context context, float scaleX, float scaleY, int margin) {

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 30 dp converted to device pixels, e.g. 60 at density 2.
        int tpPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30, context.getResources().getDisplayMetrics());

        if(rectPoints != null && rectPoints.size() == 4 && imagePath != null) {

            LinkedList<CvPoint> rectPointsCvPoint = new LinkedList<CvPoint>();

            if(margin == 0) {
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(0).x - tpPadding) / scaleX), (int) ((rectPoints.get(0).y - tpPadding) / scaleY)));
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(1).x - tpPadding) / scaleX), (int) ((rectPoints.get(1).y - tpPadding) / scaleY)));
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(2).x - tpPadding) / scaleX), (int) ((rectPoints.get(2).y - tpPadding) / scaleY)));
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(3).x - tpPadding) / scaleX), (int) ((rectPoints.get(3).y - tpPadding) / scaleY)));
            }
            else {
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(0).x - tpPadding) / scaleX - margin), (int) ((rectPoints.get(0).y - tpPadding) / scaleY)));
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(1).x - tpPadding) / scaleX - margin), (int) ((rectPoints.get(1).y - tpPadding) / scaleY)));
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(2).x - tpPadding) / scaleX - margin), (int) ((rectPoints.get(2).y - tpPadding) / scaleY)));
                rectPointsCvPoint.add(new CvPoint((int) ((rectPoints.get(3).x - tpPadding) / scaleX - margin), (int) ((rectPoints.get(3).y - tpPadding) / scaleY)));

            }

            // With a preview, the overload that also reloads the cropped file into the ImageView
            // is used.
            if(photoPreview != null)
                cropRectCvPoints(rectPointsCvPoint, imagePath, photoPreview);
            else
                cropRectCvPoints(rectPointsCvPoint, imagePath);

        }

    }
    /**
     * Calls rectPoints.size() directly, so rectPoints must not be null. The preview is refilled
     * from the saved file at its current width and height.
     */
    public void cropRectCvPoints(LinkedList<CvPoint> rectPoints, String imagePath, ImageView photoPreview) {

        if(rectPoints.size() == 4 && imagePath != null) {
            cropRectCvPoints(rectPoints, imagePath);


            Bitmap bmImg = BitmapLoader.loadBitmap(imagePath,photoPreview.getWidth(),photoPreview.getHeight());
            photoPreview.setImageBitmap(bmImg);
        }
    }
    public void cropRectCvPoints(LinkedList<CvPoint> rectPoints, String imagePath) {

        if(rectPoints.size() == 4 && imagePath != null) {

            IplImage image = cvLoadImage(imagePath);

            // The warp is skipped only when every corner lies on or beyond its own image corner,
            // e.g. top-left (0,0), top-right (w,0), bottom-right (w,h) and bottom-left (0,h). A
            // top-right at x = w-1 still crops.
            if(rectPoints.get(0).x() >= 1 || rectPoints.get(0).y() >= 1 || rectPoints.get(1).x() <= image.width()-1 ||
                    rectPoints.get(1).y() >= 1 || rectPoints.get(2).x() <= image.width()-1 || rectPoints.get(2).y() <= image.height()-1 ||
                    rectPoints.get(3).x() >= 1 || rectPoints.get(3).y() <= image.height()-1) {
                IplImage retImage = transformRectFromIplImage(rectPoints, image);

                // Overwrites the source with the cropped image, which is then freed here.
                cvSaveImage(imagePath, retImage);
                cvReleaseImage(retImage);
            }
            cvReleaseImage(image);

        }
    }

    /**
     * Expects the corners ordered top-left, top-right, bottom-right, bottom-left. The returned
     * image belongs to the caller, who must release it.
     */
    public IplImage transformRectFromIplImage(LinkedList<CvPoint> rectPoints, IplImage image) {

        CvPoint ptTopRight = rectPoints.get(1);
        CvPoint ptBottomRight = rectPoints.get(2);
        CvPoint ptBottomLeft = rectPoints.get(3);
        CvPoint ptTopLeft = rectPoints.get(0);

        double w1 = sqrt( pow(ptBottomRight.x() - ptBottomLeft.x(),2) + pow(ptBottomRight.y() - ptBottomLeft.y(), 2));
        double w2 = sqrt( pow(ptTopRight.x() - ptTopLeft.x(),2) + pow(ptTopRight.y() - ptTopLeft.y(), 2));

        double h1 = sqrt( pow(ptTopRight.x() - ptBottomRight.x(),2) + pow(ptTopRight.y() - ptBottomRight.y(), 2));
        double h2 = sqrt( pow(ptTopLeft.x() - ptBottomLeft.x(),2) + pow(ptTopLeft.y() - ptBottomLeft.y(), 2));

        // Takes the shorter of each pair of opposite edges. For (0,0), (1000,0), (980,1400),
        // (20,1400): top 1000 and bottom 960 give width 960, and both sides are about 1400.1,
        // giving height 1400.
        float maxWidth = (float)Math.min(w1, w2);
        float maxHeight = (float)Math.min(h1, h2);


        // Each object is a native array of four points, and position(i).put writes element i.
        CvPoint2D32f src = new CvPoint2D32f(4);
        CvPoint2D32f dst = new CvPoint2D32f(4);

        src.position(0).put(ptTopLeft.x(), ptTopLeft.y());
        src.position(1).put(ptTopRight.x(), ptTopRight.y());
        src.position(2).put(ptBottomRight.x(), ptBottomRight.y());
        src.position(3).put(ptBottomLeft.x(), ptBottomLeft.y());
        dst.position(0).put(0.0, 0.0);
        dst.position(1).put(maxWidth-1, 0.0);
        dst.position(2).put(maxWidth-1, maxHeight-1);
        dst.position(3).put(0.0, maxHeight-1);

        // Moving position back to 0 matters because JavaCPP passes the address at the current
        // position, and cvGetPerspectiveTransform reads four points from there.
        src.position(0);
        dst.position(0);

        // The canvas size truncates to int, and the destination corners sit at size-1, so the
        // mapped quadrilateral stays inside it.
        IplImage undistorted = IplImage.create((int) maxWidth, (int) maxHeight, image.depth(), image.nChannels());
        CvMat transformMat = cvCreateMat(3, 3, CV_32FC1);
        cvGetPerspectiveTransform(
                src,
                dst,
                transformMat);
        cvWarpPerspective(image, undistorted, transformMat);

        return undistorted;
    }
}
