/*
 * Encrypts the POST bodies of requests that carry a Salt header and sends them on. It then records
 * the server clock offset from the response's timestamp header and decrypts responses that carry a
 * Salt header. Each direction derives its key from its own message's Salt header through
 * SignUtils.deriveKey. The partner query parameter comes from the request's form body, falling
 * back to the last partner seen or the one given to getInstance.
 */
package com.bytedance.sdk.dp.proguard.interceptor;

import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;

import java.io.IOException;

public class SaltInterceptor implements Interceptor {

    /**
     * Created on the first getInstance call; once it exists, the partner argument of later calls
     * is ignored.
     */
    private static volatile SaltInterceptor instance;

    public static SaltInterceptor getInstance(String partner) {
        if (instance == null) {
            instance = new SaltInterceptor(partner);
        }
        return instance;
    }

    /**
     * Fallback partner. It is overwritten whenever a form body supplies a non-empty partner, so
     * later bodies without one reuse that value.
     */
    private String partner = "";

    private SaltInterceptor(String partner) {
        this.partner = partner;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        chain = (Chain) ZeusTransformUtils.wrapperContextForParams(chain, Chain.class, "com.byted.dpsdksp");
        // The request is encrypted before it is sent. The clock is synced from the response before
        // that response's body is replaced by its decrypted form.
        Response response = chain.proceed(encryptRequest(chain.request()));
        syncServerTime(response);
        return decryptResponse(response);
    }

    private void syncServerTime(Response response) {
        try {
            // A missing header defaults to "0", which skips the update. A non-numeric value makes
            // valueOf throw, and the catch swallows it.
            String sTs = response.header("timestamp", "0");
            long timestamp = Long.valueOf(sTs);
            if (timestamp > 0) {
                // The header is in seconds. For example, timestamp 1000 with a local clock of
                // 998500 ms gives 1000000 - 998500 = 1500 ms of delta.
                long delta = timestamp * 1000 - System.currentTimeMillis();
                TimeProvider.getInstance().update(delta);
            }
        } catch (Throwable ignore) {
        }
    }

    private Response decryptResponse(Response response) throws IOException {
        String salt = response.header("Salt");
        if (!TextUtils.isEmpty(salt)) {
            ResponseBody body = response.body();
            // The body is expected to be Base64 text. bytes() reads it fully and consumes it, and
            // the decrypted bytes keep the original content type.
            byte[] encBytes = Base64.decode(body.bytes(), 0);
            byte[] plainBytes = CryptoUtils.decrypt(encBytes, SignUtils.deriveKey(salt));
            ResponseBody plainBody = ResponseBody.create(body.contentType(), plainBytes);
            response = response.newBuilder().body(plainBody).build();
        }
        return response;
    }

    private Request encryptRequest(Request request) throws IOException {
        String method = request.method();
        // Only POST is handled; GET and other methods pass through unchanged, even when they carry
        // a Salt header.
        if (!"POST".equalsIgnoreCase(method)) {
            return request;
        }
        String salt = request.header("Salt");
        if (!TextUtils.isEmpty(salt)) {
            RequestBody body = request.body();
            Buffer buffer = new Buffer();
            // Writes the body into a buffer to get its plain bytes. The Salt header stays on the
            // outgoing request.
            body.writeTo(buffer);
            byte[] plainBytes = buffer.readByteArray();
            byte[] encBytes = CryptoUtils.encrypt(plainBytes, SignUtils.deriveKey(salt));
            String encBase64 = Base64.encodeToString(encBytes, 0);
            HttpUrl url = request.url();
            // The partner is added only when the URL lacks one or has an empty one. It is read
            // from the plain body before that body is replaced.
            if (TextUtils.isEmpty(url.queryParameter("partner"))) {
                HttpUrl.Builder builder = url.newBuilder();
                builder.addQueryParameter("partner", extractPartner(body));
                url = builder.build();
            }
            // The Base64 body keeps the original content type, for example a form type, even
            // though it now holds encoded text.
            RequestBody encBody = RequestBody.create(body.contentType(), encBase64);
            request = request.newBuilder().url(url).post(encBody).build();
        }
        return request;
    }

    /**
     * Scans form fields for "partner", ignoring case. The first non-empty value wins and is stored
     * in the field. Other body types, or a failure, return the stored partner.
     */
    private String extractPartner(RequestBody body) {
        try {
            if (ZeusTransformUtils.instanceOf(body, FormBody.class)) {
                FormBody f = (FormBody) ZeusTransformUtils.preCheckCast(body, FormBody.class, "com.byted.dpsdksp");
                for (int i = 0, size = f.size(); i < size; i++) {
                    if ("partner".equalsIgnoreCase(f.name(i))) {
                        String value = f.value(i);
                        if (!TextUtils.isEmpty(value)) {
                            partner = value;
                            return value;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return partner;
    }
}
