/*
 * Lists the stored transactions from the local database, lets the user select one and delete it
 * together with its signature file, and closes itself after an idle timeout. onCreate opens the
 * database, binds the views and sets up the adapter. It then loads the rows in a BackgroundDBTask
 * and starts a MyThread on a single-thread executor that reports back through callBack. The
 * adapter's click listener records the selection in selectedTransaction. Deletion removes the row
 * in the background, then updates the list and clears the selection on the main thread.
 */
package com.bellera.app.top.uilayer.demo_mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.AllTransactionListAdapter;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AllTransactionsActivity extends BaseActivity implements MyCallback {
    int uicount = 0;
    MyThread th;
    Executor ex;
    private RecyclerView recyclerView;
    private AppCompatImageView deleteAllIcon;
    private LinearLayout backLinear;
    private AllTransactionListAdapter allTransactionListAdapter = null;
    private Transaction selectedTransaction = null;
    /**
     * The same list instance is given to the adapter, so changing it and calling
     * notifyDataSetChanged refreshes the screen.
     */
    private final ArrayList<Transaction> allTransactionsList = new ArrayList<>();
    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to decide whether to close.
     */
    private boolean isActivtyForeGround;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_transaction);
        context = this;
        initRoomDB();
        initialization();
        setClickEvents();
        initRecyclerView();
        // The timer starts last, after the views and the adapter are ready.
        startScreenTimeOutThread();
    }

    @Override
    protected void onResume() {
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopScreenTimeOutThread();
        // The running flag is cleared first, then shutdownNow also tries to interrupt the timer
        // task.
        if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdownNow();
        super.onDestroy();
    }

    private void startScreenTimeOutThread() {
        th = new MyThread(AllTransactionsActivity.this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        // The running flag is set before the task is submitted, so it starts in the active state.
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: AllTransactionsActivity 60000");

    }

    public void stopScreenTimeOutThread() {
        if (th != null) th.setRunning(false);
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: AllTransactionsActivity ");
    }

    private void initialization() {
        backLinear = (LinearLayout) findViewById(R.id.aat_backLinear);
        deleteAllIcon = (AppCompatImageView) findViewById(R.id.aat_delete_icon);
        recyclerView = (RecyclerView) findViewById(R.id.aat_recyclerView);
    }

    private void initRoomDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    private void setClickEvents() {
        backLinear.setOnClickListener(view -> closePage(1));

        deleteAllIcon.setOnClickListener(view -> {
            // Deletion acts only on a selected transaction; with no selection a toast asks for
            // one.
            if (selectedTransaction != null) {
                deleteTransaction(selectedTransaction);
            } else {
                Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        allTransactionListAdapter = new AllTransactionListAdapter(context, allTransactionsList);
        recyclerView.setAdapter(allTransactionListAdapter);
        allTransactionListAdapter.setListItemClickListener((position, genericDto) -> {
            if (genericDto instanceof Transaction) {
                // The tapped item's isSelected state decides the outcome: if it reports selected,
                // the selection is cleared; otherwise it becomes the selected transaction.
                selectedTransaction = ((Transaction) genericDto).isSelected() ? null : ((Transaction) genericDto);
            }
        });

        getRecentAllTransactionList();
    }

    private void getRecentAllTransactionList() {
        new BackgroundDBTask(AllTransactionsActivity.this) {
            @Override
            public Object doInBackground() {
                // Rows are loaded on the background thread. They are added to the adapter's list
                // and the adapter is notified later, on the main thread.
                return dao.getAllTransactions();
            }

            @Override
            public void onPostExecute(Object object) {
                // A null result adds nothing, and the adapter is notified only when the list then
                // holds rows.
                if (object != null) allTransactionsList.addAll((Collection<Transaction>) object);
                if (allTransactionsList.size() > 0) {
                    allTransactionListAdapter.notifyDataSetChanged();
                }

            }
        }.execute();
    }

    private void deleteTransaction(final Transaction transaction) {

        new BackgroundDBTask(AllTransactionsActivity.this) {
            @Override
            public Object doInBackground() {
                dao.deleteTransaction(transaction);
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                // The row is removed from the list only after the database delete has finished.
                allTransactionsList.remove(transaction);
                allTransactionListAdapter.notifyDataSetChanged();
                selectedTransaction = null;

                // The signature file is deleted only when the path passes Utils.checkStringValue.
                deleteSignatureFile(transaction.getSignaturePath());

            }
        }.execute();

    }

    private void deleteSignatureFile(String signaturePath) {
        if (Utils.checkStringValue(signaturePath)) {
            Utils.deleteFile(signaturePath);
        }
    }

    private void closePage(int statusCode) {
        // The timer is stopped before finishing, so it does not call back into a closing screen.
        stopScreenTimeOutThread();
        setResult(statusCode, new Intent());
        finish();
    }

    // Idle timeout: close when in the foreground, or when in the background and the device sleeps
    @Override
    public void callBack(int retval) {
        try {
            Utils.logPrint('I', "callback return all transaction" + retval);
            WeakReference<Context> mcontext1 = getmContext();
            if (isActivtyForeGround || ((context != null) && (mcontext1 != null) && (mcontext1.get() instanceof AllTransactionsActivity) && Utils.isSleepState(context))) {
                closePage(1);
            }
        } catch (Exception e) {
            // Any failure in the timeout check is logged and not rethrown to the timer's caller.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

}
