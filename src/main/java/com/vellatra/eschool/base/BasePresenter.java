/*
 * Presenter contract made of two no-argument lifecycle calls, start and stop.
 */
package com.vellatra.eschool.base;

public interface BasePresenter {
    void start();
    void stop();
}
