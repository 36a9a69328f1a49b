/*
 * Sends the job detail screen's requests to the GetJob endpoint and hands the results back to the
 * view. Each of the four calls builds a parameter map with an action name and a sign, which is an
 * MD5 of selected fields plus a fixed salt. The request runs on the io scheduler and its result is
 * delivered on the Android main thread. Every subscription goes into one CompositeDisposable, and
 * stop clears it to drop pending results.
 */
package com.vellatra.eschool.ui.detail;

import com.google.gson.Gson;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.PartTimeDetail;
import com.vellatra.eschool.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PartTimeDetailPresenter implements PartTimeDetailContract.Presenter {
    private PartTimeDetailContract.View view;
    private CompositeDisposable mCompositeDisposable;

    /**
     * Registers itself with the view at once, so the view can call getData from its own setup.
     */
    public PartTimeDetailPresenter(PartTimeDetailContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Disposes every pending request so no callback reaches the view afterwards; clear leaves
        // the container usable for later calls.
        mCompositeDisposable.clear();
    }

    @Override
    public void getData(String id, String uId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "GetJobInfo");
        map.put("id", id);
        map.put("uId", uId);
        // The sign input is id, then uId, then the salt; changing this order changes the hash.
        map.put("sign", MD5.stringToMD5(id + uId + "SIGN_SALT_PLACEHOLDER"));
        Disposable disposable = HttpRetrofit.getStringRetrofit().create(HttpService.class).getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    try {
                        JSONObject response = new JSONObject(s);
                        // Only ret "1" counts as success, and the job is then parsed from the
                        // JobInfo string; any other ret shows the error. Malformed JSON is only
                        // logged, so the view receives neither a result nor an error.
                        if (response.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            PartTimeDetail partTimeDetail = gson.fromJson(response.optString("JobInfo"), PartTimeDetail.class);
                            view.toComplete(partTimeDetail);
                        } else {
                            view.showError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, throwable -> view.showError());
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updatePv(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "AddJobPV");
        map.put("id", id);
        // The view count is sent without waiting on its result: the reply is ignored and failures
        // are only logged.
        map.put("sign", MD5.stringToMD5(id + "SIGN_SALT_PLACEHOLDER"));
        Disposable disposable = HttpRetrofit.getStringRetrofit().create(HttpService.class).getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                }, Throwable::printStackTrace);
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void isCollection(Boolean isCollection, String uId, String jId) {
        HashMap<String, String> map = new HashMap<>();
        // The current state picks the action: a job that is already favourited is removed,
        // otherwise it is added.
        map.put("action", isCollection ? "DelFavorite" : "SetFavorite");
        map.put("uId", uId);
        map.put("JId", jId);
        // The sign input is jId, then uId, then the salt, the reverse of getData's field order.
        map.put("sign", MD5.stringToMD5(jId + uId + "SIGN_SALT_PLACEHOLDER"));
        Disposable disposable = HttpRetrofit.getStringRetrofit().create(HttpService.class).getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    try {
                        JSONObject response = new JSONObject(s);
                        // The message is shown before the state update; a missing msg or ret key
                        // throws JSONException and skips both view calls.
                        view.showToast(response.getString("msg"));
                        view.isCollect(response.getString("ret").equals("1"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace);
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void isApply(String content, String uId, String jId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "JobReg");
        map.put("uId", uId);
        map.put("JId", jId);
        map.put("ncontent", content);
        // The sign covers jId, the typed text, uId and the salt, in that order.
        map.put("sign", MD5.stringToMD5(jId + content + uId + "SIGN_SALT_PLACEHOLDER"));
        Disposable disposable = HttpRetrofit.getStringRetrofit().create(HttpService.class).getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    try {
                        JSONObject response = new JSONObject(s);
                        view.showToast(response.getString("msg"));
                        // ret "1" makes the view disable the apply button and mark it as applied.
                        view.isApply(response.getString("ret").equals("1"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace);
        mCompositeDisposable.add(disposable);
    }
}
