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
    protected void convert(ViewHolder holder, Company.JobInfoListBean company, int position) {
        holder.setText(R.id.tvSimple_title,company.getJobname());
        holder.setText(R.id.tvSimple_time,company.getJobdate());
        holder.setText(R.id.tvSimple_money,company.getSalary());
        holder.setText(R.id.tvSimple_city,company.getAddress());
    }
}
