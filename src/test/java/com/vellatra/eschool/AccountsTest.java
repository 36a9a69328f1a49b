/*
 * Robolectric scenarios that drive the account screens as a user would: tapping views, typing into
 * EditTexts, reading toasts and following the Intents each tap starts. Results are checked three
 * ways: toast text, the server's own state through call and server.lastCode from AppTest, and what
 * UsersLocalDataSource has stored. Each test starts from freshApp. Users a test needs are
 * registered straight on the server by newUser with a fresh mobile, so tests share no account
 * except 13800000000, which the server already knows. The helpers run the main looper after each
 * tap, so click handlers and posted work finish before the next check.
 */
package com.vellatra.eschool;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.MainActivity;
import com.vellatra.eschool.ui.data.DataActivity;
import com.vellatra.eschool.ui.login.*;
import com.vellatra.eschool.ui.setting.SettingActivity;
import com.vellatra.eschool.ui.setting.SimpleActivity;
import com.vellatra.eschool.utils.Des2;
import com.vellatra.eschool.utils.SPUtil;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, the My tab, the profile and the settings. */
public class AccountsTest extends AppTest {

    /**
     * Key for Des2.encrypt when a test calls RegUser or UserLogin itself; the register test shows
     * that a password set through the screens logs in this way.
     */
    private static final String KEY = "DES_KEY_PLACEHOLDER";
    /**
     * Random start, so each run's mobiles from newMobile differ from an earlier run's; every call
     * then increments it.
     */
    private static int seq = new Random().nextInt(5_000_000);

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private MainActivity my;

    @Before
    public void freshApp() {
        // Drops the singleton, so local() builds a new one that reads what is stored instead of
        // carrying state from an earlier test.
        UsersLocalDataSource.destroyInstance();
        // Glide is reset as well, so its singleton is built again for this test.
        Glide.tearDown();
        // Written before any activity starts, so whatever reads isFirst finds false.
        SPUtil.put(app, "isFirst", false);
    }

    @Test
    public void registerStoresTheUserAndClosesTheLoginScreen() throws Exception {
        // While no user is stored, the My tab's header entry opens login.
        LoginActivity login = openLogin(R.id.rlMy_data);
        tap(page(login, LoginFragment.class), R.id.tvLogin_register);
        View reg = root(follow(login, RegisterActivity.class));
        String mobile = newMobile();
        type(reg, R.id.etRegister_name, "赵雷");
        type(reg, R.id.etRegister_mobile, mobile);
        // The code must be requested before the server holds one for lastCode to read.
        assertEquals("验证码已发送", answerOf(reg, R.id.tvRegister_code));
        type(reg, R.id.etRegister_code, server.lastCode(mobile));
        type(reg, R.id.etRegister_password, "abc123");
        type(reg, R.id.etRegister_again, "abc123");
        tap(reg, R.id.btnRegister);
        // Success shows as the login activity finishing rather than as a toast.
        waitFor("registration", login::isFinishing);
        // Proves the account exists on the server with the password typed in the form.
        assertEquals("1", call("UserLogin", "mobile", mobile, "password", Des2.encrypt("abc123", KEY)).getString("ret"));
        assertEquals(mobile, local().getUser(app).getMobile());
        // Pausing and resuming MainActivity makes the My tab read the stored user again.
        main.pause().resume();
        waitFor("name on the My tab", () -> text(my, R.id.tvMy_name).equals("赵雷"));
    }

    @Test
    public void passwordLoginStoresTheUserAndTheEducation() {
        // A second protected entry, the ask row, also leads to login while logged out.
        LoginActivity login = openLogin(R.id.lyMy_ask);
        assertEquals("登录成功", passwordLogin(login, "13800000000", "demo123"));
        assertTrue(login.isFinishing());
        assertEquals("李明", local().getUser(app).getName());
        assertEquals("上海大学", local().getEducations(app).get(0).getSchool());
    }

