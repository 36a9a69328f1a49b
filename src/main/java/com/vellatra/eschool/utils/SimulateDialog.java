/*
 * Wraps a centered loading Dialog built from a fixed layout. loading() must run before show() or
 * dismiss(), because both act on the dialog it creates.
 */
package com.vellatra.eschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.vellatra.eschool.R;

public class SimulateDialog {

    private Context mContext;
    private Dialog dialog;


    public SimulateDialog(Context context) {
        this.mContext = context;
    }

    public void loading() {
        dialog = new Dialog(mContext, R.style.Loading_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_loading, null, false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Touching outside does not cancel the dialog. Each loading() call replaces the dialog
        // reference without dismissing the previous one.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 取消loading
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 显示loading
     */
    public void show() {
        dialog.show();
    }

}
