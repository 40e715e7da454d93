package com.bellera.app.top.uilayer.ebt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIEBTScreen;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * EBT cash with cash back: the cash back typed is added to the sale and shown on the break-up, which goes on to the
 * card; back on the EBT screen takes it off again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIEBTScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void cashBackIsAddedToTheEbtSale() throws Exception {
        Activity activity = TopHostServer.startDevice();
        BaseActivity.setTransactionTitle("EBT CASH");
        BaseActivity.setTransactionType(3);
        BaseActivity.setTipAmount("");
        BaseActivity.setActualAmount("$25.00");
        BaseActivity.setSummedAmount("$25.00");

        UIEBTScreen ebt = Robolectric.buildActivity(UIEBTScreen.class).setup().get();
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_0, R.id.keypad_key_dot, R.id.keypad_key_0, R.id.keypad_key_0}) {
            ebt.findViewById(R.id.aes_keyboard).findViewById(key).performClick();
        }
        ebt.findViewById(R.id.aes_toolbar).findViewById(R.id.tl_nextLinear).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(ebt).getNextStartedActivity()) != null);
        assertEquals(UIEBTBreakScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("$35.00", BaseActivity.getSummedAmount());
        assertEquals("$10.00", BaseActivity.getCashAdvance());
        assertEquals(9, BaseActivity.getTxnCode());

        UIEBTBreakScreen breakUp = Robolectric.buildActivity(UIEBTBreakScreen.class, next[0]).setup().get();
        assertTrue(((TextView) breakUp.findViewById(R.id.textViewFeeValue)).getText().toString().contains("10.00"));
        breakUp.findViewById(R.id.buttonConfirm).performClick();
        TopHostServer.await(() -> (next[0] = shadowOf(breakUp).getNextStartedActivity()) != null);
        assertEquals(UICardPresentScreen.class.getName(), next[0].getComponent().getClassName());

        // back on the EBT screen: the sale is as it was
        ebt.findViewById(R.id.aes_toolbar).findViewById(R.id.tl_backLinear).performClick();
        assertEquals("$25.00", BaseActivity.getSummedAmount());
    }
}
