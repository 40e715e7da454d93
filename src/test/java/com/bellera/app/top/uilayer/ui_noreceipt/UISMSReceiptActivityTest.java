package com.bellera.app.top.uilayer.ui_noreceipt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Reprint by SMS: the reprint screen's SMS choice has the host send the receipt again to a ten-digit number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UISMSReceiptActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aReprintIsSentByTheHost() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        Constants.SUPPORT_MODE = "";
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        Activity activity = controller.setup().get();
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        BaseActivity.setWalletMode(false);
        BaseActivity.setTxnId("T-SMS");
        BaseActivity.setTransactionTitle("SALE");

        UISMSReceiptActivity sms = Robolectric.buildActivity(UISMSReceiptActivity.class,
                new Intent(activity, UISMSReceiptActivity.class).putExtra("navigation", "reprintEntry")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) sms.findViewById(R.id.sr_phoneNumberEdt)).setText("212555012");
        sms.findViewById(R.id.sr_nextLinear).performClick();
        assertEquals(sms.getString(R.string.entervalidmobnum), ShadowToast.getTextOfLatestToast());

        ((EditText) sms.findViewById(R.id.sr_phoneNumberEdt)).setText("2125550123");
        sms.findViewById(R.id.sr_nextLinear).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(sms).getNextStartedActivity()) != null);
        assertEquals(UISuccessReceiptActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("reprintEntry", next[0].getStringExtra("navigation"));

        // back from the success page to the number, the receipt is sent again
        shadowOf(sms).receiveResult(next[0], 0, null);
        sms.findViewById(R.id.sr_nextLinear).performClick();
        TopHostServer.await(() -> (next[0] = shadowOf(sms).getNextStartedActivity()) != null);
        assertEquals(UISuccessReceiptActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
