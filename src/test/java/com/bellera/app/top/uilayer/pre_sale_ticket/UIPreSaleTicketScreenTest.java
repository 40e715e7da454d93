package com.bellera.app.top.uilayer.pre_sale_ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Pre-sale ticket: with QR tickets enabled, an amount gets its payment page's link from the host and the ticket is
 * stored pending; an amount of nothing is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIPreSaleTicketScreenTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private DAO dao;

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (dao != null) {
            dao.deletePreSaleTickets();
            qrTickets("0");
        }
    }

    @Test
    public void aTicketGetsItsPaymentLink() throws Exception {
        Activity activity = TopHostServer.startDevice();
        dao = AppDatabase.getDatabase(activity).dao();
        BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);
        dao.deletePreSaleTickets();
        // the parameters' INTEG section with QR tickets on, as the download stores it
        qrTickets("1");

        UIPreSaleTicketScreen screen = Robolectric.buildActivity(UIPreSaleTicketScreen.class).setup().get();
        TopHostServer.await(() -> screen.findViewById(R.id.linearLayoutPhSection).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.pst_doneLinear).performClick();
        assertEquals(screen.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_5, R.id.keypad_key_0, R.id.keypad_key_0}) {
            screen.findViewById(R.id.vk_bottomSheetKeyBoard).findViewById(key).performClick();
        }
        screen.findViewById(R.id.pst_doneLinear).performClick();
        TopHostServer.await(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        PreSaleTicket ticket = dao.getAllPreSaleTickets().get(0);
        assertEquals("1500", ticket.getAmount());
        assertEquals("Pending", ticket.getResponseMessage());
    }

    private void qrTickets(String on) {
        Integration integ = dao.getIntegData();
        integ.setQR_CODE(on);
        dao.deleteIntegData();
        dao.insertIntegData(integ);
    }
}
