/*
 * Shows the success screen after a transaction or support request, filling card, invoice, wallet
 * or support details from BaseActivity getters and Constants, and then closing itself with
 * RESULT_FIRST_USER. A close starts from the close icon, the done button, the Enter or Back key,
 * or the callback from the MyThread run on a single-thread executor, and each of these goes
 * through checkSurveyAndClose. That method either finishes at once, sends the spin response first,
 * or opens SurveyActivity, whose result under request code 2 then finishes this screen. The
 * value-add settings that decide whether a survey is offered load from the local database in the
 * background after onCreate.
 */
package com.bellera.app.top.uilayer.ui_noreceipt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.survey.SurveyActivity;
import com.bellera.app.top.uilayer.survey.SurveyManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UISuccessReceiptActivity extends BaseActivity implements MyCallback {
    private AppCompatImageView closeImage, cardTypeImage;
    private AppCompatTextView toolBarTitleTxt, textViewCardNum, textViewInvoiceNum, successMsgTxt, transTxtView;
    private AppCompatButton doneButton;
    private Context context;
    Activity activity;

    /**
     * Set on the first survey launch so a second close request, for example the done button
     * pressed after the idle callback already opened the survey, does not start SurveyActivity
     * twice.
     */
    private boolean surveyActivityLaunchRequested;
    /**
     * Stays null until the background task in initValueAddDB delivers a ValueAdd, so a close
     * request before then passes null to surveyEnabled.
     */
    private ValueAdd valueAdd;
    private DAO dao;
    private String cardLast4Digits = null, cardType = null, invoiceNumber = null;
    LinearLayout bottomLinear;
    /**
     * Kept by onResume and onPause; callBack reads it to decide whether a callback may close the
     * screen.
     */
    private boolean isActivtyForeGround;
    /**
     * Filled from the "navigation" extra; any non-empty value makes checkSurveyAndClose finish at
     * once, with no spin response and no survey.
     */
    String screenNavigation = "";
    MyThread th;
    Executor ex;
    /**
     * Passed to each new MyThread; the shown code never changes it from 0.
     */
    int uicount = 0;
    Runnable my_runnable = () -> checkSurveyAndClose(Activity.RESULT_FIRST_USER);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_success);
        context = UISuccessReceiptActivity.this;
        activity = this;

        // Checking hasExtra first keeps the empty default when no extra is sent, since
        // getStringExtra would return null.
        if (getIntent().hasExtra("navigation")) {
            screenNavigation = getIntent().getStringExtra("navigation");
        }
        dao = AppDatabase.getDatabase(this).dao();
        closeImage = findViewById(R.id.rs_close_icon);
        toolBarTitleTxt = findViewById(R.id.rs_toolBarTitle);
        doneButton = findViewById(R.id.rs_doneButton);
        cardTypeImage = findViewById(R.id.as_cardTypeImg);
        textViewCardNum = findViewById(R.id.ars_cardNumTxt);
        textViewInvoiceNum = findViewById(R.id.ars_invoiceTxt);
        successMsgTxt = findViewById(R.id.dp_descriptionTxt);
        transTxtView = findViewById(R.id.ars_trans_txt);
        bottomLinear = findViewById(R.id.rs_bottomLinear);

        // In support mode the success text, done button background and bottom row are replaced
        // before the detail fields are filled.
        if(Utils.checkStringValue(Constants.SUPPORT_MODE))
        {
            successMsgTxt.setText(Constants.TICKET_MESSAGE);
            doneButton.setBackgroundResource(R.drawable.rounded_bg_green);
            bottomLinear.setVisibility(View.GONE);
        }

        // All views are bound above, so the listeners and detail text set below can use them.
        setUpBackIcon();
        getAndUpdateCNumber();
        initValueAddDB();

        // The idle timer starts as soon as the screen is built; stopScreenTimeOutThread halts it
        // on a user-driven close.
        restartScreenTimeOutThread();

        setPinPadResponse();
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


    private void setPinPadResponse() {
        // Only a device acting as PIN pad slave reports the interim success message over the spin
        // connector.
        if(Utils.isPinPadSlave(context)) {
            LocalSpinConnector localSpinConnector = new LocalSpinConnector();
            localSpinConnector.sendInterimResponse(activity, getResources().getString(R.string.success_receipt));
        }
    }

    private void initValueAddDB() {
        new BackgroundDBTask(this) {

            // Runs off the main thread: the stored trace number is deleted first, then the
            // value-add record is read and handed to onPostExecute.
            @Override
            public Object doInBackground() {
                dao.deleteTraceno();
                return dao.getValueAdd();
            }

            @Override
            public void onPostExecute(Object object) {

                // Anything other than a ValueAdd, including null, leaves valueAdd as it was.
                if (object instanceof ValueAdd) {
                    valueAdd = (ValueAdd) object;
                }
            }
        }.execute();
    }

    private void closeScreen() {
        new Handler().postDelayed(() -> {
            checkSurveyAndClose(Activity.RESULT_FIRST_USER);
        }, 5000);
    }

    /**
     * Clears the running flag of the current MyThread and shuts down its executor so it takes no
     * new tasks; with no thread yet, only the log line runs.
     */
    public void stopScreenTimeOutThread() {
        if(th!=null) {
            th.setRunning(false);
            if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UISuccessReceiptActivity ");
    }

    public void restartScreenTimeOutThread() {

        // Each call builds a fresh thread and executor and overwrites th and ex.
        th = new MyThread(UISuccessReceiptActivity.this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);

        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UISuccessReceiptActivity " + ScreenTimeOut.SCREEN_TIME_OUT);

    }

    /**
     * Branch order decides the icon and invoice row: support mode first, then wallet mode, then
     * card data; the support block at the end then overwrites the card-number row and title set
     * earlier.
     */
    private void getAndUpdateCNumber() {
        //Card last four digit is got from getCardLast4digits()
        cardLast4Digits = getCardLast4digits();

        //Card Type is retrieved from getCardType()
        cardType = getCardType();

        //Invoice Number is retrieved from getInvoiceNumber() method
        invoiceNumber = getInvoiceNumber();

        if(Utils.checkStringValue(Constants.SUPPORT_MODE)) {
            setLayoutForCallMeBack();
        } else if (isWalletMode()) {
            cardTypeImage.setImageResource(R.mipmap.ic_wallet);
            textViewInvoiceNum.setText(getResources().getString(R.string.wallet));
        } else {
            cardTypeImage.setImageResource(Utils.getCardTypeImage(cardType));
            // An invoice number "57" shows as "#57"; an empty one leaves the row as laid out.
            if(Utils.checkStringValue(invoiceNumber))
            textViewInvoiceNum.setText("#"+invoiceNumber);
        }

        // The card row falls back in order: last four digits such as "1234" show as "xxxx 1234",
        // otherwise transaction type 4 shows the cash label, otherwise wallet mode shows the
        // wallet payment method.
        if(Utils.checkStringValue(cardLast4Digits))
            textViewCardNum.setText("xxxx "+cardLast4Digits);
        else if (4 == getTransactionType())
            textViewCardNum.setText(getResources().getString(R.string.cash_lowercase));
        else if (isWalletMode())
            textViewCardNum.setText(getWalletPaymentMethod());
        if(Utils.checkStringValue(Constants.SUPPORT_MODE)) {
            toolBarTitleTxt.setText(getResources().getString(R.string.callmeback));
            textViewCardNum.setText(Constants.SUPPORT_MODE);
        } else {
            checkAndAdaptToTransactionMode();
        }
    }

    private void setLayoutForCallMeBack() {
        cardTypeImage.setImageResource(R.drawable.ic_customer_support);
        // Only a "Paper Roll" support mode, in any letter case, shows the rolls label with the
        // extra issue info; any other mode hides the label.
        if(Constants.SUPPORT_MODE.equalsIgnoreCase("Paper Roll"))
        {
            transTxtView.setText("Rolls : ");
            textViewInvoiceNum.setText(Constants.EXTRA_INFO_OF_ISSUE);
        }
        else {
            transTxtView.setVisibility(View.GONE);

        }
    }

    private void checkAndAdaptToTransactionMode() {
        setToolBarTitle(getTransactionTitle());
    }

    private void setToolBarTitle(String toolBarTitle) {
        // The shown name and its color are both looked up from the same transaction title.
        String txnTitleName = Utils.getTxnTitleName(this, toolBarTitle);
        int txnTitleColor = Utils.getTxnTitleColor(this, toolBarTitle);

        toolBarTitleTxt.setTextColor(txnTitleColor);
        toolBarTitleTxt.setText(txnTitleName);
    }

    private void setUpBackIcon() {
        // Close icon and done button act the same: stop the idle timer, then run the close
        // decision.
        closeImage.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            checkSurveyAndClose(Activity.RESULT_FIRST_USER);
        });

        doneButton.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            checkSurveyAndClose(Activity.RESULT_FIRST_USER);
        });
    }

    private void openSurveyPage() {
        // The flag is never reset, so the survey opens at most once per screen.
        if (surveyActivityLaunchRequested) return;
        surveyActivityLaunchRequested = true;
        // Request code 2 is the one matched in onActivityResult.
        startActivityForResult(new Intent(context, SurveyActivity.class), 2);
    }

    private void closePage(int result) {
        Intent intent = new Intent();
        setResult(result, intent);
        finish();
    }

    /**
     * Support mode or a navigation extra closes straight away; otherwise transaction codes 2 and
     * 6, or a disabled survey, send the spin response and close, and all other cases open the
     * survey instead of closing.
     */
    private void checkSurveyAndClose(int resultst) {
        if ((Utils.checkStringValue(Constants.SUPPORT_MODE)) || (Utils.checkStringValue(screenNavigation))) {
            closePage(resultst);
        } else {
            if ((getTxnCode() == 2) || (getTxnCode() == 6) || !SurveyManager.getInstance().surveyEnabled(valueAdd)) {
                new LocalSpinConnector().sendResponse(activity);
                closePage(resultst);
            } else {
                openSurveyPage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or RESULT_FIRST_USER survey closes this screen with RESULT_FIRST_USER; any
        // other result code, such as RESULT_OK, leaves it open.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_CANCELED) closePage(Activity.RESULT_FIRST_USER);
            else if (resultCode == Activity.RESULT_FIRST_USER) closePage(Activity.RESULT_FIRST_USER);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I',"keyCode:::SS::" + keyCode);
        // Enter and Back both stop the idle timer and run the close decision, and the event still
        // goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            stopScreenTimeOutThread();
            checkSurveyAndClose(Activity.RESULT_FIRST_USER);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopScreenTimeOutThread();
            checkSurveyAndClose(Activity.RESULT_FIRST_USER);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void callBack(int count) {
        try {
            Utils.logPrint('I',"callback return email" + count);
            WeakReference<Context> reference = getmContext();
            // In the background, only close when the screen is asleep
            if (!isActivtyForeGround) {
                // Returns without closing when the context or reference is missing, the reference
                // is not this activity type, or the device is not asleep; in the foreground the
                // close runs with no such check.
                if (this.context == null
                        || reference == null
                        || !(reference.get() instanceof UISuccessReceiptActivity)
                        || !Utils.isSleepState(this.context)) {
                    return;
                }
            }

            checkSurveyAndClose(Activity.RESULT_FIRST_USER);

        } catch (Exception e) {
            // Any exception here, including one from the close path, is logged rather than thrown.
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }
}
