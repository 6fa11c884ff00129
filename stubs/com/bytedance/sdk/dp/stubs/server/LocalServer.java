// Stand-in for outside code: the SDK's backend. A local replacement server for tests and the example.
package com.bytedance.sdk.dp.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SDK's backend on this machine: a JDK HTTP server on the loopback address and a free port,
 * answering from the data file ({@link ServerData}) and its own state. Plain HTTP and TLS share
 * the one port (the first byte of a connection tells them apart), so the base URL
 * {@code http://<loopback>:<port>} serves the API and TNC's {@code https://<loopback>:<port>}
 * serves the domain config. The TLS certificate is made at start with the JDK's keytool and
 * trusted by this JVM's HttpsURLConnection.
 *
 * <p>Endpoints live in a registry of path to handler; {@link #start()} registers this issue's
 * ones, and later endpoints are added with {@link #register}, {@link #registerContent} or
 * {@link #registerPrefix}, each in its own handler class.
 *
 * <p>Use: {@code String base = LocalServer.start().getBaseUrl();} then point the SDK at it
 * ({@code UrlProvider.setBaseUrl(base)}, or {@code "base_url"} in the SDK's config file).
 */
public final class LocalServer {

    private static LocalServer sInstance;
    private static SSLContext[] sTls;

    private final ServerData data;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> prefixRoutes = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }
    });
    private final HttpServer http;
    private final LogHandler logs = new LogHandler();
    private final HttpsServer https;
    private final ServerSocket front;
    private volatile boolean stopped;

    /**
     * The running server of this JVM, started on first call with the default endpoints.
     */
    public static synchronized LocalServer start() {
        if (sInstance == null || sInstance.stopped) {
            try {
                sInstance = new LocalServer(ServerData.load());
            } catch (IOException e) {
                throw new IllegalStateException("local server did not start", e);
            }
        }
        return sInstance;
    }

    private LocalServer(ServerData data) throws IOException {
        this.data = data;
        HttpHandler router = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", router);
        http.setExecutor(pool);
        http.start();
        SSLContext[] tls = tls(loopback);
        if (tls != null) {
            https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls[0]));
            https.createContext("/", router);
            https.setExecutor(pool);
            https.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls[1].getSocketFactory());
        } else {
            https = null;
        }
        front = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "local-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        registerDefaults();
    }

    private void registerDefaults() {
        register("/access_token/register/wap/v4/", SignedApi.account(this, new TokenHandler()));
        LiveHandler.register(this);
        registerContent("/data/mix/list/v1/", new MixHandler());
        registerContent("/data/dislike/v1/", new DislikeHandler());
        registerContent("/data/comment/count/v1/", new CommentCountHandler());
        CommentHandler.register(this);
        registerContent("/data/user/block/v1/", new BlockHandler(false));
        registerContent("/data/user/block/cancel/v1/", new BlockHandler(true));
        register("/get_domains/v4/", new DomainsHandler(this));
        registerPrefix("/image/", new ImageHandler());
        NewsHandler.register(this);
        NewsDetailHandler.register(this);
        registerPrefix("/page/", new PageHandler());
        registerContent("/service/log/batch/v1/", logs);
        registerContent("/data/feed/update/count/v1/", new UpdateCountHandler());
        registerContent("/data/partner/flag/v1/", new FlagHandler());
        register("/vod/settings/v1/", new VideoSettingsHandler(this));
        registerContent("/data/feed/v1/", new FeedHandler());
        registerContent("/data/video/digg/v1/", new LikeHandler(false));
        registerContent("/data/video/digg/cancel/v1/", new LikeHandler(true));
        registerContent("/data/user/follow/v1/", new FollowHandler(false));
        registerContent("/data/user/follow/cancel/v1/", new FollowHandler(true));
        ProfileHandler.register(this);
        ReportHandler.register(this);
    }

    /** The event log endpoint, with the batches it took. */
    public LogHandler getLogs() {
        return logs;
    }

    /** Serves the exact path with the handler (replacing an earlier one). */
    public LocalServer register(String path, HttpHandler handler) {
        routes.put(path, handler);
        return this;
    }

    /** Serves the exact path with a content API handler behind the protocol and auth checks. */
    public LocalServer registerContent(String path, ApiHandler handler) {
        return register(path, SignedApi.content(this, handler));
    }

    /** Serves every path under the prefix with the handler (the longest prefix wins). */
    public LocalServer registerPrefix(String prefix, HttpHandler handler) {
        prefixRoutes.put(prefix, handler);
        return this;
    }

    /** {@code http://<loopback>:<port>}, the SDK's base URL. */
    public String getBaseUrl() {
        return "http://" + getAuthority();
    }

    /** {@code <loopback>:<port>}. */
    public String getAuthority() {
        return loopback.getHostAddress() + ":" + front.getLocalPort();
    }

    public ServerData getData() {
        return data;
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        try {
            front.close();
        } catch (IOException ignore) {
        }
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        pool.shutdownNow();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = routes.get(path);
        if (handler == null) {
            String best = null;
            for (String prefix : prefixRoutes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            handler = best == null ? null : prefixRoutes.get(best);
        }
        if (handler == null) {
            sendPlain(exchange, 404, "no endpoint " + path);
            return;
        }
        handler.handle(exchange);
    }

    // ---- one port for HTTP and TLS ----

    private void acceptLoop() {
        while (!stopped) {
            try {
                final Socket client = front.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                if (!stopped) {
                    System.err.println("local server: accept failed: " + e);
                }
            }
        }
    }

    /**
     * Connects the client to the HTTP or the HTTPS server by its first byte (0x16 opens a TLS
     * handshake) and copies bytes both ways until either side closes.
     */
    private void relay(final Socket client) {
        Socket backend = null;
        try {
            InputStream in = client.getInputStream();
            int first = in.read();
            if (first < 0) {
                return;
            }
            int port = first == 0x16 && https != null ? https.getAddress().getPort() : http.getAddress().getPort();
            backend = new Socket(loopback, port);
            backend.setTcpNoDelay(true);
            client.setTcpNoDelay(true);
            final Socket target = backend;
            target.getOutputStream().write(first);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    copy(client, target);
                }
            });
            copy(target, client);
        } catch (IOException ignore) {
        } finally {
            closeQuietly(client);
            closeQuietly(backend);
        }
    }

    private static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignore) {
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    // ---- TLS ----

    /**
     * {server context, client context trusting the server}; null when no keytool can be run (the
     * server then speaks plain HTTP only). The key store is made once per JVM and its place kept
     * in system properties, so servers started from other class loaders (test sandboxes) share
     * the certificate the default HttpsURLConnection factory trusts.
     */
    private static synchronized SSLContext[] tls(InetAddress loopback) {
        if (sTls != null) {
            return sTls;
        }
        try {
            String storePath = System.getProperty("dpsdk.server.tls.store");
            String storePassword = System.getProperty("dpsdk.server.tls.password");
            if (storePath == null || storePassword == null || !new File(storePath).isFile()) {
                File dir = Files.createTempDirectory("dpsdk-local-server").toFile();
                storePath = new File(dir, "server.p12").getPath();
                storePassword = Protocol.randomToken(12);
                makeKeyStore(storePath, storePassword, loopback);
                new File(storePath).deleteOnExit();
                dir.deleteOnExit();
                System.setProperty("dpsdk.server.tls.store", storePath);
                System.setProperty("dpsdk.server.tls.password", storePassword);
            }
            char[] password = storePassword.toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(storePath);
            try {
                keys.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);

            Certificate cert = keys.getCertificate("local");
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("local", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            sTls = new SSLContext[]{server, client};
            return sTls;
        } catch (Exception e) {
            System.err.println("local server: no TLS (" + e + "), plain HTTP only");
            return null;
        }
    }

    /** Makes a PKCS12 key store with a self-signed certificate for the loopback address. */
    private static void makeKeyStore(String store, String password, InetAddress loopback) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=ip:" + loopback.getHostAddress() + ",dns:localhost",
                "-keystore", store, "-storetype", "PKCS12",
                "-storepass", password, "-keypass", password, "-noprompt")
                .redirectErrorStream(true).start();
        SignedApi.readAll(process.getInputStream());
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0 || !new File(store).isFile()) {
            throw new IOException("keytool failed");
        }
    }

    // ---- replies ----

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void sendPlain(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes("UTF-8"));
    }
}
