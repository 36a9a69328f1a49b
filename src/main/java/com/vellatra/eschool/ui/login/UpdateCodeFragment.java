/*
 * Resets a forgotten password in two server round trips: first a verification code is requested
 * for a phone number, then the code, the phone and the new password typed twice are sent for the
 * reset. One TextWatcher on all four inputs keeps the code link and the reset button enabled only
 * while their inputs are valid. The isCode flag links the steps: it is cleared when a code is
 * requested, set from the server reply, and the reset is refused until it is true. A 60 second
 * countdown locks the code link after each request, and onDetach stops both the countdown and
 * pending requests.
 */
package com.vellatra.eschool.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.test.internal.util.Checks;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.eschool.R;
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

public class UpdateCodeFragment extends Fragment implements View.OnClickListener {
    private EditText etPhone, etCode, etPassword, etAgain;
    private TextView tvCode;
    /**
     * True only after the latest SendCode reply carried ret "1"; it gates the reset request and
     * keeps the watcher from re-enabling the code link.
     */
    private boolean isCode = false;
    private Button btnReset;
    private SimulateDialog dialog;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Replaced on each code request and held so onDetach can cancel the running countdown.
     */
    private TimeCount timeCount;

    public static UpdateCodeFragment newInstance() {
        Bundle args = new Bundle();
        UpdateCodeFragment fragment = new UpdateCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_update_code, container, false);
        mCompositeDisposable = new CompositeDisposable();
        dialog = new SimulateDialog(getActivity());
        init(root);

        return root;
    }

    private void init(View view) {
        tvCode = view.findViewById(R.id.tvForget_code);
        btnReset = view.findViewById(R.id.btnForget);

        etPhone = view.findViewById(R.id.etForget_phone);
        etCode = view.findViewById(R.id.etForget_code);
        etPassword = view.findViewById(R.id.etForget_password);
        etAgain = view.findViewById(R.id.etForget_again);

        etPhone.addTextChangedListener(watcher);
        etAgain.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);

        tvCode.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    /**
     * Example: "abc123" in both password fields plus any code enables the button; "abc12" twice,
     * or two different passwords, disables it.
     */
    private void setResetEnabled() {
        if (etAgain.getText().toString().equals(etPassword.getText().toString())
                && etCode.length() > 0 && etAgain.length() >= 6 && etPassword.length() >= 6) {
            btnReset.setEnabled(true);
        } else {
            btnReset.setEnabled(false);
        }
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
            // Runs after an edit to any of the four fields, so the phone is checked again on every
            // keystroke, not only when the phone field changes.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForget:
                if (isCode) {
                    // The button can be enabled before any code is granted, so isCode is checked
                    // here; otherwise a Toast asks the user to get a verification code first.
                    toResetPassword(2);
                } else {
                    Toast.makeText(getActivity(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvForget_code:
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    // Cleared before the request so a fresh code must be confirmed by the server
                    // before a reset is accepted; the countdown starts at once without waiting for
                    // the reply.
                    isCode = false;
                    toResetPassword(1);
                    // 60000 ms in total with a 1000 ms tick, so the link shows a falling seconds
                    // count for one minute.
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();

                } else {
                    Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The label switches to a "get again" prompt and the link becomes clickable once more.
            tvCode.setText("重新获取");
            tvCode.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tvCode.setEnabled(false);
            // Example: 45300 ms left gives 45300 / 1000 = 45, shown as "45秒"; the link is disabled
            // again on every tick.
            tvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Type 1 asks for a code and type 2 resets the password; any other value sends a map with no
     * fields. In both cases the sign is an MD5 of the values joined in the order shown plus a
     * fixed suffix, which is not the map's insertion order.
     */
    private void toResetPassword(int type) {
        String mobile = etPhone.getText().toString();
        String userId = Constants.getAndroidId(getActivity());
        dialog.loading();
        Map<String, String> param = new LinkedHashMap<>();
        switch (type) {
            case 1: {
                String sign = MD5.stringToMD5(mobile + userId + "youth!@#");
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("sign", sign);
                param.put("action", "SendCode");
                break;
            }
            case 2: {
                String password = etPassword.getText().toString();
                String passwordAgain = etAgain.getText().toString();
                // These values stay and are sent if Des2.encrypt throws, because the exception is
                // only printed.
                String encryptedPassword = "111111";
                String encryptedPasswordAgain = "111111";
                try {
                    encryptedPassword = Des2.encrypt(password, "DES_KEY_PLACEHOLDER");
                    encryptedPasswordAgain = Des2.encrypt(passwordAgain, "DES_KEY_PLACEHOLDER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Signed over the encrypted strings, so the sign covers exactly the values placed
                // in the map.
                String sign = MD5.stringToMD5(etCode.getText().toString() + mobile + encryptedPassword + encryptedPasswordAgain + "youth!@#");
                param.put("code", etCode.getText().toString());
                param.put("mobile", mobile);
                param.put("password", encryptedPassword);
                param.put("passwordAgain", encryptedPasswordAgain);
                param.put("sign", sign);
                param.put("action", "ForgetPassword");
                break;
            }
        }
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        dialog.show();
        // The request runs on a new thread and the reply is handled on the main thread because it
        // shows Toasts and changes views; the dialog is dismissed on error or completion, not
        // after each reply.
        mCompositeDisposable.add(service.getDatas("GetInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A null result throws here before parsing; a reply without ret or msg ends in
                    // the JSONException branch, which only prints.
                    Checks.checkNotNull(result);
                    try {
                        JSONObject response = new JSONObject(result);
                        switch (type) {
                            case 1: {
                                // Only ret "1" unlocks the reset; any other reply leaves isCode
                                // false while still showing the server message.
                                isCode = response.getString("ret").equals("1");
                                Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 2: {
                                Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (response.getString("ret").equals("1")) {
                                    // On success the hosting activity closes; on failure the user
                                    // stays on this tab to retry.
                                    getActivity().finish();
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, throwable -> dialog.dismiss(), () -> dialog.dismiss()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing pending requests keeps their callbacks from touching views after detach, and
        // cancelling the timer stops further ticks.
        if (mCompositeDisposable != null) mCompositeDisposable.clear();
        if (timeCount != null) timeCount.cancel();
    }
}
