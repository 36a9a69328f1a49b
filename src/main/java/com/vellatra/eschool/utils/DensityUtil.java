package com.vellatra.eschool.utils;

import android.content.Context;

/**
 * Unit conversion for the screen's density.
 */
public class DensityUtil {

    /**
     * dp to px, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
