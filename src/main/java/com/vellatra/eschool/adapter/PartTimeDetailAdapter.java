/*
 * Shows a list of image addresses, loading each one into the row's image view through Glide,
 * either cropped to a circle or left unchanged according to a flag given when the adapter is
 * created.
 */
package com.vellatra.eschool.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellatra.eschool.R;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

/**
 * 工作详情页面图片显示Adapter
 */
public class PartTimeDetailAdapter extends CommonAdapter<String> {
    /**
     * Fixed for the adapter's lifetime, so every image in it gets the same transform.
     */
    private boolean isCircle;
    public PartTimeDetailAdapter(Context context, int layoutId, List<String> datas,boolean isCircle) {
        super(context, layoutId, datas);
        this.isCircle=isCircle;
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        Glide.with(mContext).load(s).apply(isCircle?RequestOptions.circleCropTransform():RequestOptions.noTransformation()).into((ImageView) holder.getView(R.id.ivSimple_icon));
    }
}
