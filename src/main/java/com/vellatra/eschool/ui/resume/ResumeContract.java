/*
 * Pairs the resume screen's view and presenter: the presenter loads locally stored profile data
 * and pushes it into the view's show methods, then sends edits and deletions to the server, while
 * the view hands over its activity for the presenter to use as context.
 */
package com.vellatra.eschool.ui.resume;

import android.support.v4.app.FragmentActivity;

import com.vellatra.eschool.base.BasePresenter;
import com.vellatra.eschool.base.BaseView;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.UserJob;
import com.vellatra.eschool.data.UserPic;

import java.util.List;

public interface ResumeContract {

    interface Presenter extends BasePresenter {

        void getDatas (); // 从本地获取基本数据

        void update (User user); // 将更改数据保存至服务器

        void delete (int id, String type);
    }

    interface View extends BaseView<Presenter> {

        void showView(User user); // 展示基本信息

        void showEducation(List<Education> lists); // 显示教育经历

        void showJobs(List<UserJob> lists); // 显示工作经历

        void showPics(List<UserPic> lists); // 显示学习照片

        FragmentActivity getViewActivity();

    }
}
