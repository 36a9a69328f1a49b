/*
 * Shows one part-time or internship job and lets the signed-in user favourite it, open its company
 * and apply for it. When the view is built, initView reads the job id from the hosting activity's
 * intent and the user from local storage, then asks the presenter to load the job and count a
 * view. The presenter answers through toComplete, isCollect, isApply, showToast and showError on
 * the main thread. The presenter must be set through setPresenter before onCreateView runs,
 * because initView calls it at once. The loaded detail, the favourite flag, the job id and the
 * user sit in fields that the click handlers read later.
 */
package com.vellatra.eschool.ui.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.vellatra.eschool.R;
import com.vellatra.eschool.adapter.PartTimeDetailAdapter;
import com.vellatra.eschool.data.PartTimeDetail;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.company.CompanyActivity;
import com.vellatra.eschool.ui.data.DataActivity;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * 说明：兼职/实习详情
 */
public class PartTimeDetailFragment extends Fragment implements PartTimeDetailContract.View, View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout lyCollection;
    private TextView tvJobName, tvInformation, tvMoney, tvDate, tvTime, tvLocation, tvCompany, tvP, tvJ, tvContent, tvPeople, tvPicTitle, tvPicNormal;
    private TextView tvCollection, tvApply;
    private AppCompatImageView ivLogo, ivCollection;
    private RatingBar ratingBar;
    private RecyclerView rvPic, rvPeople;
    private ImageView line2;

    /**
     * Job id from the activity intent extra "id"; while it is null the favourite and apply taps do
     * nothing.
     */
    private String jobId;
    private User user;
    /**
     * Last non-null job passed to toComplete; it stays null until a load succeeds, so until then a
     * tap on the company row does nothing.
     */
    private PartTimeDetail detail;
    /**
     * Favourite state as shown on screen; toComplete sets it from the loaded job, and isCollect
     * flips it only when the server reports success.
     */
    private boolean isCollection = false;

    private PartTimeDetailContract.Presenter presenter;
    private UsersLocalDataSource source;

    /**
     * The arguments bundle stays empty, because the job id is read from the activity intent
     * instead.
     */
    public static PartTimeDetailFragment newInstance() {
        Bundle args = new Bundle();
        PartTimeDetailFragment fragment = new PartTimeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_time_detail, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar_detail);
        LinearLayout lyCompany = view.findViewById(R.id.lyDetail_company);
        lyCollection = view.findViewById(R.id.lyDetail_collection);

        tvJobName = view.findViewById(R.id.tvDetail_job);
        tvInformation = view.findViewById(R.id.tvDetail_information);
        tvMoney = view.findViewById(R.id.tvDetail_money);
        tvDate = view.findViewById(R.id.tvDetail_date);
        tvTime = view.findViewById(R.id.tvDetail_time);
        tvLocation = view.findViewById(R.id.tvDetail_location);
        tvCompany = view.findViewById(R.id.tvDetail_company);
        tvP = view.findViewById(R.id.tvDetail_p);
        tvJ = view.findViewById(R.id.tvDetail_j);
        tvContent = view.findViewById(R.id.tvDetail_content);
        tvPeople = view.findViewById(R.id.tvDetail_people);
        tvPicTitle = view.findViewById(R.id.tvDetail_pic_title);
        tvPicNormal = view.findViewById(R.id.tvDetail_pic_normal);
        tvCollection = view.findViewById(R.id.tvDetail_collection);
        tvApply = view.findViewById(R.id.tvDetail_apply);

        ivLogo = view.findViewById(R.id.ivDetail_company);
        ivCollection = view.findViewById(R.id.ivDetail_collection);

        ratingBar = view.findViewById(R.id.rbDetail);
        rvPic = view.findViewById(R.id.rvDetail_pic);
        rvPeople = view.findViewById(R.id.rvDetail_people);
        line2 = view.findViewById(R.id.ivDetail_line2);
        // The job name can take focus, while the two horizontal picture lists take neither focus
        // nor nested scrolling.
        tvJobName.setFocusable(true);
        rvPeople.setNestedScrollingEnabled(false);
        rvPic.setNestedScrollingEnabled(false);
        rvPic.setFocusable(false);
        rvPeople.setFocusable(false);
        rvPeople.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvPic.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The cast requires the fragment to be hosted by PartTimeDetailActivity; the toolbar's
        // back arrow finishes that activity.
        PartTimeDetailActivity activity = (PartTimeDetailActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v -> activity.finish()));

        jobId = activity.getIntent().getStringExtra("id");
        source = UsersLocalDataSource.getInstance(getActivity(), SchedulerProvider.getInstance());
        user = source.getUser(getActivity());
        // Loading and the view count start as soon as the views exist, which is why the presenter
        // must already be attached; the presenter's constructor does this.
        presenter.getData(jobId, user.getId());
        presenter.updatePv(jobId);

        lyCompany.setOnClickListener(this);
        lyCollection.setOnClickListener(this);
        tvApply.setOnClickListener(this);
    }

    @Override
    public void setPresenter(PartTimeDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError() {

    }

    @Override
    public void toComplete(PartTimeDetail data) {
        if (data != null) {
            detail = data;

            Glide.with(this).load(data.getLogo()).into(ivLogo);
            tvJobName.setText(data.getJobname());
            // Joins type, mark and settlement with slashes, so values a, b and c read as a/b/c.
            tvInformation.setText(String.format("%s/%s/%s", data.getJobtype(), data.getMark(), data.getSettlement()));
            tvDate.setText(data.getJobdate());
            tvTime.setText(data.getJobtime());
            tvLocation.setText(data.getAddress());
            tvCompany.setText(data.getCompanyname());
            tvMoney.setText(data.getSalary());
            tvP.setText(data.getHandlingtime());
            tvJ.setText(data.getHandlingrate());
            tvContent.setText(Html.fromHtml(data.getNcontent()));
            // The company score must be a numeric string, since Float.parseFloat throws on
            // anything else, including null or empty.
            ratingBar.setRating(Float.parseFloat(data.getCompanyscore()));

            // Only the selected look is applied here; a job that is not favourited keeps the
            // layout's default icon and colour.
            if (data.isCollect()) {
                isCollection = true;
                ivCollection.setImageResource(R.mipmap.collection_select);
                tvCollection.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            if (data.isRegister()) {
                tvApply.setEnabled(false);
                tvApply.setText("已报名");
            }

            // Collects up to five photo URLs and skips null or empty ones; with pic1 and pic3 set
            // the list holds two entries. The same list object is cleared and reused for the
            // applicant avatars below.
            ArrayList<String> strings = new ArrayList<>();
            if (data.getPic1() != null && !data.getPic1().equals(""))
                strings.add(data.getPic1());
            if (data.getPic2() != null && !data.getPic2().equals(""))
                strings.add(data.getPic2());
            if (data.getPic3() != null && !data.getPic3().equals(""))
                strings.add(data.getPic3());
            if (data.getPic4() != null && !data.getPic4().equals(""))
                strings.add(data.getPic4());
            if (data.getPic5() != null && !data.getPic5().equals(""))
                strings.add(data.getPic5());
            // Shows the photo list when at least one URL exists; otherwise it shows the
            // placeholder text.
            if (strings.size() > 0) {
                PartTimeDetailAdapter adapter = new PartTimeDetailAdapter(getActivity(), R.layout.simple_image, strings, false);
                rvPic.setAdapter(adapter);
                tvPicNormal.setVisibility(View.GONE);
                rvPic.setVisibility(View.VISIBLE);
            } else {
                rvPic.setVisibility(View.GONE);
                tvPicNormal.setVisibility(View.VISIBLE);
            }

            // Any job type other than 兼职 is treated as an internship: the titles change and the
            // whole applicant section is hidden.
            if (!data.getJobtype().equals("兼职")) {
                toolbar.setTitle("实习详情");
                tvPicTitle.setText("实习照片");
                tvPicNormal.setText("暂无实习照片 ~~");
                tvPeople.setVisibility(View.GONE);
                rvPeople.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            } else {
                tvPeople.setVisibility(View.VISIBLE);
                rvPeople.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                tvPeople.setText(String.format("%s人已报名", data.getRegcount()));
                // A null avatar list leaves the section visible with only the count text.
                if (data.getUserpic() != null) {
                    // Avatar branches: 1 to 9 entries show all of them; 10 or more show at most
                    // the first 11 (10 entries give 10, 25 give 11); an empty list falls to the
                    // last branch and hides the section.
                    if (data.getUserpic().size() > 0 && data.getUserpic().size() < 10) {
                        strings.clear();
                        for (PartTimeDetail.UserpicBean s : data.getUserpic()) {
                            strings.add(s.getPic());
                        }
                        PartTimeDetailAdapter adapter = new PartTimeDetailAdapter(getActivity(), R.layout.simple_image, strings, true);
                        rvPeople.setAdapter(adapter);
                        rvPeople.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                    } else if (data.getUserpic().size() >= 10) {
                        strings.clear();
                        for (int i = 0; i < 11 && i < data.getUserpic().size(); i++) {
                            strings.add(data.getUserpic().get(i).getPic());
                        }
                        PartTimeDetailAdapter adapter = new PartTimeDetailAdapter(getActivity(), R.layout.simple_image, strings, true);
                        rvPeople.setAdapter(adapter);
                        rvPeople.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                    } else {
                        tvPeople.setVisibility(View.GONE);
                        rvPeople.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void showToast(String msg) {
        // A null or empty message, or a fragment no longer attached to an activity, shows nothing.
        if (msg != null && !msg.equals("") && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void isCollect(boolean isCollect) {
        lyCollection.setEnabled(true);
        isCollection = !(isCollect == isCollection);
        ivCollection.setImageResource(isCollection ? R.mipmap.collection_select : R.mipmap.collection2);
        tvCollection.setTextColor(isCollection ? getResources().getColor(R.color.colorAccent)
                : getResources().getColor(R.color.text_gray));
    }

    @Override
    public void isApply(boolean isApply) {
        if (isApply) {
            tvApply.setEnabled(false);
            tvApply.setText("已报名");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyDetail_collection:
                if (jobId != null && user != null) {
                    // The row stays disabled until isCollect answers, so repeated taps cannot send
                    // overlapping toggle requests.
                    lyCollection.setEnabled(false);
                    presenter.isCollection(isCollection, user.getId(), jobId);
                }
                break;
            case R.id.lyDetail_company:
                // Needs the loaded detail, which is passed whole to the company screen together
                // with the user id.
                if (detail != null) {
                    Intent intent = new Intent(getActivity(), CompanyActivity.class);
                    intent.putExtra("data", detail);
                    intent.putExtra("userId", user.getId());
                    startActivity(intent);
                }
                break;
            case R.id.tvDetail_apply:
                if (jobId != null && user != null) {
                    // Without stored education data the user is sent to DataActivity instead of
                    // the apply dialog.
                    if (source.hasEducationData()) {
                        showApply();
                    } else {
                        Intent intent = new Intent(getActivity(), DataActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Opens a full-screen dialog anchored at the bottom, with a text box, a live character counter
     * out of 140 and a submit button that needs at least 5 characters.
     */
    private void showApply() {
        Dialog dialog = new Dialog(getActivity(), R.style.about_dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_dateil_apply, null, false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        dialogWindow.setAttributes(lp);

        ImageView ivClose = view.findViewById(R.id.ivApply_close);
        TextView tvNum = view.findViewById(R.id.tvApply_number);
        EditText editText = view.findViewById(R.id.etApply_content);
        Button button = view.findViewById(R.id.btnApply);

        ivClose.setOnClickListener((v -> {
            dialog.dismiss();
        }));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the typed length, so 12 characters read 12/140.
                tvNum.setText(String.format("%s/140", s.length() + ""));
            }
        });
        button.setOnClickListener((v -> {
            // A length above 4 means 5 or more characters. The dialog closes either way, so a
            // short entry has to be typed again.
            if (editText.getText().length() > 4) {
                presenter.isApply(editText.getText().toString(), user.getId(), jobId);
            } else {
                Toast.makeText(getActivity(), "最少输入5个字", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }));

        dialog.show();
    }

    public void shareMsg(Context context, String activityTitle, String msgSubject, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath != null && !imgPath.equals("")) {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/*");
                Uri u = FileProvider.getUriForFile(context, "com.vellatra.eschool.provider",f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            } else {
                intent.setType("text/plain");
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }
}
