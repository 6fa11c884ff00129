package com.bytedance.sdk.dp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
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
}
