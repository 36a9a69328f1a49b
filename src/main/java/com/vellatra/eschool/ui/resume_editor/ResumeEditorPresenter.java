/*
 * Runs one section of a resume editor: basic data, education, description, labels, internship or
 * campus record, or skills. The view registers itself in the constructor. setType and setIntent
 * then choose the section and load its starting data. start asks the view to show that section,
 * and the view calls back the matching show method, which inflates a layout into content and wires
 * its listeners. Edits collect in the presenter's fields. The result goes back to the caller
 * through setResult, in an Intent whose "type" string names the section. Education and skills set
 * that result on every change, and the other sections set it only in save.
 */
package com.vellatra.eschool.ui.resume_editor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.data.UserJob;
import com.vellatra.eschool.ui.resume.ResumeEducationActivity;
import com.vellatra.eschool.ui.resume.ResumeEducationAdapter;
import com.vellatra.eschool.weight.WheelView;
import com.vellatra.eschool.weight.adapter.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import static android.app.Activity.RESULT_OK;

/**
 * Holds the state of one editing session. Every section's fields live here side by side, but only
 * the section chosen by type is filled and used.
 */
public class ResumeEditorPresenter implements ResumeEditorContract.Presenter {

    /**
     * 基础信息页面
     */
    public static final int TYPE_BASIC_DATA = 1321;
    /**
     * 教育经历
     */
    public static final int TYPE_EDUCATION = 2532;
    /**
     * 个人描述
     */
    public static final int TYPE_DESCRIBE = 3976;
    /**
     * 个人标签
     */
    public static final int TYPE_LABEL = 4212;
    /**
     * 实习记录  6976
     */
    public static final int TYPE_RECORD = 6976;
    /**
     * 技能   技能
     */
    public static final int TYPE_SKILLS = 5976;
    /**
     * The contract view that shows sections, closes the screen and supplies the activity for
     * results and toasts.
     */
    private ResumeEditorContract.View view;
    /**
     * Set by setType. The same value picks the section in start and the branch in save.
     */
    private int type;
    /**
     * 临时数据
     */
    private ArrayList<String> checks, skills;
    /**
     * Backs educationAdapter directly, so adapter positions are indexes into this list.
     */
    private ArrayList<Education> educationList;
    /**
     * Keys written here are name, mobile, email, sex, job and birthday. The whole map is returned
     * under "map" when saved.
     */
    private HashMap<String, String> basic;
    /**
     * Starts empty and is replaced by the intent's "text" extra, which may be null. In
     * showDescribe it is overwritten on every keystroke.
     */
    private String describe = "";
    /**
     * Loaded from the intent only when isChange is false. If it is still null, showRecord creates
     * a new one.
     */
    private UserJob record;
    /**
     * Month strings of the form year-MM, set by showMonth or copied from record. save writes the
     * record only when both are non-null.
     */
    private String startTime, endTime;
    /**
     * View references captured when their section is shown. They stay null for sections never
     * shown.
     */
    private TextView tvStartTime, tvEndTime, tvBirthday, tvSex, tvJob, etMobile;
    private EditText etName, etEmail, etRName, etPosition, etDescribe;
    private ResumeEducationAdapter educationAdapter;
    private SkillsAdapter skillsAdapter;
    /**
     * Position of the education entry last opened for editing. putEducation uses it for delete and
     * change.
     */
    private int educationIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private MultiItemTypeAdapter.OnItemClickListener onItemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, RecyclerView.ViewHolder holder, Object item, int position) {
            // Acts on the box's current checked state: unchecked removes its text from checks,
            // checked adds it.
            CheckBox ch = (CheckBox) v;
            if (!ch.isChecked()) {
                // Removes the first equal entry by manual index. The break also stops the for-each
                // before its iterator sees the modified list, which would otherwise throw
                // ConcurrentModificationException.
                int index = 0;
                for (String value : checks) {
                    if (value.equals(ch.getText().toString())) {
                        checks.remove(index);
                        break;
                    }
                    index ++;
                }
            } else {
                // With 9 tags already chosen, a tenth tap turns its own box back off and shows a
                // toast, so checks never exceeds 9 through this listener.
                if (checks.size() >= 9){
                    ch.setChecked(false);
                    Toast.makeText(view.getResumeEditorActivity(), "个人标签最多9个", Toast.LENGTH_SHORT).show();
                } else {
                    checks.add(ch.getText().toString());
                }
            }
        }

        @Override
        public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object item, int position) {
            return false;
        }
    };

    /**
     * Registers itself with the view so the view can call back into this presenter.
     */
    ResumeEditorPresenter(ResumeEditorContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // type comes from setType. Any unknown value falls back to the basic-data screen.
        switch (type) {
            case TYPE_BASIC_DATA:
                view.showBasic();
                break;
            case TYPE_EDUCATION:
                view.showEducation();
                break;
            case TYPE_DESCRIBE:
                view.showDescribe();
                break;
            case TYPE_LABEL:
                view.showLabel();
                break;
            case TYPE_RECORD:
                view.showRecord();
                break;
            case TYPE_SKILLS:
                view.showSkills();
                break;
            default:
                view.showBasic();
                break;
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setIntent(Intent intent) {
        // This reads "type" from the intent on its own, not the type field. A missing extra is
        // treated as basic data.
        switch (intent.getIntExtra("type", TYPE_BASIC_DATA)) {
            case TYPE_BASIC_DATA:
                // Unchecked cast from the serializable extra. It stays null if the intent has no
                // "map".
                basic = (HashMap<String, String>) intent.getSerializableExtra("map");
                break;
            case TYPE_EDUCATION:
                educationList = (ArrayList<Education>) intent.getSerializableExtra("list");
                break;
            case TYPE_DESCRIBE:
                describe = intent.getStringExtra("text");
                break;
            case TYPE_LABEL:
                checks = (ArrayList<String>) intent.getSerializableExtra("list");
                break;
            case TYPE_RECORD:
                // Only an intent without isChange set to true supplies the record to edit.
                // Otherwise record keeps its current value.
                if (!intent.getBooleanExtra("isChange", false)) {
                    record = intent.getParcelableExtra("data");
                }
                break;
            case TYPE_SKILLS:
                skills = (ArrayList<String>) intent.getSerializableExtra("list");
                break;
            default:
                break;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Validates the current section, then sets the result and closes. Types with no case here,
     * such as education and skills, leave whatever result their edits already set.
     */
    @Override
    public void save(BaseActivity activity) {
        Intent intent = new Intent();
        switch (type) {
            case TYPE_BASIC_DATA:
                // 基础信息
                if (basic != null) {
                    // Each EditText is null unless showBasic has run, so each read is guarded.
                    // Sex, job and birthday are already in the map from their dialogs.
                    if (etName != null) {
                        basic.put("name", etName.getText().toString());
                    }
                    if (etEmail != null) {
                        // 修改为手机号吗?
                        basic.put("mobile", etMobile.getText().toString());
                    }
                    if (etEmail != null) {
                        basic.put("email", etEmail.getText().toString());
                    }
                    // The result's "type" is a string, not the int constant: "basic", "Describe",
                    // "Label", "Record" and so on.
                    intent.putExtra("type", "basic");
                    intent.putExtra("map", basic);
                    activity.setResult(RESULT_OK, intent);
                }
                view.close();
                break;
            case TYPE_DESCRIBE:
                // 个人描述
                if (describe != null) {
                    // At least 5 characters are needed. For example, 4 characters shows a toast
                    // and keeps the screen open. A null describe does nothing.
                    if (describe.length() >= 5) {
                        intent.putExtra("type", "Describe");
                        intent.putExtra("text", describe);
                        activity.setResult(RESULT_OK, intent);
                        view.close();
                    } else {
                        Toast.makeText(activity, "请输入描述文字不得少于5个字", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TYPE_LABEL:
                // 个人标签
                if (checks.size() == 0) {
                    Toast.makeText(activity, "最少选一个", Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("type", "Label");
                    intent.putStringArrayListExtra("list", checks);
                    activity.setResult(RESULT_OK, intent);
                    view.close();
                }
                break;
            case TYPE_RECORD:
                // 实习/校园经历
                if (etRName.getText().length() > 0) {
                    if (etPosition.getText().length() > 0) {
                        if (etDescribe.getText().length() > 4) {
                            if (startTime != null && endTime != null) {
                                record.setCompany(etRName.getText().toString());
                                record.setJobname(etPosition.getText().toString());
                                record.setJobdes(etDescribe.getText().toString());
                                record.setStarttime(startTime);
                                record.setEndtime(endTime);
                                intent.putExtra("type", "Record");
                                // The UserJob is returned as a parcelable under the key "map".
                                intent.putExtra("map", record);
                                activity.setResult(RESULT_OK, intent);
                                view.close();
                            }
                        } else {
                            Toast.makeText(activity, "请输入描述文字不得少于5个字", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请输入职称", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "请输入名称", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies an add, delete or change of one education entry to educationList, refreshes the
     * adapter, and sets the activity result with the whole list.
     */
    @Override
    public void putEducation(Education education, String type) {
        // An add is applied only when the adapter exists, which means showEducation has already
        // run.
        if (type.equals("add")) {
            if (educationAdapter != null) {
                educationList.add(education);
                educationAdapter.setmDatas(educationList);
                educationAdapter.notifyDataSetChanged();
            }
        } else {
            // "delete" removes the entry at educationIndex, any other type replaces it. That index
            // was stored by the editor listener before the edit screen was opened.
            if (type.equals("delete")) {
                educationList.remove(educationIndex);
            } else {
                educationList.set(educationIndex, education);
            }
            if (educationAdapter != null) {
                educationAdapter.setmDatas(educationList);
                educationAdapter.notifyDataSetChanged();
            }
        }

        // The result is set on every call, so the caller gets the current list even when the user
        // leaves without save.
        Intent intent = new Intent();
        intent.putExtra("type", "Education");
        intent.putExtra("list", educationList);
        view.getResumeEditorActivity().setResult(RESULT_OK, intent);
    }

    /**
     * Builds three fixed tag groups, each in its own wrapping list. All three adapters receive the
     * same checks list and the shared listener.
     */
    @Override
    public void showLabel(FragmentActivity context, Toolbar toolbar, ViewGroup content) {
        // 个人标签
        toolbar.setTitle("个人标签");
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_label, content, false);
        content.addView(layout);

        RecyclerView rvCharacter = layout.findViewById(R.id.rvLabel_character);
        RecyclerView rvAppearance = layout.findViewById(R.id.rvLabel_appearance);
        RecyclerView rvSkills = layout.findViewById(R.id.rvLabel_skills);

        // Nested scrolling is turned off, so these lists do not scroll on their own but move with
        // their parent.
        rvAppearance.setNestedScrollingEnabled(false);
        rvCharacter.setNestedScrollingEnabled(false);
        rvSkills.setNestedScrollingEnabled(false);

        // FlexboxLayoutManager in ROW direction lays tags left to right and wraps them onto new
        // lines.
        rvSkills.setLayoutManager(new FlexboxLayoutManager(context, FlexDirection.ROW));
        rvAppearance.setLayoutManager(new FlexboxLayoutManager(context, FlexDirection.ROW));
        rvCharacter.setLayoutManager(new FlexboxLayoutManager(context, FlexDirection.ROW));

        ArrayList<String> skills = new ArrayList<>();
        ArrayList<String> appearances = new ArrayList<>();
        ArrayList<String> characters = new ArrayList<>();
        skills.add("美食兼职");
        skills.add("数理化");
        skills.add("手绘");
        skills.add("街舞");
        skills.add("十佳歌手");
        skills.add("乐器");
        skills.add("游戏达人");
        skills.add("英语");
        skills.add("文笔出众");
        skills.add("销售精英");
        skills.add("PS达人");
        appearances.add("声音好听");
        appearances.add("模特身材");
        appearances.add("礼仪气质");
        appearances.add("颜值上镜");
        characters.add("吃苦耐劳");
        characters.add("团队协作");
        characters.add("内向安静");
        characters.add("善于沟通");
        characters.add("外向开朗");
        characters.add("认真负责");

        // checks is null when the intent had no "list" extra. It is created here so the click
        // listener has a list to add to.
        if (checks == null) {
            checks = new ArrayList<>();
        }

        LabelAdapter skillsAdapter = new LabelAdapter(context, R.layout.view_check, skills, checks);
        LabelAdapter characterAdapter = new LabelAdapter(context, R.layout.view_check, characters, checks);
        LabelAdapter appearanceAdapter = new LabelAdapter(context, R.layout.view_check, appearances, checks);

        rvSkills.setAdapter(skillsAdapter);
        rvCharacter.setAdapter(characterAdapter);
        rvAppearance.setAdapter(appearanceAdapter);

        skillsAdapter.setOnItemClickListener(onItemClickListener);
        characterAdapter.setOnItemClickListener(onItemClickListener);
        appearanceAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Name, mobile and email are read from the EditTexts at save time. Sex, job and birthday can
     * only be changed through dialogs that write straight into basic.
     */
    @Override
    public void showBasic(FragmentActivity context, Toolbar toolbar, ViewGroup content) {
        // 基础信息
        toolbar.setTitle("基础信息");
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_basic_data, content, false);
        content.addView(layout);

        etName = layout.findViewById(R.id.etBasic_name);
        etMobile = layout.findViewById(R.id.etBasic_mobile);
        etEmail = layout.findViewById(R.id.etBasic_email);

        tvSex = layout.findViewById(R.id.tvBasic_sex);
        tvBirthday = layout.findViewById(R.id.tvBasic_birthday);
        tvJob = layout.findViewById(R.id.tvBasic_job);

        // A fresh map is created when the caller sent none, so the dialogs and save have a map to
        // write into.
        if (basic == null) {
            basic = new HashMap<>();
        } else {
            etName.setText(basic.get("name"));
            etMobile.setText(basic.get("mobile"));
            etEmail.setText(basic.get("email"));
            tvSex.setText(basic.get("sex"));
            tvJob.setText(basic.get("job"));
            tvBirthday.setText(basic.get("birthday"));
        }

        // Label 1 means sex and label 2 means job inside showChoice.
        tvSex.setOnClickListener(view ->
                showChoice(context, "请选择性别", R.array.sex, 1));

        tvJob.setOnClickListener(view ->
                showChoice(context, "请选择职业", R.array.job, 2));

        tvBirthday.setOnClickListener(view ->
                showDate(context,content));
    }

    /**
     * Starts the edit screen through the fragment, so the request code TYPE_EDUCATION returns to
     * that fragment.
     */
    @Override
    public void showEducation(FragmentActivity context, android.support.v4.app.Fragment fragment, Toolbar toolbar, ViewGroup content) {
        // 教育经历
        toolbar.setTitle("教育经历");
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_education, content, false);
        content.addView(layout);

        RecyclerView recyclerView = layout.findViewById(R.id.rvEducation);
        TextView tvAdd = layout.findViewById(R.id.tvEducation_add);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if (educationList == null) {
            educationList = new ArrayList<>();
        }

        educationAdapter = new ResumeEducationAdapter(context, R.layout.simple_education_list, educationList, TYPE_EDUCATION);
        recyclerView.setAdapter(educationAdapter);

        // Remembers the tapped position before opening the edit screen, so the later putEducation
        // knows which entry to change or delete. The entry itself is sent under "map" with type
        // "change".
        educationAdapter.setOnEditorListener((item, position) -> {
            educationIndex = position;
            Education data = (Education) item;
            Intent intent = new Intent(context, ResumeEducationActivity.class);
            intent.putExtra("map", data);
            intent.putExtra("type", "change");
            fragment.startActivityForResult(intent, TYPE_EDUCATION);
        });

        tvAdd.setOnClickListener(v -> {
            // The add screen opens only while the list holds fewer than 8 entries. Otherwise a
            // toast is shown.
            if (educationList.size() < 8) {
                Intent intent = new Intent(context, ResumeEducationActivity.class);
                intent.putExtra("type", "add");
                fragment.startActivityForResult(intent, TYPE_EDUCATION);
            } else {
                Toast.makeText(context, "最多不得添加超过7个", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * describe follows every edit through the TextWatcher, so save reads describe rather than the
     * EditText.
     */
    @Override
    public void showDescribe(FragmentActivity context, Toolbar toolbar, ViewGroup content) {
        // 个人描述
        toolbar.setTitle("个人描述");
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_describe, content, false);
        content.addView(layout);
        EditText editText = layout.findViewById(R.id.etDescribe);
        TextView tvNum = layout.findViewById(R.id.tvDescribe);
        if (describe != null) {
            editText.setText(describe);
            // The counter shows the current length over 140. For example, 12 characters reads
            // "12/140". This code only displays the count and does not enforce it.
            tvNum.setText(String.format("%s/140", editText.getText().length() + ""));
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                describe = s.toString();
                tvNum.setText(String.format("%s/140", s.length() + ""));
            }
        });
    }

    /**
     * Shows the skills list with an extra blank entry at the end that serves as the add row.
     * Tapping that row opens showEdit, and the editor action on a row asks to delete it.
     */
    @Override
    public void showSkills(FragmentActivity context, Toolbar toolbar, ViewGroup content) {
        toolbar.setTitle("技能和证书");
        View layout = LayoutInflater.from(context).inflate(  R.layout.layout_skills, content, false);
        content.addView(layout);

        RecyclerView recyclerView = layout.findViewById(R.id.rvSimple);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (skills == null) {
            skills = new ArrayList<>();
        }
        // 添加一个最底部的添加
        skills.add("");
        skillsAdapter = new SkillsAdapter(context, R.layout.simple_skills_list, skills);
        recyclerView.setAdapter(skillsAdapter);

        skillsAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, String skill, int position) {
                // Only the blank row reacts to a tap. Rows holding real skills ignore it.
                if (skill.equals("")) {
                    showEdit(context, "填写技能或者证书", "请认真填写，提高面试几率");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String skill, int position) {
                return false;
            }
        });

        skillsAdapter.setOnEditorListener((skill, position) -> confirmDeleteSkill(context, position));

    }

    /**
     * With no record, a new UserJob is created and the delete action is hidden. An existing record
     * fills the fields and copies its months into startTime and endTime, so save can pass without
     * picking the months again.
     */
    @Override
    public void showRecord(FragmentActivity context, Toolbar toolbar, ViewGroup content, boolean isSchool) {
        toolbar.setTitle(isSchool ? "校园经历" : "实习经历");

        View layout = LayoutInflater.from(context).inflate(R.layout.layout_record, content, false);
        content.addView(layout);

        etRName = layout.findViewById(R.id.etRecord_name);
        etPosition = layout.findViewById(R.id.etRecord_position);
        etDescribe = layout.findViewById(R.id.etRecord_describe);

        tvStartTime = layout.findViewById(R.id.tvRecord_start);
        tvEndTime = layout.findViewById(R.id.tvRecord_end);
        TextView tvDelete = layout.findViewById(R.id.tvRecord_delete);

        if (record == null) {
            record = new UserJob();
            tvDelete.setVisibility(View.GONE);
        } else {
            tvDelete.setVisibility(View.VISIBLE);
            etRName.setText(record.getCompany());
            etPosition.setText(record.getJobname());
            etDescribe.setText(record.getJobdes());
            startTime = record.getStarttime();
            endTime = record.getEndtime();
            tvStartTime.setText(record.getStarttime());
            tvEndTime.setText(record.getEndtime());
        }

        // The school flag is written on every show, so the passed isSchool always overrides the
        // loaded record's value.
        record.setSchool(isSchool);

        tvStartTime.setOnClickListener(view -> showMonth(context, "开始时间", content, 1));

        tvEndTime.setOnClickListener(view -> showMonth(context, "结束时间", content,2));

        tvDelete.setOnClickListener(v -> confirmDeleteRecord(context));
    }

    /**
     * Asks for confirmation and then removes the skill at the given position.
     */
    private void confirmDeleteSkill(FragmentActivity context, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确认删除");
        builder.setMessage("确定删除此技能吗?");
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    // position is the one passed when the delete was requested. notifyItemRemoved
                    // animates only that row. The result is set as an add sets it.
                    skills.remove(position);
                    skillsAdapter.notifyItemRemoved(position);
                    Intent intent = new Intent();
                    intent.putExtra("type","Skills");
                    intent.putStringArrayListExtra("list", skills);
                    context.setResult(RESULT_OK, intent);
                });
        builder.show();
    }

    /**
     * On confirmation, returns a result whose type is "Delete" with no data and closes the screen.
     */
    private void confirmDeleteRecord(FragmentActivity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确认删除");
        builder.setMessage("确定删除此经历吗?");
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Intent intent = new Intent();
            intent.putExtra("type","Delete");
            context.setResult(RESULT_OK, intent);
            view.close();
        });
        builder.show();
    }

    /**
     * Prompts for one new skill. On OK it is inserted at index 0, so the blank add row stays last.
     * The result is then set and the adapter fully refreshed.
     */
    private void showEdit(FragmentActivity context, String title, String edit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_edit, null, false);
        builder.setView(layout);
        EditText vEdit = layout.findViewById(R.id.vEdit);
        vEdit.setHint(edit);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    // 保存数据
                    if (vEdit.getText().length() > 1) {
                        if (skills != null) {
                            skills.add(0, vEdit.getText().toString());
                            Intent intent = new Intent();
                            intent.putExtra("type","Skills");
                            intent.putStringArrayListExtra("list", skills);
                            context.setResult(RESULT_OK, intent);

                            skillsAdapter.setmDatas(skills);
                            skillsAdapter.notifyDataSetChanged();
                        }
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Single-choice dialog whose selection goes to the sex field or the job field. mIndex is a
     * one-element array so the lambdas can change it.
     */
    private void showChoice(Context context, String title, int list, final int label) {
        final int[] mIndex = {0};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // Options come from the given array resource. The chosen text itself is stored, not its
        // index.
        final CharSequence[] items = context.getResources().getTextArray(list);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    switch (label) {
                        case 1:
                            tvSex.setText(items[mIndex[0]].toString());
                            if (basic != null) {
                                basic.put("sex", items[mIndex[0]].toString());
                            }
                            break;
                        case 2:
                            tvJob.setText(items[mIndex[0]].toString());
                            if (basic != null) {
                                basic.put("job", items[mIndex[0]].toString());
                            }
                            break;
                        default:
                            break;
                    }

                });

        // Item 0 is preselected. Each tap updates the field and the map at once, so Cancel after a
        // tap keeps that choice.
        builder.setSingleChoiceItems(items, 0,
                (dialog, which) -> {
                    mIndex[0] = which;
                    switch (label) {
                        case 1:
                            tvSex.setText(items[which].toString());
                            if (basic != null) {
                                basic.put("sex", items[which].toString());
                            }
                            break;
                        case 2:
                            tvJob.setText(items[which].toString());
                            if (basic != null) {
                                basic.put("job", items[which].toString());
                            }
                            break;
                        default:
                            break;
                    }

                });

        builder.show();
    }

    /**
     * Shows a DatePicker dialog. OK writes the picked date as year-MM-dd to tvBirthday and to
     * basic under "birthday".
     */
    private void showDate(Context context, ViewGroup content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择出生日期");
        builder.setNegativeButton(android.R.string.cancel, null);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_data, content, false);
        builder.setView(layout);

        DatePicker datePicker = layout.findViewById(R.id.date);

        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    // DatePicker months run from 0, hence +1. For example, index 2 becomes 3 and
                    // is padded to "03".
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();
                    String data = datePicker.getYear() + "-" + add0(month)
                            + "-" + add0(day);
                    tvBirthday.setText(data);
                    if (basic != null) {
                        basic.put("birthday", data);
                    }
                });

        builder.show();
    }

    /**
     * Month picker for the record section. OK joins the picked year and the zero-padded month with
     * "-" and stores the result in startTime when label is 1, otherwise in endTime.
     */
    private void showMonth(Context context, String title , ViewGroup content, final int label) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setNegativeButton(android.R.string.cancel, null);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_month, content, false);
        builder.setView(layout);

        WheelView pickerYear = layout.findViewById(R.id.wheel_year);
        WheelView pickerMonth = layout.findViewById(R.id.wheel_month);

        // The wheels show years from getYearData and months from getMonthData, each with a default
        // preselected.
        pickerYear.setData(getYearData());
        pickerYear.setDefault("2018");

        pickerMonth.setData(getMonthData());
        pickerMonth.setDefault("1");

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    String year = pickerYear.getSelectedText();
                    // The month wheel holds plain numbers, so it parses cleanly. For example, "7"
                    // becomes 7, then "07".
                    int month = Integer.parseInt(pickerMonth.getSelectedText());
                    String sMonth = add0(month);

                    if (label == 1) {
                        startTime = year + "-" + sMonth;
                        tvStartTime.setText(startTime);
                    } else {
                        endTime = year + "-" + sMonth;
                        tvEndTime.setText(endTime);
                    }

                });
        builder.show();
    }


    /**
     * Years from 2050 down to 1951, newest first: 100 entries, since the loop stops when i reaches
     * 1950.
     */
    private ArrayList<String> getYearData() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 2050; i > 1950; i--) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Months "12" down to "1", so the wheel lists December first.
     */
    private ArrayList<String> getMonthData() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 12; i > 0; i--) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Pads values below 10 with a leading zero. For example, 3 gives "03" and 12 stays "12".
     */
    private String add0(int data) {
        String value = "" + data;
        if (data < 10) {
            value = "0" + data;
        }
        return value;
    }
}
