/*
 * Binds Collection records to list rows, filling title, date, address and a status column whose
 * text depends on the adapter's type. For "兼职" (part-time) and "实习" (internship), the record's job
 * state code becomes a status label. For any other type, such as the "收藏" passed by the favorites
 * list, the salary is shown instead. The evaluation view is hidden in every branch; a click on it
 * would open EvaluationActivity with the record's id and user id.
 */
package com.vellatra.eschool.ui.internship_record;

import android.content.Context;
import android.content.Intent;

import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Collection;
import com.vellatra.eschool.ui.apply.EvaluationActivity;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.List;

public class CollectionAdapter extends CommonAdapter<Collection> {

    /**
     * Set once at construction and switched on in convert, so it must be non-null; a switch on a
     * null String throws NullPointerException.
     */
    private String type;

    CollectionAdapter(Context context, int layoutId, List<Collection> datas, String type) {
        super(context, layoutId, datas);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, final Collection collection, int position) {
        holder.setText(R.id.tvSimple_title, collection.getJobname());
        holder.setText(R.id.tvSimple_time, collection.getJobDate());

        switch (type) {
            case "兼职":
                // Part-time codes map as "1" applying, "2" admitted, "3" wage paid and "4" done.
                // Any other value shows "结束" (ended). getJobstate must not return null here, or
                // the switch throws.
                switch (collection.getJobstate()) {
                    case "1":
                        holder.setText(R.id.tvSimple_money, "申请中");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                    case "2":
                        holder.setText(R.id.tvSimple_money, "录取");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                    case "3":
                        holder.setText(R.id.tvSimple_money, "工资支付");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                    case "4":
                        holder.setText(R.id.tvSimple_money, "完成");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                    default:
                        holder.setText(R.id.tvSimple_money, "结束");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                }
                break;
            case "实习":
                // Internship codes map as "1" sent, "2" interview notice and "3" unsuitable. Every
                // other code, including "4", falls to "结束" (ended).
                switch (collection.getJobstate()) {
                    case "1":
                        holder.setText(R.id.tvSimple_money, "已投递");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                    case "2":
                        holder.setText(R.id.tvSimple_money, "通知面试");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                    case "3":
                        holder.setText(R.id.tvSimple_money, "不合适");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                    default:
                        holder.setText(R.id.tvSimple_money, "结束");
                        holder.setVisible(R.id.tvSimple_evaluation, false);
                        break;
                }
                break;
            default:
                // Rows from the favorites list land here and show the salary text in the status
                // column.
                holder.setText(R.id.tvSimple_money, collection.getSalary());
                holder.setVisible(R.id.tvSimple_evaluation, false);
                break;
        }

        holder.setText(R.id.tvSimple_city, collection.getAddress());
        // The lambda captures this row's collection, so the ids sent are those of the item bound
        // at this position, even after the row view is recycled.
        holder.setOnClickListener(R.id.tvSimple_evaluation, v -> {
            Intent intent = new Intent(mContext, EvaluationActivity.class);
            intent.putExtra("jId", collection.getId());
            intent.putExtra("uId", collection.getuId());
            mContext.startActivity(intent);
        });
    }
}
