/*
 * Hosts a SimpleFragment in the container layout with a SimplePresenter made for it, and stores
 * the fragment in the saved state under "SimpleFragment" so a recreated activity reuses that
 * instance.
 */
package com.vellatra.eschool.ui.setting;

import android.os.Bundle;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class SimpleActivity extends BaseActivity {

    private SimpleFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = (SimpleFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "SimpleFragment");
        } else {
            fragment = SimpleFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // The presenter is not held here; one is made on each onCreate, including after a restore.
        new SimplePresenter(fragment);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        getSupportFragmentManager().putFragment(outState, "SimpleFragment", fragment);
    }
}
