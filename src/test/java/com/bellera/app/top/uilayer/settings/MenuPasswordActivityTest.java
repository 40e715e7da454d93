package com.bellera.app.top.uilayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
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

/**
 * Settings behind the menu password: registration stores the hash of the TPN's last six digits as the
 * menu password; the password screen opens the settings only for that password, typed on its keypad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MenuPasswordActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void settingsOpenOnlyWithTheMenuPassword() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        host.get().setTheme(R.style.AppTheme_Base);
        Activity app = host.setup().get();
        DAO dao = AppDatabase.getDatabase(app).dao();
        dao.deleteMyPref();
        dao.deleteAllDeviceProfile();
        DeviceProfile profile = new DeviceProfile();
        profile.setTPN("100000654321");
        dao.insertDeviceProfile(profile);
        new ToPService(app).insertBeepValuesToDB(app, dao);

        Intent intent = new Intent(app, MenuPasswordActivity.class).putExtra("Tittle", "SETTING")
                .putExtra("Intent", "").putExtra("Dialogue_Tittle", "");
        MenuPasswordActivity screen = Robolectric.buildActivity(MenuPasswordActivity.class, intent).setup().get();
        TopHostServer.await(() -> dao.getMyPreference() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        type(screen, "111111");
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, "654321");
        assertEquals(UISettingsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no preferences stored yet, the TPN's last six digits open the settings. */
    @Test
    public void withoutPreferencesTheTpnsLastSixDigitsOpenTheSettings() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        host.get().setTheme(R.style.AppTheme_Base);
        DAO dao = AppDatabase.getDatabase(host.setup().get()).dao();
        dao.deleteMyPref();
        dao.deleteAllDeviceProfile();
        DeviceProfile profile = new DeviceProfile();
        profile.setTPN("100000654321");
        dao.insertDeviceProfile(profile);

        Intent intent = new Intent(host.get(), MenuPasswordActivity.class).putExtra("Tittle", "SETTING")
                .putExtra("Intent", "").putExtra("Dialogue_Tittle", "");
        MenuPasswordActivity screen = Robolectric.buildActivity(MenuPasswordActivity.class, intent).setup().get();
        TopHostServer.await(() -> ((android.widget.TextView) screen.findViewById(R.id.pass_contentTxt)).getText().toString().endsWith("654321"));
        type(screen, "654321");
        assertEquals(UISettingsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Menu password reset: the new password, typed twice alike, opens the settings and the default no longer does. */
    @Test
    public void aResetPasswordReplacesTheDefault() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        host.get().setTheme(R.style.AppTheme_Base);
        Activity app = host.setup().get();
        DAO dao = AppDatabase.getDatabase(app).dao();
        dao.deleteMyPref();
        dao.deleteAllDeviceProfile();
        DeviceProfile profile = new DeviceProfile();
        profile.setTPN("100000654321");
        dao.insertDeviceProfile(profile);
        if (dao.getDeviceDetails() == null) {
            com.bellera.app.top.business.models.DeviceDetails device = new com.bellera.app.top.business.models.DeviceDetails();
            device.setDeviceSerialNum("SN1");
            dao.insertDeviceDetails(device);
        }
        new ToPService(app).insertBeepValuesToDB(app, dao);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // two passwords that differ are refused and cleared
        typeOn(reset, R.id.arp_keyBoard, "135790");
        typeOn(reset, R.id.arp_keyBoard, "135791");
        reset.findViewById(R.id.arp_keyBoard).findViewById(R.id.keypad_key_ok).performClick();
        assertEquals("", ((android.widget.TextView) reset.findViewById(R.id.arp_newPassEdt)).getText().toString());
        reset.findViewById(R.id.arp_newPassEdt).requestFocus();
        typeOn(reset, R.id.arp_keyBoard, "135790");
        typeOn(reset, R.id.arp_keyBoard, "135790");
        reset.findViewById(R.id.arp_keyBoard).findViewById(R.id.keypad_key_ok).performClick();
        TopHostServer.await(() -> dao.getMyPreference() != null && dao.getMyPreference().isMenuPasswordReset());

        Intent intent = new Intent(app, MenuPasswordActivity.class).putExtra("Tittle", "SETTING")
                .putExtra("Intent", "").putExtra("Dialogue_Tittle", "");
        MenuPasswordActivity screen = Robolectric.buildActivity(MenuPasswordActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(screen, "654321");
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(screen, "135790");
        assertEquals(UISettingsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void typeOn(Activity screen, int keyboard, String digits) {
        int[] keys = {R.id.keypad_key_0, R.id.keypad_key_1, R.id.keypad_key_2, R.id.keypad_key_3, R.id.keypad_key_4,
                R.id.keypad_key_5, R.id.keypad_key_6, R.id.keypad_key_7, R.id.keypad_key_8, R.id.keypad_key_9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keyboard).findViewById(keys[c - '0']).performClick();
        }
    }

    private static void type(MenuPasswordActivity screen, String digits) {
        int[] keys = {R.id.keypad_key_0, R.id.keypad_key_1, R.id.keypad_key_2, R.id.keypad_key_3, R.id.keypad_key_4,
                R.id.keypad_key_5, R.id.keypad_key_6, R.id.keypad_key_7, R.id.keypad_key_8, R.id.keypad_key_9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(R.id.vk_bottomSheetKeyBoard).findViewById(keys[c - '0']).performClick();
        }
    }
}
