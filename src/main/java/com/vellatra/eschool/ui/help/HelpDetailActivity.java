/*
 * Shows a help detail screen whose toolbar back icon closes it. On Android M and later it first
 * turns the status bar white with dark icons, the same way the help list screen does.
 */
package com.vellatra.eschool.ui.help;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class HelpDetailActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_help_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar changes apply only from API 23, where the light-status-bar flag exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.WHITE);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar_help_detail);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
