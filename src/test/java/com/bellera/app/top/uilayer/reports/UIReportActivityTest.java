package com.bellera.app.top.uilayer.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reports: the open batch's report, or the closed batch's (most recent), is fetched from the host (v2/open-batch-filter) and shown on the report page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UIReportActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theOpenBatchReportShowsTheHostsSales() throws Exception {
        Activity activity = TopHostServer.startDevice();
        TopHostServer.closeBatch();
        TopHostServer.switchSale("000010", "7.25");
        TopHostServer.switchSale("000011", "2.75");

        UIReportActivity reports = Robolectric.buildActivity(UIReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        reports.findViewById(R.id.arm_nextBtn).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(UIBatchReportActivity.class.getName(), next[0].getComponent().getClassName());
        BatchProfiles report = (BatchProfiles) next[0].getSerializableExtra("intentBatchGroup");
        assertEquals(2, report.getTotal_transactions());
        assertEquals(10.00, report.getBatch_total(), 0.001);
        UIBatchReportActivity page = Robolectric.buildActivity(UIBatchReportActivity.class, next[0]).setup().get();
        // the Details tab picked shows the Details page under its title
        ((com.google.android.material.tabs.TabLayout) page.findViewById(R.id.ab_batchTabLayout)).getTabAt(1).select();
        assertEquals(page.getString(R.string.details), ((TextView) page.findViewById(R.id.ab_toolBarTitle)).getText().toString());
        assertEquals(1, ((ViewPager) page.findViewById(R.id.ab_batchPager)).getCurrentItem());
    }

    @Test
    public void theClosedBatchChoiceReportsTheMostRecentBatch() throws Exception {
        TopHostServer.startDevice();
        TopHostServer.closeBatch();
        TopHostServer.switchSale("000020", "4.50");
        TopHostServer.switchSale("000021", "1.50");
        TopHostServer.closeBatch();
        TopHostServer.switchSale("000022", "9.00");

        UIReportActivity reports = Robolectric.buildActivity(UIReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        reports.findViewById(R.id.arm_closedBatchRadio).performClick();
        reports.findViewById(R.id.vbo_mostRecentCard).performClick();
        reports.findViewById(R.id.arm_nextBtn).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(reports).getNextStartedActivity()) != null);
        BatchProfiles report = (BatchProfiles) next[0].getSerializableExtra("intentBatchGroup");
        assertEquals(2, report.getTotal_transactions());
        assertEquals(6.00, report.getBatch_total(), 0.001);
    }
}
