/*
 * Launches the home screen, taps its right action-bar button and opens the notification list that
 * tap started. It then checks that the list fills with exactly the two notifications the server
 * serves, and that the first row's detail text contains the vaccination message.
 */
package com.lorvelia.android.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's notification button against the stand-in's notifications.json. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();


    @BeforeClass
    public static void startServer() {
        // The server only has to be running; the base address it returns is not needed here.
        TestServer.start();
    }

    @Test
    public void notificationButtonListsTheServedNotifications() {
        TestScreens.home().findViewById(R.id.action_bar_inner_right_btn).performClick();
        ListView list = TestScreens.open(NotificationListActivity.class).get().findViewById(R.id.notification_listview);
        // Rows appear only after the fetch completes, so the test waits for exactly two rows.
        TestHost.runUntil(() -> list.getAdapter().getCount() == 2);
        TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.notification_row_detail);
        assertTrue(newest.getText().toString().contains("vaccination programme is now open"));
    }
}
