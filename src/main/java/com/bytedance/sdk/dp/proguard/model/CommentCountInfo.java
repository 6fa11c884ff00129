package com.bytedance.sdk.dp.proguard.model;

/**
 * The comment count answer: how many comments there are for the user, and the tip text to show.
 */
public class CommentCountInfo {

    private int count;
    private String tip;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
