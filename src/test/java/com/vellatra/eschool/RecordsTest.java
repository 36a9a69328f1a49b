/*
 * Drives the record screens end to end under Robolectric against the test server: the
 * registration, internship and favourite lists reached from the home page's second tab, the
 * application page that reminds and cancels, and the evaluation of a finished job. Each test
 * starts signed out, taps a record entry once and is sent to LoginActivity, logs in, then taps the
 * same entry again to reach InternshipRecordActivity. Each screen is followed from the activity
 * that started it. Server state is checked through direct API calls such as GetMyJobList and
 * GetCompanyReview, next to what the screens show.
 */
package com.vellatra.eschool;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.MainActivity;
import com.vellatra.eschool.ui.apply.ApplyActivity;
import com.vellatra.eschool.ui.apply.EvaluationActivity;
import com.vellatra.eschool.ui.company.CompanyActivity;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.ui.internship_record.InternshipRecordActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.utils.Des2;
import com.vellatra.eschool.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "w360dp-h1200dp")
public class RecordsTest extends AppTest {

    /**
     * Runs before each test. Dropping the UsersLocalDataSource instance means no user is held over
     * from an earlier test, so the first tap on a record entry goes to login. The isFirst flag is
     * stored as false before MainActivity is launched.
     */
    @Before
    public void signedOut() {
        UsersLocalDataSource.destroyInstance();
        SPUtil.put(RuntimeEnvironment.getApplication(), "isFirst", false);
    }

    /** The record entries need a login; the tabs list the user's registrations by state. */
    @Test
    public void myRecordsListRegistrationsByStateAndFavourites() {
        // The first tap is made while signed out, so it opens LoginActivity. Only the second tap,
        // after the login screen has finished, opens the records.
        MainActivity main = myTab();
        main.findViewById(R.id.lyMy_record_1).performClick();
        logIn(follow(main, LoginActivity.class), "13800000000", "demo123");

        main.findViewById(R.id.lyMy_record_1).performClick();
        InternshipRecordActivity records = follow(main, InternshipRecordActivity.class);
        // The registration records open on the 已报名 tab before any tab is chosen.
        assertEquals("已报名", selectedTab(records));
        assertTrue(texts(records).contains("兼职报名记录"));
        // Each state tab lists its own registrations: 申请中 rows sit under 已报名 and 录取 rows under
        // 进行中, and 全部 holds all four statuses.
        List<String> applied = texts(tab(records, "已报名"));
        assertTrue(applied.toString(), applied.contains("小学辅导兼职") && applied.contains("申请中"));
        assertFalse(applied.toString(), applied.contains("录取"));
        List<String> going = texts(tab(records, "进行中"));
        assertTrue(going.toString(), going.contains("传单派发兼职") && going.contains("录取"));
        assertFalse(going.toString(), going.contains("申请中"));
        assertTrue(texts(tab(records, "已完成")).contains("理货员"));
        List<String> all = texts(tab(records, "全部"));
        assertTrue(all.toString(), all.containsAll(Arrays.asList("申请中", "录取", "工资支付", "完成")));
        // A row tap opens the application page for that registration, which shows its current
        // status.
        tapRow(tab(records, "已报名"), "小学辅导兼职");
        ApplyActivity apply = follow(records, ApplyActivity.class);
        assertTrue(texts(apply).contains("申请中"));

        // lyMy_record opens the same InternshipRecordActivity, but with the internship tab titles
        // 已投递, 通知面试 and 不合适.
        main.findViewById(R.id.lyMy_record).performClick();
        InternshipRecordActivity interns = follow(main, InternshipRecordActivity.class);
        assertTrue(texts(interns).contains("实习投递记录"));
        assertTrue(texts(tab(interns, "已投递")).contains("市场调研实习生"));
        assertTrue(texts(tab(interns, "通知面试")).contains("品牌推广实习生"));
        assertTrue(texts(tab(interns, "不合适")).contains("UI设计实习生"));

        // Favourites use the same activity again, with 实习 and 兼职 tabs. A part-time favourite row
        // opens PartTimeDetailActivity with the job's id as a string extra, 4 for 地推活动兼职.
        main.findViewById(R.id.lyMy_collection).performClick();
        InternshipRecordActivity saved = follow(main, InternshipRecordActivity.class);
        assertTrue(texts(saved).contains("我的收藏"));
        assertTrue(texts(tab(saved, "实习")).contains("Java开发实习生"));
        tapRow(tab(saved, "兼职"), "地推活动兼职");
        assertEquals("4", follow(saved, PartTimeDetailActivity.class).getIntent().getStringExtra("id"));

        // Out of the server's reach, registrations and favourites stop loading and show the error layout.
        System.setProperty("eschool.api", "http://127.0.0.1:1/Youth/api/");
        // Both entries are tried in turn. Each opens a fresh InternshipRecordActivity, so the
        // error layout is looked up on each screen.
        for (int entry : new int[]{R.id.lyMy_record_1, R.id.lyMy_collection}) {
            main.findViewById(entry).performClick();
            SwipeRefreshLayout failed = follow(main, InternshipRecordActivity.class).findViewById(R.id.swRecord);
            // The error layout is a sibling of the SwipeRefreshLayout, so it is found through
            // their shared parent. The wait also needs refreshing to have stopped.
            View error = ((View) failed.getParent()).findViewById(R.id.lyInternship_error);
            waitFor("the error layout", () -> !failed.isRefreshing() && error.getVisibility() == View.VISIBLE);
        }
    }

