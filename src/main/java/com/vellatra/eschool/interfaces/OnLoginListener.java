package com.vellatra.eschool.interfaces;

/**
 * Implemented by the activity that holds the login fragments.
 */
public interface OnLoginListener {

    /**
     * The login succeeded: close the login screen.
     */
    void onFinish();

    void showLoading();

    void onDismiss();
}
