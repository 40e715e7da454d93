package com.bellera.app.top;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the terminal library's hosts stand-in (stubs/tophost) once per test JVM, in a process of its
 * own as `exec:java@tophost` does, and points the library at it by the settings the README gives
 * (bellera.hostDomain and the trust store). Must run before ApiPath is first loaded.
 */
public final class TopHostServer {
    public static final String TPN = "100000000001";
    public static final String MERCHANT_KEY = "MK100001";
    private static String domain;
    private static int switchPort;

    private TopHostServer() {
    }

    public static synchronized String start() throws Exception {
        if (domain == null) {
            launch();
        }
        System.setProperty("bellera.hostDomain", domain);
        System.setProperty("javax.net.ssl.trustStore", "stubs/tophost/tophost.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "tophost");
        return domain;
    }

    /** Port of the host's ToP switch (TCP), where the card-present screen's sales go. */
    public static int switchPort() {
        return switchPort;
    }

    private static void launch() throws Exception {
        Process host = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "tophost.TopHost", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(host::destroy));
        String line = new BufferedReader(new InputStreamReader(host.getInputStream(), StandardCharsets.UTF_8)).readLine();
        Matcher m = Pattern.compile("https://([^/]+)/ \\(switch on 127.0.0.1:(\\d+)\\)").matcher(String.valueOf(line));
        assertTrue(line, m.find());
        domain = m.group(1);
        switchPort = Integer.parseInt(m.group(2));
    }

    /** Runs the main looper (where the library posts its results) until done holds, at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        boolean ok = done.getAsBoolean();
        while (!ok && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue("timed out", ok);
    }
}
