package com.bytedance.sdk.dp;

/**
 * Base of the params the host gives the widget factory.
 */
public class DPWidgetParam {
    /** The host's name for where the widget is used; reported with its events. */
    public String mScene = "";
}
