/*
 * Draws four draggable corner markers over an image and fills the quadrilateral joining them with
 * translucent white, so the user can adjust a detected document outline. Touches go from
 * onTouchEvent to a GestureDetector, whose onDown picks the marker near the finger. Later
 * ACTION_MOVE events shift that marker by the finger's movement, clamped by validateNewPosition,
 * and ACTION_UP or ACTION_CANCEL releases it. The public points list, currentlyMovedPoint and
 * lastTouchPoint are the shared state between these steps. The static listener is told when a drag
 * begins and ends and when a double tap happens.
 */
package com.bellebex.kwitki.imageProcessing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.kwitki.R;

import java.util.LinkedList;

public class KWDocumentRectView extends View {
    Paint paintForLines = new Paint();
    Paint paintForCircles = new Paint();
    Paint whiteRect = new Paint();
    Path path = new Path();
    /**
     * Index 0 is drawn with the top-left bitmap, 1 top-right, 2 bottom-right and 3 bottom-left.
     * While null, touches and drawing are skipped; otherwise it must hold at least four points.
     */
    public LinkedList<Point> points = null;
    public float scale = 1;
    /**
     * -1 means no image height has been set yet, so no scale is computed.
     */
    private float imageHeight = -1;
    /**
     * Index into points of the marker being dragged, or -1 when no drag is in progress.
     */
    private int currentlyMovedPoint = -1;
    /**
     * Raw finger position from the previous event; each move adds the difference from it to the
     * marker.
     */
    private Point lastTouchPoint = null;
    /**
     * Static, so one listener is shared by every instance of this view, and setting it on one
     * instance replaces it for all.
     */
    private static DocumentsRectTouchesListener documentsRectTouchesListener;
    GestureDetector gestureDetector;
    private int pointCircleRadius = 5;
    private int padding;
    private float myScaleX = 0, myScaleY = 0;
    private int diff = 0;
    private Bitmap pointTL, pointTR, pointBL, pointBR;

    float screenDensity;

    public KWDocumentRectView(Context context) {
        super(context);

        // 30 dp converted to pixels, for example 90 px at density 3; markers are kept this far
        // inside each edge.
        padding = getGoodPosition(30,context);

        paintForLines.setColor(Color.YELLOW);
        paintForLines.setStrokeWidth(3);
        paintForLines.setAntiAlias(true);

        paintForCircles.setColor(Color.BLUE);
        paintForCircles.setStrokeWidth(2);
        paintForCircles.setStyle(Paint.Style.FILL_AND_STROKE);
        paintForCircles.setAntiAlias(true);

        whiteRect.setColor(Color.argb(50,255,255,255));
        whiteRect.setStyle(Paint.Style.FILL);
        whiteRect.setAntiAlias(true);

        // The four marker bitmaps are decoded once here and reused on every draw.
        pointTL = BitmapFactory.decodeResource(getResources(), R.drawable.point_tl);
        pointTR = BitmapFactory.decodeResource(getResources(), R.drawable.point_tr);
        pointBL = BitmapFactory.decodeResource(getResources(), R.drawable.point_bl);
        pointBR = BitmapFactory.decodeResource(getResources(), R.drawable.point_br);

        gestureDetector = new GestureDetector(context, new GestureListener());
        screenDensity = getResources().getDisplayMetrics().density;
        // Compound assignment truncates to int, for example 5 * 2.625 = 13.125 becomes 13.
        pointCircleRadius *= screenDensity;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (imageHeight != -1)
        {
            // Scale is the laid-out height over the image height, for example 1200 / 2400 = 0.5;
            // redraws only when it changes.
            float curScale = getLayoutParams().height / imageHeight;
            if (curScale != scale)
            {
                scale = curScale;
                invalidate();
            }
        }
    }

