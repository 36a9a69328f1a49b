/*
 * Hosts CompanyFragment in the container layout and builds a CompanyPresenter for it on every
 * create, reusing the saved fragment after a restore.
 */
package com.vellatra.eschool.ui.company;

import android.os.Bundle;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class CompanyActivity extends BaseActivity {

    private CompanyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one used in onSaveInstanceState.
            fragment = (CompanyFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "CompanyFragment");
        } else {
            fragment = CompanyFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // The presenter is not kept in a field here, and a new one is made after each restore as
        // well.
        new CompanyPresenter(fragment);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "CompanyFragment", fragment);
    }
}
