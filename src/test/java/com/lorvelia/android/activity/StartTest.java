/*
 * Drives a cold start from the launcher intent. MainActivity is set up, and the test polls the
 * shadow application's queue until that activity has started something; the first intent started
 * must target HomeScreenActivity. That same intent then builds the home screen, whose news list
 * and banner pager are checked against the served data.
 */
package com.lorvelia.android.activity;

import static com.lorvelia.android.activity.AppSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.util.CustomViewPager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start as Android does it: the launcher intent opens the splash, which checks the version,
 * syncs the data from the stand-in server and opens the home screen with what it served.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();


    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void launchOpensHomeWithTheServedNewsAndBanners() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        final List<Intent> started = new ArrayList<>();
        // The splash moves on only after it has checked the version and synced the data, so the
        // test keeps collecting started intents until at least one arrives; only the first one is
        // checked.
        TestHost.runUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals(HomeScreenActivity.class.getName(), started.get(0).getComponent().getClassName());

        // Robolectric does not create the activity that an intent names, so the home screen is
        // built here from the exact intent that the splash sent.
        final HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, started.get(0)).setup().get();
        final RecyclerView news = home.findViewById(R.id.recyclerView);
        // The served news comes to three items. The wait needs both an adapter and exactly that
        // count.
        TestHost.runUntil(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 3);
        assertTrue(texts(news).contains("Winter Influenza Vaccination Programme Opens for Booking"));

        CustomViewPager banners = home.findViewById(R.id.home_screen_banner_viewpager);
        assertNotNull(banners.getAdapter());
        // The three served banners, plus the page that repeats the first so the carousel loops.
        assertEquals(4, banners.getAdapter().getCount());
        // The pager's child at index 0 must carry the first served banner's title as its content
        // description.
        assertEquals("Winter Influenza Vaccination", banners.getChildAt(0).getContentDescription());
    }
}
