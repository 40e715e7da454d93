package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.DotProgress;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipActivity;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import java.net.Socket;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    DAO dao = null;
    Context context;

    private FeeManager feeManager;
    private String tipLine;
    private AppCompatImageView menuIcon;
    private AppCompatImageView menuBg;
    private AppCompatTextView toolBarTitle;
    CountDownTimer networkTimer;
    private String cashTotalAmount, cardTotalAmount;
    CommonAppPreference preference;
    LocalSpinConnector spinConnector;
    AppCompatTextView spinMsgTxt;
    DotProgress dotProgress;
    private final BroadcastReceiver mMessageReceiver;


    /**
     * Picks the next screen when the tip is taken on paper. A valid amount is stored as a dollar
     * tip with tip line "0". Otherwise any tip amount is cleared and the tip line restored, except
     * on refunds.
     */
    private void moveToNextPageTipOnPaper(Tip tip, String amount) {
        Utils.logPrint('I', "moveToNextPageTipOnPaper- started");
        Intent intent = null;
        if (Utils.isValidAmount(amount)) {
            setTipAmount(Constants.DOLLAR_SIGN + amount);
            setTipLine("0");
            // The fee-type "5" shortcut applies only to txn code 1 and transaction type 1 when a
            // tip is present. It computes tax on the actual amount and skips the breakup screen.
            if (getTxnCode() == 1 && getTransactionType() == 1 && feeManager != null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                Utils.logPrint('E', "calculateTax 33");
                calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0, true);
                intent = new Intent(context, UICardPresentScreen.class);
            } else {
                if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                    checkAndSetBaseAmtForTCD();
                }
                intent = new Intent(context, BreakUpActivity.class);
            }

        } else {
            setTipAmount("");
            if (!getTransactionTitle().equals("REFUND")) {
                setTipLine(this.tipLine);

            }
            if (feeManager != null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                Utils.logPrint('E', "calculateTax 4");
                calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0, true);
                intent = new Intent(context, UICardPresentScreen.class);
            } else {
                if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                    checkAndSetBaseAmtForTCD();
                    intent = Utils.getBreakUpScreenIntent(context, feeManager, tip);
                } else {
                    // The breakup screen is shown when any fee or tax applies. That means a
                    // configured fee not yet amounted, tax enabled for this tip, or a fee amount
                    // already set. Otherwise it goes straight to card present.
                    if ((feeManager != null && feeManager.feeIsAvailable() && !Utils.checkStringValue(getFeeAmount())) || TaxManager.getInstance().isTaxEnabled(tip) || Utils.checkStringValue(getFeeAmount())) {
                        intent = Utils.getBreakUpScreenIntent(context, feeManager, tip);
                    } else {
                        intent = new Intent(context, UICardPresentScreen.class);
                    }
                }
            }
        }

        // Every branch uses request code 2, so the result handler cannot tell from the code which
        // screen returned.
        startActivityForResult(intent, 2);
    }

    /**
     * Same routing as moveToNextPageTipOnPaper, except the tip amount is not cleared when no tip
     * is given, and the tip line is restored even on refunds.
     */
    private void moveToNextPageTipOnPaperNo(Tip tip, String amount) {
        Utils.logPrint('I', "moveToNextPageTipOnPaperNo- started");
        Intent intent = null;
        if (Utils.isValidAmount(amount)) {
            setTipAmount(Constants.DOLLAR_SIGN + amount);
            setTipLine("0");
            if (getTxnCode() == 1 && getTransactionType() == 1 && feeManager != null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                Utils.logPrint('E', "calculateTax 5");
                calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0, true);
                intent = new Intent(context, UICardPresentScreen.class);
            } else {
                if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                    checkAndSetBaseAmtForTCD();
                }
                intent = new Intent(context, BreakUpActivity.class);
            }

        } else {
            setTipLine(this.tipLine);
            if (feeManager != null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                Utils.logPrint('E', "calculateTax 6");
                calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0, true);
                intent = new Intent(context, UICardPresentScreen.class);
            } else {
                // Here the cash-discount base is also set before the breakup screen whenever a fee
                // or tax applies.
                if ((feeManager != null && feeManager.feeIsAvailable() && !Utils.checkStringValue(getFeeAmount())) || TaxManager.getInstance().isTaxEnabled(tip) || Utils.checkStringValue(getFeeAmount())) {
                    if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                        checkAndSetBaseAmtForTCD();
                    }
                    intent = Utils.getBreakUpScreenIntent(context, feeManager, tip);
                } else {
                    if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                        checkAndSetBaseAmtForTCD();
                        intent = Utils.getBreakUpScreenIntent(context, feeManager, tip);
                    } else {
                        intent = new Intent(context, UICardPresentScreen.class);
                    }
                }
            }
        }
        startActivityForResult(intent, 2);
    }


    /**
     * Sets the cash-discount base amount and, except for transaction type 3, recomputes tax on it.
     * Callers check feeManager for null first; the else branch below dereferences it without a
     * check.
     */
    private void checkAndSetBaseAmtForTCD() {
        double actualAmt = Utils.getDoubleValue(getActualAmount());
        String formattedActualAmount;

        Utils.logPrint('I', "TCD moveToNextScreen getTotalCashAmount else  if : " + getTotalCashAmount());

        // A cash total already held on this screen wins, and the card total is restored with it.
        // Only when it is missing is the base recomputed from the actual amount.
        if (Utils.isValidAmount(this.cashTotalAmount)) {
            setTotalCashAmount(this.cashTotalAmount);
            setCardTotalAmount(this.cardTotalAmount);
            formattedActualAmount = getTotalCashAmount();

        } else {
            if (feeManager.isSimpleDiscountEnabled()) {
                formattedActualAmount = Utils.getFormattedStringNumber("" + this.feeManager.calculateSimpleDiscount(actualAmt));
            } else {
                formattedActualAmount = Utils.getFormattedStringNumber("" + feeManager.calculateActualAmount(actualAmt));
            }
        }

        Utils.logPrint('I', "TCD moveToNextScreen formattedActualAmount : else if" + formattedActualAmount);

        // For transaction type 3 the cash-discount amount stays equal to the actual amount and no
        // tax is recalculated.
        if (getTransactionType() == 3) {
            setCashDiscAmount(getActualAmount());
        } else {
            setCashDiscAmount(formattedActualAmount);
            // The discounted amount is taxed, and the undiscounted actual amount is passed in so
            // the tax difference can be stored as a tax fee.
            calculateTaxData(Utils.getDoubleValue(formattedActualAmount), actualAmt, false);
        }

    }


    /**
     * Routes when the tip is taken on the POS. Without a valid amount it goes to TipActivity after
     * storing the cash and card totals, so the tip screen starts from them.
     */
    private void moveToNextScreenTipOnPos(Tip tip, String amount) {
        Utils.logPrint('I', "TCD moveToNextScreenTipOnPos- started");
        Intent intent = null;
        if (!Utils.isValidAmount(amount)) {
            Utils.logPrint('I', "TCD cashTotalAmount-" + this.cashTotalAmount);
            Utils.logPrint('I', "TCD cardTotalAmount- " + this.cardTotalAmount);
            setTotalCashAmount(this.cashTotalAmount);
            setCardTotalAmount(this.cardTotalAmount);
            intent = new Intent(context, TipActivity.class);
        } else if (Utils.isValidAmount(amount)) {
            setTipAmount(Constants.DOLLAR_SIGN + amount);
            // Same fee-type "5" shortcut as the paper-tip paths, limited to txn code 1 and
            // transaction type 1.
            if (getTxnCode() == 1 && getTransactionType() == 1 && feeManager != null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                Utils.logPrint('E', "calculateTax 7");
                calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0, true);
                intent = new Intent(context, UICardPresentScreen.class);
            } else {
                if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                    checkAndSetBaseAmtForTCD();
                }
                Utils.logPrint('I', "TCD moveToNextScreen intent call : ");

                intent = Utils.getBreakUpScreenIntent(context, feeManager, tip);
            }
        } else {
            if (feeManager != null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("5")) {
                Utils.logPrint('E', "calculateTax 8");
                calculateTaxData(Utils.getDoubleValue(getActualAmount()), 0, true);
                intent = new Intent(context, UICardPresentScreen.class);
            } else {
                if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                    checkAndSetBaseAmtForTCD();
                    intent = Utils.getBreakUpScreenIntent(context, feeManager, tip);
                } else {
                    if ((feeManager != null && feeManager.feeIsAvailable() && !Utils.checkStringValue(getFeeAmount())) || TaxManager.getInstance().isTaxEnabled(tip) || Utils.checkStringValue(getFeeAmount())) {
                        if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
                            checkAndSetBaseAmtForTCD();
                        }
                        intent = new Intent(context, BreakUpActivity.class);
                    } else {
                        intent = new Intent(context, UICardPresentScreen.class);
                    }
                }
            }
        }
        startActivityForResult(intent, 2);

    }

    /**
     * Stores local and state tax values for the current tip settings. With isTaxForRP, tax is
     * taken on value alone. Otherwise tax is taken on both value and originalAmount, and the
     * difference is kept as the tax fee. A removed tax is skipped, so its earlier stored value is
     * left untouched.
     */
    private void calculateTaxData(double value, double originalAmount, boolean isTaxForRP) {

        boolean isLocalTaxRemoved = false;
        boolean isStateTaxRemoved = false;

        // Removal flags are read only in spin mode without pin pad. An exception while reading
        // keeps whichever flags were already set and carries on.
        if (getSpinMode() && !getPinPadMode()) {
            try {
                if (LocalSpinConnector.spinBuffer != null) {
                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.state_tax_removed).equalsIgnoreCase("true")) {
                        isStateTaxRemoved = true;
                    }
                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.local_tax_removed).equalsIgnoreCase("true")) {
                        isLocalTaxRemoved = true;
                    }
                }
                Utils.logPrint('E', "isLocalTaxRemoved= " + isLocalTaxRemoved);
                Utils.logPrint('E', "isStateTaxRemoved= " + isStateTaxRemoved);
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }

        // The lambda below can only capture effectively final locals, so the flags are copied
        // here.
        boolean finalIsLocalTaxRemoved = isLocalTaxRemoved;
        boolean finalIsStateTaxRemoved = isStateTaxRemoved;
        TipManager.getInstance().getTipDataFromDB(UIAmountEntryScreen.this, dao, result -> {
            if (result instanceof Tip) {
                Tip tip = (Tip) result;
                if (TaxManager.getInstance().isTaxEnabled(tip)) {
                    setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tip));
                    setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tip));
                    if (isTaxForRP) {

                        if (!finalIsLocalTaxRemoved) {
                            setLocalTax(Utils.getFormattedStringNumber(String.valueOf(TaxManager.getInstance().getLocalTax(tip, value))));

                        }
                        if (!finalIsStateTaxRemoved) {
                            setStateTax(Utils.getFormattedStringNumber(String.valueOf(TaxManager.getInstance().getStateTax(tip, value))));
                        }
                        setSummedAmount(Utils.isValidAmount(BreakUpManager.getInstance().getTotalAmount()) ? BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalAmount()) : "");
                    } else {
                        if (!finalIsLocalTaxRemoved) {
                            // Each figure is rounded for display before the subtraction. For
                            // example, 0.95 on the discounted amount and 1.00 on the original
                            // gives a local tax fee of 0.05.
                            double localTax = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getLocalTax(tip, value)));
                            double localTaxFee = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getLocalTax(tip, originalAmount)));
                            setLocalTax(String.valueOf(localTax));
                            setLocalTaxFee(String.valueOf(localTaxFee - localTax));
                        }
                        if (!finalIsStateTaxRemoved) {
                            double stateTax = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getStateTax(tip, value)));
                            double stateTaxFee = Utils.getDoubleValue(BreakUpManager.getInstance().prepareDisplayAmount(TaxManager.getInstance().getStateTax(tip, originalAmount)));
                            setStateTax(String.valueOf(stateTax));
                            setStateTaxFee(String.valueOf(stateTaxFee - stateTax));

                        }

                    }
                }
            }
        });

    }


    /**
     * Only one network timer runs at a time. Any existing one is cancelled before a new one
     * starts.
     */
    private void startSpinNetworkTimer() {
        Utils.logPrint('E', "startSpinNetworkTimer-" + networkTimer);
        if (networkTimer != null) {
            Utils.logPrint('E', "startSpinNetworkTimer-1-" + networkTimer);
            networkTimer.cancel();
            networkTimer = null;
        }
        Utils.logPrint('E', "startSpinNetworkTimer-2-" + networkTimer);

        // The connection attempt happens in onFinish, three seconds after start.
        networkTimer = new CountDownTimer(3000, 3000) {
            public void onTick(long millisUntilFinished) {
                Utils.logPrint('I', "onTick:::startNetworkTimer");
                // Assumes context is an Activity. The timer stops itself once that activity is
                // destroyed.
                if (context == null || (context != null && ((Activity) context).isDestroyed())) {
                    networkTimer.cancel();
                }

            }

            public void onFinish() {
                Utils.logPrint('I', "onFinish:::startNetworkTimer");
                // Opening a socket on the main thread is not allowed on Android, so the connect
                // runs on a worker thread.
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            if (getPinPadMode()) {
                                // Pin pad mode connects to the master device at the stored address
                                // on port 9001.
                                socket = new Socket(preference.getString("masterIpAddr", ""), 9001);

                            } else {
                                // If context is null, socket is not reassigned, and the check
                                // below sees whatever it held before.
                                if (context != null) {
                                    Utils.logPrint('I', "UI amount startNetworkTimer");
                                    CommonAppPreference preference = new CommonAppPreference(context);
                                    if (Utils.checkStringValue(preference.getString("SPIN_PROXY_URL", "")) && Utils.checkStringValue(preference.getString("SPIN_PROXY_PORT", ""))) {
                                        Utils.logPrint('I', "UI amount startNetworkTimer new Socket if condition");

                                        // A non-numeric stored port makes parseInt throw. That is
                                        // handled by the same catch as a failed connect.
                                        socket = new Socket(preference.getString("SPIN_PROXY_URL", ""), Integer.parseInt(preference.getString("SPIN_PROXY_PORT", "")));
                                    } else {
                                        Utils.logPrint('I', "UI amount startNetworkTimer new Socket else condition");

                                        socket = new Socket("gateway.example", 48777);

                                    }
                                }
                            }
                            if (socket != null && socket.isConnected()) {
                                Utils.logPrint('I', "UI Amount connected:::startNetworkTimer socket connected ");

                                // Views are only touched on the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        spinMsgTxt.setText(getString(R.string.listenfortxn));
                                        dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));

                                        // A spin connection is started only when none exists or it
                                        // is not connected. This keeps a success from opening a
                                        // second one.
                                        if (spinConnector == null || (spinConnector != null && !LocalSpinConnector.isConnected())) {
                                            Utils.logPrint('I', "UI Amount connected:::startNetworkTimer socket connected inside spinConnector not connected ");

                                            // The accept flag is set before processSpinConnection
                                            // runs.
                                            preference.putBoolean("spinAcceptFlag", true);
                                            Utils.logPrint('I', "UI Amount connected:::startNetworkTimer processSpinConnection start ");
                                            processSpinConnection("IDLE/S_SPIN_N_TIMER/T-108");

                                        }
                                    }
                                });

                            }

                        } catch (Exception e) {

                            Utils.logPrint('E', Utils.stackTraceToString(e));
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    Utils.logPrint('I', " Network timer exception socket");
                                    // Pin pad mode waits for the master, and other modes wait for
                                    // the connection. Both show a red dot.
                                    if (getPinPadMode()) {

                                        spinMsgTxt.setText(getString(R.string.waitformaster));
                                    } else {
                                        Utils.logPrint('I', "Network timer waitforconnection socket");

                                        spinMsgTxt.setText(getString(R.string.waitforconnection));
                                    }

                                    dotProgress.setmDotColor(getResources().getColor(R.color.red));

                                    // Only non-pin-pad mode retries. It restarts the timer, so
                                    // attempts repeat every three seconds until one succeeds. Pin
                                    // pad mode stops after the first failure.
                                    if (!getPinPadMode()) {
                                        Utils.logPrint('I', " Network timer exception restart startSpinNetworkTimer");
                                        startSpinNetworkTimer();


                                    }

                                }
                            });

                        }

                    }
                }).start();
            }
        }.start();

    }


    /**
     * Margins are in pixels. Start margin 160 leaves room for the menu icon; 10 is used when it is
     * hidden.
     */
    private void setMenuVisiblity(Boolean visible) {
        if (visible) {
            // In elegant mode the menu background stays hidden even when the menu is shown.
            menuBg.setVisibility((Constants.IS_ELEGANT) ? View.GONE : View.VISIBLE);
            menuIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.setMarginStart(160);
            param.topMargin = 35;
            param.bottomMargin = 35;
            toolBarTitle.setLayoutParams(param);
        } else {
            menuBg.setVisibility(View.GONE);
            menuIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.setMarginStart(10);
            param.topMargin = 35;
            param.bottomMargin = 35;
            toolBarTitle.setLayoutParams(param);

        }

    }

    /**
     * Register for broadcasts
     */

    private void registerLocalBroadcastReceiver() {
        // LocalBroadcastManager delivers only within this process. Each register should be paired
        // with unRegisterLocalBroadcastReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("autoSettlementReceiver"));
    }

    private void unRegisterLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
