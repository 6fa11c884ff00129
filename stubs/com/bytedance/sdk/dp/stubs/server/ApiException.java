// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

/**
 * A refused API request: the error code and message the answer carries.
 */
public class ApiException extends Exception {

    /** A required parameter is missing. */
    public static final int MISSING_PARAM = 22;
    /** The access token is unknown, expired or not the partner's. */
    public static final int BAD_TOKEN = 1;
    public static final int BAD_SIGNATURE = 2;
    public static final int BAD_TIMESTAMP = 3;
    public static final int NONCE_REUSED = 4;
    public static final int UNKNOWN_PARTNER = 5;
    public static final int NOT_FOUND = 6;
    public static final int BAD_PARAM = 7;
    public static final int SERVER_ERROR = 999;

    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
