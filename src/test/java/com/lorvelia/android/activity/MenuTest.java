/*
 * Opens the menu from home's right action-bar button and follows its rows by list position to the
 * legal pages, the language settings and help, and builds the disclaimer screen directly with the
 * terms screen type. Page text is read from the web view's last loadDataWithBaseURL call, since
 * these pages come from stored text rather than an address. Help timing is driven by idling the
 * main looper for set durations.
 */
package com.lorvelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppPref;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

/**
 * The menu's pages: the legal pages from the stored update data, the disclaimer, the language and
 * the help overlay with the first-run guide.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * List positions of menu rows; the four legal pages after About Us follow it in order.
     */
    private static final int LANGUAGE = 0;
    private static final int ABOUT_US = 1;
    private static final int HELP = 6;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void legalPagesShowTheStoredText() {
        ListView rows = openMenu().get().findViewById(R.id.menu_listview);
        // One phrase per page, matched to rows ABOUT_US through ABOUT_US + 4, so the last phrase
        // is checked at position 5.
        String[] texts = {"We are a charitable organisation", "Personal data collected", "protected by copyright",
                "for general reference only", "Enquiry hotline: 2859 1234"};
        for (int i = 0; i < texts.length; i++) {
            rows.performItemClick(null, ABOUT_US + i, ABOUT_US + i);
            assertTrue(pageText(TestScreens.open(WebViewScreenActivity.class).get(), R.id.web_view_screen_webview).contains(texts[i]));
        }
    }

    /** As the CM queue's "Terms of Use" opens it, for its result. */
    @Test
    public void disclaimerAgreeIsStoredAndDisagreeIsNot() {
        BaseActivity.setAppOpenFromRootActivity(true);
        WebViewDisclaim disagreed = disclaimer();
        disagreed.findViewById(R.id.btnDisclaimActionDisagree).performClick();
        assertTrue(disagreed.isFinishing());
        // Disagreeing finishes the screen without writing the flag; agreeing returns RESULT_OK and
        // stores 1 under AgreeDisclaimFlagValue in the AgreeDisclaimFlag preferences.
        SharedPreferences flag = disagreed.getSharedPreferences("AgreeDisclaimFlag", 0);
        assertFalse(flag.contains("AgreeDisclaimFlagValue"));

        WebViewDisclaim agreed = disclaimer();
        agreed.findViewById(R.id.btnDisclaimAction).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agreed).getResultCode());
        assertEquals(1, flag.getInt("AgreeDisclaimFlagValue", 0));
        // Once agreed, the terms show without the buttons.
        assertEquals(View.GONE, disclaimer().findViewById(R.id.btnDisclaimAction).getVisibility());
    }

    @Test
    public void languageChoiceRecreatesTheOpenScreensInIt() {
        ActivityController<MenuActivity> menu = openMenu();
        ((ListView) menu.get().findViewById(R.id.menu_listview)).performItemClick(null, LANGUAGE, LANGUAGE);
        // The first child picks Hong Kong Chinese, confirmed in the dialog; idling the looper lets
        // the choice be applied before the stored code is checked.
        ViewGroup languages = TestScreens.open(LanguageSettingsActivity.class).get().findViewById(R.id.language_settings_root_layout);
        languages.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppLanguage.LanguageCode.HK, AppPref.getAppLanguageCode());
        TestScreens.started(LanguageSettingsActivity.class);

        // Pausing and resuming the menu lets it notice the new language and finish; the menu
        // opened again has the zh-HK locale and its About Us page is in Chinese.
        menu.pause();
        shadowOf(Looper.getMainLooper()).idle();
        menu.resume();
        assertTrue(menu.get().isFinishing());
        MenuActivity again = TestScreens.open(MenuActivity.class).get();
        assertEquals(new Locale("zh", "HK"), again.getResources().getConfiguration().locale);
        ((ListView) again.findViewById(R.id.menu_listview)).performItemClick(null, ABOUT_US, ABOUT_US);
        assertTrue(pageText(TestScreens.open(WebViewScreenActivity.class).get(), R.id.web_view_screen_webview).contains("關於我們"));
    }

    @Test
    public void helpShowsOverTheSavedHomeAndClosesByItselfOrOnATap() {
        ListView rows = openMenu().get().findViewById(R.id.menu_listview);
        // Four seconds after the menu opens, a snapshot of home is saved in the cache as
        // home_snap.jpg, the image help shows behind itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(new File(rows.getContext().getCacheDir(), "home_snap.jpg").length() > 0);

        rows.performItemClick(null, HELP, HELP);
        HelpActivity help = TestScreens.open(HelpActivity.class).get();
        // Left alone, help closes itself within eight seconds; a tap on its touch view closes it
        // at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(help.isFinishing());

        rows.performItemClick(null, HELP, HELP);
        HelpActivity tapped = TestScreens.open(HelpActivity.class).get();
        tapped.findViewById(R.id.help_touch_view).performClick();
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void firstRunGuideIsInTheChosenLanguage() {
        // With Simplified Chinese set before home starts, the first-run guide opens the _sc page.
        AppLanguage.setLanguage(RuntimeEnvironment.getApplication(), AppLanguage.LanguageCode.CN);
        TestScreens.home();
        assertTrue(TestScreens.guide().getStringExtra("EXTRA_WEB_URL").endsWith("/mobileapp/guide/guide_sc.htm"));
    }

    private static ActivityController<MenuActivity> openMenu() {
        TestScreens.home().findViewById(R.id.action_bar_right_btn).performClick();
        return TestScreens.open(MenuActivity.class);
    }

    private static WebViewDisclaim disclaimer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewDisclaim.class)
                .putExtra(WebViewDisclaim.EXTRA_SCREEN_TYPE, WebViewScreenActivity.ScreenType.TERMS);
        return Robolectric.buildActivity(WebViewDisclaim.class, intent).setup().get();
    }

    private static String pageText(Activity screen, int webViewId) {
        WebView web = screen.findViewById(webViewId);
        // The page is loaded after the screen starts, so the test waits for the first
        // loadDataWithBaseURL call before reading its data.
        TestHost.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
