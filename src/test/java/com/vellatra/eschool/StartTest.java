/*
 * Robolectric tests of the app's start-up path and its static pages. These tests have no @Before
 * that sets isFirst, so the first launch of MainActivity finishes it and opens the guide. The
 * guide's last page then leads back to a MainActivity with the 首页 and 我的 tabs. A second
 * MainActivity launch finds the flag already written and stays. The other tests open the agreement
 * from the login screen, and the WeChat and about pages through SimpleActivity's "type" extra.
 * They check the clipboard, the analytics events that the MobclickAgent stub records, and the
 * toasts.
 */
package com.vellatra.eschool;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.eschool.ui.MainActivity;
import com.vellatra.eschool.ui.WebActivity;
import com.vellatra.eschool.ui.login.LoginActivity;
import com.vellatra.eschool.ui.main.MainFragment;
import com.vellatra.eschool.ui.main.MyFragment;
import com.vellatra.eschool.ui.setting.SimpleActivity;
import com.vellatra.eschool.ui.splash.GuideActivity;
import com.vellatra.eschool.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsTheGuideThenTheTwoTabs() {
        MainActivity first = launch(MainActivity.class);
        assertTrue(first.isFinishing());
        GuideActivity guide = follow(first, GuideActivity.class);
        // The guide writes isFirst as false right away, so the default of true passed here would
        // only come back if nothing had been stored.
        assertFalse(SPUtil.get(guide, "isFirst", true));
        assertTrue(texts(guide).contains("海量任务  日赚百元"));

        ViewPager pager = guide.findViewById(R.id.vpGuide);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // The guide's image moves with an animation, so the looper runs two seconds of virtual
        // time before the offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two pages at 22dp each, in pixels: 44 at density 1, 88 at density 2. A 1px tolerance
        // absorbs rounding.
        assertEquals(2 * 22 * guide.getResources().getDisplayMetrics().density,
                guide.findViewById(R.id.ivGuide_1).getTranslationX(), 1);
        byText(guide, "在线报名  轻松赚钱");
        guide.findViewById(R.id.tvGuide_join).performClick();
        // The tap opens MainActivity only after a delay, so 300ms of virtual time pass before the
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainActivity main = follow(guide, MainActivity.class);
        assertTrue(guide.isFinishing());

        TabLayout tabs = main.findViewById(R.id.tabHome);
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(1).getText());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MainFragment);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof MyFragment);

        MainActivity again = launch(MainActivity.class);
        // The flag is now false, so MainActivity neither finishes nor starts anything.
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void agreementLinkShowsTheShippedAgreement() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tvLogin_agreement).performClick();
        WebActivity web = follow(login, WebActivity.class);
        WebView page = web.findViewById(R.id.wvWeb);
        // The agreement is loaded from the app's assets, not from the network.
        assertEquals("file:///android_asset/yaqi.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = web.getAssets().open("yaqi.html")) {
            // The \A delimiter makes the whole stream one token, so next() returns the entire
            // file.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
        }
    }

    @Test
    public void weChatPageCopiesTheIdAndAboutShowsTheVersion() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleActivity weChat = launch(SimpleActivity.class,
                new Intent(context, SimpleActivity.class).putExtra("type", 1));
        weChat.findViewById(R.id.tvShape_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.hasPrimaryClip());
        // The newest event is the last one in the stub's list; index 1 of the pair is the label.
        String[] event = MobclickAgent.getEvents().get(MobclickAgent.getEvents().size() - 1);
        assertEquals("关注微信-复制微信号", event[1]);
        byText(weChat, "打开微信").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric has no WeChat installed, so the 打开微信 button ends in this toast.
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        SimpleActivity about = launch(SimpleActivity.class,
                new Intent(context, SimpleActivity.class).putExtra("type", 2));
        // The message argument prints every visible text if the title is missing.
        assertTrue(texts(about).toString(), texts(about).contains("关于我们"));
        assertTrue(texts(about).contains("1.1.0"));
    }
}
