/*
 * Callback carrying darkness and blur flags, corner points, two scales and an integer.
 */
package com.bellebex.kwitki.listeners;

import android.graphics.Point;

import java.util.LinkedList;

public interface AnalyzePhotoListener {
    void onAnalyzePhotoFinished(boolean p_dark, boolean p_blurry, LinkedList<Point> p_points, float p_myScaleX, float p_myScaleY, int diff);
}
