/*
 * Checks the more-apps launcher under Robolectric. A server started once for the class supplies
 * the sub-app data, and the home screen synced from it is launched again before each test. Each
 * test taps grid items with performItemClick and reads back what was started, either through
 * AppSteps.next or through the shadow application's queue of started activities. The helpers
 * moreApps and homeGrid wait with TestHost.runUntil until the grid's adapter holds an exact number
 * of entries, because that data arrives after the screen opens. names reads each label through
 * MoreAppsAdapter, so a test can find an item by its label.
 */
package com.lorvelia.android.activity;

import static com.lorvelia.android.activity.AppSteps.launchHome;
import static com.lorvelia.android.activity.AppSteps.next;
import static com.lorvelia.android.activity.AppSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.adapter.MoreAppsAdapter;
import com.lorvelia.android.data.provider.TwghContent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The more-apps launcher (J10): the other apps behind "More Services" and the web apps of the
 * home grid, on the sub-apps that the start syncs from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * Base address returned by TestServer.start. Every expected URL below is built from it rather
     * than written out in full, so the assertions follow wherever the server answers.
     */
    private static String sBase;
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeScreenActivity home;

    @BeforeClass
    public static void startServer() {
        sBase = TestServer.start();
    }

    @Before
    public void startApp() {
        // Launches a fresh home screen for every test, so no test depends on a screen that an
        // earlier test left open.
        home = launchHome();
    }

    @Test
    public void moreServicesListsTheOtherAppsAndATapOpensItsPageInTheBrowser() {
        // Two entries are expected here; moreApps has already checked that position 0 is "Elderly
        // Care", and tapping it must give a VIEW intent for that app's page.
        GridView grid = moreApps(2);
        grid.performItemClick(null, 0, 0);
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(sBase + "/www.charity.example/apps/eldercare/", browser.getDataString());

        // The home grid's own "More Services" opens the same list.
        GridView homeGrid = homeGrid();
        // The tile is found by its label, so the test holds however the home grid orders its nine
        // tiles.
        homeGrid.performItemClick(null, names(homeGrid).indexOf("More Services"), 0);
        assertEquals(MoreAppsActivity.class.getName(), next().getComponent().getClassName());
        // After the list is opened from the home grid, the adapter's static flag must read false;
        // when the list is opened directly, the terms test expects it to be true first.
        assertFalse(MoreAppsAdapter.getFuncopen());
    }

    @Test
    public void anInstalledAppIsLaunchedAndALinkThatDoesNotAnswerOpensNothing() {
        // Makes a package resolvable as launchable in the shadow PackageManager: the package is
        // installed, a Main activity is added, and a MAIN/LAUNCHER filter is attached to that
        // activity.
        PackageInfo heritage = new PackageInfo();
        heritage.packageName = "org.lorvelia.heritage";
        heritage.applicationInfo = new ApplicationInfo();
        heritage.applicationInfo.packageName = heritage.packageName;
        shadowOf(app.getPackageManager()).installPackage(heritage);
        ComponentName main = new ComponentName(heritage.packageName, heritage.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Adds a third sub-app straight through the content provider. Its identifier names a
        // package that is not installed, and its link points at an "apps/closed/" path on the
        // server.
        ContentValues closed = new ContentValues();
        closed.put(TwghContent.SubAppListRecord.Columns.APP_NAME_EN.getName(), "Closed App");
        closed.put(TwghContent.SubAppListRecord.Columns.ANDROID_LINK.getName(), sBase + "/www.charity.example/apps/closed/");
        closed.put(TwghContent.SubAppListRecord.Columns.ANDROID_IDENTIFIER.getName(), "org.lorvelia.closed");
        app.getContentResolver().insert(TwghContent.SubAppListRecord.CONTENT_URI, closed);

        // Three entries are expected. By the assertions below, the installed heritage app sits at
        // position 1 and the added record at position 2.
        GridView grid = moreApps(3);
        grid.performItemClick(null, 1, 1);
        assertEquals(main, next().getComponent());
        grid.performItemClick(null, 2, 2);
        // Tapping the record whose package is missing and whose link gets no answer must start
        // nothing at all, neither a launch nor a browser intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeWebAppsOpenInTheAppOrWithPopupInTheBrowserAndTheBookingCarriesItsToken() {
        GridView grid = homeGrid();
        grid.performItemClick(null, names(grid).indexOf("Western Medicine Booking"), 0);
        // One tap may start several activities, so started() drains the queue and picks the in-app
        // web view screen by its class name.
        Intent booking = started(BasicWebViewActivity.class.getName());
        String url = booking.getStringExtra("EXTRA_WEB_URL");
        String page = sBase + "/mobile.intranet.example/mobileapp/public_html/wm_booking.htm?token=";
        // The URL must begin with the page address followed by an empty token parameter. The token
        // is not fixed, so the next check tests only its form: 96 lowercase hex digits, which is
        // 48 bytes.
        assertTrue(url, url.startsWith(page));
        // {'pid': ,'lang':'en','ts':'yyyyMMddHHmmss'} in AES blocks, as hex
        assertTrue(url, url.substring(page.length()).matches("[0-9a-f]{96}"));

        grid.performItemClick(null, names(grid).indexOf("Online Donation"), 0);
        // Passing null asks started() for the intent whose data is an http address, which is the
        // browser hand-off; its address must carry view=popup.
        Intent browser = started(null);
        assertEquals(sBase + "/mobile.intranet.example/mobileapp/public_html/donation.htm?view=popup",
                browser.getDataString());
    }

    @Test
    public void theFunctionListAsksForTheTermsFirstAndClosesWithoutThem() {
        assertTrue(MoreAppsAdapter.getFuncopen());
        // Opening the list directly, without a tile, must first start WebViewDisclaim with an
        // EXTRA_SCREEN_TYPE of 3.
        MoreAppsActivity more = open(MoreAppsActivity.class, new Intent(app, MoreAppsActivity.class));
        Intent terms = next();
        assertEquals(WebViewDisclaim.class.getName(), terms.getComponent().getClassName());
        assertEquals(3, terms.getIntExtra("EXTRA_SCREEN_TYPE", 0));
        // Returning RESULT_CANCELED from the terms screen must make the list close; runUntil waits
        // until isFinishing turns true.
        shadowOf(more).receiveResult(terms, Activity.RESULT_CANCELED, null);
        TestHost.runUntil(more::isFinishing);
    }

    /** "More Services" under the news, waiting for the other apps' grid to fill. */
    private GridView moreApps(int count) {
        home.findViewById(R.id.btnmoreapp).performClick();
        GridView grid = open(MoreAppsActivity.class, next()).findViewById(R.id.more_apps_gridview);
        // Until the synced data lands, the adapter may be null or only partly filled, so the wait
        // checks for the exact count and not for any count at all.
        TestHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        assertEquals("Elderly Care", names(grid).get(0));
        return grid;
    }

    private GridView homeGrid() {
        GridView grid = home.findViewById(R.id.more_apps_gridview);
        // The home grid counts as filled at exactly nine tiles. A smaller count keeps runUntil
        // waiting.
        TestHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
        return grid;
    }

    /**
     * Collects the label at each adapter position through getAppName. The cast requires the grid's
     * adapter to be a MoreAppsAdapter, and any other adapter throws a ClassCastException.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((MoreAppsAdapter) grid.getAdapter()).getAppName(i));
        }
        return names;
    }

    /** Of what the tap started, the screen of the app named, or with null the one web address. */
    private Intent started(String screen) {
        // getNextStartedActivity removes each intent it returns, so the whole queue is drained
        // first and the search below then sees everything the tap started.
        List<Intent> all = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            all.add(intent);
        }
        for (Intent one : all) {
            // Any data string beginning with "http" counts as a web address, so "https" matches as
            // well.
            boolean web = one.getDataString() != null && one.getDataString().startsWith("http");
            // With a null screen the first web intent wins. Otherwise the first intent whose
            // explicit component has that class name wins, and intents without a component are
            // skipped.
            if (screen == null ? web : one.getComponent() != null && screen.equals(one.getComponent().getClassName())) {
                return one;
            }
        }
        // When nothing matches, the test fails with every started intent listed, which shows what
        // the tap actually did.
        throw new AssertionError("started " + Arrays.toString(all.toArray()));
    }
}
