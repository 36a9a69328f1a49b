/*
 * Shows a user's profile, with two completeness rings, and opens the resume screen from two rows.
 * onResume asks the injected presenter for data, and the presenter calls back showView with a
 * User, which fills the text, images and both percentages, or with an education list, which fills
 * the school. onPause calls the presenter's stop, so data is requested again on every resume.
 */
package com.vellatra.eschool.ui.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.ui.resume.ResumeActivity;
import com.vellatra.eschool.weight.ColorfulRingProgressView;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 个人资料Fragment
 */

public class DataFragment extends Fragment implements DataContract.View, View.OnClickListener {

    private TextView tvName;
    private TextView tvSchool;
    private TextView tvGender;
    private TextView tvP;
    private TextView tvI;
    private AppCompatImageButton ivAvatar;
    /**
     * Receives partTimePercent from showView(User); ci receives internshipPercent.
     */
    private ColorfulRingProgressView cp;
    private ColorfulRingProgressView ci;
    private LinearLayout lyPartTime;
    private LinearLayout lyInternship;
    private ImageView ivBackground;
    private DataContract.Presenter presenter;

    /**
     * Creates the fragment with an empty arguments Bundle, so callers pass no parameters.
     */
    public static DataFragment newInstance() {
        Bundle args = new Bundle();
        DataFragment fragment = new DataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lyPartTime = view.findViewById(R.id.lyData_part_time);
        lyInternship = view.findViewById(R.id.lyData_internship);
        Toolbar toolbar = view.findViewById(R.id.toolbar_data);
        tvName = view.findViewById(R.id.tvData_name);
        tvSchool = view.findViewById(R.id.tvData_school);
        tvGender = view.findViewById(R.id.tvData_gender);
        ivAvatar = view.findViewById(R.id.ivData_avatar);
        ivBackground = view.findViewById(R.id.ivData_background);
        cp = view.findViewById(R.id.progress_p);
        ci = view.findViewById(R.id.progress_i);
        tvI = view.findViewById(R.id.tvData_i);
        tvP = view.findViewById(R.id.tvData_p);

        // Casts the host to DataActivity, so any other host activity throws ClassCastException;
        // the toolbar becomes its action bar and the navigation button finishes it.
        DataActivity activity = (DataActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setPresenter must have been called before the first resume, otherwise presenter is still
        // null here.
        presenter.getData();
    }

    private void initListener() {
        lyPartTime.setOnClickListener(this);
        lyInternship.setOnClickListener(this);
    }

    @Override
    public void setPresenter(DataContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError() {

    }

    @Override
    public void toComplete() {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showView(User user) {
        tvName.setText(user.getName());
        // The name always counts as one point, and each non-empty optional field below adds one
        // more.
        int pNum = 1; //完整度
        if (user.getGender() != null && !user.getGender().equals("")) {
            tvGender.setText(user.getGender());
            pNum++;
        }
        // A picture URL counts only if it is longer than one character; it is loaded twice,
        // circle-cropped into the avatar and blurred (radius 85) and center-cropped into the
        // background.
        if (user.getPic() != null && user.getPic().length() > 1) {
            Glide.with(this).load(user.getPic()).apply(RequestOptions.circleCropTransform()).into(ivAvatar);
            Glide.with(this).load(user.getPic()).apply(RequestOptions.bitmapTransform(new BlurTransformation(85)).centerCrop()).into(ivBackground);
            pNum++;
        }
        if (user.getProfession() != null && !user.getProfession().equals(""))
            pNum++;
        if (user.getBirthday() != null && !user.getBirthday().equals(""))
            pNum++;
        if (user.getEmail() != null && !user.getEmail().equals(""))
            pNum++;
        if (user.getNcontent() != null && !user.getNcontent().equals(""))
            pNum++;
        if (user.getLabel() != null && !user.getLabel().equals(""))
            pNum++;
        if (user.getEduinfolist() != null && user.getEduinfolist().size() > 0)
            pNum++;
        if (user.getUserpicList() != null && user.getUserpicList().size() > 0)
            pNum++;
        // The nine optional checks above give at most 10 points, and integer division gives the
        // percentage; for example, name, gender, picture and email give 4 points, and 4 * 100 / 10
        // = 40.
        int partTimePercent = pNum * 100 / 10;
        if (user.getSkill() != null && !user.getSkill().equals(""))
            pNum++;
        if (user.getUserjob() != null && user.getUserjob().size() > 0)
            pNum++;
        // Skill and jobs raise the maximum to 12 points; with the same 4 points, 400 / 12
        // truncates to 33, and a complete profile gives exactly 100 on both rings.
        int internshipPercent = pNum * 100 / 12;
        tvP.setText(partTimePercent + "%");
        tvI.setText(internshipPercent + "%");
        cp.setPercent(partTimePercent);
        ci.setPercent(internshipPercent);
    }

    @Override
    public void showView(List<Education> list) {
        // Only the first entry's school is shown; a null or empty list leaves the previous text as
        // it was.
        if (list != null && list.size() > 0) {
            tvSchool.setText(list.get(0).getSchool());
        }
    }

    @Override
    public FragmentActivity getViewActivity() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        // Both rows open ResumeActivity with the boolean extra isPartTime, set to false for the
        // part-time row and to true for the internship row.
        switch (v.getId()) {
            case R.id.lyData_part_time:
                Intent intent = new Intent(getActivity(), ResumeActivity.class);
                intent.putExtra("isPartTime", false);
                startActivity(intent);
                break;
            case R.id.lyData_internship:
                Intent internshipIntent = new Intent(getActivity(), ResumeActivity.class);
                internshipIntent.putExtra("isPartTime", true);
                startActivity(internshipIntent);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes the presenter's pending subscriptions while the screen is paused.
        presenter.stop();
    }
}
