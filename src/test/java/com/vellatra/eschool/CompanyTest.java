/*
 * Checks the company screen reached from a job's detail page: its overview page (industry, size,
 * pictures, jobs) and its review page (score, reviews and their 有用 count). Each test first stores
 * a new server user locally through storeUser. openCompany then launches the job page, taps its
 * company bar and launches the CompanyActivity that tap started. page picks the wanted fragment
 * out of the CompanyFragment's child fragments. Shown values are compared with what the server
 * itself answers through call, so the checks follow the server's data rather than fixed strings
 * where they can.
 */
package com.vellatra.eschool;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellatra.eschool.data.User;
import com.vellatra.eschool.data.local.UsersLocalDataSource;
import com.vellatra.eschool.ui.company.CompanyActivity;
import com.vellatra.eschool.ui.company.CompanyDetailFragment;
import com.vellatra.eschool.ui.company.CompanyFragment;
import com.vellatra.eschool.ui.company.CompanyListFragment;
import com.vellatra.eschool.ui.detail.PartTimeDetailActivity;
import com.vellatra.eschool.utils.schedulers.SchedulerProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyTest extends AppTest {

    /**
     * The UsersLocalDataSource singleton is dropped before each test, so the getInstance call in
     * storeUser builds a new one instead of returning one that still holds an earlier test's user.
     */
    @Before
    public void noStaleUserSource() {
        UsersLocalDataSource.destroyInstance();
    }

    @Test
    public void companyBarShowsOverviewJobsAndReviewsAndCountsUseful() throws Exception {
        // Each test uses its own mobile number (…003 here, …004 below), so each works with a user
        // of its own on the server.
        String uId = storeUser("13977020003");
        CompanyActivity company = openCompany("2", "中学辅导兼职");
        View overview = page(company, CompanyDetailFragment.class);
        waitFor("公司概况", () -> texts(overview).contains("教育培训"));
        assertTrue(texts(overview).contains("100-499人"));
        // This company's author bar is VISIBLE; the company of job 22 in the next test expects
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, company.findViewById(R.id.lyCompany_author).getVisibility());
        assertEquals(2, ((RecyclerView) overview.findViewById(R.id.rvCompany_pic)).getAdapter().getItemCount());
        RecyclerView jobs = overview.findViewById(R.id.rvCompany_job);
        // Tapping a row of the company's job list starts the job detail for that row's id, here
        // "1" for 小学辅导兼职; the intent is only inspected, never launched.
        tapRow(jobs, "小学辅导兼职");
        Intent next = shadowOf(company).getNextStartedActivity();
        assertEquals(PartTimeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));

        View reviews = page(company, CompanyListFragment.class);
        // The score is fetched from GetJobInfo for job 2 and compared as a string, so the label
        // must show the server's text exactly, not a reformatted number.
        String score = call("GetJobInfo", "id", "2", "uId", uId)
                .getJSONObject("JobInfo").getString("companyscore");
        assertEquals(score, ((TextView) reviews.findViewById(R.id.tvCompany_score)).getText().toString());
        RecyclerView list = reviews.findViewById(R.id.rvCompany_evaluate);
        String review = "工资按时发放，推荐。";
        waitFor("the reviews", () -> texts(list).contains(review));
        // The count is read before the click, so the check is relative: if the server says 3, the
        // row must show 有用(4) and the server must then report 4, whatever earlier runs left there.
        int support = support("1", uId, review);
        ((View) byText(list, review).getParent()).findViewById(R.id.lySimple).performClick();
        // The review's row is the parent of the view showing the review text; its lySimple area is
        // the useful button, and the label updates only after the server answers, hence the wait.
        waitFor("有用 counted", () -> texts((View) byText(list, review).getParent()).contains("有用(" + (support + 1) + ")"));
        // Asking the server again proves the click was sent to it, not only counted on screen.
        assertEquals(support + 1, support("1", uId, review));
    }

    @Test
    public void companyWithoutAuthAndReviewsShowsSo() throws Exception {
        storeUser("13977020004");
        CompanyActivity company = openCompany("22", "志愿活动兼职");
        View overview = page(company, CompanyDetailFragment.class);
        waitFor("公司概况", () -> texts(overview).contains("公益"));
        assertEquals(View.INVISIBLE, company.findViewById(R.id.lyCompany_author).getVisibility());
        View reviews = page(company, CompanyListFragment.class);
        // tvCompany_normal is the no-reviews notice; with no reviews the score reads "0.0".
        waitFor("暂无评价", () -> reviews.findViewById(R.id.tvCompany_normal).getVisibility() == View.VISIBLE);
        assertEquals("0.0", ((TextView) reviews.findViewById(R.id.tvCompany_score)).getText().toString());
    }

    /** Stores a new server user as the login does; its id. */
    private static String storeUser(String mobile) throws Exception {
        // SearchDetailTest.newUser creates the user on the server and returns its id.
        String uId = SearchDetailTest.newUser(mobile, true);
        // UserInfo returns the user as a JSON string under userInfo, which Gson turns into the
        // same User object saved as both user and education.
        String info = call("UserInfo", "mobile", mobile).getString("userInfo");
        UsersLocalDataSource source = UsersLocalDataSource.getInstance(RuntimeEnvironment.getApplication(),
                SchedulerProvider.getInstance());
        User user = new Gson().fromJson(info, User.class);
        source.saveUser(user);
        source.saveEducation(user);
        return uId;
    }

    private static CompanyActivity openCompany(String jobId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartTimeDetailActivity.class);
        intent.putExtra("id", jobId);
        PartTimeDetailActivity detail = launch(PartTimeDetailActivity.class, intent);
        // Waiting for the job's name means the job page's server answer has arrived before its
        // company bar is tapped.
        waitFor("the job page", () -> texts(detail).contains(name));
        detail.findViewById(R.id.lyDetail_company).performClick();
        // follow asserts that CompanyActivity was the activity started and launches it with the
        // started intent.
        return follow(detail, CompanyActivity.class);
    }

    /** The view of the company screen's page of that type (Glide adds fragments of its own). */
    private static View page(CompanyActivity company, Class<? extends Fragment> type) {
        // Only CompanyFragment's child manager is searched; the first page of the wanted type
        // wins, and its getView may be null if the page's view was not created yet.
        for (Fragment outer : company.getSupportFragmentManager().getFragments()) {
            if (outer instanceof CompanyFragment) {
                for (Fragment page : outer.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Reads the first page of up to 20 reviews (maxId 0) and matches the review text exactly;
     * support comes back as a string and is parsed, and a review outside that page fails the test.
     */
    private static int support(String companyId, String uId, String review) throws Exception {
        JSONArray list = call("GetCompanyReview", "companyid", companyId, "uId", uId,
                "maxId", "0", "page", "1", "pageCount", "20").getJSONArray("ReviewInfoList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getString("review").equals(review)) {
                return Integer.parseInt(o.getString("support"));
            }
        }
        throw new AssertionError("no review " + review);
    }
}
