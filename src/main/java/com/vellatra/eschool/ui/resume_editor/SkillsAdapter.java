/*
 * Shows skill strings in rows. An empty string only makes lySimple visible. Any other string hides
 * lySimple, sets tvSimple_title and wires ivSimple_delete to report the skill to an optional
 * listener.
 */
package com.vellatra.eschool.ui.resume_editor;

import android.content.Context;

import com.vellatra.eschool.R;
import com.vellatra.eschool.ui.resume.ResumeEducationAdapter;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

public class SkillsAdapter extends CommonAdapter<String> {

    private ResumeEducationAdapter.OnEditorListener onEditorListener;

    SkillsAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    public void setOnEditorListener(ResumeEducationAdapter.OnEditorListener onEditorListener) {
        this.onEditorListener = onEditorListener;
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        if (s.equals("")) {
            holder.setVisible(R.id.lySimple, true);
        } else {
            holder.setVisible(R.id.lySimple, false);
            holder.setText(R.id.tvSimple_title, s);
            holder.setOnClickListener(R.id.ivSimple_delete, v -> {
                if (onEditorListener != null) {
                    // getAdapterPosition is read at click time, so the index reflects any moves
                    // since binding. The listener is looked up on each click, so setting it after
                    // binding still works.
                    onEditorListener.onClick(s, holder.getAdapterPosition());
                }
            });
        }
    }
}
