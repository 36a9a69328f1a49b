/*
 * Loads the profile from the local user store and shows it, then fetches the full record over
 * HTTP, writes it back into the store and shows it again. Both steps subscribe on an IO thread and
 * deliver results on the main thread. All subscriptions share one CompositeDisposable, which is
 * cleared on stop and at the start of each step.
 */
package com.vellatra.eschool.ui.data;

import android.content.Context;
import android.support.test.espresso.core.internal.deps.guava.base.Optional;
import android.support.test.internal.util.Checks;

import com.google.gson.Gson;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 个人数据Presenter
 */

public class DataPresenter implements DataContract.Presenter {

    private DataContract.View view;
    private UsersLocalDataSource source;
    private CompositeDisposable mCompositeDisposable;

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        mCompositeDisposable.clear();
    }

    /**
     * Registers itself with the view here, so the view holds its presenter as soon as this object
     * exists.
     */
    DataPresenter(Context context, DataContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
        source = UsersLocalDataSource.getInstance(context, SchedulerProvider.getInstance());
    }

    @Override
    public void getData() {
        // Drops any request still running from an earlier call.
        mCompositeDisposable.clear();
        mCompositeDisposable.add(source.getUsers()
                .filter(Optional::isPresent)
                .map(Optional::get)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::getUserData, Throwable::printStackTrace));
        // Education rows come straight from the local store, before the user observable emits.
        view.showView(source.getEducations(view.getViewActivity()));
    }

    private void getUserData(User user) {
        // Disposes the local-users subscription, so each getData call handles only one emitted
        // user.
        mCompositeDisposable.clear();
        view.showView(user);
        Map<String, String> map = new LinkedHashMap<>();
        // The signature is the MD5 of the mobile number with a fixed suffix appended.
        String sign = MD5.stringToMD5(user.getMobile() + "YOUR_SIGN_SALT");
        map.put("mobile", user.getMobile());
        map.put("sign", sign);
        map.put("action", "UserInfo");
        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        mCompositeDisposable.add(service.getDatas("GetInfo", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    Checks.checkNotNull(s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Gson gson = new Gson();
                        if (source == null) {
                            source = UsersLocalDataSource.getInstance(view.getViewActivity(), SchedulerProvider.getInstance());
                        }
                        // If the userInfo field is missing, optString returns an empty string,
                        // Gson then yields null, and nothing is stored.
                        User u = gson.fromJson(jsonObject.optString("userInfo"), User.class);
                        if (u == null) {
                            return;
                        }
                        // Old job, education and picture rows are deleted before the new ones are
                        // saved, so the store keeps only the server's lists.
                        source.deleteAllJob();
                        source.deleteAllEducation();
                        source.deleteAllPic();
                        source.completeUser(u);
                        source.saveEducation(u);
                        source.saveJob(u);
                        source.savePic(u);
                        view.showView(u);
                        view.showView(u.getEduinfolist());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace, () -> {
                }));
    }

}
