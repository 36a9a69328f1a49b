/*
 * Binds each Main job entry into a row that shows the company block in place of the plain icon,
 * filling the title, date, salary, page views, address, company name and company logo.
 */
package com.vellatra.eschool.adapter;

import android.content.Context;
import android.view.View;

import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Main;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

public class MainAdapter extends CommonAdapter<Main> {
    public MainAdapter(Context context, int layoutId, List<Main> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Main main, int position) {
        // The same row layout is used with the icon hidden and the company section shown.
        holder.getView(R.id.ivSimple_icon).setVisibility(View.GONE);
        holder.getView(R.id.rlSimple).setVisibility(View.VISIBLE);
        holder.setText(R.id.tvSimple_title, main.getName());
        holder.setText(R.id.tvSimple_time, main.getDate());
        holder.setText(R.id.tvSimple_money, main.getSalary());
        holder.setText(R.id.tvSimple_pv, main.getpV());
        holder.setText(R.id.tvSimple_address, main.getAddress());
        holder.setText(R.id.tvSimple_company, main.getCompanyName());
        holder.setImageView(R.id.ivSimple_company, main.getLogo());
        // A name that is a single space marks a placeholder row, and only real rows get the fire
        // icon beside the view count.
        if (!main.getName().equals(" "))//占位符
            holder.setImageResource(R.id.ivSimple_pv,R.mipmap.fire);
    }
}
