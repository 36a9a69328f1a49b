package com.vellatra.eschool.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's activities: the Intent is handed to handleIntent before the layout of
 * getContentViewId is set, and each activity is known to ActivityManager while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        handleIntent(getIntent());
        setContentView(getContentViewId());
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Reads what the activity needs from the Intent that started it.
     */
    protected void handleIntent(Intent intent) {
    }

    protected abstract int getContentViewId();
}
