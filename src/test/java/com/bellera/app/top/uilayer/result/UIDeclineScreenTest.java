package com.bellera.app.top.uilayer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** B29 result: a declined sale shows its amount and the host's message; OK closes the screen with result 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIDeclineScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aDeclineShowsTheHostsMessage() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        Activity activity = controller.setup().get();
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        // the sale as the card-present screen leaves it after the host's answer
        BaseActivity.setWalletMode(false);
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$10.00");
        BaseActivity.setRSPCode("05");
        BaseActivity.setDisplayMsg("DO NOT HONOR");

        UIDeclineScreen screen = Robolectric.buildActivity(UIDeclineScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DO NOT HONOR", ((TextView) screen.findViewById(R.id.ad_respMsgTxt)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.ad_amountTxt)).getText().toString().contains("10.00"));

        screen.findViewById(R.id.ad_OkButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }
    /** B29: a partial approval shows the amount the host approved, in the approved colours, not the amount asked. */
    @Test
    public void aPartialApprovalShowsTheApprovedAmount() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        Activity activity = controller.setup().get();
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        BaseActivity.setWalletMode(false);
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$10.00");
        BaseActivity.setApprovedAmnt("$6.00");
        BaseActivity.setRSPCode("10");
        BaseActivity.setDisplayMsg("PARTIAL APPROVAL");

        UIPartialApprovalScreen screen = Robolectric.buildActivity(UIPartialApprovalScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$6.00", ((TextView) screen.findViewById(R.id.ad_amountTxt)).getText().toString());
        assertEquals(screen.getString(R.string.txncompletepartial), ((TextView) screen.findViewById(R.id.ad_status_text)).getText().toString());
        assertEquals(screen.getResources().getColor(R.color.green_dark), ((TextView) screen.findViewById(R.id.ad_amountTxt)).getCurrentTextColor());
    }
}
