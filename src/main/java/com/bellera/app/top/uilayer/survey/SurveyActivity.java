/*
 * Shows a one-question customer survey, takes a happy, sad or skip answer and then closes with
 * result code 1. The question text comes from the stored ValueAdd settings via SurveyManager. A
 * chosen answer is written onto the current Transaction or WalletTransaction found in the local
 * database before the page closes. An idle timer running on its own executor calls callBack, which
 * closes the page if no button was pressed. The button_click flag stops a second tap, or a later
 * timer callback, from acting once an answer is chosen, and closePage sends a spin response when
 * spin mode is on.
 */
package com.bellera.app.top.uilayer.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SurveyActivity extends BaseActivity implements View.OnClickListener, MyCallback {
    Activity activity;
    private AppCompatTextView textViewQuestion;
    private LinearLayoutCompat linearLayoutHappy, linearLayoutSad;
    private AppCompatButton buttonSkip;
    private DAO dao;
    private AppDatabase database;
    private String invoiceNumber = null;
    private Context context;
    /**
     * Idle timer task and the executor running it; both are replaced on each
     * startScreenTimeOutThread call.
     */
    MyThread th;
    Executor ex;
    /**
     * Starting count passed to the idle timer; nothing in this class changes it from 0.
     */
    int uicount = 0;
    /**
     * button_click goes true on the first answer or skip and back to false in closePage;
     * isActivtyForeGround follows onResume and onPause and is read by callBack.
     */
    private boolean button_click = false, isActivtyForeGround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        initView();
        initValueAddDB();
        // The interim pin-pad message is sent on a worker thread rather than the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                setPinPadResponse(getResources().getString(R.string.survey_screen));
            }
        });
        // The idle timer starts as soon as the screen is created, before the survey question has
        // loaded.
        startScreenTimeOutThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    /**
     * Only a device acting as pin pad slave sends the interim message; otherwise nothing happens.
     */
    private void setPinPadResponse(String msg) {
        if (Utils.isPinPadSlave(this)) {
            LocalSpinConnector localSpinConnector = new LocalSpinConnector();
            localSpinConnector.sendInterimResponse(this, msg);
        }
    }

    /**
     * Loads ValueAdd off the main thread; when a ValueAdd comes back the question is shown and the
     * trace number is deleted on a separate worker. If none comes back, neither step runs and the
     * question keeps its layout text.
     */
    private void initValueAddDB() {
        new BackgroundDBTask(SurveyActivity.this) {
            @Override
            public Object doInBackground() {
                return dao.getValueAdd();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof ValueAdd) {
                    ValueAdd valueAdd = (ValueAdd) object;
                    setData(valueAdd);
                    AsyncTask.execute(new Runnable() {  // delete trace number
                        @Override
                        public void run() {
                            dao.deleteTraceno();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Nothing changes when the survey is disabled; otherwise the question is set on the UI thread.
     */
    private void setData(ValueAdd valueAdd) {
        if (SurveyManager.getInstance().surveyEnabled(valueAdd)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewQuestion.setText(SurveyManager.getInstance().getSurveyQuest(valueAdd));
                }
            });
        }
    }

    private void initView() {
        activity = this;
        context = this;
        button_click = false;
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        textViewQuestion = findViewById(R.id.textViewQuestion);
        linearLayoutHappy = findViewById(R.id.linearLayoutHappy);
        linearLayoutSad = findViewById(R.id.linearLayoutSad);
        buttonSkip = findViewById(R.id.buttonSkip);
        linearLayoutHappy.setOnClickListener(this);
        linearLayoutSad.setOnClickListener(this);
        buttonSkip.setOnClickListener(this);
        invoiceNumber = getInvoiceNumber();
    }

    /**
     * Stops the timer task through setRunning(false) and shuts its executor down; every closePage
     * call in this class except the timer's own is preceded by this.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
            if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: Survey ");
    }

    /**
     * Each call creates a new MyThread and a new single-thread executor, overwriting th and ex.
     */
    public void startScreenTimeOutThread() {
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: Survey ");
    }

    /**
     * Records the question and answer through the base class, then looks up the current
     * transaction and copies both onto it; each outcome ends in closePage(1).
     */
    private void insertSurveyResultToLocalDB(String surveyAnswer) {
        setSurveyQuestion(textViewQuestion.getText().toString().trim());
        setSurveyAnswer(surveyAnswer);

        new BackgroundDBTask(SurveyActivity.this) {
            @Override
            public Object doInBackground() {
                try {
                    // Wallet mode looks up by wallet payment transaction number, other modes by
                    // transaction id.
                    if (isWalletMode()) {
                        if (getWalletPaymentTxnNumber() != null) {
                            return dao.findTxnBasedOnTxnNo(getWalletPaymentTxnNumber());
                        }
                    } else {
                        if (getTxnId() != null) {
                            return dao.findTransactionByTxnId(getTxnId());
                        }
                    }
                } catch (Exception pEx) {
                }
                // Reached when the key is null or the lookup throws; null makes onPostExecute
                // close the page without saving.
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                if (object != null) {
                    Utils.logPrint('I', "object not null");
                    if (object instanceof Transaction) {
                        Transaction transaction = (Transaction) object;
                        // The question is read again from the view on the main thread; the answer
                        // is "1" for happy or "0" for sad.
                        transaction.setSurveyQuest(textViewQuestion.getText().toString().trim());
                        transaction.setSurveyAns(surveyAnswer);
                        updateTransaction(transaction);
                    } else if (object instanceof WalletTransaction) {
                        WalletTransaction walletTransaction = (WalletTransaction) object;
                        walletTransaction.setSurveyQuest(textViewQuestion.getText().toString().trim());
                        walletTransaction.setSurveyAns(surveyAnswer);
                        updateTransaction(walletTransaction);
                    } else {
                        // Any other object type is not saved; the page just closes.
                        stopScreenTimeOutThread();
                        closePage(1);
                    }
                } else {
                    stopScreenTimeOutThread();
                    closePage(1);
                }
            }
        }.execute();
    }

    /**
     * Saves the updated record with the matching DAO call; exceptions and Error subclasses are
     * only logged, and the page closes either way.
     */
    private void updateTransaction(Object txnObject) {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                try {
                    if (txnObject instanceof Transaction) {
                        dao.updateTransaction((Transaction) txnObject);
                    } else if (txnObject instanceof WalletTransaction) {
                        dao.updateWalletTransaction((WalletTransaction) txnObject);
                    }
                } catch (Exception pEx) {
                    Utils.logPrint('E', Utils.stackTraceToString(pEx));
                } catch (Error error) {
                    Utils.logPrint('E', Utils.stackTraceToString(error));
                }
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                stopScreenTimeOutThread();
                closePage(1);
            }
        }.execute();
    }

    /**
     * Happy stores "1", sad stores "0" and skip stores nothing; each path sets button_click so
     * callBack returns early and further taps are ignored while the save is pending.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.linearLayoutHappy) {
            if (!button_click) {
                Utils.logPrint('I', "deleteReversalTxn linearLayoutHappy");
                button_click = true;
                stopScreenTimeOutThread();
                insertSurveyResultToLocalDB("1");
            }
        } else if (id == R.id.linearLayoutSad) {
            if (!button_click) {
                Utils.logPrint('I', "deleteReversalTxn linearLayoutSad");
                button_click = true;
                stopScreenTimeOutThread();
                insertSurveyResultToLocalDB("0");
            }
        } else if (id == R.id.buttonSkip) {
            if (!button_click) {
                Utils.logPrint('I', "deleteReversalTxn buttonSkip");
                button_click = true;
                stopScreenTimeOutThread();
                closePage(1);
            }
        }
    }

    /**
     * Calls setReversal(0), sends the spin response on a worker thread when spin mode is on,
     * resets button_click, then finishes with the given result code and an empty Intent.
     */
    private void closePage(int pResultCode) {
        setReversal(0);
        if (getSpinMode()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                    localSpinConnector.sendResponse(activity);
                }
            });
        }
        button_click = false;
        setResult(pResultCode, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        stopScreenTimeOutThread();
        closePage(1);
    }

    @Override
    protected boolean supportsTabletRotatableLayouts() {
        return true;
    }

    /**
     * Timer callback, ignored once an answer or skip is in progress. Otherwise the page closes
     * when the activity is in the foreground, or when it is paused but the base-class context
     * reference holds a SurveyActivity and Utils.isSleepState reports sleep. This path does not
     * stop the timer itself.
     */
    @Override
    public void callBack(int count) {
        try {
            if (button_click) return;
            Utils.logPrint('I', "callback return survey" + count);
            WeakReference<Context> reference = getmContext();
            if ((isActivtyForeGround || ((context != null && reference != null && reference.get() instanceof SurveyActivity && Utils.isSleepState(context))))) {
                closePage(1);
            }
        } catch (Exception pEx) {
            Utils.logPrint('E', Utils.stackTraceToString(pEx));
        }

    }
}
