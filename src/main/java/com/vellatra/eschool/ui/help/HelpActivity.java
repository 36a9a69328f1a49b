/*
 * Shows a help screen listing six numbered topic titles in a vertical RecyclerView. Tapping a row
 * opens HelpDetailActivity with that row's position and title as extras. On Android M and later
 * the status bar is first made white with dark icons. The layout id is supplied through
 * getContentViewId.
 */
package com.vellatra.eschool.ui.help;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.ui.resume.ResumeLabelAdapter;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 23 (M) and later reach the status bar changes, because
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is an M flag; the dark icons it gives keep them visible
        // on the white bar set next.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.WHITE);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar_help);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon simply closes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.rvHelp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // ResumeLabelAdapter renders each title string with the simple_text row layout; the list
        // comes from getList, built fresh here.
        ResumeLabelAdapter adapter = new ResumeLabelAdapter(this, R.layout.simple_text, getList(), 2);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                // position is the zero-based adapter position, so tapping "3 采纳率" sends position 2
                // together with that exact title string.
                Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
                intent.putExtra("position",position);
                intent.putExtra("title",o);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                // Returning false leaves long presses unconsumed, so nothing happens on them here.
                return false;
            }
        });
    }

    /**
     * The leading number in each title is part of the displayed text, not a separate field, and a
     * new list is built on every call.
     */
    private ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("1 洒水");
        list.add("2 开发商");
        list.add("3 采纳率");
        list.add("4 有很多");
        list.add("5 开户费");
        list.add("6 耦合性");
        return list;
    }
}
