/*
 * Changes a password when the user knows the old one: the phone, the old password and the new one
 * typed twice go out in one signed request. One TextWatcher on all four fields keeps the update
 * button enabled only while the entries pass setUpdateEnabled. The server's message is shown as a
 * Toast whatever the outcome, and onDetach drops pending requests.
 */
package com.vellatra.eschool.ui.login;

import android.os.Bundle;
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
import android.widget.Toast;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.SimulateDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordFragment extends Fragment implements View.OnClickListener {
    private EditText etPhone, etNewPassword, etOldPassword, etAgain;
    private Button btnUpdate;
    private SimulateDialog dialog;
    private CompositeDisposable mCompositeDisposable;

    /**
     * Shared by every input, so any edit re-evaluates the button.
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
            setUpdateEnabled();
        }
    };

    public static UpdatePasswordFragment newInstance() {
        Bundle args = new Bundle();
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_update_password, container, false);
        mCompositeDisposable = new CompositeDisposable();
        dialog = new SimulateDialog(getActivity());
        init(root);

        return root;
    }

    private void init(View view) {
        etPhone = view.findViewById(R.id.etUpdate_mobile);
        etNewPassword = view.findViewById(R.id.etUpdate_new_password);
        etOldPassword = view.findViewById(R.id.etUpdate_old_password);
        etAgain = view.findViewById(R.id.etUpdate_again);
        btnUpdate = view.findViewById(R.id.btnUpdate);

        etPhone.addTextChangedListener(watcher);
        etAgain.addTextChangedListener(watcher);
        etNewPassword.addTextChangedListener(watcher);
        etOldPassword.addTextChangedListener(watcher);

        btnUpdate.setOnClickListener(this);
    }

    /**
     * Needs the confirmation to equal the new password and both the confirmation and the old
     * password to have at least six characters; equality makes the new one six or more as well.
     * Example: old "123456" with new and confirmation "abcdef" enables the button, while
     * confirmation "abcde" disables it. The phone field plays no part in this check.
     */
    private void setUpdateEnabled() {
        if (etAgain.getText().toString().equals(etNewPassword.getText().toString()) && etAgain.length() >= 6 && etOldPassword.length() >= 6) {
            btnUpdate.setEnabled(true);
        } else {
            btnUpdate.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the update button registers this listener.
        switch (v.getId()) {
            case R.id.btnUpdate:
                toUpdate();
                break;
        }
    }

    private void toUpdate() {
        String mobile = etPhone.getText().toString();
        String old = etOldPassword.getText().toString();
        String newP = etNewPassword.getText().toString();
        String again = etAgain.getText().toString();
        dialog.loading();
        Map<String, String> param = new LinkedHashMap<>();
        // The sign joins mobile, new, old and confirmation, then the suffix, which is not the
        // map's order; the passwords are placed in the map as typed.
        String sign = MD5.stringToMD5(mobile + newP + old + again + "youth!@#");
        param.put("mobile", mobile);
        param.put("newPassword", newP);
        param.put("password", old);
        param.put("passwordAgain", again);
        param.put("sign", sign);
        param.put("action", "ChangePassword");

        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        dialog.show();
        // The call runs on a new thread and the reply comes back on the main thread for the Toast;
        // the dialog is dismissed on error or completion.
        mCompositeDisposable.add(service.getDatas("GetInfo", param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Checks.checkNotNull(result);
                    try {
                        JSONObject response = new JSONObject(result);
                        // The msg is shown for any ret value; unlike the code reset, success does
                        // not close the screen.
                        Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A reply that is not JSON or has no msg is only printed, so no Toast
                        // appears.
                        e.printStackTrace();
                    }
                }, throwable -> dialog.dismiss(), () -> dialog.dismiss()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing pending requests keeps a late reply from raising a Toast after the fragment
        // has detached.
        if (mCompositeDisposable != null) mCompositeDisposable.clear();
    }
}
