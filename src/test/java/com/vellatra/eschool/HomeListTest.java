/*
 * Drives the home screen's part-time and internship lists against the test server: the kinds grid,
 * rows that need login, error layouts, the job, sort and screen popups, the city choice and a
 * category's page. home resets the user source, skips the first-run guide and waits until both
 * lists show server rows. The popups are reached as the latest popup window Robolectric records,
 * and their lists are tapped through tapRow. Rows are read by names and column from a
 * RecyclerView's attached children, so every count asserted is a count of laid-out rows.
 */
package com.vellatra.eschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellatra.eschool.adapter.FragmentTitleAdapter;
import com.vellatra.eschool.adapter.MainClassifyAdapter;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.MainActivity;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.ui.main.AddressActivity;
import com.vellatra.eschool.ui.part_time.PartTimeActivity;
import com.vellatra.eschool.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeListTest extends AppTest {

    /**
     * Home rows open a job only after login: the first tap starts LoginActivity, and after logging
     * in as 13800000000 the same tap starts PartTimeDetailActivity with id "2".
     */
    @Test
    public void partTimeHomeShowsKindsAndCityJobsAndRowsNeedLogin() {
        MainActivity main = home();
        RecyclerView kinds = main.findViewById(R.id.rvMain_classify);
        assertEquals(Arrays.asList("家教培训", "营销推广", "餐饮服务", "门店超市", "物流仓库", "展会演出", "宅家兼职",
                "公益服务", "才艺技能", "客服电话"), column(kinds, R.id.tvSimple_title));
        // Index 9 is the tenth kind, 客服电话; its icon is checked by the resource its drawable was
        // made from.
        ImageView last = kinds.getChildAt(9).findViewById(R.id.ivSimple_icon);
        assertEquals(R.mipmap.customerservice, shadowOf(last.getDrawable()).getCreatedFromResId());
        List<String> rows = names(list(main));
        // The default city is 上海市, as the screen popup later shows: its 30 rows may hold no 北京 job
        // and no 实习生 internship.
        assertEquals(30, rows.size());
        assertFalse(rows.toString(), rows.toString().contains("北京") || rows.toString().contains("实习生"));

        tapRow(list(main), "中学辅导兼职");
        LoginActivity login = follow(main, LoginActivity.class);
        typeAndClick(login, "13800000000", "demo123");
        // Login ends asynchronously; the same MainActivity instance is used afterwards, without
        // relaunching it.
        waitFor("the login to finish", login::isFinishing);

        tapRow(list(main), "中学辅导兼职");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PartTimeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
    }

    @Test
    public void errorLayoutOnFailedOrEmptyAnswerAndBackOnRefresh() {
        MainActivity main = home();
        View error = partTime(main).findViewById(R.id.lyError);
        String api = System.getProperty("eschool.api");
        // Port 1 on this machine refuses connections; the refresh after the change is expected to
        // fail, so the address is read when each request is made.
        System.setProperty("eschool.api", "http://127.0.0.1:1/Youth/api/");
        try {
            pull(partTime(main));
            // The spinner must also have stopped, so a failed load ends the refresh.
            waitFor("the error layout", () -> error.getVisibility() == View.VISIBLE && !partTime(main).isRefreshing());
            assertEquals(View.GONE, list(main).getVisibility());
            pull(internship(main));
            // The internship error layout is a sibling of swInternship, not inside it: the refresh
            // layout stays VISIBLE while only its list is GONE.
            View internError = ((View) internship(main).getParent()).findViewById(R.id.lyError);
            waitFor("the 实习 error layout", () -> internError.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, internList(main).getVisibility());
            assertEquals(View.VISIBLE, internship(main).getVisibility());
        } finally {
            // Restoring the address in finally keeps the next steps and later tests, which share
            // the static server, pointed at the server.
            System.setProperty("eschool.api", api);
        }
        pull(partTime(main));
        waitFor("the list again", () -> list(main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        pull(internship(main));
        waitFor("the 实习 list again", () -> internList(main).getVisibility() == View.VISIBLE);

        // With 天津市 stored as both locality and region the server has no jobs; an empty answer
        // shows the same error layout as a failed one.
        SPUtil.put(main, "Address_Locality", "天津市");
        SPUtil.put(main, "Address_AdminArea", "天津市");
        pull(partTime(main));
        waitFor("the error layout on no jobs", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(main).getVisibility());
        pull(internship(main));
        waitFor("the 实习 error layout on no jobs", () -> internList(main).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ((View) internship(main).getParent()).findViewById(R.id.lyError).getVisibility());
    }

    @Test
    public void categorySortAndScreenBarsFilterTheHomeList() {
        MainActivity main = home();
        View root = partTime(main);
        // The job popup lists kinds on the left and their sub-kinds on the right; choosing 餐饮服务
        // then 服务员 leaves one row and names the bar.
        root.findViewById(R.id.lyPartTime_job).performClick();
        tapRow(popup().findViewById(R.id.rvSimple_left), "餐饮服务");
        tapRow(popup().findViewById(R.id.rvSimple_right), "服务员");
        waitFor("the 服务员 rows", () -> names(list(main)).equals(Arrays.asList("服务员")));
        assertEquals("服务员", ((TextView) root.findViewById(R.id.tvPartTime_job)).getText().toString());

        root.findViewById(R.id.lyPartTime_job).performClick();
        // The window is kept because only 全部 on the left is tapped, with no sub-kind; the test
        // dismisses it itself, then expects all 30 rows back.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapRow(popup().findViewById(R.id.rvSimple_left), "全部");
        window.dismiss();
        waitFor("all rows again", () -> names(list(main)).size() == 30);
        assertEquals("全部", ((TextView) root.findViewById(R.id.tvPartTime_job)).getText().toString());

        sortBy(root, "热门兼职");
        List<Integer> views = new ArrayList<>();
        // Views are parsed to ints and must already be in descending order, as b - a sorts them,
        // e.g. 120, 80, 80, 15.
        for (String pv : column(list(main), R.id.tvSimple_pv)) {
            views.add(Integer.valueOf(pv));
        }
        List<Integer> sorted = new ArrayList<>(views);
        sorted.sort((a, b) -> b - a);
        assertEquals(sorted, views);
        sortBy(root, "薪资最高");
        // Highest pay first, and 面议 rows, which have no amount, last at index 29.
        assertEquals(Arrays.asList("3000元/月", "2500元/月", "2500元/月"), column(list(main), R.id.tvSimple_money).subList(0, 3));
        assertEquals("面议", column(list(main), R.id.tvSimple_money).get(29));
        sortBy(root, "最新发布");
        assertEquals("电话回访兼职", names(list(main)).get(0));
        assertEquals("最新发布", ((TextView) root.findViewById(R.id.tvPartTime_sort)).getText().toString());

        root.findViewById(R.id.lyPartTime_screen).performClick();
        View screen = popup();
        assertTrue(texts(screen).contains("当前城市：上海市"));
        byText(screen, "日结").performClick();
        byText(screen, "女").performClick();
        screen.findViewById(R.id.btnScreen_confirm).performClick();
        // The screen popup's 日结 and 女 choices apply on confirm; waiting until 服务员 is gone marks
        // the new answer, then the exact seven rows are checked.
        waitFor("the 日结 rows for women", () -> !names(list(main)).contains("服务员"));
        assertEquals(Arrays.asList("小学辅导兼职", "传单派发兼职", "外卖配送兼职", "礼仪模特兼职", "设计剪辑兼职",
                "翻译兼职", "在线客服兼职"), names(list(main)));
    }

    @Test
    public void internshipTabListsInternshipsFiltersSortsAndNeedsLogin() {
        MainActivity main = home();
        // Tapping the internship header moves the pager to page 1.
        main.findViewById(R.id.rlMain_internship).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
        RecyclerView list = internList(main);
        waitFor("the 实习 rows", () -> names(list).contains("课程助教实习生"));
        assertFalse(names(list).toString().contains("兼职"));

        // The internship bar is the grandparent of swInternship and uses the same ids as the
        // part-time bar, so sortBy and the popup steps work on both.
        View root = (View) internship(main).getParent().getParent();
        sortBy(root, "薪资最高");
        assertEquals(Arrays.asList("Java开发实习生", "UI设计实习生"), names(list).subList(0, 2));

        root.findViewById(R.id.lyPartTime_screen).performClick();
        View screen = popup();
        byText(screen, "男").performClick();
        screen.findViewById(R.id.btnScreen_confirm).performClick();
        // 男 leaves 8 internships, without 教研实习生.
        waitFor("the 实习 rows for men", () -> names(list).size() == 8);
        assertFalse(names(list).contains("教研实习生"));

        root.findViewById(R.id.lyPartTime_job).performClick();
        tapRow(popup().findViewById(R.id.rvSimple_left), "营销推广");
        tapRow(popup().findViewById(R.id.rvSimple_right), "市场调研");
        waitFor("the 市场调研 internships", () -> names(list).equals(Arrays.asList("市场调研实习生")));

        tapRow(list, "市场调研实习生");
        // Internship rows also start LoginActivity when no user is stored.
        follow(main, LoginActivity.class);
    }

    @Test
    public void chosenCityShowsOnTheLabelIsStoredAndTheListsLoadForIt() {
        MainActivity main = home();
        main.findViewById(R.id.tvMain_city).performClick();
        AddressActivity address = follow(main, AddressActivity.class);
        tapRow(address.findViewById(R.id.rvAddress), "北京市");
        assertTrue(address.isFinishing());
        // AddressActivity's result is handed to main by hand with its code and intent, as the
        // system does once it finishes.
        shadowOf(main).receiveResult(address.getIntent(), shadowOf(address).getResultCode(),
                shadowOf(address).getResultIntent());
        assertEquals("北京市", ((TextView) main.findViewById(R.id.tvMain_city)).getText().toString());
        // The city is stored under both keys, and a freshly launched MainActivity reads its label
        // from there.
        assertEquals("北京市", SPUtil.get(main, "Address_Locality", ""));
        assertEquals("北京市", SPUtil.get(main, "Address_AdminArea", ""));
        MainActivity again = launch(MainActivity.class);
        assertEquals("北京市", ((TextView) again.findViewById(R.id.tvMain_city)).getText().toString());

        // The first activity, not the relaunched one, is refreshed: 北京 gives 10 jobs and
        // internships whose first row ends in （北京）.
        pull(partTime(main));
        waitFor("the 北京 jobs", () -> names(list(main)).contains("翻译兼职（北京）"));
        assertEquals(10, names(list(main)).size());
        pull(internship(main));
        RecyclerView interns = internList(main);
        waitFor("the 北京 internships", () -> names(interns).get(0).endsWith("（北京）"));
    }

    @Test
    public void categoryPageHasAllAndSubKindTabsEachListingItsJobs() {
        MainActivity main = home();
        tapRow(main.findViewById(R.id.rvMain_classify), "餐饮服务");
        PartTimeActivity page = follow(main, PartTimeActivity.class);
        assertEquals("餐饮服务", ((Toolbar) page.findViewById(R.id.toolbar_part_time)).getTitle().toString());
        TabLayout tabs = page.findViewById(R.id.tabPT);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // A category page has an 全部 tab plus one tab per sub-kind of that category.
        assertEquals(Arrays.asList("全部", "服务员", "后厨帮工", "外卖配送"), titles);

        RecyclerView all = tab(page, 0).findViewById(R.id.rvPT);
        waitFor("the 餐饮服务 jobs", () -> names(all).size() == 3);
        assertEquals(Arrays.asList("服务员", "后厨帮工兼职", "外卖配送兼职"), names(all));
        // Sorts are asserted right after tapRow's idle, without waitFor, so the new order must
        // show once the main looper is idle.
        tab(page, 0).findViewById(R.id.lyPartTime_sort).performClick();
        tapRow(popup().findViewById(R.id.rvSimple_right), "最新发布");
        assertEquals(Arrays.asList("外卖配送兼职", "后厨帮工兼职", "服务员"), names(all));
        sortBy(tab(page, 0), "薪资最高");
        assertEquals(Arrays.asList("外卖配送兼职", "服务员", "后厨帮工兼职"), names(all));
        tab(page, 0).findViewById(R.id.lyPartTime_screen).performClick();
        View screen = popup();
        byText(screen, "男").performClick();
        screen.findViewById(R.id.btnScreen_confirm).performClick();
        waitFor("the 餐饮服务 jobs for men", () -> names(all).equals(Arrays.asList("后厨帮工兼职", "外卖配送兼职")));

        // Idling after selecting tab 2 lets the pager create that page's view before tab reads it.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sub = tab(page, 2).findViewById(R.id.rvPT);
        waitFor("the 后厨帮工 jobs", () -> names(sub).equals(Arrays.asList("后厨帮工兼职")));
        tapRow(sub, "后厨帮工兼职");
        // Rows of a category page need login too.
        follow(page, LoginActivity.class);
    }

    /** Sorting the blank rows, and a pause before the first answers, leave the lists to load. */
    @Test
    public void blankRowsSortAndAPauseBeforeTheFirstAnswerKeepTheListsLoading() {
        // home's steps are repeated by hand because the activity must be built while io work is
        // held.
        UsersLocalDataSource.destroyInstance();
        SPUtil.put(RuntimeEnvironment.getApplication(), "isFirst", false);
        // From here every request the app schedules on io waits in held, so the lists still show
        // blank rows while each sort is chosen on both bars.
        TestScheduler held = holdIo();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        for (String order : Arrays.asList("最新发布", "热门兼职", "薪资最高")) {
            sortBy(partTime(main), order);
            sortBy((View) internship(main).getParent().getParent(), order);
        }
        // Pausing and resuming before any answer has arrived must not stop the lists from loading.
        home.pause().resume();
        // The handler is reset before triggering: the actions already queued in held run on
        // triggerActions, and work scheduled afterwards goes to the normal io scheduler.
        releaseIo();
        held.triggerActions();
        waitForFirstLists(main);

        tapRow(main.findViewById(R.id.rvMain_classify), "餐饮服务");
        // The same holds for the category page, built from the intent the 餐饮服务 tap started.
        held = holdIo();
        ActivityController<PartTimeActivity> page = Robolectric.buildActivity(PartTimeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        page.pause().resume();
        releaseIo();
        held.triggerActions();
        RecyclerView all = tab(page.get(), 0).findViewById(R.id.rvPT);
        waitFor("the 餐饮服务 jobs", () -> names(all).size() == 3);
    }

    // ---- steps ----

    private static MainActivity home() {
        // The user source is dropped so no stored user carries over, and isFirst false skips the
        // first-run guide.
        UsersLocalDataSource.destroyInstance();
        SPUtil.put(RuntimeEnvironment.getApplication(), "isFirst", false);
        MainActivity main = launch(MainActivity.class);
        waitForFirstLists(main);
        return main;
    }

    private static void waitForFirstLists(MainActivity main) {
        MainClassifyAdapter kinds = (MainClassifyAdapter) ((RecyclerView) main.findViewById(R.id.rvMain_classify)).getAdapter();
        // Ready means the first kind has its sub-kind info, both lists show server rows and
        // neither spinner is on.
        waitFor("the first lists", () -> kinds.getDatas().get(0).getJobSkindInfo() != null
                && loaded(list(main)) && loaded(internList(main))
                && !partTime(main).isRefreshing() && !internship(main).isRefreshing());
    }

    private static SwipeRefreshLayout partTime(Activity main) {
        return main.findViewById(R.id.swPartTime);
    }

    private static SwipeRefreshLayout internship(Activity main) {
        return main.findViewById(R.id.swInternship);
    }

    private static RecyclerView list(Activity main) {
        return partTime(main).findViewById(R.id.rvMain_list);
    }

    private static RecyclerView internList(Activity main) {
        return internship(main).findViewById(R.id.rvMain_list);
    }

    private static View tab(Activity page, int index) {
        ViewPager pager = page.findViewById(R.id.vpPT);
        // The page's fragment comes from the pager's adapter; its view is null until the pager has
        // created that page.
        return ((FragmentTitleAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static View popup() {
        // Idling first lets the click's popup be shown and recorded before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void sortBy(View bar, String order) {
        bar.findViewById(R.id.lyPartTime_sort).performClick();
        tapRow(popup().findViewById(R.id.rvSimple_right), order);
    }

    /** Rows of the server, not the blank rows shown before its answer. */
    private static boolean loaded(RecyclerView list) {
        // Before the answer the lists show rows with blank titles; a first title that is blank
        // after trim means not loaded yet.
        return !names(list).isEmpty() && !names(list).get(0).trim().isEmpty();
    }

    private static List<String> names(RecyclerView list) {
        return column(list, R.id.tvSimple_title);
    }

    /**
     * Only attached children are read, and every row must hold a TextView with the given id.
     */
    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** A pull-to-refresh: the spinner shows and the layout's listener runs, as at the end of the gesture. */
    private static void pull(SwipeRefreshLayout layout) {
        try {
            // SwipeRefreshLayout keeps its listener in the private mListener field;
            // setRefreshing(true) shows the spinner without calling it, so the listener is called
            // here directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The login answer comes asynchronously after the click, so callers wait for the activity to
     * finish.
     */
    private static void typeAndClick(LoginActivity login, String mobile, String password) {
        ((TextView) login.findViewById(R.id.etLogin_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.etLogin_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }
}
