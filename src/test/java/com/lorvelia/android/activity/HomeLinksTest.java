/*
 * Opens the home screen once per test with AppSteps.launchHome and checks where each of its parts
 * leads, reading the next started intent with AppSteps.next. The banner test steps the main looper
 * in 100 ms slices through pass to time the automatic advance and its pause. Pages are fetched
 * over HTTP straight from the test server with page, and App_Value.address turns an address the
 * app holds into one that server answers, as the social page check shows. The service test changes
 * the app language, so the order of its languages matters.
 */
package com.lorvelia.android.activity;

import static com.lorvelia.android.activity.AppSteps.launchHome;
import static com.lorvelia.android.activity.AppSteps.next;
import static com.lorvelia.android.activity.AppSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.CustomViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The home screen's own parts and links (J2's banners and member strip, J7, J8, J9, J27), on what
 * the start syncs from the stand-in server; the fixed pages they open are served there.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * Base URL returned by TestServer.start, the prefix of every page the tests expect from the
     * test server.
     */
    private static String sBase;
    private HomeScreenActivity home;

    @BeforeClass
    public static void startServer() {
        sBase = TestServer.start();
    }

    @Before
    public void startApp() {
        home = launchHome();
    }

    @Test
    public void bannersAdvanceEverySixSecondsUntilPausedAndOpenTheirArticleOrPage() {
        CustomViewPager banners = home.findViewById(R.id.home_screen_banner_viewpager);
        // The four banners arrive with the start's sync, so the adapter is waited for before any
        // timing is measured.
        TestHost.runUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 4);
        assertEquals(0, banners.getCurrentItem());
        // The pager advances after about six seconds: five seconds still shows item 0, and two
        // more, seven in all, show item 1.
        pass(5);
        assertEquals(0, banners.getCurrentItem());
        pass(2);
        assertEquals(1, banners.getCurrentItem());

        // While stopped, fourteen seconds, enough for two advances, leave item 1; after play,
        // seven seconds move it one step to item 2.
        home.findViewById(R.id.btnStop).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnPlay).getVisibility());
        pass(14);
        assertEquals(1, banners.getCurrentItem());
        home.findViewById(R.id.btnPlay).performClick();
        pass(7);
        assertEquals(2, banners.getCurrentItem());

        // Banners are found by content description: one that links a page opens the in-app web
        // view on the test server's address, one that links an article opens its detail with the
        // article id.
        banner(banners, "Charity Walk 2027").performClick();
        Intent page = next();
        assertEquals(BasicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(sBase + "/mobile.app-portal.example/app/public_html/page/charity_walk_en.htm", page.getStringExtra("EXTRA_WEB_URL"));
        banner(banners, "Parent-Child Reading Workshop").performClick();
        Intent article = next();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("AR000201", article.getStringExtra("EXTRA_ARTICLE_ID"));
    }

    @Test
    public void memberStripAndLoginOpenTheMembershipPage() {
        // The member strip and the user info button both open the membership address from
        // App_Value.
        home.findViewById(R.id.lblLogonUser).performClick();
        Intent strip = next();
        assertEquals(memberWebViewActivity.class.getName(), strip.getComponent().getClassName());
        assertEquals(App_Value.getInstance().getURL_Membership(), strip.getStringExtra("EXTRA_WEB_URL"));
        home.findViewById(R.id.btnuserinfo).performClick();
        assertEquals(App_Value.getInstance().getURL_Membership(), next().getStringExtra("EXTRA_WEB_URL"));
    }

    @Test
    public void serviceAreasLoadEachSectionInTheAppsLanguage() throws IOException {
        home.findViewById(R.id.tabService).performClick();
        Intent areas = next();
        // English last: the language sets the default locale of the whole test run
        String[][] languages = {{"1", "zh-HK", "/www.charity.example/"},
                {"2", "zh-CN", "/sc.charity.example/gate/gb/www.charity.example/"}, {"0", "en", "/www.charity.example/en/"}};
        // Each entry holds the language index for AppLanguage.setLanguage, the lang attribute the
        // served page must declare, and the path each section's address must start with under the
        // base; the same intent reopens the screen after each change.
        for (String[] language : languages) {
            AppLanguage.setLanguage(RuntimeEnvironment.getApplication(), Integer.parseInt(language[0]));
            ServiceActivity screen = open(ServiceActivity.class, areas);
            Spinner sections = screen.findViewById(R.id.spinner1);
            WebView web = screen.findViewById(R.id.webviewService);
            assertEquals(8, sections.getCount());
            Set<String> loaded = new HashSet<>();
            // Each of the eight selections must load an address not yet seen in this language;
            // waiting for an unseen one keeps the check from reading the previous section's load.
            for (int i = 0; i < 8; i++) {
                sections.setSelection(i);
                TestHost.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null
                        && !loaded.contains(shadowOf(web).getLastLoadedUrl()));
                String url = App_Value.address(shadowOf(web).getLastLoadedUrl());
                loaded.add(shadowOf(web).getLastLoadedUrl());
                assertTrue(url, url.startsWith(sBase + language[2]));
                assertTrue(url, page(url).contains("<html lang=\"" + language[1] + "\">"));
            }
        }
    }

    @Test
    public void donateOpensTheBrowserOnTheLanguagesDonationPage() {
        // In English the donation tab leaves the app with ACTION_VIEW on the English donation page
        // instead of opening an in-app web view.
        home.findViewById(R.id.tabDonation).performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.charity.example/en/fund-raising/making-donations/", browser.getDataString());
    }

    @Test
    public void facebookTabAndButtonOpenTheSocialPage() throws IOException {
        // The tab opens the external social address in the in-app web view, and the header button
        // opens the same address.
        home.findViewById(R.id.tabFacebook).performClick();
        Intent tab = next();
        assertEquals(BasicWebViewActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("https://zh-hk.facebook.com/example-org/", tab.getStringExtra("EXTRA_WEB_URL"));
        assertTrue(page(App_Value.address(tab.getStringExtra("EXTRA_WEB_URL"))).contains("Social page"));
        home.findViewById(R.id.action_bar_facebook_btn).performClick();
        assertEquals(tab.getStringExtra("EXTRA_WEB_URL"), next().getStringExtra("EXTRA_WEB_URL"));
    }

    @Test
    public void headerLogosOpenTheirSitesAndTheBadgeTheBrowser() throws IOException {
        // The main logo opens the organisation site in the in-app web view with its screen title.
        home.findViewById(R.id.action_bar_logo).performClick();
        Intent site = next();
        assertEquals(BasicWebViewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("Organisation Website", site.getStringExtra("EXTRA_SCREEN_TITLE"));

        // The init XML's logo2 is 1, so the second logo shows once its image is in.
        View logo2 = home.findViewById(R.id.action_bar_logo2);
        // The second logo stays hidden until its image has loaded.
        TestHost.runUntil(() -> logo2.getVisibility() == View.VISIBLE);
        logo2.performClick();
        String url = next().getStringExtra("EXTRA_WEB_URL");
        assertEquals(sBase + "/www.charity.example/anniversary/", url);
        assertTrue(page(url).contains("Anniversary"));

        // The accessibility badge leaves the app with ACTION_VIEW; only the host of its address is
        // checked.
        home.findViewById(R.id.action_bar_webaccess).performClick();
        Intent badge = next();
        assertEquals(Intent.ACTION_VIEW, badge.getAction());
        assertEquals("www.web-accessibility.hk", Uri.parse(badge.getDataString()).getHost());
    }

    /** Lets the phone's clock run on for a while. */
    private static void pass(int seconds) {
        // Ten 100 ms idles per second run timers posted for times in between in order, instead of
        // one jump over the whole span.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Only the children the pager holds at the moment are searched; a missing title fails the
     * test.
     */
    private static View banner(CustomViewPager banners, String title) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (title.contentEquals(banners.getChildAt(i).getContentDescription())) {
                return banners.getChildAt(i);
            }
        }
        throw new AssertionError("no banner " + title);
    }

    /**
     * Fails the test unless the server answers 200, then reads the whole body as UTF-8.
     */
    private static String page(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
