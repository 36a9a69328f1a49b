/*
 * Callback for a tapped photo; showCamera tells whether the first item is a camera button.
 */
package com.vellatra.eschool.weight.photopicker.event;

import android.view.View;

public interface OnPhotoClickListener {
    /**
     * 点击图片回调
     *
     * @param showCamera 第一个item是否是相机按钮
     */
    void onClick(View v, int position, boolean showCamera);
}
