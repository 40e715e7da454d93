package com.bellera.app.top.uilayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.uilayer.custom_view.manual_key.ManualKeyView;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Manual key entry: a keyed card that passes the checks is asked for card presence and its request is framed, where
 * the first commit stops (it packs and sends none, README); a card number that fails the check digit goes no further.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIManualKeyEntryTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aKeyedCardIsFramedForTheHost() throws Exception {
        Activity activity = TopHostServer.startDevice();
        TransactionInfo info = AppDatabase.getDatabase(activity).dao().getTransactionInfo();
        BaseActivity.setTransactionTitle("SALE");
        BaseActivity.setSummedAmount("$10.00");
        BaseActivity.setTraceNum(0);

        UIManualKeyEntry screen = Robolectric.buildActivity(UIManualKeyEntry.class).setup().get();
        assertEquals("$10.00", ((TextView) screen.findViewById(R.id.ame_amountTxt)).getText().toString());
        ManualKeyView keys = screen.findViewById(R.id.ame_manualKeyView);
        Dialog before = ShadowDialog.getLatestDialog();
        // a number whose check digit is wrong is refused on its field
        key(screen, "4111111111111112");
        keys.validateFields(info);
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.ace_cNumberTil)).getError());
        assertEquals(before, ShadowDialog.getLatestDialog());

        key(screen, "4111111111111111");
        keys.validateFields(info);
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("1111", BaseActivity.getCardLast4digits());
        assertEquals("1230", BaseActivity.getCardExpiryDate());
        // the card is not present: the request is framed with the next trace number, and the screen closes
        ShadowDialog.getLatestDialog().findViewById(R.id.cad_negativeBtn).performClick();
        TopHostServer.await(screen::isFinishing);
        assertEquals(1, BaseActivity.getCardPresent());
        assertTrue(BaseActivity.getTraceNum() > 0);
        assertEquals(screen.getString(R.string.req_error), ShadowToast.getTextOfLatestToast());
    }

    private static void key(Activity screen, String number) {
        ((TextView) screen.findViewById(R.id.ace_cNumberEdt)).setText(number);
        ((TextView) screen.findViewById(R.id.ace_expiryDateEdt)).setText("12/30");
        ((TextView) screen.findViewById(R.id.ace_cvvEdt)).setText("123");
        ((TextView) screen.findViewById(R.id.ace_zipCodeEdt)).setText("10001");
        ((TextView) screen.findViewById(R.id.ace_streetNoEdt)).setText("12");
    }
}