    /** A record row's application page cancels the registration, reminds and opens the job. */
    @Test
    public void applicationPageCancelsTheRegistration() throws Exception {
        // A new user is registered and applies to job 2 through the API, so this test owns one
        // registration that the cancel can remove without changing the records the other tests
        // read.
        String mobile = "13977770001";
        call("SendCode", "mobile", mobile);
        // The code that SendCode produced is read back with lastCode so that RegUser can complete
        // the registration.
        call("RegUser", "name", "lin", "mobile", mobile, "code", server.lastCode(mobile),
                "password", Des2.encrypt("secret1", "DES_KEY_PLACEHOLDER"));
        String uId = call("UserInfo", "mobile", mobile).getJSONObject("userInfo").getString("id");
        // JobReg answers ret 1 here. This registration is the only one the user has, and the
        // record screen shows it as 中学辅导兼职.
        assertEquals("1", call("JobReg", "JId", "2", "ncontent", "hello", "uId", uId).getString("ret"));

        MainActivity main = myTab();
        main.findViewById(R.id.lyMy_record_4).performClick();
        logIn(follow(main, LoginActivity.class), mobile, "secret1");
        main.findViewById(R.id.lyMy_record_4).performClick();
        InternshipRecordActivity records = follow(main, InternshipRecordActivity.class);
        tapRow(tab(records, "全部"), "中学辅导兼职");
        ApplyActivity apply = follow(records, ApplyActivity.class);
        assertTrue(texts(apply).containsAll(Arrays.asList("申请中", "启明教育科技有限公司")));
        // A registration still at 申请中 offers no 评价 entry; the finished one in the next test does.
        assertFalse(texts(apply).contains("评价"));

        apply.findViewById(R.id.tvApply_remind).performClick();
        assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.rlApply_job).performClick();
        // The job row starts the detail screen with the same id that JobReg used.
        assertEquals("2", shadowOf(apply).getNextStartedActivity().getStringExtra("id"));

