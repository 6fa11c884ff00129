// Stand-in for outside code: the video engine's HTTP settings (com.ss.ttvideoengine.net.TTHTTPNetwork),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.net;

/**
 * Records the retry settings the app gives the engine's HTTP layer. The stand-in data loader makes a
 * single attempt per task, so the values are kept but not acted on.
 */
public final class TTHTTPNetwork {
    private static volatile int sMaxRetryTimeOutSec = -1;
    private static volatile int sRetryWhenFail = -1;

    private TTHTTPNetwork() {
    }

    public static void setMaxRetryTimeOut(int seconds) {
        sMaxRetryTimeOutSec = seconds;
    }

    public static void isRetryWhenFail(int retry) {
        sRetryWhenFail = retry;
    }
}