    public void setImageHeight(float p_imageHeight) {
        imageHeight = p_imageHeight;
        if (imageHeight != -1)
        {
            // Same computation as onLayout, run immediately; getLayoutParams() must already be
            // non-null when this is called.
            float curScale = getLayoutParams().height / imageHeight;
            if (curScale != scale)
            {
                scale = curScale;
                invalidate();
            }
        }
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setDocumentsRectTouchesListener(DocumentsRectTouchesListener p_listener) {
        documentsRectTouchesListener = p_listener;
    }

    public DocumentsRectTouchesListener getDocumentsRectTouchesListener() {
        return documentsRectTouchesListener;
    }

    public void removeDocumentsRectTouchesListener() {
        documentsRectTouchesListener = null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean retVal = false;
        if (points != null) {
            // Touch coordinates are truncated to whole pixels to match the integer Point fields.
            int curX = (int) event.getX();
            int curY = (int) event.getY();
            Point curPoint = new Point(curX, curY);

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    //Update the position of current point only if we've got any point to move in our hands
                    if (currentlyMovedPoint != -1) {

                        Point newPosition = new Point();
                        // Moves by the finger's delta, not to the finger, for example marker
                        // (100,100), last touch (300,300), new touch (310,295) gives (110,95)
                        // before clamping.
                        newPosition.x = points.get(currentlyMovedPoint).x + curPoint.x - lastTouchPoint.x;
                        newPosition.y = points.get(currentlyMovedPoint).y + curPoint.y - lastTouchPoint.y;
                        newPosition = validateNewPosition(newPosition, currentlyMovedPoint);
                        points.get(currentlyMovedPoint).x = newPosition.x;
                        points.get(currentlyMovedPoint).y = newPosition.y;
                        // Stores the raw touch even when the marker was clamped, so after hitting
                        // a limit the marker no longer sits under the finger.
                        lastTouchPoint = curPoint;

                        invalidate();
                        // Returning here keeps drag moves away from the gesture detector.
                        return true;
                    }
                    break;
                }


                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    //At the end of our touch action release the point we've been playing with.
                    if (currentlyMovedPoint != -1) {
                        // The drag is released before the listener runs, so a listener reading the
                        // state already sees no marker held.
                        currentlyMovedPoint = -1;
                        if (documentsRectTouchesListener != null)
                            documentsRectTouchesListener.onDraggingEnded();
                        return true;
                    }
                    break;
                }

                default:
                    break;
            }

