/*
 * Shows study photos from a list of URL strings, where the value "0" marks the add-photo cell
 * instead of an image. Other entries load through Glide with rounded corners and center crop, and
 * fall back to white both while loading and on error.
 */
package com.vellatra.eschool.ui.resume;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellatra.eschool.R;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ResumeImageAdapter extends CommonAdapter<String> {

    ResumeImageAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        if (s.equals("0")) {
            holder.setVisible(R.id.ivSimple_add, true);
            // Clearing first cancels any Glide load still pending on this reused view, so that
            // load cannot replace the add-cell background later.
            Glide.with(mContext).clear((ImageView) holder.getView(R.id.ivSimple_icon));
            holder.setImageResource(R.id.ivSimple_icon, R.drawable.shape_theme);
        } else {
            // Corner radius is 16 with margin 0; the add icon is hidden again because this view
            // may have shown the add cell before.
            ImageView imageView = holder.getView(R.id.ivSimple_icon);
            Glide.with(mContext)
                    .load(s)
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCornersTransformation(16, 0))
                            .centerCrop()
                            .placeholder(R.color.white)
                            .error(R.color.white))
                    .into(imageView);
            holder.setVisible(R.id.ivSimple_add, false);
        }
    }
}
