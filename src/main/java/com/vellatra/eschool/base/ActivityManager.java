/*
 * Tracks live activities in one shared list: BaseActivity adds each one on create and removes it
 * on destroy, and finishActivity closes every tracked activity of an exact class.
 */
package com.vellatra.eschool.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open BaseActivity instances so that one screen can close another.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    /**
     * Created lazily on the first call; synchronized so two threads cannot both create one.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity of that class.
     */
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                // Removed through the iterator before finish, so the loop can go on without a
                // ConcurrentModificationException; a subclass of cls does not match.
                iterator.remove();
                activity.finish();
            }
        }
    }
}
