package com.belvorix.burak.quotahook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The app's AsyncTasks and QuotaServer's timer run on real threads: a test runs the main looper
 * until what it waits for has happened.
 */
public class Ui {
    /** Taps tab i of the tab strip, as a user selects a page. */
    public static void selectTab(int i) {
        ((ViewGroup) BaseActivity.pagerSlidingTabStrip.getChildAt(0)).getChildAt(i).performClick();
    }

    /**
     * Fails after 20 s of real time; the condition is polled between turns of the main looper.
     */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the paused main looper by 20 ms to run posted work, then sleeps so the real
            // threads get time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the AsyncTasks queued so far (they run one after another on the serial
     * executor) have finished, and runs what they posted, so that none of it lands in the next test.
     */
    public static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs in order, so this marker runs only after every task queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        // Runs what those tasks posted to the main thread, such as their onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
