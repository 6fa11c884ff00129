/*
 * Downloads a URL's body as text with one GET request over HttpURLConnection, implementing
 * HttpClient.fetch. fetch opens and configures the connection and rejects any status other than
 * 200. It then hands the stream to StreamUtils, which inflates gzip when asked, reads into a
 * growing buffer capped by size, and reports the real byte count through a one-element array.
 * MimeType and MimeParams parse the Content-Type header to choose the charset, and a separate
 * check on that header looks for an "ssmix=" marker that triggers XOR decoding in place. Every
 * failure path returns null, and fetch's finally block disconnects the connection.
 */
package com.bytedance.sdk.dp.proguard.http2;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.util.NetworkUtils2;
import com.bytedance.sdk.dp.proguard.provider.AppConfigProvider;
import com.bytedance.sdk.dp.proguard.netclient.HttpClient;

import java.io.Closeable;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpFetcher implements HttpClient {
    /**
     * Floor for the read limit in readStream: any smaller limit is raised to this many bytes.
     */
    private static final int CACHE_ENTRY_MIN_SIZE = 1048576;
    /**
     * Starting capacity of the read buffer; readStream doubles it whenever fewer than 4096 free
     * bytes remain.
     */
    private static final int CACHE_READ_INIT_BUFFER_SIZE = 8192;
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Used as the read timeout in milliseconds, so it bounds each blocking read on the response
     * stream rather than the whole download.
     */
    private static final int UPDATE_TIMEOUT = 15000;

    @Override
    public String fetch(AppConfigProvider context, String url,
                        Map<String, String> headers) {
        Map<String, String> contextHeaders = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(headers, Map.class, "");
        // A null or empty URL is rejected before any connection work.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The network check runs only when a provider is given, so a null context still attempts
        // the request.
        if (context != null
                && !NetworkUtils2.isNetworkAvailable(ZeusTransformUtils.getContext(context, ""))) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) ZeusTransformUtils.preCheckCast(requestUrl.openConnection(), HttpURLConnection.class, "");
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(UPDATE_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            // Requests gzip, but the Content-Encoding check below decides whether the body is
            // actually inflated.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            // The agent suffix follows the URL prefix: any URL starting with https gets the
            // HttpsURLConnection label.
            connection.setRequestProperty("User-Agent",
                    "ADNetTncAgent/0" + (url.startsWith("https") ? " HttpsURLConnection" : " HttpURLConnection"));

            // Caller headers are applied after the defaults, so a caller entry with the same name
            // replaces the default Accept-Encoding or User-Agent value.
            if (contextHeaders != null && contextHeaders.size() > 0) {
                for (Object entryObject : contextHeaders.entrySet()) {
                    Map.Entry<String, String> en = (Map.Entry<String, String>) ZeusTransformUtils.preCheckCast(entryObject, Map.Entry.class, "");
                    connection.setRequestProperty((String) ZeusTransformUtils.preCheckCast(en.getKey(), String.class, ""),
                            (String) ZeusTransformUtils.preCheckCast(en.getValue(), String.class, ""));
                }
            }

            // Any status other than 200 is thrown as an IOException, which the outer catch turns
            // into a null return.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("err status = " + status);
            }

            InputStream inputStream = connection.getInputStream();
            // Only the exact header value gzip enables inflation; other encodings are read as raw
            // bytes.
            boolean gzip = "gzip".equals(connection.getHeaderField("Content-Encoding"));
            String contentType = connection.getHeaderField("Content-Type");
            boolean ssmixContent = StreamUtils.isSsmixContent(contentType);

            // The charset parameter keeps its case. For example, text/html; charset=GBK gives GBK.
            // An absent or unsupported name falls back to UTF-8. An illegal name makes
            // Charset.isSupported throw, and the outer catch turns that into null.
            Pair<String, String> contentTypePair = ContentTypeParser.parseContentType(contentType);
            String charset = null;
            if (contentTypePair != null && (contentTypePair.second != null)
                    && Charset.isSupported((String) ZeusTransformUtils.preCheckCast(contentTypePair.second, String.class, ""))) {
                charset = (String) ZeusTransformUtils.preCheckCast(contentTypePair.second, String.class, "");
            }
            if (charset == null) {
                charset = "UTF-8";
            }

            // One-element array used as an out-parameter: readStream stores the count of valid
            // bytes here, because the returned buffer is usually longer than the body.
            int[] readLength = {0};
            final HttpURLConnection connectionToClose = connection;
            // Lets the reader drop the connection as soon as reading throws, before the exception
            // reaches the catch below; the finally block disconnects again on every path.
            DisconnectListener listener = new DisconnectListener() {
                @Override
                public void onDisconnect() {
                    try {
                        if (connectionToClose != null) {
                            connectionToClose.disconnect();
                        }
                    } catch (Throwable throwable) {
                    }
                }
            };
            // A limit of -1 makes readStream use its 5242880-byte default, so a larger body comes
            // back as null.
            byte[] bytes = StreamUtils.readStreamWithCallback(gzip, -1, inputStream, readLength, listener);
            // Guards the String construction below, so an empty read or a count beyond the buffer
            // gives null instead of an exception.
            if (bytes == null || readLength[0] <= 0 || readLength[0] > bytes.length) {
                return null;
            }

            // Bodies flagged with "ssmix=" in the content type are XOR-encoded
            if (ssmixContent) {
                // Decoding runs on the raw bytes before charset conversion and covers only the
                // valid prefix.
                StreamUtils.xorDecode(bytes, readLength[0]);
            }
            return new String(bytes, 0, readLength[0], charset);
        } catch (Throwable e) {
            // Malformed URLs, timeouts and the status exception all end here, are printed and fall
            // through to the null return.
            e.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    private static class ContentTypeParser {
        /**
         * Returns null only for a null header. A header that MimeType cannot parse gives a pair of
         * two nulls, so fetch falls back to UTF-8. Example: application/json; charset=utf-8 gives
         * (application/json, utf-8).
         */
        public static Pair<String, String> parseContentType(String contentType) {
            String mainType = null;
            if (contentType == null) {
                return null;
            }
            String charset = null;
            try {
                MimeType mimeType = new MimeType(contentType);
                mainType = mimeType.getBaseType();
                charset = mimeType.getParameter("charset");
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return new Pair<>(mainType, charset);
        }
    }

    /**
     * Callback that readStreamWithCallback fires to tear down the connection when reading throws.
     */
    private interface DisconnectListener {
        void onDisconnect();
    }

    private static class StreamUtils {
        private static final byte[] XOR_KEYS = {};

        /**
         * Swallows any exception from close, so cleanup in readStream's finally block cannot
         * replace its result or its original exception.
         */
        private static void closeQuietlyTagged(Closeable closeable, String tag) {
            Closeable wrappedCloseable = (Closeable) ZeusTransformUtils.wrapperContextForParams(closeable, Closeable.class, "");
            if (wrappedCloseable != null) {
                try {
                    wrappedCloseable.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        public static void closeQuietly(Closeable closeable) {
            closeQuietlyTagged((Closeable) ZeusTransformUtils.wrapperContextForParams(closeable, Closeable.class, ""), null);
        }

        /**
         * XORs the first size bytes in place, choosing the key byte by index modulo 4; a null
         * buffer or a non-positive size is left untouched.
         */
        public static void xorDecode(byte[] buf, int size) {
            if (buf == null || size <= 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                buf[i] = (byte) (buf[i] ^ XOR_KEYS[i % 4]);
            }
        }

        /**
         * True only when ssmix= appears after application/octet-stream. For example,
         * application/octet-stream; ssmix=1 matches, while text/plain; ssmix=1 does not.
         */
        public static boolean isSsmixContent(String contentType) {
            if (contentType == null) {
                return false;
            }
            int index = contentType.indexOf("application/octet-stream");
            if (index >= 0) {
                index = contentType.indexOf("ssmix=", index + "application/octet-stream".length());
            }
            if (index > 0) {
                return true;
            }
            return false;
        }

        /**
         * Returns the whole body in a doubling buffer, with the valid byte count in realLength[0].
         * It returns null for an empty body or once the total passes the effective limit. A
         * non-positive limit means 5242880 bytes, and a limit of 1000 is raised to 1048576.
         */
        public static byte[] readStream(boolean gzip, int limit, InputStream inputStream, int[] realLength) throws IOException {
            if (limit <= 0) {
                limit = 5242880;
            }
            int effectiveLimit = limit < CACHE_ENTRY_MIN_SIZE ? CACHE_ENTRY_MIN_SIZE : limit;
            if (inputStream == null) {
                return null;
            }
            try {
                // Reassigning the local makes the finally block close the gzip wrapper, which also
                // closes the underlying stream.
                if (gzip) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                byte[] returnBody = new byte[CACHE_READ_INIT_BUFFER_SIZE];
                int readOffset = 0;
                // Each read asks for at most 4096 bytes, and the buffer grows right after any read
                // that leaves less room than that, so this condition stays true until a break or
                // return.
                while (readOffset + 4096 <= returnBody.length) {
                    try {
                        int bytesRead = inputStream.read(returnBody, readOffset, 4096);
                        if (bytesRead <= 0) {
                            break;
                        }
                        int newOffset = readOffset + bytesRead;
                        // effectiveLimit is at least 1048576, so this check runs on every read,
                        // and going over it discards everything read so far.
                        if (effectiveLimit > 0 && newOffset > effectiveLimit) {
                            return null;
                        }
                        // Example: two full reads reach offset 8192; since 8192+4096 exceeds 8192,
                        // the buffer doubles to 16384 and the 8192 bytes read are copied across.
                        if (newOffset + 4096 > returnBody.length) {
                            byte[] temp = new byte[returnBody.length * 2];
                            System.arraycopy(returnBody, 0, temp, 0, newOffset);
                            returnBody = temp;
                        }
                        readOffset = newOffset;
                    } catch (EOFException eof) {
                        // A truncated gzip trailer is tolerated once some data was read
                        if (!gzip || (readOffset <= 0)) {
                            throw eof;
                        }
                        break;
                    } catch (IOException e) {
                        String msg = e.getMessage();
                        // Gzip trailer checks report CRC mismatch or Size mismatch after the data
                        // has been inflated. Once some bytes are read, these count as a truncated
                        // trailer and reading stops; any other error, or one before data arrived,
                        // is rethrown.
                        if (!gzip || (readOffset <= 0) || (!"CRC mismatch".equals(msg) && !"Size mismatch".equals(msg))) {
                            throw e;
                        }
                        break;
                    }
                }
                // realLength is written only on success; on a null return it keeps the caller's
                // value.
                if (readOffset > 0) {
                    realLength[0] = readOffset;
                    return returnBody;
                }
                return null;
            } finally {
                closeQuietly(inputStream);
            }
        }

        /**
         * A read failure first fires the listener, whose own errors are swallowed, and then
         * rethrows the original exception. A null stream or an empty result gives null without
         * calling the listener.
         */
        public static byte[] readStreamWithCallback(boolean gzip, int limit, InputStream inputStream, int[] readLength, DisconnectListener listener) throws IOException {
            DisconnectListener wrappedListener = (DisconnectListener) ZeusTransformUtils.wrapperContextForParams(listener, DisconnectListener.class, "");

            if (inputStream == null) {
                return null;
            }

            byte[] body;
            try {
                body = readStream(gzip, limit, inputStream, readLength);
            } catch (Exception e) {
                try {
                    if (wrappedListener != null) {
                        wrappedListener.onDisconnect();
                    }
                } catch (Throwable e2) {
                }
                throw e;
            }
            if (body == null || readLength[0] <= 0) {
                return null;
            }
            return body;
        }
    }

    /**
     * Holds the parameters of a media type, such as charset, in a Hashtable keyed by lower-cased
     * name.
     */
    private static class MimeParams {
        private Hashtable params;

        public MimeParams() {
            this.params = new Hashtable();
        }

        public MimeParams(String rawData) throws ParseException {
            this.params = new Hashtable();
            parse(rawData);
        }

        /**
         * Returns the first non-whitespace index at or after startIndex, or the string length if
         * only whitespace remains.
         */
        private static int skipWhitespace(String rawData, int startIndex) {
            int len = rawData.length();
            int i = startIndex;
            for (; i < len; i++) {
                if (!Character.isWhitespace(rawData.charAt(i))) {
                    return i;
                }
            }
            return i;
        }

        /**
         * Token characters are the printable ASCII range above space and below 127.
         */
        private static boolean isTokenChar(char c) {
            if (c <= ' ' || c >= 127 || "".indexOf(c) >= 0) {
                return false;
            }
            return true;
        }

        /**
         * Returns a value bare when every character is a token character, so an empty value stays
         * empty. Otherwise it wraps the value in double quotes and puts a backslash before each
         * backslash or quote; for example, a b becomes "a b".
         */
        private static String quote(String value) {
            int i = 0;
            int length = value.length();
            boolean fullQuoting = false;
            int scan = 0;
            while (scan < length && !fullQuoting) {
                if (!isTokenChar(value.charAt(scan))) {
                    fullQuoting = true;
                }
                scan++;
            }
            if (!fullQuoting) {
                return value;
            }
            StringBuffer newValue = new StringBuffer();
            newValue.ensureCapacity((int) (((double) value.length()) * 1.5d));
            newValue.append('\"');
            while (i < length) {
                char c = value.charAt(i);
                if (c == '\\' || c == '\"') {
                    newValue.append('\\');
                }
                newValue.append(c);
                i++;
            }
            newValue.append('\"');
            return newValue.toString();
        }

        /**
         * Drops each unescaped backslash and keeps the character after it literally, so a
         * backslash followed by a quote becomes a quote; a lone trailing backslash disappears.
         */
        private static String unquote(String value) {
            int length = value.length();
            StringBuffer newValue = new StringBuffer();
            newValue.ensureCapacity(length);
            boolean escaped = false;
            for (int i = 0; i < length; i++) {
                char nextChar = value.charAt(i);
                if (escaped) {
                    escaped = false;
                    newValue.append(nextChar);
                } else if (nextChar != '\\') {
                    newValue.append(nextChar);
                } else {
                    escaped = true;
                }
            }
            return newValue.toString();
        }

        /**
         * Each parameter must start with a semicolon. For example, ; charset="utf-8"; q=1 stores
         * charset=utf-8 and q=1. Names are lower-cased but values keep their case, and a repeated
         * name keeps its last value. Null or empty input adds nothing.
         */
        public void parse(String rawData) throws ParseException {
            int next;
            if (rawData == null) {
                return;
            }
            int len = rawData.length();
            if (len <= 0) {
                return;
            }
            int pos = skipWhitespace(rawData, 0);
            while (pos < len && rawData.charAt(pos) == ';') {
                int nameStart = skipWhitespace(rawData, pos + 1);
                // A trailing semicolon with nothing after it ends parsing without error.
                if (nameStart >= len) {
                    return;
                }
                int nameEnd = nameStart;
                while (nameEnd < len && isTokenChar(rawData.charAt(nameEnd))) {
                    nameEnd++;
                }
                String paramName = rawData.substring(nameStart, nameEnd).toLowerCase(Locale.ENGLISH);
                int valueStart = skipWhitespace(rawData, nameEnd);
                if (valueStart >= len || rawData.charAt(valueStart) != '=') {
                    throw new ParseException("Couldn't find the '=' that separates a parameter name from its value.");
                }
                int valueIndex = skipWhitespace(rawData, valueStart + 1);
                if (valueIndex >= len) {
                    throw new ParseException("Couldn't find a value for parameter named " + paramName);
                }
                char c = rawData.charAt(valueIndex);
                String paramValue = null;
                if (c == '\"') {
                    int quotedStart = valueIndex + 1;
                    if (quotedStart >= len) {
                        throw new ParseException("Encountered unterminated quoted parameter value.");
                    }
                    int valueEnd = quotedStart;
                    // Scans to the closing quote; a backslash skips the next character, so an
                    // escaped quote does not end the value.
                    while (true) {
                        if (valueEnd >= len) {
                            break;
                        }
                        c = rawData.charAt(valueEnd);
                        if (c == '\"') {
                            break;
                        } else if (c == '\\') {
                            valueEnd++;
                        }
                        valueEnd++;
                    }
                    // If the scan ran off the end, c holds the last character examined, so a value
                    // with no closing quote is rejected here.
                    if (c != '\"') {
                        throw new ParseException("Encountered unterminated quoted parameter value.");
                    }
                    paramValue = unquote(rawData.substring(quotedStart, valueEnd));
                    next = valueEnd + 1;
                } else {
                    // An unquoted value runs until the first non-token character, such as a space
                    // or semicolon.
                    if (isTokenChar(c)) {
                        int tokenEnd = valueIndex + 1;
                        while (tokenEnd < len && isTokenChar(rawData.charAt(tokenEnd))) {
                            tokenEnd++;
                        }
                        paramValue = rawData.substring(valueIndex, tokenEnd);
                        next = tokenEnd;
                    } else {
                        throw new ParseException("Unexpected character encountered at index " + valueIndex);
                    }
                }
                this.params.put(paramName, paramValue);
                pos = skipWhitespace(rawData, next);
            }
            // Leftover text that does not start a new parameter, such as text after a value with
            // no semicolon, fails the whole parse.
            if (pos < len) {
                throw new ParseException("More characters encountered in input than expected.");
            }
        }

        /**
         * Lookup ignores case and surrounding spaces because parse stores lower-cased names; a
         * null name throws.
         */
        public String getParameter(String name) {
            return (String) ZeusTransformUtils.preCheckCast(this.params.get(name.trim().toLowerCase(Locale.ENGLISH)), String.class, "");
        }

        @Override
        public String toString() {
            // Builds one "; name=value" segment per parameter, quoting values as needed; the order
            // follows Hashtable enumeration, not the input order.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.ensureCapacity(this.params.size() * 16);
            Enumeration keys = this.params.keys();
            while (keys.hasMoreElements()) {
                String key = (String) ZeusTransformUtils.preCheckCast(keys.nextElement(), String.class, "");
                stringBuffer.append("; ");
                stringBuffer.append(key);
                stringBuffer.append('=');
                stringBuffer.append(quote((String) ZeusTransformUtils.preCheckCast(this.params.get(key), String.class, "")));
            }
            return stringBuffer.toString();
        }
    }

    /**
     * Parsed media type with a lower-cased primary type and sub type plus their parameters,
     * written and read as one UTF string through Externalizable.
     */
    private static class MimeType implements Externalizable {
        private String subType;
        private String type;
        private MimeParams params;

        public MimeType() {
            this.type = "application";
            this.subType = "*";
            this.params = new MimeParams();
        }

        public MimeType(String rawdata) throws ParseException {
            parse(rawdata);
        }

        private static boolean isTokenChar(char c) {
            if (c <= ' ' || c >= 127 || "".indexOf((int) c) >= 0) {
                return false;
            }
            return true;
        }

        /**
         * Here 47 and 59 are the char codes of slash and semicolon. A slash is required, and when
         * a semicolon is present the slash must come first. Example: Text/HTML; charset=utf-8
         * gives text, html, and the parameters parsed from "; charset=utf-8". A bare text, or ;x=y
         * alone, throws.
         */
        private void parse(String rawdata) throws ParseException {
            int slashIndex = rawdata.indexOf(47);
            int semicolonIndex = rawdata.indexOf(59);
            if (slashIndex < 0 && semicolonIndex < 0) {
                throw new ParseException("Unable to find a sub type.");
            } else if (slashIndex >= 0 || semicolonIndex < 0) {
                if (slashIndex < 0 || semicolonIndex >= 0) {
                    if (slashIndex >= semicolonIndex) {
                        throw new ParseException("Unable to find a sub type.");
                    }
                    this.type = rawdata.substring(0, slashIndex).trim().toLowerCase(Locale.ENGLISH);
                    this.subType = rawdata.substring(slashIndex + 1, semicolonIndex).trim().toLowerCase(Locale.ENGLISH);
                    this.params = new MimeParams(rawdata.substring(semicolonIndex));
                } else {
                    this.params = new MimeParams();
                    this.type = rawdata.substring(0, slashIndex).trim().toLowerCase(Locale.ENGLISH);
                    this.subType = rawdata.substring(slashIndex + 1).trim().toLowerCase(Locale.ENGLISH);
                }
                // Both parts must be non-empty runs of token characters, so a/ or a b/c is
                // rejected.
                if (!isValidToken(this.type)) {
                    throw new ParseException("Primary type is invalid.");
                } else if (!isValidToken(this.subType)) {
                    throw new ParseException("Sub type is invalid.");
                }
            } else {
                throw new ParseException("Unable to find a sub type.");
            }
        }

        private boolean isValidToken(String s) {
            int len = s.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    if (!isTokenChar(s.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        public String getBaseType() {
            return this.type + "/" + this.subType;
        }

        public String getParameter(String name) {
            return this.params.getParameter(name);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException {
            ObjectInput wrappedIn = (ObjectInput) ZeusTransformUtils.wrapperContextForParams(in, ObjectInput.class, "");
            try {
                parse(wrappedIn.readUTF());
            } catch (ParseException ex) {
                throw new IOException(ex.toString());
            }
        }

        @Override
        public String toString() {
            return getBaseType() + this.params.toString();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            ObjectOutput wrappedOut = (ObjectOutput) ZeusTransformUtils.wrapperContextForParams(out, ObjectOutput.class, "");
            wrappedOut.writeUTF(toString());
            wrappedOut.flush();
        }
    }

    /**
     * Checked exception for malformed media type strings; ContentTypeParser catches and prints it,
     * and readExternal turns it into an IOException.
     */
    private static class ParseException extends Exception {
        public ParseException() {
        }

        public ParseException(String s) {
            super(s);
        }
    }
}
