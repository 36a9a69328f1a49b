/*
 * Defines the two sides of the resume editor. The Presenter builds each section into a toolbar and
 * scroll view supplied by the View, records the section type and the launching intent, and saves.
 * The View exposes one trigger per section, plus close and access to its host activity.
 */
package com.vellatra.eschool.ui.resume_editor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.base.BasePresenter;
import com.vellatra.eschool.base.BaseView;
import com.vellatra.eschool.data.Education;

public interface ResumeEditorContract {

    interface Presenter extends BasePresenter {

        void showLabel(FragmentActivity activity, Toolbar toolbar, ViewGroup scrollView);

        void showBasic(FragmentActivity activity, Toolbar toolbar, ViewGroup scrollView);

        void showEducation(FragmentActivity activity, Fragment fragment, Toolbar toolbar, ViewGroup scrollView);

        void showDescribe(FragmentActivity activity, Toolbar toolbar, ViewGroup scrollView);

        void showSkills(FragmentActivity activity, Toolbar toolbar, ViewGroup scrollView);

        /**
         * The fragment reads isSchool from the intent extra of the same name before calling this.
         */
        void showRecord(FragmentActivity activity, Toolbar toolbar, ViewGroup scrollView, boolean isSchool);

        void save(BaseActivity activity);

        /**
         * Receives the Education parcel and the type string carried back by an education activity
         * result.
         */
        void putEducation(Education education, String s);

        void setType(int type);

        int getType();

        void setIntent(Intent intent);
    }

    interface View extends BaseView<Presenter> {

        void showLabel();

        void showBasic();

        void showEducation();

        void showDescribe();

        void showSkills();

        void showRecord();

        void close();

        FragmentActivity getResumeEditorActivity();

    }
}
