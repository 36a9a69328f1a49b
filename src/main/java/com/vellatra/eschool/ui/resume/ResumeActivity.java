/*
 * Hosts a ResumeFragment, built with the isPartTime flag from the intent, in the container layout.
 * It attaches a ResumePresenter and saves the fragment in the state bundle so that recreation
 * reuses it.
 */
package com.vellatra.eschool.ui.resume;

import android.content.Intent;
import android.os.Bundle;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class ResumeActivity extends BaseActivity {

    private ResumeFragment fragment;
    private boolean isPartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = (ResumeFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "ResumeFragment");
        } else {
            // The flag is read as isPartTime stands after super.onCreate; a restored fragment is
            // not rebuilt, so it does not take the flag again.
            fragment = ResumeFragment.newInstance(isPartTime);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        new ResumePresenter(fragment);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A missing extra gives false.
        isPartTime = intent.getBooleanExtra("isPartTime", false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "ResumeFragment", fragment);
    }
}
