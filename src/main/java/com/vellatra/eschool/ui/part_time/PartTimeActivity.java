/*
 * Shows a PTFragment in the shared container layout and keeps the same fragment instance across
 * recreation by storing it in the saved state under the "PTFragment" key; no presenter is attached
 * here.
 */
package com.vellatra.eschool.ui.part_time;

import android.os.Bundle;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class PartTimeActivity extends BaseActivity {

    private PTFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = (PTFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "PTFragment");
        } else {
            fragment = PTFragment.newInstance();
        }
        // replace runs on both fresh and restored starts, so the container holds whichever
        // instance was chosen above.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "PTFragment", fragment);
    }
}
