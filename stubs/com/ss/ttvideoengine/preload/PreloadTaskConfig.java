// Stand-in for outside code: the video engine's preload window setting (com.ss.ttvideoengine.preload.PreloadTaskConfig),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.preload;

/**
 * How many media after the playing one to preload, and how many bytes of each.
 */
public class PreloadTaskConfig {
    public int count;
    public int size;

    public PreloadTaskConfig(int count, int size) {
        this.count = count;
        this.size = size;
    }
}
