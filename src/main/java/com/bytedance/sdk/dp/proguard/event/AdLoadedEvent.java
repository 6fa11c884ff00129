package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Ads came for the slot of a code id and wait to be taken; feeds that hold a page back for its
 * first ad go on when it is their code id.
 */
public class AdLoadedEvent extends Event {

    private final String codeId;

    public AdLoadedEvent(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
