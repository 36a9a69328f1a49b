/*
 * Hosts the two password-change screens as tabs in a ViewPager: one changes the password using the
 * old one, the other resets it with a verification code. It also sets a light status bar on newer
 * devices and makes the toolbar's back arrow finish the activity.
 */
package com.vellatra.eschool.ui.login;

import android.graphics.Color;
import android.os.Build;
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

public class UpdatePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();

            // Light status bar icons need API 23, so the white status bar is set only there; the
            // decor view is fetched from Lollipop up but used only in this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.WHITE);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar_update);
        TabLayout tabLayout = findViewById(R.id.tabUpdate);
        ViewPager viewPager = findViewById(R.id.vpUpdate);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle("更改密码");

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        ArrayList<Fragment> fragments = new ArrayList<>();
        // Titles pair with fragments by index, so this order must match the add calls below.
        String[] mTitles = {"密码修改", "验证码修改"};

        fragments.add(UpdatePasswordFragment.newInstance());
        fragments.add(UpdateCodeFragment.newInstance());

        FragmentTitleAdapter adapter = new FragmentTitleAdapter(
                getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(adapter);
        // Opens on the tab that changes the password with the old one.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected int getContentViewId() {
        // Layout holding the toolbar, tabs and pager that onCreate looks up.
        return R.layout.activity_update_password;
    }
}
