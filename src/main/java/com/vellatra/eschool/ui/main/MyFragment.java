/*
 * Shows the signed-in user's profile card and a menu of entries, each of which opens another
 * screen. onCreateView inflates the layout, looks up the views and creates the subscription
 * container and local user source, then registers this fragment as the click handler for every
 * entry. Each onResume refreshes the header from the local source: it shows name and avatar from a
 * stream and the first education's school, or a default "not logged in" state when the source
 * reports no data. Most menu entries open their screen only when the source has data and otherwise
 * open the login screen; clicks on most entries also log an analytics event.
 */
package com.vellatra.eschool.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.test.espresso.core.internal.deps.guava.base.Optional;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.data.DataActivity;
import com.vellatra.eschool.ui.help.HelpActivity;
import com.vellatra.eschool.ui.internship_record.InternshipRecordActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.ui.setting.SettingActivity;
import com.vellatra.eschool.ui.setting.SimpleActivity;
import com.vellatra.eschool.ui.setting.SimplePresenter;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Clickable menu rows; initListener routes all of them, plus rlData and ivSetting, to onClick.
     */
    private LinearLayout lyRecord1, lyRecord2, lyRecord3, lyRecord4, lyRecord, lyAsk, lyCollection, lyWechat, lyAbout, lyHelp;
    private RelativeLayout rlData;
    private ImageView ivSetting, ivAvatar;
    /**
     * Reused by every onClick branch; each branch builds a fresh Intent before starting it, so no
     * extras carry over from an earlier click.
     */
    private Intent intent;
    private TextView tvName, tvSchool;

    /**
     * Holds the user-stream subscription from onResume; it is cleared after the first user arrives
     * and again in onPause.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Local user store; its hasData() result decides between the logged-in and logged-out paths in
     * onClick and onResume.
     */
    private UsersLocalDataSource source;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // initView must run before initListener, since initListener calls setOnClickListener on
        // the fields that initView assigns.
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        lyRecord1.setOnClickListener(this);
        lyRecord2.setOnClickListener(this);
        lyRecord3.setOnClickListener(this);
        lyRecord4.setOnClickListener(this);
        lyRecord.setOnClickListener(this);
        lyAsk.setOnClickListener(this);
        lyCollection.setOnClickListener(this);
        lyWechat.setOnClickListener(this);
        lyAbout.setOnClickListener(this);
        lyHelp.setOnClickListener(this);
        rlData.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
    }

    private void initView(View view) {
        lyRecord1 = view.findViewById(R.id.lyMy_record_1);
        lyRecord2 = view.findViewById(R.id.lyMy_record_2);
        lyRecord3 = view.findViewById(R.id.lyMy_record_3);
        lyRecord4 = view.findViewById(R.id.lyMy_record_4);
        lyRecord = view.findViewById(R.id.lyMy_record);
        lyAsk = view.findViewById(R.id.lyMy_ask);
        lyCollection = view.findViewById(R.id.lyMy_collection);
        lyWechat = view.findViewById(R.id.lyMy_wechat);
        lyAbout = view.findViewById(R.id.lyMy_about);
        lyHelp = view.findViewById(R.id.lyMy_help);
        rlData = view.findViewById(R.id.rlMy_data);
        ivSetting = view.findViewById(R.id.ivMy_setting);

        ivAvatar = view.findViewById(R.id.ivMy_avatar);
        tvName = view.findViewById(R.id.tvMy_name);
        tvSchool = view.findViewById(R.id.tvMy_school);

        // Created here rather than in onResume, so onResume, which runs after onCreateView, can
        // add to it without a null check.
        mCompositeDisposable = new CompositeDisposable();
        source = UsersLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
    }

    @Override
    public void onClick(View view) {
        // Views not matched by any case do nothing; only views registered in initListener reach
        // this method.
        switch (view.getId()) {
            case R.id.rlMy_data://个人资料
                // Entries gated on source.hasData() open their target when it is true and fall
                // back to LoginActivity otherwise, with no analytics event in the fallback.
                if (source.hasData()) {
                    intent = new Intent(getActivity(), DataActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lyMy_record_1://已报名
                if (source.hasData()) {
                    intent = new Intent(getActivity(), InternshipRecordActivity.class);
                    intent.putExtra("type", "兼职");
                    // The "index" extra picks the starting tab of the record list: record_1 sends
                    // 1, record_2 sends 2, record_3 sends 3, and record_4 sends 0.
                    intent.putExtra("index", 1);
                    startActivity(intent);
                    MobclickAgent.onEvent(getActivity(),"My","兼职-已报名");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lyMy_record_2://进行中
                if (source.hasData()) {
                    intent = new Intent(getActivity(), InternshipRecordActivity.class);
                    intent.putExtra("type", "兼职");
                    intent.putExtra("index", 2);
                    startActivity(intent);
                    MobclickAgent.onEvent(getActivity(),"My","兼职-进行中");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lyMy_record_3://已完成
                if (source.hasData()) {
                    intent = new Intent(getActivity(), InternshipRecordActivity.class);
                    intent.putExtra("type", "兼职");
                    intent.putExtra("index", 3);
                    startActivity(intent);
                    MobclickAgent.onEvent(getActivity(),"My","兼职-已完成");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lyMy_record_4://全部
                if (source.hasData()) {
                    intent = new Intent(getActivity(), InternshipRecordActivity.class);
                    intent.putExtra("type", "兼职");
                    intent.putExtra("index", 0);
                    startActivity(intent);
                    MobclickAgent.onEvent(getActivity(),"My","兼职-全部");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lyMy_record://实习记录
                if (source.hasData()) {
                    intent = new Intent(getActivity(), InternshipRecordActivity.class);
                    // The record and collection entries send only a "type" extra and no "index",
                    // so the record screen gets whatever default it uses for a missing index.
                    intent.putExtra("type", "实习");
                    startActivity(intent);
                    MobclickAgent.onEvent(getActivity(),"My","实习");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lyMy_ask://我的简历
                if (source.hasData()) {
                    intent = new Intent(getActivity(), DataActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(getActivity(),"My","我的简历");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.lyMy_collection://我的收藏
                if (source.hasData()) {
                    intent = new Intent(getActivity(), InternshipRecordActivity.class);
                    intent.putExtra("type", "收藏");
                    startActivity(intent);
                    MobclickAgent.onEvent(getActivity(),"My","我的收藏");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // The WeChat, about, help and settings entries are not gated on source.hasData() and
            // open their screens whether or not a user is stored.
            case R.id.lyMy_wechat://关注微信
                intent = new Intent(getActivity(), SimpleActivity.class);
                intent.putExtra("type", SimplePresenter.WECHAT);
                MobclickAgent.onEvent(getActivity(),"My","关注微信");
                startActivity(intent);
                break;
            case R.id.lyMy_about://关于我们
                intent = new Intent(getActivity(), SimpleActivity.class);
                intent.putExtra("type", SimplePresenter.ABOUT);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(),"My","关于我们");
                break;
            case R.id.lyMy_help://帮助
                intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMy_setting://设置
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(),"My","设置");
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login or profile screens refreshes the
        // header with the current stored user.
        if (source.hasData()) {
            // The user lookup runs on the io scheduler and is delivered on the main thread. Empty
            // Optionals are filtered out, so showUser only ever gets a present User; errors are
            // only printed, and the header keeps its previous values.
            mCompositeDisposable.add(source
                    .getUsers()
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showUser,
                            Throwable::printStackTrace,
                            () -> {
                            }));
            // Education data is read directly on the calling thread, outside the stream above, so
            // the school line can update before the name and avatar do.
            List<Education> educations = source.getEducations(getActivity());
            // On a null or empty list tvSchool is left as it was, which can still show a school
            // set on an earlier resume.
            if (educations != null && educations.size() > 0) {
                tvSchool.setText(educations.get(0).getSchool());
            }
        } else {
            // The logged-out state resets all three header views, so no trace of a previous user
            // stays visible.
            ivAvatar.setImageResource(R.mipmap.my_icon_avatar);
            tvName.setText("未登录");
            tvSchool.setText("");
        }
    }

    private void showUser(User user) {
        // Clearing here disposes the subscription delivering this user, so only the first emitted
        // user is shown per resume; later emissions are ignored until the next onResume subscribes
        // again.
        mCompositeDisposable.clear();
        tvName.setText(user.getName());
        // A picture value that is null, empty or a single character is skipped, leaving ivAvatar
        // with whatever image it already holds.
        if (user.getPic() != null && user.getPic().length() > 1) {
            Glide.with(this).load(user.getPic())
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivAvatar);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes any still-running user lookup, so no result reaches showUser while the fragment
        // is paused.
        mCompositeDisposable.clear();
    }
}
