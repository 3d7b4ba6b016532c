/*
 * Checks that starting BaseActivity builds a two-page pager whose tab strip shows the course and
 * favorites titles, inflates the department spinner and favorites list, and asks to start
 * QuotaServer, with the offerings server running for the whole class so the start-up fetch has
 * something to reach.
 */
package com.belvorix.burak.quotahook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvorix.burak.quotahook.utils.QuotaServer;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Started once for the class and stopped after it, not once per test.
     */
    @ClassRule
    public static StandInServer stars = new StandInServer();

    @After
    public void settle() {
        // Waits for queued AsyncTasks so their posted results do not land in another test.
        Ui.settle();
    }

    @Test
    public void startShowsBothTabsAndAsksForQuotaServer() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup tabs = (ViewGroup) BaseActivity.pagerSlidingTabStrip.getChildAt(0);
        assertEquals(activity.getString(R.string.btn_cr), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.btn_fav), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertNotNull(activity.findViewById(R.id.spinList));
        assertNotNull(activity.findViewById(R.id.lwFavorite1));

        // Robolectric records startService instead of running the service, so the recorded intent
        // is checked.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(QuotaServer.class.getName(), service.getComponent().getClassName());
    }
}
