package com.bytedance.sdk.dp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard, and writes counts the short way the pages show them.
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
     * A count as shown: as it is below 10 000, else in 万 (10^4) or 亿 (10^8) with at most
     * {@code decimals} digits after the point, cut (not rounded) and without trailing zeros; e.g.
     * (12345, 2) gives "1.23万", (20000, 2) "2万", (123456789, 1) "1.2亿".
     */
    public static String formatCount(long count, int decimals) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        long unit = count < 100000000L ? 10000L : 100000000L;
        String suffix = unit == 10000L ? "万" : "亿";
        long scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        long scaled = count * scale / unit;
        StringBuilder text = new StringBuilder(String.valueOf(scaled / scale));
        String fraction = String.valueOf(scale + scaled % scale).substring(1);
        int end = fraction.length();
        while (end > 0 && fraction.charAt(end - 1) == '0') {
            end--;
        }
        if (end > 0) {
            text.append('.').append(fraction, 0, end);
        }
        return text.append(suffix).toString();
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
