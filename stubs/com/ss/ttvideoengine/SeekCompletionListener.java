// Stand-in for outside code: the video engine's seek callback (com.ss.ttvideoengine.SeekCompletionListener),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine;

/**
 * Told whether a seek took place.
 */
public interface SeekCompletionListener {
    void onCompletion(boolean success);
}
