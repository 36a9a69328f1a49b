/*
 * Maps animation progress through four shifted parabolas, y = 7.1·x², so the value climbs, then
 * dips and recovers in shrinking bounces.
 */
package com.vellatra.eschool.ui.splash;

import android.view.animation.Interpolator;

public class BigBounceInterpolator implements Interpolator {
    /*
    这里我们使用二次函数 y=ax² 来模拟物体下落的运动，分段计算每次弹跳后的曲线。
     */

    private static final float A = 7.1f;

    private static float bounce(float a){
        return a*a*A;
    }

    @Override
    public float getInterpolation(float a) {
        // Stretches the input so 1.0 becomes 1.1226, which lands in the last arc at about 0.994.
        a *= 1.1226f;
        if (a < 0.3535f) {
            return bounce(a);
        }else if (a < 0.7408f) {
            return bounce(a - 0.52719f) + 0.69f;
        }else if (a < 0.9644f) {
            return bounce(a - 0.8526f) + 0.9f;
        } else {
            return bounce(a - 1.0435f) + 0.95f;
        }

    }
}
