/*
 * Binds one timeline row per item for either education entries or job records. The type passed at
 * construction picks which one, compared against the editor presenter's constants. Each row's edit
 * area forwards its item and position to an optional listener that can be set after construction.
 */
package com.vellatra.eschool.ui.resume;

import android.content.Context;
import android.view.View;

import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.UserJob;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_EDUCATION;
import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_RECORD;

public class ResumeEducationAdapter<T> extends CommonAdapter<T> {

    /**
     * Must match the list's element type: TYPE_EDUCATION casts items to Education and TYPE_RECORD
     * to UserJob, and any other value leaves the texts unset.
     */
    private int type;
    public void setOnEditorListener(OnEditorListener onEditorListener) {
        this.onEditorListener = onEditorListener;
    }
    private OnEditorListener onEditorListener;

    public ResumeEducationAdapter(Context context, int layoutId, List<T> datas, int type) {
        super(context, layoutId, datas);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, T t, int position) {
        if (position == 0) {
            // The first row hides vSimple_top with INVISIBLE, which keeps its space, and later
            // rows show it again because views are reused.
            holder.getView(R.id.vSimple_top).setVisibility(View.INVISIBLE);
        } else {
            holder.setVisible(R.id.vSimple_top, true);
        }
        if (type == TYPE_EDUCATION) {
            Education education = (Education) t;
            holder.setText(R.id.tvSimple_time, education.getStarttime());
            holder.setText(R.id.tvSimple_school, education.getSchool());
            // The content line joins degree and subject with " · ", for example "Bachelor ·
            // Physics".
            holder.setText(R.id.tvSimple_content, education.getEducation() + " · " + education.getSubject());

        } else if (type == TYPE_RECORD) {
            UserJob job = (UserJob) t;
            holder.setText(R.id.tvSimple_time, job.getStarttime() + " - " + job.getEndtime());
            holder.setText(R.id.tvSimple_school, job.getCompany() + " · " + job.getJobname());
            holder.setText(R.id.tvSimple_content, job.getJobdes());
        }

        // The listener field is read at click time, so a listener set later still applies to rows
        // bound earlier.
        holder.setOnClickListener(R.id.lySimple_editor, v -> {
            if (onEditorListener != null) {
                onEditorListener.onClick(t, position);
            }
        });
    }

    public interface OnEditorListener {
        void onClick(Object item, int position);
    }
}
