package com.vellatra.eschool.weight.photopicker.event;

import com.vellatra.eschool.weight.photopicker.entity.Photo;

/**
 * isSelected, getSelectedItemCount and toggleSelection should stay consistent. After
 * clearSelection the count is zero.
 */
public interface Selectable {

    /**
     * 检查该图片是否被选择
     *
     * @param photo 图片
     */
    boolean isSelected(Photo photo);

    /**
     * 切换图片被选择状态
     *
     * @param photo 图片
     */
    void toggleSelection(Photo photo);

    /**
     * 选中的图片个数
     */
    int getSelectedItemCount();

    /**
     * 清空选择的图片
     */
    void clearSelection();
}
