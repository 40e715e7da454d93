package com.bellera.app.top.uilayer.send_link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A payment link sent from the send-link screen to the host, which keeps it among the TPN's links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SendLinkActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aPaymentLinkIsSentAndAnEmptyAmountRefused() throws Exception {
        Activity activity = TopHostServer.startDevice();
        BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);

        send("0.00");
        assertEquals("002", BaseActivity.getRSPCode());
        SendLinkActivity screen = send("20.00");
        assertEquals("001", BaseActivity.getRSPCode());
        Intent status = shadowOf(screen).getNextStartedActivity();
        assertEquals(UITxnStatusActivity.class.getName(), status.getComponent().getClassName());
    }

    /** The amount entered, the customer's e-mail typed and Next tapped: the screen once the host has answered. */
    private static SendLinkActivity send(String amount) throws Exception {
        BaseActivity.setRSPCode("");
        BaseActivity.setActualAmount(amount);
        SendLinkActivity screen = Robolectric.buildActivity(SendLinkActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.asl_emailEdt)).setText("guest@example.com");
        screen.findViewById(R.id.asl_nextLinear).performClick();
        TopHostServer.await(() -> !BaseActivity.getRSPCode().isEmpty());
        return screen;
    }
}
