/*
 * Binds Record items to rows showing title, time, money, city and icon, plus a nested RecyclerView
 * of the record's label strings. The nested list is laid out by FlexboxLayoutManager and filled by
 * ResumeLabelAdapter, and the class is marked @Deprecated.
 */
package com.vellatra.eschool.ui.internship_record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Record;
import com.vellatra.eschool.ui.resume.ResumeLabelAdapter;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

@Deprecated
public class RecordAdapter extends CommonAdapter<Record> {
    RecordAdapter(Context context, int layoutId, List<Record> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Record record, int position) {
        holder.setText(R.id.tvSimple_title, record.getTitle());
        holder.setText(R.id.tvSimple_time, record.getTime());
        holder.setText(R.id.tvSimple_money, record.getMoney());
        holder.setText(R.id.tvSimple_city, record.getCity());
        holder.setImageResource(R.id.ivSimple_icon, record.getIcon());
        RecyclerView recyclerView = holder.getView(R.id.rvSimple);
        // A new layout manager and adapter are created on every bind, so a recycled row's nested
        // list is fully replaced with this record's labels.
        recyclerView.setLayoutManager(new FlexboxLayoutManager(mContext));
        ResumeLabelAdapter adapter = new ResumeLabelAdapter(mContext, R.layout.simple_record_label_list, record.getList(), 2);
        recyclerView.setAdapter(adapter);
    }
}
