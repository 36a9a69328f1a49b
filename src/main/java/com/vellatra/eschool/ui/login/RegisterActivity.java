/*
 * Registers a new account from a name, a phone number, an SMS code and a password entered twice.
 * Tapping the code link sends a signed SendCode request and starts a 60-second countdown that
 * keeps the link disabled; a successful reply sets isCode, which the register button requires.
 * Registration posts RegUser and, on success, chains a UserInfo request whose user record is saved
 * locally before the login activity and this one are finished. All requests share one
 * CompositeDisposable and a SimulateDialog shown while they run, and onDestroy clears the
 * disposables and cancels the timer.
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

import com.google.gson.Gson;
import com.vellatra.eschool.R;
import com.vellatra.eschool.base.ActivityManager;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.base.Constants;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.utils.Des2;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.RegularUtils;
import com.vellatra.eschool.utils.SimulateDialog;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private EditText etAgain;
    private Button btnRegister;
    private TextView tvCode;
    private SimulateDialog dialog;
    /**
     * Set to true only when a SendCode reply has ret "1". It is reset to false on each new code
     * request and on a failed SendCode reply. The register button refuses to proceed while it is
     * false, and the phone watcher does not re-enable the code link while it is true.
     */
    private boolean isCode = false;//默认未发送短信验证码
    private CompositeDisposable mCompositeDisposable;
    /**
     * The countdown started by the latest code request, kept so that onDestroy can cancel it.
     */
    private TimeCount timeCount;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the content is laid out behind a transparent status bar. From API 23 the
        // light-status-bar flag is added so the status bar icons are drawn dark; between those
        // levels LAYOUT_STABLE is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Both are created before init() wires up the click handlers that start requests, so they
        // are ready for the first tap.
        mCompositeDisposable = new CompositeDisposable();
        dialog = new SimulateDialog(this);
        init();
    }

    private void init() {
        tvCode = findViewById(R.id.tvRegister_code);
        btnRegister = findViewById(R.id.btnRegister);
        etName = findViewById(R.id.etRegister_name);
        etPhone = findViewById(R.id.etRegister_mobile);
        etCode = findViewById(R.id.etRegister_code);
        etPassword = findViewById(R.id.etRegister_password);
        etAgain = findViewById(R.id.etRegister_again);

        Toolbar toolbar = findViewById(R.id.toolbar_register);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        // Only the phone field is watched, so the enabled state of tvCode and btnRegister changes
        // in response to phone edits alone.
        etPhone.addTextChangedListener(watcher);

        tvCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A valid number enables the register button and, unless a code has already been sent
            // successfully, the code link. An invalid number disables only the code link and
            // leaves btnRegister in whatever state it had.
            if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                if (!isCode) {
                    tvCode.setEnabled(true);
                }
                btnRegister.setEnabled(true);
            } else {
                tvCode.setEnabled(false);
            }
        }
    };

    private void setRegisterEnabled() {
        // The button is enabled only when both passwords match, the code is not empty, the name
        // has at least 2 characters and each password has at least 6; for example, name "ab", any
        // code and two equal 6-character passwords pass.
        if (etAgain.getText().toString().equals(etPassword.getText().toString())
                && etCode.length() > 0 && etName.length() >= 2
                && etAgain.length() >= 6 && etPassword.length() >= 6) {

            btnRegister.setEnabled(true);
        } else {
            btnRegister.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegister_code:
                //获取验证码
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    isCode = false;
                    toRegister(1);
                    // The countdown starts at once, whatever the request's outcome: 60000 ms in
                    // 1000 ms ticks.
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                } else {
                    Toast.makeText(RegisterActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRegister:
                //注册确认
                if (isCode) {
                    if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                        if (RegularUtils.isUsername(etName.getText().toString())) {
                            if (etAgain.length() > 5) {
                                if (etPassword.length() > 5) {
                                    if (etAgain.getText().toString().equals(etPassword.getText().toString())) {
                                        toRegister(2);
                                    } else {
                                        Toast.makeText(RegisterActivity.this, "请您两次输入的密码一致", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RegisterActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Drives the code link's countdown label; its callbacks touch tvCode, which is why onDestroy
     * cancels it.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完成
            // When the countdown ends, the link is re-enabled with a retry label, even if isCode
            // is already true.
            tvCode.setText("重新获取");
            tvCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setEnabled(false);//防止重复点击
            // Shows whole seconds left, truncated by integer division: 42300 ms remaining displays
            // as 42.
            tvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 1: 发送验证码, 2: 注册, 3: 获取用户信息
    private void toRegister(int type) {
        // Builds the signed form for one step, type 1 SendCode, type 2 RegUser or type 3 UserInfo,
        // and posts it through HttpService.getDatas with "GetInfo" as the first argument. Phone,
        // name and device id are read again on each call, including the chained type 3 call.
        HttpService service;
        String mobile = etPhone.getText().toString();
        String name = etName.getText().toString();
        String userId = Constants.getAndroidId(RegisterActivity.this);
        // dialog.loading() and dialog.show() both run before the request, and the error or
        // completion callback dismisses the dialog.
        dialog.loading();
        Map<String, String> param = new LinkedHashMap<>();
        String sign;
        switch (type) {
            case 1:
                // SendCode signs the mobile number and userId, followed by the fixed suffix.
                sign = MD5.stringToMD5(mobile + userId + "SIGN_SECRET_PLACEHOLDER");
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("sign", sign);
                param.put("action", "SendCode");
                break;
            case 2:
                String password = etPassword.getText().toString();
                String code = etCode.getText().toString();
                String device = "Android";
                String encryptedPassword = "111111";
                try {
                    encryptedPassword = Des2.encrypt(password, "DES_KEY_PLACEHOLDER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The RegUser sign concatenates code, device, mobile, name, encrypted password and
                // userId in the same order in which they are put into the LinkedHashMap, followed
                // by the fixed suffix.
                sign = MD5.stringToMD5(code + device + mobile + name + encryptedPassword + userId + "SIGN_SECRET_PLACEHOLDER");
                param.put("code", code);
                param.put("device", device);
                param.put("mobile", mobile);
                param.put("name", name);
                param.put("password", encryptedPassword);
                param.put("userId", userId);
                param.put("sign", sign);
                param.put("action", "RegUser");
                break;
            case 3:
                // UserInfo signs only the mobile number.
                sign = MD5.stringToMD5(mobile + "SIGN_SECRET_PLACEHOLDER");
                param.put("mobile", mobile);
                param.put("sign", sign);
                param.put("action", "UserInfo");
                break;
            default:
                break;
        }

        service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        dialog.show();
        // The request subscribes on a fresh thread, and results come back on the main thread,
        // where the toasts and finish() run.
        mCompositeDisposable.add(service.getDatas("GetInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    //处理注册回调
                    Checks.checkNotNull(body);
                    try {
                        JSONObject json = new JSONObject(body);
                        // A ret of "1" means success for every step; any other value shows the
                        // server's msg in a toast.
                        if (json.getString("ret").equals("1")) {
                            //请求成功

                            switch (type) {
                                case 1:
                                    // A successful SendCode unlocks the first check of the
                                    // register button.
                                    isCode = true;
                                    Toast.makeText(RegisterActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;
                                case 2:
                                    // A successful registration is followed by fetching the user
                                    // record for the same mobile number.
                                    toRegister(3);
                                    break;
                                case 3:
                                    Gson gson = new Gson();
                                    UsersLocalDataSource inst = UsersLocalDataSource.getInstance(RegisterActivity.this, SchedulerProvider.getInstance());
                                    User user = gson.fromJson(json.optString("userInfo"), User.class);
                                    inst.saveUser(user);
                                    inst.saveEducation(user);
                                    // After userInfo is saved as user and education data, the
                                    // login activity is closed through ActivityManager and then
                                    // this screen closes too.
                                    ActivityManager.getInstance().finishActivity(LoginActivity.class);
                                    finish();
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            // A failed SendCode clears isCode, so registration stays blocked until
                            // a later code request succeeds.
                            if (type == 1) {
                                isCode = false;
                            }
                            Toast.makeText(RegisterActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed; the completion callback still
                        // dismisses the dialog.
                        e.printStackTrace();
                    }
                }, throwable -> dialog.dismiss(), () -> dialog.dismiss()));
    }

    @Override
    protected void onDestroy() {
        // Clearing drops any pending request so its callbacks do not run on a destroyed activity,
        // and cancelling the timer stops onTick and onFinish from touching tvCode.
        mCompositeDisposable.clear();
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }
}
