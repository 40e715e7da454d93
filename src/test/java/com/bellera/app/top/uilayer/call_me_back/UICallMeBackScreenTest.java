package com.bellera.app.top.uilayer.call_me_back;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.ui_noreceipt.UISMSReceiptActivity;
import com.bellera.app.top.uilayer.ui_noreceipt.UISuccessReceiptActivity;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Call-me-back: a support topic and a phone number raise a ticket at the host; its id is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UICallMeBackScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        Constants.SUPPORT_MODE = "";
    }

    @Test
    public void aCallBackRequestRaisesATicket() throws Exception {
        Activity activity = TopHostServer.startDevice();

        UICallMeBackScreen menu = Robolectric.buildActivity(UICallMeBackScreen.class).setup().get();
        RecyclerView topics = menu.findViewById(R.id.cmbs_recyclerView);
        topics.measure(0, 0);
        topics.layout(0, 0, 1080, 1920);
        topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.call_me_linear_container).performClick();
        Intent sms = shadowOf(menu).getNextStartedActivity();
        assertEquals(UISMSReceiptActivity.class.getName(), sms.getComponent().getClassName());

        UISMSReceiptActivity phone = Robolectric.buildActivity(UISMSReceiptActivity.class, sms).setup().get();
        ((EditText) phone.findViewById(R.id.sr_phoneNumberEdt)).setText("5550100123");
        phone.findViewById(R.id.sr_nextLinear).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(phone).getNextStartedActivity()) != null);
        assertEquals(UISuccessReceiptActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("We will call you back \n Ticket Id : T-1", Constants.TICKET_MESSAGE);
    }
}
