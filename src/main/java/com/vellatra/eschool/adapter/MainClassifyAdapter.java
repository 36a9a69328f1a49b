/*
 * Shows up to ten job categories as icon-and-title tiles, using the category's own picture address
 * when it has one and a bundled icon chosen by position when it does not.
 */
package com.vellatra.eschool.adapter;

import android.content.Context;

import com.vellatra.eschool.R;
import com.vellatra.eschool.data.MainClassify;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

public class MainClassifyAdapter extends CommonAdapter<MainClassify> {
    public MainClassifyAdapter(Context context, int layoutId, List<MainClassify> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MainClassify mainClassify, int position) {
        if (mainClassify.getKindPic() != null && !mainClassify.getKindPic().equals("")) {
            holder.setImageView(R.id.ivSimple_icon, mainClassify.getKindPic());
        } else {
            // Positions past the end of the bundled array reuse the first icon; because
            // getItemCount caps rows at 10 and getMainImages holds 10 entries, positions here stay
            // within the array.
            if (position >= MainClassify.getMainImages().length)
                holder.setImageResource(R.id.ivSimple_icon, MainClassify.getMainImages()[0]);
            else
                holder.setImageResource(R.id.ivSimple_icon, MainClassify.getMainImages()[position]);
        }
        holder.setText(R.id.tvSimple_title, mainClassify.getKind());
    }

    @Override
    public int getItemCount() {
        // At most ten tiles are shown: with 15 categories only 10 appear, and with 4 all 4 appear.
        return super.getItemCount()<10?super.getItemCount():10;
    }
}
