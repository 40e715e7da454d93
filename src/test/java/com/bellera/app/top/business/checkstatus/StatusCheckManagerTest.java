package com.bellera.app.top.business.checkstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIAmountEntryScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Status check: a sale was sent and left unconfirmed; the next amount typed on the amount screen has
 * StatusCheckManager check that transaction first (checkPendingTxnAndPrint), which ends in its failure prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StatusCheckManagerTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void anUnconfirmedSaleIsCheckedBeforeTheNext() throws Exception {
        Activity activity = TopHostServer.startDevice();
        // what a sale sent and not answered leaves (UIManualKeyEntry's send): status 2, its type and trace number
        CommonAppPreference preference = new CommonAppPreference(activity);
        preference.putInt("lastTxnStatus", 2);
        preference.putInt("lastTxnType", 1);
        preference.putInt("lastTxnTraceNo", 3);

        UIAmountEntryScreen screen = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_0, R.id.keypad_key_0, R.id.keypad_key_0}) {
            screen.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(key).performClick();
        }
        screen.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(R.id.keypad_key_ok).performClick();
        // the check needs the transaction's reference, which only a PIN pad master's sale keeps (lastTxnRefId): it fails
        String failed = screen.getString(R.string.checkingStatusFailMsg);
        TextView[] content = new TextView[1];
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (content[0] = ShadowDialog.getLatestDialog().findViewById(R.id.cad_contentTxt)) != null
                && failed.contentEquals(content[0].getText()));
        assertEquals("No last transaction reference found to check.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, preference.getInt("lastTxnStatus", 0));
        // taken note of: the unconfirmed transaction is dropped
        ShadowDialog.getLatestDialog().findViewById(R.id.cad_positiveBtn).performClick();
        TopHostServer.await(() -> preference.getInt("lastTxnStatus", 0) == 0);
    }

    @Test
    public void theVoidTaskSendsItsRequestToTheHost() throws Exception {
        Activity activity = TopHostServer.startDevice();
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host.setSoTimeout(15000);
            CommonAppPreference preference = new CommonAppPreference(activity);
            preference.putString("hostTxnUrl", "127.0.0.1");
            preference.putString("hostTxnPort", String.valueOf(host.getLocalPort()));
            JSONObject[] sent = new JSONObject[1];
            Thread reader = new Thread(() -> {
                try (Socket socket = host.accept(); InputStream in = socket.getInputStream()) {
                    socket.setSoTimeout(5000);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    for (int n; sent[0] == null && (n = in.read(chunk)) > 0; ) {
                        bytes.write(chunk, 0, n);
                        try {
                            sent[0] = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
                        } catch (org.json.JSONException incomplete) {
                            // more to come
                        }
                    }
                } catch (Exception ignored) {
                    // nothing sent: the assertion below fails
                }
            });
            reader.start();
            new VoidRequestTask(new StatusCheckManager(), AppDatabase.getDatabase(activity).dao(), activity).run();
            TopHostServer.await(() -> !reader.isAlive());
            assertNotNull(sent[0]);
            assertEquals("SN1", sent[0].getString("device_no"));
        }
    }
}
