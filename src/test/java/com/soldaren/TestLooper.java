package com.soldaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background work (server requests, file parsing) finishes. */
public final class TestLooper {
    private TestLooper() {
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main thread, so results handed back by background work
            // land before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Gives background threads time between rounds, about 200 rounds at most.
            Thread.sleep(50);
        }
        return false;
    }
}
