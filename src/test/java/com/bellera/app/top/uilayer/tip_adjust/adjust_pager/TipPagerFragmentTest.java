package com.bellera.app.top.uilayer.tip_adjust.adjust_pager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.uilayer.tip_adjust.UITipAdjustScreen;
import com.bellera.app.top.utility.MyApplication;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A page of the tip-adjust pager, as the screen shows it again after the system recreated it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TipPagerFragmentTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aRecreatedScreenShowsItsTransactionAndTakesATip() throws Exception {
        TopHostServer.startDevice();
        // the transactions as the host lists them for a tip adjust
        TransactionFetchModel fetched = new Gson().fromJson("{\"data\":[{\"invoice\":\"000007\",\"amount\":\"10.00\",\"sumAmount\":\"10.00\","
                + "\"tipAmount\":\"0\",\"feeAmount\":\"0\",\"localTax\":\"0\",\"stateTax\":\"0\"}]}", TransactionFetchModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UITipAdjustScreen.class).putExtra("intentAdjustTip", fetched);
        ActivityController<UITipAdjustScreen> controller = Robolectric.buildActivity(UITipAdjustScreen.class, intent).setup();

        controller.recreate();
        UITipAdjustScreen screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("#000007", ((TextView) screen.findViewById(R.id.at_invoice)).getText().toString());
        // a tip keyed in on the restored page reaches the screen, which shows the new total
        ((EditText) screen.findViewById(R.id.at_tipEdt)).append("200");
        assertEquals("$12.00", ((TextView) screen.findViewById(R.id.at_totalAmountTxt)).getText().toString());
    }
}
