/*
 * Drives the resume screen: it reads the stored user, education, jobs and photos from the local
 * data source, pushes them to the view, and sends edits and deletions to the server. Updates
 * flatten the User into a sorted parameter map, sign it with MD5 over its values plus a fixed
 * suffix, and post it with OkHttp. Deletes go through a Retrofit and RxJava call tracked in a
 * CompositeDisposable. Both requests only log their results, and getDatas must run before delete
 * because delete uses the mobile number it stores.
 */
package com.vellatra.eschool.ui.resume;

import android.util.Log;

import com.vellatra.eschool.base.Constants;
import com.vellatra.eschool.base.HttpRetrofit;
import com.vellatra.eschool.base.HttpService;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.UserJob;
import com.vellatra.eschool.data.UserPic;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.utils.BitmapUtil;
import com.vellatra.eschool.utils.MD5;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TreeMap;

import okhttp3.Call;

public class ResumePresenter implements ResumeContract.Presenter{

    /**
     * Set only by getDatas; delete sends and signs with whatever value is here, so before getDatas
     * it is null.
     */
    private String mobile; // 用户手机号
    private ResumeContract.View view;
    private CompositeDisposable mCompositeDisposable;

    /* 本地数据更新类 */
    private UsersLocalDataSource source;

    /**
     * Registers itself on the view before returning, and calls getViewActivity to build the local
     * source, so the view needs its activity when this runs.
     */
    ResumePresenter(ResumeContract.View view) {
        this.view = view;
        view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable(); // 回收Disposable
        source = UsersLocalDataSource.getInstance(view.getViewActivity(), SchedulerProvider.getInstance()); // 初始化本地数据源
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // clear disposes pending delete subscriptions but leaves the container usable; update
        // posts made through OkHttp are not tracked here.
        mCompositeDisposable.clear(); // 回收 Disposable
    }

    @Override
    public void getDatas() {
        // 获取用户信息
        User user = source.getUser(view.getViewActivity());
        // 存储手机号
        mobile = user.getMobile();
        // 显示基本信息
        view.showView(user);
        // 显示教育经历
        view.showEducation(source.getEducations(view.getViewActivity()));
        // 显示工作经历
        view.showJobs(source.getJobs(view.getViewActivity()));
        // 显示学习照片
        view.showPics(source.getPics(view.getViewActivity()));
    }

    @Override
    public void update(User user) {
        TreeMap<String, String> params = new TreeMap<>();
        setParams(params, user);
    }

    @Override
    public void delete(int id, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("type", type);
        params.put("mobile", mobile);
        // The signature input is id, mobile and type joined without separators, plus the suffix:
        // id 3, type "x" and mobile m give MD5("3" + m + "x" + suffix).
        params.put("sign", MD5.stringToMD5(id + mobile + type +"<SIGN_SALT>"));
        params.put("action", "DelUserInfo");
        HttpService httpService = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        // Runs on the io scheduler and delivers on the main thread; success and failure are only
        // logged, and the view is not told.
        mCompositeDisposable.add(httpService.getDatas(
                "GetInfo",
                params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> Log.d("删除", "delete: " + s),
                        Throwable::printStackTrace
                ));
    }

    /**
     * Params添加数据
     */
    private void setParams(TreeMap<String, String> params, User user) {
        // A TreeMap keeps keys sorted, so the signature joins values in alphabetical key order
        // whatever the insertion order.
        StringBuilder stringBuilder = new StringBuilder();
        params.put("name", user.getName());
        params.put("mobile", user.getMobile());
        // Gender, profession, birthday and email are sent only when non-null and non-empty, while
        // ncontent, label and skill are sent even when empty.
        if (user.getGender() != null) {
            if (!user.getGender().equals("")) {
                params.put("gender", user.getGender());
            }
        }
        if (user.getProfession() != null) {
            if (!user.getProfession().equals("")) {
                params.put("profession", user.getProfession());
            }
        }
        if (user.getBirthday() != null) {
            if (!user.getBirthday().equals("")) {
                params.put("birthday", user.getBirthday());
            }
        }
        if (user.getEmail() != null) {
            if (!user.getEmail().equals("")) {
                params.put("email", user.getEmail());
            }
        }
        if (user.getNcontent() != null) {
            params.put("ncontent", user.getNcontent());
        }
        if (user.getLabel() != null) {
            params.put("label", user.getLabel());
        }
        if (user.getSkill() != null) {
            params.put("skill", user.getSkill());
        }
        if (user.getEduinfolist() != null) {
            if (user.getEduinfolist().size() > 0) {
                // Education keys are numbered from 1: two entries give eduid1="1", school1 and so
                // on, then eduid2="2"; the job loop below reaches the same 1-based numbering by
                // incrementing after each entry.
                int i = 0;
                for (Education education : user.getEduinfolist()) {
                    i++;
                    params.put("eduid" + i, "" +i);
                    params.put("education" + i, education.getEducation());
                    params.put("school" + i, education.getSchool());
                    params.put("subject" + i, education.getSubject());
                    params.put("starttime" + i, education.getStarttime());
                }
            }
        }
        if (user.getUserjob() != null) {
            if (user.getUserjob().size() > 0) {
                int i = 1;
                for (UserJob job : user.getUserjob()) {
                    params.put("jobid" + i, "" + i);
                    params.put("company" + i, job.getCompany());
                    params.put("jobdes" + i, job.getJobdes());
                    params.put("jobname" + i, job.getJobname());
                    params.put("jobstarttime" + i, job.getStarttime());
                    params.put("jobendtime" + i, job.getEndtime());
                    i++;
                }
            }
        }
        // Values are joined without separators in sorted key order, for example {mobile:"m",
        // name:"n"} gives "mn" before the suffix is added.
        for (String key : params.keySet()) {
            stringBuilder.append(params.get(key));
        }
        String sign = MD5.stringToMD5(stringBuilder.toString() + "<SIGN_SALT>");
        // Everything put after this point (sign, pic, the numbered pic keys and action) is left
        // out of the signature.
        params.put("sign", sign);
        if (user.getPic() != null) {
            params.put("pic", user.getPic());
        }
        if (user.getUserpicList() != null) {
            if (user.getUserpicList().size() > 0) {
                int i = 0;
                for (UserPic pic : user.getUserpicList()) {
                    i++;
                    // Each photo goes through BitmapUtil.bitmapToString and is sent as pic1, pic2
                    // and so on, apart from the plain "pic" key that holds the user's own pic
                    // value.
                    params.put("pic" + i, BitmapUtil.bitmapToString(pic.getPic()));
                }
            }
        }
        // 通过HTTP传输数据至服务器
        params.put("action", "AddOrModifyInfo");
        // Calls the private TreeMap overload, not update(User), so there is no recursion.
        update(params);
    }

    /**
     * 使用okHttp发送POST请求
     */
    private void update(TreeMap<String, String> params) {
        // Posts to the base URL plus "GetInfo.aspx?" with the tag "ResumePresenter"; both
        // callbacks only log, so the view never learns whether the save worked.
        Log.d("更新数据", "update: " + params);
        OkHttpUtils.post()
                .url(Constants.getBaseUrl() + "GetInfo.aspx?")
                .params(params)
                .tag("ResumePresenter")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("更新失败", "onError: " + call.request().toString());
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.d("更新结果", "update: " + s);
                    }
                });
    }

}