    @Test
    public void codeLoginCountsDownAndStoresTheUser() throws Exception {
        String mobile = newUser("钱多", "abc123");
        LoginActivity login = openLogin(R.id.rlMy_data);
        View page = codeLoginPage(login, mobile);
        TextView code = page.findViewById(R.id.tvLogin_code);
        // The countdown may already have ticked once when this runs, so either 60秒 or 59秒 passes;
        // the button stays disabled meanwhile.
        assertTrue(code.getText().toString().matches("(59|60)秒"));
        assertFalse(code.isEnabled());
        // Advances the main looper's clock 61 seconds, past the whole countdown, which restores
        // the retry label and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", code.getText().toString());
        assertTrue(code.isEnabled());
        type(page, R.id.etLogin_code, server.lastCode(mobile));
        assertEquals("登录成功", answerOf(page, R.id.btnLogin));
        assertTrue(login.isFinishing());
        assertEquals(mobile, local().getUser(app).getMobile());
    }

    @Test
    public void forgottenPasswordSetsOneThatLogsIn() throws Exception {
        String mobile = newUser("孙丽", "abc123");
        LoginActivity login = openLogin(R.id.rlMy_data);
        tap(page(login, LoginFragment.class), R.id.tvLogin_forget);
        ForgetActivity forget = follow(login, ForgetActivity.class);
        changeByCode(root(forget), mobile, "xyz789");
        assertTrue(forget.isFinishing());
        // After the reset, the old password is refused with 密码错误.
        assertEquals("密码错误", passwordLogin(login, mobile, "abc123"));
        assertEquals("登录成功", passwordLogin(login, mobile, "xyz789"));
    }

    @Test
    public void changePasswordByOldPasswordAndByCode() throws Exception {
        String mobile = newUser("周强", "abc123");
        openMy();
        logIn(mobile, "abc123");
        SimpleActivity security = openSetting(R.id.tvSetting_data, SimpleActivity.class);
        waitFor("mobile on the security page", () -> text(security, R.id.tvSimple_phone).equals(mobile));
        assertEquals("账户和安全", title(security));
        tap(root(security), R.id.lyLayout_password);
        UpdatePasswordActivity update = follow(security, UpdatePasswordActivity.class);
        assertEquals("密码修改成功", changeByOld(page(update, UpdatePasswordFragment.class), mobile, "abc123", "new456"));
        ((TabLayout) update.findViewById(R.id.tabUpdate)).getTabAt(1).select();
        // Tab index 1, selected above, shows UpdateCodeFragment; its form uses the Forget ids, so
        // changeByCode drives it.
        changeByCode(page(update, UpdateCodeFragment.class), mobile, "code789");
        assertTrue(update.isFinishing());
        LoginActivity login = launch(LoginActivity.class);
        // new456 from the first change is refused and code789 from the second logs in, so the
        // later change wins.
        assertEquals("密码错误", passwordLogin(login, mobile, "new456"));
        assertEquals("登录成功", passwordLogin(login, mobile, "code789"));
    }

    @Test
    public void myTabShowsTheStoredUserAndOpensItsEntries() {
        openMy();
        assertEquals("未登录", text(my, R.id.tvMy_name));
        // Before any login, each of these four entries leads to LoginActivity instead of its own
        // page.
        for (int entry : new int[]{R.id.rlMy_data, R.id.lyMy_record_1, R.id.lyMy_record, R.id.lyMy_collection}) {
            assertEquals(LoginActivity.class.getName(), started(my, entry).getComponent().getClassName());
        }
        // The about entry opens without login and carries type 2.
        assertEquals(2, started(my, R.id.lyMy_about).getIntExtra("type", 0));
        logIn("13800000000", "demo123");
        waitFor("name on the My tab", () -> text(my, R.id.tvMy_name).equals("李明"));
        assertEquals("上海大学", text(my, R.id.tvMy_school));
        assertEquals(DataActivity.class.getName(), started(my, R.id.lyMy_ask).getComponent().getClassName());
        // After login the same entries reach their pages with their extras: the second record row
        // asks for type 兼职 at index 2.
        Intent record = started(my, R.id.lyMy_record_2);
        assertEquals("兼职", record.getStringExtra("type"));
        assertEquals(2, record.getIntExtra("index", -1));
        assertEquals("收藏", started(my, R.id.lyMy_collection).getStringExtra("type"));
    }

