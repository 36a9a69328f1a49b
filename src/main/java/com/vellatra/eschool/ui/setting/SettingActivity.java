/*
 * Shows the settings menu and sends each row's click to one of these: a SimpleActivity page chosen
 * by a SimplePresenter type constant, the login screen, the app-store page, or a confirmation
 * dialog. Whether local user data exists decides if the account and logout rows are visible. The
 * UsersLocalDataSource field is set in onCreate and read later by the click handlers and the
 * dialog, so onCreate must run before any of them. The dialog's type argument picks between wiping
 * the local user records (0) and clearing Glide's caches (any other value).
 */
package com.vellatra.eschool.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvFinish;
    private TextView tvData;
    /**
     * Set in onCreate and read by onClick and the logout dialog, so it stays null until onCreate
     * has run.
     */
    private UsersLocalDataSource source;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar with a white background on API 23+
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.WHITE);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        tvData = findViewById(R.id.tvSetting_data);
        TextView tvContact = findViewById(R.id.tvSetting_contact);
        TextView tvEva = findViewById(R.id.tvSetting_evaluation);
        TextView tvFeedback = findViewById(R.id.tvSetting_feedback);
        TextView tvClear = findViewById(R.id.tvSetting_clear);
        tvFinish = findViewById(R.id.tvSetting_finish);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        source = UsersLocalDataSource.getInstance(this, SchedulerProvider.getInstance());
        // Both rows need a stored user, so logout can only be reached while logged in. This check
        // runs once here; after a logout the dialog hides the rows itself.
        if (source.hasData()){
            tvFinish.setVisibility(View.VISIBLE);
            tvData.setVisibility(View.VISIBLE);
        }else {
            tvFinish.setVisibility(View.GONE);
            tvData.setVisibility(View.GONE);
        }

        tvData.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvEva.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.tvSetting_data:
                // The check runs again at click time instead of trusting the row's visibility;
                // with no stored user, this opens the login screen instead of the SECURITY page.
                if (source.hasData()){
                    intent = new Intent(this, SimpleActivity.class);
                    intent.putExtra("type", SimplePresenter.SECURITY);
                    startActivity(intent);
                }else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tvSetting_contact:
                intent = new Intent(this, SimpleActivity.class);
                intent.putExtra("type", SimplePresenter.CONTACT);
                startActivity(intent);
                break;
            case R.id.tvSetting_evaluation:
                try {
                    // The market URI is handled by whatever store app is installed. If none is
                    // installed, startActivity throws ActivityNotFoundException, which is caught
                    // below and shown as a toast.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "无法启动市场", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvSetting_feedback:
                intent = new Intent(this, SimpleActivity.class);
                intent.putExtra("type", SimplePresenter.FEEDBACK);
                startActivity(intent);
                break;
            case R.id.tvSetting_clear:
                // The third argument is the dialog mode: 1 clears caches, while 0 (used for
                // logout) deletes the stored user.
                showExit("清理缓存", "确认清理缓存吗?", 1);
                break;
            case R.id.tvSetting_finish:
                showExit("退出登录", "确定退出登录吗?", 0);
                break;
            default:break;
        }
    }

    /**
     * Only the positive button acts; cancel, back or an outside tap dismiss the dialog with no
     * effect. type 0 deletes the users, pictures, education and job records and hides the account
     * rows. Any other value clears Glide's disk cache on a new thread and its memory cache on the
     * UI thread.
     */
    private void showExit(String title, String message, int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (type == 0){
                    source.deleteAllUsers();
                    source.deleteAllPic();
                    source.deleteAllEducation();
                    source.deleteAllJob();
                    tvFinish.setVisibility(View.GONE);
                    tvData.setVisibility(View.GONE);
                    Toast.makeText(SettingActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                }else {
                    // Glide requires its disk cache to be cleared off the main thread and its
                    // memory cache on it, so the work is split here.
                    new Thread(mRunnable).start();
                    Glide.get(SettingActivity.this).clearMemory();
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Runs on the worker thread started from the cache-clearing branch of the dialog.
     */
    private Runnable mRunnable = () -> Glide.get(SettingActivity.this).clearDiskCache();
}
