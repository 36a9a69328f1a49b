/*
 * Binds each label string to a row whose vCheck control shows the label and is checked when the
 * same string is in the checks list given at construction or later through setChecks.
 */
package com.vellatra.eschool.ui.resume_editor;

import android.content.Context;

import com.vellatra.eschool.R;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends CommonAdapter<String> {

    private ArrayList<String> checks;

    LabelAdapter(Context context, int layoutId, List<String> datas, ArrayList<String> checks) {
        super(context, layoutId, datas);
        this.checks = checks;
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        // Every entry is compared, with no early exit. An empty list leaves every row unchecked,
        // and checks must not be null because size() is called on it.
        boolean checked = false;
        if (checks.size() > 0) {
            for (String n : checks) {
                if (n.equals(s)) {
                    checked = true;
                }
            }
        }

        if (checked) {
            holder.setChecked(R.id.vCheck, s, true);
        } else {
            holder.setChecked(R.id.vCheck, s, false);
        }

    }

    public void setChecks(ArrayList<String> checks) {
        this.checks = checks;
    }
}
