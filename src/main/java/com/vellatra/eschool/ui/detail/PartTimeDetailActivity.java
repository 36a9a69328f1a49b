/*
 * Hosts a PartTimeDetailFragment in the shared container layout and pairs it with a
 * PartTimeDetailPresenter, carrying the fragment instance across recreation through the saved
 * state bundle.
 */
package com.vellatra.eschool.ui.detail;

import android.os.Bundle;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class PartTimeDetailActivity extends BaseActivity {

    private PartTimeDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved fragment is looked up under the same key that
        // onSaveInstanceState writes, so no new one is built.
        if (savedInstanceState != null) {
            fragment = (PartTimeDetailFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "PartTimeDetailFragment");
        } else {
            fragment = PartTimeDetailFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // The presenter is not kept in a field; a new one is made for the fragment on every
        // onCreate, restored or not.
        new PartTimeDetailPresenter(fragment);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "PartTimeDetailFragment", fragment);
    }
}
