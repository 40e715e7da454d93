package com.bellera.app.top.uilayer.survey;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Transaction;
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

/** Post-payment survey: the host's survey question is asked, and the answer is kept on the sale's transaction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SurveyActivityTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void theAnswerIsKeptOnTheTransaction() throws Exception {
        Activity activity = TopHostServer.startDevice();
        DAO dao = AppDatabase.getDatabase(activity).dao();
        Transaction sale = new Transaction();
        sale.txnId = "T-SURVEY";
        sale.amount = "8.00";
        dao.insertTransaction(sale);
        BaseActivity.setTxnId("T-SURVEY");
        BaseActivity.setWalletMode(false);

        SurveyActivity screen = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        TextView question = screen.findViewById(R.id.textViewQuestion);
        TopHostServer.await(() -> "Did you enjoy your visit?".contentEquals(question.getText()));
        screen.findViewById(R.id.linearLayoutHappy).performClick();

        TopHostServer.await(screen::isFinishing);
        Transaction answered = dao.findTransactionByTxnId("T-SURVEY");
        assertEquals("Did you enjoy your visit?", answered.getSurveyQuest());
        assertEquals("1", answered.getSurveyAns());
    }
}
