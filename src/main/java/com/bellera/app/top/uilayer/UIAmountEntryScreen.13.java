package com.bellera.app.top.uilayer;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.CashTransaction;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cash.CashActivity;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuElegant;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuView;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.pre_sale_ticket.UIPreSaleTicketScreen;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.reports.UIReportActivity;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;

// This file is an excerpt of a larger class. It covers the amount entry flow: the timer
// callback that resets the screen, the launch of the cash, report and pre-sale pages,
// and the routing of a validated amount to the pinpad, split or standalone path.
// Members from other parts that this code uses:
//   private void setUpSpinLayout(String msg)
//   private void tagOnDone()
//   private void enableTagEditTextLayout(boolean state)
//   private void enableAmountEntryLayout()
//   private void clearRefundMode()
//   private void clearPreAuthMode()
//   private void clearTicketMode()
//   public void displayLogo(boolean isTyping)
//   public void stopScreenTimeOutThread()
//   private void sendParams(String formattedAmount)
//   private void sendReq(String formattedAmount, boolean feeRemoved, boolean local_tax_removed, boolean state_tax_removed)
//   private void intentsToNextPage(Context context, String formattedAmount)
//   private void intentsToPasswordWithConstant(Context context, String selectedScreen, Object object)
//   private void closeFavBottomSheet()
//   private void checkPendingTxnAndPrint(boolean isRecheckReversal)
//   private void clearLogs()
//   private void setToDefault()
//   private void showWarning(String displayMessage, String respMessage)
//   private void closeFragment(boolean isHighAmount)
//   private void processSplitReq(String formattedAmount)
public class UIAmountEntryScreen extends BaseActivity
        implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    private Tip tipData;
    private TransactionInfo transactionInfo;
    private FeeManager feeManager;
    private CardView tagCardView;
    private FanMenuView fanMenuView;
    CommonAppPreference preference;
    private BottomSheetBehavior favSheetBehavior = null;
    private FanMenuElegant fanMenuElegant;
    private AppCompatEditText amountEntryEdt;
    Context context;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;
    public static boolean isReversal = false;
    public static boolean onDestroy_status = false;
    boolean isPinpadRequestSend;
    private AppCompatEditText currentEditText = null;
    private AppCompatImageView spinBackIcon;
    DAO dao = null;

    /**
     * The idle timer callback pops any open fragments, then returns the screen to its idle state.
     * That reset only happens when the visibility condition below holds.
     */
    @Override
    public void callBack(int count) {
        try {

            Utils.logPrint('I', "callback return amount" + count);
            WeakReference<Context> mContext = getmContext();

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                closeFragment(false);
            }
            if (MyApplication.isActivityVisible() ||
                    (context != null && (Object) mContext instanceof UIAmountEntryScreen && Utils.isSleepState(context))) {
                amountEntryEdt.setText("0.00");
                amountEntryEdt.requestFocus();
                // In spin mode, the accept flag is stored as true so the next entry starts from an
                // accepted state.
                if (getSpinMode()) {
                    preference.putBoolean("spinAcceptFlag", true);
                }
                // The spin layout is rebuilt only when its back icon is enabled.
                if (spinBackIcon.isEnabled()) {
                    spinBypassFlag = false;
                    setToDefault();
                    Utils.logPrint('I', "UIamount entry screen callBack timer");
                    setUpSpinLayout("IDle/TCallback/T-100");
                }

                // Only the TICKET, PRE-AUTH and REFUND modes need clearing. Other titles are left
                // as they are.
                if (getTransactionTitle().equalsIgnoreCase("TICKET")) {
                    clearTicketMode();
                } else if (getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                    clearPreAuthMode();
                } else if (getTransactionTitle().equalsIgnoreCase("REFUND")) {
                    clearRefundMode();
                }
                if (tagCardView.isEnabled()) {
                    enableTagEditTextLayout(false);
                    enableAmountEntryLayout();
                }
                // Open fan menus are hidden first. The favourites sheet is closed only when no fan
                // menu was showing.
                if (fanMenuView.getVisibility() == View.VISIBLE || fanMenuElegant.getVisibility() == View.VISIBLE) {
                    fanMenuView.setVisibility(View.GONE);
                    fanMenuElegant.setVisibility(View.GONE);
                } else {
                    if (favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        closeFavBottomSheet();
                    }
                }
                // The logo is shown one second later on the main thread, after the other resets
                // have run.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                Utils.logPrint('I', "logoCheck callBack Handler displayLogo");
                                displayLogo(false);

                            }
                        },
                        1000);
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    boolean spinBypassFlag = false;

    //:::::::::::::::::::::IntentAction For Other views:::::::::::::::::::::

    private void intentsToCashPage() {
        // Cleared before each launch so leaving this screen for another page is not treated as a
        // destroy.
        onDestroy_status = false;
        Intent cash = new Intent(context, CashActivity.class);
        // An empty amount opens the cash page for manual entry. The pinpad variant passes the
        // CashTransaction instead.
        cash.putExtra("cashAmount", "");
        startActivityForResult(cash, 2);
    }

    private void intentsToCashPagePinpad(CashTransaction cashTransaction) {
        onDestroy_status = false;
        Intent cash = new Intent(context, CashActivity.class);
        cash.putExtra("pinpadCash", cashTransaction);
        startActivityForResult(cash, 2);
    }

    private void intentsToReportsPage() {
        onDestroy_status = false;
        closeFavBottomSheet();
        TransactionManager taTransactionManager = new TransactionManager(context);
        // When REPORT is password protected, the password screen opens with "REPORT" as the target
        // and no report is started here.
        boolean passwordProtection = taTransactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "REPORT");
        if (passwordProtection) {
            intentsToPasswordWithConstant(context, "REPORT", "");
        } else {
            Intent report = new Intent(context, UIReportActivity.class);
            startActivity(report);
        }
    }

    private void intentsToPreSalePage() {
        onDestroy_status = false;
        closeFavBottomSheet();
        TransactionManager taTransactionManager = new TransactionManager(context);
        boolean passwordProtection = taTransactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "PRE-SALE");
        if (passwordProtection) {
            // The pre-sale list is opened through the password screen under the key
            // "intentPreSaleList".
            intentsToPasswordWithConstant(context, "intentPreSaleList", null);
        } else {
            onDestroy_status = false;
            openPreSaleTxnList();
        }
    }

    private void openPreSaleTxnList() {
        onDestroy_status = false;
        Intent salesTxn = new Intent(context, UITxnStatusActivity.class);
        startActivityForResult(salesTxn, 2);
    }

    private void openPreSaleTicket() {
        onDestroy_status = false;
        Intent ticket = new Intent(context, UIPreSaleTicketScreen.class);
        startActivityForResult(ticket, 2);
    }

    private void checkForTagLayout(String actionFrom) {
        if (Utils.isLogRequired()) {
            // The section header is written once per log session. If the log already contains it,
            // only the action is appended.
            if (!logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")) {
                clearLogs();
                logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            }
            logCatList.append("Action ").append(actionFrom).append(", ");
            txnFlowLogList.append("Action ").append(actionFrom).append(", ");
        }
        // While a tag field is being edited, the action only finishes the tag and skips the
        // network and reversal check.
        if (currentEditText != null) {
            tagOnDone();
        } else if (Utils.isNetWorkConnected()) {

            Utils.logPrint('I', "Reversal check----------" + isReversal);
            // isReversal is static, so the pending reversal check runs once across all instances
            // of this screen. It is set before the check starts, so repeated actions do not start
            // it again.
            if (!isReversal) {
                isReversal = true;
                checkPendingTxnAndPrint(true);
            }

        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    private void validateAmountEntry() {
        String amountET;
        // A null field is treated as "0.00". The text is trimmed but not otherwise formatted.
        if (amountEntryEdt.getText() != null) {
            amountET = amountEntryEdt.getText().toString().trim();
        } else {
            amountET = "0.00";
        }
        if (Utils.isLogRequired()) {
            logCatList.append("Entered amount:$").append(amountET).append(", ");
            txnFlowLogList.append("Entered amount:$").append(amountET).append(", ");
        }
        final String formattedAmount = amountET;
        TransactionManager taTransactionManager = new TransactionManager(context);
        // The lookup answers through a listener, so all routing happens inside onDataReceive and
        // not after this call returns.
        taTransactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                // With no transaction info, the amount goes on without any credit, debit or key
                // checks.
                if (transactionInfo != null) {
                    taTransactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
                    taTransactionManager.getInstance(context).setAvailableTxnData(transactionInfo);
                    Utils.logPrint('I', "chip:::" + isChipEnabled());
                    Utils.logPrint('I', "swipe:::" + isSwipeEnabled());
                    Utils.logPrint('I', "tap:::" + BaseActivity.isTapEnabled());

                    // Credit takes priority. The debit rules below apply only when credit is
                    // disabled and debit is enabled.
                    if (taTransactionManager.getInstance(context).isCreditEnabled(transactionInfo)) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("isCreditEnabled:").append(taTransactionManager.getInstance(context).isCreditEnabled(transactionInfo)).append(", ");
                        }
                        moveToNextProcess(formattedAmount);
                    } else if (taTransactionManager.getInstance(context).isDebitEnabled(transactionInfo)) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("isDebitEnabled:").append("true").append(", ");
                        }

                        Utils.logPrint('E',"getTransactionTitle() "+getTransactionTitle());
                        if (Utils.checkStringValue(getTransactionTitle()) && (
                                getTransactionTitle().equalsIgnoreCase("REFUND") ||
                                        getTransactionTitle().equalsIgnoreCase("DEBIT REFUND"))) {

                            // A debit refund needs injected keys. It is set to type 2 with code 3.
                            // Without keys a warning is shown, the logs are cleared, and nothing
                            // is sent.
                            if (isKeyStatus()) {
                                setTransactionTitle("DEBIT REFUND");
                                setTransactionType(2);
                                setTxnCode(3);
                                moveToNextProcess(formattedAmount);
                            } else {
                                showWarning(getString(R.string.keys_not_injected_countinue_credit_mode),
                                        Utils.getEnStringResource(context,R.string.keys_not_injected_countinue_credit_mode));
                                clearLogs();
                            }
                        } else if (Utils.checkStringValue(getTransactionTitle()) && (
                                getTransactionTitle().equalsIgnoreCase(getResources().getString(R.string.PRE_AUTH)) ||
                                        getTransactionTitle().equalsIgnoreCase("PRE-AUTH"))) {
                            // Pre-auth is refused in debit-only mode. The title is put back to
                            // PRE-AUTH after clearing, so the screen stays in that mode.
                            Utils.showToastMsgInThread(context, getResources().getString(R.string.pre_auth_not_applicable));
                            clearTransactionDetails();
                            setTransactionTitle("PRE-AUTH");
                        } else {
                            // Any other title becomes a debit sale, type 2 with code 1, again only
                            // with injected keys.
                            if (isKeyStatus()) {
                                setTransactionTitle("DEBIT SALE");
                                setTransactionType(2);
                                setTxnCode(1);

                                moveToNextProcess(formattedAmount);
                            } else {
                                showWarning(getString(R.string.keys_not_injected_countinue_credit_mode),
                                        Utils.getEnStringResource(context,R.string.keys_not_injected_countinue_credit_mode));
                                clearLogs();
                            }
                        }
                    } else {
                        if (Utils.isLogRequired()) {
                            logCatList.append("isCreditEnabled:").append(taTransactionManager.getInstance(context).isCreditEnabled(transactionInfo)).append(", ");
                        }
                        // When neither credit nor debit is enabled, the amount is dropped with a
                        // message.
                        Toast.makeText(context, getString(R.string.plsenablecreditinsteamtocontinue), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Transaction info" + "null").append(", ");
                    }
                    moveToNextProcess(formattedAmount);
                }
            }
        });

    }

    private void moveToNextProcess(String formattedAmount) {
        if (Utils.isLogRequired() && logCatList != null) {
            logCatList.append("Txn title:").append(getTransactionTitle()).append(", ");
        }
        Utils.logPrint('E',"moveToNextProcess() getTransactionTitle(): "+getTransactionTitle());
        if (!Utils.checkStringValue(getTransactionTitle()) || getTransactionTitle().equalsIgnoreCase("PRE-AUTH") || Utils.checkStringValue("")) {
            if (Utils.checkStringValue("")) {
                // Gift activation, inquiry and close are routed without checking the amount.
                // Redeem, issue and credit must pass isValidAmount first.
                if (GiftManger.isActivation(getTransactionTitle()) || GiftManger.isInquiry(getTransactionTitle()) || GiftManger.isClose(getTransactionTitle())) {
                    // Only the exact value "1" selects split mode. A missing or other value goes
                    // to the pinpad or standalone path.
                    if (preference.getString("split_mode_enable_app", "").equals("1")) {
                        processSplitReq(formattedAmount);
                    } else {
                        processPinPadReq(formattedAmount);
                    }
                } else if (GiftManger.isRedeem(getTransactionTitle()) || GiftManger.isIssue(getTransactionTitle()) || GiftManger.isCredit(getTransactionTitle())) {
                    if (Utils.isValidAmount(formattedAmount)) {
                        if (preference.getString("split_mode_enable_app", "").equals("1")) {
                            processSplitReq(formattedAmount);
                        } else {
                            processPinPadReq(formattedAmount);
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (preference.getString("split_mode_enable_app", "").equals("1")) {
                    processSplitReq(formattedAmount);
                } else {
                    processPinPadReq(formattedAmount);
                }
            }
        } else {
            // Here an invalid amount only shows a toast, and nothing is routed.
            if (Utils.isValidAmount(formattedAmount)) {
                if (preference.getString("split_mode_enable_app", "").equals("1")) {
                    processSplitReq(formattedAmount);
                } else {
                    processPinPadReq(formattedAmount);
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Synchronized so two quick submits cannot run this routing at the same time. The screen
     * timeout is stopped first, so the idle reset in callBack cannot clear the amount while a
     * request is being set up.
     */
    private synchronized void processPinPadReq(String formattedAmount) {
        stopScreenTimeOutThread();
        if (Utils.isLogRequired()) {
            logCatList.append("Checking PinPad or Standalone?").append(", ");
        }
        // The pinpad path runs only when secure pairing is on and this model is the pinpad master.
        // Any other device goes standalone with the dollar sign added to the raw amount.
        if (preference.getBoolean("securePairFlag", false) && Utils.isPinPadMaster(Utils.getModel(), context)) {
            Utils.logPrint('I', "preference.getBoolean(CommonAppPreference.syncParamLater, false)::::" + preference.getBoolean("syncParamLater", false));
            // When parameter sync was postponed, the parameters are sent first with the amount
            // instead of the request.
            if (preference.getBoolean("syncParamLater", false)) {
                sendParams(formattedAmount);
            } else {
                // With a local till pairing, the sale runs standalone even on a paired master.
                if (preference.getBoolean("localTillPair", false)) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("PinPad not connecting now, Transaction going via standalone mode").append(", ");
                    }
                    intentsToNextPage(context, Constants.DOLLAR_SIGN + formattedAmount);
                } else {
                    if (Utils.isLogRequired()) {
                        logCatList.append("PinPad").append(", ").append("Master:").append(Utils.getModel()).append(", ");
                    }
                    // Guards against sending the pinpad request twice. The flag is set before
                    // anything is sent and is never cleared in this method, so a second call falls
                    // through without action until it is reset elsewhere.
                    if (!isPinpadRequestSend) {
                        isPinpadRequestSend = true;

                        Utils.logPrint('E',"pp-2"+feeManager);
                        Utils.logPrint('E',"pp-2"+tipData);
                        Utils.logPrint('E',"pp-2"+getTransactionTitle());

                        // The break-up screen opens only when a fee or tax can be removed, and
                        // never for REFUND or PRE-AUTH. Those two titles, and cases with nothing
                        // removable, go straight to sendReq.
                        if ((BreakUpManager.getInstance().canRemoveFee(feeManager) || TaxManager.getInstance().canRemoveTax(tipData))
                                && !getTransactionTitle().equalsIgnoreCase("REFUND") && !getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                            Utils.logPrint('E',"pp-4");
                            // The dollar sign is stripped and then added once, so "12.50" and
                            // "$12.50" both give a single prefix before 12.50. Actual and summed
                            // amounts start equal before the break-up screen changes them.
                            setActualAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmount));
                            setSummedAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmount));

                            Intent breakUp = new Intent(context, BreakUpActivity.class);
                            breakUp.putExtra("navigation", "pinpadAction");
                            breakUp.putExtra("PINPAD_REQ_AMOUNT", formattedAmount);
                            // Request code 9 marks the break-up result. The cash, pre-sale list
                            // and ticket pages all share code 2.
                            startActivityForResult(breakUp, 9);
                        } else {
                            Utils.logPrint('E',"pp-44");
                            // The three false flags mean no fee, local tax or state tax has been
                            // removed.
                            sendReq(formattedAmount, false, false, false);
                        }
                    }

                }
            }
        } else {
            if (Utils.isLogRequired()) {
                logCatList.append("Standalone").append(", ");
            }
            intentsToNextPage(context, Constants.DOLLAR_SIGN + formattedAmount);
        }
    }

}
