/*
 * Loads one company's full info for a CompanyContract.View through the string-based GetJob
 * service, using the GetCompanyInfo action with an MD5 sign of the id. The constructor registers
 * the presenter with the view, so the view has a presenter before it sends any request. Replies
 * with ret "1" are parsed with Gson and passed to toComplete; other replies are ignored, and parse
 * or network errors are only logged. stop clears pending requests, while start does nothing.
 */
package com.vellatra.eschool.ui.company;

import com.google.gson.Gson;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Company;
import com.vellatra.eschool.utils.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPresenter implements CompanyContract.Presenter {

    /**
     * Holds every getData request so that stop can cancel them together; clear leaves the
     * container reusable.
     */
    private CompositeDisposable mCompositeDisposable;
    private CompanyContract.View view;

    CompanyPresenter(CompanyContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        mCompositeDisposable.clear();
    }

    @Override
    public void getData(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "GetCompanyInfo");
        map.put("id", id);
        // The sign is the MD5 of the company id followed by a fixed suffix.
        map.put("sign", MD5.stringToMD5(id + "SIGN_SALT_PLACEHOLDER"));

        HttpService service = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        Disposable disposable = service.getDatas("GetJob", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        JSONObject response = new JSONObject(s);
                        if (response.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            // The CompanyInfo field holds nested JSON, which Gson decodes into a
                            // Company.
                            Company company = gson.fromJson(response.optString("CompanyInfo"), Company.class);
                            // This runs on the main thread, so the view may update its widgets
                            // directly.
                            view.toComplete(company);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace);

        mCompositeDisposable.add(disposable);
    }
}
