/*
 * Drives the resume screens end to end with Robolectric: basic data, description, labels, skills,
 * school and internship records, education, photos and the avatar. Each test registers a fresh
 * user through API calls, logs in through LoginActivity, then opens the resume from DataActivity.
 * Screens are chained by hand. open starts the activity the current screen asked for, using a
 * parcelled copy of its intent. back hands a finished screen's result code and intent to the
 * screen that started it, so each edit travels the same request-and-result path it takes on a
 * device. Uploads are confirmed by polling the server's UserInfo through waitStored.
 */
package com.vellatra.eschool;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.data.DataActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.ui.resume.ResumeActivity;
import com.vellatra.eschool.ui.resume.ResumeEducationActivity;
import com.vellatra.eschool.ui.resume_editor.ResumeEditorActivity;
import com.vellatra.eschool.utils.Des2;
import com.vellatra.eschool.weight.WheelView;
import com.vellatra.eschool.weight.photopicker.PhotoPagerActivity;
import com.vellatra.eschool.weight.photopicker.PhotoPickerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResumeTest extends AppTest {

    /**
     * Counts the users made in this run. It is added to the time so that two setups within the
     * same 100 ms still get different numbers.
     */
    private static int serial;
    /**
     * This test's phone number, which stored uses to read the saved profile back from the server.
     */
    private String mobile;

    /** A fresh user, registered on the server and logged in through the login screen. */
    @Before
    public void logIn() throws Exception {
        UsersLocalDataSource.destroyInstance();
        // The number is 1396 followed by seven digits: the time in tenths of a second plus serial,
        // modulo 10,000,000. For example, a sum of 123,456,789 gives 13963456789.
        mobile = String.format("1396%07d", (System.currentTimeMillis() / 100 + serial++) % 10_000_000);
        call("SendCode", "mobile", mobile);
        call("RegUser", "name", "小红", "mobile", mobile, "code", server.lastCode(mobile),
                "password", Des2.encrypt("secret1", "DES_KEY_PLACEHOLDER"));
        LoginActivity login = launch(LoginActivity.class);
        // On this screen the login fields live in the activity's first fragment, so they are found
        // through that fragment's view.
        View page = login.getSupportFragmentManager().getFragments().get(0).getView();
        type(page, R.id.etLogin_mobile, mobile);
        type(page, R.id.etLogin_password, "secret1");
        page.findViewById(R.id.btnLogin).performClick();
        waitFor("login", login::isFinishing);
    }

    @Test
    public void basicDataDescriptionLabelsAndSkillsUploadAndShowAfterARefresh() throws Exception {
        ResumeActivity resume = openResume(R.id.lyData_part_time);
        Activity editor = edit(resume, R.id.lyResume_data);
        // Dialog choices are picked by index: sex index 1 and job index 2 end up on the resume as
        // 女 and 在职.
        tap(editor, R.id.tvBasic_sex);
        choose(1);
        tap(editor, R.id.tvBasic_job);
        choose(2);
        // DatePicker counts months from 0, so month 4 passed to updateDate shows as 05 on the
        // resume.
        tap(editor, R.id.tvBasic_birthday);
        ((DatePicker) dialog().findViewById(R.id.date)).updateDate(2001, 4, 6);
        ok();
        type(editor, R.id.etBasic_email, "xh@example.com");
        save(editor, resume);
        editor = edit(resume, R.id.lyResume_describe);
        type(editor, R.id.etDescribe, "认真负责，周末有空");
        save(editor, resume);
        editor = edit(resume, R.id.lyResume_label);
        tapRow(editor.findViewById(R.id.rvLabel_character), "善于沟通");
        tapRow(editor.findViewById(R.id.rvLabel_appearance), "声音好听");
        save(editor, resume);

        editor = edit(resume, R.id.lyResume_skills);
        RecyclerView skills = editor.findViewById(R.id.rvSimple);
        // Each skill is added through the add row's dialog, typed into its vEdit field and
        // confirmed.
        for (String skill : new String[]{"英语四级", "驾照C1", "普通话二甲"}) {
            tapRow(skills, "+ 添加技能或证书");
            type(dialog().getWindow().getDecorView(), R.id.vEdit, skill);
            ok();
        }
        // The skills editor is closed with finish rather than the save action, and back still
        // delivers its result to the resume.
        editor.finish();
        back(resume, editor);
        // Skills deleted without adding one are dropped too.
        editor = edit(resume, R.id.lyResume_skills);
        skills = editor.findViewById(R.id.rvSimple);
        for (String skill : new String[]{"普通话二甲", "驾照C1"}) {
            // Deleting two of the three skills leaves only 英语四级, followed by the add row.
            tap(row(skills, skill), R.id.ivSimple_delete);
            ok();
        }
        assertEquals(Arrays.asList("英语四级", "+ 添加技能或证书"), texts(skills));
        editor.finish();
        back(resume, editor);
        List<String> shown = Arrays.asList("女", "在职", "2001-05-06", "xh@example.com", "认真负责，周末有空",
                "# 善于沟通", "# 声音好听", "英语四级");
        assertTrue(texts(resume).containsAll(shown));
        // Once the deletions are uploaded, the server's skill field holds only the remaining
        // skill.
        waitStored("the resume", u -> u.optString("skill").equals("英语四级"));

        // The profile refreshes from the server into the phone's database; the resume reads that.
        DataActivity data = launch(DataActivity.class);
        // Waits for 女 and 70% on the relaunched profile before opening its resume, so the resume
        // reads the refreshed values.
        waitFor("the refreshed profile", () -> texts(data).containsAll(Arrays.asList("女", "70%")));
        tap(data, R.id.lyData_part_time);
        assertTrue(texts(follow(data, ResumeActivity.class)).containsAll(shown));
    }

    @Test
    public void schoolAndInternshipRecordsAreAddedEditedAndDeleted() throws Exception {
        ResumeActivity resume = openResume(R.id.lyData_internship);
        RecyclerView records = resume.findViewById(R.id.rvResume_record);
        // tvResume_school and tvResume_part_time open the same editor for the two kinds of record.
        // Both records get the 2018-01 to 2019-06 range that record sets.
        record(resume, edit(resume, R.id.tvResume_school), "学生会", "宣传委员");
        record(resume, edit(resume, R.id.tvResume_part_time), "星光咨询", "市场助理");
        assertTrue(texts(records).containsAll(Arrays.asList("2018-01 - 2019-06", "学生会 · 宣传委员", "星光咨询 · 市场助理")));
        // The server keeps both kinds of record in one userjob array.
        waitStored("two records", u -> u.optJSONArray("userjob").length() == 2);

        // Tapping a row's lySimple_editor reopens the editor filled with that record.
        tap(row(records, "学生会 · 宣传委员"), R.id.lySimple_editor);
        Activity editor = open(resume, ResumeEditorActivity.class);
        assertEquals("宣传委员", ((EditText) editor.findViewById(R.id.etRecord_position)).getText().toString());
        type(editor, R.id.etRecord_position, "主席");
        save(editor, resume);
        tap(row(records, "星光咨询 · 市场助理"), R.id.lySimple_editor);
        editor = open(resume, ResumeEditorActivity.class);
        tap(editor, R.id.tvRecord_delete);
        ok();
        back(resume, editor);
        // After the edit and the delete, the list holds the one remaining record with its dates,
        // title and description.
        assertEquals(Arrays.asList("2018-01 - 2019-06", "学生会 · 主席", "做了很多事情"), texts(records));
        waitStored("one record", u -> u.optJSONArray("userjob").length() == 1
                && u.optJSONArray("userjob").optJSONObject(0).optString("jobname").equals("主席"));
    }

    @Test
    public void educationIsAddedChangedAndDeletedInItsListAndOnTheResume() throws Exception {
        call("AddOrModifyInfo", "mobile", mobile, "pic1", "AAAA", "pic2", "AAAB"); // two photos, to stay
        ResumeActivity resume = openResume(R.id.lyData_part_time);
        // Two schools are added from the list with degree index 2. Closing the list hands its
        // result to the resume.
        Activity list = edit(resume, R.id.lyResume_education2);
        for (String name : new String[]{"复旦大学", "同济大学"}) {
            tap(list, R.id.tvEducation_add);
            school(list, name, 2);
        }
        list.finish();
        back(resume, list);
        waitStored("two schools", u -> u.optJSONArray("eduinfolist").length() == 2);

        list = edit(resume, R.id.lyResume_education);
        RecyclerView rows = list.findViewById(R.id.rvEducation);
        // The second school's degree changes to index 3, which the resume shows as 硕士, and then
        // the first school is deleted.
        tap(row(rows, "同济大学"), R.id.lySimple_editor);
        school(list, "同济大学", 3);
        tap(row(rows, "复旦大学"), R.id.lySimple_editor);
        deleteSchool(list);
        list.finish();
        back(resume, list);
        RecyclerView education = resume.findViewById(R.id.rvResume_education);
        assertEquals(Arrays.asList("2018", "同济大学", "硕士 · 软件工程"), texts(education));
        waitStored("one school", u -> u.optJSONArray("eduinfolist").length() == 1
                && u.optJSONArray("eduinfolist").optJSONObject(0).optString("education").equals("硕士"));

        // The rows on the resume open the same screen.
        tap(row(education, "同济大学"), R.id.lySimple_editor);
        // Deleting from the resume's own row needs no list screen in between.
        deleteSchool(resume);
        assertFalse(texts(resume).contains("同济大学"));
        waitStored("no school", u -> u.optJSONArray("eduinfolist").length() == 0);
        // Editing education leaves the two photos set at the start in place.
        assertEquals(2, stored().getJSONArray("userpicList").length());
    }

    @Test
    public void harmlessMistakesAreToldAndNothingIsStored() throws Exception {
        ResumeActivity resume = openResume(R.id.lyData_internship);
        Activity editor = edit(resume, R.id.lyResume_describe);
        type(editor, R.id.etDescribe, "很好");
        // 很好 is 2 characters, below the minimum of 5, so the save is refused and the editor stays
        // open.
        tapSave(editor, R.id.toolbar_resume_editor);
        assertEquals("请输入描述文字不得少于5个字", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor = edit(resume, R.id.lyResume_label);
        RecyclerView labels = editor.findViewById(R.id.rvLabel_skills);
        // Ten labels are tapped. The tenth is refused with the limit toast and stays unchecked, so
        // nine are saved.
        for (int i = 0; i < 10; i++) {
            labels.getChildAt(i).performClick();
        }
        assertEquals("个人标签最多9个", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) labels.getChildAt(9)).isChecked());
        save(editor, resume);
        assertEquals(9, ((RecyclerView) resume.findViewById(R.id.rvResume_label)).getAdapter().getItemCount());

        // A school record that has a position but no name is refused.
        editor = edit(resume, R.id.tvResume_school);
        type(editor, R.id.etRecord_position, "干事");
        tapSave(editor, R.id.toolbar_resume_editor);
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The server keeps labels joined by |, so nine saved labels split into nine parts. The
        // refused description and record never reach it, so it stores neither.
        waitStored("nine labels", u -> u.optString("label").split("\\|").length == 9);
        assertEquals("", stored().getString("ncontent"));
        assertEquals(0, stored().getJSONArray("userjob").length());
    }

    /** Native graphics, as the app's run uses, so that the photos are really decoded for their upload. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosArePickedUpToFiveUploadedAndDeletedInThePreview() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Six one-colour pictures are put into the device's media store, one more than the
            // picker allows.
            image(0xFF3366CC + i * 0x1020);
        }
        ResumeActivity resume = openResume(R.id.lyData_part_time);
        RecyclerView tiles = resume.findViewById(R.id.rvResume);
        // Refused once, then granted when asked again: no avatar dialog; the next tap opens the picker.
        tiles.getChildAt(0).performClick();
        // The request is answered with every asked permission denied. The answer comes back as the
        // result of the activity the request started, using the platform's extra names for
        // permission names and results.
        String[] asked = shadowOf(resume).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(resume).receiveResult(shadowOf(resume).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", refused));
        idle();
        grantAsked(resume);
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传图片"));
        // With the permissions now granted, this tap opens PhotoPickerActivity.
        tiles.getChildAt(0).performClick();
        idle();
        Activity picker = open(resume, PhotoPickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.rvPhoto_picker);
        // Children 1 to 6 are tapped, six photos against the limit of five, so the last tap brings
        // the limit toast.
        for (int i = 1; i <= 6; i++) {
            grid.getChildAt(i).performClick();
        }
        assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
        tap(picker, R.id.tvPhoto_done);
        back(resume, picker);
        waitStored("five photos", u -> u.optJSONArray("userpicList").length() == 5);
        tiles.scrollToPosition(5);
        idle();
        // With five photos stored, tapping the tile at adapter position 5 is refused with the
        // limit toast.
        tiles.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("图片数量不得超过5个", ShadowToast.getTextOfLatestToast());

        // The first photo is deleted in the preview, so the expected list is stored photos 1 to 4,
        // in order.
        String kept = pics(stored()).subList(1, 5).toString();
        tiles.scrollToPosition(0);
        idle();
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity preview = open(resume, PhotoPagerActivity.class);
        // The preview opens at the first photo, numbered 1 of 5.
        assertEquals("1/5", ((Toolbar) preview.findViewById(R.id.toolbar_photo_pager)).getTitle().toString());
        tap(preview, R.id.tvPhoto_delete);
        tap(preview, R.id.tvPhoto_done);
        back(resume, preview);
        // The resume still shows five tiles after the delete.
        assertEquals(5, tiles.getAdapter().getItemCount());
        waitStored("the last four photos", u -> pics(u).toString().equals(kept));
        Thread.sleep(300); // the upload sent with the delete may be answered later
        assertEquals(kept, pics(stored()).toString());
    }

    private static List<String> pics(JSONObject user) {
        // Collects the pic values of userpicList in their stored order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < user.optJSONArray("userpicList").length(); i++) {
            out.add(user.optJSONArray("userpicList").optJSONObject(i).optString("pic"));
        }
        return out;
    }

    @Test
    public void theAvatarComesFromTheAlbumOrTheCameraCroppedSquareAndUploads() throws Exception {
        ResumeActivity resume = openResume(R.id.lyData_part_time);
        tap(resume, R.id.ivResume_avatar);
        grantAsked(resume);
        // The avatar dialog lists a title and two choices: index 0 opens the camera and index 1
        // opens the album.
        assertEquals(Arrays.asList("上传图片", "拍照", "从相册选择"), texts(dialog().getWindow().getDecorView()));
        pick(1);
        Intent album = shadowOf(resume).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The album answers with a 40 by 30 picture, so a square output shows that the crop made
        // it square.
        shadowOf(resume).receiveResult(album, Activity.RESULT_OK, new Intent().setData(image(0xFFCC6633)));
        idle();
        Activity crop = open(resume, CropImageActivity.class);
        View done = crop.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        waitFor("the crop", () -> done.performClick() && crop.isFinishing()); // once the picture is loaded
        // Crop.getOutput reads the saved file's Uri from the crop screen's result intent.
        Bitmap avatar = BitmapFactory.decodeFile(Crop.getOutput(shadowOf(crop).getResultIntent()).getPath());
        assertEquals(avatar.getWidth(), avatar.getHeight());
        back(resume, crop);
        // The server's pic field begins with http once the cropped avatar is uploaded.
        waitStored("the avatar", u -> u.optString("pic").startsWith("http"));

        tap(resume, R.id.ivResume_avatar);
        pick(0);
        Intent camera = shadowOf(resume).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with no intent. The crop is still started, on the file named by the
        // camera intent's EXTRA_OUTPUT and with a 1:1 aspect.
        shadowOf(resume).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Intent square = shadowOf(resume).getNextStartedActivity();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), square.getData());
        assertEquals(Arrays.asList(1, 1), Arrays.asList(square.getIntExtra("aspect_x", 0), square.getIntExtra("aspect_y", 0)));

        // A camera that answers with an Intent gets one crop screen; a cancel gets none.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            tap(resume, R.id.ivResume_avatar);
            pick(0);
            Intent again = shadowOf(resume).getNextStartedActivity();
            // Clearing the started activities makes the count below see only what this result
            // starts.
            shadowOf(resume).clearNextStartedActivities();
            shadowOf(resume).receiveResult(again, result, new Intent());
            idle();
            int crops = 0;
            // Each getNextStartedActivity call removes the intent it returns, so the loop counts
            // the started screens and then ends.
            while (shadowOf(resume).getNextStartedActivity() != null) {
                crops++;
            }
            assertEquals(result == Activity.RESULT_OK ? 1 : 0, crops);
        }
    }

    // ---- steps ----

    /** Fills and saves a record from 2018-01 (where the wheels start) to 2019-06. */
    private static void record(Activity resume, Activity editor, String name, String position) {
        type(editor, R.id.etRecord_name, name);
        type(editor, R.id.etRecord_position, position);
        type(editor, R.id.etRecord_describe, "做了很多事情");
        // The start dialog is confirmed untouched, so it keeps the wheels' first value. The end
        // wheels are set to 2019 and 6.
        tap(editor, R.id.tvRecord_start);
        ok();
        tap(editor, R.id.tvRecord_end);
        ((WheelView) dialog().findViewById(R.id.wheel_year)).setDefault("2019");
        ((WheelView) dialog().findViewById(R.id.wheel_month)).setDefault("6");
        ok();
        save(editor, resume);
    }

    /** Fills and saves the school screen that the list opened: 软件工程, the given degree, 2018. */
    private static void school(Activity list, String name, int degree) {
        Activity school = open(list, ResumeEducationActivity.class);
        type(school, R.id.etEducation_school, name);
        type(school, R.id.etEducation_specialty, "软件工程");
        tap(school, R.id.tvEducation);
        choose(degree);
        tap(school, R.id.tvEducation_time);
        ok();
        tapSave(school, R.id.toolbar_resume_education);
        back(list, school);
    }

    /**
     * Opens the school screen that from asked for, deletes the school after confirming, and
     * returns the result to from.
     */
    private static void deleteSchool(Activity from) {
        Activity school = open(from, ResumeEducationActivity.class);
        tap(school, R.id.tvEducation_delete);
        ok();
        back(from, school);
    }

    private JSONObject stored() throws Exception {
        return call("UserInfo", "mobile", mobile).getJSONObject("userInfo");
    }

    /**
     * Polls the server's copy of the user until check holds. Checked exceptions from the call are
     * rethrown as AssertionError so that they fit the waitFor condition and fail the test.
     */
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
    private static ResumeActivity openResume(int entry) {
        DataActivity data = launch(DataActivity.class);
        // Waiting for 小红, the name registered in setup, shows the profile has loaded from the
        // server before the entry is tapped.
        waitFor("the profile", () -> texts(data).contains("小红"));
        tap(data, entry);
        return follow(data, ResumeActivity.class);
    }

    /**
     * Taps the entry and opens the ResumeEditorActivity it started.
     */
    private static Activity edit(Activity resume, int id) {
        tap(resume, id);
        return open(resume, ResumeEditorActivity.class);
    }

    /** Starts what the screen started, its intent parcelled as the system does. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes, and so removes, the next started intent. It fails if that intent names another
        // activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, parcel(next));
    }

    /**
     * Writing the intent into a Parcel and reading it back keeps only what survives parcelling.
     * setDataPosition(0) rewinds the parcel before the read, and recycle returns it to its pool.
     */
    private static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Runs the action_save menu item as a tap would, then lets the screen react.
     */
    private static void tapSave(Activity screen, int toolbar) {
        ((Toolbar) screen.findViewById(toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
    }

    /**
     * Saves and hands the result back, so it fails if the save was refused and the editor stayed
     * open.
     */
    private static void save(Activity editor, Activity resume) {
        tapSave(editor, R.id.toolbar_resume_editor);
        back(resume, editor);
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void back(Activity caller, Activity screen) {
        // The screen's own intent is passed as the request being answered, and the result intent
        // is parcelled the way the system would.
        assertTrue("still open: " + texts(screen), screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                parcel(shadowOf(screen).getResultIntent()));
        idle();
    }

    /** A photo of one colour among the device's pictures. */
    private static Uri image(int color) throws Exception {
        // Inserts an empty media row, writes the JPEG to the file path the store gives in its DATA
        // column, and returns the row's Uri.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        // Creates the folder in case the path does not exist yet.
        file.getParentFile().mkdirs();
        // The bitmap is 40 by 30, not square, filled with one colour and stored as JPEG at quality
        // 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** Grants what the screen asked for last, as the user would. */
    private static void grantAsked(Activity activity) {
        // Fails unless CAMERA was among the asked permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // PERMISSION_GRANTED is 0, so the zero-filled array reports each permission as granted to
        // the activity.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Picks a list item of the latest dialog and confirms it.
     */
    private static void choose(int item) {
        pick(item);
        ok();
    }

    private static void pick(int item) {
        // The list click passes the index as both the position and the id.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    private static void ok() {
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the first laid-out row whose texts include text. Rows that are not laid out are not
     * searched, and the error lists what is shown.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** A little ahead, so that the lists lay out their new rows. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
