package com.bellera.app.top.uilayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.gift.GiftListener;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.gift.GiftParamManager;
import com.bellera.app.top.uilayer.gift.MenuListObject;
import com.bellera.app.top.uilayer.gift.UIGiftAmountEntryActivity;
import com.bellera.app.top.uilayer.gift.UIPointsActivity;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Amount entry screen that routes to reports, settlement, tip adjust, cash and gift or loyalty
 * flows. It also drives the logo and bottom panel display and the idle screen timer.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {


    private ScreenTimer screenTimer;

    int uicount;

    MyThread th;

    private TransactionInfo transactionInfo;

    Context context;

    CommonAppPreference preference ;

    private Integration integration;

    private LinearLayout amountLinear, amountViewLinear;
    private RelativeLayout logoLinear;
    private AppCompatImageView isoLogoImgView, calculatorIcon;
    private BottomNavigationView bottomNavigationView;

    String filePath;

    Executor ex;

    /**
     * This flag is static, so every instance shares it. It is reset to false before the gift,
     * points and card screens are started.
     */
    public static boolean onDestroy_status=false;
    DAO dao = null;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;


    private void checkForCalculatorIcon() {
        // The calculator icon is never shown on a pin pad slave. This method only ever makes it
        // visible and never hides it.
        if (!Utils.isPinPadSlave(context)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (preference.getBoolean("calculatorEnabled", false)) {
                        calculatorIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void reportsFlow() {
        //when spin mode is enable then accept flag and spinBuffer are  reset
        if (BaseActivity.getSpinMode()) {
            preference.putBoolean("spinAcceptFlag", false);
            LocalSpinConnector.spinBuffer = null;
        }
        closeFavBottomSheet();
        intentsToReportsPage();

    }

    private void settlementFlow() {
        // The favourites sheet is closed and spin acceptance cleared before the network check.
        // Acceptance is turned back on if the check fails.
        closeFavBottomSheet();
        //when spin mode is enable then accept flag and spinBuffer are  reset
        if (BaseActivity.getSpinMode()) {
            preference.putBoolean("spinAcceptFlag", false);
            LocalSpinConnector.spinBuffer = null;
        }
        if (Utils.isNetWorkConnected()) {
            checkForTransaction();
        } else {
            // if spin mode is ON then set the accept flag back to true.
            if (BaseActivity.getSpinMode()) {
                // Only the accept flag is restored when the network is down. spinBuffer stays null
                // either way.
                preference.putBoolean("spinAcceptFlag", true);
            }
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again),Toast.LENGTH_SHORT).show();
        }

    }

    private void tipAdjustFlow() {
        //when spin mode is enable then accept flag and spinBuffer are  reset
        if (BaseActivity.getSpinMode()) {
            preference.putBoolean("spinAcceptFlag", false);
            LocalSpinConnector.spinBuffer = null;
        }
        TransactionManager theManager = new TransactionManager(context).getInstance(context);
        boolean passwordProtection = theManager.menuPasswordProtectionAvailable(transactionInfo, "TIP ADJUST");

        checkTransactionForTipadjust(passwordProtection);
    }

    private void cashFlow() {
        closeFavBottomSheet();
        TransactionManager theManager = new TransactionManager(context).getInstance(context);
        boolean passwordProtection = theManager.menuPasswordProtectionAvailable(transactionInfo, "CASH");

        // When a password is required, spin acceptance is left untouched and the password screen
        // handles CASH.
        if(passwordProtection) {
            intentsToPasswordWithConstant(context, "CASH", "");
        }
        else{
            //when spin mode is enable then accept flag and spinBuffer are  reset
            if (BaseActivity.getSpinMode()) {
                preference.putBoolean("spinAcceptFlag", false);
                LocalSpinConnector.spinBuffer = null;
            }
            intentsToCashPage();
        }
    }

    private void giftFlow() {
        // Gift needs a network connection. Spin acceptance is cleared later in openMenuList, not
        // here.
        if (Utils.isNetWorkConnected()) {
            TransactionManager theManager = new TransactionManager(context).getInstance(context);
            boolean passwordProtection = theManager.menuPasswordProtectionAvailable(transactionInfo, "GIFT");
            if (passwordProtection) {
                intentsToPasswordWithConstant(context, "GIFT", "");
            } else {
                setEditTxtDefaultValue();
                closeFavBottomSheet();
                openMenuList();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears old log lines, disables card reading, then shows the gift menu. It routes on the mode
     * of choice and the item name, both compared without case.
     */
    private void openMenuList() {
        clearLogs();
        if (BaseActivity.getSpinMode()) {
            Utils.logPrint('I', "openMenuList - accept flag set false");
            preference.putBoolean("spinAcceptFlag", false);
            LocalSpinConnector.spinBuffer = null;
        }

        TransactionManager theTxnManager = new TransactionManager(context).getInstance(context);
        theTxnManager.setAvailableTxnMode(transactionInfo);
        theTxnManager.setAvailableTxnData(transactionInfo);

        // Chip and tap reading are turned off before the gift menu is shown and stay off until
        // another screen takes over.
        setChipEnabled(false);
        setTapEnabled(false);

        // The menu and its callbacks run on the UI thread because they show dialogs and start
        // activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiftManger.getInstance().checkAndShowMenus(context, integration, dao, new GiftListener() {
                    @Override
                    public void getData(Object listObject) {
                        if (listObject instanceof MenuListObject) {
                            if (Utils.isLogRequired()) {
                                // The screen header is written only once per log buffer. If it is
                                // missing, both buffers are cleared first so that the header
                                // begins them.
                                if (!logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")) {
                                    clearLogs();
                                    logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                                    txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                                }
                                logCatList.append(context.getResources().getString(R.string.gift_loyalty_title)).append(", ");
                                txnFlowLogList.append(context.getResources().getString(R.string.gift_loyalty_title)).append(", ");
                            }
                            MenuListObject menuListObject = (MenuListObject) listObject;
                            if (Utils.isLogRequired()) {
                                logCatList.append("Action ").append(menuListObject.getName()).append(", ");
                                txnFlowLogList.append("Action ").append(menuListObject.getName()).append(", ");
                            }
                            setTransactionTitle(menuListObject.getName());
                            BaseActivity.setGiftMode(true);
                            // For GIFT_AND_LOYALTY, a second prompt picks GIFT or LOYALTY, and
                            // that choice decides which screen each menu item opens.
                            if (menuListObject.getModeNameOfChoice().equalsIgnoreCase("GIFT_AND_LOYALTY")) {
                                GiftManger.getInstance().showGiftModeName(new GiftListener() {
                                    @Override
                                    public void getData(Object object) {
                                        if (object instanceof String) {
                                            String modeName = (String) object;
                                            setGiftModeName(modeName);
                                            if (Utils.isLogRequired()) {
                                                logCatList.append("Choice: ").append("Action ").append(modeName).append(", ");
                                                txnFlowLogList.append("Choice: ").append("Action ").append(modeName).append(", ");
                                            }
                                            if (menuListObject.getName().equalsIgnoreCase("Activation") ||
                                                    menuListObject.getName().equalsIgnoreCase("Add value")) {
                                                if (modeName.equalsIgnoreCase("GIFT")) {
                                                    intentsToGiftAmountEntryPage();
                                                } else {
                                                    //start points program
                                                    intentsToPointsPage();
                                                }
                                            }
                                            else if(menuListObject.getName().equalsIgnoreCase("Deactivate card")||
                                                    menuListObject.getName().equalsIgnoreCase("Balance inquiry")){
                                                if (modeName.equalsIgnoreCase("GIFT")) {
                                                    // A gift card uses transaction type 7 with
                                                    // Constants.DEFAULT_AMOUNT, while a loyalty card
                                                    // uses type 6 with "0". Both the summed and actual
                                                    // amounts must be set together.
                                                    setTransactionType(7);
                                                    BaseActivity.setSummedAmount(Constants.DEFAULT_AMOUNT);
                                                    BaseActivity.setActualAmount(Constants.DEFAULT_AMOUNT);
                                                } else {
                                                    setTransactionType(6);
                                                    BaseActivity.setSummedAmount("0");
                                                    BaseActivity.setActualAmount("0");
                                                }
                                                if (Utils.isLogRequired()) {
                                                    // The card screen does not save the attempt log
                                                    // itself, unlike the gift amount and points screens,
                                                    // so the log is written here before it opens. The
                                                    // same applies to the other intentsToCardPage calls.
                                                    new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                                                }
                                                intentsToCardPage();
                                            }
                                            else if (menuListObject.getName().equalsIgnoreCase("CARD ISSUANCE")) {
                                                if (modeName.equalsIgnoreCase("GIFT")) {
                                                    intentsToGiftAmountEntryPage();
                                                } else {
                                                    //start points program
                                                    intentsToPointsPage();
                                                }
                                            }
                                            else if(menuListObject.getName().equalsIgnoreCase("Void"))
                                            {
                                                BaseActivity.setSummedAmount(Constants.DEFAULT_AMOUNT);
                                                BaseActivity.setActualAmount(Constants.DEFAULT_AMOUNT);
                                                // Void discards the collected log lines instead of
                                                // saving them as an attempt log.
                                                clearLogs();
                                                intentsToVoidPage();
                                            }
                                            else if(menuListObject.getName().equalsIgnoreCase("Replace"))
                                            {

                                                String typeMode =(GiftParamManager.getInstance().getGiftType(integration));

                                                // Only gift type "3" sends Replace through amount or
                                                // points entry. Any other type goes straight to the
                                                // card page with the default amount.
                                                if(typeMode.equalsIgnoreCase("3")) {

                                                    if (modeName.equalsIgnoreCase("GIFT")) {

                                                        intentsToGiftAmountEntryPage();
                                                    } else {
                                                        //start points program
                                                        intentsToPointsPage();
                                                    }
                                                }
                                                else
                                                {
                                                    BaseActivity.setSummedAmount(Constants.DEFAULT_AMOUNT);
                                                    BaseActivity.setActualAmount(Constants.DEFAULT_AMOUNT);

                                                    if (Utils.isLogRequired()) {
                                                        new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                                                    }
                                                    intentsToCardPage();
                                                }
                                            }
                                           else if(menuListObject.getName().equalsIgnoreCase("Return")){
                                                if (modeName.equalsIgnoreCase("GIFT")) {
                                                    intentsToGiftAmountEntryPage();
                                                } else {
                                                    //start points program
                                                    intentsToPointsPage();
                                                }
                                            }
                                        }
                                    }
                                }, context);
                            } else if (menuListObject.getModeNameOfChoice().equalsIgnoreCase("GIFT")) {
                                // In plain gift mode, only the items listed here lead anywhere.
                                // Any other item name leaves the screen as it is.
                                setGiftModeName("GIFT");
                                if (menuListObject.getName().equalsIgnoreCase("Add value") ||
                                        menuListObject.getName().equalsIgnoreCase("Activation")|| menuListObject.getName().equalsIgnoreCase("Return")||
                                        menuListObject.getName().equalsIgnoreCase("Store Credit")) {
                                    intentsToGiftAmountEntryPage();
                                } else {
                                    if(menuListObject.getName().equalsIgnoreCase("Balance inquiry")|| menuListObject.getName().equalsIgnoreCase("Deactivate card")) {
                                        BaseActivity.setSummedAmount(Constants.DEFAULT_AMOUNT);
                                        BaseActivity.setActualAmount(Constants.DEFAULT_AMOUNT);
                                        if (Utils.isLogRequired()) {
                                            new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                                        }
                                        intentsToCardPage();
                                    }
                                }
                            } else if (menuListObject.getModeNameOfChoice().equalsIgnoreCase("LOYALTY")) {
                                // In loyalty mode every handled item opens the points page with
                                // mode name LOYALTY.
                                if (menuListObject.getName().equalsIgnoreCase("Add points") ||
                                        menuListObject.getName().equalsIgnoreCase("Redeem") ||
                                        menuListObject.getName().equalsIgnoreCase("Use points") ||
                                        menuListObject.getName().equalsIgnoreCase("Return")) {
                                    setGiftModeName("LOYALTY");
                                    intentsToPointsPage();
                                }
                                else if(menuListObject.getName().equalsIgnoreCase("SALE")){
                                    setGiftModeName("LOYALTY");
                                    intentsToPointsPage();
                                }
                            } else {
                                // If no mode matches, nothing navigates and chip and tap stay
                                // disabled from openMenuList.
                                Utils.logPrint('E', "Unmatched mode name");
                            }
                        } else {
                            // Anything other than a MenuListObject clears the transaction, and in
                            // spin mode turns acceptance back on. A menu choice that leads nowhere
                            // keeps spin acceptance off.
                            clearTransactionDetails();
                            //if spin mode is ON then set the accept flag back to true.
                            if (BaseActivity.getSpinMode()) {
                                preference.putBoolean("spinAcceptFlag", true);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * This repeats the mode and data setup from openMenuList, because each screen launch may come
     * from a later callback.
     */
    private void setGiftTransactionModeAndData() {
        TransactionManager theTxnManager = new TransactionManager(context).getInstance(context);
        theTxnManager.setAvailableTxnMode(transactionInfo);
        theTxnManager.setAvailableTxnData(transactionInfo);

        setChipEnabled(false);
        setTapEnabled(false);
    }

    /**
     * checks and displays logo on amount entry page
     *
     * @param isTyping is true if user is entering amount in amount edit text
     */
    public void displayLogo(boolean isTyping) {

        Utils.logPrint('I',"logoCheck displayLogo isTyping : " + isTyping);

        // In split mode the typing state is ignored, so the logo can replace the amount view even
        // while an amount is being typed.
        if(preference!=null && preference.getString("split_mode_enable_app","").equals("1")) {
            isTyping = false;
        }
        Utils.logPrint('I',"logoCheck displayLogo isTyping : " + isTyping);

        if (!isTyping) {
            Utils.logPrint('I',"logoCheck displayLogo isTyping : " + isTyping);

            // The logo is shown only when CUST_LOGO is "1" and filePath passes
            // Utils.checkStringValue. Otherwise the amount view is shown.
            if (screenTimer!= null && Utils.checkStringValue(screenTimer.getCUST_LOGO()) && screenTimer.getCUST_LOGO().equalsIgnoreCase("1")
                    && Utils.checkStringValue(filePath)) {
                Utils.logPrint('E',"logoCheck displayLogo logo enabled");

                // Views are switched only when the other layout is currently on screen, so
                // repeated calls do not re-toggle anything.
                if (isoLogoImgView.getVisibility() == View.GONE) {
                    Utils.logPrint('I',"logoCheck displayLogo isoLogoImgView visible");
                    amountViewLinear.setVisibility(View.GONE);
                    logoLinear.setVisibility(View.VISIBLE);
                    isoLogoImgView.setVisibility(View.VISIBLE);

                }

            } else {
                if (amountViewLinear.getVisibility() == View.GONE) {

                    Utils.logPrint('I',"logoCheck amountViewLinear visible");
                    amountViewLinear.setVisibility(View.VISIBLE);
                    logoLinear.setVisibility(View.GONE);
                    isoLogoImgView.setVisibility(View.GONE);

                }

            }
        } else {
            if (amountViewLinear.getVisibility() == View.GONE) {

                Utils.logPrint('I',"logoCheck amountViewLinear visible");
                amountViewLinear.setVisibility(View.VISIBLE);
                logoLinear.setVisibility(View.GONE);
                isoLogoImgView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hides bottom navigation panel on amount entry page
     */
    private void slideDownBottomNavigationPanel() {
    // panelHeight is always 0, so the panel moves down by exactly its own height. For example, a
    // 56 px panel ends at translationY 56.
    int panelHeight=0;
        Utils.logPrint('I',"slide down -----"+preference.getString("split_mode_enable_app",""));


            String string1 = preference.getString("split_mode_enable_app", "");
            if (string1.isEmpty() || string1 == null)
                string1 = "0";

            // An empty split mode preference counts as "0". The panel only slides while split mode
            // is off and the amount layout is visible.
            if (string1.equals("0")) {
                //if amount page is opened and not split mode on
                if (amountLinear.getVisibility() == View.VISIBLE) {
                    Utils.logPrint('I',"logoCheck slideDownBottomNavigationPanel");
                    // This animates on the caller's thread, unlike slideUpBottomNavigationPanel,
                    // which posts to the UI thread itself.
                    bottomNavigationView.animate().translationY(
                            panelHeight + bottomNavigationView.getHeight()).setDuration(800);
                    Utils.logPrint('I',"logoCheck slideDownBottomNavigationPanel displayLogo");
                    displayLogo(true);
                }
            }
    }

    /**
     * shows bottom navigation panel on amount entry page
     */
    private void slideUpBottomNavigationPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Utils.logPrint('I',"slide up -----"+preference.getString("split_mode_enable_app",""));

                String string1 = preference.getString("split_mode_enable_app", "");
                if (string1.isEmpty() || string1 == null)
                    string1 = "0";

                if (string1.equals("0")) {
                    Utils.logPrint('I',"logoCheck slideUpBottomNavigationPanel");
                    // VISIBLE is applied only when the animation ends. The logo check below runs
                    // right away, without waiting for the animation.
                    bottomNavigationView.animate().translationY(0).setDuration(800).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            bottomNavigationView.setVisibility(View.VISIBLE);
                        }
                    });
                    Utils.logPrint('I',"logoCheck slideUpBottomNavigationPanel displayLogo");
                    displayLogo(false);

                }
            }
        });

    }


    private void intentsToGiftAmountEntryPage() {
        setGiftTransactionModeAndData();
        onDestroy_status=false;
       if (Utils.isLogRequired())
            new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
        Intent intent = new Intent(context, UIGiftAmountEntryActivity.class);
        // The gift amount, points and card screens all use request code 2, so their results cannot
        // be told apart by request code.
        startActivityForResult(intent, 2);
    }

    private void intentsToPointsPage() {
        setGiftTransactionModeAndData();
        onDestroy_status=false;
       if (Utils.isLogRequired())
            new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
        Intent intent = new Intent(context, UIPointsActivity.class);
        startActivityForResult(intent, 2);
    }

    private void intentsToCardPage() {
        setGiftTransactionModeAndData();
        onDestroy_status=false;
        Intent intent = new Intent(context, UICardPresentScreen.class);
        startActivityForResult(intent, 2);
    }



    /**
     * starts the thread and sets boolean flag to true
     */

    private void startScreenTimeOutThread(long timer) {
        // Any running timer is stopped first so that only one timer thread loops at a time. Each
        // start creates a fresh single-thread executor.
        stopScreenTimeOutThread();
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: UIAmountEntryScreen ");
    }

    /**
     * Stops the thread and sets the boolean flag to false
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            // Clearing the running flag is the only stop signal. th is nulled, so a second call
            // does nothing.
            th.setRunning(false);
            th = null;
            Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread:UIAmountEntryScreen ");

        }
    }

}
