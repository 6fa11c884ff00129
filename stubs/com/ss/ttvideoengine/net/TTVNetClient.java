// Stand-in for outside code: the video engine's pluggable HTTP client (com.ss.ttvideoengine.net.TTVNetClient),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.net;

import com.ss.ttvideoengine.utils.Error;

import org.json.JSONObject;

import java.util.Map;

/**
 * An HTTP client the app may give the engine for its JSON requests (such as fetching a video's play
 * info by id). The stand-in engine plays from the model or URL it is given and makes no such request.
 */
public abstract class TTVNetClient {

    /**
     * Told the JSON answer, or the error, of one request.
     */
    public interface CompletionListener {
        void onCompletion(JSONObject json, Error error);
    }

    public abstract void startTask(String url, Map<String, String> headers, CompletionListener listener);
}
