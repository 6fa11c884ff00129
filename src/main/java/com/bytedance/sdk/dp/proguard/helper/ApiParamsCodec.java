/*
 * Builds and reads a compact, encrypted, time-stamped string form of API data. buildParams joins
 * the shared request params as k=v pairs, encrypts them with a key derived from a random
 * 6-character nonce, and prefixes a header holding its own length, a two-digit version, the nonce,
 * the partner value and the current Unix seconds. parseFeedList reverses a similar format:
 * parseApiData checks the version, decodeData checks that the header's trailing seconds are not
 * past and decrypts, and the JSON becomes FeedItems marked as API-sourced. Failures are logged and
 * give null rather than throwing.
 */
package com.bytedance.sdk.dp.proguard.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.sdk.dp.DPApiScene;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.request.FeedParser;
import com.bytedance.sdk.dp.proguard.request.FeedRequestBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ApiParamsCodec {

    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile ApiParamsCodec instance;

    public static ApiParamsCodec getInstance() {
        if (instance == null) {
            synchronized (ApiParamsCodec.class) {
                if (instance == null) {
                    instance = new ApiParamsCodec();
                }
            }
        }
        return instance;
    }

    private ApiParamsCodec() {
    }

    public String buildParams(DPApiScene scene) {
        if (scene == null) {
            // Only API_STREAM changes the output, so defaulting to WINDOW just gives a non-null
            // scene.
            scene = DPApiScene.WINDOW;
        }
        return encodeParams(scene);
    }

    private String encodeParams(DPApiScene scene) {
        try {
            // This map gets awake_type put into it below, so it has to accept writes.
            Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams((FeedRequestBuilder) null);
            if (scene == DPApiScene.API_STREAM) {
                params.put("awake_type", DPApiScene.API_STREAM.getScene());
            }

            StringBuilder p = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = entry.getKey();
                // Entries with an empty key are skipped; a null value is appended as the text
                // null.
                if (!TextUtils.isEmpty(k)) {
                    p.append(k).append("=").append(entry.getValue()).append("&");
                }
            }
            if (p.length() <= 0) {
                LG.d("ApiParamsUtil", "params v0 is null");
                return null;
            }
            // Drop the trailing &, so a=1&b=2& becomes a=1&b=2.
            p.deleteCharAt(p.length() - 1);

            // Yields 00, the version that parseApiData reads at characters 2–3 and accepts.
            String version = formatInt(0, 2);
            // randomString() must return at least 6 characters, or substring throws and the catch
            // returns null.
            String nonce = CryptoUtils.randomString().substring(0, 6);
            String test = DevInfo.sPartner;
            long ts = System.currentTimeMillis() / 1000;
            // With a 5-character partner and 10-digit seconds, lq is 2+6+5+10 = 23 characters and
            // is prefixed with 23.
            String lq = version + nonce + test + ts;

            // The nonce is carried unencrypted in the header so decodeData can rebuild the same
            // key with keyBytes.
            byte[] authKey = CryptoUtils.keyBytes(nonce);
            byte[] encryptData = CryptoUtils.encrypt(p.toString(), authKey);
            p = new StringBuilder();
            // Final form: lq's length, lq itself, then the ciphertext in Base64 with flag 0
            // (DEFAULT, which inserts line breaks in long output).
            p.append(lq.length()).append(lq).append(Base64.encodeToString(encryptData, 0));

            return p.toString();
        } catch (Throwable e) {
            LG.d("ApiParamsUtil", "params v0 error: ", e);
        }

        return null;
    }

    private String formatInt(int value, int nums) {
        return String.format(Locale.getDefault(), "%0" + nums + "d", value);
    }

    public List<FeedItem> parseFeedList(String api) {
        try {
            String decodeJson = parseApiData(api);
            JSONObject json = JSON.build(decodeJson);
            // Empty or unparseable JSON falls through to the null return below.
            if (json != null && json.length() > 0) {
                FeedResponse response = FeedParser.parse(json);
                // A failed response gives null, not an empty list.
                if (!response.isSuccess()) {
                    LG.d("ApiParamsUtil",
                            "parse rsp error: " + response.getCode() + ", " + response.getMessage());
                    return null;
                }
                LG.d("ApiParamsUtil", "parse result: " + response.getFeedList());
                if (response.getFeedList() != null && !response.getFeedList().isEmpty()) {
                    for (FeedItem feedItem : response.getFeedList()) {
                        if (feedItem != null) {
                            // Each non-null item is marked as coming from this API path; null
                            // items stay in the list.
                            feedItem.setFromApi(true);
                        }
                    }
                }
                // Can be null or empty when the response carries no feed.
                return response.getFeedList();
            }

            LG.d("ApiParamsUtil", "parse json is null");
        } catch (Throwable e) {
            LG.d("ApiParamsUtil", "parse feed error: ", e);
        }

        return null;
    }

    public String parseApiData(String api) {
        // Anything under 20 characters is too short for the header and is rejected.
        if (TextUtils.isEmpty(api) || api.length() < 20) {
            LG.d("ApiParamsUtil", "parse api data error, data not valid");
            return null;
        }

        // Characters 2–3 are the version after the two length digits; text that is not a number
        // counts as 0 and is still decoded.
        String v0 = api.substring(2, 4);
        int ver = parseIntOrDefault(v0, 0);
        // Only version 0 is understood; any other version gives null.
        if (ver == 0) {
            return decodeData(api);
        }
        return null;
    }

    // Header: two-digit length, version, 6-char key, ..., 10-digit expiry in seconds; then Base64 payload
    private String decodeData(String data) {
        try {
            String v0 = data.substring(0, 2);
            // len counts the header characters after the two length digits: 23 means the header
            // covers indices 0–24 and the Base64 payload starts at index 25.
            int len = parseIntOrDefault(v0, 0);
            String pk = data.substring(0, len + 2);
            // Indices 4–9 hold the 6-character nonce written after the version.
            String lq = pk.substring(4, 10);
            // The last 10 header characters are the expiry seconds; if they do not parse, ts is 0
            // and the data counts as expired.
            String tk = pk.substring(len + 2 - 10);
            long ts = parseIntOrDefault(tk, 0);

            long ct = System.currentTimeMillis() / 1000;
            // Data is decrypted only while the current time is at or before ts.
            if (ct <= ts) {
                byte[] encrypt = Base64.decode(data.substring(len + 2).getBytes(), 0);
                byte[] key = CryptoUtils.keyBytes(lq);
                byte[] decrypt = CryptoUtils.decrypt(encrypt, key);
                // The decrypted bytes are decoded with the platform default charset.
                return new String(decrypt);
            } else {
                LG.d("ApiParamsUtil", "parse v0 expire data: " + ts);
            }
        } catch (Throwable e) {
            LG.d("ApiParamsUtil", "parse v0 error: ", e);
        }

        return null;
    }

    /**
     * Any parse failure, null input included, returns def.
     */
    private int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
            return def;
        }
    }
}
