/*
 * Keeps one start time per name in a static map that all callers share; both methods lock the
 * class, so a start and an end on different threads cannot interleave.
 */
package com.valrezo.ringtone;

import java.util.HashMap;

/**
 * Times user actions: endTiming sends the milliseconds since the matching startTiming as an
 * event.
 */
public final class Analytics {
    private static final HashMap<String, Long> startTimes = new HashMap<String, Long>();

    public static synchronized void startTiming(String name) {
        startTimes.put(name, System.currentTimeMillis());
    }

    public static synchronized void endTiming(String name) {
        // Removing the entry means an end with no start, or a second end, sends nothing, while a
        // repeated start only restarts the clock.
        Long start = startTimes.remove(name);
        if (start != null) {
            RingtoneApp.sendEvent("Timing", name, "ms", System.currentTimeMillis() - start);
        }
    }
}
