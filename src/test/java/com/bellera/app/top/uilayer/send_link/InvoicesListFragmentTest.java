package com.bellera.app.top.uilayer.send_link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIReprintReceiptActivity;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.send_link.fragments.InvoicesListFragment;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

/** The list of the payment links sent (UITxnStatusActivity's send-link tab), filled from the host stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class InvoicesListFragmentTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private ActivityController<UITxnStatusActivity> list;

    @After
    public void tearDown() {
        // the list's fragment is kept until its screen stops, as leaving the screen does
        if (list != null) list.pause().stop().destroy();
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aSentLinkIsListedPending() throws Exception {
        String email = "list" + Utils.get9DigitRandomNumber() + "@example.com";
        View row = firstRow(send("12.34", email));
        assertEquals(email, text(row, R.id.ii_emailTxt));
        assertEquals("Pending", text(row, R.id.psl_statusMsg));
        assertEquals(View.VISIBLE, row.findViewById(R.id.psl_refresh).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imageViewPrint).getVisibility());
    }

    @Test
    public void aPaidLinkIsRefreshedAndPrintedAndAnUnknownPhoneListsNone() throws Exception {
        UITxnStatusActivity screen = send("23.45", "paid" + Utils.get9DigitRandomNumber() + "@example.com");
        View row = firstRow(screen);
        String invoice = text(row, R.id.textViewInvoiceValue).substring(1);
        // the customer pays the link's page
        assertEquals(303, post("https://" + TopHostServer.start() + "/pay/" + invoice, "card=4111111111111111&expiry=1230"));

        row.findViewById(R.id.psl_refresh).performClick();
        RecyclerView rows = screen.findViewById(R.id.fil_invoicesRecycler);
        TopHostServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return "Paid".equals(text(rows.getChildAt(0), R.id.psl_statusMsg));
        });
        firstRow(screen).findViewById(R.id.imageViewPrint).performClick();
        assertEquals(UIReprintReceiptActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.editTextMobile).requestFocus();
        View keys = screen.findViewById(R.id.vk_bottomSheetKeyBoard);
        for (int i = 0; i < 10; i++) keys.findViewById(R.id.keypad_key_9).performClick();
        keys.findViewById(R.id.keypad_key_ok).performClick();
        TopHostServer.await(() -> screen.findViewById(R.id.lni_noInvoiceLinear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.fil_invoicesRecycler).getVisibility());
    }

    @Test
    public void aHostErrorListsNone() throws Exception {
        signIn();
        BaseActivity.setDeviceTPNNumber("999999999999");
        try {
            BaseActivity.setRSPCode("");
            list = Robolectric.buildActivity(UITxnStatusActivity.class, new Intent().putExtra("navigationFrom", "SendLink")).setup();
            TopHostServer.await(() -> !BaseActivity.getRSPCode().isEmpty());
            assertEquals("002", BaseActivity.getRSPCode());
            assertEquals(View.VISIBLE, list.get().findViewById(R.id.lni_noInvoiceLinear).getVisibility());
        } finally {
            BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);
        }
    }

    private static void signIn() throws Exception {
        // a list screen another test left open keeps its fragment as the one newInstance hands out, until the fragment's
        // view goes: it is taken off that screen first
        InvoicesListFragment left = InvoicesListFragment.newInstance();
        if (left.isAdded()) left.getParentFragmentManager().beginTransaction().remove(left).commitNowAllowingStateLoss();
        Activity activity = TopHostServer.startDevice();
        BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);
    }

    /** A link of the amount sent to the address from the send-link screen: the list its result opens. */
    private UITxnStatusActivity send(String amount, String email) throws Exception {
        signIn();
        BaseActivity.setRSPCode("");
        BaseActivity.setActualAmount(amount);
        BaseActivity.setInvoiceNumber(Utils.get9DigitRandomNumber());
        SendLinkActivity sender = Robolectric.buildActivity(SendLinkActivity.class).setup().get();
        ((TextView) sender.findViewById(R.id.asl_emailEdt)).setText(email);
        sender.findViewById(R.id.asl_nextLinear).performClick();
        TopHostServer.await(() -> !BaseActivity.getRSPCode().isEmpty());
        assertEquals("001", BaseActivity.getRSPCode());
        list = Robolectric.buildActivity(UITxnStatusActivity.class, shadowOf(sender).getNextStartedActivity()).setup();
        return list.get();
    }

    /** The list's first (newest) row once the host's answer is shown. */
    private static View firstRow(UITxnStatusActivity screen) throws Exception {
        RecyclerView rows = screen.findViewById(R.id.fil_invoicesRecycler);
        TopHostServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0;
        });
        return rows.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int post(String link, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(link).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }
}
