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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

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

    @Test
    public void requestsFramedTogetherKeepTheirOwnGiftRouting() throws Exception {
        BaseActivity.initTransactionDetails();
        DAO dao = AppDatabase.getDatabase(MyApplication.getInstance()).dao();
        Transaction gift = new Transaction();
        gift.txnId = "GIFT2001";
        gift.setIsGift(true);
        dao.insertTransaction(gift);
        Transaction sale = new Transaction();
        sale.txnId = "SALE2002";
        dao.insertTransaction(sale);

        for (int round = 0; round < 300; round++) {
            AtomicReferenceArray<Object> framed = new AtomicReferenceArray<>(4);
            CountDownLatch done = new CountDownLatch(2);
            SignManager.getInstance().getTransactionRequest("GIFT2001", (request, isGift) -> {
                framed.set(0, request);
                framed.set(1, isGift);
                done.countDown();
            });
            SignManager.getInstance().getTransactionRequest("SALE2002", (request, isGift) -> {
                framed.set(2, request);
                framed.set(3, isGift);
                done.countDown();
            });
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertEquals(true, framed.get(1));
            assertEquals("GIFT2001", new JSONObject((String) framed.get(0)).optString("txBaseId"));
            assertEquals(false, framed.get(3));
            assertFalse(new JSONObject((String) framed.get(2)).has("txBaseId"));
        }
    }
}
