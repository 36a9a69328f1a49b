/*
 * Renders label strings in one of two styles chosen by the type flag: 1 adds the prefix "# " to
 * each, and any other value shows the text as it is and hides empty entries.
 */
package com.vellatra.eschool.ui.resume;

import android.content.Context;

import com.vellatra.eschool.R;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

public class ResumeLabelAdapter extends CommonAdapter<String> {

    private int type;
    public ResumeLabelAdapter(Context context, int layoutId, List<String> datas, int type) {
        super(context, layoutId, datas);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        if (type == 1) {
            holder.setText(R.id.tvSimple_title, "# " + s);
        } else {
            // Visibility is set in both branches because a reused view may still carry the hidden
            // state from an earlier empty item.
            if (s.equals("")) {
                holder.setVisible(R.id.tvSimple_title, false);
            } else {
                holder.setVisible(R.id.tvSimple_title, true);
                holder.setText(R.id.tvSimple_title, s);
            }
        }
    }
}
