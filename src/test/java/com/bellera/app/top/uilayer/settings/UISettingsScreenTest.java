package com.bellera.app.top.uilayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AppOpsManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.ThemeHelper;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.language.LocalManageUtil;
import com.bellera.app.top.business.models.VideoList;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.keyboard.UIKeyboardSetting;
import com.bellera.app.top.uilayer.sdk.ToPService;
import com.bellera.app.top.uilayer.settings.demo_videos.UIVideoListActivity;
import com.bellera.app.top.uilayer.settings.lanuage.LanguageActivity;
import com.bellera.app.top.uilayer.splash.UISplashScreen;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The settings' sub-screens, each opened from the settings list as the menu password opens it (the amount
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

            // the library's host client sends to the saved host and takes its answer
            hostStandIn.setSoTimeout(20000);
            byte[][] answer = new byte[1][];
            new TCPClient(new TCPClient.OnMessageReceived() {
                public void messageReceived(byte[] message) { answer[0] = message; }
                public void connectionRefuse() { }
                public void connectionRetry() { }
                public void responseTimeout() { }
                public void connectionFailure() { }
            }).run(new byte[]{0, 1, 7}, dao, null, null, null);
            try (Socket connected = hostStandIn.accept()) {
                DataInputStream in = new DataInputStream(connected.getInputStream());
                byte[] request = new byte[3];
                in.readFully(request);
                assertEquals(7, request[2]);
                DataOutputStream out = new DataOutputStream(connected.getOutputStream());
                out.writeShort(10);
                out.writeBytes("APPROVED00");
                out.flush();
                TopHostServer.await(() -> answer[0] != null);
            }
            assertEquals("10APPROVED00", new String(answer[0], StandardCharsets.US_ASCII));
        } finally {
            HostConfig config = dao.getHostConfig();
            config.setTxn_port(switchPort);
            dao.updateHostInfo(config);
        }
    }

    /** Host set-up with no hosts stored: a page left with Back keeps no idle timer; the hosts typed are stored. */
    @Test
    public void hostSetUpStoresHostsWhereNoneWereStored() throws Exception {
        UISettingsScreen settings = openSettings();
        HostConfig stored = dao.getHostConfig();
        dao.deleteAllHostConfig();
        try {
            settings.findViewById(R.id.set_host_lay).performClick();
            Intent open = shadowOf(settings).getNextStartedActivity();
            ActivityController<HostSetUpActivity> left = Robolectric.buildActivity(HostSetUpActivity.class, open).setup();
            left.get().findViewById(R.id.uhs_backLinear).performClick();
            left.pause().stop().destroy();
            assertTrue(((ExecutorService) left.get().ex).isShutdown());

            HostSetUpActivity host = Robolectric.buildActivity(HostSetUpActivity.class, open).setup().get();
            for (int field : new int[]{R.id.uhs_txn_url, R.id.uhs_stream_url, R.id.uhs_portal_url}) {
                ((EditText) host.findViewById(field)).setText("127.0.0.1");
            }
            ((EditText) host.findViewById(R.id.uhs_stream_port)).setText("8586");
            ((EditText) host.findViewById(R.id.uhs_portal_port)).setText("8586");
            View form = host.findViewById(android.R.id.content);
            form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            form.layout(0, 0, 1080, form.getMeasuredHeight());
            assertTrue(host.findViewById(R.id.uhs_txn_port).requestFocus());
            type(host.findViewById(R.id.vk_bottomSheetKeyBoard), "8587");
            host.findViewById(R.id.uhs_nextLinear).performClick();
            TopHostServer.await(() -> dao.getHostConfig() != null);
            assertEquals("8587", dao.getHostConfig().getTxn_port());
        } finally {
            dao.deleteAllHostConfig();
            dao.insertHostConfig(stored);
        }
    }

    /** Language and theme: Done with nothing picked changes nothing; Spanish and the blue-grey theme are saved, the
     * app restarts at its splash and its screens take the theme and the language. */
    @Test
    public void languageAndThemeAreSavedAndTheAppRestarts() throws Exception {
        UISettingsScreen settings = openSettings();
        LocalManageUtil.saveSelectLanguage(app, 1);
        ThemeHelper.setThemePreference(app, "Cyan");
        try {
            settings.findViewById(R.id.set_languageRelative).performClick();
            Intent open = shadowOf(settings).getNextStartedActivity();
            LanguageActivity unchanged = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
            unchanged.findViewById(R.id.al_doneLinear).performClick();
            assertTrue(unchanged.isFinishing());
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(unchanged).getResultCode());
            assertNull(shadowOf(unchanged).getNextStartedActivity());

            LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
            pick(language.findViewById(R.id.al_recyclerView), 1);
            pick(language.findViewById(R.id.al_ThemerecyclerView), 1);
            language.findViewById(R.id.al_doneLinear).performClick();
            assertEquals(UISplashScreen.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
            assertEquals("es", LocalManageUtil.getSelectLanguage(app));
            UISettingsScreen restarted = Robolectric.buildActivity(UISettingsScreen.class).setup().get();
            assertEquals(R.style.AppTheme_BlueGrey, restarted.getThemeResId());
            assertEquals("es", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            LocalManageUtil.saveSelectLanguage(app, 1);
            ThemeHelper.setThemePreference(app, "Cyan");
        }
    }

    /** Beeps: without leave to write the system settings the page isn't opened, the permission sheet is; once
     * given, the transaction beep switched off is saved and the library's tone state follows it. */
    @Test
    public void theTransactionBeepIsSavedOnceSettingsMayBeWritten() throws Exception {
        UISettingsScreen settings = openSettings();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        settings.findViewById(R.id.set_layout_keyboard).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(settings.findViewById(R.id.lsp_bottomSheetLinear));
        // the sheet slides up: its frames run until it settles
        for (int i = 0; i < 100 && sheet.getState() == BottomSheetBehavior.STATE_SETTLING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        settings.findViewById(R.id.lsp_sheetProceedCardView).performClick();
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", system.getAction());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(settings).receiveResult(system, Activity.RESULT_CANCELED, null);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(UIKeyboardSetting.class.getName(), page.getComponent().getClassName());

        UIKeyboardSetting beeps = Robolectric.buildActivity(UIKeyboardSetting.class, page).setup().get();
        SwitchCompat transaction = beeps.findViewById(R.id.uiks_transactionSwitch);
        TopHostServer.await(() -> transaction.isChecked() && InternalStorageManager.getInstance().checkForBeepBackUpFile(beeps));
        transaction.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        transaction.performClick();
        TopHostServer.await(() -> !dao.getMyPreference().getTransactionBeep() && !BaseActivity.getTransToneState());
    }

    /** About device: the stored device details and the hosts the library reads from the parameters. */
    @Test
    public void aboutDeviceShowsTheDeviceAndItsHosts() throws Exception {
        UISettingsScreen settings = openSettings();
        settings.findViewById(R.id.ase_aboutDeviceRelative).performClick();
        UIAboutDeviceActivity about = Robolectric.buildActivity(UIAboutDeviceActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView serial = about.findViewById(R.id.aad_serialNumberTxt);
        TextView stream = about.findViewById(R.id.aad_steamHostTxt);
        TextView portal = about.findViewById(R.id.aad_portalHostTxt);
        String expected = "https://" + dao.getHostConfig().getStream_url() + "/";
        TopHostServer.await(() -> dao.getDeviceDetails().getDeviceSerialNum().contentEquals(serial.getText())
                && expected.contentEquals(stream.getText()));
        assertEquals("https://" + dao.getHostConfig().getPortal_url() + "/", portal.getText().toString());
    }

    /** Demo videos, from the support screen (the amount screen's support item): offline the list isn't opened; online
     * it shows the videos the app's list names. */
    @Test
    public void theDemoVideoListOpensOnlyOnline() throws Exception {
        openApp();
        UISupportScreen support = Robolectric.buildActivity(UISupportScreen.class).setup().get();
        ConnectivityManager network = support.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        support.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        support.findViewById(R.id.ass_demoVideoLinear).performClick();
        assertEquals(support.getString(R.string.please_check_network_and_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(support).getNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        support.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        support.findViewById(R.id.ass_demoVideoLinear).performClick();
        UIVideoListActivity videos = Robolectric.buildActivity(UIVideoListActivity.class,
                shadowOf(support).getNextStartedActivity()).setup().get();
        RecyclerView list = videos.findViewById(R.id.avl_videoListRecycler);
        VideoList named = new Gson().fromJson(BLParam.getDemoVideoJsonFromAssets(videos), VideoList.class);
        assertEquals(named.getDemo_videos().size(), list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(videos.getString(R.string.Sale_Transaction), ((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.idv_titleTxt)).getText().toString());
    }

    private static void pick(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void openApp() throws Exception {
        app = TopHostServer.startDevice();
        dao = AppDatabase.getDatabase(app).dao();
    }

    private UISettingsScreen openSettings() throws Exception {
        openApp();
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
