package com.zalnevex.app;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test helper (surefire listener): after each test, waits (at most 5 s) until the app's background threads are idle.
 * Their results are posted to the main looper; one that arrives during the next test's Robolectric setup runs there,
 * before that test's application exists.
 */
public class QuietBetweenTests extends RunListener {
    @Override
    public void testFinished(Description d) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            quiet = busy() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** Whether an image load, request, or a thread the app started is still working. */
    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String n = t.getName();
            if (n.startsWith("Thread-") || (n.startsWith("fifo-pool-thread") || n.startsWith("Rx")) && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }
}
