package com.bytedance.sdk.dp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Puts text on the system clipboard, and shapes the counts and names lists show.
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
     * A count as the lists show it: as it is below 10000, else in 万 (10^4) or 亿 (10^8) with at
     * most {@code decimals} decimals, cut (not rounded) and without trailing zeros, e.g. 12345 with
     * 2 gives "1.23万", 20000 gives "2万", 150000000 gives "1.5亿".
     */
    public static String formatCount(long count, int decimals) {
        if (count < 10000) {
            return String.valueOf(Math.max(0, count));
        }
        long unit = count < 100000000L ? 10000L : 100000000L;
        String suffix = unit == 10000L ? "万" : "亿";
        BigDecimal value = BigDecimal.valueOf(count)
                .divide(BigDecimal.valueOf(unit), Math.max(0, decimals), RoundingMode.DOWN)
                .stripTrailingZeros();
        return value.toPlainString() + suffix;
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
