/*
 * Resets a forgotten password in two server calls. The first asks for a verification code for the
 * entered mobile number. The second sends that code with both password entries, DES-encrypted. One
 * TextWatcher on all four fields keeps the code link and the reset button in step with the input,
 * and the isCode flag, set from the code reply, decides whether a reset may be sent. Both calls go
 * through toResetPassword, which builds a signed parameter map, requests it on a new thread and
 * reads the JSON reply on the main thread. Pending requests and the countdown are cancelled in
 * onDestroy.
 */
package com.vellatra.eschool.ui.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.test.internal.util.Checks;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.base.Constants;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.utils.Des2;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.RegularUtils;
import com.vellatra.eschool.utils.SimulateDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etCode, etAgain, etPassword;
    private TextView tvCode;
    private Button btnReset;
    /**
     * True only after the latest SendCode reply had ret "1". It is cleared each time a new code is
     * requested and set again from that reply, and the reset button checks it before calling the
     * server.
     */
    private boolean isCode = false;
    private SimulateDialog dialog;
    private CompositeDisposable mCompositeDisposable;
    private TimeCount timeCount;
    /**
     * Shared by the phone, code and both password fields, so an edit in any of them re-checks both
     * controls. While isCode is true the code link is left as it is, so a valid number alone does
     * not re-enable it; the countdown controls it then.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                if (!isCode) {
                    tvCode.setEnabled(true);
                }
            } else {
                tvCode.setEnabled(false);
            }
            setResetEnabled();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons on a white bar need API 23 (M). On older versions the window keeps
        // its theme colours.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.WHITE);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar_forget);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((View v) -> finish());
        // Both are created before init wires the click listener, because toResetPassword uses them
        // on the first tap.
        mCompositeDisposable = new CompositeDisposable();
        dialog = new SimulateDialog(this);
        init();
    }

    private void init() {
        tvCode = findViewById(R.id.tvForget_code);
        btnReset = findViewById(R.id.btnForget);
        etPhone = findViewById(R.id.etForget_phone);
        etCode = findViewById(R.id.etForget_code);
        etPassword = findViewById(R.id.etForget_password);
        etAgain = findViewById(R.id.etForget_again);
        // Attaching the watcher to every field means any edit recomputes the button state, not
        // just the field that changed.
        etPhone.addTextChangedListener(watcher);
        etAgain.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);
        tvCode.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    private void setResetEnabled() {
        // The reset button needs matching passwords, a non-empty code and at least 6 characters in
        // each password field. For example, "abc123" twice with code "5" enables it, while "abc12"
        // twice does not. The phone number is not checked here.
        if (etAgain.getText().toString().equals(etPassword.getText().toString()) && etCode.length() > 0 && etAgain.length() >= 6 && etPassword.length() >= 6) {
            btnReset.setEnabled(true);
        } else {
            btnReset.setEnabled(false);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForget:
                // A reset is only sent after a code request succeeded. Otherwise a toast asks the
                // user to get the code first.
                if (isCode) {
                    toResetPassword(2);
                } else {
                    Toast.makeText(ForgetActivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvForget_code:
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    // isCode is cleared before the new request, so a reset cannot go out until
                    // this reply arrives. The 60-second countdown, ticking every second, starts at
                    // once, whatever the reply turns out to be.
                    isCode = false;
                    toResetPassword(1);
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                } else {
                    Toast.makeText(ForgetActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Type 1 requests a code (SendCode) and type 2 submits the new password (ForgetPassword). The
     * same type is captured by the callback to choose how the reply is handled.
     */
    private void toResetPassword(final int type) {
        String mobile = etPhone.getText().toString();
        String userId = Constants.getAndroidId(this);
        dialog.loading();
        Map<String, String> param = new LinkedHashMap<>();
        switch (type) {
            case 1:
                // The signature is the MD5 of mobile, device id and salt joined in that order, so
                // changing the order or the fields changes the sign.
                String sendCodeSign = MD5.stringToMD5(mobile + userId + "SIGN_SALT_PLACEHOLDER");
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("sign", sendCodeSign);
                param.put("action", "SendCode");
                break;
            case 2:
                String password = etPassword.getText().toString();
                String passwordAgain = etAgain.getText().toString();
                String encryptedPassword = "111111";
                String encryptedPasswordAgain = "111111";
                try {
                    encryptedPassword = Des2.encrypt(password, "DES_KEY_PLACEHOLDER");
                    encryptedPasswordAgain = Des2.encrypt(passwordAgain, "DES_KEY_PLACEHOLDER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reset signature joins the code, the mobile number, both encrypted passwords
                // and the salt, in that order. It uses the same encrypted values that are sent as
                // parameters.
                String resetSign = MD5.stringToMD5(etCode.getText().toString() + mobile + encryptedPassword + encryptedPasswordAgain + "SIGN_SALT_PLACEHOLDER");
                param.put("code", etCode.getText().toString());
                param.put("mobile", mobile);
                param.put("password", encryptedPassword);
                param.put("passwordAgain", encryptedPasswordAgain);
                param.put("sign", resetSign);
                param.put("action", "ForgetPassword");
                break;
        }
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        dialog.show();
        // Every request posts "GetInfo" with the parameter map. It runs on a new thread and is
        // observed on the main thread, so toasts and finish run on the UI thread. The loading
        // dialog is dismissed on error or on completion, even if the body could not be parsed.
        mCompositeDisposable.add(service.getDatas("GetInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String body) -> {
                    Checks.checkNotNull(body);
                    try {
                        JSONObject response = new JSONObject(body);
                        switch (type) {
                            case 1:
                                // The server's msg is shown whether or not the request succeeded.
                                // A reply without ret or msg throws JSONException, which is caught
                                // below, and the toast is skipped.
                                isCode = response.getString("ret").equals("1");
                                Toast.makeText(ForgetActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(ForgetActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                // The screen closes only when ret is "1". Otherwise it stays open
                                // with the inputs intact so the user can try again.
                                if (response.getString("ret").equals("1")) {
                                    ForgetActivity.this.finish();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, (Throwable throwable) -> dialog.dismiss(), () -> dialog.dismiss()));
    }

    @Override
    protected void onDestroy() {
        // Clearing the disposables drops pending replies so their callbacks don't reach this
        // finished screen. Cancelling the timer stops ticks from writing to tvCode after destroy.
        mCompositeDisposable.clear();
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Drives the code link's countdown label. It disables the link on each tick and re-enables it
     * when the time is up.
     */
    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The link is re-enabled whatever isCode is, so a new code can be requested after 60
            // seconds.
            tvCode.setText("重新获取");
            tvCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setEnabled(false);
            // Integer division drops the milliseconds; for example, 42,300 ms left shows "42秒".
            tvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
