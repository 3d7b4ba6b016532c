/*
 * Checks that the manifest registers exactly one receiver in this package for the boot-completed
 * broadcast, that it is AutoStart, and that delivering the broadcast starts neither a service nor
 * an activity.
 */
package com.belvorix.burak.quotahook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    @Test
    public void bootBroadcastReachesAutoStartWhichDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(1, receivers.size());
        assertEquals(AutoStart.class.getName(), receivers.get(0).activityInfo.name);

        app.sendBroadcast(boot);
        // Broadcasts are delivered through the main looper, so it is idled first; otherwise the
        // null checks would pass even if the receiver never ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getReceiversForIntent(boot).size());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
