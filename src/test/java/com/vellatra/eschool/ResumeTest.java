package com.vellatra.eschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.data.DataActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.ui.resume.ResumeActivity;
import com.vellatra.eschool.ui.resume.ResumeEducationActivity;
import com.vellatra.eschool.ui.resume_editor.ResumeEditorActivity;
import com.vellatra.eschool.utils.Des2;
import com.vellatra.eschool.weight.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResumeTest extends AppTest {

    private static int serial;
    private String mobile;

    /** A fresh user of these tests, registered on the server and logged in through the login screen. */
    @Before
    public void logIn() throws Exception {
        UsersLocalDataSource.destroyInstance();
        mobile = String.format("1396%07d", (System.currentTimeMillis() / 100 + serial++) % 10_000_000);
        call("action=SendCode&mobile=" + mobile);
        call("action=RegUser&name=小红&mobile=" + mobile + "&code=" + server.lastCode(mobile)
                + "&password=" + Des2.encrypt("secret1", "DES_KEY_PLACEHOLDER"));
        LoginActivity login = launch(LoginActivity.class);
        View page = login.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.etLogin_mobile)).setText(mobile);
        ((EditText) page.findViewById(R.id.etLogin_password)).setText("secret1");
        page.findViewById(R.id.btnLogin).performClick();
        waitFor("login", login::isFinishing);
    }

    @Test
    public void basicDataDescriptionLabelsAndSkillsUploadAndShowAfterARefresh() throws Exception {
        ResumeActivity resume = openResume(R.id.lyData_part_time);

        Activity editor = edit(resume, R.id.lyResume_data);
        editor.findViewById(R.id.tvBasic_sex).performClick();
        choose(1);
        editor.findViewById(R.id.tvBasic_job).performClick();
        choose(2);
        editor.findViewById(R.id.tvBasic_birthday).performClick();
        ((DatePicker) dialog().findViewById(R.id.date)).updateDate(2001, 4, 6);
        ok();
        ((EditText) editor.findViewById(R.id.etBasic_email)).setText("xh@example.com");
        save(editor, R.id.toolbar_resume_editor);
        back(resume, editor);
        assertTrue(texts(resume).containsAll(Arrays.asList("女", "在职", "2001-05-06", "xh@example.com")));
        waitStored("basic data", u -> u.optString("gender").equals("女") && u.optString("birthday").equals("2001-05-06"));

        editor = edit(resume, R.id.lyResume_describe);
        ((EditText) editor.findViewById(R.id.etDescribe)).setText("认真负责，周末有空");
        save(editor, R.id.toolbar_resume_editor);
        back(resume, editor);

        editor = edit(resume, R.id.lyResume_label);
        tapRow(editor.findViewById(R.id.rvLabel_character), "善于沟通");
        tapRow(editor.findViewById(R.id.rvLabel_appearance), "声音好听");
        save(editor, R.id.toolbar_resume_editor);
        back(resume, editor);

        editor = edit(resume, R.id.lyResume_skills);
        RecyclerView skills = editor.findViewById(R.id.rvSimple);
        for (String skill : new String[]{"英语四级", "驾照C1", "普通话二甲"}) {
            tapRow(skills, "+ 添加技能或证书");
            ((EditText) dialog().findViewById(R.id.vEdit)).setText(skill);
            ok();
        }
        for (String skill : new String[]{"普通话二甲", "驾照C1"}) {
            row(skills, skill).findViewById(R.id.ivSimple_delete).performClick();
            ok();
        }
        assertEquals(Arrays.asList("英语四级", "+ 添加技能或证书"), texts(skills));
        editor.finish();
        back(resume, editor);
        assertTrue(texts(resume).containsAll(Arrays.asList("认真负责，周末有空", "# 善于沟通", "# 声音好听", "英语四级")));
        assertFalse(texts(resume).contains("驾照C1"));
        waitStored("the rest", u -> u.optString("skill").equals("英语四级"));
        JSONObject user = stored();
        assertEquals("认真负责，周末有空", user.getString("ncontent"));
        assertEquals("善于沟通|声音好听", user.getString("label"));
        assertEquals("在职", user.getString("profession"));

        // The profile refreshes from the server; the resume opened again reads what it stored.
        DataActivity data = launch(DataActivity.class);
        waitFor("the refreshed profile", () -> texts(data).contains("女"));
        assertTrue(texts(data).contains("70%"));
        data.findViewById(R.id.lyData_part_time).performClick();
        ResumeActivity again = follow(data, ResumeActivity.class);
        assertTrue(texts(again).containsAll(Arrays.asList("女", "在职", "认真负责，周末有空", "# 声音好听", "英语四级")));
    }

    @Test
    public void schoolAndInternshipRecordsAreAddedEditedAndDeleted() throws Exception {
        ResumeActivity resume = openResume(R.id.lyData_internship);
        RecyclerView records = resume.findViewById(R.id.rvResume_record);
        Activity editor = edit(resume, R.id.tvResume_school);
        record(editor, "学生会", "宣传委员", "负责校园活动的宣传");
        back(resume, editor);
        editor = edit(resume, R.id.tvResume_part_time);
        record(editor, "星光咨询", "市场助理", "整理市场调研数据");
        back(resume, editor);
        assertTrue(texts(records).containsAll(Arrays.asList("2018-01 - 2019-06", "学生会 · 宣传委员", "星光咨询 · 市场助理")));
        waitStored("two records", u -> u.optJSONArray("userjob").length() == 2);

        row(records, "学生会 · 宣传委员").findViewById(R.id.lySimple_editor).performClick();
        editor = open(resume, ResumeEditorActivity.class);
        EditText position = editor.findViewById(R.id.etRecord_position);
        assertEquals("宣传委员", position.getText().toString());
        position.setText("主席");
        save(editor, R.id.toolbar_resume_editor);
        back(resume, editor);
        row(records, "星光咨询 · 市场助理").findViewById(R.id.lySimple_editor).performClick();
        editor = open(resume, ResumeEditorActivity.class);
        editor.findViewById(R.id.tvRecord_delete).performClick();
        ok();
        back(resume, editor);
        assertEquals(Arrays.asList("2018-01 - 2019-06", "学生会 · 主席", "负责校园活动的宣传"), texts(records));
        waitStored("one record", u -> u.optJSONArray("userjob").length() == 1);
        assertEquals("主席", stored().getJSONArray("userjob").getJSONObject(0).getString("jobname"));
    }

    @Test
    public void educationIsAddedChangedAndDeletedInItsListAndOnTheResume() throws Exception {
        call("action=AddOrModifyInfo&mobile=" + mobile + "&pic1=AAAA&pic2=AAAB"); // two photos, to stay
        ResumeActivity resume = openResume(R.id.lyData_part_time);
        Activity list = edit(resume, R.id.lyResume_education2);
        for (String name : new String[]{"复旦大学", "同济大学"}) {
            list.findViewById(R.id.tvEducation_add).performClick();
            school(list, open(list, ResumeEducationActivity.class), name, 2);
        }
        list.finish();
        back(resume, list);
        waitStored("two schools", u -> u.optJSONArray("eduinfolist").length() == 2);

        list = edit(resume, R.id.lyResume_education);
        RecyclerView rows = list.findViewById(R.id.rvEducation);
        row(rows, "同济大学").findViewById(R.id.lySimple_editor).performClick();
        school(list, open(list, ResumeEducationActivity.class), "同济大学", 3);
        row(rows, "复旦大学").findViewById(R.id.lySimple_editor).performClick();
        Activity school = open(list, ResumeEducationActivity.class);
        school.findViewById(R.id.tvEducation_delete).performClick();
        ok();
        back(list, school);
        list.finish();
        back(resume, list);
        RecyclerView education = resume.findViewById(R.id.rvResume_education);
        assertEquals(Arrays.asList("2018", "同济大学", "硕士 · 软件工程"), texts(education));
        waitStored("one school", u -> u.optJSONArray("eduinfolist").toString().contains("\"硕士\",\"school\":\"同济大学\"")
                && u.optJSONArray("eduinfolist").length() == 1);

        // The rows on the resume open the same screen.
        row(education, "同济大学").findViewById(R.id.lySimple_editor).performClick();
        school = open(resume, ResumeEducationActivity.class);
        school.findViewById(R.id.tvEducation_delete).performClick();
        ok();
        back(resume, school);
        assertFalse(texts(resume).contains("同济大学"));
        waitStored("no school", u -> u.optJSONArray("eduinfolist").length() == 0);
        assertEquals(2, stored().getJSONArray("userpicList").length());
    }

    @Test
    public void harmlessMistakesAreToldAndNothingIsStored() throws Exception {
        ResumeActivity resume = openResume(R.id.lyData_internship);
        Activity editor = edit(resume, R.id.lyResume_describe);
        ((EditText) editor.findViewById(R.id.etDescribe)).setText("很好");
        save(editor, R.id.toolbar_resume_editor);
        assertEquals("请输入描述文字不得少于5个字", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor = edit(resume, R.id.lyResume_label);
        RecyclerView labels = editor.findViewById(R.id.rvLabel_skills);
        for (int i = 0; i < 10; i++) {
            labels.getChildAt(i).performClick();
        }
        assertEquals("个人标签最多9个", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) labels.getChildAt(9)).isChecked());
        save(editor, R.id.toolbar_resume_editor);
        back(resume, editor);
        assertEquals(9, ((RecyclerView) resume.findViewById(R.id.rvResume_label)).getAdapter().getItemCount());

        editor = edit(resume, R.id.tvResume_school);
        ((EditText) editor.findViewById(R.id.etRecord_position)).setText("干事");
        save(editor, R.id.toolbar_resume_editor);
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        waitStored("nine labels", u -> u.optString("label").split("\\|").length == 9);
        JSONObject user = stored();
        assertEquals("", user.getString("ncontent"));
        assertEquals(0, user.getJSONArray("userjob").length());
    }

    // ---- steps ----

    /** Fills a record: from 2018-01 (the wheels' start) to 2019-06, then saves it. */
    private static void record(Activity editor, String name, String position, String describe) {
        ((EditText) editor.findViewById(R.id.etRecord_name)).setText(name);
        ((EditText) editor.findViewById(R.id.etRecord_position)).setText(position);
        ((EditText) editor.findViewById(R.id.etRecord_describe)).setText(describe);
        editor.findViewById(R.id.tvRecord_start).performClick();
        ok();
        editor.findViewById(R.id.tvRecord_end).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_year)).setDefault("2019");
        ((WheelView) dialog().findViewById(R.id.wheel_month)).setDefault("6");
        ok();
        save(editor, R.id.toolbar_resume_editor);
    }

    /** Fills the school screen (软件工程, the given degree, 2018) and saves it back to the list. */
    private static void school(Activity list, Activity school, String name, int degree) {
        ((EditText) school.findViewById(R.id.etEducation_school)).setText(name);
        ((EditText) school.findViewById(R.id.etEducation_specialty)).setText("软件工程");
        school.findViewById(R.id.tvEducation).performClick();
        choose(degree);
        school.findViewById(R.id.tvEducation_time).performClick();
        ok();
        save(school, R.id.toolbar_resume_education);
        back(list, school);
    }

    private static JSONObject call(String query) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "GetInfo.aspx?" + query)
                .post(new FormBody.Builder().build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private JSONObject stored() throws Exception {
        return call("action=UserInfo&mobile=" + mobile).getJSONObject("userInfo");
    }

    private void waitStored(String what, Predicate<JSONObject> check) {
        waitFor(what, () -> {
            try {
                return check.test(stored());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The profile, refreshed from the server, then the resume behind the given entry. */
    private ResumeActivity openResume(int entry) {
        DataActivity data = launch(DataActivity.class);
        waitFor("the profile", () -> texts(data).contains("小红"));
        data.findViewById(entry).performClick();
        return follow(data, ResumeActivity.class);
    }

    private static Activity edit(Activity resume, int id) {
        resume.findViewById(id).performClick();
        return open(resume, ResumeEditorActivity.class);
    }

    /** Starts the screen the given one started, its intent passed through a Parcel as the system does. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, parcel(next));
    }

    private static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static void save(Activity screen, int toolbar) {
        ((Toolbar) screen.findViewById(toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void back(Activity caller, Activity screen) {
        assertTrue("still open: " + texts(screen), screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                parcel(shadowOf(screen).getResultIntent()));
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        ok();
    }

    private static void ok() {
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
