// Stand-in for com.google.android:flexbox (only the AndroidX build is served here): the direction
// constant the app passes to FlexboxLayoutManager.
package com.google.android.flexbox;

public interface FlexDirection {

    /** Items run left to right and wrap to a new row. */
    int ROW = 0;
}
