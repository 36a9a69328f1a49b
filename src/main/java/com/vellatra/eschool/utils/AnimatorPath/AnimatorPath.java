package com.vellatra.eschool.utils.AnimatorPath;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path for a property animation: the points in the order they are added, which PathEvaluator
 * interpolates between.
 */
public class AnimatorPath {
    private ArrayList<PathPoint> mPoints = new ArrayList<>();

    /**
     * Jumps to (x, y); the first point of a path.
     */
    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    /**
     * A quadratic Bézier curve from the last point to (x, y) with the control point (c0X, c0Y).
     */
    public void secondBesselCurveTo(float c0X, float c0Y, float x, float y) {
        mPoints.add(PathPoint.secondBesselCurveTo(c0X, c0Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
