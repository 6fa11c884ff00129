package com.bytedance.sdk.dp.proguard.logging;

import java.util.regex.Pattern;

/**
 * Lets through events whose name the log server takes: a letter, then up to 63 letters, digits or
 * underscores.
 */
public class EventNameFilter implements LogFilter {

    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,63}");

    @Override
    public boolean accept(String tag) {
        return tag != null && NAME.matcher(tag).matches();
    }
}
