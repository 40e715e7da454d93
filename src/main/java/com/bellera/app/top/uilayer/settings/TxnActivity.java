/*
 * Shows stored transactions in a list. onCreate inflates the layout and wires the close button. It
 * then queues a background task that opens the local database, reads every transaction through the
 * DAO, and hands a CustomAdapter to the ListView on the UI thread. Closing by the button or the
 * back key finishes with result code 1.
 */
package com.bellera.app.top.uilayer.settings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.CustomAdapter;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.List;

public class TxnActivity extends BaseActivity {

    Context context;
    private DAO dao = null;
    private AppDatabase database = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_txn_list);
        context = this;
        ListView listView = (ListView) findViewById(R.id.list);

        AppCompatImageView closeBtn = findViewById(R.id.aad_close);
        closeBtn.setOnClickListener(view -> {
            closePage(1);
        });
        // The database read runs on AsyncTask's background executor, so it stays off the UI
        // thread. The adapter must be attached back on the UI thread through runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initialiseDB();

                List<Transaction> transactionList = dao.getAllTransactions();
                // An empty result sets no adapter, so the ListView stays blank.
                if (transactionList.size() > 0) {
                    CustomAdapter customAdapter = new CustomAdapter(context,transactionList);
                    runOnUiThread(() -> listView.setAdapter(customAdapter));
                }
            }
        });
    }

    private void initialiseDB() {
        this.database = AppDatabase.getDatabase(this);
        this.dao = database.dao();
    }

    @Override
    public void onBackPressed() {
        closePage(1);
    }

    private void closePage(int returnCode) {
        setResult(returnCode, new Intent());
        finish();
    }

}
