/*
 * Computes the point at fraction t along one path segment for a property animation. The end
 * point's operation code picks a cubic Bézier, a quadratic Bézier, a straight line or a jump, and
 * the result is wrapped with PathPoint.moveTo.
 */
package com.vellatra.eschool.utils.AnimatorPath;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        float x, y;
        float oneMinusT = 1 - t;
        // cubic Bézier curve
        if (endValue.mOperation == 3) {
            // The four cubic weights always sum to one; at t=0.5 they are 0.125, 0.375, 0.375 and
            // 0.125 for start, first control, second control and end.
            x = oneMinusT * oneMinusT * oneMinusT * startValue.mX +
                    3 * t * oneMinusT * oneMinusT * endValue.mControl0X +
                    3 * t * t * oneMinusT * endValue.mControl1X +
                    t * t * t * endValue.mX;
            y = oneMinusT * oneMinusT * oneMinusT * startValue.mY +
                    3 * t * oneMinusT * oneMinusT * endValue.mControl0Y +
                    3 * t * t * oneMinusT * endValue.mControl1Y +
                    t * t * t * endValue.mY;


        // quadratic Bézier curve
        } else if (endValue.mOperation == PathPoint.SECOND_CURVE) {
            x = t * t * endValue.mX + 2 * t * oneMinusT * endValue.mControl0X +
                    oneMinusT * oneMinusT * startValue.mX;
            y = t * t * endValue.mY + 2 * t * oneMinusT * endValue.mControl0Y +
                    oneMinusT * oneMinusT * startValue.mY;

        // straight line
        } else if (endValue.mOperation == 1) {
            x = startValue.mX + t * (endValue.mX - startValue.mX);
            y = startValue.mY + t * (endValue.mY - startValue.mY);

        } else {
            // Any other operation code jumps to the end coordinates for every t, even t=0.
            x = endValue.mX;
            y = endValue.mY;

        }
        return PathPoint.moveTo(x, y);
    }
}
