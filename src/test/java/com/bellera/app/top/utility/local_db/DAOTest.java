package com.bellera.app.top.utility.local_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DAOTest {

    private AppDatabase database;
    private DAO dao;

    @Before
    public void setUp() {
        database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase.class)
                .allowMainThreadQueries().build();
        dao = database.dao();
    }

    @After
    public void tearDown() {
        database.close();
    }

    @Test
    public void batchNumberIsStoredAndUpdated() {
        assertNull(dao.getBatchNumber());
        dao.insertBatchNumber(new BatchNumber("7"));
        BatchNumber stored = dao.getBatchNumber();
        assertEquals("7", stored.getBatchNumber());

        stored.setBatchNumber("8");
        dao.updateBatchNumber(stored);
        assertEquals(1, dao.getBatchNumberCount());
        assertEquals("8", dao.getBatchNumber().getBatchNumber());
    }

    @Test
    public void transactionsAwaitingUploadAndBatchTotalsComeFromStoredRows() {
        dao.insertTransaction(transaction("T1", "10.50", false));
        dao.insertTransaction(transaction("T2", "4.50", false));
        Transaction voided = transaction("T3", "2.00", true);
        dao.insertTransaction(voided);

        List<Transaction> pending = dao.findPendingTransaction(false);
        assertEquals(3, pending.size());
        assertEquals("T1", pending.get(0).txnId);

        assertEquals(2, dao.getBatchCount());
        assertEquals(1, dao.getVoidCount());
        assertEquals(2.0, dao.getVoidTotal(), 0.001);

        dao.updateTxnData(false, true, "T1", "00");
        assertEquals(2, dao.findPendingTransaction(false).size());
        assertEquals("T1", dao.findTransactionByTxnId("T1").txnId);
    }

    private static Transaction transaction(String txnId, String amount, boolean voided) {
        Transaction transaction = new Transaction();
        transaction.txnId = txnId;
        transaction.amount = amount;
        transaction.setSumAmount(amount);
        transaction.setVoided(voided);
        return transaction;
    }
}
