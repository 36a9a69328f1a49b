/*
 * Lets implementations supply RxJava schedulers for computation, I/O and UI work, none of them
 * null.
 */
package com.vellatra.eschool.utils.schedulers;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;

/**
 * 用于提供不同的线程控制方案
 */
public interface BaseSchedulerProvider {

    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler ui();
}
