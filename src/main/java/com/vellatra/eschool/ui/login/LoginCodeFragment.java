/*
 * Logs a user in with a verification code. The user first asks the server to send a code to a
 * mobile number, then logs in with it. On success the fragment fetches the user's profile and
 * saves it locally before asking the host to close. The host must implement OnLoginListener,
 * checked in onAttach, because the loading dialog and the finish go through it. toLogin builds the
 * signed request for all three steps, and the login step's success callback starts the profile
 * step, so one tap makes two calls. Pending requests and the countdown are cleared in onDetach.
 */
package com.vellatra.eschool.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vellatra.eschool.R;
import com.vellatra.eschool.base.Constants;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.interfaces.OnLoginListener;
import com.vellatra.eschool.ui.WebActivity;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.RegularUtils;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * Keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText etPhone, etCode;
    private ImageView ivWe;
    private TextView tvCode;
    private TextView tvRegister;
    private TextView tvAgreement;
    private Button btnLogin;
    /**
     * Set only from a SendCode reply with ret "1" and cleared when a new code is requested. The
     * login button requires it.
     */
    private boolean isCode = false;

    private String mParam1;
    private String mParam2;
    private OnLoginListener mListener;
    private CompositeDisposable mCompositeDisposable;
    private TimeCount timeCount;

    /**
     * Shared by the phone and code fields. It enables the code link for a valid number unless a
     * code was already sent, and it recomputes the login button.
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
            setLoginEnabled();
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoginCodeFragment.
     */
    public static LoginCodeFragment newInstance(String param1, String param2) {
        LoginCodeFragment fragment = new LoginCodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Passing values through the arguments Bundle lets Android restore them when it re-creates
        // the fragment, rather than needing a constructor with parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_login_code, container, false);

        initView(root);
        return root;
    }

    private void initView(View view) {
        ivWe = view.findViewById(R.id.ivLogin_weixin);
        etPhone = view.findViewById(R.id.etLogin_mobile);
        etCode = view.findViewById(R.id.etLogin_code);
        btnLogin = view.findViewById(R.id.btnLogin);
        tvRegister = view.findViewById(R.id.tvLogin_register);
        tvCode = view.findViewById(R.id.tvLogin_code);
        tvAgreement = view.findViewById(R.id.tvLogin_agreement);
        // The disposable container is created with the view, so onDetach checks it for null in
        // case the view was never built.
        mCompositeDisposable = new CompositeDisposable();
        etCode.addTextChangedListener(watcher);
        etPhone.addTextChangedListener(watcher);
        ivWe.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    private void setLoginEnabled() {
        // Login needs a valid mobile number and a non-empty code; no code length is checked.
        if (etCode.length() > 0 && RegularUtils.isMobileExact(etPhone.getText().toString())) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnLoginListener fails at once with a
        // RuntimeException, rather than later when mListener is used.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        UsersLocalDataSource.destroyInstance();
        // Clearing the subscriptions here drops pending replies whose callbacks would call
        // mListener, which was just set to null.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    // The number is checked again on tap, and login is refused until a code
                    // request has succeeded.
                    if (isCode) {
                        toLogin(2);
                    } else {
                        Toast.makeText(getActivity(), "请获取验证码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入正确的姓名", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvLogin_agreement:
                // The agreement page is a bundled asset. It is opened in WebActivity by passing
                // its file URL in the "url" extra.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "file:///android_asset/yaqi.html");
                startActivity(intent);
                break;
            case R.id.tvLogin_code:
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    isCode = false;
                    toLogin(1);
                    // This starts the same 60-second, one-second-tick countdown as the password
                    // reset screen, independent of the reply.
                    timeCount = new TimeCount(60000, 1000);
                    timeCount.start();
                } else {
                    Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvLogin_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
        }
    }

    /**
     * Type 1 sends a code, type 2 logs in with it, and type 3 fetches the user's profile. Each
     * call asks the host to show its loading dialog first, including type 3 when it is started
     * from the type 2 reply.
     */
    private void toLogin(final int type) {
        String mobile = etPhone.getText().toString();
        String userId = Constants.getAndroidId(getActivity());
        mListener.showLoading();
        Map<String, String> param = new LinkedHashMap<>();
        switch (type) {
            case 1:
                String sendCodeSign = MD5.stringToMD5(mobile + userId + "SIGN_SALT_PLACEHOLDER");
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("sign", sendCodeSign);
                param.put("action", "SendCode");
                break;
            case 2:
                String code = etCode.getText().toString();
                // The login signature joins the code, the literal "Android", the mobile number,
                // the device id and the salt, in that order. The same "Android" is sent as the
                // device parameter.
                String loginSign = MD5.stringToMD5(code + "Android" + mobile + userId + "SIGN_SALT_PLACEHOLDER");
                param.put("code", etCode.getText().toString());
                param.put("mobile", mobile);
                param.put("userId", userId);
                param.put("device", "Android");
                param.put("sign", loginSign);
                param.put("action", "UserLoginByCode");
                break;
            case 3:
                // The profile request is signed with only the mobile number and the salt.
                String userInfoSign = MD5.stringToMD5(mobile + "SIGN_SALT_PLACEHOLDER");
                param.put("mobile", mobile);
                param.put("sign", userInfoSign);
                param.put("action", "UserInfo");
                break;
        }
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The host's dialog is dismissed on error or on completion of each request.
        mCompositeDisposable.add(service.getDatas("GetInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String body) -> {
                    Checks.checkNotNull(body);
                    try {
                        JSONObject response = new JSONObject(body);
                        boolean flag;
                        switch (type) {
                            case 1:
                                // The server's msg is shown whether or not the request succeeded.
                                // A missing ret throws JSONException, which is caught below.
                                isCode = response.getString("ret").equals("1");
                                Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                flag = response.getString("ret").equals("1");
                                if (flag) {
                                    // A successful code login goes straight on to fetch the
                                    // profile. Only a failure shows the server's message.
                                    toLogin(3);
                                } else {
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 3:
                                flag = response.getString("ret").equals("1");
                                if (flag) {
                                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                                    Gson gson = new Gson();
                                    UsersLocalDataSource source = UsersLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
                                    // userInfo is read as a JSON string inside the reply and
                                    // mapped to User by Gson. The same User is then passed to both
                                    // saveUser and saveEducation.
                                    User user = gson.fromJson(response.optString("userInfo"), User.class);
                                    source.saveUser(user);
                                    source.saveEducation(user);
                                    // Closing is left to the host; with LoginActivity as the host,
                                    // this finishes that activity.
                                    mListener.onFinish();
                                } else {
                                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, (Throwable throwable) -> mListener.onDismiss(), () -> mListener.onDismiss()));
    }

    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvCode.setText("重新获取");
            // The link is re-enabled after 60 seconds even when isCode is true, so the user can
            // request another code.
            tvCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            tvCode.setEnabled(false);
            // Integer division drops the milliseconds; for example, 15,800 ms left shows "15秒".
            tvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
