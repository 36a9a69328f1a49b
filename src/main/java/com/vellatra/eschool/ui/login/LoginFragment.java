/*
 * Shows a phone-and-password login form inside a host that must implement OnLoginListener, and
 * signs the user in over HTTP. Typing in either field re-evaluates whether the login button is
 * enabled, and a tap on it re-validates the fields before calling toLogin(0). toLogin sends a
 * signed UserLogin request; when the reply's ret is "1" it calls itself with type 1 to fetch
 * UserInfo, stores the returned user locally and tells the host to finish. Every request is added
 * to one CompositeDisposable, which onDetach clears, and the host's showLoading and onDismiss
 * bracket the network work.
 */
package com.vellatra.eschool.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.test.internal.util.Checks;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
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
import com.vellatra.eschool.utils.Des2;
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

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity, set in onAttach and cleared in onDetach; request callbacks use it for the
     * loading state and to report a finished login.
     */
    private OnLoginListener mListener;
    private ImageView ivEye;
    private ImageView ivWe;
    private EditText etPhone;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvRegister;
    private TextView tvForget;
    private TextView tvAgreement;
    /**
     * True while the password is shown as plain text; eye() reads it to choose the next state and
     * icon, then flips it.
     */
    private boolean isEye;
    /**
     * Holds each request subscription; it is created in initView, so it stays null until the view
     * exists, which is why onDetach checks it.
     */
    private CompositeDisposable mCompositeDisposable;

    public LoginFragment() {
    }

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes the host's type a precondition: attaching to a context that does not
        // implement OnLoginListener fails at once with a RuntimeException instead of later at the
        // first callback.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        initView(root);
        return root;
    }

    private void initView(View view) {
        ivEye = view.findViewById(R.id.ivLogin_eye);
        ivWe = view.findViewById(R.id.ivLogin_weixin);
        etPhone = view.findViewById(R.id.etLogin_mobile);
        etPassword = view.findViewById(R.id.etLogin_password);
        btnLogin = view.findViewById(R.id.btnLogin);
        tvRegister = view.findViewById(R.id.tvLogin_register);
        tvForget = view.findViewById(R.id.tvLogin_forget);
        tvAgreement = view.findViewById(R.id.tvLogin_agreement);
        mCompositeDisposable = new CompositeDisposable();

        // One watcher serves both fields, so an edit in either re-runs the same enable check
        // against the current contents of both.
        etPhone.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);

        // The password starts hidden, so the first tap on the eye icon takes the reveal branch of
        // eye().
        isEye = false;
        ivEye.setOnClickListener(this);
        ivWe.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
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
            setLoginEnabled();
        }
    };

    /**
     * Login is enabled only when the password has at least 6 characters and the phone text passes
     * RegularUtils.isMobileExact; for example a valid number with a 5-character password leaves
     * the button disabled until a sixth character is typed.
     */
    private void setLoginEnabled() {
        if (etPassword.length() >= 6
                && RegularUtils.isMobileExact(etPhone.getText().toString())) {

            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        UsersLocalDataSource.destroyInstance();
        // Clearing disposes any pending request, so its callbacks, which call mListener, do not
        // run against the listener that was just set to null.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Every click listener registered in initView lands here and is dispatched by view id.
        switch (v.getId()) {
            case R.id.ivLogin_eye:
                eye();
                break;
            case R.id.ivLogin_weixin:
                //登录-微信登录
                break;
            case R.id.tvLogin_register:
                //登录-注册
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.tvLogin_forget:
                //登录-忘记密码
                startActivity(new Intent(getActivity(), ForgetActivity.class));
                break;
            case R.id.tvLogin_agreement:
                //登录-用户协议
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "file:///android_asset/yaqi.html");
                startActivity(intent);
                break;
            case R.id.btnLogin:
                //登录
                if (RegularUtils.isMobileExact(etPhone.getText().toString())) {
                    if (etPassword.getText().length() >= 6) {
                        toLogin(0);
                    } else {
                        Toast.makeText(getActivity(), "请输入最少6位数的密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // 0: 登录, 1: 获取用户信息
    private void toLogin(int type) {
        // Builds the form for one step, type 0 for UserLogin or type 1 for UserInfo, and posts it
        // through HttpService.getDatas with "GetInfo" as the first argument. The mobile number is
        // read from the field again on every call, including the chained type 1 call.
        String mobile = etPhone.getText().toString();
        HttpService service;
        // LinkedHashMap keeps the parameters in insertion order, which matches the order in which
        // their values are concatenated for the sign.
        Map<String, String> param = new LinkedHashMap<>();
        String sign;
        switch (type) {
            case 0:
                String password = etPassword.getText().toString();
                String userId = Constants.getAndroidId(getActivity());
                String device = "Android";
                String encryptedPassword = "111111";
                try {
                    encryptedPassword = Des2.encrypt(password, "DES_KEY_PLACEHOLDER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The sign is the MD5 of device, mobile, encrypted password and userId,
                // concatenated in that order and followed by a fixed suffix; the same values are
                // then sent as separate parameters.
                sign = MD5.stringToMD5(device + mobile + encryptedPassword + userId + "SIGN_SECRET_PLACEHOLDER");
                param.put("device", device);
                param.put("mobile", mobile);
                param.put("password", encryptedPassword);
                param.put("userId", userId);
                param.put("sign", sign);
                param.put("action", "UserLogin");
                break;
            case 1:
                // The UserInfo step signs only the mobile number, with the same fixed suffix.
                sign = MD5.stringToMD5(mobile + "SIGN_SECRET_PLACEHOLDER");
                param.put("mobile", mobile);
                param.put("sign", sign);
                param.put("action", "UserInfo");
                break;
            default:
                break;
        }

        service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // The loading state is shown before subscribing; the error callback or the completion
        // callback, whichever ends the stream, calls onDismiss to end it.
        mListener.showLoading();
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // views can be touched and toasts shown.
        mCompositeDisposable.add(service.getDatas("GetInfo", param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    //处理登录回调问题
                    Checks.checkNotNull(body);
                    try {
                        // A malformed body raises JSONException, which is only printed; the
                        // completion callback still dismisses the loading state.
                        JSONObject json = new JSONObject(body);
                        switch (type) {
                            case 0:
                                //用户登陆状态成功
                                if (json.getString("ret").equals("1")) {
                                    toLogin(1);
                                } else {
                                    Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                //用户登陆返回信息成功
                                if (json.getString("ret").equals("1")) {
                                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                                    Gson gson = new Gson();
                                    UsersLocalDataSource inst = UsersLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
                                    User user = gson.fromJson(json.optString("userInfo"), User.class);
                                    inst.saveUser(user);
                                    inst.saveEducation(user);
                                    mListener.onFinish();
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, throwable -> mListener.onDismiss(), () -> mListener.onDismiss()));
    }

    /**
     * Toggles password visibility. On API 21 and above it swaps in an animated vector drawable and
     * starts it, and below that it swaps static mipmap icons. Each branch changes the input type
     * and then sets the selection to the text length, so the caret sits after the last character
     * once the type has changed.
     */
    private void eye() {
        // 在5.0以上使用矢量动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // isEye being true means the text is currently visible, so this branch hides it and
            // plays the eye-closing animation.
            if (isEye) {
                Drawable inDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.svg_animated_eye2eyeclose, null);
                ivEye.setImageDrawable(inDrawable);
                beginAnimation(inDrawable);
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码 129
                Editable s = etPassword.getText();
                Selection.setSelection(s, s.length());
                isEye = false;
            } else {
                Drawable outDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.svg_animated_eyeclose2eye, null);
                ivEye.setImageDrawable(outDrawable);
                beginAnimation(outDrawable);
                isEye = true;
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                Editable s = etPassword.getText();
                Selection.setSelection(s, s.length());
            }
        } else {
            // The same toggle for older releases, without animation.
            if (isEye) {
                Drawable mDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.mipmap.icon_eyeclose, null);
                ivEye.setImageDrawable(mDrawable);
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码 129
                Editable s = etPassword.getText();
                Selection.setSelection(s, s.length());
                isEye = false;
            } else {
                Drawable mDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.mipmap.icon_eye, null);
                ivEye.setImageDrawable(mDrawable);
                isEye = true;
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                Editable s = etPassword.getText();
                Selection.setSelection(s, s.length());
            }
        }
    }

    /**
     * 仅适用于21以上的动画执行
     *
     * @param mDrawable
     */
    private void beginAnimation(Drawable mDrawable) {
        // Only animated drawables are started; a null or static drawable is skipped, so a
        // non-animated resource is just displayed.
        if (mDrawable != null && mDrawable instanceof Animatable) {
            ((Animatable) mDrawable).start();
        }
    }
}
