/*
 * Hosts DataFragment in the container layout and builds a DataPresenter from this activity and the
 * fragment on every create, reusing the saved fragment after a restore.
 */
package com.vellatra.eschool.ui.data;

import android.os.Bundle;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;

public class DataActivity extends BaseActivity {

    private DataFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one used in onSaveInstanceState.
            fragment = (DataFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "DataFragment");
        } else {
            fragment = DataFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // Made after the fragment is chosen, so it gets the restored instance rather than a fresh
        // one; it is not kept in a field.
        new DataPresenter(this, fragment);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "DataFragment", fragment);
    }
}
