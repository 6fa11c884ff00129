package com.bytedance.sdk.dp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.dp.example.ExampleHostActivity;
import com.bytedance.sdk.dp.stubs.server.LocalServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Starts the local server and the example host as the start does, for the tests. */
public final class SdkTestEnv {
    private SdkTestEnv() {
    }

    public static LocalServer server() {
        return LocalServer.start();
    }

    /** The example's config file pointed at the local server, with one key changed (value null drops it). */
    public static File config(String key, String value) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("examples/dpsdk_config.json")),
                StandardCharsets.UTF_8));
        json.put("base_url", server().getBaseUrl());
        if (key != null) {
            json.remove(key);
            if (value != null) {
                json.put(key, value);
            }
        }
        File file = File.createTempFile("dpsdk_config", ".json", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Runs the host with this config and waits for the SDK's init listener. The server forgets
     * what users did in earlier tests (the JVM keeps one server and the SDK one user).
     */
    public static ExampleHostActivity startHost(File config) {
        server().getData().clearUserState();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra(ExampleHostActivity.EXTRA_CONFIG_PATH, config.getAbsolutePath());
        final ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.initResult != null;
            }
        });
        return host;
    }

    /** Idles the main looper until the condition holds (network answers arrive there), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
