/*
 * Shows and edits a résumé screen: basic details, avatar, a photo strip, education,
 * self-description, labels, skills and school or job records. initView calls presenter.start() and
 * initListener calls presenter.getDatas(), and the presenter then fills the views through
 * showView, showEducation, showPics and showJobs. A tap opens ResumeEditorActivity (or
 * ResumeEducationActivity) with a request code equal to the section's TYPE_ constant, and
 * onActivityResult merges each result into this fragment's fields. After each merge, update()
 * copies those fields into the shared User and hands it to presenter.update. So setPresenter must
 * be called before onCreateView, and showView must run before any update.
 */
package com.vellatra.eschool.ui.resume;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.test.internal.util.Checks;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vellatra.eschool.R;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.UserJob;
import com.vellatra.eschool.data.UserPic;
import com.vellatra.eschool.ui.resume_editor.ResumeEditorActivity;
import com.vellatra.eschool.utils.BitmapUtil;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;
import com.soundcloud.android.crop.Crop;
import com.vellatra.eschool.weight.photopicker.PhotoPicker;
import com.vellatra.eschool.weight.photopicker.PhotoPreview;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import static android.app.Activity.RESULT_OK;
import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_BASIC_DATA;
import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_DESCRIBE;
import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_EDUCATION;
import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_LABEL;
import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_RECORD;
import static com.vellatra.eschool.ui.resume_editor.ResumeEditorPresenter.TYPE_SKILLS;

/**
 * Implements the view side of ResumeContract and is also the click listener for the section rows,
 * the avatar and the two add-record buttons; onClick routes the taps by view id.
 */
public class ResumeFragment extends Fragment implements ResumeContract.View, View.OnClickListener {

    /**
     * Read from the arguments in onCreate. When true, initListener makes the part-time row
     * visible.
     */
    private boolean isPartTime;

