/*
 * Keeps one process-wide access token together with its user id and user type. init loads the
 * cached values from the token store, then either reports success at once or calls update, which
 * asks TokenApi for a new token. A server success is written to memory and storage by saveToken,
 * and every registered TokenCallback is then told the outcome. The TokenParams given to init is
 * read back by TokenApi through getCallback, so init must come before any token request.
 */
package com.bytedance.sdk.dp.proguard.token;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.Response;
import com.bytedance.sdk.dp.utils.KeyValueStore;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.PreferenceHelper;

import java.util.ArrayList;

public class TokenManager {

    // Token -------------------- //
    private String token;
    private long expireTime;
    private String userId;
    private int userType;

    /**
     * Listeners are only added, in init, and never removed, so each init call adds one more
     * listener that hears every later result.
     */
    private ArrayList<TokenCallback> listeners = new ArrayList<>();
    /**
     * Shared by all update calls and reset only in init, so at most one retry follows each init.
     */
    private int retryCount = 0;
    private TokenParams callback = null;
    private KeyValueStore storage = PreferenceHelper.getTokenStore();
    private volatile static TokenManager instance;

    private TokenManager() {
    }

    /**
     * Double-checked locking on a volatile field ensures only one instance is ever created, even
     * with concurrent callers.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    public void init(TokenParams callback, TokenCallback tokenCallback) {
        final TokenParams tCallback = (TokenParams) ZeusTransformUtils.wrapperContextForParams(callback, TokenParams.class, "com.byted.dpsdksp");
        TokenCallback listener = (TokenCallback) ZeusTransformUtils.wrapperContextForParams(tokenCallback, TokenCallback.class, "com.byted.dpsdksp");
        this.callback = tCallback;
        listeners.add(listener);
        retryCount = 0;

        String localToken = this.storage.getString("tk",
                (String) null);
        long expireTime = this.storage.getLong("ti",
                0L);
        userId = this.storage.getString("uid");
        userType = this.storage.getInt("ut");
        String did = this.storage.getString("did");
        // A token that has not yet expired is kept in memory even when a refresh follows below, so
        // getToken can serve it in the meantime.
        if (!TextUtils.isEmpty(localToken) && expireTime >= System.currentTimeMillis()) {
            token = localToken;
            this.expireTime = expireTime;
        }
        // reuse the cached token only if it stays valid for more than 7 days
        // and was issued for a real device id rather than a fallback one
        if (!TextUtils.isEmpty(localToken) && expireTime - 7 * 24 * 60 * 60 * 1000 > System.currentTimeMillis()) {
            // A null stored id also forces a refresh.
            if (did != null && !did.startsWith("ouid_") && !did.startsWith("uuid_")) {
                LG.d("TokenHelper", "token success from local");
                notifyListeners(true);
            } else {
                update();
            }
        } else {
            update();
        }
    }

    private void notifyListeners(boolean success) {
        for (Object listener : listeners) {
            ((TokenCallback) ZeusTransformUtils.preCheckCast(listener, TokenCallback.class, "com.byted.dpsdksp")).onTokenResult(success);
        }
    }

    public void update() {

        TokenApi.requestToken(new Callback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((Response) ZeusTransformUtils.preCheckCast(result, Response.class, "com.byted.dpsdksp"));
            }

            @Override
            public void onError(int code, String message, Object data) {
                onError(code, message, (Response) ZeusTransformUtils.preCheckCast(data, Response.class, "com.byted.dpsdksp"));
            }

            public void onSuccess(Response result) {
                LG.d("TokenHelper", "token success from server");
                saveToken(result);
                notifyListeners(true);
            }

            public void onError(int code, String message, Response data) {
                LG.d("TokenHelper", "token failure: " + code + ", " + message);
                // retry once for error code 1
                if (code == 1 && retryCount < 1) {
                    retryCount++;
                    update();
                } else {
                    notifyListeners(false);
                }
            }
        });
    }

    /**
     * A null result is ignored here, but the success path still notifies listeners with true
     * afterwards.
     */
    public void saveToken(Response result) {
        if (result == null) {
            return;
        }
        TokenInfo tokenInfo = (TokenInfo) ZeusTransformUtils.preCheckCast(result.getData(), TokenInfo.class, "com.byted.dpsdksp");
        token = tokenInfo.getAccessToken();
        // expires_in counts seconds from now, so 3600 gives an expiry 3,600,000 ms after the
        // current time.
        expireTime = System.currentTimeMillis() + tokenInfo.getExpiresIn() * 1000;
        userId = tokenInfo.getUserId();
        userType = tokenInfo.getUserType();

        storage.put("tk", token);
        storage.put("ti", expireTime);
        storage.put("uid", userId);
        storage.put("ut", userType);
        // Stores the id that TokenApi copied into the content, which init checks later to decide
        // whether the token can be reused.
        storage.put("did", result.getContent());
    }

    /**
     * Reads the stored token when the in-memory one is empty. No expiry check is made here.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = storage.getString("tk",
                    (String) null);

        }
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Returns the TokenParams passed to init, or null before init has run.
     */
    public TokenParams getCallback() {
        return callback;
    }
}