            // ACTION_DOWN and moves with no marker held reach the detector here, which is how
            // onDown starts a drag and double taps are found.
            retVal = gestureDetector.onTouchEvent(event);
        }
        return retVal;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            boolean retVal = false;
            int curX = (int) e.getX();
            int curY = (int) e.getY();
            Point curPoint = new Point(curX, curY);

            if (currentlyMovedPoint == -1) {
                //Search for a nearby point to point down on and set this point to be the moved one
                for (int i = 0; i < 4; i++) {
                    // Markers are tested in index order and the first within range wins; the
                    // threshold applies density twice, for example radius 10 at density 2 gives 10
                    // * 4 * 2 = 80 px.
                    if (getDistBetween2Points(curPoint, points.get(i)) < (pointCircleRadius*4)*screenDensity) {
                        currentlyMovedPoint = i;
                        lastTouchPoint = curPoint;
                        if (documentsRectTouchesListener != null)
                            documentsRectTouchesListener.onDraggingBegan();
                        retVal = true;
                        break;
                    }
                }
                // True is returned whether or not a marker was hit, because GestureDetector only
                // reports later gestures such as double taps after onDown returns true.
                retVal = true;
            } else {
                retVal = true;
            }

            return retVal;
        }

        /**
         * Set some actions when double tapping
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            boolean retVal = false;

            if(documentsRectTouchesListener != null) {
                documentsRectTouchesListener.onDoubleTap();
                retVal = true;
            }
            return retVal;
        }
    }

    /**
     * Validates the new position of the point so that it will not move out of the view's padded scope and won't
     * over cross other points.
     * @param newPosition the desired position of the point
     * @param currentlyMovedPoint the current moved point index between 0 to 3 (total 4 points)
     * @return the valid position point
     */
    private Point validateNewPosition(Point newPosition, int currentlyMovedPoint) {

        // The result is a copy, so the caller's point is only changed when it assigns the result
        // back.
        Point retPosition = new Point(newPosition.x, newPosition.y);

        //Means that we are moving one of the points (0 to 3)
        if (currentlyMovedPoint != -1) {
            /**
             * Here we set some restrictions on the new position so that we won't be able to cross
             * 2 points and change their order for example.
             * Also we request that every point can have a minimum offset from each other so that
             * they won't be collapsed and stuck on each other
             */
            if (currentlyMovedPoint == 0) {
                // Keeps at least one pixel of gap from the neighbours, for example dragging point
                // 0 to x = 200 while point 1 is at x = 150 yields 149.
                if (newPosition.x >= points.get(1).x - 1) {
                    retPosition.x = points.get(1).x - 1;
                }
                if (newPosition.y >= points.get(3).y - 1) {
                    retPosition.y = points.get(3).y - 1;
                }
            } else if (currentlyMovedPoint == 1) {
                if (newPosition.x <= points.get(0).x + 1) {
                    retPosition.x = points.get(0).x + 1;
                }
                if (newPosition.y >= points.get(2).y - 1) {
                    retPosition.y = points.get(2).y - 1;
                }
            } else if (currentlyMovedPoint == 2) {
                if (newPosition.x <= points.get(3).x + 1) {
                    retPosition.x = points.get(3).x + 1;
                }
                if (newPosition.y <= points.get(1).y + 1) {
                    retPosition.y = points.get(1).y + 1;
                }
            } else if (currentlyMovedPoint == 3) {
                if (newPosition.x >= points.get(2).x - 1) {
                    retPosition.x = points.get(2).x - 1;
                }
                if (newPosition.y <= points.get(0).y + 1) {
                    retPosition.y = points.get(0).y + 1;
                }
            }

            /**
             * Check that the new position is within the padded bounds of the view
             */
            if (retPosition.x < padding) {
                // The padding clamp runs after the ordering clamp, so when both apply, the padding
                // bound decides the final coordinate.
                retPosition.x = padding;
            } else if (retPosition.x > getWidth() - padding) {
                retPosition.x = getWidth() - padding;
            }

            if (retPosition.y < padding) {
                retPosition.y = padding;
            } else if (retPosition.y > getHeight() - padding) {
                retPosition.y = getHeight() - padding;
            }

        }

        return retPosition;
    }

    /**
     * Used for checking the distance between a touch point and one of the 4 markers
     */
    private double getDistBetween2Points(Point point1, Point point2) {
        // Plain Euclidean distance in pixels, with coordinates widened to double before
        // subtracting and squaring.
        return Math.sqrt(Math.pow(((double) point2.x - (double) point1.x), 2) + Math.pow(((double) point2.y - (double) point1.y), 2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (points != null) {
            for(int i = 0; i < points.size(); i++) {
            }

            for (int i = 0; i < points.size(); i++) {
                // Each bitmap is centred on its point by subtracting half its width and height,
                // using integer division.
                canvas.drawBitmap(pointTL, (float) points.get(0).x-((pointTL.getWidth())/2) , (float) points.get(0).y-((pointTL.getHeight())/2), null);
                canvas.drawBitmap(pointTR, (float) points.get(1).x-((pointTR.getWidth())/2), (float) points.get(1).y-((pointTR.getHeight())/2), null);
                canvas.drawBitmap(pointBR, (float) points.get(2).x-((pointBR.getWidth())/2), (float) points.get(2).y-((pointBR.getHeight())/2), null);
                canvas.drawBitmap(pointBL, (float) points.get(3).x-((pointBL.getWidth())/2), (float) points.get(3).y-((pointBL.getHeight())/2), null);
            }

            // The path is rebuilt on every draw from the current points, so a moved marker is
            // reflected immediately.
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo((float) points.get(0).x, (float) points.get(0).y - 0);
            path.lineTo((float) points.get(1).x, (float) points.get(1).y - 0);
            path.lineTo((float) points.get(2).x, (float) points.get(2).y - 0);
            path.lineTo((float) points.get(3).x, (float) points.get(3).y - 0);
            // The last segment returns to point 0 to close the shape, and the even-odd rule
            // decides which regions of it get filled.
            path.lineTo((float) points.get(0).x, (float) points.get(0).y - 0);
            // whiteRect has alpha 50 out of 255, so the image stays visible through the fill.
            canvas.drawPath(path,  whiteRect);
        }
    }


    public float getMyScaleX() {
        return myScaleX;
    }

    public void setMyScaleX(float myScaleX) {
        this.myScaleX = myScaleX;
    }

    public float getMyScaleY() {
        return myScaleY;
    }

    public void setMyScaleY(float myScaleY) {
        this.myScaleY = myScaleY;
    }

    public void setDiff(int p_diff) {
        this.diff = p_diff;
    }

    public int getDiff() {
        return this.diff;
    }

    /*USED FOR GETTING THE POSITION DEPENDING ON PHONE SIZE*/
    private int getGoodPosition(float position, Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Converts dp to pixels with the resources' display metrics; the Activity cast above
        // throws ClassCastException for any other context.
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, position, getResources().getDisplayMetrics());
    }

    /**
     * Began fires when a down lands near a marker. Ended fires on the up (or cancel) that finishes that drag.
     */
    public interface DocumentsRectTouchesListener {
        void onDraggingBegan();
        void onDraggingEnded();
        void onDoubleTap();
    }
}