        // The cancel dialog is answered twice. The positive button leaves the registration on the
        // server, as the count of 1 shows. The negative button is the one that cancels it; after
        // that the page disables its cancel button and the server lists none.
        apply.findViewById(R.id.tvApply_cancel).performClick();
        latestSupportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, myJobs(uId).length());
        apply.findViewById(R.id.tvApply_cancel).performClick();
        latestSupportDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The wait is on the disabled button, and the toast and the count are checked only once it
        // holds.
        waitFor("the cancel answer", () -> !apply.findViewById(R.id.tvApply_cancel).isEnabled());
        assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, myJobs(uId).length());
    }

    /**
     * A done registration is evaluated (at least 5 characters and a rating) and the review shows
     * on the company page.
     */
    @Test
    public void doneRegistrationIsEvaluatedAndShowsOnTheCompanyPage() throws Exception {
        // Uses the existing account's finished 理货员 registration, whose company's reviews are read
        // with id 4.
        MainActivity main = myTab();
        main.findViewById(R.id.lyMy_record_3).performClick();
        logIn(follow(main, LoginActivity.class), "13800000000", "demo123");
        main.findViewById(R.id.lyMy_record_3).performClick();
        InternshipRecordActivity records = follow(main, InternshipRecordActivity.class);
        tapRow(tab(records, "已完成"), "理货员");
        ApplyActivity apply = follow(records, ApplyActivity.class);
        byText(apply, "评价").performClick();
        EvaluationActivity eva = follow(apply, EvaluationActivity.class);

        // The nanoTime suffix makes the text unique, so this run's review can be told apart from
        // reviews already stored for company 4.
        String review = "理货很轻松 " + System.nanoTime();
        EditText text = eva.findViewById(R.id.etEvaluation_content);
        RatingBar bar = eva.findViewById(R.id.rbEvaluation_score);
        int before = reviews("4").length();
        // 太好了吧 is 4 characters, one short of the minimum of 5, so sending only shows the length
        // toast.
        text.setText("太好了吧");
        shadowOf(eva).clickMenuItem(R.id.action_send);
        assertEquals("请输入不小于5个字的评价", ShadowToast.getTextOfLatestToast());
        text.setText(review);
        // The counter shows the typed length against the 140 limit.
        assertEquals(review.length() + "/140", ((TextView) eva.findViewById(R.id.tvEvaluation_number)).getText().toString());
        shadowOf(eva).clickMenuItem(R.id.action_send);
        assertEquals("请添加评分", ShadowToast.getTextOfLatestToast());
        // Neither refused send reached the server: the review count for company 4 is unchanged.
        assertEquals(before, reviews("4").length());
        // With a rating of 4 the send succeeds and closes the screen, and the stored score reads
        // 4.0.
        bar.setRating(4);
        shadowOf(eva).clickMenuItem(R.id.action_send);
        waitFor("the review to be sent", eva::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        String score = null;
        JSONArray reviews = reviews("4");
        // The review is found by its unique text rather than by position. score stays null when no
        // stored review matches, which fails the check below.
        for (int i = 0; i < reviews.length(); i++) {
            if (review.equals(reviews.getJSONObject(i).getString("review"))) {
                score = reviews.getJSONObject(i).getString("score");
            }
        }
        assertEquals("4.0", score);

        apply.findViewById(R.id.rlApply_job).performClick();
        PartTimeDetailActivity detail = follow(apply, PartTimeDetailActivity.class);
        waitFor("the job", () -> texts(detail).contains("优选便利超市连锁有限公司"));
        detail.findViewById(R.id.lyDetail_company).performClick();
        CompanyActivity company = follow(detail, CompanyActivity.class);
        TabLayout tabs = company.findViewById(R.id.tabCompany);
        // Tab 1 of the company page is where the new review must show, and the wait covers its
        // load from the server.
        tabs.getTabAt(1).select();
        waitFor("the review on the company page", () -> texts(company).contains(review));
    }

    // ---- steps ----

    private MainActivity myTab() {
        // Launches the home screen and selects tab 1, the page with the record entries. Idling the
        // main looper lets the tab switch settle before the entries are clicked.
        MainActivity main = launch(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabHome)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Fills the form on the activity's own view tree and waits until the login screen finishes,
     * which marks a successful login.
     */
    private void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.etLogin_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etLogin_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login", login::isFinishing);
    }

    /**
     * Returns the title of the tab currently selected in tabInternship.
     */
    private static String selectedTab(InternshipRecordActivity records) {
        TabLayout tabs = records.findViewById(R.id.tabInternship);
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    /** Selects the tab and returns its list once the server's answer shows. */
    private static RecyclerView tab(FragmentActivity activity, String title) {
        // Selects each tab whose title matches. A title that no tab has only makes the wait below
        // fail.
        TabLayout tabs = activity.findViewById(R.id.tabInternship);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(tabs.getTabAt(i).getText().toString())) {
                tabs.getTabAt(i).select();
            }
        }
        // A one-element array holds the found list because the lambda cannot assign a local. The
        // list is ready once its adapter is set and it has laid out rows, or once the adapter
        // holds none, so an empty tab does not stall the wait.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the list of " + title, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A tab's fragment is matched by its type argument being equal to the tab title,
                // and only once its view exists.
                if (title.equals(f.getArguments().getString("type")) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.rvInternship);
                }
            }
            return list[0] != null && list[0].getAdapter() != null
                    && (list[0].getChildCount() > 0 || list[0].getAdapter().getItemCount() == 0);
        });
        return list[0];
    }

    /**
     * The cancel confirmation is a support-library AlertDialog, so its buttons can be fetched by
     * BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    private static AlertDialog latestSupportDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Lists the user's registrations with the jobtype and jobstate filters left empty. The cancel
     * test counts them before and after.
     */
    private static JSONArray myJobs(String uId) throws Exception {
        return call("GetMyJobList", "jobtype", "", "jobstate", "", "uId", uId).getJSONArray("MyJobInfoList");
    }

    /**
     * Reads the company's reviews with pageCount 100, so the test's review can be searched among
     * the earlier ones.
     */
    private static JSONArray reviews(String companyId) throws Exception {
        return call("GetCompanyReview", "pageCount", "100", "companyid", companyId).getJSONArray("ReviewInfoList");
    }
}
