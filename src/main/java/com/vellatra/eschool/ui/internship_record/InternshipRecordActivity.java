/*
 * Hosts a tabbed record screen whose tabs and title come from the "type" intent extra. Favorites
 * gets part-time and internship tabs, part-time gets four status tabs, and any other value gets
 * three internship status tabs. Each tab title is handed to its own InternshipRecordFragment,
 * which uses it to pick the list to load. The TabLayout is bound to the ViewPager, and
 * FragmentTitleAdapter pairs each fragment with its title.
 */
package com.vellatra.eschool.ui.internship_record;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.FragmentTitleAdapter;
import com.vellatra.eschool.base.BaseActivity;

import java.util.ArrayList;

public class InternshipRecordActivity extends BaseActivity {

    /**
     * Read from the "type" extra, which must be present; a missing extra makes it null and the
     * switch below throws NullPointerException.
     */
    private String type;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_internship_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On M and later the layout extends under a white status bar with dark icons. The
                // API 21–22 branch cannot use light-bar icons, so it uses a transparent bar with a
                // stable layout instead.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.WHITE);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar_internship);
        TabLayout tabLayout = findViewById(R.id.tabInternship);
        ViewPager viewPager = findViewById(R.id.vpInternship);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Fixed mode with fill gravity gives every tab an equal share of the width, since all
        // titles are known before the pager is filled.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Only the part-time branch reads the "index" extra, defaulting to 0; for example, index 2
        // opens on "进行中" (in progress).
        int index = 0;
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] mTitles;

        type = getIntent().getStringExtra("type");
        switch (type) {
            case "收藏":
                mTitles = new String[]{"兼职", "实习"};
                toolbar.setTitle("我的收藏");
                break;
            case "兼职":
                mTitles = new String[]{"全部", "已报名", "进行中", "已完成"};
                index = getIntent().getIntExtra("index", 0);
                toolbar.setTitle("兼职报名记录");
                break;
            case "实习":
            default:
                mTitles = new String[]{"已投递", "通知面试", "不合适"};
                toolbar.setTitle("实习投递记录");
                break;
        }

        /**
         * 上面是那些标题和网上获取的数据类型
         */

        for (String title : mTitles) {
            // Fragments and titles both come from mTitles in the same order, so tab i always shows
            // fragment i.
            fragments.add(InternshipRecordFragment.newInstance(title));
        }

        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the requested page exists; for the favorites and internship
        // cases index stays 0.
        viewPager.setCurrentItem(index);
    }
}
