/*
 * Sets out how a part-time job detail screen and its presenter talk: the presenter loads details
 * by job and user id, calls updatePv for a job, and handles apply and collect actions, while the
 * view receives the details, the apply and collect states, and toast messages.
 */
package com.vellatra.eschool.ui.detail;

import com.vellatra.eschool.base.BasePresenter;
import com.vellatra.eschool.base.BaseView;
import com.vellatra.eschool.data.PartTimeDetail;

/**
 * @description 兼职职位详情界面契约类
 */

public interface PartTimeDetailContract {
    interface View extends BaseView<Presenter> {
        void showError();

        void toComplete(PartTimeDetail detail);

        void isApply(boolean isApply);

        void showToast(String msg);

        void isCollect(boolean collect);
    }

    interface Presenter extends BasePresenter {
        void getData(String id, String uId);

        void updatePv(String id);

        void isApply(String content, String uId, String jId);

        void isCollection(Boolean isCollection, String uId, String jId);
    }
}
