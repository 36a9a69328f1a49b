/*
 * Hosts a settings page inside SimpleActivity. onCreateView inflates the layout, and initView
 * reads the page type from the host's intent and hands it to the presenter. Only then does
 * presenter.start() run, which calls back into one of the show methods here. Each show method
 * forwards to the presenter along with the toolbar and container found in initView, and the
 * presenter fills the page. setPresenter must be called before onCreateView, or presenter is null.
 */
package com.vellatra.eschool.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellatra.eschool.R;

public class SimpleFragment extends Fragment implements SimpleContract.View {
    private SimpleContract.Presenter presenter;
    private LinearLayout lyContainer;
    private Toolbar toolbar;

    public static SimpleFragment newInstance(){
        Bundle args = new Bundle();
        SimpleFragment fragment = new SimpleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_simple, container, false);
        initView(view);
        // start must follow initView, because it needs the type set there and the toolbar and
        // container fields that the show callbacks pass on.
        presenter.start();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the presenter's pending subscriptions once the fragment leaves its activity.
        presenter.stop();
    }

    private void initView(View view){
        lyContainer = view.findViewById(R.id.lyActivity);
        toolbar = view.findViewById(R.id.toolbar_simple);

        // The cast assumes the host is SimpleActivity. A missing "type" extra defaults to WECHAT.
        SimpleActivity activity = (SimpleActivity) getActivity();
        Intent intent = activity.getIntent();
        int type = intent.getIntExtra("type", SimplePresenter.WECHAT);
        presenter.setType(type);

        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }

    @Override
    public void setPresenter(SimpleContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWeChat() {
        presenter.showWeChat(getActivity(), toolbar, lyContainer);
    }

    @Override
    public void showAbout() {
        presenter.showAbout(getActivity(), toolbar, lyContainer);
    }

    @Override
    public void showContact() {
        presenter.showContact(getActivity(), toolbar, lyContainer);
    }

    @Override
    public void showSecurity() {
        presenter.showSecurity(getActivity(), toolbar, lyContainer);
    }

    @Override
    public void showFeedback() {
        presenter.showFeedback(getActivity(), toolbar, lyContainer);
    }
}
