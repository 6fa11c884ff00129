package com.bytedance.sdk.dp;

/**
 * Where in the host app a card component sits; reported with the component's show and click events.
 */
public enum DPComponentPosition {
    HOME("home"),
    TAB2("tab2"),
    TAB3("tab3"),
    ME("me"),
    OTHER("other");

    private final String mPosition;

    DPComponentPosition(String position) {
        mPosition = position;
    }

    /** @return the value reported for this position */
    public String getPosition() {
        return mPosition;
    }
}
