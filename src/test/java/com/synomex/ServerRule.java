package com.synomex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synomex.pref.SynomexPref;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.LocalServer;

/**
 * Starts the stand-in server on a free loopback port over a new folder and points every host
 * setting at it.
 */
public class ServerRule extends ExternalResource {

    public File root;
    public LocalServer server;

    @Override
    protected void before() throws IOException {
        root = Files.createTempDirectory("server").toFile();
        server = LocalServer.start(root);
        SynomexPref pref = new SynomexPref(RuntimeEnvironment.getApplication());
        for (String host : new String[]{"REST_API_HOST", "FILE_HOST", "SOCKET_HOST", "COFIG_REST_API_HOST", "S3_ENDPOINT"}) {
            pref.setValue(host, server.url());
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Puts a file in the served folder. */
    public File file(String path, String content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
