/*
 * Drives the service-centre screens end to end under Robolectric. Each test starts at a freshly
 * launched home screen, follows the intents that each click fires through AppSteps.next and open,
 * and reads the views back as text. A server is started once for the class, and the
 * TestHost.Settled rule applies around every test. Location fixes and runtime permissions are set
 * through Robolectric shadows before the map opens, because the map's markers, its my-location
 * entry and the directions link depend on them. The private helpers open the map directly with a
 * search intent instead of going through the search screen.
 */
package com.lorvelia.android.activity;

import static com.lorvelia.android.activity.AppSteps.find;
import static com.lorvelia.android.activity.AppSteps.launchHome;
import static com.lorvelia.android.activity.AppSteps.next;
import static com.lorvelia.android.activity.AppSteps.open;
import static com.lorvelia.android.activity.AppSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;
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
 * Finding a service centre (J5) and calling a hotline (J6) on the centres that the start syncs
 * from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCentreTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * The Robolectric application for the test; its LocationManager and permission shadows are
     * where the tests set location state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeScreenActivity home;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void startApp() {
        // Every test begins at a new home screen, and its tab clicks are the entry into the
        // service flows.
        home = launchHome();
    }

    @Test
    public void searchShowsTheCentresOnTheMapAndADetailCallsAndGivesDirections() {
        // A GPS fix is simulated with the provider enabled so that the app's location reading
        // returns it; the same coordinates come back as saddr=22.308,114.185 in the directions
        // link checked at the end.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.308);
        here.setLongitude(114.185);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        home.findViewById(R.id.tabLocation).performClick();
        ServiceUnitActivity search = open(ServiceUnitActivity.class, next());
        LinearLayout medical = search.findViewById(R.id.service_unit_medical_item_layout);
        // Waits until the medical section holds four child views, the point at which the synced
        // centres have been laid out in it.
        TestHost.runUntil(() -> medical.getChildCount() == 4);
        search.findViewById(R.id.service_unit_medical_row).performClick();
        assertEquals(Arrays.asList("Chinese Medicine Clinics", "Yau Ma Tei Chinese Medicine Clinic", "›",
                "Community Health Centres", "Kwun Tong Community Health Centre", "›"), texts(medical));

        // The keyword is padded with spaces, and the action-bar button then starts the search that
        // opens the map.
        search.findViewById(R.id.service_unit_medical_tick).performClick();
        ((EditText) search.findViewById(R.id.service_unit_keyword_edittext)).setText(" Kwun Tong ");
        search.findViewById(R.id.action_bar_right_text).performClick();
        ServiceMapActivity map = open(ServiceMapActivity.class, next());
        // the map and the detail both need the two location permissions, and the map asks them
        String[] asked = next().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permission request intent must name fine before coarse; granting exactly those names
        // lets the map go on.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked));
        shadowOf(app).grantPermissions(asked);
        View frame = map.findViewById(R.id.service_map_frame);
        // Markers arrive asynchronously, so the frame is polled until the title appears before its
        // full text is compared.
        TestHost.runUntil(() -> find(frame, "Kwun Tong Youth Centre") != null);
        assertEquals(Arrays.asList("Kwun Tong Youth Centre", "G/F, 6 Tsui Ping Road, Kwun Tong, Kowloon"), texts(frame));

        // The action-bar button switches to a list of the same search; one row matches the one
        // marker.
        map.findViewById(R.id.action_bar_right_btn).performClick();
        ServiceListActivity list = open(ServiceListActivity.class, next());
        ListView rows = list.findViewById(R.id.service_list_listview);
        TestHost.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        // The marker is clicked in the map frame that was read before the list opened, and the
        // detail screen is expected next.
        find(frame, "Kwun Tong Youth Centre").performClick();
        ServiceDetailActivity detail = open(ServiceDetailActivity.class, next());
        TestHost.runUntil(() -> find(detail.findViewById(android.R.id.content), "Kwun Tong Youth Centre") != null);
        // The first phone icon fires ACTION_DIAL, which only fills the dialer and places no call.
        detail.findViewById(R.id.service_detail_tel_1_img).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:23431234", dial.getDataString());
        detail.findViewById(R.id.action_bar_right_text).performClick();
        // The directions link joins the simulated fix as the start, the centre's unencoded address
        // as the destination, and dirflg=r.
        assertEquals("http://maps.google.com/maps?saddr=22.308,114.185&daddr=G/F, 6 Tsui Ping Road, Kwun Tong, Kowloon&dirflg=r",
                next().getDataString());
    }

    @Test
    public void hotlinesListsTheHotlinesAndATapDialsTheFirstPhone() {
        home.findViewById(R.id.tabLocation).performClick();
        // The hotline row is on the search screen that the location tab opens.
        open(ServiceUnitActivity.class, next()).findViewById(R.id.service_unit_hotline_row).performClick();
        HotlineActivity hotlines = open(HotlineActivity.class, next());
        ListView rows = hotlines.findViewById(R.id.hotline_listview);
        TestHost.runUntil(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second of the two hotlines, and the dial intent carries that row's
        // first phone number.
        rows.performItemClick(null, 1, 1);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:23845678", dial.getDataString());
    }

    @Test
    public void mapKeepsCentresOfTheTickedCategoriesWhoseKeywordMatchesInAnyLanguageAndNoHotline() {
        allowLocation();
        // A hotline row in category SC000001, whose Chinese keyword matches the first search, is
        // inserted straight into the provider; the first assertion shows it is left out of the
        // markers.
        ContentValues hotline = new ContentValues();
        hotline.put(TwghContent.ServiceCentreListRecord.Columns.IS_HOTLINE.getName(), 1);
        hotline.put(TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName(), "Clinic Hotline");
        hotline.put(TwghContent.ServiceCentreListRecord.Columns.CATEGORY_ID.getName(), "SC000001");
        hotline.put(TwghContent.ServiceCentreListRecord.Columns.KEYWORD_TC.getName(), "油麻地");
        app.getContentResolver().insert(TwghContent.ServiceCentreListRecord.CONTENT_URI, hotline);

        // The Chinese keyword matches only the Yau Ma Tei clinic, although the marker titles are
        // English.
        assertEquals(Arrays.asList("Yau Ma Tei Chinese Medicine Clinic"), markers("油麻地", "SC000001", "SC000003"));
        // With categories SC000002 and SC000003 ticked, the keyword centre yields these two
        // titles, in this order.
        assertEquals(Arrays.asList("Tsuen Wan Learning Centre", "Kwun Tong Youth Centre"),
                markers("centre", "SC000002", "SC000003"));
        // A keyword that matches nothing leaves only the my-location entry, so markers returns an
        // empty list even with four categories ticked.
        assertEquals(Arrays.asList(), markers("nothing like this", "SC000001", "SC000002", "SC000003", "SC000004"));
    }

    /** One location allowed, approximate or fine, before the map or at its prompt, shows the my-location layer. */
    @Test
    public void myLocationShowsWithEitherLocationAllowed() {
        // Coarse access alone, granted before the map opens, is enough for the my-location entry
        // that markers checks first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Arrays.asList("Yau Ma Tei Chinese Medicine Clinic"), markers("油麻地", "SC000001"));

        // With coarse revoked and fine not yet granted, the map opens without location and so
        // shows no my-location entry.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent search = new Intent(app, ServiceMapActivity.class)
                .putStringArrayListExtra(ServiceMapActivity.EXTRA_CATE_IDS, new ArrayList<>(Arrays.asList("SC000001")));
        ServiceMapActivity map = open(ServiceMapActivity.class, search);
        View frame = map.findViewById(R.id.service_map_frame);
        TestHost.runUntil(() -> find(frame, "Yau Ma Tei Chinese Medicine Clinic") != null);
        assertFalse(texts(frame).contains("My location"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 2 and a granted result are passed straight into the activity's callback, as
        // the system would deliver them after the prompt; idling the main looper then runs the
        // work it posts.
        map.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(frame).contains("My location"));
    }

    @Test
    public void detailHidesAPhoneOrFaxOfZero() {
        allowLocation();
        // Both detail screens are reached from category SC000001 through the detail helper.
        ServiceDetailActivity clinic = detail("Yau Ma Tei Chinese Medicine Clinic");
        assertEquals(View.VISIBLE, clinic.findViewById(R.id.service_detail_tel_1_layout).getVisibility());
        // For the clinic, the second phone and the separator before it are hidden, while the fax
        // shows.
        assertEquals(View.GONE, clinic.findViewById(R.id.service_detail_tel_2_layout).getVisibility());
        assertEquals(View.GONE, clinic.findViewById(R.id.service_detail_tel_separator).getVisibility());
        assertEquals(View.VISIBLE, clinic.findViewById(R.id.service_detail_fax_layout).getVisibility());

        ServiceDetailActivity healthCentre = detail("Kwun Tong Community Health Centre");
        // The health centre is the reverse case: its second phone shows and its fax is hidden.
        assertEquals(View.VISIBLE, healthCentre.findViewById(R.id.service_detail_tel_2_layout).getVisibility());
        assertEquals(View.GONE, healthCentre.findViewById(R.id.service_detail_fax_layout).getVisibility());
    }

    /** The user has let the app use the location before. */
    private void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The marker titles of the map for a search. */
    private List<String> markers(String keyword, String... categories) {
        // The map reads the ticked category ids as a string list extra and the keyword as a string
        // extra.
        Intent search = new Intent(app, ServiceMapActivity.class)
                .putStringArrayListExtra(ServiceMapActivity.EXTRA_CATE_IDS, new ArrayList<>(Arrays.asList(categories)))
                .putExtra(ServiceMapActivity.EXTRA_KEYWORD, keyword);
        ServiceMapActivity map = open(ServiceMapActivity.class, search);
        View frame = map.findViewById(R.id.service_map_frame);
        // Waits until loader 0 exists and no loader is still running, so the centres query has
        // finished.
        TestHost.runUntil(() -> map.getSupportLoaderManager().getLoader(0) != null
                && !map.getSupportLoaderManager().hasRunningLoaders());
        // the markers are added by a task after the load
        long end = System.currentTimeMillis() + 500;
        // The host then runs for a fixed 500 ms so the marker task can add its views; the wait is
        // by time, so the task must finish inside that window.
        TestHost.runUntil(() -> System.currentTimeMillis() > end);
        List<String> texts = texts(frame);
        // The first text is always the my-location button, so every caller must allow location
        // before calling.
        assertEquals("My location", texts.get(0));
        List<String> titles = new ArrayList<>();
        // after the my-location button, a title and an address a marker
        for (int i = 1; i < texts.size(); i += 2) {
            // For texts [My location, A, addrA, B, addrB], i takes the values 1 and 3, giving [A,
            // B].
            titles.add(texts.get(i));
        }
        return titles;
    }

    /**
     * Opens the map for category SC000001 with no keyword, taps the named centre's marker and
     * returns the detail screen once it shows that name.
     */
    private ServiceDetailActivity detail(String centre) {
        Intent byName = new Intent(app, ServiceMapActivity.class)
                .putStringArrayListExtra(ServiceMapActivity.EXTRA_CATE_IDS, new ArrayList<>(Arrays.asList("SC000001")));
        View frame = open(ServiceMapActivity.class, byName).findViewById(R.id.service_map_frame);
        TestHost.runUntil(() -> find(frame, centre) != null);
        find(frame, centre).performClick();
        ServiceDetailActivity detail = open(ServiceDetailActivity.class, next());
        TestHost.runUntil(() -> find(detail.findViewById(android.R.id.content), centre) != null);
        return detail;
    }
}
