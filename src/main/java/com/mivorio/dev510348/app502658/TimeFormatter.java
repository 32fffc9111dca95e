package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Playback times and download sizes as the podcast screens show them: times as "m:ss" text,
 * byte counts as readable sizes, and byte counts scaled to a ProgressBar's int range.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** A player position or duration in milliseconds, e.g. 65000 gives "1:05". */
    public static String formatMillis(long millis) {
        return formatSeconds(millis / 1000);
    }

    /**
     * A duration in whole seconds (an item's duration), e.g. 65 gives "1:05"; from an hour on
     * the hours lead, so 3725 gives "1:02:05".
     */
    public static String formatSeconds(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Fills a "x of y" format (R.string.downloading_x_of_y_bytesize: %1$s, %2$s) with both byte
     * counts as readable sizes such as "1.2 MB".
     */
    public static String formatProgress(Context context, long bytes, long totalBytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes),
                Formatter.formatFileSize(context, totalBytes));
    }

    /** Fills a one-size format (R.string.downloading_x_bytesize: %1$s) when the total is unknown. */
    public static String formatBytes(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /**
     * A byte count in whole kilobytes. ProgressBar takes ints, so a download's progress and max
     * both go through this and keep one scale.
     */
    public static int toProgressValue(long bytes) {
        return (int) (bytes / 1024);
    }
}
