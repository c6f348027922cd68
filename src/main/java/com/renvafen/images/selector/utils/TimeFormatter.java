/*
 * Turns a duration in milliseconds into clock text.
 */
package com.renvafen.images.selector.utils;

import java.util.Locale;

public class TimeFormatter {
    /**
     * Milliseconds as mm:ss (h:mm:ss from one hour).
     */
    public static String format(int durationMs) {
        // Leftover milliseconds are dropped: 65,999 gives 01:05, and 3,725,000 gives 1:02:05.
        int s = durationMs / 1000;
        if (s >= 3600) return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
