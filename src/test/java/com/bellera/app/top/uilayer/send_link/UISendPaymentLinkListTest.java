package com.bellera.app.top.uilayer.send_link;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.SendPaymentLink;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The sent links' list: a link's status asked of the host again from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UISendPaymentLinkListTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aRowsStatusCheckEndsWhenTheHostAnswers() throws Exception {
        TopHostServer.startDevice();
        BaseActivity.setDeviceTPNNumber(TopHostServer.TPN);
        SendPaymentLink link = new SendPaymentLink();
        link.setRefCode("000042");
        link.setTpn(TopHostServer.TPN);
        link.setResponseMessage("Pending");
        ArrayList<SendPaymentLink> links = new ArrayList<>();
        links.add(link);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UISendPaymentLinkList.class).putExtra("intentPreSaleList", links);
        UISendPaymentLinkList screen = Robolectric.buildActivity(UISendPaymentLinkList.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.pst_recyclerview);
        TopHostServer.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        row.findViewById(R.id.psl_refresh).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.psl_googleProgress).getVisibility());

        // the host knows no such link: the row leaves its loader and offers the refresh again
        TopHostServer.await(() -> row.findViewById(R.id.psl_googleProgress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row.findViewById(R.id.psl_refresh).getVisibility());
    }
}
