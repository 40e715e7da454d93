package com.bellera.app.top.uilayer.pinpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

/**
 * The terminal paired as the PIN pad of a POS over loopback: on the pairing screen the master's address is typed
 * (127.0.0.1) and the pad's exchange on port 9001 runs, key, parameters and final answer, until the pad is paired.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PinPadConnectScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    private ServerSocket master;
    private CommonAppPreference preference;

    @After
    public void tearDown() throws Exception {
        ClientPinPadSocketClass.closeSocket();
        if (master != null) master.close();
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aPadPairsWithItsMaster() throws Exception {
        try (Socket pad = startPairing()) {
            write(pad, "#RespInterimResp=" + new JSONObject().put("encryptedKey", "271828").put("serverSN", "M-1")
                    .put("TPN", TopHostServer.TPN).put("pairType", "PLAIN") + "#ETX");
            assertEquals("keyData", command(read(pad)));
            // the master's parameters (those the host holds for the TPN), then its final answer
            String paramData = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/tophost/seed.json")), StandardCharsets.UTF_8))
                    .getJSONArray("terminals").getJSONObject(0).getJSONObject("template").toString();
            write(pad, "#RespInterimResp=" + new JSONObject().put("ParamData", paramData).put("PCS", "1").put("pairType", "PLAIN") + "#ETX");
            assertEquals("paramData", command(read(pad)));
            write(pad, "#Resp" + new JSONObject().put("FinalResp", "Pairing success").put("status", "Success").put("pairType", "PLAIN") + "#ETX");
            JSONObject done = new JSONObject(read(pad).substring("#Resp".length()));
            assertEquals("Success", done.getString("status"));
        }
        TopHostServer.await(() -> preference.getBoolean("securePairFlag", false));
        assertEquals("271828", preference.getString("serverPubKey", ""));
        assertEquals("127.0.0.1", preference.getString("masterIpAddr", ""));
        assertEquals(TopHostServer.TPN, preference.getString("masterTPN", ""));
    }

    /** A master key that is no number is refused with an error answer, and the pad stays unpaired. */
    @Test
    public void aCorruptMasterKeyIsRefused() throws Exception {
        try (Socket pad = startPairing()) {
            write(pad, "#RespInterimResp=" + new JSONObject().put("encryptedKey", "key?").put("pairType", "PLAIN") + "#ETX");
            JSONObject error = new JSONObject(read(pad).substring("#Resp".length()));
            assertTrue(error.getJSONObject("ErrorResp").has("RespMsg"));
        }
        assertFalse(preference.getBoolean("securePairFlag", false));
        assertEquals("", preference.getString("serverPubKey", ""));
    }

    /**
     * A master key sent encrypted with the pad's public key (as the master encrypts it) is read with the pad's private
     * key, which the pad keeps in its own files, out of the external folder other apps may read.
     */
    @Test
    public void anEncryptedMasterKeyIsReadWithThePadsOwnPrivateKey() throws Exception {
        try (Socket pad = startPairing()) {
            String[] pubKey = preference.getString("pubkey", "").replaceAll("[\\[\\]]", "").split(", ");
            byte[] key = new byte[pubKey.length];
            for (int i = 0; i < pubKey.length; i++) key[i] = Byte.parseByte(pubKey[i]);
            String encryptedKey = CryptClass.encryptByPublicKey("271828", key, "ENCRYPT", RuntimeEnvironment.getApplication());
            write(pad, "#RespInterimResp=" + new JSONObject().put("encryptedKey", encryptedKey).put("pairType", "ENCRYPT") + "#ETX");
            assertEquals("keyData", command(read(pad)));
        }
        assertEquals("271828", preference.getString("serverPubKey", ""));
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "keyFile.txt").exists());
    }

    /** The pairing screen with the master's address typed, started: the pad's connection, its key and address read. */
    private Socket startPairing() throws Exception {
        Activity activity = TopHostServer.startDevice();
        preference = new CommonAppPreference(activity);
        // the integration the parameters set: PIN pad (the amount screen's enablePinPadMode enables it)
        preference.putString("TYP_INTG", "2");
        BaseActivity.setPinPadEnabled(true);
        master = new ServerSocket(9001, 1, InetAddress.getLoopbackAddress());
        master.setSoTimeout(30000);
        PinPadConnectScreen screen = Robolectric.buildActivity(PinPadConnectScreen.class).setup().get();
        TopHostServer.await(() -> !preference.getString("pubkey", "").isEmpty());
        String[] parts = {"127", "0", "0", "1"};
        int[] fields = {R.id.pl_ipaddr_edt, R.id.pl_ipaddr_edt2, R.id.pl_ipaddr_edt3, R.id.pl_ipaddr_edt4};
        for (int i = 0; i < 4; i++) ((EditText) screen.findViewById(fields[i])).setText(parts[i]);
        screen.findViewById(R.id.pl_startpairing).performClick();
        CompletableFuture<Socket> accepted = CompletableFuture.supplyAsync(() -> {
            try {
                return master.accept();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        TopHostServer.await(accepted::isDone);
        Socket pad = accepted.get();
        pad.setSoTimeout(30000);
        // the pad's key and address; plain pairing
        JSONObject hello = new JSONObject(read(pad).substring("#RespInterimResp=".length()));
        assertEquals("PLAIN", hello.getString("pairType"));
        assertTrue(hello.getString("pubKey").startsWith("["));
        return pad;
    }

    private static String command(String interim) throws Exception {
        return new JSONObject(interim.substring(interim.indexOf('=') + 1)).getJSONObject("InterimResp").getString("Command");
    }

    private static void write(Socket socket, String text) throws Exception {
        socket.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Reads one message of the pad: a prefix and a JSON object (its messages have no terminator of their own). */
    private static String read(Socket socket) throws Exception {
        CompletableFuture<String> text = CompletableFuture.supplyAsync(() -> {
            try {
                InputStream in = socket.getInputStream();
                StringBuilder s = new StringBuilder();
                int depth = 0;
                for (int c = in.read(); c != -1; c = in.read()) {
                    s.append((char) c);
                    depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                    if (c == '}' && depth == 0) break;
                }
                return s.toString();
            } catch (Exception e) {
                return "failed: " + e;
            }
        });
        TopHostServer.await(text::isDone);
        return text.get();
    }
}
