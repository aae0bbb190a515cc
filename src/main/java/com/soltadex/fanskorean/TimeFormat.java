/*
 * Stateless formatter; the private constructor keeps it from being instantiated.
 */
package com.soltadex.fanskorean;

/**
 * Formats a player position or duration in milliseconds as "m:ss", for example 65000 as "1:05".
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String format(int milliSecs) {
        // Negative input is clamped to 0, so it prints "0:00". Leftover milliseconds are dropped,
        // so 59999 gives "0:59". Minutes are not capped: 3600000 gives "60:00".
        int secs = Math.max(milliSecs, 0) / 1000;
        return (secs / 60) + ":" + String.format("%02d", secs % 60);
    }
}
