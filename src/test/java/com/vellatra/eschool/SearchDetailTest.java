/*
 * Robolectric tests that drive the search screen, the job list and the part-time detail screen
 * through real taps, then check the outcome both on screen and through calls to the test server.
 * Before each test, the first-run flag is set to false so that MainActivity stays open instead of
 * passing to the guide. The user cache is also reset. Users are created on the server through
 * newUser before they log in through the form with logIn. myJobs, pv and call read back what the
 * app stored, such as favourites, applications and view counts. Screens load asynchronously, so
 * each check of loaded content goes through waitFor.
 */
package com.vellatra.eschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatra.eschool.data.local.SearchDataSource;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.MainActivity;
import com.vellatra.eschool.ui.WebActivity;
import com.vellatra.eschool.ui.data.DataActivity;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.ui.search.SearchActivity;
import com.vellatra.eschool.ui.search.SearchFragment;
import com.vellatra.eschool.utils.Des2;
import com.vellatra.eschool.utils.SPUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchDetailTest extends AppTest {

    /**
     * Runs before every test. StartTest shows that a launch with isFirst unset finishes
     * MainActivity and opens GuideActivity, which would break every launch(MainActivity.class)
     * here.
     */
    @Before
    public void firstRunDone() {
        // Drops any UsersLocalDataSource instance an earlier test may have left, so each test
        // starts from its own login state.
        UsersLocalDataSource.destroyInstance();
        SPUtil.put(RuntimeEnvironment.getApplication(), "isFirst", false);
    }

    @Test
    public void searchShowsLabelsKeepsHistoryAndOpensResults() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.ivMain_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        View part = page(search, 0);
        View intern = page(search, 1);
        RecyclerView labels = part.findViewById(R.id.rvSearch_recommend);
        // The eight recommended labels load asynchronously, so the test waits for the adapter
        // count rather than reading it at once.
        waitFor("recommended labels", () -> count(labels) == 8);
        tapRow(labels, "家教");
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // A label opens WebActivity with the label text itself, not a web address, in the "url"
        // extra.
        assertEquals("家教", web.getStringExtra("url"));

        // An empty box searches nothing and keeps no history.
        EditText box = search.findViewById(R.id.etSearch);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With an empty box, nothing is written to SearchDataSource, and no loading dialog is ever
        // created, so the latest dialog is still null.
        assertFalse(new SearchDataSource(search).hasData());
        assertNull(ShadowDialog.getLatestDialog());

        box.setText("翻译");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView partResults = part.findViewById(R.id.rvSearch_history);
        RecyclerView internResults = intern.findViewById(R.id.rvSearch_history);
        // A single search fills both tabs: the 兼职 tab and the 实习 tab each get their own result
        // list.
        waitFor("results on both tabs", () -> texts(partResults).contains("翻译兼职")
                && texts(internResults).contains("英语翻译实习生"));
        assertEquals(1, count(partResults));
        assertEquals(1, count(internResults));
        // The query is stored once as history, and only after a non-empty search.
        assertEquals(Collections.singletonList("翻译"), new SearchDataSource(search).getText());
        // Every dialog shown so far must be closed by now, which means the loading dialog was
        // dismissed once the results arrived.
        for (Dialog loading : ShadowDialog.getShownDialogs()) {
            assertFalse(loading.isShowing());
        }
        tapRow(partResults, "翻译兼职");
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(PartTimeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the job id as a string extra, here "25" for 翻译兼职.
        assertEquals("25", detail.getStringExtra("id"));

        // Next time the history shows; a tap fills the box, 清空 after a confirm empties it.
        search.findViewById(R.id.tvSearch_cancel).performClick();
        // Cancel finishes the activity. The history check then needs a fresh SearchActivity that
        // reads the stored history.
        assertTrue(search.isFinishing());
        SearchActivity again = launch(SearchActivity.class);
        View history = page(again, 0);
        RecyclerView rows = history.findViewById(R.id.rvSearch_history);
        // Tapping a history row copies its text into the search box; it does not start a search.
        tapRow(rows, "翻译");
        assertEquals("翻译", ((EditText) again.findViewById(R.id.etSearch)).getText().toString());
        // 清空 first asks for confirmation in an AlertDialog. Only the positive button clears the
        // history.
        byText(history, "清空").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs asynchronously, so the test waits for the store to be empty before it
        // checks that the list has no rows.
        waitFor("history cleared", () -> !new SearchDataSource(again).hasData());
        assertEquals(0, count(rows));

        // A search that fails closes its loading dialog too.
        System.setProperty("eschool.api", "http://127.0.0.1:1/Youth/api/");
        EditText failing = again.findViewById(R.id.etSearch);
        failing.setText("翻译");
        failing.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The loading dialog shows at once, before the request answers, because the stub
        // OkHttpUtils posts its callbacks to the main looper later.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void jobRowNeedsLoginThenDetailFavouritesAndApplies() throws Exception {
        String mobile = "13977020001";
        // Registers the user with one education entry. Without one, applying opens DataActivity
        // instead of the apply dialog, as the third test checks.
        String uId = newUser(mobile, true);
        // Records the view count before the visit, so the test can later check that it rose by
        // exactly one.
        int pv = pv("中学辅导兼职");
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rvMain_list);
        waitFor("the job list", () -> texts(list).contains("中学辅导兼职"));
        // A logged-out tap on a job opens LoginActivity. Once login finishes, the same tap opens
        // the detail page.
        tapRow(list, "中学辅导兼职");
        LoginActivity login = follow(main, LoginActivity.class);
        logIn(login, mobile);

        tapRow(list, "中学辅导兼职");
        PartTimeDetailActivity detail = follow(main, PartTimeDetailActivity.class);
        waitFor("the job page", () -> texts(detail).contains("中学辅导兼职"));
        assertTrue(texts(detail).containsAll(Arrays.asList("兼职/短期/周结", "启明教育科技有限公司")));
        waitFor("the view counted", () -> pv("中学辅导兼职") == pv + 1);

        View favourite = detail.findViewById(R.id.lyDetail_collection);
        TextView favouriteText = detail.findViewById(R.id.tvDetail_collection);
        // The favourite button toggles: the first click adds the favourite (accent colour, one
        // server entry), and the second removes it (gray, none).
        favourite.performClick();
        waitFor("收藏成功", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(detail.getResources().getColor(R.color.colorAccent), favouriteText.getCurrentTextColor());
        assertEquals(1, call("GetMyFavoriteJobList", "uId", uId, "jobtype", "兼职").getJSONArray("MyJobInfoList").length());
        favourite.performClick();
        waitFor("已取消收藏", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(detail.getResources().getColor(R.color.text_gray), favouriteText.getCurrentTextColor());
        assertEquals(0, call("GetMyFavoriteJobList", "uId", uId, "jobtype", "兼职").getJSONArray("MyJobInfoList").length());

        // A text under 5 characters is refused and nothing is stored.
        TextView apply = detail.findViewById(R.id.tvDetail_apply);
        // "想报名" has three characters, under the minimum of five. The dialog still closes (apply
        // asserts this), but nothing reaches the server.
        apply(detail, "想报名");
        assertEquals("最少输入5个字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, myJobs(uId).length());
        // Six characters pass the check, so the text is stored as the application's ncontent.
        apply(detail, "周末都有时间");
        waitFor("已报名", () -> "已报名".equals(apply.getText().toString()));
        assertFalse(apply.isEnabled());
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        JSONArray jobs = myJobs(uId);
        assertEquals(1, jobs.length());
        assertEquals("周末都有时间", jobs.getJSONObject(0).getString("ncontent"));

        // Opening the same job again in a new activity shows that the 已报名 state comes from the
        // server, not from the earlier activity's fields.
        PartTimeDetailActivity later = launch(PartTimeDetailActivity.class, detail.getIntent());
        TextView applied = later.findViewById(R.id.tvDetail_apply);
        waitFor("已报名 from the server", () -> "已报名".equals(applied.getText().toString()));
        assertFalse(applied.isEnabled());
    }

    @Test
    public void applyWithoutStoredEducationOpensProfile() throws Exception {
        String mobile = "13977020002";
        newUser(mobile, false);
        LoginActivity login = launch(LoginActivity.class);
        logIn(login, mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartTimeDetailActivity.class);
        intent.putExtra("id", "3");
        PartTimeDetailActivity detail = launch(PartTimeDetailActivity.class, intent);
        waitFor("the job page", () -> texts(detail).contains("艺术培训兼职"));
        detail.findViewById(R.id.tvDetail_apply).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), next.getComponent().getClassName());
        // The latest dialog is not the apply form, which holds btnApply, so the form was never
        // shown.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnApply));
    }

    // ---- helpers ----

    /** The view of the search tab (0 兼职, 1 实习); Glide adds fragments of its own. */
    private static View page(SearchActivity search, int index) {
        // Fragments are kept in the manager's order, so index 0 is the 兼职 tab and 1 the 实习 tab. An
        // index past the SearchFragments throws.
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                tabs.add(f);
            }
        }
        return tabs.get(index).getView();
    }

    private static int count(RecyclerView list) {
        // The adapter can still be null before any data arrives; that case counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void logIn(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.etLogin_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etLogin_password)).setText("pass1234");
        login.findViewById(R.id.btnLogin).performClick();
        // A finishing LoginActivity is taken as a successful login.
        waitFor("login", login::isFinishing);
    }

    private static void apply(Activity detail, String text) {
        detail.findViewById(R.id.tvDetail_apply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etApply_content)).setText(text);
        dialog.findViewById(R.id.btnApply).performClick();
        // The dialog must close on submit even when the text is refused.
        assertFalse(dialog.isShowing());
    }

    /** Registers a user on the server (password pass1234), with one education if asked; its id. */
    static String newUser(String mobile, boolean education) throws Exception {
        call("SendCode", "mobile", mobile);
        // RegUser takes the password already encrypted with Des2, whereas logIn types it in plain
        // text into the form.
        String password = Des2.encrypt("pass1234", "DES_KEY_PLACEHOLDER");
        // The verification code is read back from the test server's record for this mobile. The
        // name uses the last four digits, so 13977020001 gives 测试0001.
        call("RegUser", "mobile", mobile, "code", server.lastCode(mobile), "name", "测试" + mobile.substring(7),
                "password", password);
        if (education) {
            call("AddOrModifyInfo", "mobile", mobile, "eduid1", "1", "education1", "本科", "school1", "复旦大学",
                    "subject1", "数学", "starttime1", "2020");
        }
        // The user id comes from UserInfo, because RegUser's answer is not read here.
        return call("UserInfo", "mobile", mobile).getJSONObject("userInfo").getString("id");
    }

    private static JSONArray myJobs(String uId) throws Exception {
        return call("GetMyJobList", "uId", uId, "jobtype", "兼职", "jobstate", "").getJSONArray("MyJobInfoList");
    }

    private static int pv(String name) {
        try {
            JSONArray jobs = call("GetJobList", "jobtype", "兼职", "remark", name).getJSONArray("JobInfoList");
            // Reads the first match that the name filter returns; pV comes back as a string and is
            // parsed.
            return Integer.parseInt(jobs.getJSONObject(0).getString("pV"));
        } catch (Exception e) {
            // Checked exceptions are turned into an AssertionError, so callers need no throws
            // clause, including the waitFor condition that calls pv.
            throw new AssertionError(e);
        }
    }
}