    @Test
    public void profileRefreshesFromTheServerAndOpensTheResumes() throws Exception {
        String mobile = newUser("吴敏", "abc123");
        openMy();
        logIn(mobile, "abc123");
        // Changes the profile on the server only, so the school seen next can come only from the
        // server's answer.
        call("AddOrModifyInfo", "mobile", mobile, "gender", "女", "eduid1", "0", "education1", "本科",
                "school1", "复旦大学", "subject1", "数学", "starttime1", "2020");
        tap(root(my), R.id.rlMy_data);
        DataActivity data = follow(my, DataActivity.class);
        waitFor("school from the server", () -> text(data, R.id.tvData_school).equals("复旦大学"));
        // Joined into one string so that a mismatch shows all four fields at once.
        assertEquals("吴敏 女 30% 25%", text(data, R.id.tvData_name) + " " + text(data, R.id.tvData_gender)
                + " " + text(data, R.id.tvData_p) + " " + text(data, R.id.tvData_i));
        // The server's answer was also written to local storage.
        assertEquals("女", local().getUser(app).getGender());
        assertEquals("复旦大学", local().getEducations(app).get(0).getSchool());
        // The part-time entry passes false and the internship entry true; each default is the
        // opposite, so a missing extra fails.
        assertFalse(started(data, R.id.lyData_part_time).getBooleanExtra("isPartTime", true));
        assertTrue(started(data, R.id.lyData_internship).getBooleanExtra("isPartTime", false));

        // An answer without userInfo, for a mobile that the server doesn't know, keeps what is stored.
        User gone = local().getUser(app);
        gone.setMobile("13900000009");
        local().completeUser(gone);
        // A new singleton makes DataActivity read the changed user back from storage.
        UsersLocalDataSource.destroyInstance();
        // Background work waits on the returned TestScheduler until triggerActions, so the two
        // steps below run one at a time.
        TestScheduler held = holdIo();
        launch(DataActivity.class);
        for (int step = 0; step < 2; step++) { // the stored user, then the server's answer
            held.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The school stored earlier survives an answer that has no userInfo.
        assertEquals("复旦大学", local().getEducations(app).get(0).getSchool());
    }

    @Test
    public void settingsEntriesWork() throws Exception {
        String mobile = newUser("郑华", "abc123");
        openMy();
        logIn(mobile, "abc123");
        SimpleActivity contact = openSetting(R.id.tvSetting_contact, SimpleActivity.class);
        // Kept before the contact page covers the settings page, for the later steps on it.
        SettingActivity setting = lastSetting;
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-12345678"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dial";
        // Registers a dialer for exactly this intent, so the contact page's dial tap resolves to
        // an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertEquals(dial.getData(), started(contact, R.id.rlContact_phone).getData());
        tap(root(contact), R.id.rlContact_weixin);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The weixin row copies the account name to the clipboard.
        assertEquals("acmefinance", clip.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("market://details?id=com.vellatra.eschool", started(setting, R.id.tvSetting_evaluation).getDataString());
        // With activity checking on, starting an intent that nothing resolves throws, and the
        // settings page answers with 无法启动市场. Checking is switched back off for the rest of the
        // test.
        shadowOf(app).checkActivities(true);
        assertEquals("无法启动市场", answerOf(root(setting), R.id.tvSetting_evaluation));
        shadowOf(app).checkActivities(false);

        SimpleActivity feedback = open(started(setting, R.id.tvSetting_feedback), SimpleActivity.class);
        assertEquals("意见反馈", title(feedback));
        type(root(feedback), R.id.etFeedback, "太少");
        // Text shorter than five characters is refused before anything is sent.
        assertEquals("请输入至少5个字", answerOf(root(feedback), R.id.btnFeedback));
        type(root(feedback), R.id.etFeedback, "希望多一些周末兼职");
        assertEquals("感谢您的反馈", answerOf(root(feedback), R.id.btnFeedback));
        // The server's newest feedback holds the logged-in mobile and the text.
        Map<String, String> stored = server.feedback.get(server.feedback.size() - 1);
        assertEquals(mobile + " 希望多一些周末兼职", stored.get("mobile") + " " + stored.get("fContent"));

        // A file in Glide's disk cache folder under the cache dir, which clearing must delete;
        // waitFor allows for it going away after the tap returns.
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache/stale.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        confirm(setting, R.id.tvSetting_clear);
        waitFor("disk cache cleared", () -> !cached.exists());

        // After logging out, the stored user and educations are gone and the account entry is
        // hidden.
        confirm(setting, R.id.tvSetting_finish);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(local().hasData());
        assertTrue(local().getEducations(app).isEmpty());
        assertEquals(View.GONE, setting.findViewById(R.id.tvSetting_data).getVisibility());
        int count = server.feedback.size();
        // Feedback sent from a logged-out page opens LoginActivity and stores nothing on the
        // server.
        assertEquals(LoginActivity.class.getName(), started(feedback, R.id.btnFeedback).getComponent().getClassName());
        assertEquals(count, server.feedback.size());
    }

    @Test
    public void mistakesGiveTheirToastAndChangeNothing() throws Exception {
        // Each step fixes the field named by the previous message, so each fix reveals the next
        // one in order. The mobile step shows that the mobile format is checked before the code
        // itself.
        View r = root(launch(RegisterActivity.class));
        String fresh = newMobile();
        type(r, R.id.etRegister_mobile, fresh);
        assertEquals("请先获取验证码", answerOf(r, R.id.btnRegister));
        // Requests a code to get past 请先获取验证码; its toast is not checked.
        answerOf(r, R.id.tvRegister_code);
        type(r, R.id.etRegister_code, wrongCode(fresh));
        type(r, R.id.etRegister_name, "李");
        type(r, R.id.etRegister_password, "abc12");
        type(r, R.id.etRegister_again, "abc12");
        assertEquals("请输入姓名", answerOf(r, R.id.btnRegister));
        type(r, R.id.etRegister_name, "李雷");
        assertEquals("请再次输入密码", answerOf(r, R.id.btnRegister));
        type(r, R.id.etRegister_again, "abc123");
        assertEquals("请输入密码", answerOf(r, R.id.btnRegister));
        type(r, R.id.etRegister_password, "abc124");
        assertEquals("请您两次输入的密码一致", answerOf(r, R.id.btnRegister));
        type(r, R.id.etRegister_password, "abc123");
        assertEquals("验证码错误", answerOf(r, R.id.btnRegister));
        type(r, R.id.etRegister_mobile, "2" + fresh.substring(1));
        assertEquals("请输入正确的电话号码", answerOf(r, R.id.btnRegister));
        // None of the refused attempts registered the number.
        assertEquals("该手机号未注册", call("UserLogin", "mobile", fresh, "password", "x").getString("msg"));

        String mobile = newUser("陈晨", "abc123");
        View page = codeLoginPage(launch(LoginActivity.class), mobile);
        type(page, R.id.etLogin_code, wrongCode(mobile));
        assertEquals("验证码错误", answerOf(page, R.id.btnLogin));
        // A refused code login stores nothing.
        assertFalse(local().hasData());

        View f = root(launch(ForgetActivity.class));
        type(f, R.id.etForget_phone, mobile);
        type(f, R.id.etForget_code, "123456");
        type(f, R.id.etForget_password, "xyz789");
        type(f, R.id.etForget_again, "xyz78");
        // A mismatched repeat keeps the button disabled, so tap's enabled check would fail.
        assertFalse(f.findViewById(R.id.btnForget).isEnabled());
        type(f, R.id.etForget_again, "xyz789");
        assertEquals("请先获取验证码", answerOf(f, R.id.btnForget));
        answerOf(f, R.id.tvForget_code);
        type(f, R.id.etForget_code, wrongCode(mobile));
        assertEquals("验证码错误", answerOf(f, R.id.btnForget));

        View byOld = page(launch(UpdatePasswordActivity.class), UpdatePasswordFragment.class);
        assertEquals("原密码错误", changeByOld(byOld, mobile, "wrong1", "new456"));
        type(byOld, R.id.etUpdate_again, "new457");
        assertFalse(byOld.findViewById(R.id.btnUpdate).isEnabled());
        // The failed change leaves the original password working.
        assertEquals("1", call("UserLogin", "mobile", mobile, "password", Des2.encrypt("abc123", KEY)).getString("ret"));
    }

    // ---- steps through the screens ----

    private SettingActivity lastSetting;

    private void openMy() {
        // setup takes MainActivity through create, start, resume and visible.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        my = main.get();
        ((TabLayout) my.findViewById(R.id.tabHome)).getTabAt(1).select();
        // Runs posted work, so the tab selected above is showing before the test taps into it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity openLogin(int entry) {
        openMy();
        return open(started(my, entry), LoginActivity.class);
    }

    /** Logs in from the My tab's header and comes back to the tab. */
    private void logIn(String mobile, String password) {
        assertEquals("登录成功", passwordLogin(open(started(my, R.id.rlMy_data), LoginActivity.class), mobile, password));
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** My tab's gear, then the given settings entry. */
    private <T extends Activity> T openSetting(int entry, Class<T> type) {
        // Stored in lastSetting so a test can return to the settings page after opening one of its
        // entries.
        lastSetting = open(started(my, R.id.ivMy_setting), SettingActivity.class);
        return open(started(lastSetting, entry), type);
    }

    private static String passwordLogin(LoginActivity login, String mobile, String password) {
        View page = page(login, LoginFragment.class);
        type(page, R.id.etLogin_mobile, mobile);
        type(page, R.id.etLogin_password, password);
        return answerOf(page, R.id.btnLogin);
    }

    /** The 验证码登录 tab: a code asked for before sending one is refused, then one is sent. */
    private static View codeLoginPage(LoginActivity login, String mobile) {
        ((TabLayout) login.findViewById(R.id.tabLogin)).getTabAt(1).select();
        View page = page(login, LoginCodeFragment.class);
        type(page, R.id.etLogin_mobile, mobile);
        type(page, R.id.etLogin_code, "123456");
        assertEquals("请获取验证码", answerOf(page, R.id.btnLogin));
        assertEquals("验证码已发送", answerOf(page, R.id.tvLogin_code));
        return page;
    }

    private static String changeByOld(View form, String mobile, String old, String password) {
        type(form, R.id.etUpdate_mobile, mobile);
        type(form, R.id.etUpdate_old_password, old);
        type(form, R.id.etUpdate_new_password, password);
        type(form, R.id.etUpdate_again, password);
        return answerOf(form, R.id.btnUpdate);
    }

    /** The code form shared by ForgetActivity and UpdateCodeFragment (same ids). */
    private static void changeByCode(View form, String mobile, String password) {
        type(form, R.id.etForget_phone, mobile);
        assertEquals("验证码已发送", answerOf(form, R.id.tvForget_code));
        type(form, R.id.etForget_code, server.lastCode(mobile));
        type(form, R.id.etForget_password, password);
        type(form, R.id.etForget_again, password);
        assertEquals("密码修改成功", answerOf(form, R.id.btnForget));
    }

    private static void confirm(Activity activity, int entry) {
        tap(root(activity), entry);
        // The tapped entry is expected to show a confirmation AlertDialog. Its positive button is
        // pressed and the looper idled so the confirmed action runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UsersLocalDataSource local() {
        // Calls getInstance each time, so after destroyInstance a new instance is used.
        return UsersLocalDataSource.getInstance(app, SchedulerProvider.getInstance());
    }

    // ---- helpers ----

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the root view of the first attached fragment of that type, and fails the test if
        // there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(SimpleActivity page) {
        return ((Toolbar) page.findViewById(R.id.toolbar_simple)).getTitle().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void tap(View root, int id) {
        View view = root.findViewById(id);
        // Fails outright on a disabled view, so a test cannot pass by clicking a control a user
        // could not.
        assertTrue("tapped view is disabled", view.isEnabled());
        view.performClick();
        // Runs what the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps and waits for the toast that answers. */
    private static String answerOf(View root, int id) {
        // Counting toasts rather than comparing text means a repeat of the same message still
        // counts as a new answer.
        int shown = ShadowToast.shownToastCount();
        tap(root, id);
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps and returns the activity it started. */
    private static Intent started(Activity activity, int id) {
        // Cleared first, so the intent returned belongs to this tap and not to an earlier one.
        shadowOf(activity).clearNextStartedActivities();
        tap(root(activity), id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return next;
    }

    private static <T extends Activity> T open(Intent next, Class<T> expected) {
        // Checks the target class, then launches it with the same intent so its extras reach the
        // activity.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    private static String newMobile() {
        // seq 42 becomes "13970000042": seven zero-padded digits after 1397 give eleven digits.
        return String.format("1397%07d", ++seq);
    }

    private static String wrongCode(String mobile) {
        // Always differs from the code last sent to that mobile.
        return "000000".equals(server.lastCode(mobile)) ? "111111" : "000000";
    }

    /** A user registered on the server, as another phone would have done it. */
    private static String newUser(String name, String password) throws Exception {
        String mobile = newMobile();
        // RegUser needs a code that was sent, which lastCode then reads.
        call("SendCode", "mobile", mobile);
        assertEquals("1", call("RegUser", "code", server.lastCode(mobile), "mobile", mobile, "name", name,
                "password", Des2.encrypt(password, KEY)).getString("ret"));
        return mobile;
    }
}