    /**
     * Stores the flag under the "isPartTime" key that onCreate reads back. The Boolean must not be
     * null, because putBoolean takes a primitive and unboxing null throws.
     */
    public static ResumeFragment newInstance(Boolean isPartTime) {
        Bundle args = new Bundle();
        ResumeFragment fragment = new ResumeFragment();
        args.putBoolean("isPartTime",isPartTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was built without arguments, isPartTime keeps its default of false.
        if (getArguments() != null) {
            isPartTime = getArguments().getBoolean("isPartTime",false);
        }
    }

    /**
     * Clickable section rows. Each "2" row is the empty-state row, shown in place of its list or
     * text while that section has no content and hidden once it does.
     */
    private LinearLayout lyData;
    private LinearLayout lyEducation;
    private LinearLayout lyEducation2;
    private LinearLayout lyDescribe;
    private LinearLayout lyDescribe2;
    private LinearLayout lyLabel;
    private LinearLayout lyLabel2;
    private LinearLayout lySkills;
    private LinearLayout lySkills2;
    private LinearLayout lyPartTime;

    /**
     * Set through setPresenter and first used in initView, so it has to be in place before the
     * view is created.
     */
    private ResumeContract.Presenter presenter;

    private RecyclerView rvLabel;
    private RecyclerView rvEducation;

    private RecyclerView rvSkills;

    private ResumeEducationAdapter educationAdapter;
    private ResumeLabelAdapter labelAdapter;
    private ResumeLabelAdapter skillsAdapter;
    /**
     * Label strings shown by labelAdapter. showView and the TYPE_LABEL result replace the list as
     * a whole, and update() joins it with "|".
     */
    private ArrayList<String> checks = new ArrayList<>();
    /**
     * Photo paths or URLs for the strip. The list ends with the "0" sentinel, which renders as the
     * add tile; the sentinel is taken off only while PhotoPreview is open.
     */
    private ArrayList<String> images = new ArrayList<>();

    private RecyclerView rvList;
    private RecyclerView rvRecord;

    private ResumeEducationAdapter recordAdapter;

    private ResumeImageAdapter imageAdapter;

    /**
     * The first two request codes are for permission requests, the avatar and the photo strip. The
     * third is the camera intent. All must differ from the TYPE_ constants and from the picker,
     * preview and Crop codes, because onActivityResult switches on the request code alone.
     */
    private static final int RC_CAMERA_AND_STORAGE = 11021;
    private static final int RC_PHOTOS = 11022;
    private static final int IMAGE_TAKE_AVATAR = 2715;

    private ImageView ivAvatar;

    /**
     * Cropped, circle-transformed avatar from handleCrop. update() encodes it with
     * BitmapUtil.bitmapToString, and clears the user's pic while it is null.
     */
    private Bitmap mAvatar;

    /**
     * Source image for cropping. It is either the MediaStore entry made for the camera or the Uri
     * returned by the gallery pick.
     */
    private Uri mOutPutFileUri;

    private TextView tvName;
    private TextView tvSex;
    private TextView tvJob;
    private TextView tvMobile;
    private TextView tvBirthday;
    private TextView tvEmail;
    private TextView tvDescribe;
    private TextView tvSchool;
    private TextView tvPartTime;

    /**
     * Section data as last received from the presenter or an editor. Each stays null until its
     * first load or edit, which is why the editor intents add the matching extra only when a value
     * is present.
     */
    private ArrayList<Education> educationList;
    private ArrayList<UserJob> recordList;
    private ArrayList<String> skills;
    private HashMap<String,String> basic;
    private String describe;

    /**
     * True when the record editor was opened to add an entry and false when it was opened from a
     * list item to edit one. The TYPE_RECORD result branches on it to append or replace.
     */
    private boolean isRecordChange = false;
    /**
     * Position of the education or record item tapped last. Both lists share it, so it only holds
     * for whichever item editor was launched most recently.
     */
    private int index = 0;
    /**
     * Stored by showView. update() then mutates it in place before each presenter.update call.
     */
    private User user;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resume, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds each view, makes the toolbar's navigation button finish the host, and gives every list
     * a layout manager before the presenter starts. The cast requires the host to be a
     * ResumeActivity.
     */
    private void initView(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_resume);
        lyData = view.findViewById(R.id.lyResume_data);
        lyEducation = view.findViewById(R.id.lyResume_education);
        lyEducation2 = view.findViewById(R.id.lyResume_education2);
        lyDescribe = view.findViewById(R.id.lyResume_describe);
        lyDescribe2 = view.findViewById(R.id.lyResume_describe2);
        lyLabel = view.findViewById(R.id.lyResume_label);
        lyLabel2 = view.findViewById(R.id.lyResume_label2);
        lyPartTime = view.findViewById(R.id.lyResume_part_time);
        lySkills = view.findViewById(R.id.lyResume_skills);
        lySkills2 = view.findViewById(R.id.lyResume_skills2);
        rvLabel = view.findViewById(R.id.rvResume_label);
        rvEducation = view.findViewById(R.id.rvResume_education);
        rvList = view.findViewById(R.id.rvResume);
        rvRecord = view.findViewById(R.id.rvResume_record);
        rvSkills = view.findViewById(R.id.rvResume_skills);
        ivAvatar = view.findViewById(R.id.ivResume_avatar);
        tvDescribe = view.findViewById(R.id.tvResume_describe);
        tvSchool = view.findViewById(R.id.tvResume_school);
        tvPartTime = view.findViewById(R.id.tvResume_part_time);
        tvName = view.findViewById(R.id.tvResume_name);
        tvSex = view.findViewById(R.id.tvResume_sex);
        tvJob = view.findViewById(R.id.tvResume_job);
        tvMobile = view.findViewById(R.id.tvResume_mobile);
        tvBirthday = view.findViewById(R.id.tvResume_birthday);
        tvEmail = view.findViewById(R.id.tvResume_email);
        ivAvatar.setFocusable(true);
        ResumeActivity activity = (ResumeActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
        // All five lists have nested scrolling and focusability turned off, so none of them
        // scrolls on its own or takes focus.
        rvLabel.setNestedScrollingEnabled(false);
        rvEducation.setNestedScrollingEnabled(false);
        rvList.setNestedScrollingEnabled(false);
        rvRecord.setNestedScrollingEnabled(false);
        rvSkills.setNestedScrollingEnabled(false);
        rvLabel.setFocusable(false);
        rvEducation.setFocusable(false);
        rvList.setFocusable(false);
        rvRecord.setFocusable(false);
        rvSkills.setFocusable(false);
        // Labels and skills flow left to right and wrap, using Flexbox. The photo strip scrolls
        // horizontally. Education and records stack vertically.
        rvLabel.setLayoutManager(new FlexboxLayoutManager(getActivity(),FlexDirection.ROW));
        rvEducation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        rvRecord.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSkills.setLayoutManager(new FlexboxLayoutManager(getActivity(),FlexDirection.ROW));
        // Starts the presenter once every view reference is bound. initListener then creates the
        // adapters and asks for the data.
        presenter.start();
        initListener();
    }

    /**
     * Number of photos the picker may still add: 6 minus the size of images, where the size counts
     * the sentinel. Example: two photos plus the sentinel give 6 - 3 = 3, which allows a total of
     * five.
     */
    private int imageIndex = 6;
    /**
     * Shows the part-time row when asked, creates the label and photo adapters, and seeds the
     * strip with the sentinel. It then requests the data and registers this fragment on every
     * clickable row.
     */
    private void initListener() {
        if (isPartTime){
            lyPartTime.setVisibility(View.VISIBLE);
        }
        labelAdapter = new ResumeLabelAdapter(getActivity(),R.layout.simple_resume_label,checks,1);
        rvLabel.setAdapter(labelAdapter);

        // An empty strip starts as just the sentinel, so imageIndex becomes 6 - 1 = 5.
        images.add("0");
        imageIndex = 6 - images.size();
        imageAdapter = new ResumeImageAdapter(getActivity(),R.layout.simple_image_add,images);
        rvList.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o , final int position) {
                // Every tap on the strip first requests storage and camera permissions.
                // RxPermissions emits one combined flag, which is true only if all three are
                // granted.
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                rxPermissions.request(perms).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted){
                            // The sentinel tile opens the picker, limited to imageIndex new
                            // photos. Any other tile opens the preview at that tile's position.
                            if (o.equals("0")){
                                // More than five entries means five photos plus the sentinel, so a
                                // toast is shown and the picker does not open.
                                if (images.size() > 5){
                                    Toast.makeText(getActivity(),"图片数量不得超过5个",Toast.LENGTH_SHORT).show();
                                }else {
                                    PhotoPicker.builder()
                                            .setPhotoCount(imageIndex)
                                            .setShowCamera(true)
                                            .setShowGif(true)
                                            .setPreviewEnabled(false)
                                            .start(getActivity(), ResumeFragment.this, PhotoPicker.REQUEST_CODE);
                                }
                            }
                            else {
                                // Drops the sentinel so the preview gets only real photos.
                                // Position still matches because the sentinel is always last. The
                                // PhotoPreview result puts the sentinel back.
                                images.remove(images.size()-1);
                                // The preview shows delete buttons. The list it returns drives the
                                // PhotoPreview.REQUEST_CODE branch of onActivityResult.
                                PhotoPreview.builder()
                                        .setPhotos(images)
                                        .setCurrentItem(position)
                                        .setShowDeleteButton(true)
                                        .start(getActivity(), ResumeFragment.this,PhotoPreview.REQUEST_CODE);
                            }
                        }else {
                            // If any permission is refused, the request is repeated through
                            // EasyPermissions with RC_PHOTOS. The user then has to tap the tile
                            // again.
                            EasyPermissions.requestPermissions(ResumeFragment.this, "申请个权限", RC_PHOTOS, perms);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
        presenter.getDatas();
        lyData.setOnClickListener(this);
        lyEducation.setOnClickListener(this);
        lyDescribe.setOnClickListener(this);
        lyLabel.setOnClickListener(this);
        lyEducation2.setOnClickListener(this);
        lyDescribe2.setOnClickListener(this);
        lyLabel2.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvSchool.setOnClickListener(this);
        tvPartTime.setOnClickListener(this);
        lySkills.setOnClickListener(this);
        lySkills2.setOnClickListener(this);
    }

    /**
     * EasyPermissions calls this method again once the RC_CAMERA_AND_STORAGE permissions are
     * granted. The photo list asks under RC_PHOTOS, so a grant there opens no avatar dialog.
     */
    @AfterPermissionGranted(RC_CAMERA_AND_STORAGE)
    private void showPortraitWithPermissions() {
        // These are the same three permissions as the photo strip. If all are already held, the
        // dialog opens at once.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            showPortrait();
        } else {
            EasyPermissions.requestPermissions(this, "申请个权限", RC_CAMERA_AND_STORAGE, perms);
        }
    }

