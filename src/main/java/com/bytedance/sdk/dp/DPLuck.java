package com.bytedance.sdk.dp;

/**
 * Scenes in which the luck (reward) view is shown.
 */
public final class DPLuck {
    /** The draw (full-screen video) widget. */
    public static final int SCENE_DRAW = 1;
    /** The draw page opened as its own activity. */
    public static final int SCENE_PLAY_ACTIVITY = 2;
    /** The grid widget. */
    public static final int SCENE_GRID = 3;

    private DPLuck() {
    }
}
