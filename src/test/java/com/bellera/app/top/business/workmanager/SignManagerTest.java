package com.bellera.app.top.business.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Background upload: a stored transaction awaiting upload goes to the host (stubs/tophost, v2/tx-extn)
 * through SignManager and NetworkCall, and is marked uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SignManagerTest {

    @Test
    public void aStoredTransactionIsUploadedAndMarked() throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme_Base);
        DAO dao = AppDatabase.getDatabase(activity).dao();
        TopHostServer.downloadParameters(activity, dao);

        Transaction sale = new Transaction();
        sale.txnId = "INV1001";
        sale.amount = "12.50";
        sale.setSumAmount("12.50");
        dao.insertTransaction(sale);
        assertFalse(dao.findTransactionByTxnId("INV1001").isTransactionUploaded());

        Object[] status = new Object[1];
        SignManager.getInstance().uploadTransactionData(SignManager.UPLOAD_TRANSACTION, "INV1001", o -> status[0] = o);
        TopHostServer.await(() -> status[0] != null);
        assertEquals(SignManager.SUCCESS, status[0]);
        assertTrue(dao.findTransactionByTxnId("INV1001").isTransactionUploaded());
    }
}
