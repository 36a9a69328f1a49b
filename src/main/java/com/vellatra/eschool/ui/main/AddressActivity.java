/*
 * Lists the cities from the string array in a RecyclerView. Tapping one stores its city and
 * province through SPUtil and finishes with RESULT_OK, while the back arrow finishes with no
 * result.
 */
package com.vellatra.eschool.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.utils.SPUtil;
import com.vellatra.eschool.weight.adapter.CommonAdapter;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;
import com.vellatra.eschool.weight.adapter.ViewHolder;

import java.util.Arrays;

/**
 * 城市选择：每项为"城市|省"，选中后保存并把城市放在"city"里返回
 */
public class AddressActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_address);
        RecyclerView recyclerView = findViewById(R.id.rvAddress);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Each row shows one array entry, which must contain a '|' so that split yields both
        // parts; without one, address[1] is out of range.
        CommonAdapter<String> adapter = new CommonAdapter<String>(this, R.layout.simple_address_list,
                Arrays.asList(getResources().getStringArray(R.array.city))) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                // The bar is escaped because split takes a regex, where a bare | means
                // alternation; "A|B" splits into city "A" and province "B".
                String[] address = s.split("\\|");
                holder.setText(R.id.tvAddress_city, address[0]);
                holder.setText(R.id.tvAddress_province, address[1]);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                String[] address = o.split("\\|");
                // Both parts are saved before the result is set, so the choice is kept in
                // preferences whatever the caller does with the result.
                SPUtil.put(AddressActivity.this, "Address_Locality", address[0]);
                SPUtil.put(AddressActivity.this, "Address_AdminArea", address[1]);
                Intent intent = new Intent();
                intent.putExtra("city", address[0]);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String o, int position) {
                // Returning false leaves long presses unconsumed, so they do nothing here.
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
