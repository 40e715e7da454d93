package com.bellera.app.top.uilayer.splitpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Split payment: a total split into parts; the first part's amount and the balance are kept for the split sales. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SplitTxnActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aTotalIsSplitIntoThree() {
        BaseActivity.initTransactionDetails();
        CommonAppPreference preference = new CommonAppPreference(ApplicationProvider.getApplicationContext());
        preference.putString("split_mode_enable_app", "0");
        SplitTxnActivity screen = Robolectric.buildActivity(SplitTxnActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), SplitTxnActivity.class).putExtra("total_amount", "100.00"))
                .setup().get();

        screen.findViewById(R.id.imageView_plus_icon).performClick();
        assertEquals("3", ((TextView) screen.findViewById(R.id.textview_novalue)).getText().toString());
        assertEquals("$33.33", ((TextView) screen.findViewById(R.id.split_label_value)).getText().toString().trim());

        screen.findViewById(R.id.imageView_confirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("1", preference.getString("split_mode_enable_app", ""));
        assertEquals("3", preference.getString("total_split_no", ""));
        assertEquals("33.33", preference.getString("split_amount", ""));
        assertEquals("66.67", preference.getString("split_balance_amount", ""));
    }
}
