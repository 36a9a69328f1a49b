/*
 * Binds each job from a company's job list into a list row by copying its name, date, salary and
 * address into four text views; the layout, the list and the view holders come from the
 * CommonAdapter base.
 */
package com.vellatra.eschool.adapter;

import android.content.Context;

import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Company;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

public class CompanyAdapter extends CommonAdapter<Company.JobInfoListBean> {

    public CompanyAdapter(Context context, int layoutId, List<Company.JobInfoListBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Company.JobInfoListBean job, int position) {
        holder.setText(R.id.tvSimple_title,job.getJobname());
        holder.setText(R.id.tvSimple_time,job.getJobdate());
        holder.setText(R.id.tvSimple_money,job.getSalary());
        holder.setText(R.id.tvSimple_city,job.getAddress());
    }
}
