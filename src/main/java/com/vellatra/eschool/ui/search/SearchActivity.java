/*
 * Lets the user search jobs across two tabs, each a SearchFragment created with one of the two
 * titles as its type argument. Submitting the keyboard's go or search action with non-empty text
 * hides the keyboard, shows a loading dialog and asks both fragments to search for the same
 * keyword. The fragments call back through OnSearchListener to fill the search box from a history
 * entry or to dismiss the dialog when a request ends.
 */
package com.vellatra.eschool.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.FragmentTitleAdapter;
import com.vellatra.eschool.utils.SimulateDialog;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements SearchFragment.OnSearchListener {

    private SearchFragment pFragment;
    private SearchFragment iFragment;
    private EditText editText;
    private SimulateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // From M on the flags are replaced: LAYOUT_STABLE is dropped and a light status bar is
            // added, so icons stay dark over the transparent background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        TextView tvCancel = findViewById(R.id.tvSearch_cancel);
        editText = findViewById(R.id.etSearch);
        ViewPager viewPager = findViewById(R.id.vpSearch);
        TabLayout tabLayout = findViewById(R.id.tabSearch);
        tabLayout.setupWithViewPager(viewPager);
        // The titles label the tabs and also become each fragment's type, which it sends as the
        // jobtype request field.
        String[] mTitles = new String[]{"兼职", "实习"};

        dialog = new SimulateDialog(this);

        pFragment = new SearchFragment();
        iFragment = new SearchFragment();
        Bundle partTimeArgs = new Bundle();
        partTimeArgs.putString("type", mTitles[0]);
        pFragment.setArguments(partTimeArgs);
        Bundle internshipArgs = new Bundle();
        internshipArgs.putString("type", mTitles[1]);
        iFragment.setArguments(internshipArgs);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(pFragment);
        fragments.add(iFragment);
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(adapter);

        tvCancel.setOnClickListener(v -> finish());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {

                // The keyboard is hidden before the length check, so it closes even when nothing
                // is searched.
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }

                Editable s = editText.getText();
                if (s.length() >= 1) {
                    if (dialog == null) {
                        dialog = new SimulateDialog(this);
                    }
                    dialog.loading();
                    dialog.show();
                    // Both fragments share one dialog, and whichever reports onComplete first
                    // dismisses it, even if the other is still loading.
                    if (pFragment != null) {
                        pFragment.search(s.toString());
                    }
                    if (iFragment != null) {
                        iFragment.search(s.toString());
                    }
                }
                // Go and search actions are consumed even when the text is empty; other actions
                // return false so the default handling runs.
                return true;
            }
            return false;
        });
    }

    @Override
    public void setSearchText(String text) {
        editText.setText(text);
    }

    @Override
    public void onComplete() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
