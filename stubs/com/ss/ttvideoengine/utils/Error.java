// Stand-in for outside code: the video engine's error value (com.ss.ttvideoengine.utils.Error),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.utils;

/**
 * A playback or loading error: where it arose, its code and a description.
 */
public class Error {
    public static final String DOMAIN_PLAYER = "kTTVideoErrorDomainOwnPlayer";
    public static final String DOMAIN_DATA_LOADER = "kTTVideoErrorDomainDataLoader";

    public final String domain;
    public final int code;
    public final String description;

    public Error(String domain, int code, String description) {
        this.domain = domain;
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "Error{domain=" + domain + ", code=" + code + ", description=" + description + "}";
    }
}
