// Stand-in for outside code: the preload library's player-state source (com.bytedance.vcloud.preload.IMediaLoadStateSupplier),
// a plain stand-in that lets the project's code run.
package com.bytedance.vcloud.preload;

/**
 * Tells a preload strategy which play source is playing now.
 */
public interface IMediaLoadStateSupplier {
    String getCurrentPlaySourceId();
}
