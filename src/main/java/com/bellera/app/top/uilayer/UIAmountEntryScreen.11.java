package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuElegant;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.ebt.EBTManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.settings.MenuPasswordActivity;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    CommonAppPreference preference;
    private AppCompatEditText amountEntryEdt;
    private AppCompatImageView spinLogo, wifiIcon, closeFavourites, spinBackIcon;
    private BottomNavigationView bottomNavigationView;
    private BottomSheetBehavior favSheetBehavior = null;
    private TransactionInfo transactionInfo;
    private FanMenuView fanMenuView;
    private FanMenuElegant fanMenuElegant;
    private AppCompatTextView dollorSign, toolBarTitle;
    private AppCompatImageView menuIcon;
    Activity activity;
    private CardView cardBatch, cardAdjustTip, cardUpgrade;
    private CardView reprintReceiptCard, cardPreSale, cardReports, cardGift, cardCash;
    private RelativeLayout idleScreenRelative;
    private LinearLayout amountLinear;
    private AppCompatTextView prefixBracketTxt, suffixBracketTxt;
    private boolean isSettingSelected;
    private boolean click_singleActivity;
    LocalSpinConnector spinConnector;
    LocalSpinConnector localSpinConnector_obj;
    private boolean isConnProcessStarted;
    boolean spinBypassFlag = false;
    LinearLayout spinBypassLinear;
    ScreenTimeOut screenTimeOut;
    WeakReference<LocalSpinConnector> localSpinConnector;
    /**
     * Static, so every instance of this screen shares one value; it is set true on the spin back
     * icon and false before leaving for settings, support or a spin bypass.
     */
    public static boolean onDestroy_status = false;

    //------------------------------------------ Refund Start--------------------------------------------------

    private void changeTitleToRefund() {
        toolBarTitle.setText(getResources().getString(R.string.REFUND));
        // The tag holds a fixed mode string next to the localized title text.
        toolBarTitle.setTag("REFUND");
        amountEntryEdt.setTextColor(getResources().getColor(R.color.red));
        dollorSign.setTextColor(getResources().getColor(R.color.red));
        toolBarTitle.setTextColor(getResources().getColor(R.color.red));
    }

    //-------------------------------------------- Refund End---------------------------------------------------

    //------------------------------------------- Pre-Auth Start--------------------------------------------------

    private void changeTitleToPreAuth() {
        toolBarTitle.setText(getResources().getString(R.string.PRE_AUTH));
        toolBarTitle.setTag("PRE-AUTH");
        amountEntryEdt.setTextColor(getResources().getColor(R.color.blue_dark1));
        dollorSign.setTextColor(getResources().getColor(R.color.blue_dark1));
        toolBarTitle.setTextColor(getResources().getColor(R.color.blue_dark1));
    }

    //-------------------------------------------- Pre-Auth End---------------------------------------------------

    //------------------------------------------------- Ticket Start-----------------------------------------------

    private void changeTitleToTicket() {
        toolBarTitle.setText(getResources().getString(R.string.TICKET));
        toolBarTitle.setTag("TICKET");
        amountEntryEdt.setTextColor(getResources().getColor(R.color.green_light1));
        dollorSign.setTextColor(getResources().getColor(R.color.green_light1));
        toolBarTitle.setTextColor(getResources().getColor(R.color.green_light1));
    }

    //-------------------------------------------------- Ticket End--------------------------------------------

    private void enableRefundBracketsToAmount(boolean state) {
        // Colours are set only when showing the brackets; hiding them leaves the dollar sign
        // colour as it is, so callers reset it themselves before passing false.
        if (state) {
            prefixBracketTxt.setTextColor(getResources().getColor(R.color.red));
            dollorSign.setTextColor(getResources().getColor(R.color.red));
            suffixBracketTxt.setTextColor(getResources().getColor(R.color.red));
        }
        prefixBracketTxt.setVisibility(state ? View.VISIBLE : View.GONE);
        suffixBracketTxt.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the screen to sale and puts Refund back into fan menu slot two, with the coloured
     * icon in the elegant layout.
     */
    private void clearRefundMode() {
        setTransactionTitle("SALE");
        toolBarTitle.setText(getResources().getString(R.string.SALE));
        toolBarTitle.setTag("SALE");
        toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
        dollorSign.setTextColor(getResources().getColor(R.color.black));
        amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
        enableRefundBracketsToAmount(false);

        if (Constants.IS_ELEGANT)
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
        else
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));

        checkForCalculatorIcon();
    }

    private void clearPreAuthMode() {
        setTransactionTitle("SALE");
        toolBarTitle.setText(getResources().getString(R.string.SALE));
        toolBarTitle.setTag("SALE");
        amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
        toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
        dollorSign.setTextColor(getResources().getColor(R.color.black));
        enableRefundBracketsToAmount(false);

        if (Constants.IS_ELEGANT)
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
        else
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));

        checkForCalculatorIcon();
    }

    private void clearTicketMode() {
        setTransactionTitle("SALE");
        toolBarTitle.setText(getResources().getString(R.string.SALE));
        toolBarTitle.setTag("SALE");
        amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
        toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
        dollorSign.setTextColor(getResources().getColor(R.color.black));
        enableRefundBracketsToAmount(false);

        if (Constants.IS_ELEGANT)
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));
        else
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
    }

    /**
     * Wrapped in runOnUiThread so it can be called from background threads; on a pin pad slave the
     * title and menu are left untouched.
     */
    private void setToDefaultFanViewMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isPinPadSlave(context))
                    return;

                setTransactionTitle("SALE");
                toolBarTitle.setText(getResources().getString(R.string.SALE));
                toolBarTitle.setTag("SALE");
                amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
                toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
                dollorSign.setTextColor(getResources().getColor(R.color.black));
                enableRefundBracketsToAmount(false);

                // Restores all three mode slots of the fan menu at once, unlike the single-mode
                // clear methods.
                if (Constants.IS_ELEGANT) {
                    setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
                    setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
                    setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));
                } else {
                    setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));
                    setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));
                    setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
                }
            }
        });

    }

    private void setUpBottomNavigationMenu() {
        // Makes group 0 non-checkable, so no bottom bar item stays highlighted and each tap acts
        // like a button.
        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
        bottomNavigationView.getMenu().findItem(R.id.nmi_favourites).setEnabled(true);
        bottomNavigationView.getMenu().findItem(R.id.nmi_customer_support).setEnabled(true);
        // A null tint list keeps the icons' own colours instead of the theme tint.
        bottomNavigationView.setItemIconTintList(null);


        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.nmi_settings) {
                    onDestroy_status = false;
                    // Blocks a second password screen from repeated taps while this flag stays
                    // set.
                    if (!isSettingSelected) {
                        isSettingSelected = true;
                        intentsToPasswordWithConstant(context, "SETTING", "");
                    }
                } else if (itemId == R.id.nmi_favourites) {
                    // While the favourites sheet is open in spin mode, spin requests are not
                    // accepted; closing the sheet sets the flag back to true.
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                    enableTagEditTextLayout(false);
                    openFavBottomSheet();
                    if (getSpinMode()) {
                        preference.putBoolean("spinAcceptFlag", false);
                    }
                } else if (itemId == R.id.nmi_customer_support) {
                    onDestroy_status = false;
                    intentsToCustomerSupport(context);
                }
                // Every item reports handled, including ids not matched above.
                return true;
            }
        });
    }

    private void setClickListeners() {

        menuIcon.setOnClickListener(v -> {
            // The fan menu opens only when spin mode is off, or in pin pad mode on a master
            // device.
            if (!getSpinMode() || ((getPinPadMode() && Utils.isPinPadMaster(Utils.getModel(), context)))) {

                // An expanded favourites sheet is collapsed and its timeout stopped first; opening
                // the fan menu then restarts the timeout.
                if (favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    favSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    stopScreenTimeOutThread();
                }

                if (Constants.IS_ELEGANT) {
                    // Nothing happens if the fan menu is already visible, so the timeout is not
                    // restarted by repeated taps.
                    if (fanMenuElegant.getVisibility() == View.GONE) {
                        fanMenuElegant.setVisibility(View.VISIBLE);
                        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                    }
                } else {
                    if (fanMenuView.getVisibility() == View.GONE) {
                        fanMenuView.setVisibility(View.VISIBLE);
                        enableTagEditTextLayout(false);
                        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                    }
                }
            }
        });

        wifiIcon.setOnClickListener(v -> intentsToNetworkPage(context));

        cardBatch.setOnClickListener(view -> settlementFlow());

        cardAdjustTip.setOnClickListener(view -> tipAdjustFlow());

        cardUpgrade.setOnClickListener(v -> upGradeAppFlow());

        closeFavourites.setOnClickListener(view -> {
            closeFavBottomSheet();
            if (getSpinMode()) {
                preference.putBoolean("spinAcceptFlag", true);
            }
        });

        reprintReceiptCard.setOnClickListener(view -> {
            // Before leaving for another screen in spin mode, spin requests are refused and any
            // buffered spin data is dropped.
            if (getSpinMode()) {
                preference.putBoolean("spinAcceptFlag", false);
                LocalSpinConnector.spinBuffer = null;
            }
            intentsToRePrintReceipt(context);
        });

        cardReports.setOnClickListener(view -> reportsFlow());

        cardPreSale.setOnClickListener(view -> {
            if (getSpinMode()) {
                preference.putBoolean("spinAcceptFlag", false);
                LocalSpinConnector.spinBuffer = null;
            }
            intentsToPreSalePage();
        });

        cardGift.setOnClickListener(view -> giftFlow());

        cardCash.setOnClickListener(view -> {
            if (getSpinMode()) {
                preference.putBoolean("spinAcceptFlag", false);
                LocalSpinConnector.spinBuffer = null;
            }
            closeFavBottomSheet();
            showEBTAlert();
        });


        spinBypassLinear.setOnClickListener(v -> bypassSpin());

        spinBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logPrint('I', "spinBackIcon  setUpSpinLayout");
                // The timeout is stopped and the spin connector rebuilt on the UI thread before
                // the spin layout is shown again.
                onDestroy_status = true;
                click_singleActivity = false;
                stopScreenTimeOutThread();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "spin enable");
                        // localSpinConnector_obj holds the only strong reference, so the weak
                        // reference below cannot be cleared while this screen keeps that field.
                        localSpinConnector_obj = new LocalSpinConnector();
                        localSpinConnector = new WeakReference<>(localSpinConnector_obj);
                        spinBypassFlag = false;
                        setToDefault();
                        setUpSpinLayout("IDle/BACK_CLICK/T-105");
                    }
                });
            }
        });

        spinLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bypass password is offered only while the bypass button is hidden; returning
                // false leaves the long press unconsumed, so a normal click can still follow it.
                if (spinBypassLinear != null && spinBypassLinear.getVisibility() == View.GONE)
                    showPasswordScreen("SPIN_BYPASS");
                return false;
            }
        });

    }

    private void bypassSpin() {
        Utils.logPrint('I', "spinBypassLinear");
        onDestroy_status = false;
        click_singleActivity = false;
        isConnProcessStarted = false;
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        clearCustTagbuffer();
        // Connector and socket teardown runs off the UI thread. Any failure, including a connector
        // already nulled by an earlier bypass or a cleared weak reference, is only logged, and the
        // UI switch below still runs.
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
                    spinConnector = null;
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        }).start();

        // Posted without waiting for the teardown thread, so the screen can already be in sale
        // mode while the spin socket is still closing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinBypassFlag = true;
                preference.putBoolean("spinAcceptFlag", false);
                setSpinMode(false);
                // Transaction details are kept whenever getReversal() is non-zero.
                if (getReversal() == 0) {
                    clearTransactionDetails();
                }
                setUpMenuIcon();
                setMenuVisiblity(true);
                setEditTxtDefaultValue();
                amountLinear.setVisibility(View.VISIBLE);
                toolBarTitle.setText(getString(R.string.sale));
                toolBarTitle.setTag("SALE");
                amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
                toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
                dollorSign.setTextColor(getResources().getColor(R.color.black));
                adaptToSaleMode();
                amountEntryEdt.requestFocus();
                idleScreenRelative.setVisibility(View.GONE);
                spinBypassLinear.setVisibility(View.GONE);
                spinBackIcon.setVisibility(View.VISIBLE);
                checkForCalculatorIcon();
            }

        });
    }


    /**
     * Only the positive button acts, running the spin bypass; the dialog can be cancelled and
     * closes by itself after the popup timeout.
     */
    private void showConfirmationDialog(String title, String des) {
        PopUpDialog res_popUpDialog = new PopUpDialog(UIAmountEntryScreen.this);
        int colorCode = Utils.getColorCodeFromAttr(UIAmountEntryScreen.this, com.google.android.material.R.attr.colorPrimary);
        res_popUpDialog.setTitle(title, this.getResources().getColor(R.color.white), colorCode);
        res_popUpDialog.setContent(des, this.getResources().getColor(R.color.black), this.getResources().getColor(R.color.white));
        res_popUpDialog.setPosButtonTxt(this.getResources().getString(R.string.YES), this.getResources().getColor(R.color.white), this.getResources().getColor(R.color.green_light));
        res_popUpDialog.setNegButtonTxt(this.getResources().getString(R.string.dialog_no_button), this.getResources().getColor(R.color.white), this.getResources().getColor(R.color.red));
        res_popUpDialog.setButtonPosition(1001);
        res_popUpDialog.setHighLightPositiveBtn(true);
        res_popUpDialog.setHighLightNegativeBtn(true);
        res_popUpDialog.setAlertBackgroundColor(colorCode);
        res_popUpDialog.setCancellable(true);
        // The lifetime callback has no action; expiry just closes the dialog.
        res_popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isCommunication) {
            }
        });

        res_popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                bypassSpin();
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });
        res_popUpDialog.showPopUpDialog();
    }


    /**
     * The title goes under the key "Tittle", so the password screen must read that exact spelling;
     * request code 4 marks this result.
     */
    private void showPasswordScreen(String title) {
        Intent intent = new Intent(context, MenuPasswordActivity.class);
        Bundle sup = new Bundle();
        sup.putString("Tittle", title);
        intent.putExtras(sup);
        startActivityForResult(intent, 4);
    }

    /**
     * The screen timeout is stopped while the EBT choice is shown; a result that is not a String
     * is ignored and the timeout stays stopped.
     */
    private void showEBTAlert() {
        stopScreenTimeOutThread();
        EBTManager.choiceAlertForEBT(activity, false, false, isCommunication -> {

            if (isCommunication instanceof String) {
                String ebtBalanceType = (String) isCommunication;

                // Food and cash balance inquiries differ only in the cash advance value, "" for
                // food and "0.00" for cash; both use the default amount, type 3 and code 24.
                if (ebtBalanceType.equalsIgnoreCase("ebt_food")) {

                    new TransactionManager(context).getInstance(context).setAvailableTxnMode(transactionInfo);
                    setCashAdvance("");
                    setTransactionTitle("EBT BALANCE INQUIRY");
                    setActualAmount(Constants.DEFAULT_AMOUNT);
                    setSummedAmount(Constants.DEFAULT_AMOUNT);
                    setTransactionType(3);
                    setTxnCode(24);
                    intentsToCardPage();

                } else if (ebtBalanceType.equalsIgnoreCase("ebt_cash")) {

                    new TransactionManager(context).getInstance(context).setAvailableTxnMode(transactionInfo);
                    setCashAdvance("0.00");
                    setTransactionTitle("EBT BALANCE INQUIRY");
                    setActualAmount(Constants.DEFAULT_AMOUNT);
                    setSummedAmount(Constants.DEFAULT_AMOUNT);
                    setTransactionType(3);
                    setTxnCode(24);
                    intentsToCardPage();

                } else {
                    // Any other choice returns to the default screen, restarts the timeout and
                    // lets spin requests in again.
                    setToDefault();
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                    if (getSpinMode()) {
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                }
            }
        });
    }


    private void upGradeAppFlow() {
        closeFavBottomSheet();
        if (getSpinMode()) {
            preference.putBoolean("spinAcceptFlag", false);
            LocalSpinConnector.spinBuffer = null;
        }
        // A password-protected upgrade goes through the password screen first; otherwise the
        // update screen opens directly under request code 2.
        if (new TransactionManager(context).getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "UPGRADE APP"))
            intentsToPasswordWithConstant(context, "UPGRADE APP", "");
        else
            startActivityForResult(new Intent(context, UIUpdateAppScreen.class), 2);
    }
}
