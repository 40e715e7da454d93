package com.bellera.app.top;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the terminal library's hosts stand-in (stubs/tophost) once per test JVM, in a process of its
 * own as `exec:java@tophost` does, and points the library at it by the settings the README gives
 * (bellera.hostDomain and the trust store). Must run before ApiPath is first loaded.
 */
public final class TopHostServer {
    public static final String TPN = "100000000001";
    public static final String MERCHANT_KEY = "MK1000000001";
    private static String domain;
    private static int switchPort;

    private TopHostServer() {
    }

    public static synchronized String start() throws Exception {
        androidCallbacks();
        if (domain == null) {
            launch();
        }
        System.setProperty("bellera.hostDomain", domain);
        System.setProperty("javax.net.ssl.trustStore", "stubs/tophost/tophost.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "tophost");
        // The JDK loads its trust store again when these settings change, and meanwhile hands another thread the old
        // store's certificates (it reads its cache without a lock): it is loaded here, before the app's threads ask for it.
        TrustManagerFactory.getInstance("PKIX", "SunJSSE").init((KeyStore) null);
        return domain;
    }

    /**
     * On Android, Retrofit delivers the library's callbacks on the main thread (it picks its platform by the VM's name);
     * on this JVM it would call them on OkHttp's threads, where the screens may not touch their views. Its platform is
     * chosen when the class is first loaded, so it is loaded here with the name Android gives.
     */
    private static void androidCallbacks() throws ClassNotFoundException {
        // OkHttp picks its platform (and so its trust manager) by the VM's name too: it is fixed first, as this JVM's, so
        // that no thread of the app starting it meanwhile takes Android's, which doesn't trust the stand-in's certificate.
        Class.forName("okhttp3.internal.platform.Platform", true, TopHostServer.class.getClassLoader());
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TopHostServer.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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

    /** A card sale of the seeded TPN at the host's switch (as the card-present screen sends it): the switch's answer. */
    public static org.json.JSONObject switchSale(String traceNo, String amount) throws Exception {
        return switchRequest(new org.json.JSONObject().put("device_no", TPN).put("traceno", traceNo).put("amount", amount));
    }

    /** Closes the seeded TPN's batch at the switch (a request without amount), so its open batch starts empty: its totals. */
    public static org.json.JSONObject closeBatch() throws Exception {
        return switchRequest(new org.json.JSONObject().put("device_no", TPN));
    }

    private static org.json.JSONObject switchRequest(org.json.JSONObject request) throws Exception {
        byte[] bytes = request.toString().getBytes(StandardCharsets.UTF_8);
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", switchPort)) {
            java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
            out.writeShort(bytes.length);
            out.write(bytes);
            out.flush();
            java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
            byte[] answer = new byte[in.readUnsignedShort()];
            in.readFully(answer);
            return new org.json.JSONObject(new String(answer, StandardCharsets.UTF_8));
        }
    }

    /** The host started and the device as its start leaves it (downloadParameters), on an activity of the library's theme. */
    public static Activity startDevice() throws Exception {
        start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        Activity activity = controller.setup().get();
        downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        return activity;
    }

    /** The device as its start leaves it: details stored, the seeded TPN's parameters downloaded from the host. */
    public static void downloadParameters(Activity activity, DAO dao) throws Exception {
        if (dao.getDeviceDetails() == null) {
            DeviceDetails device = new DeviceDetails();
            device.setDeviceSerialNum("SN1");
            device.setBuildNumber("105");
            dao.insertDeviceDetails(device);
        }
        new CommonAppPreference(activity).putString("tpn", TPN);
        Object[] status = new Object[1];
        SplashManager.getInstance().getParamInfoFromServer(activity, activity, dao, o -> status[0] = o);
        await(() -> status[0] != null);
        org.junit.Assert.assertEquals("Success", status[0]);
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
