/*
 * Hosts the company screen: a collapsing header with the company name and logo, a certified badge,
 * and two tabs backed by CompanyDetailFragment and CompanyListFragment. It reads the job detail
 * and a user id from the hosting CompanyActivity's intent, builds both tabs, and then asks the
 * presenter for the full company info by company id. When the presenter answers through
 * toComplete, the badge is toggled and the Company is forwarded to the overview tab. A presenter
 * must be injected through setPresenter before the view is created, and its requests are cancelled
 * in onPause.
 */
package com.vellatra.eschool.ui.company;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.FragmentTitleAdapter;
import com.vellatra.eschool.data.Company;
import com.vellatra.eschool.data.PartTimeDetail;
import com.vellatra.eschool.utils.DensityUtil;

import java.util.ArrayList;

public class CompanyFragment extends Fragment implements CompanyContract.View {

    /**
     * Set through setPresenter; initView and onPause call it without a null check, so it must be
     * set first.
     */
    private CompanyContract.Presenter presenter;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView ivLogo;
    private LinearLayout lyAuthor;

    private String[] mTitles;
    private ArrayList<Fragment> fragments;
    /**
     * The overview tab, kept so that toComplete can hand it the loaded Company.
     */
    private CompanyDetailFragment fragment;
    private String title;

    /**
     * The arguments are empty; all inputs come from the host activity's intent.
     */
    public static CompanyFragment newInstance() {
        Bundle args = new Bundle();
        CompanyFragment fragment = new CompanyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        presenter.start();

        viewPager = view.findViewById(R.id.vpCompany);
        tabLayout = view.findViewById(R.id.tabCompany);
        ivLogo = view.findViewById(R.id.ivCompany_logo);
        lyAuthor = view.findViewById(R.id.lyCompany_author);
        Toolbar toolbar = view.findViewById(R.id.toolbar_company);
        CollapsingToolbarLayout collapsing = view.findViewById(R.id.collapsing_company);

        // The cast requires a CompanyActivity host, whose intent carries the "data" and "userId"
        // extras and which receives the toolbar as its action bar.
        CompanyActivity activity = (CompanyActivity) getActivity();

        collapsing.setCollapsedTitleTextColor(Color.WHITE);
        collapsing.setExpandedTitleMarginBottom(DensityUtil.dip2px(getActivity(), 30));
        PartTimeDetail detail = activity.getIntent().getParcelableExtra("data");
        String id = activity.getIntent().getStringExtra("userId");
        title = detail.getCompanyname();
        collapsing.setTitle(title);
        Glide.with(this)
                .load(detail.getLogo())
                .into(ivLogo);
        // A single space blanks the toolbar's own title, so the company name shows only through
        // the collapsing layout.
        toolbar.setTitle(" ");
        activity.setSupportActionBar(toolbar);
        // The navigation button closes the whole activity.
        toolbar.setNavigationOnClickListener(v -> activity.finish());

        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs follow the pager and take their labels from its adapter once one is set below.
        tabLayout.setupWithViewPager(viewPager);

        // Titles pair by index with the fragments list: index 0 is the overview and index 1 is the
        // reviews tab.
        mTitles = new String[]{"公司概况", "用户评价"};
        fragments = new ArrayList<>();
        fragment = new CompanyDetailFragment();
        fragments.add(fragment);
        // The reviews tab gets the job detail and the user id as arguments, so it can load and
        // sign its own review request.
        fragments.add(CompanyListFragment.newInstance(detail, id));
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getChildFragmentManager(), fragments, mTitles);

        viewPager.setAdapter(adapter);

        // The company request is sent only after the overview tab has been created, so toComplete
        // has a fragment to update.
        if (detail != null) presenter.getData(detail.getCompanyid());
    }


    @Override
    public void setPresenter(CompanyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the company request if the user leaves before it returns.
        presenter.stop();
    }

    @Override
    public void toComplete(Company company) {
        // An uncertified company uses INVISIBLE rather than GONE, so the badge keeps its space in
        // the header.
        if (company.getIsauth().equals("已认证")) {
            lyAuthor.setVisibility(View.VISIBLE);
        } else {
            lyAuthor.setVisibility(View.INVISIBLE);
        }
        // The overview tab applies the Company now, or when its views are created.
        if (fragment != null) fragment.setViews(company);
    }
}
