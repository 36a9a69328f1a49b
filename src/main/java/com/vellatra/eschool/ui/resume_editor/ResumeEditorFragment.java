/*
 * Acts as the view of the resume editor. It inflates the layout, makes the toolbar its
 * ResumeEditorActivity's action bar, gives the presenter the section type and the intent, and then
 * starts the presenter. Each show method sends the current activity, toolbar and scroll view back
 * to the presenter. Results that return with the education request code are forwarded as Education
 * data.
 */
package com.vellatra.eschool.ui.resume_editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellatra.eschool.R;

public class ResumeEditorFragment extends Fragment implements ResumeEditorContract.View {


    private ResumeEditorContract.Presenter presenter;
    private NestedScrollView scrollView;
    private Toolbar toolbar;
    private boolean isSchool;

    /**
     * The arguments are empty, because the section to edit comes from the activity's intent
     * instead.
     */
    public static ResumeEditorFragment newInstance() {
        Bundle args = new Bundle();
        ResumeEditorFragment fragment = new ResumeEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resume_editor, container, false);
        initView(view);
        // initView must run first: it sets toolbar and scrollView, which the show methods pass on,
        // and it gives the presenter its type and intent.
        presenter.start();
        return view;
    }


    private void initView(View root) {
        toolbar = root.findViewById(R.id.toolbar_resume_editor);
        scrollView = root.findViewById(R.id.nsResumeEditor);
        // Because of this cast, the fragment can only be hosted by ResumeEditorActivity.
        ResumeEditorActivity activity = (ResumeEditorActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // Without a type extra, the presenter edits basic data.
        presenter.setType(activity.getIntent().getIntExtra("type",ResumeEditorPresenter.TYPE_BASIC_DATA));
        presenter.setIntent(activity.getIntent());

        toolbar.setNavigationOnClickListener(v -> activity.finish());
        // Every menu click is reported as handled, but only action_save has an effect.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_save:
                    presenter.save(activity);
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    @Override
    public void setPresenter(ResumeEditorContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLabel() {
        presenter.showLabel(getActivity(), toolbar, scrollView);
    }

    @Override
    public void showBasic() {
        presenter.showBasic(getActivity(), toolbar, scrollView);
    }

    @Override
    public void showEducation() {
        // This is the only show call that passes the fragment itself; onActivityResult below
        // handles results with the TYPE_EDUCATION request code.
        presenter.showEducation(getActivity(), this, toolbar, scrollView);
    }

    @Override
    public void showDescribe() {
        presenter.showDescribe(getActivity(), toolbar, scrollView);
    }

    @Override
    public void showSkills() {
        presenter.showSkills(getActivity(), toolbar, scrollView);
    }

    @Override
    public void showRecord() {
        isSchool = getActivity().getIntent().getBooleanExtra("isSchool",false);
        presenter.showRecord(getActivity(), toolbar, scrollView,isSchool);
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public FragmentActivity getResumeEditorActivity() {
        return getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == ResumeEditorPresenter.TYPE_EDUCATION) {
                // A result is forwarded only when data is present, the request code is
                // TYPE_EDUCATION and the presenter is still on that type. The type constant also
                // serves as the request code.
                if (presenter.getType()==ResumeEditorPresenter.TYPE_EDUCATION) {
                    presenter.putEducation(data.getParcelableExtra("map"), data.getStringExtra("type"));
                }
            }
        }
    }
}
