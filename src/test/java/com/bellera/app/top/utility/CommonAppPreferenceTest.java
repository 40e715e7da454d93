package com.bellera.app.top.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.top.uilayer.interfaces.AmountEntryListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonAppPreferenceTest {

    @Test
    public void clearingTheTransactionDropsOnlyItsKeys() {
        CommonAppPreference preference = new CommonAppPreference(ApplicationProvider.getApplicationContext());
        preference.putString("lastTxnDateTime", "01/02/2026 10:00");
        preference.putInt("lastTxnTraceNo", 12);
        preference.putString("tpn", "TPN1");
        preference.putBoolean("isLocalPinpad", true);

        preference.clearTxnPreferenceData();

        assertEquals("", preference.getString("lastTxnDateTime", ""));
        assertEquals(0, preference.getInt("lastTxnTraceNo", 0));
        assertEquals("TPN1", preference.getString("tpn", ""));
        assertTrue(preference.getBoolean("isLocalPinpad", false));

        preference.clearAllPinPadData();
        assertFalse(preference.getBoolean("isLocalPinpad", false));
        assertEquals("TPN1", preference.getString("tpn", ""));
    }

    @Test
    public void amountFieldFillsFromTheRightAndTellsWhenTypingStartsAndClears() {
        EditText field = new EditText(ApplicationProvider.getApplicationContext());
        field.setText("0.00");
        AmountEntryTxtWatcher watcher = new AmountEntryTxtWatcher(field);
        StringBuilder events = new StringBuilder();
        watcher.setAmountEntryListener(new AmountEntryListener() {
            @Override
            public void onAmountTypingStarted() {
                events.append("started ");
            }

            @Override
            public void onAmountCleared() {
                events.append("cleared ");
            }
        });
        field.addTextChangedListener(watcher);

        field.append("1");
        field.append("2");
        field.append("5");
        assertEquals("1.25", field.getText().toString());

        field.getText().delete(field.length() - 1, field.length());
        assertEquals("0.12", field.getText().toString());

        field.setText("0.00");
        assertEquals("started cleared ", events.toString());
    }
}
