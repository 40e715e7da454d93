package com.bellera.app.top.uilayer.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Gift and points: a gift value and a number of loyalty points, typed, go on to the card as a gift (7) and a
 * loyalty (6) transaction; an amount of nothing is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIGiftAmountEntryActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void giftValueAndPointsGoOnToTheCard() throws Exception {
        Activity activity = TopHostServer.startDevice();

        BaseActivity.setTransactionTitle("Add value");
        UIGiftAmountEntryActivity gift = Robolectric.buildActivity(UIGiftAmountEntryActivity.class).setup().get();
        gift.findViewById(R.id.agae_toolbar).findViewById(R.id.tl_nextLinear).performClick();
        assertEquals(gift.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_5, R.id.keypad_key_0, R.id.keypad_key_0}) {
            gift.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(key).performClick();
        }
        gift.findViewById(R.id.agae_toolbar).findViewById(R.id.tl_nextLinear).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(gift).getNextStartedActivity()) != null);
        assertEquals(UICardPresentScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("$15.00", BaseActivity.getSummedAmount());
        assertEquals(7, BaseActivity.getTransactionType());

        BaseActivity.setTransactionTitle("Add points");
        UIPointsActivity points = Robolectric.buildActivity(UIPointsActivity.class).setup().get();
        for (int key : new int[] {R.id.keypad_key_2, R.id.keypad_key_5, R.id.keypad_key_0}) {
            points.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(key).performClick();
        }
        points.findViewById(R.id.ap_toolbar).findViewById(R.id.tl_nextLinear).performClick();
        TopHostServer.await(() -> (next[0] = shadowOf(points).getNextStartedActivity()) != null);
        assertEquals(UICardPresentScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("250", BaseActivity.getSummedAmount());
        assertEquals(6, BaseActivity.getTransactionType());
    }
}
