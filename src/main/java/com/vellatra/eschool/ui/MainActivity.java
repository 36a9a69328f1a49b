/*
 * Start screen: on a first launch it opens the guide and closes itself; otherwise it shows two
 * pages, the home and my fragments, in a ViewPager with tabs.
 */
package com.vellatra.eschool.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.MainPagerAdapter;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.ui.main.MainFragment;
import com.vellatra.eschool.ui.main.MyFragment;
import com.vellatra.eschool.ui.splash.GuideActivity;
import com.vellatra.eschool.utils.SPUtil;

import java.util.ArrayList;

/**
 * 启动页：底部两个标签，首页和我的；第一次启动先打开引导页
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so a device with nothing stored counts as a first launch.
        boolean isFirst = SPUtil.get(this, "isFirst", true);
        if (isFirst) {
            startActivity(new Intent(this, GuideActivity.class));
            // Without the return, the pager setup below would still run on a screen that is
            // closing.
            finish();
            return;
        }

        ViewPager viewPager = findViewById(R.id.vpHome);
        TabLayout tabLayout = findViewById(R.id.tabHome);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new MyFragment());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));

        tabLayout.setupWithViewPager(viewPager);
        // MainPagerAdapter gives no page titles, so setupWithViewPager makes untitled tabs and the
        // texts are set afterwards; tabs 0 and 1 exist because exactly two fragments were added.
        tabLayout.getTabAt(0).setText("首页");
        tabLayout.getTabAt(1).setText("我的");
    }
}