    /**
     * Forwards every permission result to EasyPermissions. This forwarding is what lets the
     * annotated method run after a first-time grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only stores the reference. Nothing is done with the presenter until initView.
     */
    @Override
    public void setPresenter(ResumeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Each section opens ResumeEditorActivity and passes its TYPE_ constant both as the "type"
     * extra and as the request code, so onActivityResult can route the result. Current data goes
     * along as "list", "text" or "map" when there is any, and "isShowSave" tells the editor
     * whether to offer saving.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivResume_avatar:
                showPortraitWithPermissions();
                break;
            case R.id.lyResume_education:
            case R.id.lyResume_education2:
                Intent educationIntent = new Intent(getActivity(), ResumeEditorActivity.class);
                educationIntent.putExtra("type",TYPE_EDUCATION);
                educationIntent.putExtra("isShowSave",false);
                if (educationList != null){
                    educationIntent.putExtra("list",educationList);
                }
                startActivityForResult(educationIntent,TYPE_EDUCATION);
                break;
            case R.id.lyResume_describe:
            case R.id.lyResume_describe2:
                Intent describeIntent = new Intent(getActivity(), ResumeEditorActivity.class);
                describeIntent.putExtra("type",TYPE_DESCRIBE);
                describeIntent.putExtra("isShowSave",true);
                if (describe != null){
                    describeIntent.putExtra("text",describe);
                }
                startActivityForResult(describeIntent,TYPE_DESCRIBE);
                break;
            case R.id.lyResume_label:
            case R.id.lyResume_label2:
                Intent labelIntent = new Intent(getActivity(), ResumeEditorActivity.class);
                labelIntent.putExtra("type",TYPE_LABEL);
                labelIntent.putExtra("isShowSave",true);
                // Labels are sent only when at least one exists. The other sections test for null
                // instead.
                if (checks.size() > 0){
                    labelIntent.putExtra("list",checks);
                }
                startActivityForResult(labelIntent,TYPE_LABEL);
                break;
            case R.id.lyResume_skills:
            case R.id.lyResume_skills2:
                Intent skillsIntent = new Intent(getActivity(), ResumeEditorActivity.class);
                skillsIntent.putExtra("type",TYPE_SKILLS);
                skillsIntent.putExtra("isShowSave",false);
                if (skills != null){
                    skillsIntent.putExtra("list",skills);
                }
                startActivityForResult(skillsIntent,TYPE_SKILLS);
                break;
            case R.id.tvResume_school:
                // More than six records blocks adding, so school and job entries together are
                // capped at seven. Example: with seven entries in recordList, the tap only shows a
                // toast.
                if (recordList != null && recordList.size() > 6){
                    Toast.makeText(getActivity(),"最多添加7个",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Marks the editor as adding a new record, so the TYPE_RECORD result appends
                // instead of replacing. The same flag goes out as the "isChange" extra.
                isRecordChange = true;
                Intent schoolRecordIntent = new Intent(getActivity(), ResumeEditorActivity.class);
                schoolRecordIntent.putExtra("type",TYPE_RECORD);
                schoolRecordIntent.putExtra("isSchool",true);
                schoolRecordIntent.putExtra("isChange",isRecordChange);
                schoolRecordIntent.putExtra("isShowSave",true);
                startActivityForResult(schoolRecordIntent,TYPE_RECORD);
                break;
            case R.id.tvResume_part_time:
                if (recordList != null && recordList.size() > 6){
                    Toast.makeText(getActivity(),"最多添加7个",Toast.LENGTH_SHORT).show();
                    return;
                }
                isRecordChange = true;
                Intent jobRecordIntent = new Intent(getActivity(), ResumeEditorActivity.class);
                jobRecordIntent.putExtra("type",TYPE_RECORD);
                // Same as the school button, except that isSchool is false.
                jobRecordIntent.putExtra("isSchool",false);
                jobRecordIntent.putExtra("isChange",isRecordChange);
                jobRecordIntent.putExtra("isShowSave",true);
                startActivityForResult(jobRecordIntent,TYPE_RECORD);
                break;
            case R.id.lyResume_data:
                Intent basicIntent = new Intent(getActivity(), ResumeEditorActivity.class);
                basicIntent.putExtra("type",TYPE_BASIC_DATA);
                basicIntent.putExtra("isShowSave",true);
                if (basic != null){
                    basicIntent.putExtra("map",basic);
                }
                startActivityForResult(basicIntent,TYPE_BASIC_DATA);
                break;
        }
    }

    /**
     * Dispatches on the request code. Every case except the camera needs a non-null result Intent.
     * resultCode is checked only for the gallery pick, the crop and the camera, so editor results
     * are applied whatever their result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null){
            switch (requestCode) {
                case TYPE_BASIC_DATA:
                    // Replaces basic with the editor's map and shows each field it carries.
                    // Missing keys leave their text views unchanged.
                    basic = (HashMap<String,String>) data.getSerializableExtra("map");
                    if (basic.get("name") != null){
                        tvName.setText(basic.get("name"));
                    }
                    if (basic.get("sex") != null){
                        tvSex.setText(basic.get("sex"));
                    }
                    if (basic.get("mobile") != null){
                        tvMobile.setText(basic.get("mobile"));
                    }
                    if (basic.get("job") != null){
                        tvJob.setText(basic.get("job"));
                    }
                    if (basic.get("birthday") != null){
                        tvBirthday.setText(basic.get("birthday"));
                    }
                    if (basic.get("email") != null){
                        tvEmail.setText(basic.get("email"));
                    }
                    update();
                    break;
                case PhotoPreview.REQUEST_CODE:
                    // Here images has no sentinel, because it was removed before the preview
                    // opened. The preview keeps the order, so the photos it removed are those
                    // that the returned list skips; their positions are deleted highest first.
                    // Example: old [a, b, c, d] and new [b, d] give delete(3,"1") and delete(1,"1").
                    ArrayList<String> kept = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // Walks both lists from the end with one cursor each. A match moves the kept
                    // cursor back; a mismatch marks the old photo as removed and passes its index
                    // plus one to delete.
                    for (int i = images.size() - 1, k = kept.size() - 1;i >= 0;i--){
                        if (k >= 0 && images.get(i).equals(kept.get(k))){
                            k--;
                        }else {
                            presenter.delete(i + 1,"1");
                        }
                    }
                    // The returned list becomes the new images and gets the sentinel back, and
                    // imageIndex is recomputed from the new size.
                    images.clear();
                    images = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    images.add("0");
                    imageIndex = 6 - images.size();
                    imageAdapter.setmDatas(images);
                    imageAdapter.notifyDataSetChanged();
                    update();
                    break;
                case PhotoPicker.REQUEST_CODE:
                    // Takes off the sentinel, appends the picks and puts the sentinel back at the
                    // end. imageIndex drops by the number picked, which keeps it equal to 6 minus
                    // the size. Example: [a, b, 0] with imageIndex 3 plus one pick c gives [a, b,
                    // c, 0] and imageIndex 2.
                    images.remove(images.size() - 1);
                    ArrayList<String> photo = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    images.addAll(photo);
                    images.add("0");
                    imageIndex = imageIndex - photo.size();
                    imageAdapter.setmDatas(images);
                    imageAdapter.notifyDataSetChanged();
                    update();
                    break;
                case TYPE_EDUCATION:
                    // The education answer is keyed by "type". "change" replaces the entry at
                    // index, "delete" removes it, and any other value carries the whole list as
                    // "list".
                    if (data.getStringExtra("type").equals("change")){
                        educationList.set(index, data.getParcelableExtra("map"));
                        educationAdapter.notifyItemChanged(index,data.getParcelableExtra("map"));
                        educationAdapter.notifyDataSetChanged();
                    }
                    else if (data.getStringExtra("type").equals("delete")){
                        // delete receives the list's size before the removal, tagged "2". The
                        // entry at index is then removed locally.
                        presenter.delete(educationList.size(),"2");
                        educationList.remove(index);
                        educationAdapter.notifyItemRemoved(index);
                        educationAdapter.notifyDataSetChanged();
                    }else {
                        // n is the old education count and o the new one. When the list shrinks,
                        // one delete call is made per lost entry, counting down from n. Example: n
                        // 3 and o 1 give delete(3,"2") and then delete(2,"2").
                        int n = 0,o;
                        if (educationList != null && educationList.size() > 0){
                            n = educationList.size();
                        }
                        // Swaps in the whole list. The adapter is created on first use and is
                        // reattached to rvEducation whenever the list is non-empty.
                        educationList = (ArrayList<Education>) data.getSerializableExtra("list");
                        o = educationList.size();
                        if (educationList.size() > 0){
                            if (educationAdapter == null){
                                educationAdapter = new ResumeEducationAdapter<>(getActivity(), R.layout.simple_education_list,educationList,TYPE_EDUCATION);
                            }else {
                                educationAdapter.setmDatas(educationList);
                                educationAdapter.notifyDataSetChanged();
                            }
                            lyEducation2.setVisibility(View.GONE);
                            rvEducation.setVisibility(View.VISIBLE);
                            rvEducation.setAdapter(educationAdapter);
                        }else {
                            lyEducation2.setVisibility(View.VISIBLE);
                            rvEducation.setVisibility(View.GONE);
                        }
                        if (n != 0 && o < n){
                            int j = n - o;
                            for (int i = 0;i < j;i++){
                                presenter.delete(n - i,"2");
                            }
                        }
                    }
                    // Rebinds the item editor callback, which a newly created adapter does not
                    // have yet.
                    educationClick();
                    update();
                    break;
                case TYPE_DESCRIBE:
                    // An empty description brings back the empty-state row. The string is still
                    // kept, so update() sends it.
                    describe = data.getStringExtra("text");
                    if (describe.length() > 0){
                        lyDescribe2.setVisibility(View.GONE);
                        tvDescribe.setVisibility(View.VISIBLE);
                        tvDescribe.setText(describe);
                    }else {
                        lyDescribe2.setVisibility(View.VISIBLE);
                        tvDescribe.setVisibility(View.GONE);
                    }

                    update();
                    break;
                case TYPE_LABEL:
                    // Labels from the editor replace checks. labelAdapter has existed since
                    // initListener, so only its data is swapped.
                    checks = data.getStringArrayListExtra("list");
                    if (checks.size() > 0){
                        lyLabel2.setVisibility(View.GONE);
                        rvLabel.setVisibility(View.VISIBLE);
                        labelAdapter.setmDatas(checks);
                        labelAdapter.notifyDataSetChanged();
                    }else {
                        lyLabel2.setVisibility(View.VISIBLE);
                        rvLabel.setVisibility(View.GONE);
                    }

                    update();
                    break;
                case TYPE_SKILLS:
                    skills = data.getStringArrayListExtra("list");
                    if (skills.size() > 0){
                        // When the editor returns skills, the last entry is dropped before
                        // display, so n returned entries show as n-1 skills. A new adapter is
                        // built each time.
                        skills.remove(skills.size() - 1);
                        lySkills2.setVisibility(View.GONE);
                        rvSkills.setVisibility(View.VISIBLE);
                        skillsAdapter = new ResumeLabelAdapter(getActivity(),R.layout.simple_skills_label_list,skills,2);
                        rvSkills.setAdapter(skillsAdapter);
                    }else {
                        lySkills2.setVisibility(View.VISIBLE);
                        rvSkills.setVisibility(View.GONE);
                    }
                    update();
                    break;
                case TYPE_RECORD:
                    // Any "type" other than "Delete" is a save, and isRecordChange, set when the
                    // editor opened, decides between appending and replacing at index.
                    if (!data.getStringExtra("type").equals("Delete")){
                        if (isRecordChange){
                            if (recordList == null){
                                recordList = new ArrayList<>();
                            }
                            recordList.add(data.getParcelableExtra("map"));
                            if (recordAdapter != null){
                                recordAdapter.setmDatas(recordList);
                                recordAdapter.notifyDataSetChanged();
                            }else {
                                recordAdapter = new ResumeEducationAdapter<>(getActivity(), R.layout.simple_education_list,recordList,TYPE_RECORD);
                                rvRecord.setAdapter(recordAdapter);
                            }
                        }
                        else {
                            recordList.set(index, data.getParcelableExtra("map"));
                            recordAdapter.notifyItemChanged(index,data.getParcelableExtra("map"));
                            recordAdapter.notifyDataSetChanged();
                        }
                    }
                    else if (recordList != null){
                        // On delete, the presenter receives the record count before removal,
                        // tagged "3". The record at index is then removed.
                        presenter.delete(recordList.size(),"3");
                        recordList.remove(index);
                        if (recordAdapter != null){
                            recordAdapter.notifyItemRemoved(index);
                            recordAdapter.notifyDataSetChanged();
                        }
                    }
                    // Rebinds the edit callback so that a newly created recordAdapter also opens
                    // the editor when an item is tapped.
                    jobClick();
                    update();
                    break;
                // Gallery pick: the returned Uri becomes the crop source and is kept in
                // mOutPutFileUri.
                case Crop.REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        mOutPutFileUri = data.getData();
                        beginCrop(mOutPutFileUri);
                    }
                    break;
                case Crop.REQUEST_CROP:
                    // Handles both a successful crop and Crop.RESULT_ERROR.
                    handleCrop(resultCode, data);
                    break;
            }
        }
        // The camera's result is handled here, outside the data != null block, because a camera that
        // writes to EXTRA_OUTPUT may return a null Intent. mOutPutFileUri is then the only handle to
        // the photo.
        if(requestCode == IMAGE_TAKE_AVATAR && resultCode == RESULT_OK){
            beginCrop(mOutPutFileUri);
        }
    }

    /**
     * Copies every section the fragment holds into user and sends it with presenter.update.
     * Sections still null or empty leave the user's values as they were. Two fields behave
     * differently: the picture is cleared unless an avatar was cropped, and the photo list is
     * rebuilt whenever images is non-empty. It fails if showView has not stored a user yet.
     */
    private void update() {
        Checks.checkNotNull(user);
        if (mAvatar != null){
            user.setPic(BitmapUtil.bitmapToString(mAvatar));
        }else {
            user.setPic("");
        }
        if (basic != null){
            user.setGender(basic.get("sex"));
            user.setName(basic.get("name"));
            user.setBirthday(basic.get("birthday"));
            user.setEmail(basic.get("email"));
            user.setProfession(basic.get("job"));
        }
        if (describe != null){
            user.setNcontent(describe);
        }
        // Non-empty skills are joined with "|" and the trailing separator is cut. Example: [Java,
        // "", SQL] gives "Java|SQL".
        if (skills != null && skills.size() > 0){
            StringBuilder stringBuilder = new StringBuilder();
            for (String s:skills){
                if (!s.equals("")){
                    stringBuilder.append(s);
                    stringBuilder.append("|");
                }
            }
            int s = stringBuilder.length();
            stringBuilder.delete(s-1,s);
            user.setSkill(stringBuilder.toString());
        }
        // Labels are joined the same way, but empty entries are kept. [a, b] gives "a|b", which
        // the split in showView turns back into the list.
        if (checks != null && checks.size() > 0){
            StringBuilder stringBuilder = new StringBuilder();
            for (String s:checks){
                stringBuilder.append(s);
                stringBuilder.append("|");
            }
            int s = stringBuilder.length();
            stringBuilder.delete(s-1,s);
            user.setLabel(stringBuilder.toString());
        }
        if (educationList != null && educationList.size() > 0){
            user.setEduinfolist(educationList);
        }
        if (recordList != null && recordList.size() > 0){
            user.setUserjob(recordList);
        }
        // Only local entries become UserPic objects. The "0" sentinel and entries beginning with
        // "http" are skipped, so photos loaded from URLs are left out of the list.
        if (images.size() > 0){
            ArrayList<UserPic> userPics = new ArrayList<>();
            for (String u:images){
                if (!u.equals("0") && !u.substring(0,4).equals("http") && !u.substring(0,5).equals("https"))
                    userPics.add(new UserPic(u));
            }
            user.setUserpicList(userPics);
        }
        presenter.update(user);
    }

    /**
     * A two-item dialog. The first item opens the camera and the second opens the gallery through
     * Crop.pickImage; both results reach beginCrop through onActivityResult.
     */
    private void showPortrait() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.UploadPicture);
        String[] items = {getString(R.string.TakingPictures), getString(R.string.PhotoAlbum)};
        builder.setItems(items, (dialogInterface, i) -> {
            switch (i){
                case 0:
                    doTakePhoto();
                    break;
                case 1:
                    Crop.pickImage(getContext(),this);
                    break;
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    //调用照相机
    private void doTakePhoto() {
        try {
            // Inserts a JPEG entry into external MediaStore images to get a content Uri for the
            // camera to write into. If the insert throws, the stack trace is printed and no camera
            // opens.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            mOutPutFileUri = getActivity().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePhoto(mOutPutFileUri);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 拍照获取图片
     * */
    private void takePhoto(Uri uri) {
        // The grant flags let the camera app read and write the content Uri. With a null Uri, the
        // intent goes out without EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, IMAGE_TAKE_AVATAR);
    }

    /**
     * Crops to a square of at most 280 by 280 pixels into a new file under a fixed folder of
     * external storage, creating the folder if needed.
     */
    private void beginCrop(Uri source) {
        String path = Environment.getExternalStorageDirectory().toString() + "/" + "YaQi/Image";
        File path1 = new File(path);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        // The current time in the name gives every crop its own file.
        File file = new File(path1, "yaqi" + System.currentTimeMillis() + ".jpg");
        Uri destination = Uri.fromFile(file);
        Crop.of(source, destination).asSquare().withMaxSize(280, 280).start(getActivity(),this);
    }

    /**
     * Loads the cropped file through Glide with a circle crop. The bitmap is shown in ivAvatar and
     * stored as mAvatar, and update() then sends it. Other result codes, such as a cancel, do
     * nothing.
     */
    private void handleCrop(int resultCode,Intent result) {
        if (resultCode == RESULT_OK) {
            Glide.with(this)
                    .asBitmap()
                    .load(Crop.getOutput(result))
                    .apply(RequestOptions.circleCropTransform())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mAvatar = resource;
                            ivAvatar.setImageBitmap(resource);
                            update();
                        }
                    });
        } else if (resultCode == Crop.RESULT_ERROR) {
            // On Crop.RESULT_ERROR, the crop error's message is shown as a long toast.
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the presenter's user and rebuilds basic from it: name and mobile every time, other
     * fields only when non-empty, so the basic-data editor gets only filled keys. Description,
     * avatar, skills and labels are shown only when present. The avatar URL is loaded with a
     * circle crop but is not stored in mAvatar.
     */
    @Override
    public void showView(User user) {
        Checks.checkNotNull(user);
        this.user = user;
        basic = new HashMap<>();
        basic.put("name",user.getName());
        basic.put("mobile",user.getMobile());
        tvName.setText(user.getName());
        tvMobile.setText(user.getMobile());
        if (user.getGender() != null && !user.getGender().equals("")){
            basic.put("sex",user.getGender());
            tvSex.setText(user.getGender());
        }
        if (user.getProfession() != null && !user.getProfession().equals("")){
            basic.put("job",user.getProfession());
            tvJob.setText(user.getProfession());
        }
        if (user.getBirthday() != null && !user.getBirthday().equals("")){
            basic.put("birthday",user.getBirthday());
            tvBirthday.setText(user.getBirthday());
        }
        if (user.getEmail() != null && !user.getEmail().equals("")){
            basic.put("email",user.getEmail());
            tvEmail.setText(user.getEmail());
        }
        if (user.getNcontent() != null && !user.getNcontent().equals("")){
            describe = user.getNcontent();
            lyDescribe2.setVisibility(View.GONE);
            tvDescribe.setVisibility(View.VISIBLE);
            tvDescribe.setText(describe);
        }
        if (user.getPic() != null && user.getPic().length() > 1){
            Glide.with(this)
                    .asBitmap()
                    .load(user.getPic())
                    .apply(RequestOptions.circleCropTransform())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ivAvatar.setImageBitmap(resource);
                        }
                    });
        }
        if (user.getSkill() != null && user.getSkill().length() > 0){
            skills = new ArrayList<>();
            // The skill string is split on a literal "|", escaped because split takes a regex.
            // "a|b" gives [a, b].
            String[] strings = user.getSkill().split("\\|");
            skills.addAll(Arrays.asList(strings));
            if (skills.size() > 0){
                lySkills2.setVisibility(View.GONE);
                rvSkills.setVisibility(View.VISIBLE);
                skillsAdapter = new ResumeLabelAdapter(getActivity(),R.layout.simple_skills_label_list,skills,2);
                rvSkills.setAdapter(skillsAdapter);
            }else {
                lySkills2.setVisibility(View.VISIBLE);
                rvSkills.setVisibility(View.GONE);
            }
        }
        // Labels are decoded the same way and go into the existing labelAdapter.
        if (user.getLabel() != null && user.getLabel().length() > 0){
            checks = new ArrayList<>();
            String[] strings = user.getLabel().split("\\|");
            checks.addAll(Arrays.asList(strings));
            if (checks.size() > 0){
                lyLabel2.setVisibility(View.GONE);
                rvLabel.setVisibility(View.VISIBLE);
                labelAdapter.setmDatas(checks);
                labelAdapter.notifyDataSetChanged();
            }else {
                lyLabel2.setVisibility(View.VISIBLE);
                rvLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the presenter's list object itself. The cast means it has to be an ArrayList. The list
     * is shown in place of its empty-state row when non-empty, and a null list changes nothing.
     */
    @Override
    public void showEducation(List<Education> educations) {
        if (educations != null){
            educationList = (ArrayList<Education>) educations;
            if (educationList.size() > 0){
                if (educationAdapter == null){
                    educationAdapter = new ResumeEducationAdapter<>(getActivity(), R.layout.simple_education_list,educationList,TYPE_EDUCATION);
                    rvEducation.setAdapter(educationAdapter);
                }else {
                    educationAdapter.setmDatas(educationList);
                    educationAdapter.notifyDataSetChanged();
                }
                lyEducation2.setVisibility(View.GONE);
                rvEducation.setVisibility(View.VISIBLE);
            }else {
                lyEducation2.setVisibility(View.VISIBLE);
                rvEducation.setVisibility(View.GONE);
            }
            educationClick();
        }
    }

    /**
     * Rebuilds images from each picture's path plus the sentinel. With no pictures, the strip
     * holds only the add tile and imageIndex is 5.
     */
    @Override
    public void showPics(List<UserPic> pics) {
        if (pics != null){
            images.clear();
            if (pics.size() > 0){
                for (UserPic pic:pics){
                    images.add(pic.getPic());
                }
            }
            images.add("0");
            imageIndex = 6 - images.size();
            imageAdapter.setmDatas(images);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the presenter's record list the same way, with the same ArrayList requirement.
     * jobClick runs even for a null list and binds nothing while no adapter exists.
     */
    @Override
    public void showJobs(List<UserJob> jobs) {
        if (jobs != null){
            recordList = (ArrayList<UserJob>) jobs;
            if (recordList.size() > 0){
                if (recordAdapter != null){
                    recordAdapter.setmDatas(recordList);
                    recordAdapter.notifyDataSetChanged();
                }else {
                    recordAdapter = new ResumeEducationAdapter<>(getActivity(), R.layout.simple_education_list,recordList,TYPE_RECORD);
                    rvRecord.setAdapter(recordAdapter);
                }
            }
        }
        jobClick();
    }

    /**
     * Binds the edit callback on educationAdapter. It does nothing before the adapter exists, so
     * it is called again after each place where the adapter may be created. Edits go to
     * ResumeEducationActivity instead of the general editor.
     */
    private void educationClick(){
        if (educationAdapter != null){
            // The tapped position is stored in index before the editor starts. The TYPE_EDUCATION
            // result handler relies on it.
            educationAdapter.setOnEditorListener((item, position) -> {
                Education education = (Education) item;
                index = position;
                Intent intent = new Intent(getActivity(),ResumeEducationActivity.class);
                intent.putExtra("map",education);
                intent.putExtra("type","change");
                startActivityForResult(intent,TYPE_EDUCATION);
            });
        }
    }

    /**
     * Opens the record editor with the tapped UserJob under "data" and passes on that job's
     * isSchool flag.
     */
    private void jobClick(){
        if (recordAdapter != null){
            // Setting isRecordChange to false makes the TYPE_RECORD result replace the entry at
            // index instead of appending.
            recordAdapter.setOnEditorListener((item, position) -> {
                UserJob job = (UserJob) item;
                index = position;
                isRecordChange = false;
                Intent intent = new Intent(getActivity(), ResumeEditorActivity.class);
                intent.putExtra("type",TYPE_RECORD);
                intent.putExtra("isSchool",job.isSchool());
                intent.putExtra("isChange",isRecordChange);
                intent.putExtra("data",job);
                intent.putExtra("isShowSave",true);
                startActivityForResult(intent,TYPE_RECORD);
            });
        }
    }

    /**
     * Gives the presenter the host activity, which is null once the fragment is detached.
     */
    @Override
    public FragmentActivity getViewActivity() {
        return getActivity();
    }

    /**
     * Stops the presenter on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }
}
