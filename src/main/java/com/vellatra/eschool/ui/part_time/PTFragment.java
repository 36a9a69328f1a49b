/*
 * Hosts the part-time listing screen. It reads the MainClassify passed in the host activity's
 * intent under "data", titles the toolbar with its kind, and fills a ViewPager with
 * PTChildFragment tabs linked to a TabLayout. The host must be a PartTimeActivity; its action bar
 * becomes this toolbar, and the navigation button finishes it.
 */
package com.vellatra.eschool.ui.part_time;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.FragmentTitleAdapter;
import com.vellatra.eschool.data.MainClassify;
import com.vellatra.eschool.data.MainSecond;

import java.util.ArrayList;
import java.util.List;

public class PTFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragments;
    private List<String> titles;

    public PTFragment() {

    }

    public static PTFragment newInstance() {

        return new PTFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pt, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.vpPT);
        tabLayout = view.findViewById(R.id.tabPT);
        Toolbar toolbar = view.findViewById(R.id.toolbar_part_time);
        PartTimeActivity activity = (PartTimeActivity) getActivity();

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps one page on each side of the current tab alive, so neighbouring tabs keep their
        // loaded lists.
        viewPager.setOffscreenPageLimit(1);

        if (activity.getIntent() != null) {
            MainClassify mainClassify = activity.getIntent().getParcelableExtra("data");
            toolbar.setTitle(mainClassify.getKind());
            toComplete(mainClassify);
        }
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            activity.finish();
        });
    }

    private void toComplete(MainClassify mainClassify) {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        // Tabs are built only when the classify has a JobSkindInfo list. The first is 全部 with a
        // null second, followed by one tab per entry, so three entries give four tabs; every tab
        // shares the parent PId.
        if (mainClassify.getJobSkindInfo() != null) {
            titles.add("全部");
            fragments.add(PTChildFragment.newInstance(mainClassify.getPId(), null));

            for (MainSecond second : mainClassify.getJobSkindInfo()) {
                fragments.add(PTChildFragment.newInstance(mainClassify.getPId(), second));
                titles.add(second.getKind());
            }
        }

        // titles and fragments are filled in the same order, so index i of each names and holds
        // the same tab.
        String[] titleArray = titles.toArray(new String[titles.size()]);

        // Uses the child fragment manager because the tabs live inside this fragment.
        viewPager.setAdapter(new FragmentTitleAdapter(getChildFragmentManager(), fragments, titleArray));
    }


}
