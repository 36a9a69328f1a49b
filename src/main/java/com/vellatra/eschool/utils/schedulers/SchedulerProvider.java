/*
 * Hands out RxJava schedulers from one lazily built shared instance, so callers ask
 * BaseSchedulerProvider for threads instead of naming them.
 */
package com.vellatra.eschool.utils.schedulers;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's schedulers: RxJava's computation and io pools, and Android's main thread for ui.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    /**
     * Null until the first getInstance call.
     */
    private static SchedulerProvider INSTANCE;

    private SchedulerProvider() {
    }

    /**
     * synchronized keeps two threads from each building an instance on the first call.
     */
    public static synchronized SchedulerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @NonNull
    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @NonNull
    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
