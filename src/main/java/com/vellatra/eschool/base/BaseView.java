/*
 * Lets a view receive its presenter, typed by the parameter T.
 */
package com.vellatra.eschool.base;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
