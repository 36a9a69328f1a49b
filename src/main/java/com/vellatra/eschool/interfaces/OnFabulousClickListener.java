package com.vellatra.eschool.interfaces;

/**
 * A tap on the "有用" part of a row: the id of the entry, the entry and its position.
 */
public interface OnFabulousClickListener<T> {

    void onClick(String id, T t, int position);
}
