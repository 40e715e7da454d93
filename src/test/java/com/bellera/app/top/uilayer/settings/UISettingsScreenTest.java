package com.bellera.app.top.uilayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.sdk.ToPService;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * B41 the settings' sub-screens, each opened from the settings list as the menu password opens it (the amount
 * screen's settings item), run to what it stores and to where the library reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UISettingsScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private Activity app;
    private DAO dao;

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Host set-up: Next with nothing typed saves nothing; the transaction port typed is where the library connects. */
    @Test
    public void hostSetUpSavesTheTransactionHost() throws Exception {
        UISettingsScreen settings = openSettings();
        settings.findViewById(R.id.set_host_lay).performClick();
        HostSetUpActivity host = Robolectric.buildActivity(HostSetUpActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText txnPort = host.findViewById(R.id.uhs_txn_port);
        TopHostServer.await(() -> txnPort.getText().length() > 0);
        String switchPort = txnPort.getText().toString();

        host.findViewById(R.id.uhs_nextLinear).performClick();
        assertEquals(host.getString(R.string.Already_in_update), ShadowToast.getTextOfLatestToast());

        try (ServerSocket hostStandIn = new ServerSocket(18330, 1, InetAddress.getLoopbackAddress())) {
            // the form laid out whole, as the screen scrolls it
            View form = host.findViewById(android.R.id.content);
            form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            form.layout(0, 0, 1080, form.getMeasuredHeight());
            assertTrue(txnPort.requestFocus());
            View keys = host.findViewById(R.id.vk_bottomSheetKeyBoard);
            keys.findViewById(R.id.keypad_key_backspace).performLongClick();
            type(keys, "18330");
            host.findViewById(R.id.uhs_nextLinear).performClick();
            TopHostServer.await(() -> "18330".equals(dao.getHostConfig().getTxn_port()));
            assertEquals("127.0.0.1", dao.getHostConfig().getTxn_url());

            // the library's host client reads the saved host
            hostStandIn.setSoTimeout(20000);
            new Thread(() -> new TCPClient(null).run(new byte[]{0, 1, 0}, dao, null, null, null)).start();
            try (Socket connected = hostStandIn.accept()) {
                assertEquals(hostStandIn.getLocalPort(), connected.getLocalPort());
            }
        } finally {
            com.bellera.app.top.business.models.parameters.HostConfig config = dao.getHostConfig();
            config.setTxn_port(switchPort);
            dao.updateHostInfo(config);
        }
    }

    private UISettingsScreen openSettings() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        app = controller.setup().get();
        dao = AppDatabase.getDatabase(app).dao();
        TopHostServer.downloadParameters(app, dao);
        dao.deleteMyPref();
        new ToPService(app).insertBeepValuesToDB(app, dao);
        TopHostServer.await(() -> dao.getMyPreference() != null);

        Intent intent = new Intent(app, MenuPasswordActivity.class).putExtra("Tittle", "SETTING")
                .putExtra("Intent", "").putExtra("Dialogue_Tittle", "");
        MenuPasswordActivity password = Robolectric.buildActivity(MenuPasswordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String tpn = dao.getDeviceProfile().getTPN();
        type(password.findViewById(R.id.vk_bottomSheetKeyBoard), tpn.substring(tpn.length() - 6));
        Intent settings = shadowOf(password).getNextStartedActivity();
        assertEquals(UISettingsScreen.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(UISettingsScreen.class, settings).setup().get();
    }

    private static void type(View keyboard, String digits) {
        int[] keys = {R.id.keypad_key_0, R.id.keypad_key_1, R.id.keypad_key_2, R.id.keypad_key_3, R.id.keypad_key_4,
                R.id.keypad_key_5, R.id.keypad_key_6, R.id.keypad_key_7, R.id.keypad_key_8, R.id.keypad_key_9};
        for (char c : digits.toCharArray()) {
            keyboard.findViewById(keys[c - '0']).performClick();
        }
    }
}
