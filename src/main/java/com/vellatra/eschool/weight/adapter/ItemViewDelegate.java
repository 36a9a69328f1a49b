/*
 * Contract for one row type in a multi-type list: layout, type match, binding.
 */
package com.vellatra.eschool.weight.adapter;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
