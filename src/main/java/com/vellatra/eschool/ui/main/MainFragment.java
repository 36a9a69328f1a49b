/*
 * Home screen holding a ViewPager with PartTimeFragment at page 0 and InternshipFragment at page
 * 1, under a header of two tabs. The text color and underline view of each tab follow the current
 * page, whether it changes by swiping or by tapping a tab. The city label starts from the stored
 * Address_Locality and is updated from AddressActivity's result. The search icon opens
 * SearchActivity.
 */
package com.vellatra.eschool.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.MainPagerAdapter;
import com.vellatra.eschool.ui.search.SearchActivity;
import com.vellatra.eschool.utils.SPUtil;

import java.util.ArrayList;

/**
 * 首页的主界面
 */

public class MainFragment extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView tvCity;
    private TextView tvPartTime,tvInternship;
    private View vP, vI;
    private RelativeLayout rlP,rlI;

    /**
     * Request code used to recognise AddressActivity's result in onActivityResult.
     */
    private static final int ADDRESS_RESULT = 12376;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    tvPartTime.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvInternship.setTextColor(getResources().getColor(R.color.text_black));
                    vP.setVisibility(View.VISIBLE);
                    vI.setVisibility(View.GONE);
                    break;
                case 1:
                    tvInternship.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvPartTime.setTextColor(getResources().getColor(R.color.text_black));
                    vP.setVisibility(View.GONE);
                    vI.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ImageView ivSearch = view.findViewById(R.id.ivMain_search);
        tvCity = view.findViewById(R.id.tvMain_city);
        tvPartTime = view.findViewById(R.id.tvMain_part_time);
        tvInternship = view.findViewById(R.id.tvMain_internship);
        vP = view.findViewById(R.id.vMain_part_time);
        vI = view.findViewById(R.id.vMain_internship);
        viewPager = view.findViewById(R.id.vpMain);
        rlP = view.findViewById(R.id.rlMain_part_time);
        rlI = view.findViewById(R.id.rlMain_internship);
        // The default "上海市" matches the default InternshipFragment uses for its request city, so
        // the label and the requests agree when nothing is stored.
        tvCity.setText(SPUtil.get(getActivity(), "Address_Locality", "上海市"));

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new PartTimeFragment());
        fragments.add(new InternshipFragment());
        // The list order fixes the page indexes that onPageSelected and onClick rely on; the child
        // fragment manager ties the pages to this fragment.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(),fragments));
        viewPager.addOnPageChangeListener(pageChangeListener);

        /**
         * 添加点击事件
         */
        rlP.setOnClickListener(this);
        rlI.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivMain_search:
                startActivity(new Intent(getActivity(),SearchActivity.class));
                break;
            case R.id.rlMain_internship:
                // Sets the page and the header style directly, so a tab tap does not depend on the
                // page listener for its styling.
                viewPager.setCurrentItem(1);
                tvInternship.setTextColor(getResources().getColor(R.color.colorAccent));
                tvPartTime.setTextColor(getResources().getColor(R.color.text_black));
                vP.setVisibility(View.GONE);
                vI.setVisibility(View.VISIBLE);
                break;
            case R.id.rlMain_part_time:
                viewPager.setCurrentItem(0);
                tvPartTime.setTextColor(getResources().getColor(R.color.colorAccent));
                tvInternship.setTextColor(getResources().getColor(R.color.text_black));
                vP.setVisibility(View.VISIBLE);
                vI.setVisibility(View.GONE);
                break;
            case R.id.tvMain_city:
                startActivityForResult(new Intent(getActivity(),AddressActivity.class),ADDRESS_RESULT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null) {
            switch (requestCode) {
                case ADDRESS_RESULT:
                    tvCity.setText(data.getStringExtra("city"));
                    break;
            }
        }
    }
}
