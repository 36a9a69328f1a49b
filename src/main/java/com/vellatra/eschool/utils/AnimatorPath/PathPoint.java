package com.vellatra.eschool.utils.AnimatorPath;

/**
 * A point of an AnimatorPath: where the segment ends, how it gets there (mOperation: 0 jump, 2
 * quadratic Bézier curve; PathEvaluator also knows 1 straight line and 3 cubic Bézier curve) and
 * its control points.
 */
public class PathPoint {
    static final int MOVE = 0;
    static final int SECOND_CURVE = 2;

    public float mX, mY;
    public float mControl0X, mControl0Y;
    public float mControl1X, mControl1Y;
    public int mOperation;

    private PathPoint(int operation, float x, float y) {
        mOperation = operation;
        mX = x;
        mY = y;
    }

    private PathPoint(float c0X, float c0Y, float x, float y) {
        this(SECOND_CURVE, x, y);
        mControl0X = c0X;
        mControl0Y = c0Y;
    }

    /**
     * A point reached by jumping straight to (x, y).
     */
    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, x, y);
    }

    /**
     * A point reached along a quadratic Bézier curve with the control point (c0X, c0Y).
     */
    public static PathPoint secondBesselCurveTo(float c0X, float c0Y, float x, float y) {
        return new PathPoint(c0X, c0Y, x, y);
    }
}
