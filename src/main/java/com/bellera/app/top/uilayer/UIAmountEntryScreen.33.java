package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;

public class UIAmountEntryScreen extends BaseActivity implements  MyCallback, onFinalStatusListener,
        CalculatorFragmentListener{
    DAO dao = null;
    /**
     * Static, so the flag is shared by every instance of this screen.
     */
    public static boolean isReversal=false;
    private AppCompatEditText amountEntryEdt;
    private BottomNavigationView bottomNavigationView;
    Context context;
    AppCompatTextView split_id;
    AppCompatTextView split_balance;
    Activity activity;


    /**
     * Marks the sale that matches the stored reversal's RRN as voided and retitles it "VOID SALE".
     * The database work runs on a new thread, so the lock is held only while that thread is
     * started. The DAO is fetched lazily here because this method can run before any other code
     * has set it. If no transaction matches, nothing changes.
     */
    private  synchronized void updateVoidTxn() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dao == null) {
                        dao = AppDatabase.getDatabase(context).dao();
                    }
                    Utils.logPrint('I', "Partial RRN code" + reversal1.getRrnCode());
                    Transaction transaction = dao.findTransactionByRRN(reversal1.getRrnCode());
                    if (transaction != null) {
                        transaction.setVoided(true);
                        transaction.setTransactionTitle("VOID SALE");
                        dao.updateTransaction(transaction);
                    }
                }catch (Exception e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }}).start();
    }

    private  int  reversalCount=0;
    /*Checking the Reversal of any present in the DB*/
    public void startReversalcheck(ReversalManager reversalManager, ProgressDialog progressDialog,boolean isReceiver){
        reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {


            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "onSuccess");

                       isReversal =false;
                        reversalCount=0;
                        // The cleanup runs only when BaseActivity.getReversal() is 0. In that case
                        // the stored reversal is deleted, a partial-approval void is applied, an
                        // SOS is sent and auto settlement starts. Otherwise the progress dialog is
                        // closed and spinAcceptFlag is set back to true so spin requests are
                        // accepted again.
                        if (BaseActivity.getReversal() == 0) {
                            Utils.logPrint('I', "send connection failure else inside thread");
                            deleteReversal(UIAmountEntryScreen.this, dao);
                            // The null check must come before equalsIgnoreCase. Only the value
                            // "1", in any case, triggers the void update.
                            if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid())
                                    && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                updateVoidTxn();

                            }
                            Utils.logPrint('I',"rev request"+BaseActivity.getRevRequest());
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName()+
                                    "(Success) Reversal Cleared in Terminal. " + " UIAmountEntryScreen "+BaseActivity.getRevRequest());
                            // Unlike onFailure, this path waits about 200 ms off the UI thread
                            // before it closes the progress dialog and starts auto settlement. An
                            // interrupted sleep is ignored and the steps still run.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                    }
                                    Utils.logPrint('I', "rev count----1 ");
                                    reversalCount = 0;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgress(progressDialog);
                                            processAutoSettlement(isReceiver);
                                        }
                                    });
                                }
                            });
                        } else {
                            closeProgress(progressDialog);
                            preference.putBoolean("spinAcceptFlag", true);
                        }
                    }});
            }
            /*On Reversal Failure*/
            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "onFailure amount");
                        isReversal = false;
                        reversalCount = 0;
                        if (BaseActivity.getReversal() == 0) {
                            Utils.logPrint('I', "send connection failure else inside thread");
                            deleteReversal(UIAmountEntryScreen.this, dao);

                            // Same partial-approval rule as in onSuccess.
                            if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid())
                                    && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                updateVoidTxn();

                            }
                            closeProgress(progressDialog);
                            processAutoSettlement(isReceiver);
                            Utils.logPrint('I', "rev request" + BaseActivity.getRevRequest());
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() +
                                    "(Failure) Reversal Cleared in Terminal. " + " UIAmountEntryScreen " + BaseActivity.getRevRequest());
                        } else {
                            closeProgress(progressDialog);
                            preference.putBoolean("spinAcceptFlag", true);
                        }
                    }});
            }

            /*On Reversal Timeout*/
            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        reversalCount=0;
                        isReversal = false;
                        Utils.logPrint('I', "onTimeout amount");
                        Utils.logPrint('I', "send connection failure else inside thread");
                        closeProgress(progressDialog);
                        // On timeout the stored reversal is kept, since deleteReversal is not
                        // called, and the SOS is sent only while the network is up. Auto
                        // settlement still runs either way.
                        if (Utils.isNetWorkConnected()) {
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() +
                                    "(Timeout) Reversal not Cleared in Terminal. " + " UIAmountEntryScreen " + BaseActivity.getRevRequest());
                        }
                        Utils.logPrint('I', "rev count----3 ");
                        processAutoSettlement(isReceiver);
                    }});
            }
        });
    }
    /*Dis connect the spin */
    public void spindisconnect(){


        // Runs on its own thread; every exception is logged, not thrown. The fields are nulled
        // only if all three stop calls succeed. A second call finds spinConnector null and only
        // logs the exception. localSpinConnector.get() can also return null once the referent is
        // collected, which ends up in the same catch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.logPrint('I', "spinConnector" + spinConnector);
                    Utils.logPrint('I', "localSpinConnector" + localSpinConnector);
                    Utils.logPrint('I', "localSpinConnector activity" + activity);

                    spinConnector.stopSpin(activity);
                    localSpinConnector.get().closeSocket();
                    localSpinConnector.get().stopServer();
                    socket = null;
                    spinConnector =null;
                    localSpinConnector =null;
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }


            }
        }).start();

    }

    /**
     * The preference object is created here if it was never set. The flag is raised only when
     * SPIN_MODE is "1"; any other value, or an empty one, leaves spinAcceptFlag unchanged.
     */
    public void resetSpinFlag(){
        if(preference!=null){
            if(preference.getString("SPIN_MODE","").equalsIgnoreCase("1")){
                Utils.logPrint('I', "spin accept flag true");
                preference.putBoolean("spinAcceptFlag",true);
            }
        }else{
            preference = new CommonAppPreference(this);
            if(preference.getString("SPIN_MODE","").equalsIgnoreCase("1")){
                Utils.logPrint('I', "spin accept flag true");
                preference.putBoolean("spinAcceptFlag",true);
            }
        }
    }

    public synchronized void deleteReversal(final Activity activity, final DAO dao) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // reversal1 must already be set when this thread runs. It is read before the try,
                // so a null here ends the thread without deleting anything.
                Utils.logPrint('I', "reversal trace no" + reversal1.getTraceNo());
                try {
                    // Any exception from the delete is swallowed, so a failed delete leaves no log
                    // entry.
                    dao.deleteReversalTxn();

                } catch (Exception e) {

                }
            }
        }).start();

    }
    private PopUpDialog popUpDialog = null;
    LocalSpinConnector spinConnector;
    /**
     * Held weakly, so get() may return null at any later point.
     */
    WeakReference<LocalSpinConnector> localSpinConnector;
    CommonAppPreference preference;
    Reversal reversal1;
    ScreenTimeOut screenTimeOut;

    /*showAlert Dialog Info For previous Txn*/
    private void showAlertDialogPreViousTxn() {
        if (preference != null) {
            preference.putBoolean("spinAcceptFlag", false);
        }
        CommonAppPreference txnPreference = new CommonAppPreference(activity);
        String preViousTxnAmount ="";
        String preViousTxnCardNo ="";
        String preViousTxnTraceno ="";
         preViousTxnAmount =  txnPreference.getString("preViousTxnAmount","");
         preViousTxnCardNo =  txnPreference.getString("preViousTxnCardNo","");
         preViousTxnTraceno =  txnPreference.getString("preViousTxnTraceno","");
        String amount= Utils.getFormattedDoubleNumber(Utils.getDoubleValue(preViousTxnAmount));
        String amountUI ="Amount : " + Constants.DOLLAR_SIGN + amount;

        // Card numbers longer than 7 characters are masked to six asterisks plus the last 4
        // digits. A 16-digit number shows as "******" followed by its final four. Shorter or empty
        // values are shown unmasked.
        String cardNo_UI = "Card No : " + ((Utils.checkStringValue(preViousTxnCardNo)  && preViousTxnCardNo.length() > 7
                ?  ("******"+ Utils.getCardLast4Digits(preViousTxnCardNo)) :preViousTxnCardNo ));
        String traceno_ui = "Trans : " + Utils.appendzero(preViousTxnTraceno);


        final PopUpDialog popUpDialog = new PopUpDialog(activity);
        Integer primary_color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);

        popUpDialog.setTitle(getResources().getString(R.string.txn_sts), getResources().getColor(R.color.white), primary_color);
        if (!getPinPadMode()) {
            popUpDialog.setContent("Approved\n" + amountUI + "\n" + cardNo_UI + "\n" + traceno_ui
                            + "\n\n" + getResources().getString(R.string.reprint_Pre_txn_sts),
                    getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        } else {
            popUpDialog.setContent("Approved\n" +amountUI + "\n" + cardNo_UI + "\n" + traceno_ui + "\n",
                    getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        }

        if (!getPinPadMode()) {
            popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        } else {
            popUpDialog.setPosButtonTxt(getResources().getString(R.string.done), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        }
        popUpDialog.setButtonPosition(1001); //For Horizontal Button Position
        popUpDialog.setAlertBackgroundColor(primary_color);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(Boolean.FALSE);

        //Screen TimeOut
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_MEDIUM, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isSuccess) {
                popUpDialog.dissmissDialog();
                if(preference!=null) {
                    preference.putString("preViousTxnStatus", "0");
                }
                if(preference!=null) {
                    preference.putBoolean("spinAcceptFlag", true);
                }

            }
        });


        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                popUpDialog.dissmissDialog();
                // context may still be null when this fires, so the activity itself is used to
                // build the intent.
                if (context == null) {
                    context = UIAmountEntryScreen.this;
                }
                if(preference!=null) {
                    preference.putString("preViousTxnStatus", "0");
                }
                if(preference!=null) {
                    preference.putBoolean("spinAcceptFlag", false);
                }
                if (!BaseActivity.getPinPadMode()) {
                    // Open the reprint receipt screen
                    Intent intent = new Intent(context, UIReprintReceiptActivity.class);
                    // Request code 2 identifies the reprint screen's result.
                    startActivityForResult(intent, 2);
                }
            }


            @Override
            public void onNegativeButtonClicked() {

                popUpDialog.dissmissDialog();
                if(preference!=null) {
                    preference.putString("preViousTxnStatus", "0");
                }
                if(preference!=null) {
                    preference.putBoolean("spinAcceptFlag", true);
                }

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });

        popUpDialog.showPopUpDialog();
    }


    public void setTextSplit(){
        // Posted to the UI thread so it can be called from background callbacks.
        runOnUiThread(() -> {
            String split_balance_amount=preference.getString("split_balance_amount", "");
            String split_amount=preference.getString("split_amount","");
            String split_id_count="Split "+preference.getString("current_split_no","")+"/"+preference.getString("total_split_no","");
            String split_balance_print= "Bal: " +Constants.DOLLAR_SIGN+split_balance_amount;
            split_id.setText(split_id_count);
            split_balance.setText(split_balance_print);
            amountEntryEdt.setText(split_amount);

            // The field is disabled only when the stored balance is exactly the string "0.00".
            // Other forms such as "0" keep it enabled.
            if(preference!=null&&preference.getString("split_balance_amount", "").equals("0.00")) {
                amountEntryEdt.setEnabled(false);
            }else{
                amountEntryEdt.setEnabled(true);
            }

        });
    }

    /*Checks the entered split amount against the remaining split total before sending it to the pin pad*/
    private void processSplitReq(String formattedAmount){
        Utils.logPrint('I',"processSplitReq formattedAmount"+formattedAmount);

        String split_amount=preference.getString("split_amount","");
        String split_balance_amount=preference.getString("split_balance_amount", "");
        // Double.parseDouble throws if either preference is empty, for example before any split
        // data has been stored. It also throws on a non-numeric formattedAmount.
        double split_amount_conv=Double.parseDouble(split_amount);
        double split_balance_amount_conv=Double.parseDouble(split_balance_amount);
        double split_input_amount_conv =Double.parseDouble(formattedAmount);

        double sum = split_balance_amount_conv + split_amount_conv;
        Utils.logPrint('I',"sum tool------"+sum);
        Utils.logPrint('I',"split_input_amount_conv------"+split_input_amount_conv);

        if (split_input_amount_conv > sum){
            /*Entered amount > split balance amount plus split amount*/
            showAlertDialogInfonew();

        }else{
            // Stored before the pin pad request so the amount is available to the later steps of
            // the split flow.
            preference.putString("current_split_amount",formattedAmount);
            /* starts split pay flow*/
            processPinPadReq(formattedAmount);
        }
    }

    /**
     * Assigns the popUpDialog field rather than a local, so the timeout callback dismisses
     * whatever dialog the field holds when it fires.
     */
    private void showAbortDialogSplit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 popUpDialog = new PopUpDialog(UIAmountEntryScreen.this);
                Integer primary_color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
                popUpDialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit), getResources().getColor(R.color.white), primary_color);
                popUpDialog.setContent(getResources().getString(R.string.ABORT_SPLIT_TXN), getResources().getColor(R.color.black), getResources().getColor(R.color.white));

                popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
                popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
                popUpDialog.setButtonPosition(1001); //For Horizontal Button Position
                popUpDialog.setAlertBackgroundColor(primary_color);
                popUpDialog.setHighLightPositiveBtn(true);
                popUpDialog.setHighLightNegativeBtn(true);
                popUpDialog.setCancellable(Boolean.FALSE);

                //Screen TimeOut
                popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
                    @Override
                    public void communicationStatus(Boolean isSuccess) {
                        Utils.logPrint('I',"communicationStatus");
                        if(popUpDialog!=null) {
                            popUpDialog.dissmissDialog();
                        }
                    }
                });


                popUpDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {

                        // Yes turns split mode off, clears all split preference data and returns
                        // the home screen to its default state.
                        popUpDialog.dissmissDialog();
                        preference.putString("split_mode_enable_app","0");
                        preference.clearSplitTxnPreferenceData(); //Clear all split payment preference data
                        disableBootomMenu(); //Disabled Menu at Home screen
                        setToDefault(); //Set to Default on Home Page
                        // Menu group 0 is made non-checkable while staying exclusive, so no bottom
                        // menu item shows as selected.
                        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
                        setISOLogo();
                    }
                    @Override
                    public void onNegativeButtonClicked() {
                        popUpDialog.dissmissDialog();
                    }

                    @Override
                    public void onNeutralButtonClicked() {
                    }
                });

                popUpDialog.showPopUpDialog();
            }
        });
    }


    /*showAlert Dialog Info*/
    private void showAlertDialogInfo() {
        final PopUpDialog popUpDialog = new PopUpDialog(activity);

        final Drawable drawable = getResources().getDrawable(R.mipmap.split_icon_img);

        Integer primary_color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.info_title), getResources().getColor(R.color.white), primary_color);
        popUpDialog.setDescription(getResources().getString(R.string.split_payment_description) + "\n\n" +getResources().getString(R.string.valid_amount), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.done), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setButtonPosition(1001); //For Horizontal Button Position
        popUpDialog.setAlertBackgroundColor(primary_color);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(Boolean.FALSE);
        popUpDialog.setImage(drawable);
        //Screen TimeOut
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_MEDIUM, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isSuccess) {
                popUpDialog.dissmissDialog();
            }
        });

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                popUpDialog.dissmissDialog();
            }

            @Override
            public void onNegativeButtonClicked() {
                popUpDialog.dissmissDialog();
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });

        popUpDialog.showPopUpDialog();
    }
}
