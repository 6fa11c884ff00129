package com.bytedance.sdk.dp.proguard.draw;

/**
 * A special item (ad, live or extra card) that left the draw feed, with its index in the list at
 * the moment it was removed.
 */
final class RemovedItem {

    static final int TYPE_AD = 1;
    static final int TYPE_LIVE = 2;
    static final int TYPE_EXTRA = 3;

    final int type;
    final int index;

    private RemovedItem(int type, int index) {
        this.type = type;
        this.index = index;
    }

    static RemovedItem ofAd(int index) {
        return new RemovedItem(TYPE_AD, index);
    }

    static RemovedItem ofLive(int index) {
        return new RemovedItem(TYPE_LIVE, index);
    }

    static RemovedItem ofExtra(int index) {
        return new RemovedItem(TYPE_EXTRA, index);
    }
}
