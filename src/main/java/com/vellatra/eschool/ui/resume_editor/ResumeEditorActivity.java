/*
 * Hosts the resume editor screen. It draws under a transparent status bar, places one
 * ResumeEditorFragment in R.id.container and pairs it with a new ResumeEditorPresenter. The save
 * menu appears only when the intent given to handleIntent carries isShowSave as true. The fragment
 * is saved into and restored from the state bundle under one key, so the same instance survives
 * recreation.
 */
package com.vellatra.eschool.ui.resume_editor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class ResumeEditorActivity extends BaseActivity {

    private ResumeEditorFragment fragment;
    boolean isShowSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later the option is replaced rather than extended, so LAYOUT_STABLE is
                // dropped and the light status bar flag gives dark icons over the transparent bar.
                option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // This key must match the one used in onSaveInstanceState.
        if (savedInstanceState != null) {
            fragment = (ResumeEditorFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "ResumeEditorFragment");
        } else {
            fragment = ResumeEditorFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // commit() is asynchronous, so this presenter exists before the fragment's onCreateView
        // calls presenter.start(). A restored fragment also gets a fresh presenter.
        new ResumeEditorPresenter(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isShowSave) {
            getMenuInflater().inflate(R.menu.save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        isShowSave = intent.getBooleanExtra("isShowSave", false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.container;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "ResumeEditorFragment", fragment);
    }
}
