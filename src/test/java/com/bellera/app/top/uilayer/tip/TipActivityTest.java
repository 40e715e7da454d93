package com.bellera.app.top.uilayer.tip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Tip selection and break-up: a suggested tip (from the host's TIP_TAX parameters) is taken onto the sale; the
 * break-up screen then sends the total on to the card-present screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TipActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aSuggestedTipIsAddedToTheSale() throws Exception {
        Activity activity = TopHostServer.startDevice();
        // the sale as BoardingActivity hands it to the tip screen
        BaseActivity.setWalletMode(false);
        BaseActivity.setSummedAmount("$10.00");
        BaseActivity.setActualAmount("$10.00");
        BaseActivity.setCardTotalAmount("$10.00");
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setTxnCode(1);
        BaseActivity.setTransactionType(1);

        TipActivity screen = Robolectric.buildActivity(TipActivity.class).setup().get();
        TopHostServer.await(() -> "20%".equals(String.valueOf(((android.widget.TextView) screen.findViewById(R.id.textViewTip3)).getText()).trim()));
        screen.findViewById(R.id.textViewTip3).performClick();
        // Next ignores presses within its debounce interval of the device's uptime; a device has been up longer
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        screen.findViewById(R.id.tl_nextLinear).performClick();

        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(BreakUpActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2.00", BaseActivity.getTipAmount().replace("$", ""));

        // The break-up shows amount and tip; Pay goes on to the card with the total
        BreakUpActivity breakUp = Robolectric.buildActivity(BreakUpActivity.class, next[0]).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        breakUp.findViewById(R.id.buttonConfirm).performClick();
        TopHostServer.await(() -> (next[0] = shadowOf(breakUp).getNextStartedActivity()) != null);
        assertEquals(UICardPresentScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("$12.00", BaseActivity.getSummedAmount());
    }
}
