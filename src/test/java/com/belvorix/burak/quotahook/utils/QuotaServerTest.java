/*
 * Tests QuotaServer's polling of hooked sections. Before each test three CTIS sections are hooked
 * through the course list with known quotas; then the server data is changed and the service is
 * started by hand from the intent BaseActivity recorded. The tests check that stored quotas follow
 * the server, that a notification is posted only for a section whose quota rises from zero, that
 * stopping the service toasts and ends the timer thread, and that opening the notification through
 * BaseActivity cancels it.
 */
package com.belvorix.burak.quotahook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ExpandableListView;

import com.belvorix.burak.quotahook.BaseActivity;
import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.StandInServer;
import com.belvorix.burak.quotahook.Ui;
import com.belvorix.burak.quotahook.adapters.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuotaServerTest {
    @ClassRule
    public static StandInServer stars = new StandInServer();

    private BaseActivity activity;
    private ShadowNotificationManager notifications;

    @After
    public void settle() {
        Ui.settle();
    }

    /** Hooks CTIS 151-1 and 151-2 at quota 0 and CTIS 152-1 at 18, as a user does. */
    @Before
    public void hookSections() throws Exception {
        stars.setAvailableQuota("CTIS 151-1", 0);
        stars.setAvailableQuota("CTIS 151-2", 0);
        // Set before the activity starts, so the first course fetch reads these values when the
        // sections are hooked.
        stars.setAvailableQuota("CTIS 152-1", 18);
        activity = Robolectric.setupActivity(BaseActivity.class);
        ExpandableListView courses = (ExpandableListView) activity.findViewById(R.id.expandList);
        Ui.waitUntil(() -> courses.getExpandableListAdapter() != null);
        // Adapter positions for CTIS 151-1, CTIS 151-2 and CTIS 152-1.
        for (int[] section : new int[][]{{0, 0}, {0, 1}, {1, 0}}) {
            courses.getExpandableListAdapter().getChildView(section[0], section[1], false, null, courses)
                    .findViewById(R.id.imgIfFavoriteChild).performClick();
        }
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Does the host's part of BaseActivity's startService. */
    private ServiceController<QuotaServer> startQuotaServer() {
        // Takes the intent Robolectric recorded from startService, then creates the service and
        // delivers start id 1 with it.
        Intent asked = shadowOf(activity).getNextStartedService();
        return Robolectric.buildService(QuotaServer.class, asked).create().startCommand(0, 1);
    }

    private Map<String, Integer> storedQuotas() {
        Map<String, Integer> quotas = new HashMap<>();
        DBAdapter db = new DBAdapter(activity).open();
        Cursor c = db.getAllFavorites();
        while (c.moveToNext()) {
            // Keys each row as, e.g., "CTIS 151-1" from cursor columns 1, 3 and 4, the form
            // setAvailableQuota takes, with the quota from column 6.
            quotas.put(c.getString(1) + " " + c.getString(3) + "-" + c.getString(4), c.getInt(6));
        }
        db.close();
        return quotas;
    }

    @Test
    public void onlyARiseFromZeroIsNotified() throws Exception {
        stars.setAvailableQuota("CTIS 151-1", 7);
        // 151-1 rises from 0 to 7 and 152-1 from 18 to 20; 151-2 stays at 0, so only 151-1 should
        // be notified.
        stars.setAvailableQuota("CTIS 152-1", 20);
        ServiceController<QuotaServer> service = startQuotaServer();
        service.startCommand(0, 2); // a second start, as a recreated BaseActivity makes

        // Polling runs on a timer thread, so the test waits until both changes are written back
        // before counting notifications.
        Ui.waitUntil(() -> storedQuotas().get("CTIS 152-1") == 20 && storedQuotas().get("CTIS 151-1") == 7);
        // Drains queued AsyncTasks and the main looper, so a late notification would still be
        // counted.
        Ui.settle();
        assertEquals(0, (int) storedQuotas().get("CTIS 151-2"));
        // One notification only: neither the rise from 18 to 20 nor the second start adds another.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Quota Hooked!", shadowOf(notification).getContentTitle());
        assertEquals("Available Quota for CTIS 151-1", shadowOf(notification).getContentText());

        // Destroying the service shows the stop toast and cancels the polling schedule.
        service.destroy();
        assertEquals("QuotaHook Service is stopped!", ShadowToast.getTextOfLatestToast());
        // the polling timer's thread ends once its schedule is cancelled
        Ui.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
    }

    @Test
    public void openingTheNotificationCancelsIt() throws Exception {
        // Only 151-2 rises from zero here, so one notification is expected.
        stars.setAvailableQuota("CTIS 151-2", 3);
        ServiceController<QuotaServer> service = startQuotaServer();
        Ui.waitUntil(() -> notifications.getAllNotifications().size() == 1);

        // Unwraps the notification's PendingIntent and sets up a new BaseActivity with it, as a
        // tap on the notification would.
        Intent opened = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(BaseActivity.class, opened).setup();
        assertTrue(notifications.getAllNotifications().isEmpty());
        // Destroyed so the polling timer stops before the next test.
        service.destroy();
    }
}
