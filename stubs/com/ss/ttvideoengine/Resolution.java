// Stand-in for outside code: the video engine's resolution levels (com.ss.ttvideoengine.Resolution),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine;

/**
 * Resolution levels, lowest first, each with the definition name the video model uses for it.
 */
public enum Resolution {
    Standard("360p"),
    High("480p"),
    SuperHigh("720p"),
    ExtremelyHigh("1080p"),
    FourK("4k");

    private final String definition;

    Resolution(String definition) {
        this.definition = definition;
    }

    /**
     * The level named by a definition such as "720p", or null for an unknown name.
     */
    public static Resolution fromDefinition(String definition) {
        for (Resolution r : values()) {
            if (r.definition.equalsIgnoreCase(definition)) {
                return r;
            }
        }
        return null;
    }
}
