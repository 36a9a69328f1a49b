package com.vellatra.eschool.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Values the whole app shares.
 */
public class Constants {

    /**
     * The server's base address, from the system property "eschool.api"; ends with "/".
     */
    public static String getBaseUrl() {
        return System.getProperty("eschool.api", "https://api.example/Youth/api/");
    }

    /**
     * The device's ANDROID_ID, sent as userId.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
