/*
 * Robolectric tests that drive the app from the home screen against the test server's article
 * data. They check the info tab's paged list, the detail page's HTML, speech and reading score,
 * the text size cycle, link routing and sharing. The server starts once per class, and the Settled
 * rule drains background work after each test. Small helpers read the HTML a WebView was given and
 * decrypt the stored score.
 */
package com.lorvelia.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.adapter.ArticleListAdapter;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.springframework.security.crypto.encrypt.Encryptors;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Information and articles from the home screen against the stand-in's articles
 * (stubs/server/data/portal/articles.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * ExternalResource runs after() in a finally, so the drain also happens when a test fails.
     */
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();


    @BeforeClass
    public static void startServer() {
        // Running in BeforeClass sets the server address property before any activity of this
        // class reads it.
        TestServer.start();
    }

    /**
     * The phone's speech engine has a US English voice (the shadow reports a locale without its
     * variant as country-available); a test calls back as the engine starts.
     */
    @Before
    public void speechEngine() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "voice"));
    }

    @Test
    public void infoTabListsArticlesAndReadingOneAddsItsScore() {
        // home() has already taken the first-run guide off the started list, so the next started
        // screen is the sub menu.
        TestScreens.home().findViewById(R.id.tabInfo).performClick();
        ListView menus = TestScreens.open(SubMenuActivity.class).get().findViewById(R.id.sub_menu_listview);
        // The menu fills asynchronously; waiting for three rows makes index 2 valid before that
        // row is clicked.
        TestHost.runUntil(() -> menus.getAdapter().getCount() == 3);
        menus.getAdapter().getView(2, null, menus).performClick();

        ListView rows = TestScreens.open(ArticleListActivity.class).get().findViewById(R.id.article_list_listview);
        // Header or footer rows make the ListView wrap the adapter, so counts and items come from
        // the wrapped adapter and keep article indexes unshifted.
        ArticleListAdapter articles = (ArticleListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // A page of three, then the next page appended once the end shows, less its expired row.
        TestHost.runUntil(() -> articles.getCount() == 4);
        assertEquals(Arrays.asList("AR000201", "AR000202", "AR000203", "AR000204"), ids(articles));
        // An article that never expires shows no date.
        assertEquals("", ((TextView) articles.getView(0, null, rows).findViewById(R.id.article_list_item_desc)).getText().toString());

        // Row 2 (AR000203) opens a web page screen, not a detail screen; started() checks the type
        // and hands back its intent.
        articles.getView(2, null, rows).performClick();
        Intent link = TestScreens.started(BasicWebViewActivity.class);
        assertTrue(link.getStringExtra("EXTRA_WEB_URL").endsWith("/page/charity_walk_en.htm"));

        articles.getView(0, null, rows).performClick();
        ArticleDetailActivity detail = TestScreens.open(ArticleDetailActivity.class).get();
        String page = loadedPage(detail);
        assertTrue(page.contains("img/article_header.png"));
        assertTrue(page.contains("Tsuen Wan Learning Centre"));
        assertTrue(page.contains("img/article_footer.png"));

        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine never calls its init listener itself, so SUCCESS is reported by hand
        // before the sound button is pressed.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        detail.findViewById(R.id.article_detail_sound).performClick();
        assertEquals(Locale.US, speech.getCurrentLanguage());
        assertTrue(speech.getLastSpokenText().contains("Tsuen Wan Learning Centre"));
        // The spoken text must hold the article's words but none of the page's script.
        assertFalse(speech.getLastSpokenText().contains("setTimeout"));

        // Moving the main looper clock on five seconds runs whatever the screen posted for that
        // time, after which the decrypted score must be 8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("8", userScore());

        View next = detail.findViewById(R.id.article_detail_next_btn);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The next button follows list order, so from AR000201 it starts AR000202.
        next.performClick();
        assertEquals("AR000202", TestScreens.started(ArticleDetailActivity.class)
                .getStringExtra(ArticleDetailActivity.EXTRA_ARTICLE_ID));
    }

    /** The banner's article is not in the local table until it is fetched on its own. */
    @Test
    public void textSizeCyclesAndIsKeptForTheNextArticle() {
        // Pages are matched by content description; if none matches, nothing is clicked and open()
        // times out waiting for a started screen.
        ViewGroup banners = TestScreens.home().findViewById(R.id.home_screen_banner_viewpager);
        for (int i = 0; i < banners.getChildCount(); i++) {
            if ("Parent-Child Reading Workshop".contentEquals(banners.getChildAt(i).getContentDescription())) {
                banners.getChildAt(i).performClick();
                break;
            }
        }
        ArticleDetailActivity detail = TestScreens.open(ArticleDetailActivity.class).get();
        assertTrue(loadedPage(detail).contains("Tsuen Wan Learning Centre"));

        WebView web = detail.findViewById(R.id.article_detail_webview);
        int[] sizes = new int[6];
        // Starting from 100, each click steps the zoom through 120, 150, 190 and 240, then wraps
        // to 100; the sixth click shows the step after the wrap.
        for (int i = 0; i < sizes.length; i++) {
            detail.findViewById(R.id.article_detail_change_word_size).performClick();
            sizes[i] = web.getSettings().getTextZoom();
        }
        assertArrayEquals(new int[]{120, 150, 190, 240, 100, 120}, sizes);

        WebView nextWeb = article("AR000101").findViewById(R.id.article_detail_webview);
        // A fresh detail screen opens at the last chosen zoom (120), so the setting outlives the
        // screen that chose it.
        assertEquals(120, nextWeb.getSettings().getTextZoom());
    }

    @Test
    public void articleLinksAndShareGoToTheirApps() {
        // Called only to launch the app and consume its guide intent; the returned screen is not
        // used.
        TestScreens.home();
        ArticleDetailActivity detail = article("AR000204");
        loadedPage(detail);
        WebView web = detail.findViewById(R.id.article_detail_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The app's own scheme must route to the in-app donation screen.
        client.shouldOverrideUrlLoading(web, "twgh://com.lorvelia.android/octopusDonation/");
        TestScreens.started(OctopusDonationActivity.class);
        for (String url : new String[]{"mailto:donation@lorvelia.example",
                "https://www.youtube.com/watch?v=lorvelia2026", "octopus://payment?merchant=lorvelia"}) {
            // Each address must be taken over (true) and handed to the system as ACTION_VIEW
            // carrying the same data string.
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, system.getAction());
            assertEquals(url, system.getDataString());
        }

        // An article without a web address is shared as a picture of itself.
        detail.findViewById(R.id.article_detail_share).performClick();
        // Sharing starts its screen later, so the test waits on the activity's own started list;
        // the send intent is read from the EXTRA_INTENT of the intent found there.
        TestHost.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
    }

    /** An article opened as a news card opens it. */
    private static ArticleDetailActivity article(String articleId) {
        // Builds the detail screen straight from an article id, without going through a list or
        // banner.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra(ArticleDetailActivity.EXTRA_ARTICLE_ID, articleId);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    private static String loadedPage(ArticleDetailActivity detail) {
        WebView web = detail.findViewById(R.id.article_detail_webview);
        // Waits until the WebView has been given HTML through loadDataWithBaseURL, then returns
        // that HTML.
        TestHost.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static List<String> ids(ArticleListAdapter articles) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < articles.getCount(); i++) {
            ids.add(articles.getItem(i).getArticleId());
        }
        return ids;
    }

    /**
     * Package-private so other tests here can read the score. The stored text is decrypted with
     * the serial number plus Android id as the password and the generated key as the salt. An
     * empty stored value means no score yet and gives "".
     */
    static String userScore() {
        String stored = AppPref.getArticleScore();
        return stored.isEmpty() ? "" : Encryptors.text(DevicePropertyHelper.getSerialNumber()
                + DevicePropertyHelper.getAndroidId(RuntimeEnvironment.getApplication()), AppPref.getUserGenKey()).decrypt(stored);
    }
}
