/*
 * A read-only holder for one token reply: the access token, its lifetime in seconds, and the user
 * id and user type. TokenApi fills it from the response's data object.
 */
package com.bytedance.sdk.dp.proguard.token;

public class TokenInfo {

    // Token -------------------- //
    private String accessToken;
    private long expiresIn;
    private String userId;
    private int userType;

    public TokenInfo(String accessToken, long expiresIn, String userId,
                     int userType) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.userId = userId;
        this.userType = userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

}
