/*
 * Renders the evaluations of a company as list rows, each showing the author's picture and name,
 * the review text, the date part of its stamp, a star rating and a "useful" counter. Whether the
 * item is liked picks the thumb icon and text colour. Taps are passed to an optional listener set
 * through setOnFabulousClickListener.
 */
package com.vellatra.eschool.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.RatingBar;

import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Evaluation;
import com.vellatra.eschool.interfaces.OnFabulousClickListener;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

public class CompanyEvaAdapter extends CommonAdapter<Evaluation> {
    /**
     * Optional; when it is null, row taps do nothing.
     */
    private OnFabulousClickListener<Evaluation> onFabulousClickListener;

    public void setOnFabulousClickListener(OnFabulousClickListener<Evaluation> onFabulousClickListener) {
        this.onFabulousClickListener = onFabulousClickListener;
    }

    public CompanyEvaAdapter(Context context, int layoutId, List<Evaluation> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Evaluation evaluation, int position) {
        holder.setImageView(R.id.ivSimple_icon, evaluation.getUserpic());
        holder.setText(R.id.tvSimple_name, evaluation.getUsername());
        holder.setText(R.id.tvSimple_content, evaluation.getReview());
        // The date is the text before the first space. If the first space is at index 10, then i
        // is 10 and the first 11 characters are kept, trailing space included. If there is no
        // space, i is -1 and the text is empty.
        int i = evaluation.getStamp().indexOf(" ");
        holder.setText(R.id.tvSimple_time, evaluation.getStamp().substring(0, i + 1));//只保留年月日
        holder.setText(R.id.tvSimple_fabulous, String.format("有用(%s)", evaluation.getSupport()));
        // Liked items get the filled icon and orange text, all others the grey icon and grey text.
        if (evaluation.isLike()) {
            holder.setImageResource(R.id.ivSimple_fabulous, R.mipmap.fabulous_1);
            holder.setTextAndColor(R.id.tvSimple_fabulous, String.format("有用(%s)", evaluation.getSupport()), Color.parseColor("#F04F28"), 0);
        } else {
            holder.setImageResource(R.id.ivSimple_fabulous, R.mipmap.fabulous_2);
            holder.setTextAndColor(R.id.tvSimple_fabulous, String.format("有用(%s)", evaluation.getSupport()), Color.parseColor("#888888"), 0);
        }
        RatingBar bar = holder.getView(R.id.rbSimple);
        // The score string must parse as a float, or binding throws.
        bar.setRating(Float.parseFloat(evaluation.getScore()));
        // A tap anywhere on the row reports the id, the item and its position; the adapter itself
        // changes neither the like state nor the count.
        holder.setOnClickListener(R.id.lySimple, v -> {
            if (onFabulousClickListener != null)
                onFabulousClickListener.onClick(evaluation.getId(), evaluation, position);
        });
    }
}
