/*
 * Hosts password login and code login as two fixed tabs over a ViewPager. It implements
 * OnLoginListener so either fragment can show or hide one shared loading dialog and close this
 * screen after a login. The toolbar's back arrow also finishes it.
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
import com.vellatra.eschool.interfaces.OnLoginListener;
import com.vellatra.eschool.utils.SimulateDialog;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements OnLoginListener {
    /**
     * Created lazily on the first showLoading and then reused. It stays null until then, which is
     * why onDismiss checks for null.
     */
    private SimulateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.WHITE);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar_login);
        TabLayout tabLayout = findViewById(R.id.tabLogin);
        ViewPager viewPager = findViewById(R.id.vpLogin);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());
        toolbar.setTitle("登录");
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs take their labels from the pager's adapter, so the order of the fragments must
        // match mTitles: index 0 is password login, index 1 is code login.
        tabLayout.setupWithViewPager(viewPager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] mTitles = new String[]{"密码登录", "验证码登录"};
        fragments.add(LoginFragment.newInstance("", ""));
        fragments.add(LoginCodeFragment.newInstance("", ""));
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(adapter);
        // The screen opens on the password tab.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void onFinish() {
        LoginActivity.this.finish();
    }

    @Override
    public void showLoading() {
        if (dialog == null) {
            dialog = new SimulateDialog(this);
            // loading() is called once, when the dialog is created. Later calls only show the same
            // dialog again.
            dialog.loading();
        }
        dialog.show();
    }

    @Override
    public void onDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
