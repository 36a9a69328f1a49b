package com.vellatra.eschool.weight.photopicker.event;

import com.vellatra.eschool.weight.photopicker.entity.Photo;

/**
 * The boolean result lets the implementation refuse a check, for example once selectCount reaches
 * a limit.
 */
public interface OnItemCheckListener {
    /**
     * 选择某个图片的时候回调
     *
     * @param position    图片索引
     * @param photo       当前选择的图片
     * @param selectCount 选中的图片数
     * @return 是否选择
     */
    boolean onItemCheck(int position, Photo photo, int selectCount);
}
