/*
 * Edits a single education entry and hands it back to the caller through the activity result
 * instead of saving it itself. The launching intent's "type" extra picks the mode: "change" fills
 * the fields from the Education parcel under "map" and shows the delete link, and any other value
 * starts empty. Degree and year come from dialogs that write into fields the save action reads.
 * Save succeeds only when all four values are present, while delete returns a result whose type is
 * "delete".
 */
package com.vellatra.eschool.ui.resume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.eschool.R;
import com.vellatra.eschool.base.BaseActivity;
import com.vellatra.eschool.data.Education;
import com.vellatra.eschool.weight.WheelView;

import java.util.ArrayList;

public class ResumeEducationActivity extends BaseActivity {

    /**
     * Both stay null until filled in change mode or picked in a dialog; save tests only for null,
     * so an empty string from the parcel still passes.
     */
    private String education; // 学历
    private String year;
    private TextView tvEducation, tvTime;
    /**
     * Null in add mode until save creates it; in change mode the received parcel object itself is
     * modified and returned.
     */
    private Education entry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar_resume_education);
        EditText etSchool = findViewById(R.id.etEducation_school);
        EditText etSpecialty = findViewById(R.id.etEducation_specialty);
        tvEducation = findViewById(R.id.tvEducation);
        tvTime = findViewById(R.id.tvEducation_time);
        TextView tvDelete = findViewById(R.id.tvEducation_delete);

        setSupportActionBar(toolbar);

        String type = getIntent().getStringExtra("type");
        // Only "change" fills the fields; copying degree and year into the fields lets a save
        // without reopening the pickers keep the old values.
        if (type.equals("change")) {
            entry = getIntent().getParcelableExtra("map");
            etSchool.setText(entry.getSchool());
            etSpecialty.setText(entry.getSubject());
            education = entry.getEducation();
            year = entry.getStarttime();
            tvTime.setText(year);
            tvEducation.setText(education);
            tvDelete.setVisibility(View.VISIBLE);
        }

        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                // Checks run in the order school, specialty, degree, year, and only the first
                // missing value is reported by toast; the screen stays open until all pass.
                case R.id.action_save:
                    if (etSchool.getText().length() > 0) {
                        if (etSpecialty.getText().length() > 0) {
                            if (education != null) {
                                if (year != null) {
                                    Intent intent = new Intent();
                                    if (entry == null) {
                                        // A new entry is given id "0"; an edited entry keeps its
                                        // existing id.
                                        entry = new Education();
                                        entry.setId("0");
                                    }
                                    entry.setSchool(etSchool.getText().toString());
                                    entry.setSubject(etSpecialty.getText().toString());
                                    entry.setEducation(education);
                                    entry.setStarttime(year);
                                    // The result repeats the mode the screen was opened with, next
                                    // to the entry under "map".
                                    intent.putExtra("type", type);
                                    intent.putExtra("map", entry);
                                    setResult(RESULT_OK, intent);
                                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else
                                    Toast.makeText(this, "请选择毕业日期", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(this, "请选择学历", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(this, "请输入专业名称", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, "请输入学校名称", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning true marks every menu click as handled, including items other than save.
            return true;
        });

        tvTime.setOnClickListener(v -> showDate(this));

        tvEducation.setOnClickListener(v -> showChoice(this));

        tvDelete.setOnClickListener(v -> {
            showMessage();
        });
    }

    private void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认删除");
        builder.setMessage("确定删除此教育经历吗?");
        builder.setNegativeButton(android.R.string.cancel, null);
        // Only the confirm button sets a result and closes; cancel leaves the screen open. The
        // delete result carries no entry under "map".
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Intent intent = new Intent();
            intent.putExtra("type", "delete");
            setResult(RESULT_OK, intent);
            finish();
        });
        builder.show();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_resume_education;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu supplies the action_save item that the listener in onCreate handles.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * 展示学历选择器
     */
    private void showChoice(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择学历");
        CharSequence[] items = context.getResources().getTextArray(R.array.education);
        // A one-element array lets the click lambda change the choice, since captured locals must
        // be effectively final. It starts at 0 to match the preselected first item, so pressing OK
        // without tapping picks items[0].
        int[] index = {0};
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            education = items[index[0]].toString();
            tvEducation.setText(education);
        });
        builder.setSingleChoiceItems(items, 0, (dialog, which) -> index[0] = which);
        builder.show();
    }

    /**
     * 展示时间选择器
     */
    private void showDate(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择入学日期");
        builder.setNegativeButton(android.R.string.cancel, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_year, null, false);
        builder.setView(view);
        WheelView picker = view.findViewById(R.id.wheel);
        // The wheel gets 100 years, from 2050 down to 1951, and opens on "2018".
        picker.setData(getYearData());
        picker.setDefault("2018");
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Only OK copies the wheel's current text into year; cancel keeps the previous value.
            year = picker.getSelectedText();
            tvTime.setText(year);
        });
        builder.show();
    }

    /**
     * Left-pads a number below 10 with one zero: 7 gives "07", and 12 stays "12".
     */
    private String add0 (int i) {
        String s = "" + i;
        if (i < 10) {
            s = "0" +i;
        } else s = "" + i;
        return s;
    }

    private ArrayList<String> getYearData() {
        ArrayList<String> list = new ArrayList<>();
        // The loop stops before 1950, so the list runs from 2050 down to 1951 in descending order.
        for (int i = 2050; i > 1950; i--) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
