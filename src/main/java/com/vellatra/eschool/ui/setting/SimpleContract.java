/*
 * Defines the two halves of the single settings page. The View has one no-argument show method per
 * page kind. The Presenter has matching show methods that take the host activity, toolbar and
 * container to fill in. setType must be called before start so that start can pick which View
 * method to call.
 */
package com.vellatra.eschool.ui.setting;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.vellatra.eschool.base.BasePresenter;
import com.vellatra.eschool.base.BaseView;

/**
 * Contract for the single-page settings screen. The value passed to setType decides which of the
 * five show methods start() triggers.
 */
public interface SimpleContract {

    interface Presenter extends BasePresenter {
        void showWeChat(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout);

        void showAbout(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout);

        void showContact(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout);

        void showSecurity(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout);

        void showFeedback(FragmentActivity context, Toolbar toolbar, LinearLayout linearLayout);

        void setType(int type);
    }

    interface View extends BaseView<Presenter> {

        void showWeChat();

        void showAbout();

        void showContact();

        void showSecurity();

        void showFeedback();
    }
}
