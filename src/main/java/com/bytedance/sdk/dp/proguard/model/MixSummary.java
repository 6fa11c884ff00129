package com.bytedance.sdk.dp.proguard.model;

/**
 * One mix of an author: its id, name and number of episodes (-1 where the answer lacks them).
 */
public class MixSummary {

    private long mixId;
    private String mixName;
    private int total;

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public String getMixName() {
        return mixName;
    }

    public void setMixName(String mixName) {
        this.mixName = mixName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
