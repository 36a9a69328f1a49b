/*
 * Shows a loaded Company on the overview tab: trade kind, scale, address, handling time and rate,
 * an HTML description, a clickable job list and up to five pictures. The Company can arrive before
 * or after the views exist. setViews therefore always stores it but fills the views only once they
 * are bound, and initView applies any Company that arrived first. Tapping a job opens the
 * part-time detail screen with that job's id.
 */
package com.vellatra.eschool.ui.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.CompanyAdapter;
import com.vellatra.eschool.adapter.PartTimeDetailAdapter;
import com.vellatra.eschool.data.Company;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;

import java.util.ArrayList;

public class CompanyDetailFragment extends Fragment {

    private TextView tvKind;
    private TextView tvScale;
    private TextView tvAddress;
    private TextView tvP;
    private TextView tvJ;
    private TextView tvMark;
    private TextView tvPic;
    private RecyclerView recyclerView;
    private RecyclerView rvPic;
    /**
     * Last Company passed to setViews, kept so that initView can apply it if it arrived before the
     * view was created.
     */
    private Company company;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_detail, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        tvKind = view.findViewById(R.id.tvCompany_kind);
        tvScale = view.findViewById(R.id.tvCompany_scale);
        tvAddress = view.findViewById(R.id.tvCompany_address);
        tvP = view.findViewById(R.id.tvCompany_p);
        tvJ = view.findViewById(R.id.tvCompany_j);
        tvMark = view.findViewById(R.id.tvCompany_mark);
        tvPic = view.findViewById(R.id.tvCompany_pic);
        recyclerView = view.findViewById(R.id.rvCompany_job);
        rvPic = view.findViewById(R.id.rvCompany_pic);
        // Focus is given to the top text and taken from both lists, so neither list grabs focus
        // when its content is set.
        tvKind.setFocusable(true);
        recyclerView.setFocusable(false);
        rvPic.setFocusable(false);
        // Nested scrolling is switched off for both lists, so they do not run as separate
        // scrollers inside the page.
        recyclerView.setNestedScrollingEnabled(false);
        rvPic.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pictures run in a single horizontal row, while jobs stack vertically.
        rvPic.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Applies a Company that setViews received before these views existed.
        if (company != null) setViews(company);
    }

    /**
     * Stores the Company, then fills the views only if initView has already run; tvKind stands in
     * for all the bound views because initView assigns them together. The Company must be
     * non-null, since its getters are called directly.
     */
    public void setViews(Company company){
        this.company = company;
        if (tvKind != null) {
            tvKind.setText(company.getTradekind());
            tvScale.setText(company.getScale());
            tvAddress.setText(company.getAddress());
            tvP.setText(company.getHandlingtime());
            tvJ.setText(company.getHandlingrate());
            // The description is rendered as HTML and set only when it is non-empty, so a null or
            // empty value leaves the layout's text unchanged.
            if (company.getNcontent() != null && company.getNcontent().length() > 0) {
                tvMark.setText(Html.fromHtml(company.getNcontent()));
            }
            // 设置职位列表
            if (company.getJobInfoList() != null && company.getJobInfoList().size() > 0) {
                // An adapter is set only when there is at least one job; with none, the list keeps
                // whatever adapter it already had.
                CompanyAdapter mAdapter = new CompanyAdapter(getActivity(), R.layout.simple_company_list, company.getJobInfoList());
                recyclerView.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Company.JobInfoListBean>() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, Company.JobInfoListBean o, int position) {
                        Intent intent = new Intent(getActivity(), PartTimeDetailActivity.class);
                        // The detail screen receives the job's id under the key "id".
                        intent.putExtra("id", o.getId());
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Company.JobInfoListBean o, int position) {
                        // Returning false leaves long presses unhandled.
                        return false;
                    }
                });
            }
            // 设置图片
            ArrayList<String> strings = new ArrayList<>();
            // Each of the five picture fields is added only if it is non-null and non-empty,
            // keeping field order; for example, pic1 and pic3 set with pic2 empty gives the list
            // [pic1, pic3].
            if (company.getPic1() != null && !company.getPic1().equals("")) strings.add(company.getPic1());
            if (company.getPic2() != null && !company.getPic2().equals("")) strings.add(company.getPic2());
            if (company.getPic3() != null && !company.getPic3().equals("")) strings.add(company.getPic3());
            if (company.getPic4() != null && !company.getPic4().equals("")) strings.add(company.getPic4());
            if (company.getPic5() != null && !company.getPic5().equals("")) strings.add(company.getPic5());
            // The picture row and its label are shown together only when at least one picture
            // exists, and both are hidden otherwise.
            if (strings.size() > 0) {
                PartTimeDetailAdapter adapter = new PartTimeDetailAdapter(getActivity(), R.layout.simple_image, strings, false);
                rvPic.setAdapter(adapter);
                rvPic.setVisibility(View.VISIBLE);
                tvPic.setVisibility(View.VISIBLE);
            } else {
                rvPic.setVisibility(View.GONE);
                tvPic.setVisibility(View.GONE);
            }

        }

    }
}
