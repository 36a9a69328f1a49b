package com.vellatra.eschool.interfaces;

import android.view.View;

/**
 * Clicks on the rows of a plain RecyclerView adapter, by position.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
