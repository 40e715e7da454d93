package com.bellera.app.top.uilayer.debit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.cardentry.UIDebitScreen;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Debit: the debit screen adds the cash back asked for to the sale and goes on to its break-up; the PIN screen takes
 * four digits and refuses fewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DebitPinActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aDebitSaleTakesCashBackAndAPin() throws Exception {
        Activity activity = TopHostServer.startDevice();
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setTransactionType(2);
        BaseActivity.setTipAmount("");
        BaseActivity.setSummedAmount("$20.00");
        BaseActivity.setCashBackEnabled(true);

        UIDebitScreen debit = Robolectric.buildActivity(UIDebitScreen.class).setup().get();
        debit.findViewById(R.id.aes_btnYes).performClick();
        for (int key : new int[] {R.id.keypad_key_5, R.id.keypad_key_0, R.id.keypad_key_0}) {
            debit.findViewById(R.id.aes_keyboard).findViewById(key).performClick();
        }
        debit.findViewById(R.id.aes_btnContinue).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(debit).getNextStartedActivity()) != null);
        assertEquals(BreakUpActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("$25.00", BaseActivity.getSummedAmount());
        assertEquals(9, BaseActivity.getTxnCode());

        // the PIN: three digits are refused, the fourth closes the screen with its result
        DebitPinActivity pin = Robolectric.buildActivity(DebitPinActivity.class).setup().get();
        assertEquals("$25.00", ((TextView) pin.findViewById(R.id.textViewAmount)).getText().toString());
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_2, R.id.keypad_key_3}) {
            pin.findViewById(R.id.entryKeyBoard).findViewById(key).performClick();
        }
        pin.findViewById(R.id.tl_nextLinear).performClick();
        assertEquals(pin.getString(R.string.please_enter_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        pin.findViewById(R.id.entryKeyBoard).findViewById(R.id.keypad_key_4).performClick();
        assertTrue(pin.isFinishing());
        assertEquals(200, shadowOf(pin).getResultCode());
    }

    @Test
    public void onlyDigitKeysFillThePin() {
        BaseActivity.setSummedAmount("$10.00");
        DebitPinActivity pin = Robolectric.buildActivity(DebitPinActivity.class).setup().get();
        // hardware keys: letters fill nothing, then four digits make the PIN
        for (int key : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D}) {
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertFalse(pin.isFinishing());
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4}) {
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("1234", pin.pinBuilder.toString());
        assertTrue(pin.isFinishing());
        assertEquals(200, shadowOf(pin).getResultCode());
    }
}
