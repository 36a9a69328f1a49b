/*
 * Pairs the profile screen's view and presenter: the view receives its presenter through
 * setPresenter and calls getData, and the presenter returns a user or an education list for
 * display.
 */
package com.vellatra.eschool.ui.data;

import android.support.v4.app.FragmentActivity;

import com.vellatra.eschool.base.BasePresenter;
import com.vellatra.eschool.base.BaseView;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.User;

import java.util.List;

public interface DataContract {
    interface View extends BaseView<DataContract.Presenter> {
        void showError();

        void toComplete();

        void showView(User user);

        void showView(List<Education> list);

        FragmentActivity getViewActivity();
    }

    interface Presenter extends BasePresenter {
        void getData();
    }
}
