package com.vellatra.eschool.utils.AnimatorPath;

import android.animation.TypeEvaluator;

/**
 * The segment's shape and control points come from endValue. startValue supplies only its
 * coordinates.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        float x, y;
        float oneMiunsT = 1 - t;
        // cubic Bézier curve
        if (endValue.mOperation == 3) {
            // At t=0 this gives the start point and at t=1 the end point. At t=0.5 the weights are
            // 1/8, 3/8, 3/8 and 1/8.
            x = oneMiunsT * oneMiunsT * oneMiunsT * startValue.mX +
                    3 * t * oneMiunsT * oneMiunsT * endValue.mContorl0X +
                    3 * t * t * oneMiunsT * endValue.mContorl1X +
                    t * t * t * endValue.mX;
            y = oneMiunsT * oneMiunsT * oneMiunsT * startValue.mY +
                    3 * t * oneMiunsT * oneMiunsT * endValue.mContorl0Y +
                    3 * t * t * oneMiunsT * endValue.mContorl1Y +
                    t * t * t * endValue.mY;


        // quadratic Bézier curve
        } else if (endValue.mOperation == PathPoint.SECOND_CURVE) {
            x = t * t * endValue.mX + 2 * t * oneMiunsT * endValue.mContorl0X +
                    oneMiunsT * oneMiunsT * startValue.mX;
            y = t * t * endValue.mY + 2 * t * oneMiunsT * endValue.mContorl0Y +
                    oneMiunsT * oneMiunsT * startValue.mY;

        // straight line
        } else if (endValue.mOperation == 1) {
            x = startValue.mX + t * (endValue.mX - startValue.mX);
            y = startValue.mY + t * (endValue.mY - startValue.mY);

        } else {
            x = endValue.mX;
            y = endValue.mY;

        }
        return PathPoint.moveTo(x, y);
    }
}
