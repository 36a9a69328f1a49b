package com.vellatra.eschool.ui.resume_editor;

import android.content.Context;

import com.vellatra.eschool.R;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends CommonAdapter<String> {

    private ArrayList<String> name;

    LabelAdapter(Context context, int layoutId, List<String> datas, ArrayList<String> name) {
        super(context, layoutId, datas);
        this.name = name;
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        boolean is = false;
        if (name.size() > 0) {
            for (String n : name) {
                if (n.equals(s)) {
                    is = true;
                }
            }
        }

        if (is) {
            holder.setChecked(R.id.vCheck, s, true);
        } else {
            holder.setChecked(R.id.vCheck, s, false);
        }

    }

    public void setName(ArrayList<String> name) {
        this.name = name;
    }
}
