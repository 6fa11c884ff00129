package com.bytedance.sdk.dp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard, and formats the counts and durations the UI shows.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Copies the text as plain text; nothing happens without a context, text or clipboard.
     */
    public static void copy(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * A count as the UI shows it: below 10000 as it is, else in 万 (10^4) or 亿 (10^8) with at most
     * the given number of decimals, trailing zeros dropped (12345 with 2 decimals is "1.23万").
     * Negative counts show as 0.
     */
    public static String formatCount(long count, int decimals) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        String unit = count < 100000000L ? "万" : "亿";
        java.math.BigDecimal value = java.math.BigDecimal.valueOf(count)
                .divide(java.math.BigDecimal.valueOf(count < 100000000L ? 10000L : 100000000L))
                .setScale(Math.max(decimals, 0), java.math.RoundingMode.DOWN)
                .stripTrailingZeros();
        return value.toPlainString() + unit;
    }

    /**
     * A duration in seconds as mm:ss, or h:mm:ss from an hour on: 65.4 gives "01:05", 3725 gives
     * "1:02:05". Negative durations show as 00:00.
     */
    public static String formatDuration(double seconds) {
        long total = Math.max(0, Math.round(seconds));
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long secs = total % 60;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * The text cut to at most max characters, with "..." after a cut; null gives "".
     */
    public static String limitLength(String text, int max) {
        if (text == null) {
            return "";
        }
        if (text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }
}
