/*
 * Base for the app's screens. Each activity built on it applies the saved language and colour
 * theme, hides the system bars on newer Android versions, and installs a process-wide crash
 * handler that ends the app. On resume it re-arms the soft POS reader's foreground dispatch and
 * records itself as the current context. Most of the class is a static facade over two shared
 * holders: transactionDetails, which carries the payment in progress and is reset by
 * clearTransactionDetails, and globalTxnDetails, which carries device, header, host and feature
 * settings that outlive one transaction. onCreate calls initTransactionDetails so both holders
 * exist before a screen reads them. initTimerDB copies screen and download timeouts into
 * ScreenTimeOut's static fields, either from an in-memory buffer or from the local database.
 */
package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.pelriren.softpos.SoftPosService;
import com.bellera.app.top.R;
import com.bellera.app.top.business.ThemeHelper;
import com.bellera.app.top.business.language.LocalManageUtil;
import com.bellera.app.top.business.models.GlobalTxnDetails;
import com.bellera.app.top.business.models.ItemsListItem;
import com.bellera.app.top.business.models.ScreenTimerBuffer;
import com.bellera.app.top.business.models.TransactionDetails;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.business.models.send_link.invoices.LinkInvoice;
import com.bellera.app.top.device.battery_manager.charger.ChargeStatusDetector;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.splash.UISplashScreen;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.DeviceLayoutHelper;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.UnCaughtExceptionHandler;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Abstract, so each screen subclasses it. The static fields below are shared by every subclass
 * instance and survive activity recreation for as long as the process lives, which is how one
 * screen hands transaction data to the next without passing it in intents.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created with a null activity, so it discards every message until setFunActivity points it at
     * a live BaseActivity. Being static, one handler serves all screens, and each call to
     * setFunActivity redirects it to a new target.
     */
    protected static WeakReferenceHandler mHandler = new WeakReferenceHandler(null);

    protected static Socket socket = null;

    public static int mIntIdleSeconds;
    public static Timer mTimerSeconds;

    public static MyApplication appState = null;

    //fields for MSR-----------------------------
    protected static Thread msrThread = null;
    /**
     * MSR and card reader flags are static, so they are shared by all screens. The initial values
     * mean no reader thread is running, no swipe read is requested, the swipe reader counts as
     * closed, and the contact and contactless readers as not open.
     */
    protected static boolean msrThreadActived = false;
    protected static boolean readMSRCard = false;
    protected static boolean msrClosed = true;
    protected static boolean contactOpened = false;
    protected static boolean contactlessOpened = false;

    /**
     * Device and configuration level settings: headers, device info, host and gift-host settings,
     * tones, custom fields and timers. Only initiaGlobalTransactionDetails and
     * clearGlobaltransaction replace it, so it outlives single payments and is untouched by
     * clearTransactionDetails.
     */
    private static GlobalTxnDetails globalTxnDetails;
    /**
     * Data of the payment in progress. clearTransactionDetails replaces it with fresh defaults,
     * while clear and clearTransactionbuffer set it to null. After the null case, most getters
     * below return their fallback values until initTransactionDetails runs again.
     */
    private static TransactionDetails transactionDetails;
    /**
     * Assigned in onCreate. initTimerDB uses it both as the Activity handed to BackgroundDBTask
     * and as the database context, so initTimerDB must not run before onCreate.
     */
    private Context context;
    /**
     * Built on the worker thread the first time initTimerDB reads the database, then reused by
     * later calls from the same screen.
     */
    private DAO dao = null;
    private AppDatabase database = null;

    /**
     * Holds the last ScreenTimer row that initTimerDB loaded from the database; it is written only
     * in onPostExecute.
     */
    ScreenTimer timer;
    /**
     * initTimerDB uses this buffer instead of the database only when both its screen timeout and
     * its popup timeout are non-zero. Otherwise the values come from the stored ScreenTimer row.
     */
    public ScreenTimerBuffer screenTimerBuffer = new ScreenTimerBuffer();
    /**
     * Created once in onCreate and pushed into globalTxnDetails on each onResume. As a result,
     * getmContext refers to the most recently resumed screen without keeping that screen alive.
     */
    WeakReference<Context> contextWeakReference;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Each screen takes the language chosen in the settings (LanguageActivity saves it and restarts the app).
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(LocalManageUtil.getSetLanguageLocale(newBase));
        // Works on a copy of the incoming configuration, so the base context's own resources keep
        // their settings. createConfigurationContext then yields a context whose resources resolve
        // strings in the chosen locale, and that wrapped context becomes this activity's base.
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    /**
     * Applies the saved colour theme before inflating, because theme attributes are resolved while
     * views are inflated; setting it afterwards would leave the new views in the old theme. Both
     * the base layout set in onCreate and every layout a subclass sets pass through here.
     */
    @Override
    public void setContentView(int layoutResID) {

        // "Cyan" is the fallback name passed in for when no preference has been stored.
        String theme = ThemeHelper.getThemePreference(this, "Cyan");
        if (Utils.checkStringValue(theme)) {
            // Names other than the two listed leave the current theme unchanged, but are still
            // written back below.
            switch (theme) {
                case "Cyan":
                    setTheme(R.style.AppTheme_Base);
                    break;
                case "BlueGrey":
                    setTheme(R.style.AppTheme_BlueGrey);
                    break;
            }
            // Stores whichever name was just read, so the next screen's read returns the same
            // name.
            ThemeHelper.setThemePreference(this, theme);
        }

        super.setContentView(layoutResID);
    }

    /**
     * Called from both onCreate and onResume, so the orientation rule is applied again each time a
     * screen returns to the foreground.
     */
    private void applyTabletRotatableScreenOrientationIfNeeded() {
        if (supportsTabletRotatableLayouts()) {
            DeviceLayoutHelper.applyPhonePortraitTabletSensor(this);
        }
    }

    /**
     * Hook for subclasses. Returning true hands orientation to
     * DeviceLayoutHelper.applyPhonePortraitTabletSensor on create and on resume. The base returns
     * false and leaves orientation as the manifest or system sets it.
     */
    protected boolean supportsTabletRotatableLayouts() {
        return false;
    }

    /**
     * Order matters here. Orientation is set before the layout is inflated, and context is
     * assigned before anything can call initTimerDB. Both holders exist by the time a subclass's
     * own onCreate continues past its super call, so it can use the static accessors straight
     * away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTabletRotatableScreenOrientationIfNeeded();
        Utils.logPrint('I', "Base activity onCreate");
        setContentView(R.layout.activity_base);
        context = this;
        contextWeakReference = new WeakReference<>(context);
        // Replaces the default handler for every thread in the process each time any screen is
        // created. The lambda captures this activity, so the newest screen is the one that handler
        // finishes.
        Thread.setDefaultUncaughtExceptionHandler(getExceptionHandlerInstance());
        // Creates only holders that are missing, so moving from screen to screen keeps the
        // transaction in progress intact.
        initTransactionDetails();
        Utils.logPrint('I', "oncreate end");
        // Runs after setContentView because it works on the window's decor view, which exists once
        // content has been set.
        hideSystemNavigationBar();
    }

    private void hideSystemNavigationBar() {
        // Acts only on API level 35 and above; on older versions the system bars stay as the theme
        // leaves them.
        if (Build.VERSION.SDK_INT >= 35) {
            // Lets content lay out under the system bar area, so hiding the bars does not leave an
            // empty strip.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
            // The bars stay hidden, but a swipe from the screen edge shows them briefly before
            // they hide again.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * Fills ScreenTimeOut's static timers in one of two ways. If the buffer has non-zero timeout
     * and popup values, it copies them at once. Otherwise it reads the database in the background,
     * and the values change only when onPostExecute runs, so code that reads ScreenTimeOut right
     * after this call may still see the old values.
     */
    public void initTimerDB() {
        if (screenTimerBuffer != null && screenTimerBuffer.getScreenTimeOut() != 0 && screenTimerBuffer.getScreenPopOut() != 0) {
            // Seconds to milliseconds: a timeout of 30 becomes 30000. The L suffix makes the
            // product a long.
            ScreenTimeOut.SCREEN_TIME_OUT = screenTimerBuffer.getScreenTimeOut() * 1000L;
            ScreenTimeOut.SCREEN_TIME_OUT_POPUP = screenTimerBuffer.getScreenPopOut() * 1000L;
            // The sleep time is multiplied by 60000, so a stored 5 becomes 300000 milliseconds.
            // The same factor applies to the app and firmware download times below.
            ScreenTimeOut.SLEEP_TIME = screenTimerBuffer.getSleepTime() * 1 * 60 * 1000;
            ScreenTimeOut.APP_DOWNLOAD_TIME = screenTimerBuffer.getAppDownloadTime() * 1 * 60 * 1000;
            // The card screen timer is kept twice: as the raw value, and, on the next line,
            // multiplied by 1000 for the millisecond field.
            ScreenTimeOut.CARD_SCREEN_TIMER = screenTimerBuffer.getCardScreenTimer();
            ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS = screenTimerBuffer.getCardScreenTimer() * 1000;
            ScreenTimeOut.FW_DOWNLOAD_TIME = screenTimerBuffer.getFwDownloadTimeWifi() * 1 * 60 * 1000;
            ScreenTimeOut.FW_CONFIG_TIME_WIFI = screenTimerBuffer.getFwConfigTimeWifi() * 1000;
            ScreenTimeOut.FW_CONFIG_WAIT_TIME = screenTimerBuffer.getWifiAutoConfigTimer() * 1000;
        } else {
            // The cast of context to Activity relies on onCreate having stored this activity
            // there; before onCreate the field is null.
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    // dao is created on the worker thread on first use and cached in the field, so
                    // later calls skip building it.
                    if (dao == null) dao = AppDatabase.getDatabase(context).dao();
                    return dao.getScreenTimer();
                }

                @Override
                public void onPostExecute(Object result) {
                    // A null result, or one of any other type, fails this test and leaves the
                    // existing ScreenTimeOut values and the logo URL as they were.
                    if (result instanceof ScreenTimer) {
                        timer = (ScreenTimer) result;

                        // Same conversions as the buffer branch: seconds times 1000 for the idle
                        // and popup timers, and minutes times 60000 for sleep and download times,
                        // so an idle timer of 45 becomes 45000.
                        ScreenTimeOut.SCREEN_TIME_OUT = timer.getIDLE_SCREEN_TIMER() * 1000L;
                        ScreenTimeOut.SCREEN_TIME_OUT_POPUP = timer.getPOPUP_TIME_OUT() * 1000L;
                        ScreenTimeOut.SLEEP_TIME = timer.getSLEEP_TIME() * 1 * 60 * 1000;
                        ScreenTimeOut.APP_DOWNLOAD_TIME = timer.getAPP_DOWNLOAD_TIMER() * 1 * 60 * 1000;
                        ScreenTimeOut.CARD_SCREEN_TIMER = timer.getCARD_SCREEN_TIMER();
                        ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS = timer.getCARD_SCREEN_TIMER() * 1000;
                        ScreenTimeOut.FW_DOWNLOAD_TIME = timer.getFW_WI_TIMOUT() * 1 * 60 * 1000;
                        ScreenTimeOut.FW_CONFIG_TIME_WIFI = timer.getFW_CON_TIMER() * 1000;
                        ScreenTimeOut.FW_CONFIG_WAIT_TIME = timer.getFW_AC_TIMOUT() * 1000;

                        // Only this database branch stores the logo URL. It is kept only if
                        // transactionDetails exists, and clearTransactionDetails does not copy it
                        // into the new holder.
                        BaseActivity.setIsoLogoURL(timer.getLOGO_URL());
                    }
                }
            }.execute();
        }
    }

    /**
     * The handler logs the full stack trace, finishes the screen that installed it, then ends the
     * process with exit status 2, so no further code runs after a crash.
     */
    private UnCaughtExceptionHandler getExceptionHandlerInstance() {
        return new UnCaughtExceptionHandler(e -> {
            Utils.logPrint('E', "uncaughtException::::" + Utils.stackTraceToString(e));
            finish();
            System.exit(2);
        });
    }

    /**
     * Lazy: each holder is created only when null, so the repeated calls from every onCreate keep
     * existing data. The transaction holder comes from TransactionDetails.getInstance, while the
     * global holder is constructed directly.
     */
    public static void initTransactionDetails() {
        if (transactionDetails == null) {
            Utils.logPrint('I', "Base activity initTransa details");
            transactionDetails = TransactionDetails.getInstance();
        }

        if (globalTxnDetails == null) {
            Utils.logPrint('I', "Base activity initTra global");
            globalTxnDetails = new GlobalTxnDetails();
        }
    }


    /**
     * Re-reads TransactionDetails.getInstance on every call and writes the result into the static
     * field. That overwrites whatever the field held, including an object built by
     * clearTransactionDetails, before returning it.
     */
    public static TransactionDetails getInstanceTransactionDetails() {
        BaseActivity.transactionDetails = TransactionDetails.getInstance();
        return transactionDetails;
    }

    /**
     * Unlike initTransactionDetails, this assigns unconditionally, even when a holder already
     * exists.
     */
    public static void initiaTransactionDetails() {
        Utils.logPrint('I', "Base activity initTransa details");
        transactionDetails = TransactionDetails.getInstance();
    }

    /**
     * Discards all global settings, such as headers, device info and host configuration, and
     * starts from a new GlobalTxnDetails; callers must set them again.
     */
    public static void initiaGlobalTransactionDetails() {
        globalTxnDetails = new GlobalTxnDetails();
    }

    /**
     * Neither this setter nor getHeader1 tests globalTxnDetails for null, unlike headers 2 to 4.
     * Both therefore need initTransactionDetails or initiaGlobalTransactionDetails to have run
     * first.
     */
    public static void setHeader1(String header) {
        globalTxnDetails.setHeader1(header);
    }

    /**
     * Returns an empty string rather than null when no first header is stored.
     */
    public static String getHeader1() {
        String header = "";
        if (globalTxnDetails.getHeader1() != null) {
            header = globalTxnDetails.getHeader1();
        }
        return header;
    }

    /**
     * Headers 2 to 4 ignore writes, and read back as an empty string, when the global holder is
     * missing.
     */
    public static void setHeader2(String header) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setHeader2(header);
        }
    }

    public static String getHeader2() {
        String header = "";
        if (globalTxnDetails != null && globalTxnDetails.getHeader2() != null) {
            header = globalTxnDetails.getHeader2();
        }
        return header;
    }


    public static void setHeader3(String header) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setHeader3(header);
        }
    }

    public static String getHeader3() {
        String header = "";
        if (globalTxnDetails != null && globalTxnDetails.getHeader3() != null) {
            header = globalTxnDetails.getHeader3();
        }
        return header;
    }

    public static void setHeader4(String header) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setHeader4(header);
        }
    }

    public static String getHeader4() {
        String header = "";
        if (globalTxnDetails != null && globalTxnDetails.getHeader4() != null) {
            header = globalTxnDetails.getHeader4();
        }
        return header;
    }

    /**
     * Fee mode and the fee fields below live in transactionDetails. clearTransactionDetails resets
     * fee mode, fee amount and fee label to null, and the base, tip, local-tax and state-tax fee
     * parts to an empty string.
     */
    public static void setFeeMode(String mode) {
        if (transactionDetails != null)
            transactionDetails.setFeeMode(mode);
    }

    /**
     * Like most string getters in this class, this folds a missing holder and a null field into
     * the same empty string, so callers cannot tell "never set" from "reset".
     */
    public static String getFeeMode() {
        String mode = "";
        if (transactionDetails != null && transactionDetails.getFeeMode() != null) {
            mode = transactionDetails.getFeeMode();
        }
        return mode;
    }

    /**
     * The setter is a silent no-op while transactionDetails is null, so a value written before
     * initialization is lost rather than queued.
     */
    public static void setActualAmount(String actualAmount) {
        if (transactionDetails != null) {
            transactionDetails.setActualAmount(actualAmount);
        }
    }

    /**
     * After clearTransactionDetails the stored amount is null, so this returns an empty string
     * until a new amount is set.
     */
    public static String getActualAmount() {
        String actualAmount = "";
        if (transactionDetails != null && transactionDetails.getActualAmount() != null) {
            actualAmount = transactionDetails.getActualAmount();
        }

        return actualAmount;
    }

    /**
     * Reset to null by clearTransactionDetails, so it reads back as an empty string at the start
     * of each transaction.
     */
    public static void setTipAmount(String tipAmount) {
        if (transactionDetails != null) {
            transactionDetails.setTipAmount(tipAmount);
        }
    }

    public static String getTipAmount() {
        String tipAmount = "";
        if (transactionDetails != null && transactionDetails.getTipAmount() != null) {
            tipAmount = transactionDetails.getTipAmount();
        }
        return tipAmount;
    }

    /**
     * Writes the field that getTipAdjustedAmount reads, even though the setter and getter names
     * differ; the reset stores an empty string.
     */
    public static void setAdjustedTipAmount(String tipAmount) {
        if (transactionDetails != null) {
            transactionDetails.setTipAdjustedAmount(tipAmount);
        }
    }

    public static String getTipAdjustedAmount() {
        String tipAmount = "";
        if ((transactionDetails != null) && (transactionDetails.getTipAdjustedAmount() != null)) {
            tipAmount = transactionDetails.getTipAdjustedAmount();
        }
        return tipAmount;
    }

    /**
     * clearTransactionDetails stores "0" here, so a fresh transaction reads "0" rather than an
     * empty string.
     */
    public static void setTipLine(String tipline) {
        if (transactionDetails != null) {
            transactionDetails.setTipLine(tipline);
        }
    }

    public static String getTipLine() {
        String tipline = "";
        if ((transactionDetails != null) && (transactionDetails.getTipLine() != null)) {
            tipline = transactionDetails.getTipLine();
        }
        return tipline;
    }

    /**
     * Not among the fields clearTransactionDetails writes, so after a reset it holds whatever a
     * new TransactionDetails starts with.
     */
    public static void setTxnCardType(String cardType) {
        if (transactionDetails != null) {
            transactionDetails.setTxn_card_type(cardType);
        }
    }

    public static String getTxnCardType() {
        String cardType = "";
        if (transactionDetails != null &&
                (transactionDetails.getTxn_card_type() != null)) {
            cardType = transactionDetails.getTxn_card_type();
        }
        return cardType;
    }

    /**
     * Neither this getter nor setFeeRemovedByMerchant tests for null, so both require
     * transactionDetails to exist. The reset sets the flag to false.
     */
    public static boolean isFeeRemovedByMerchant() {
        return transactionDetails.isFeeRemovedByMerchant();
    }

    public static void setFeeRemovedByMerchant(boolean isFeeRemovedByMerchant) {
        transactionDetails.setFeeRemovedByMerchant(isFeeRemovedByMerchant);
    }

    /**
     * Disclaimer text for the applied fee; clearTransactionDetails resets it to an empty string
     * along with the other fee disclaimer parts.
     */
    public static void setAppliedFeeForDisclaimer(String disc) {
        if (transactionDetails != null) {
            transactionDetails.setAppliedFeeForDisclaimer(disc);
        }
    }

    public static String getAppliedFeeForDisclaimer() {
        String disc = "";
        if ((transactionDetails != null) && (transactionDetails.getAppliedFeeForDisclaimer() != null)) {
            disc = transactionDetails.getAppliedFeeForDisclaimer();
        }
        return disc;
    }

    public static void setFeeAmount(String feeAmount) {
        if (transactionDetails != null) {
            transactionDetails.setFeeAmount(feeAmount);
        }
    }

    public static String getFeeAmount() {
        String feeAmount = "";
        if (transactionDetails != null && transactionDetails.getFeeAmount() != null) {
            feeAmount = transactionDetails.getFeeAmount();
        }
        return feeAmount;
    }

    /**
     * Writes the same fee label field that getFeeLabel reads; the setter's name differs from the
     * getter's.
     */
    public static void setCustomFeeLabel(String feeLabel) {
        if (transactionDetails != null) {
            transactionDetails.setFeeLabel(feeLabel);
        }
    }

    public static String getFeeLabel() {
        String feeLabel = "";
        if (transactionDetails != null && transactionDetails.getFeeLabel() != null) {
            feeLabel = transactionDetails.getFeeLabel();
        }
        return feeLabel;
    }

    /**
     * Custom credit and cash messages are reset to null by clearTransactionDetails, so both read
     * back as an empty string afterwards.
     */
    public static void setCustomCreditMessage(String customCreditMessage) {
        if (transactionDetails != null)
            transactionDetails.setCustomCreditMessage(customCreditMessage);
    }

    public static String getCustomCreditMessage() {
        String customCreditMessage = "";
        if (transactionDetails != null && transactionDetails.getCustomCreditMessage() != null) {
            customCreditMessage = transactionDetails.getCustomCreditMessage();
        }
        return customCreditMessage;
    }

    /**
     * Reset to null by clearTransactionDetails, so a screen that checks where it was opened from
     * sees an empty string in a new transaction.
     */
    public static void setNavigationFrom(String navigationFrom) {
        if (transactionDetails != null) transactionDetails.setNavigationFrom(navigationFrom);
    }

    public static String getNavigationFrom() {
        String navigationFrom = "";
        if (transactionDetails != null &&
                (transactionDetails.getNavigationFrom() != null)) {
            navigationFrom = transactionDetails.getNavigationFrom();
        }
        return navigationFrom;
    }



    public static void setCustomCashMessage(String cashMessage) {
        if (transactionDetails != null) {
            transactionDetails.setCustomCashMessage(cashMessage);
        }
    }

    public static String getCustomCashMessage() {
        String cashMessage = "";
        if (transactionDetails != null && transactionDetails.getCustomCashMessage() != null) {
            cashMessage = transactionDetails.getCustomCashMessage();
        }
        return cashMessage;
    }


    /**
     * The discount label and value are reset to an empty string, not null, by
     * clearTransactionDetails.
     */
    public static void setDiscLabel(String discLabel) {
        if (transactionDetails != null) {
            transactionDetails.setDiscLabel(discLabel);
        }
    }

    public static String getDiscLabel() {
        String discLabel = "";
        if (transactionDetails != null && transactionDetails.getDiscLabel() != null) {
            discLabel = transactionDetails.getDiscLabel();
        }
        return discLabel;
    }

    public static void setDiscValue(String discServiceString) {
        if (transactionDetails != null) {
            transactionDetails.setDiscValue(discServiceString);
        }
    }

    public static String getDiscValue() {
        String discServiceString = "";
        if (transactionDetails != null && transactionDetails.getDiscValue() != null) {
            discServiceString = transactionDetails.getDiscValue();
        }
        return discServiceString;
    }


    /**
     * Base, tip, local-tax and state-tax fee parts are all reset to an empty string by
     * clearTransactionDetails.
     */
    public static String getBaseFee() {
        String baseFee = "";
        if (transactionDetails != null && transactionDetails.getBaseFee() != null) {
            baseFee = transactionDetails.getBaseFee();
        }
        return baseFee;
    }

    public static void setBaseFee(String baseFee) {
        if (transactionDetails != null) {
            transactionDetails.setBaseFee(baseFee);
        }
    }

    public static String getTipFee() {
        String tipFee = "";
        if (transactionDetails != null && transactionDetails.getTipFee() != null) {
            tipFee = transactionDetails.getTipFee();
        }
        return tipFee;
    }

    public static void setTipFee(String tipFee) {
        if (transactionDetails != null) {
            transactionDetails.setTipFee(tipFee);
        }
    }

    public static String getLocalTaxFee() {
        String localFee = "";
        if (transactionDetails != null && transactionDetails.getLocalTaxFee() != null) {
            localFee = transactionDetails.getLocalTaxFee();
        }
        return localFee;
    }

    public static void setLocalTaxFee(String localFee) {
        if (transactionDetails != null) {
            transactionDetails.setLocalTaxFee(localFee);
        }
    }

    public static String getStateTaxFee() {
        String stateTaxFee = "";
        if (transactionDetails != null && transactionDetails.getStateTaxFee() != null) {
            stateTaxFee = transactionDetails.getStateTaxFee();
        }
        return stateTaxFee;
    }

    public static void setStateTaxFee(String stateTaxFee) {
        if (transactionDetails != null) {
            transactionDetails.setStateTaxFee(stateTaxFee);
        }
    }


    /**
     * Tag labels and values are global settings, so they survive transaction resets. These getters
     * use Utils.checkStringValue rather than a plain null test, so any value that check rejects
     * reads back as an empty string.
     */
    public static String getTagLabel1() {
        String tagLabel1 = "";
        if (globalTxnDetails != null && Utils.checkStringValue(globalTxnDetails.getTagLabel1())) {
            tagLabel1 = globalTxnDetails.getTagLabel1();
        }
        return tagLabel1;
    }

    public static void setTagLabel1(String tagLabel1) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setTagLabel1(tagLabel1);
        }
    }

    public static String getTagLabel2() {
        String tagLabel2 = "";
        if (globalTxnDetails != null && Utils.checkStringValue(globalTxnDetails.getTagLabel2())) {
            tagLabel2 = globalTxnDetails.getTagLabel2();
        }
        return tagLabel2;
    }

    public static void setTagLabel2(String tagLabel2) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setTagLabel2(tagLabel2);
        }
    }

    public static String getTagLabel3() {
        String tagLabel3 = "";
        if (globalTxnDetails != null && globalTxnDetails != null && Utils.checkStringValue(globalTxnDetails.getTagLabel3())) {
            tagLabel3 = globalTxnDetails.getTagLabel3();
        }
        return tagLabel3;
    }

    public static void setTagLabel3(String tagLabel3) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setTagLabel3(tagLabel3);
        }
    }

    public static String getTagValue1() {
        String tagValue1 = "";
        if (globalTxnDetails != null && Utils.checkStringValue(globalTxnDetails.getTagValue1())) {
            tagValue1 = globalTxnDetails.getTagValue1();
        }
        return tagValue1;
    }

    public static void setTagValue1(String tagValue1) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setTagValue1(tagValue1);
        }
    }

    public static String getTagValue2() {
        String tagValue2 = "";
        if (globalTxnDetails != null && Utils.checkStringValue(globalTxnDetails.getTagValue2())) {
            tagValue2 = globalTxnDetails.getTagValue2();
        }
        return tagValue2;
    }

    public static void setTagValue2(String tagValue2) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setTagValue2(tagValue2);
        }
    }

    public static String getTagValue3() {
        String tagValue3 = "";
        if (globalTxnDetails != null && Utils.checkStringValue(globalTxnDetails.getTagValue3())) {
            tagValue3 = globalTxnDetails.getTagValue3();
        }
        return tagValue3;
    }

    public static void setTagValue3(String tagValue3) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setTagValue3(tagValue3);
        }
    }

    /**
     * Reset to null by clearTransactionDetails, so it reads as an empty string until the amounts
     * are summed again.
     */
    public static void setSummedAmount(String summedAmount) {
        if (transactionDetails != null) {
            transactionDetails.setSummedAmount(summedAmount);
        }
    }

    public static String getSummedAmount() {
        String summedAmount = "";
        if (transactionDetails != null &&
                (transactionDetails.getSummedAmount() != null)) {
            summedAmount = transactionDetails.getSummedAmount();
        }
        return summedAmount;
    }

    /**
     * Both the invoice number and the pre-auth invoice number are reset to null by
     * clearTransactionDetails.
     */
    public static void setInvoiceNumber(String invoiceNumber) {
        if (transactionDetails != null) {
            transactionDetails.setInvoiceNumber(invoiceNumber);
        }
    }

    public static String getInvoiceNumber() {
        String mode = "";
        if (transactionDetails != null &&
                (transactionDetails.getInvoiceNumber() != null)) {
            mode = transactionDetails.getInvoiceNumber();
        }
        return mode;
    }

    public static void setInvoiceNumberOfPreAuth(String invoiceNumberOfPreAuth) {
        if (transactionDetails != null) {
            transactionDetails.setInvoiceNumberOfPreAuth(invoiceNumberOfPreAuth);
        }
    }

    public static String getInvoiceNumberOfPreAuth() {
        String mode = "";
        if (transactionDetails != null &&
                (transactionDetails.getInvoiceNumberOfPreAuth() != null)) {
            mode = transactionDetails.getInvoiceNumberOfPreAuth();
        }
        return mode;
    }

    /**
     * The pre-auth RRN is not among the reset fields, so it carries whatever a new
     * TransactionDetails starts with after a reset.
     */
    public static void setRRNofPreauth(String RRNofPreauth) {
        if (transactionDetails != null) {
            transactionDetails.setRRNofPreAuth(RRNofPreauth);
        }
    }

    public static String getRRNofPreauth() {
        String RRNofPreauth = "";
        if (transactionDetails != null &&
                (transactionDetails.getRRNofPreAuth() != null)) {
            RRNofPreauth = transactionDetails.getRRNofPreAuth();
        }
        return RRNofPreauth;
    }

    /**
     * Card data is per transaction: last four digits, token, type, masked PAN, track 2, expiry,
     * date and time. clearTransactionDetails resets each to null, except the old masked PAN, which
     * it sets to an empty string.
     */
    public static void setCardLast4digits(String last4digits) {
        if (transactionDetails != null) transactionDetails.setCardLast4digits(last4digits);
    }

    public static String getCardLast4digits() {
        String last4digits = "";
        if (transactionDetails != null &&
                (transactionDetails.getCardLast4digits() != null)) {
            last4digits = transactionDetails.getCardLast4digits();
        }
        return last4digits;
    }

    public static void setCardHolderDataToken(String tokenUsed) {
        if (transactionDetails != null) transactionDetails.setCardHolderDataToken(tokenUsed);
    }

    public static String getCardHolderDataToken() {
        String tokenUsed = "";
        if (transactionDetails != null &&
                (transactionDetails.getCardHolderDataToken() != null)) {
            tokenUsed = transactionDetails.getCardHolderDataToken();
        }
        return tokenUsed;
    }

    public static void setCardType(String cardType) {
        if (transactionDetails != null) transactionDetails.setCardType(cardType);
    }

    public static String getCardType() {
        String cardType = "";
        if (transactionDetails != null &&
                (transactionDetails.getCardType() != null)) {
            cardType = transactionDetails.getCardType();
        }
        return cardType;
    }

    public static void setCurrentDate(String currentDate) {
        if (transactionDetails != null) transactionDetails.setCurrentDate(currentDate);
    }

    public static String getCurrentDate() {
        String currentDate = "";
        if (transactionDetails != null &&
                (transactionDetails.getCurrentDate() != null)) {
            currentDate = transactionDetails.getCurrentDate();
        }
        return currentDate;
    }

    public static void setCurrentTime(String currentTime) {
        if (transactionDetails != null) transactionDetails.setCurrentTime(currentTime);
    }

    public static String getCurrentTime() {
        String currentTime = "";
        if (transactionDetails != null &&
                (transactionDetails.getCurrentTime() != null)) {
            currentTime = transactionDetails.getCurrentTime();
        }
        return currentTime;
    }

    public static void setCardMaskPan(String cardMaskPan) {
        if (transactionDetails != null) transactionDetails.setCardMaskPan(cardMaskPan);
    }

    public static String getCardMaskPan() {
        String cardMaskPan = "";
        if (transactionDetails != null && transactionDetails.getCardMaskPan() != null) {
            cardMaskPan = transactionDetails.getCardMaskPan();
        }
        return cardMaskPan;
    }

    public static void setOldCardMaskPan(String oldCardMaskPan) {
        if (transactionDetails != null) transactionDetails.setOldCardMaskPan(oldCardMaskPan);
    }

    public static String getOldCardMaskPan() {
        String oldCardMaskPan = "";
        if (transactionDetails != null && transactionDetails.getOldCardMaskPan() != null) {
            oldCardMaskPan = transactionDetails.getOldCardMaskPan();
        }
        return oldCardMaskPan;
    }

    /**
     * The getter and setter names say Track2Data, but the holder field they use is Track2.
     */
    public static void setTrack2Data(String track2Data) {
        if (transactionDetails != null) transactionDetails.setTrack2(track2Data);
    }

    public static String getTrack2Data() {
        String track2Data = "";
        if (transactionDetails != null &&
                (transactionDetails.getTrack2() != null)) {
            track2Data = transactionDetails.getTrack2();
        }
        return track2Data;
    }

    public static void setCardExpiryDate(String cardExpDate) {
        if (transactionDetails != null) transactionDetails.setCardExpiryDate(cardExpDate);
    }

    public static String getCardExpiryDate() {
        String cardExpDate = "";
        if (transactionDetails != null && transactionDetails.getCardExpiryDate() != null) {
            cardExpDate = transactionDetails.getCardExpiryDate();
        }
        return cardExpDate;
    }

    /**
     * clearTransactionDetails sets the mode to Constants.SWIPE_MODE, so after a reset this returns
     * that constant rather than an empty string.
     */
    public static void setTransactionMode(String mode) {
        if (transactionDetails != null) transactionDetails.setTransactionMode(mode);
    }

    public static String getTransactionMode() {
        String mode = "";
        if (transactionDetails != null &&
                (transactionDetails.getTransactionMode() != null)) {
            mode = transactionDetails.getTransactionMode();
        }
        return mode;
    }

    /**
     * Returns false when the holder is missing. The reset sets wallet mode to false and clears the
     * wallet method, number and data to an empty string.
     */
    public static void setWalletMode(boolean isWalletMode) {
        if (transactionDetails != null) transactionDetails.setWalletMode(isWalletMode);
    }

    public static boolean isWalletMode() {
        if (transactionDetails == null) {
            return false;
        }
        return transactionDetails.isWalletMode();
    }

    /**
     * Reset to false by clearTransactionDetails, which also logs the value just written.
     */
    public static void setUserChoiceCardSelected(boolean isUserChoiceCardSelected) {
        if (transactionDetails != null)
            transactionDetails.setUserChoiceCardSelected(isUserChoiceCardSelected);
    }

    public static boolean isUserChoiceCardSelected() {
        if (transactionDetails != null) {
            return transactionDetails.isUserChoiceCardSelected();
        }
        return false;
    }

    /**
     * Stored in the global holder, so the flag persists across transactions; it reads as false
     * when the holder is missing.
     */
    public static void setSuccessLogEnabled(boolean iSuccessLogEnabled) {
        if (globalTxnDetails != null) globalTxnDetails.setSuccessLogEnabled(iSuccessLogEnabled);
    }

    public static boolean isSuccessLogEnabled() {
        if (globalTxnDetails != null) {
            return globalTxnDetails.isSuccessLogEnabled();
        }
        return false;
    }

    public static void setWalletPaymentMethod(String walletPaymentMethod) {
        if (transactionDetails != null) transactionDetails.setWalletPaymentMethod(walletPaymentMethod);
    }

    public static String getWalletPaymentMethod() {
        String cashMessage = "";
        if (transactionDetails != null &&
                (transactionDetails.getWalletPaymentMethod() != null)) {
            cashMessage = transactionDetails.getWalletPaymentMethod();
        }
        return cashMessage;
    }

    public static void setSensePassDeviceId(String walletPaymentMethod) {
        if (transactionDetails != null) transactionDetails.setSensePassDeviceID(walletPaymentMethod);
    }

    public static String getSensePassDeviceID() {
        String cashMessage = "";
        if (transactionDetails != null &&
                (transactionDetails.getSensePassDeviceID() != null)) {
            cashMessage = transactionDetails.getSensePassDeviceID();
        }
        return cashMessage;
    }

    /**
     * The wallet transaction number and data are reset to an empty string; the device ID set by
     * the setter just above is not reset.
     */
    public static void setWalletPaymentTxnNumber(String walletPaymentTxnNumber) {
        if (transactionDetails != null) transactionDetails.setWalletPaymentTxnNumber(walletPaymentTxnNumber);
    }

    public static String getWalletPaymentTxnNumber() {
        String cashMessage = "";
        if (transactionDetails != null &&
                (transactionDetails.getWalletPaymentTxnNumber() != null)) {
            cashMessage = transactionDetails.getWalletPaymentTxnNumber();
        }
        return cashMessage;
    }

    public static void setWalletTxnData(String walletData) {
        if (transactionDetails != null) transactionDetails.setWalletTxnData(walletData);
    }

    public static String getWalletTxnData() {
        String cashMessage = "";
        if (transactionDetails != null &&
                (transactionDetails.getWalletTxnData() != null)) {
            cashMessage = transactionDetails.getWalletTxnData();
        }
        return cashMessage;
    }

    /**
     * Writes the holder's TxnConfirmationId field, which clearTransactionDetails resets to an
     * empty string.
     */
    public static void setWalletTxnConfirmationID(String conId) {
        if (transactionDetails != null) transactionDetails.setTxnConfirmationId(conId);
    }

    public static String getWalletTxnConfirmationID() {
        String cashMessage = "";
        if (transactionDetails != null &&
                (transactionDetails.getTxnConfirmationId() != null)) {
            cashMessage = transactionDetails.getTxnConfirmationId();
        }
        return cashMessage;
    }

    /**
     * Logs every change of type before storing it, which makes type changes traceable in the log.
     */
    public static void setTransactionType(int type) {
        Utils.logPrint('I', "StatusCheck insert setTransactionType : " + type);
        if (transactionDetails != null) transactionDetails.setTxnType(type);
    }

    /**
     * A stored 0 is treated as unset: with no holder, or a type of 0, the result is 1. So
     * setTransactionType(0) followed by this getter returns 1, and clearTransactionDetails also
     * stores 1.
     */
    public static int getTransactionType() {
        int mtype = 1;
        if (transactionDetails != null &&
                (transactionDetails.getTxnType() != 0)) {
            mtype = transactionDetails.getTxnType();
        }
        return mtype;
    }

    /**
     * Reset to false by clearTransactionDetails; reads as false when the holder is missing.
     */
    public static void setQRCodeMode(boolean qrcodemode) {
        if (transactionDetails != null) transactionDetails.setQRCodeMode(qrcodemode);
    }

    public static boolean isQRCodeMode() {
        boolean qrCodeMode = false;
        if (transactionDetails != null) {
            qrCodeMode = transactionDetails.isQRCodeMode();
        }
        return qrCodeMode;
    }

    /**
     * clearTransactionDetails stores "1", so a fresh transaction reads "1" rather than an empty
     * string.
     */
    public static void setTaxMode(String tmode) {
        if (transactionDetails != null) transactionDetails.setTaxMode(tmode);
    }

    public static String getTaxMode() {
        String cmode = "";
        if (transactionDetails != null &&
                (transactionDetails.getTaxMode() != null)) {
            cmode = transactionDetails.getTaxMode();
        }
        return cmode;
    }

    /**
     * The approval code, RRN, HCN and response code are all reset to an empty string by
     * clearTransactionDetails.
     */
    public static void setAppCode(String appcode) {
        if (transactionDetails != null) transactionDetails.setAppCode(appcode);
    }

    public static String getAppCode() {
        String appCode = "";
        if (transactionDetails != null &&
                (transactionDetails.getAppCode() != null)) {
            appCode = transactionDetails.getAppCode();
        }
        return appCode;
    }

    public static void setRRNCode(String rrncode) {
        if (transactionDetails != null) transactionDetails.setRRNCode(rrncode);
    }

    public static String getRRNCode() {
        String RRNCode = "";
        if (transactionDetails != null &&
                (transactionDetails.getRRNCode() != null)) {
            RRNCode = transactionDetails.getRRNCode();
        }
        return RRNCode;
    }

    /**
     * The host transaction ID is reset to null, while the separate TxnId field further down is
     * reset to an empty string; both read as an empty string.
     */
    public static void setHostTxnId(String hostTxnId) {
        if (transactionDetails != null) transactionDetails.setHostTxnId(hostTxnId);
    }

    public static String getHostTxnId() {
        String hostTxnId = "";
        if (transactionDetails != null &&
                (transactionDetails.getHostTxnId() != null)) {
            hostTxnId = transactionDetails.getHostTxnId();
        }
        return hostTxnId;
    }

    public static void setHCN(String hcn) {
        if (transactionDetails != null) transactionDetails.setHCN(hcn);
    }

    public static String getHCN() {
        String hcn = "";
        if (transactionDetails != null &&
                (transactionDetails.getHCN() != null)) {
            hcn = transactionDetails.getHCN();
        }
        return hcn;
    }

    public static void setTxnId(String txnId) {
        if (transactionDetails != null) transactionDetails.setTxnId(txnId);
    }

    public static String getTxnId() {
        String txnId = "";
        if (transactionDetails != null &&
                (transactionDetails.getTxnId() != null)) {
            txnId = transactionDetails.getTxnId();
        }
        return txnId;
    }

    public static void setRSPCode(String rspCode) {
        if (transactionDetails != null) transactionDetails.setRSPCode(rspCode);
    }

    public static String getRSPCode() {
        String rspCode = "";
        if (transactionDetails != null &&
                (transactionDetails.getRSPCode() != null)) {
            rspCode = transactionDetails.getRSPCode();
        }
        return rspCode;
    }

    /**
     * Reset to null by clearTransactionDetails, so it reads back as an empty string.
     */
    public static void setProcessingCode(String processingCode) {
        if (transactionDetails != null) {
            transactionDetails.setProcessingCode(processingCode);
        }
    }

    public static String getProcessingCode() {
        String processingCode = "";
        if (transactionDetails != null &&
                (transactionDetails.getProcessingCode() != null)) {
            processingCode = transactionDetails.getProcessingCode();
        }
        return processingCode;
    }


    /**
     * Not written by clearTransactionDetails. The getter returns false when the holder is missing,
     * otherwise the stored value.
     */
    public static void setVoidStatus(boolean status) {
        if (transactionDetails != null) transactionDetails.setVoidStatus(status);
    }

    public static boolean getVoidStatus() {
        boolean status = false;
        if (transactionDetails != null) {
            status = transactionDetails.isVoidStatus();
        }
        return status;
    }

    /**
     * clearTransactionDetails stores "000001" here, so a new transaction starts with that ID, not
     * an empty string.
     */
    public static void setTransactionID(String id) {
        if (transactionDetails != null) transactionDetails.setTransactionID(id);
    }

    public static String getTransactionID() {
        String transactionId = "";
        if (transactionDetails != null &&
                (transactionDetails.getTransactionID() != null)) {
            transactionId = transactionDetails.getTransactionID();
        }
        return transactionId;
    }

    /**
     * clearTransactionDetails stores "SALE" as the title for every new transaction.
     */
    public static void setTransactionTitle(String title) {
        if (transactionDetails != null) transactionDetails.setTransactionTitle(title);
    }

    public static String getTransactionTitle() {
        String transTitle = "";
        if (transactionDetails != null &&
                (transactionDetails.getTransactionTitle() != null)) {
            transTitle = transactionDetails.getTransactionTitle();
        }
        return transTitle;
    }

    public static void setBatchNumber(String batchNum) {
        if (transactionDetails != null) transactionDetails.setBatchNumber(batchNum);
    }

    public static String getBatchNumber() {
        // Defaults to "1" rather than an empty string. clearTransactionDetails stores null, so
        // right after a reset this returns "1".
        String batchNum = "1";
        if (transactionDetails != null && transactionDetails.getBatchNumber() != null) {
            batchNum = transactionDetails.getBatchNumber();
        }
        return batchNum;
    }

    public static void setPerformedBy(String performedBy) {
        if (transactionDetails != null) transactionDetails.setPerformedBy(performedBy);
    }

    public static String getPerformedBy() {
        String performedBy = "";
        if (transactionDetails != null &&
                (transactionDetails.getPerformedBy() != null)) {
            performedBy = transactionDetails.getPerformedBy();
        }
        return performedBy;
    }

    /**
     * After a reset, the signature path is null and the bitmap name is "signature.bmp".
     */
    public static void setSignaturePath(String signatureName) {
        if (transactionDetails != null) transactionDetails.setSignatureFilePath(signatureName);
    }

    public static String getSignaturePath() {
        String signFilePath = "";
        if (transactionDetails != null &&
                (transactionDetails.getSignatureFilePath() != null)) {
            signFilePath = transactionDetails.getSignatureFilePath();
        }
        return signFilePath;
    }

    public static void setSignatureBitmapName(String signatureBitmapName) {
        if (transactionDetails != null) transactionDetails.setSignatureBitmapName(signatureBitmapName);
    }

    public static String getSignatureBitmapName() {
        String signatureBitmapName = "";
        if (transactionDetails != null &&
                (transactionDetails.getSignatureBitmapName() != null)) {
            signatureBitmapName = transactionDetails.getSignatureBitmapName();
        }
        return signatureBitmapName;
    }

    public static void setSignatureLine(String signatureLine) {
        if (transactionDetails != null) transactionDetails.setSignatureLine(signatureLine);
    }

    public static String getSignatureLine() {
        String signatureLine = "";
        if (transactionDetails != null &&
                (transactionDetails.getSignatureLine() != null)) {
            signatureLine = transactionDetails.getSignatureLine();
        }
        return signatureLine;
    }

    public static void setPinMode(String pinMode) {
        if (transactionDetails != null) transactionDetails.setPinMode(pinMode);
    }

    public static String getPinMode() {
        // Defaults to "0", the same value clearTransactionDetails stores, so a reset holder and a
        // missing one read alike.
        String pinMode = "0";
        if (transactionDetails != null &&
                (transactionDetails.getPinMode() != null)) {
            pinMode = transactionDetails.getPinMode();
        }
        return pinMode;
    }

    /**
     * The getter is named getPinKsn while the setter is setPinKSN; both use the holder's Pin_ksn
     * field, which is reset to an empty string.
     */
    public static void setPinKSN(String pin_ksn) {
        if (transactionDetails != null) transactionDetails.setPin_ksn(pin_ksn);
    }

    public static String getPinKsn() {
        String ksn = "";
        if (transactionDetails != null &&
                (transactionDetails.getPin_ksn() != null)) {
            ksn = transactionDetails.getPin_ksn();
        }
        return ksn;
    }

    /**
     * clearTransactionDetails writes a fixed default name here rather than clearing it.
     */
    public static void sethName(String title) {
        if (transactionDetails != null) transactionDetails.sethName(title);
    }

    public static String gethName() {
        String name = "";
        if (transactionDetails != null &&
                (transactionDetails.gethName() != null)) {
            name = transactionDetails.gethName();
        }
        return name;
    }

    public static void setPrintCopyCode(char printCopyCode) {
        if (transactionDetails != null) transactionDetails.setPrintCopyCode(printCopyCode);
    }

    /**
     * Falls back to the character with code 1 when the holder is missing. clearTransactionDetails
     * stores the same 0x01, so both states read alike.
     */
    public static char getPrintCopyCode() {
        char code;
        if (transactionDetails != null) {
            code = transactionDetails.getPrintCopyCode();
        } else
            code = 1;

        return code;
    }

    /**
     * CVV, card address and zip code are reset to null by clearTransactionDetails, so they read as
     * an empty string.
     */
    public static void setCvv(String cvv) {
        if (transactionDetails != null) transactionDetails.setCVV(cvv);
    }

    public static String getCvv() {
        String cvvData = "";
        if (transactionDetails != null &&
                (transactionDetails.getCVV() != null)) {
            cvvData = transactionDetails.getCVV();
        }
        return cvvData;
    }

    public static void setCardAddress(String card_address) {
        if (transactionDetails != null) transactionDetails.setCardAddress(card_address);
    }

    public static String getCardAddress() {
        String card_address = "";
        if (transactionDetails != null &&
                (transactionDetails.getCardAddress() != null)) {
            card_address = transactionDetails.getCardAddress();
        }
        return card_address;
    }

    public static void setCardZipcode(String card_zipcode) {
        if (transactionDetails != null) transactionDetails.setCardZipcode(card_zipcode);
    }

    public static String getCardZipcode() {
        String card_zipcode = "";
        if (transactionDetails != null &&
                (transactionDetails.getCardZipcode() != null)) {
            card_zipcode = transactionDetails.getCardZipcode();
        }
        return card_zipcode;
    }

    /**
     * The display and response messages are reset to an empty string by clearTransactionDetails.
     */
    public static void setDisplayMsg(String displayMsg) {
        if (transactionDetails != null) transactionDetails.setDisplayMsg(displayMsg);
    }

    public static String getDisplayMsg() {
        String displayMsg = "";
        if (transactionDetails != null &&
                (transactionDetails.getDisplayMsg() != null)) {
            displayMsg = transactionDetails.getDisplayMsg();
        }
        return displayMsg;
    }

    public static void setRspMsg(String rspMsg) {
        if (transactionDetails != null) transactionDetails.setRspMsg(rspMsg);
    }

    public static String getRspMsg() {
        String RspMsg = "";
        if (transactionDetails != null &&
                (transactionDetails.getRspMsg() != null)) {
            RspMsg = transactionDetails.getRspMsg();
        }
        return RspMsg;
    }

    /**
     * Writes into the device-info object inside globalTxnDetails, so the value survives
     * transaction resets.
     */
    public static void setDeviceModelInfo(String tpnNumber) {
        if (globalTxnDetails != null) {
            globalTxnDetails.getDeviceInfo().setDeviceModel(tpnNumber);
        }
    }

    /**
     * Falls back to Utils.getModel() when no model is stored, but returns an empty string when the
     * global holder itself is missing.
     */
    public static String getDeviceModelInfo() {
        String deviceInfo = "";
        if (globalTxnDetails != null) {
            deviceInfo = globalTxnDetails.getDeviceInfo().getDeviceModel() != null ?
                    globalTxnDetails.getDeviceInfo().getDeviceModel() : Utils.getModel();
        }
        return deviceInfo;
    }

    /**
     * The TPN is stored with the device info in the global holder and has no computed fallback; it
     * reads as an empty string when absent.
     */
    public static void setDeviceTPNNumber(String tpnNumber) {
        if (globalTxnDetails != null) {
            globalTxnDetails.getDeviceInfo().setTPNNumber(tpnNumber);
        }
    }

    public static String getDeviceTPNNumber() {
        String deviceInfo = "";
        if (globalTxnDetails != null && globalTxnDetails.getDeviceInfo().getTPNNumber() != null) {
            deviceInfo = globalTxnDetails.getDeviceInfo().getTPNNumber();
        }
        return deviceInfo;
    }

    public static void setHardwareSerialNumber(String serialNum) {
        if (globalTxnDetails != null) {
            globalTxnDetails.getDeviceInfo().setHardwareSerialNumber(serialNum);
        }
    }

    /**
     * When no serial is stored, this asks Utils.getDeviceSerialNumber for the current model's
     * serial on every call. It returns an empty string only when the global holder is missing.
     */
    public static String getHardwareSerialNumber() {
        String deviceInfo = "";
        if (globalTxnDetails != null) {
            deviceInfo = globalTxnDetails.getDeviceInfo().getHardwareSerialNumber() != null ?
                    globalTxnDetails.getDeviceInfo().getHardwareSerialNumber() : Utils.getDeviceSerialNumber(Utils.getModel());

        }

        return deviceInfo;
    }

    /**
     * The build number is global device info; it reads as an empty string until set.
     */
    public static void setAppBuildNumber(String serialNum) {
        if (globalTxnDetails != null) {
            globalTxnDetails.getDeviceInfo().setAppBuildNumber(serialNum);
        }
    }

    public static String getAppBuildNumber() {
        String appBuildNumber = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getDeviceInfo().getAppBuildNumber() != null)) {
            appBuildNumber = globalTxnDetails.getDeviceInfo().getAppBuildNumber();
        }
        return appBuildNumber;
    }

    /**
     * The EMV field 55 data is reset to null by clearTransactionDetails, so it reads as an empty
     * string.
     */
    public static void setEmvF_55(String emv_f55) {
        if (transactionDetails != null) transactionDetails.setEmv_F55(emv_f55);
    }

    public static String getEmvF_55() {
        String emv_f55 = "";
        if (transactionDetails != null &&
                (transactionDetails.getEmv_F55() != null)) {
            emv_f55 = transactionDetails.getEmv_F55();
        }
        return emv_f55;
    }

    public static void setPin(String pin) {
        if (transactionDetails != null) transactionDetails.setPin(pin);
    }

    /**
     * Returns an empty string when either the holder or the PIN is missing; the reset stores an
     * empty string here.
     */
    public static String getPin() {
        String pin = "";
        if (transactionDetails != null) {
            if (transactionDetails != null &&
                    (transactionDetails.getPin() != null)) {
                pin = transactionDetails.getPin();
            }
        }
        return pin;
    }

    public static void setAid(String aid) {
        if (transactionDetails != null) transactionDetails.setAid(aid);
    }

    /**
     * The AID, TVR, TSI and application name are reset to null by clearTransactionDetails, so each
     * reads as an empty string.
     */
    public static String getAid() {
        String aid = "";
        if (transactionDetails != null) {
            if (transactionDetails != null &&
                    (transactionDetails.getAid() != null)) {
                aid = transactionDetails.getAid();
            }
        }
        return aid;
    }

    public static void setTvr(String tvr) {
        if (transactionDetails != null) transactionDetails.setTvr(tvr);
    }

    public static String getTvr() {
        String tvr = "";
        if (transactionDetails != null &&
                (transactionDetails.getTvr() != null)) {
            tvr = transactionDetails.getTvr();
        }
        return tvr;
    }

    public static void setTsi(String ts) {
        if (transactionDetails != null) transactionDetails.setTsi(ts);
    }

    public static String getTsi() {
        String ts = "";
        if (transactionDetails != null) {
            if (transactionDetails != null &&
                    (transactionDetails.getTsi() != null)) {
                ts = transactionDetails.getTsi();
            }
        }
        return ts;
    }


    public static void setApplication_Name(String name) {
        if (transactionDetails != null) transactionDetails.setApplication_name(name);
    }

    public static String getApplication_Name() {
        String name = "";
        if (transactionDetails != null) {
            if (transactionDetails != null &&
                    (transactionDetails.getApplication_name() != null)) {
                name = transactionDetails.getApplication_name();
            }
        }
        return name;
    }

    public static void setTxnCode(int txn_code) {
        if (transactionDetails != null) transactionDetails.setTxn_Code(txn_code);
    }

    /**
     * Same rule as getTransactionType: a stored 0 reads as 1, and the reset stores 1.
     */
    public static int getTxnCode() {
        int code = 1;
        if (transactionDetails != null &&
                (transactionDetails.getTxn_Code() != 0)) {
            code = transactionDetails.getTxn_Code();
        }
        return code;
    }

    public static void setReversal(int reversal) {
        if (transactionDetails != null) transactionDetails.setReversal(reversal);
    }

    /**
     * Returns 0 both when unset and when stored as 0. clearTransactionDetails acts only while this
     * returns 0, so a non-zero reversal value keeps the whole transaction from being reset.
     */
    public static int getReversal() {
        int code = 0;
        if (transactionDetails != null &&
                (transactionDetails.getReversal() != 0)) {
            code = transactionDetails.getReversal();
        }
        return code;
    }

    public static void setFallback(int fallback) {
        if (transactionDetails != null) transactionDetails.setFallback(fallback);
    }

    /**
     * Returns 1 only when the holder is missing. A stored 0, which clearTransactionDetails sets,
     * is returned as 0.
     */
    public static int getFallback() {
        int code = 1;
        if (transactionDetails != null) {
            code = transactionDetails.getFallback();
        }
        return code;
    }

    /**
     * Reset to "0" by clearTransactionDetails.
     */
    public static void setConditioncode(String cc) {
        if (transactionDetails != null) transactionDetails.setCondition_code(cc);
    }

    public static String getConditioncode() {
        String code = "";
        if (transactionDetails != null &&
                (transactionDetails.getCondition_code() != null)) {
            code = transactionDetails.getCondition_code();
        }
        return code;
    }

    /**
     * The TC, the cryptogram read through getgetAc, and the menu password are not written by
     * clearTransactionDetails; cash advance is reset to null.
     */
    public static void setTc(String tc) {
        if (transactionDetails != null) transactionDetails.setTc(tc);
    }

    public static String getTc() {
        String tc = "";
        if (transactionDetails != null &&
                (transactionDetails.getTc() != null)) {
            tc = transactionDetails.getTc();
        }
        return tc;
    }

    public static void setCashAdvance(String cash) {
        if (transactionDetails != null) transactionDetails.setCashAdvance(cash);
    }

    public static String getCashAdvance() {
        String cash = "";
        if (transactionDetails != null &&
                (transactionDetails.getCashAdvance() != null)) {
            cash = transactionDetails.getCashAdvance();
        }
        return cash;
    }

    public static void setMenuPassword(String password) {
        if (transactionDetails != null) {
            transactionDetails.setMenu_Password(password);
        }
    }

    public static String getMenuPassword() {
        String password = "";
        if (transactionDetails != null &&
                (transactionDetails.getMenu_Password() != null)) {
            password = transactionDetails.getMenu_Password();
        }
        return password;
    }

    public static void setAc(String ac) {
        if (transactionDetails != null) transactionDetails.setAc(ac);
    }

    /**
     * Reads the value stored by setAc, using the name as it stands.
     */
    public static String getgetAc() {
        String ac = "";
        if (transactionDetails != null &&
                (transactionDetails.getAc() != null)) {
            ac = transactionDetails.getAc();
        }
        return ac;
    }

    /**
     * Keyboard and transaction tones are global and read as false when the holder is missing.
     */
    public static void setKeyboardToneState(boolean isToneState) {
        if(globalTxnDetails !=null)
            globalTxnDetails.setKeyboardTone(isToneState);
    }

    public static boolean getKeyboardToneState() {
        boolean isToneState=false;
        if(globalTxnDetails !=null)
            isToneState=globalTxnDetails.isKeyboardTone();
        return isToneState;
    }

    public static void setTransToneState(boolean isToneState) {
        if(globalTxnDetails !=null)
            globalTxnDetails.setTransactionTone(isToneState);
    }

    public static boolean getTransToneState() {
        boolean isToneState=false;
        if(globalTxnDetails !=null)
            isToneState=globalTxnDetails.isTransactionTone();
        return isToneState;
    }

    /**
     * Takes and returns a boxed Boolean; it returns false when the holder is missing.
     */
    public static void setSpinMode(Boolean mode){
        if(globalTxnDetails !=null)
            globalTxnDetails.setSpinMode(mode);
    }
    public static Boolean getSpinMode(){
        if(globalTxnDetails !=null)
            return  globalTxnDetails.isSpinMode();
        return false;
    }
    /**
     * Reset to null by clearTransactionDetails, so it reads back as an empty string.
     */
    public static void setSpinRefId(String ref_Id) {
        if(transactionDetails !=null)
            transactionDetails.setSpinRefId(ref_Id);
    }

    public static String getSpinRefId() {
        String refId="";
        if(transactionDetails!=null && transactionDetails.getSpinRefId() !=null)
            refId=transactionDetails.getSpinRefId();
        return refId;
    }

    public static void setSpinIp(String ipAddr) {
        if (globalTxnDetails != null){
            globalTxnDetails.setSpinIp(ipAddr);
        }

    }

    /**
     * Returns the stored value as it is, which may be null; an empty string comes back only when
     * the holder is missing. getSpinNetworkType below follows the same rule.
     */
    public static String getSpinIp() {
        if (globalTxnDetails != null){
            return globalTxnDetails.getSpinIp();
        }
        return "";
    }

    public static void setSpinNetworkType(String networkType) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setSpinNetworkType(networkType);
        }
    }

    public static String getSpinNetworkType() {
        if (globalTxnDetails != null) {
            return globalTxnDetails.getSpinNetworkType();
        }
        return "";
    }

    public static void setSpanish(Boolean mode) {
        if (transactionDetails != null)
            transactionDetails.setSpanish(mode);
    }

    /**
     * The Spanish flag is a nullable Boolean; both null and a missing holder give false.
     */
    public static Boolean getSpanish() {
        if (transactionDetails != null && transactionDetails.getSpanish() != null)
            return transactionDetails.getSpanish();
        return false;
    }

    public static void setReversalProcess(boolean mode) {
        if (transactionDetails != null)
            transactionDetails.setReversalProcess(mode);
    }

    /**
     * True only when the holder exists and the flag is set. clearTransactionDetails does not write
     * this flag.
     */
    public static boolean getReversalProcess() {
        if (transactionDetails != null && transactionDetails.isReversalProcess())
            return transactionDetails.isReversalProcess();
        return false;
    }

    /**
     * The per-transaction network mode is reset to null; the device network mode near the end of
     * the class is a separate global value.
     */
    public static void setNetWorkMode(String networkMode) {
        if (transactionDetails != null)
            transactionDetails.setNetWorkMode(networkMode);
    }

    public static String getNetWorkMode() {
        if (transactionDetails != null && transactionDetails.getNetWorkMode() != null)
            return transactionDetails.getNetWorkMode();
        return "";
    }

    /**
     * The reversal request is reset to an empty string by clearTransactionDetails.
     */
    public static void setRevRequest(String reversal_request) {
        if (transactionDetails != null)
            transactionDetails.setRevRequest(reversal_request);
    }

    public static String getRevRequest() {
        if (transactionDetails != null && transactionDetails.getRevRequest() != null)
            return transactionDetails.getRevRequest();
        return "";
    }

    public static void setTxnFlagId(String txnFlagId) {
        if (transactionDetails != null)
            transactionDetails.setTxnIdFlag(txnFlagId);
    }

    public static String getTxnFlagId() {
        if (transactionDetails != null && transactionDetails.getTxnIdFlag() != null)
            return transactionDetails.getTxnIdFlag();
        return "";
    }

    /**
     * The registration ID and type are global, so they survive transaction resets.
     */
    public static void setSpinRegId(String spin_reg) {
        if(globalTxnDetails !=null)
            globalTxnDetails.setSpinRegId(spin_reg);
    }

    public static String getSpinRegId() {
        String spinRegId="";
        if(globalTxnDetails !=null && globalTxnDetails.getSpinRegId() !=null )
        spinRegId= globalTxnDetails.getSpinRegId();
        return spinRegId;
    }

    public static void setSpinType(String spin_type) {
        if(globalTxnDetails !=null)
            globalTxnDetails.setSpinType(spin_type);
    }

    /**
     * Differs from the other string getters: a missing holder gives null, while a missing value
     * with the holder present gives an empty string, so callers must handle both.
     */
    public static String getSpinType() {
        if(globalTxnDetails!=null) {
            String spinType = "";
            spinType = globalTxnDetails.getSpinType() != null ? globalTxnDetails.getSpinType() : "";
            return spinType;
        }
        return null;
    }

    /**
     * Local and state tax and their labels are reset to null by clearTransactionDetails, and the
     * for-cash variants to an empty string; all read as an empty string.
     */
    public static void setLocalTax(String LocalTax) {
        if (transactionDetails != null) {
            transactionDetails.setLocalTax(LocalTax);
        }
    }

    public static String getLocalTax() {
        String localTax = "";
        if (transactionDetails != null &&
                (transactionDetails.getLocalTax() != null)) {
            localTax = transactionDetails.getLocalTax();
        }
        return localTax;
    }

    public static void setLocalTaxForCash(String localTaxForCash) {
        if (transactionDetails != null) {
            transactionDetails.setLocalTaxForCash(localTaxForCash);
        }
    }

    public static String getLocalTaxForCash() {
        String localTaxForCash = "";
        if (transactionDetails != null &&
                (transactionDetails.getLocalTaxForCash() != null)) {
            localTaxForCash = transactionDetails.getLocalTaxForCash();
        }
        return localTaxForCash;
    }

    public static void setLocalTaxLabel(String localTaxLabel) {
        if (transactionDetails != null) {
            transactionDetails.setLocalTaxLabel(localTaxLabel);
        }
    }

    public static String getLocalTaxLabel() {
        String localTaxLabel = "";
        if (transactionDetails != null &&
                (transactionDetails.getLocalTaxLabel() != null)) {
            localTaxLabel = transactionDetails.getLocalTaxLabel();
        }
        return localTaxLabel;
    }

    public static void setStateTax(String StateTax) {
        if (transactionDetails != null) {
            transactionDetails.setStateTax(StateTax);
        }
    }

    public static String getStateTax() {
        String tax = "";
        if (transactionDetails != null &&
                (transactionDetails.getStateTax() != null)) {
            tax = transactionDetails.getStateTax();
        }
        return tax;
    }

    public static void setStateTaxForCash(String StateTaxForCash) {
        if (transactionDetails != null) {
            transactionDetails.setStateTaxForCash(StateTaxForCash);
        }
    }

    public static String getStateTaxForCash() {
        String StateTaxForCash = "";
        if (transactionDetails != null &&
                (transactionDetails.getStateTaxForCash() != null)) {
            StateTaxForCash = transactionDetails.getStateTaxForCash();
        }
        return StateTaxForCash;
    }

    public static void setStateTaxLabel(String sateTaxLabel) {
        if (transactionDetails != null) {
            transactionDetails.setStateTaxLabel(sateTaxLabel);
        }
    }

    public static String getStateTaxLabel() {
        String stateTaxLabel = "";
        if (transactionDetails != null &&
                (transactionDetails.getStateTaxLabel() != null)) {
            stateTaxLabel = transactionDetails.getStateTaxLabel();
        }
        return stateTaxLabel;
    }

    /**
     * Reset to 0 by clearTransactionDetails, which is also what the getter returns when the holder
     * is missing.
     */
    public static void setCardPresent(int cardPresent) {
        if (transactionDetails != null) {
            transactionDetails.setCardPresent(cardPresent);
        }
    }

    public static int getCardPresent() {
        if (transactionDetails != null) {
            return transactionDetails.getCardPresent();
        }
        return 0;
    }

    /**
     * The due, balance, EBT cash balance and approved amounts are reset to an empty string by
     * clearTransactionDetails.
     */
    public static void setDueAmnt(String dueAmnt) {
        if (transactionDetails != null) {
            transactionDetails.setDueAmnt(dueAmnt);
        }
    }

    public static String getDueAmnt() {
        String dueAmnt = "";
        if (transactionDetails != null &&
                (transactionDetails.getDueAmnt() != null)) {
            dueAmnt = transactionDetails.getDueAmnt();
        }
        return dueAmnt;
    }

    public static void setBalanceAmnt(String amount) {
        if (transactionDetails != null) {
            transactionDetails.setBalanceAmnt(amount);
        }
    }

    public static String getBalanceAmnt() {
        String balanceAmnt = "";
        if (transactionDetails != null &&
                (transactionDetails.getBalanceAmnt() != null)) {
            balanceAmnt = transactionDetails.getBalanceAmnt();
        }
        return balanceAmnt;
    }

    public static void setEbtCashBalance(String ebt_cash) {
        if (transactionDetails != null) {
            transactionDetails.setEbtCashBalance(ebt_cash);
        }
    }

    public static String getEbtCashBalance() {
        String cashBal = "";
        if (transactionDetails != null &&
                (transactionDetails.getEbtCashBalance() != null)) {
            cashBal = transactionDetails.getEbtCashBalance();
        }
        return cashBal;
    }

    public static void setApprovedAmnt(String approvedAmnt) {
        if (transactionDetails != null) {
            transactionDetails.setApprovedAmnt(approvedAmnt);
        }
    }

    public static String getApprovedAmnt() {
        String approvedAmnt = "";
        if (transactionDetails != null &&
                (transactionDetails.getApprovedAmnt() != null)) {
            approvedAmnt = transactionDetails.getApprovedAmnt();
        }
        return approvedAmnt;
    }

    /**
     * PIN pad mode and the PIN pad enabled flag are global and read as false when the holder is
     * missing.
     */
    public static void setPinPadMode(boolean pinPadMode) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setPinPadMode(pinPadMode);
        }
    }

    public static boolean getPinPadMode() {
        if (globalTxnDetails != null) {
            return globalTxnDetails.isPinPadMode();
        }
        return false;
    }

    public static void setPinPadEnabled(boolean pinPadEnabled) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setPinPadEnabled(pinPadEnabled);

        }
    }

    public static boolean getPinPadEnabled() {
        if (globalTxnDetails != null) {
            return globalTxnDetails.isPinPadEnabled();
        }
        return false;
    }

    public static void setPrintOption(String printOption) {
        if (transactionDetails != null) transactionDetails.setPrintOption(printOption);
    }

    /**
     * Returns the stored value without a null test, so a null option comes back as null. The reset
     * stores an empty string.
     */
    public static String getPrintOption() {
        String printOption = "";
        if (transactionDetails != null) {
            printOption = transactionDetails.getPrintOption();
        }
        return printOption;
    }

    /**
     * Email and mobile are reset to an empty string by clearTransactionDetails.
     */
    public static void setEmail(String email) {
        if (transactionDetails != null) transactionDetails.setEmail(email);
    }

    public static String getEmail() {
        String email = "";
        if (transactionDetails != null &&
                (transactionDetails.getEmail() != null)) {
            email = transactionDetails.getEmail();
        }
        return email;
    }

    public static void setMobile(String mobile) {
        if (transactionDetails != null) transactionDetails.setMobile(mobile);
    }

    public static String getMobile() {
        String mobile = "";
        if (transactionDetails != null &&
                (transactionDetails.getMobile() != null)) {
            mobile = transactionDetails.getMobile();
        }
        return mobile;
    }

    /**
     * Gift mode is reset to false and its name to an empty string by clearTransactionDetails.
     */
    public static void setGiftMode(boolean isGiftModeOn) {
        if (transactionDetails != null)
            transactionDetails.setGiftMode(isGiftModeOn);
    }

    public static boolean isGiftMode() {
        if (transactionDetails != null) {
            return transactionDetails.isGiftMode();
        }
        return false;
    }

    public static void setGiftModeName(String giftModeName) {
        if (transactionDetails != null)
            transactionDetails.setGiftModeName(giftModeName);
    }

    public static String getGiftModeName() {
        String GiftModeName = "";
        if (transactionDetails != null &&
                (transactionDetails.getGiftModeName() != null)) {
            GiftModeName = transactionDetails.getGiftModeName();
        }
        return GiftModeName;
    }

    public static void setGiftButtonActionName(String giftModeName) {
        if (transactionDetails != null)
            transactionDetails.setGiftButtonActionName(giftModeName);
    }

    /**
     * Uses Utils.checkStringValue, so any value that check rejects reads as an empty string.
     * clearTransactionDetails does not write this field.
     */
    public static String getGiftButtonActionName() {
        String GiftModeName = "";
        if (transactionDetails != null && Utils.checkStringValue(transactionDetails.getGiftButtonActionName())) {
            GiftModeName = transactionDetails.getGiftButtonActionName();
        }
        return GiftModeName;
    }

    public static void setGiftAuthIdEnabled(boolean isGiftAuthIdEnabled) {
        if (transactionDetails != null) {
            transactionDetails.setGiftAuthIdEnabled(isGiftAuthIdEnabled);
        }
    }

    /**
     * Reset to false by clearTransactionDetails; reads as false when the holder is missing.
     */
    public static boolean getGiftAuthIdEnabled() {
        if (transactionDetails != null) {
            return transactionDetails.getGiftAuthIdEnabled();
        }
        return false;
    }



    //   Host configurations for Gift

    public static String getGiftHostId() {
        String dev_Mode = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getGiftHostId() != null)) {
            dev_Mode = globalTxnDetails.getGiftHostId();
        }
        return dev_Mode;
    }

    /**
     * Gift host settings live in globalTxnDetails, so they survive clearTransactionDetails and are
     * lost only when the global holder is replaced.
     */
    public static void setGiftHostId(String hostId) {
        if (globalTxnDetails != null) globalTxnDetails.setGiftHostId(hostId);
    }

    public static String getGiftHostTid() {
        String getGiftHostTid = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getGiftHostTid() != null)) {
            getGiftHostTid = globalTxnDetails.getGiftHostTid();
        }
        return getGiftHostTid;
    }

    /**
     * The client key is stored like the other gift host fields and reads as an empty string when
     * absent.
     */
    public static void setGiftHostClientKey(String clientKey) {
        if (globalTxnDetails != null) globalTxnDetails.setGiftHostClientKey(clientKey);
    }

    public static String getGiftHostClientKey() {
        String getGiftHostClientKey = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getGiftHostClientKey() != null)) {
            getGiftHostClientKey = globalTxnDetails.getGiftHostClientKey();
        }
        return getGiftHostClientKey;
    }


    public static void setGiftHostTid(String gifthosttid) {
        if (globalTxnDetails != null) globalTxnDetails.setGiftHostTid(gifthosttid);
    }

    public static String getGiftHostMid() {
        String giftHostMid = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getGiftHostMid() != null)) {
            giftHostMid = globalTxnDetails.getGiftHostMid();
        }
        return giftHostMid;
    }

    public static void setGiftHostMid(String giftHostMid) {
        if (globalTxnDetails != null) globalTxnDetails.setGiftHostMid(giftHostMid);
    }

    public static String getGiftHostUserName() {
        String giftHostUserName = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getGiftHostUserName() != null)) {
            giftHostUserName = globalTxnDetails.getGiftHostUserName();
        }
        return giftHostUserName;
    }

    public static void setGiftHostUserName(String giftHostUserName) {
        if (globalTxnDetails != null) globalTxnDetails.setGiftHostUserName(giftHostUserName);
    }

    public static String getGiftHostPwd() {
        String giftHostPwd = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getGiftHostPwd() != null)) {
            giftHostPwd = globalTxnDetails.getGiftHostPwd();
        }
        return giftHostPwd;
    }

    public static void setGiftHostPwd(String giftHostPwd) {
        if (globalTxnDetails != null) globalTxnDetails.setGiftHostPwd(giftHostPwd);
    }

    public static String getGiftHostLocation() {
        String giftHostLocation = "";
        if (globalTxnDetails != null &&
                (globalTxnDetails.getGiftHostLocation() != null)) {
            giftHostLocation = globalTxnDetails.getGiftHostLocation();
        }
        return giftHostLocation;
    }

    public static void setGiftHostLocation(String giftHostLocation) {
        if (globalTxnDetails != null) globalTxnDetails.setGiftHostLocation(giftHostLocation);
    }

    /**
     * Profile ID and name are not written by clearTransactionDetails.
     */
    public static void setProfileId(String id) {
        if (transactionDetails != null) transactionDetails.setProfileId(id);
    }

    public static String getProfileId() {
        String profileId = "";
        if (transactionDetails != null &&
                (transactionDetails.getProfileId() != null)) {
            profileId = transactionDetails.getProfileId();
        }
        return profileId;
    }

    public static void setProfileName(String name) {
        if (transactionDetails != null) transactionDetails.setProfileName(name);
    }

    public static String getProfileName() {
        String name = "";
        if (transactionDetails != null &&
                (transactionDetails.getProfileName() != null)) {
            name = transactionDetails.getProfileName();
        }
        return name;
    }

    /**
     * Reset to an empty string by clearTransactionDetails, together with the gift auth enabled
     * flag set to false.
     */
    public static void setGiftAuthId(String giftAuthId) {
        if (transactionDetails != null) transactionDetails.setGiftAuthId(giftAuthId);
    }

    public static String getGiftAuthId() {
        String giftAuthId = "";
        if (transactionDetails != null &&
                (transactionDetails.getGiftAuthId() != null)) {
            giftAuthId = transactionDetails.getGiftAuthId();
        }
        return giftAuthId;
    }

    /**
     * Reset to 0 by clearTransactionDetails; reads as 0 when the holder is missing.
     */
    public static void setTraceNum(int traceNum) {
        if (transactionDetails != null) transactionDetails.setTraceNum(traceNum);
    }

    public static int getTraceNum() {
        int traceNum = 0;
        if (transactionDetails != null) {
            traceNum = transactionDetails.getTraceNum();
        }
        return traceNum;
    }

    /**
     * Survey question and answer are reset to an empty string by clearTransactionDetails.
     */
    public static void setSurveyQuestion(String surveyQuestion) {
        if (transactionDetails != null)
            transactionDetails.setSurveyQuestion(surveyQuestion);
    }

    public static String getSurveyQuestion() {
        String surveyQuestion = "";
        if (transactionDetails != null &&
                (transactionDetails.getSurveyQuestion() != null)) {
            surveyQuestion = transactionDetails.getSurveyQuestion();
        }
        return surveyQuestion;
    }

    public static void setSurveyAnswer(String surveyAnswer) {
        if (transactionDetails != null)
            transactionDetails.setSurveyAnswer(surveyAnswer);
    }

    public static String getSurveyAnswer() {
        String surveyAnswers = "";
        if (transactionDetails != null &&
                (transactionDetails.getSurveyAnswer() != null)) {
            surveyAnswers = transactionDetails.getSurveyAnswer();
        }
        return surveyAnswers;
    }

    /**
     * Reads and writes the holder's fee-enabled-from-stream flag, which clearTransactionDetails
     * does not write.
     */
    public static void setFeeEnabled(boolean isFeeEnabled) {
        if (transactionDetails != null) transactionDetails.setFeeEnabledFromStream(isFeeEnabled);
    }

    public static boolean getFeeEnabled() {
        boolean isFeeEnabled = false;
        if (transactionDetails != null) {
            isFeeEnabled = transactionDetails.getFeeEnabledFromStream();
        }
        return isFeeEnabled;
    }

    /**
     * Swipe, chip and tap are reset to false by clearTransactionDetails; manual entry is not
     * written there.
     */
    public static void setSwipeEnabled(boolean isSwipeEnabled) {
        if (transactionDetails != null) transactionDetails.setSwipeEnabled(isSwipeEnabled);
    }

    public static boolean isSwipeEnabled() {
        boolean swipe = false;
        if (transactionDetails != null) {
            swipe = transactionDetails.isSwipeEnabled();
        }
        return swipe;
    }

    public static void setChipEnabled(boolean isChipEnabled) {
        if (transactionDetails != null) transactionDetails.setChipEnabled(isChipEnabled);
    }

    public static boolean isChipEnabled() {
        boolean swipe = false;
        if (transactionDetails != null) {
            swipe = transactionDetails.isChipEnabled();
        }
        return swipe;
    }

    public static void setTapEnabled(boolean isTapEnabled) {
        if (transactionDetails != null) transactionDetails.setTapEnabled(isTapEnabled);
    }

    public static boolean isTapEnabled() {
        boolean swipe = false;
        if (transactionDetails != null) {
            swipe = transactionDetails.isTapEnabled();
        }
        return swipe;
    }

    public static void setManualEntry(boolean isManualEntryEnabled) {
        if (transactionDetails != null) transactionDetails.setManualEntry(isManualEntryEnabled);
    }

    public static boolean isManualEntryEnabled() {
        boolean manualEntry = false;
        if (transactionDetails != null) {
            manualEntry = transactionDetails.isManualEntryEnabled();
        }
        return manualEntry;
    }

    /**
     * Reset to an empty string, separate from the pin mode field, which is reset to "0".
     */
    public static void setPinModeFromParam(String pinmode) {
        if (transactionDetails != null) {
            transactionDetails.setPinModeFromParam(pinmode);
        }
    }

    public static String getPinModeFromParam() {
        String pinMode = "";
        if (transactionDetails != null &&
                (transactionDetails.getPinModeFromParam() != null)) {
            pinMode = transactionDetails.getPinModeFromParam();
        }
        return pinMode;
    }

    /**
     * Reset to false by clearTransactionDetails; reads as false when the holder is missing.
     */
    public static void setCashBackEnabled(boolean isCashBackEnabled) {
        if (transactionDetails != null) transactionDetails.setCashBackEnabled(isCashBackEnabled);
    }

    public static boolean isCashBackEnabled() {
        boolean swipe = false;
        if (transactionDetails != null) {
            swipe = transactionDetails.isCashBackEnabled();
        }
        return swipe;
    }

    /**
     * Not written by clearTransactionDetails, so it carries whatever a new TransactionDetails
     * starts with.
     */
    public static String getAppTrackLogId() {
        String appTrackLogId = "";
        if (transactionDetails != null &&
                (transactionDetails.getAppTrackLogId() != null)) {
            appTrackLogId = transactionDetails.getAppTrackLogId();
        }
        return appTrackLogId;
    }

    public static void setAppTrackLogId(String appTrackLogId) {
        if (transactionDetails != null) {
            transactionDetails.setAppTrackLogId(appTrackLogId);
        }
    }

    /**
     * Start and end times are longs and read as 0 when unset; the reset stores 0 in both.
     */
    public static void setTxnStartTime(long txnStartTime) {
        if (transactionDetails != null) transactionDetails.setTxnStartTime(txnStartTime);
    }

    public static long getTxnStartTime() {
        long startTime = 0;
        if (transactionDetails != null) {
            startTime = transactionDetails.getTxnStartTime();
        }
        return startTime;
    }

    public static void setTxnEndTime(long txnEndTime) {
        if (transactionDetails != null) transactionDetails.setTxnEndTime(txnEndTime);
    }

    public static long getTxnEndTime() {
        long endTime = 0;
        if (transactionDetails != null) {
            endTime = transactionDetails.getTxnEndTime();
        }
        return endTime;
    }

    /**
     * initTimerDB writes here after its database read. The value is lost when
     * clearTransactionDetails replaces the holder, since the reset does not copy it.
     */
    public static void setIsoLogoURL(String isoLogoURL) {
        if (transactionDetails != null) transactionDetails.setIsoLogoURL(isoLogoURL);
    }

    public static String getIsoLogoURL() {
        String isoLogoURL = "";
        if (transactionDetails != null &&
                (transactionDetails.getIsoLogoURL() != null)) {
            isoLogoURL = transactionDetails.getIsoLogoURL();
        }
        return isoLogoURL;
    }

    /**
     * Encrypted track 2, encrypted PAN and their KSNs are all reset to an empty string by
     * clearTransactionDetails.
     */
    public static String getEncryptTrack2() {
        String encryptTrack2 = "";
        if (transactionDetails != null &&
                (transactionDetails.getEncryptTrack2() != null)) {
            encryptTrack2 = transactionDetails.getEncryptTrack2();
        }
        return encryptTrack2;
    }

    public static void setEncryptTrack2(String encryptTrack2) {
        if (transactionDetails != null) {
            transactionDetails.setEncryptTrack2(encryptTrack2);
        }
    }

    public static String getKSNTrack2() {
        String encryptKSNTrack2 = "";
        if (transactionDetails != null &&
                (transactionDetails.getKSNTrack2() != null)) {
            encryptKSNTrack2 = transactionDetails.getKSNTrack2();
        }
        return encryptKSNTrack2;
    }

    public static void setKSNTrack2(String KSNTrack2) {
        if (transactionDetails != null) {
            transactionDetails.setKSNTrack2(KSNTrack2);
        }
    }

    public static String getEncryptPan() {
        String encryptPan = "";
        if (transactionDetails != null &&
                (transactionDetails.getEncryptPan() != null)) {
            encryptPan = transactionDetails.getEncryptPan();
        }
        return encryptPan;
    }

    public static void setEncryptPan(String encryptPan) {
        if (transactionDetails != null) transactionDetails.setEncryptPan(encryptPan);
    }

    public static String getKSNPan() {
        String ksnPan = "";
        if (transactionDetails != null &&
                (transactionDetails.getKSNPan() != null)) {
            ksnPan = transactionDetails.getKSNPan();
        }
        return ksnPan;
    }

    public static void setKSNPan(String ksnPan) {
        if (transactionDetails != null) transactionDetails.setKSNPan(ksnPan);
    }

    /**
     * These four wallet confirmation and message fields are reset to an empty string by
     * clearTransactionDetails.
     */
    public static String getPagoCommittedTransactionId() {
        String pagoCommittedTransactionId = "";
        if (transactionDetails != null &&
                (transactionDetails.getPagoCommittedTransactionId() != null)) {
            pagoCommittedTransactionId = transactionDetails.getPagoCommittedTransactionId();
        }
        return pagoCommittedTransactionId;
    }

    public static void setPagoCommittedTransactionId(String pagoCommittedTransactionId) {
        if (transactionDetails != null)
            transactionDetails.setPagoCommittedTransactionId(pagoCommittedTransactionId);
    }

    public static String getPagoMerchantTransactionId() {
        String pagoMerchantTransactionId = "";
        if (transactionDetails != null &&
                (transactionDetails.getPagoMerchantTransactionId() != null)) {
            pagoMerchantTransactionId = transactionDetails.getPagoMerchantTransactionId();
        }
        return pagoMerchantTransactionId;
    }

    public static void setPagoMerchantTransactionId(String pagoMerchantTransactionId) {
        if (transactionDetails != null)
            transactionDetails.setPagoMerchantTransactionId(pagoMerchantTransactionId);
    }

    public static String getPagoWalletFlashMessage() {
        String pagoWalletFlashMessage = "";
        if (transactionDetails != null &&
                (transactionDetails.getPagoWalletFlashMessage() != null)) {
            pagoWalletFlashMessage = transactionDetails.getPagoWalletFlashMessage();
        }
        return pagoWalletFlashMessage;
    }

    public static void setPagoWalletFlashMessage(String pagoWalletFlashMessage) {
        if (transactionDetails != null)
            transactionDetails.setPagoWalletFlashMessage(pagoWalletFlashMessage);
    }

    public static String getPagoConfirmationCode() {
        String pagoConfirmationCode = "";
        if (transactionDetails != null &&
                (transactionDetails.getPagoConfirmationCode() != null)) {
            pagoConfirmationCode = transactionDetails.getPagoConfirmationCode();
        }
        return pagoConfirmationCode;
    }

    public static void setPagoConfirmationCode(String pagoConfirmationCode) {
        if (transactionDetails != null)
            transactionDetails.setPagoConfirmationCode(pagoConfirmationCode);
    }

    /**
     * The promo ID, details ID, title, message and URL are not written by clearTransactionDetails.
     */
    public static String getPromoId() {
        String promoId = "";
        if (transactionDetails != null &&
                (transactionDetails.getPromoId() != null)) {
            promoId = transactionDetails.getPromoId();
        }
        return promoId;
    }

    public static void setPromoId(String promoId) {
        if (transactionDetails != null)
            transactionDetails.setPromoId(promoId);
    }

    public static String getPromoDetailsId() {
        String promoDetailsId = "";
        if (transactionDetails != null &&
                (transactionDetails.getPromoDetailsId() != null)) {
            promoDetailsId = transactionDetails.getPromoDetailsId();
        }
        return promoDetailsId;
    }

    public static void setPromoDetailsId(String promoDetailsId) {
        if (transactionDetails != null) transactionDetails.setPromoDetailsId(promoDetailsId);
    }

    public static String getPromoTitle() {
        String promoTitle = "";
        if (transactionDetails != null &&
                (transactionDetails.getPromoTitle() != null)) {
            promoTitle = transactionDetails.getPromoTitle();
        }
        return promoTitle;
    }

    public static void setPromoTitle(String promoTitle) {
        if (transactionDetails != null) transactionDetails.setPromoTitle(promoTitle);
    }

    public static String getPromoMsg() {
        String promoMsg = "";
        if (transactionDetails != null &&
                (transactionDetails.getPromoMsg() != null)) {
            promoMsg = transactionDetails.getPromoMsg();
        }
        return promoMsg;
    }

    public static void setPromoMsg(String promoMsg) {
        if (transactionDetails != null) transactionDetails.setPromoMsg(promoMsg);
    }

    public static String getPromoUrl() {
        String promoUrl = "";
        if (transactionDetails != null &&
                (transactionDetails.getPromoUrl() != null)) {
            promoUrl = transactionDetails.getPromoUrl();
        }
        return promoUrl;
    }

    public static void setPromoUrl(String promoUrl) {
        if (transactionDetails != null) {
            transactionDetails.setPromoUrl(promoUrl);
        }
    }

    /**
     * Dereferences globalTxnDetails without a null test; onResume wraps its use in a try/catch.
     */
    public static WeakReference<Context> getmContext() {
        return globalTxnDetails.getmContext();
    }

    /**
     * Reset to an empty string by clearTransactionDetails.
     */
    public static String getL3Flag() {
        String L3Flag = "";
        if (transactionDetails != null &&
                (transactionDetails.getL3Flag() != null)) {
            L3Flag = transactionDetails.getL3Flag();
        }
        return L3Flag;
    }

    public static void setL3Flag(String L3Flag) {
        if (transactionDetails != null) transactionDetails.setL3Flag(L3Flag);
    }

    /**
     * Reset to null by clearTransactionDetails, so it reads as an empty string.
     */
    public static String getPrintSaveMsg() {
        String msg = "";
        if (transactionDetails != null &&
                (transactionDetails.getPrintSavedMsg() != null)) {
            msg = transactionDetails.getPrintSavedMsg();
        }
        return msg;
    }

    public static void setPrintSaveMsg(String msg) {
        if (transactionDetails != null) transactionDetails.setPrintSavedMsg(msg);
    }

    /**
     * Reset to false by clearTransactionDetails; reads as false when the holder is missing.
     */
    public static boolean isActualCalculated() {
        boolean isActualCalculated = false;
        if (transactionDetails != null) {
            isActualCalculated = transactionDetails.isActualCalculated();
        }

        return isActualCalculated;
    }

    public static void setActualCalculated(boolean isActualCalculated) {
        if (transactionDetails != null) transactionDetails.setActualCalculated(isActualCalculated);
    }

    /**
     * The MSRP label and amount, and the true cash discount fee, are reset to null. The cash
     * discount, total cash and card total amounts are not written there.
     */
    public static String getMsrpLabel() {
        String lable = "";
        if (transactionDetails != null &&
                (transactionDetails.getMsrpLabel() != null)) {
            lable = transactionDetails.getMsrpLabel();
        }
        return lable;
    }

    public static void setMsrpLabel(String label) {
        if (transactionDetails != null) {
            transactionDetails.setMsrpLabel(label);
        }
    }

    public static String getMsrpAmount() {
        String amount = "";
        if (transactionDetails != null &&
                (transactionDetails.getMsrpAmount() != null)) {
            amount = transactionDetails.getMsrpAmount();
        }
        return amount;
    }

    public static void setMsrpAmount(String amount) {
        if (transactionDetails != null) {
            transactionDetails.setMsrpAmount(amount);
        }
    }

    public static String getTrueCashDisFeeAmount() {
        String tdcFeeAmount = "";
        if (transactionDetails != null &&
                (transactionDetails.getTrueCashDisFeeAmount() != null)) {
            tdcFeeAmount = transactionDetails.getTrueCashDisFeeAmount();
        }
        return tdcFeeAmount;
    }

    public static void setTrueCashDisFeeAmount(String tdcFeeAmount) {
        if (transactionDetails != null) {
            transactionDetails.setTrueCashDisFeeAmount(tdcFeeAmount);
        }
    }

    public static String getCashDiscAmount() {
        String cashDiscAmount = "";
        if (transactionDetails != null &&
                (transactionDetails.getCashDiscAmount() != null)) {
            cashDiscAmount = transactionDetails.getCashDiscAmount();
        }
        return cashDiscAmount;
    }

    public static void setCashDiscAmount(String cashDiscAmount) {
        if (transactionDetails != null) {
            transactionDetails.setCashDiscAmount(cashDiscAmount);
        }
    }

    public static String getTotalCashAmount() {
        String totalCashAmount = "";
        if (transactionDetails != null &&
                (transactionDetails.getTotalCashAmount() != null)) {
            totalCashAmount = transactionDetails.getTotalCashAmount();
        }
        return totalCashAmount;
    }

    public static void setTotalCashAmount(String totalCashAmount) {
        if (transactionDetails != null) {
            transactionDetails.setTotalCashAmount(totalCashAmount);
        }
    }

    public static String getCardTotalAmount() {
        String cardTotalAmount = "";
        if (transactionDetails != null &&
                (transactionDetails.getCardTotalAmount() != null)) {
            cardTotalAmount = transactionDetails.getCardTotalAmount();
        }
        return cardTotalAmount;
    }

    public static void setCardTotalAmount(String cardTotalAmount) {
        if (transactionDetails != null) {
            transactionDetails.setCardTotalAmount(cardTotalAmount);
        }
    }

    /**
     * Reset to null by clearTransactionDetails, so it reads as an empty string.
     */
    public static String getMerchantCustomMessage() {
        String merchantCustomMessage = "";
        if (transactionDetails != null &&
                (transactionDetails.getMerchantCustomMessage() != null)) {
            merchantCustomMessage = transactionDetails.getMerchantCustomMessage();
        }
        return merchantCustomMessage;
    }

    public static void setMerchantCustomMessage(String merchantCustomMessage) {
        if (transactionDetails != null)
            transactionDetails.setMerchantCustomMessage(merchantCustomMessage);
    }

    /**
     * Reset to false by clearTransactionDetails; reads as false when the holder is missing.
     */
    public static boolean isCustomTipAdded() {
        boolean isCustomTipAdded = false;
        if (transactionDetails != null) {
            isCustomTipAdded = transactionDetails.isCustomTipAdded();
        }
        return isCustomTipAdded;
    }

    public static void setCustomTipAdded(boolean isCustomTipAdded) {
        if (transactionDetails != null) {
            transactionDetails.setCustomTipAdded(isCustomTipAdded);
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored, so callers must null-check. The
     * list is not written by clearTransactionDetails.
     */
    public static ArrayList<ItemsListItem> getItemsListItems() {
        ArrayList<ItemsListItem> itemsListItems = null;
        if (transactionDetails != null &&
                (transactionDetails.getItemsListItems() != null)) {
            itemsListItems = transactionDetails.getItemsListItems();
        }
        return itemsListItems;
    }

    public static void setItemsListItems(ArrayList<ItemsListItem> itemsListItems) {
        if (transactionDetails != null) {
            transactionDetails.setItemsListItems(itemsListItems);
        }
    }

    /**
     * Returns null when absent, so callers must null-check; not written by
     * clearTransactionDetails.
     */
    public static ItemsListItem getTotalItemsAmount() {
        ItemsListItem totalItemsAmount = null;
        if (transactionDetails != null &&
                (transactionDetails.getTotalItemsAmount() != null)) {
            totalItemsAmount = transactionDetails.getTotalItemsAmount();
        }
        return totalItemsAmount;
    }

    public static void setTotalItemsAmount(ItemsListItem totalItemsAmount) {
        if (transactionDetails != null) {
            transactionDetails.setTotalItemsAmount(totalItemsAmount);
        }
    }

    /**
     * Not written by clearTransactionDetails, so the print setting follows whatever a new
     * TransactionDetails starts with.
     */
    public static boolean isItemsListPrintEnabled() {
        boolean isItemsListPrintEnabled = false;
        if (transactionDetails != null) {
            isItemsListPrintEnabled = transactionDetails.isItemsListPrintEnabled();
        }
        return isItemsListPrintEnabled;
    }

    public static void setItemsListPrintEnabled(boolean isItemsListPrintEnabled) {
        if (transactionDetails != null)
            transactionDetails.setItemsListPrintEnabled(isItemsListPrintEnabled);
    }


    /**
     * onResume calls this with the resuming screen's weak reference; writes are ignored while the
     * global holder is missing.
     */
    public static void setmContext(WeakReference<Context> mContext) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setmContext(mContext);
        }
    }

    /**
     * The tip and receipt objects are global and come back as null when absent.
     */
    public static void setTipObject(Tip tipRequired) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setTip(tipRequired);
        }
    }

    public static Tip getTipObject() {
        Tip tipRequired = null;
        if (globalTxnDetails != null &&
                (globalTxnDetails.getTip() != null)) {
            tipRequired = globalTxnDetails.getTip();
        }
        return tipRequired;
    }

    public static void setReceiptObject(Receipt receipt) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setReceipt(receipt);
        }
    }

    public static Receipt getReceiptObject() {
        Receipt receipt = null;
        if (globalTxnDetails != null &&
                (globalTxnDetails.getReceipt() != null)) {
            receipt = globalTxnDetails.getReceipt();
        }
        return receipt;
    }

    /**
     * Unlike most string getters here, the print-save message setting and its label read as null
     * when absent.
     */
    public static void setPrintSaveMsgEnabled(String mode) {
        if (globalTxnDetails != null) globalTxnDetails.setPrintSaveMsg(mode);
    }

    public static String getPrintSaveMsgEnabled() {
        String printSaveMsg = null;
        if (globalTxnDetails != null &&
                (globalTxnDetails.getPrintSaveMsg() != null)) {
            printSaveMsg = globalTxnDetails.getPrintSaveMsg();
        }
        return printSaveMsg;
    }

    public static void setSaveMsgLabel(String label) {
        if (globalTxnDetails != null) globalTxnDetails.setSaveMsgLabel(label);
    }

    public static String getSaveMsgLabel() {
        String saveMsgLbl = null;
        if (globalTxnDetails != null &&
                (globalTxnDetails.getSaveMsgLabel() != null)) {
            saveMsgLbl = globalTxnDetails.getSaveMsgLabel();
        }
        return saveMsgLbl;
    }

    /**
     * Global setting that reads as false when the holder is missing.
     */
    public static boolean isTreatDebitAsCash() {
        boolean treatDebitAsCash = false;
        if (globalTxnDetails != null) {
            treatDebitAsCash = globalTxnDetails.isTreatDebitAsCash();
        }
        return treatDebitAsCash;
    }

    public static void setTreatDebitAsCash(boolean treatDebitAsCash) {
        if (globalTxnDetails != null)
            globalTxnDetails.setTreatDebitAsCash(treatDebitAsCash);
    }

    /**
     * Reset to false by clearTransactionDetails.
     */
    public static void setTaxRemovedByMerchant(boolean isTaxRemovedByMerchant) {
        if (transactionDetails != null)
            transactionDetails.setTaxRemovedByMerchant(isTaxRemovedByMerchant);
    }

    public static boolean isTaxRemovedByMerchant() {
        boolean isTaxRemovedByMerchant = false;
        if (transactionDetails != null)
            isTaxRemovedByMerchant = transactionDetails.isTaxRemovedByMerchant();
        return isTaxRemovedByMerchant;
    }

    public static void setTipPercentSelected(double tipPercentSelected) {
        if (transactionDetails != null)
            transactionDetails.setTipPercentSelected(tipPercentSelected);
    }

    /**
     * A double that reads as 0 when the holder is missing; clearTransactionDetails does not write
     * it.
     */
    public static double getTipPercentSelected() {
        double tipPercentSelected = 0;
        if (transactionDetails != null)
            tipPercentSelected = transactionDetails.getTipPercentSelected();
        return tipPercentSelected;
    }

    /**
     * An instance method, but it replaces the shared static holder, so every screen loses its
     * global settings at once.
     */
    public void clearGlobaltransaction() {
        globalTxnDetails = new GlobalTxnDetails();
    }

    /**
     * Sets the holder to null without creating a new one. Afterwards clearTransactionDetails does
     * nothing, and initTransactionDetails or initiaTransactionDetails must run before the
     * accessors without null tests are used.
     */
    public static void clear() {
        transactionDetails = null;
    }

    /**
     * Resets only when getReversal() returns 0 and a holder exists; otherwise every field is left
     * as it is. It swaps in a new TransactionDetails instead of the getInstance object, then
     * writes an explicit default into each listed field. Unlisted values, such as the soft POS
     * service, promo data and item lists, are not carried over from the old object.
     */
    public void clearTransactionDetails() {
        if (getReversal() == 0) {
            if (transactionDetails != null) {
                Utils.logPrint('I', "transactionDetails::::---DATA CLEARED----");
                transactionDetails = null;
                transactionDetails = new TransactionDetails();
                transactionDetails.setActualAmount(null);
                transactionDetails.setCardLast4digits(null);
                transactionDetails.setCardType(null);
                transactionDetails.setInvoiceNumberOfPreAuth(null);
                transactionDetails.setInvoiceNumber(null);
                transactionDetails.setCurrentDate(null);
                transactionDetails.setCurrentTime(null);
                transactionDetails.setCardMaskPan(null);
                transactionDetails.setCardExpiryDate(null);
                transactionDetails.setBatchNumber(null);
                transactionDetails.setPerformedBy(null);
                transactionDetails.setTipAmount(null);
                transactionDetails.setFeeLabel(null);
                transactionDetails.setFeeAmount(null);
                transactionDetails.setSummedAmount(null);
                transactionDetails.setFeeLabel(null);
                // Several defaults here match the getters' fallbacks: pin mode "0", transaction
                // type 1, transaction code 1 and print copy code 1. A reset holder and a missing
                // one therefore read the same for those fields.
                transactionDetails.setTransactionMode(Constants.SWIPE_MODE);
                transactionDetails.setTaxMode("1");
                transactionDetails.setAppCode("");
                transactionDetails.setRRNCode("");
                transactionDetails.setHCN("");
                transactionDetails.setRSPCode("");
                // Every new transaction starts with ID "000001" and title "SALE" until the flow
                // sets real values.
                transactionDetails.setTransactionID("000001");
                transactionDetails.setTransactionTitle("SALE");
                transactionDetails.setSignatureFilePath(null);
                transactionDetails.setSignatureBitmapName("signature.bmp");
                transactionDetails.setSignatureLine("1");
                transactionDetails.setPinMode("0");
                transactionDetails.sethName("DenovoPay");
                transactionDetails.setPrintCopyCode((char) 0x01);
                transactionDetails.setTrack2(null);
                transactionDetails.setCardAddress(null);
                transactionDetails.setCVV(null);
                transactionDetails.setCardZipcode(null);
                transactionDetails.setDisplayMsg("");
                transactionDetails.setRspMsg("");
                transactionDetails.setAid(null);
                transactionDetails.setTvr(null);
                transactionDetails.setTsi(null);
                transactionDetails.setApplication_name(null);
                transactionDetails.setEmv_F55(null);
                transactionDetails.setCashAdvance(null);
                transactionDetails.setTxnType(1);
                transactionDetails.setNetWorkMode(null);
                transactionDetails.setHostTxnId(null);
                transactionDetails.setFeeMode(null);
                transactionDetails.setSpinRefId(null);

                transactionDetails.setTipLine("0");

                transactionDetails.setLocalTax(null);
                transactionDetails.setStateTax(null);
                transactionDetails.setLocalTaxLabel(null);
                transactionDetails.setStateTaxLabel(null);
                transactionDetails.setDiscLabel("");
                transactionDetails.setDiscValue("");

                transactionDetails.setDueAmnt("");
                transactionDetails.setCardPresent(0);

                //wallet mode
                transactionDetails.setWalletMode(false);
                transactionDetails.setWalletPaymentMethod("");
                transactionDetails.setWalletPaymentTxnNumber("");
                transactionDetails.setWalletTxnData("");

                transactionDetails.setTxnConfirmationId("");


                transactionDetails.setPrintOption("");
                transactionDetails.setEmail("");
                transactionDetails.setMobile("");
                transactionDetails.setPin_ksn("");
                transactionDetails.setGiftMode(false);
                transactionDetails.setGiftModeName("");
                transactionDetails.setGiftAuthIdEnabled(false);
                transactionDetails.setGiftAuthId("");
                transactionDetails.setTraceNum(0);
                transactionDetails.setTipAdjustedAmount("");
                transactionDetails.setSurveyQuestion("");
                transactionDetails.setSurveyAnswer("");
                transactionDetails.setTxn_Code(1);

                // fee disclaimer
                transactionDetails.setBaseFee("");
                transactionDetails.setTipFee(""
                );
                transactionDetails.setLocalTaxFee("");
                transactionDetails.setStateTaxFee("");
                transactionDetails.setAppliedFeeForDisclaimer("");

                transactionDetails.setApprovedAmnt("");
                transactionDetails.setTxnId("");
                transactionDetails.setSwipeEnabled(false);
                transactionDetails.setChipEnabled(false);
                transactionDetails.setTapEnabled(false);


                transactionDetails.setPinModeFromParam("");
                transactionDetails.setCashBackEnabled(false);
                transactionDetails.setBalanceAmnt("");

                transactionDetails.setSignatureLine("");
                transactionDetails.setLocalTaxForCash("");
                transactionDetails.setStateTaxForCash("");
                transactionDetails.setFallback(0);
                transactionDetails.setCondition_code("0");
                transactionDetails.setPin("");
                transactionDetails.setOldCardMaskPan("");
                transactionDetails.setRevRequest("");
                transactionDetails.setTxnStartTime(0);
                transactionDetails.setTxnEndTime(0);

                transactionDetails.setQRCodeMode(false);
                transactionDetails.setEncryptTrack2("");
                transactionDetails.setKSNTrack2("");
                transactionDetails.setEncryptPan("");
                transactionDetails.setKSNPan("");

                transactionDetails.setPagoWalletFlashMessage("");
                transactionDetails.setPagoConfirmationCode("");
                transactionDetails.setPagoMerchantTransactionId("");
                transactionDetails.setPagoCommittedTransactionId("");
                transactionDetails.setL3Flag("");

                transactionDetails.setActualCalculated(false);
                transactionDetails.setUserChoiceCardSelected(false);
                Utils.logPrint('E', "isUserChoiceCardSelected 3 false" + transactionDetails.isUserChoiceCardSelected());
                // Also clears two signature strings in Constants, which live outside the holder
                // and would otherwise carry over.
                Constants.SIG_LINE = "";
                Constants.SIG_SCREEN = "";

                transactionDetails.setEbtCashBalance("");
                transactionDetails.setPrintSavedMsg(null);
                transactionDetails.setCardHolderDataToken(null);
                transactionDetails.setCustomCashMessage(null);
                transactionDetails.setCustomCreditMessage(null);
                transactionDetails.setProcessingCode(null);
                transactionDetails.setNavigationFrom(null);
                transactionDetails.setMsrpAmount(null);
                transactionDetails.setMsrpLabel(null);
                transactionDetails.setTrueCashDisFeeAmount(null);
                transactionDetails.setFeeRemovedByMerchant(false);
                transactionDetails.setMerchantCustomMessage(null);
                transactionDetails.setCustomTipAdded(false);
                transactionDetails.setTaxRemovedByMerchant(false);
                // The unmasked PAN and its flag are cleared too, so they do not survive into the
                // next transaction.
                transactionDetails.setUnMaskedPanNeeded(false);
                transactionDetails.setUnMaskedPan(null);
                transactionDetails.setAdministrativeTransaction(false);
                transactionDetails.setAutoCloseAfterTxn(false);


            }
        }
    }


    /**
     * This accessor, and those down to setAutoCloseAfterTxn, have no null test, so they need
     * transactionDetails to exist. clearTransactionDetails does not copy the service to the new
     * holder, so it must be set again.
     */
    public static void setSoftPosService(SoftPosService softPosService) {
        transactionDetails.setSoftPosService(softPosService);
    }

    public static SoftPosService getSoftPosService() {

        return transactionDetails.getSoftPosService();
    }


    /**
     * Stores the value in the holder's tip-result field, which getTransactionResult reads back.
     */
    public static void setTransactionResult(String amount) {
        transactionDetails.setTransactionTipResult(amount);
    }

    public static String getTransactionResult() {
        return transactionDetails.getTransactionTipResult();
    }

    public static void setUnMaskedPanNeeded(boolean isUnMaskedPanNeeded) {
        transactionDetails.setUnMaskedPanNeeded(isUnMaskedPanNeeded);
    }

    public static boolean getUnMaskedPanNeeded() {
        return transactionDetails.getUnMaskedPanNeeded();
    }

    public static void setUnMaskedPan(String unMaskedPan) {
        transactionDetails.setUnMaskedPan(unMaskedPan);
    }

    public static String getUnMaskedPan() {
        return transactionDetails.getUnMaskedPan();
    }

    public static boolean isAdministrativeTransaction() {
        return transactionDetails.isAdministrativeTransaction();
    }

    public static void setAdministrativeTransaction(boolean setAdministrativeTransaction) {
        transactionDetails.setAdministrativeTransaction(setAdministrativeTransaction);
    }
    public static boolean isAutoCloseAfterTxn() {
        return transactionDetails.isAutoCloseAfterTxn();
    }

    public static void setAutoCloseAfterTxn(boolean enableAutoClose) {
        transactionDetails.setAutoCloseAfterTxn(enableAutoClose);
    }

    /**
     * Reads as false when the holder is missing; clearTransactionDetails does not write it.
     */
    public static void setNavigation(boolean isNavigation) {
        if (transactionDetails != null)
            transactionDetails.setNavigation(isNavigation);
    }

    public static boolean getNavigation() {

        if (transactionDetails != null)
            return transactionDetails.isNavigation();
        return false;
    }

    /**
     * Same effect as the static clear(), reachable through an instance.
     */
    public void clearTransactionbuffer() {
        transactionDetails = null;
    }


    /**
     * Stored in the global holder, so the key status survives transaction resets; it reads as
     * false when the holder is missing.
     */
    public static void setKeyStatus(boolean dukptKeyStatus) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setDukptKeyStatus(dukptKeyStatus);
        }
    }

    public static boolean isKeyStatus() {

        if (globalTxnDetails != null)
            return globalTxnDetails.isDukptKeyStatus();
        return false;
    }

    /**
     * Three custom fields, each with a label and a value, all global; each getter returns an empty
     * string when the value is absent.
     */
    public static void setCust1(String custField) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setCust1(custField);
        }
    }

    public static String getCust1() {
        String custField = "";
        if (globalTxnDetails != null && globalTxnDetails.getCust1() != null) {
            custField = globalTxnDetails.getCust1();
        }
        return custField;
    }

    public static String getCust1Value() {
        String custField = "";
        if (globalTxnDetails != null && globalTxnDetails.getCust1Value() != null) {
            custField = globalTxnDetails.getCust1Value();
        }
        return custField;
    }

    public static void setCust1Value(String custField) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setCust1Value(custField);
        }
    }

    public static void setCust2(String custField) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setCust2(custField);
        }
    }

    public static String getCust2() {
        String custField = "";
        if (globalTxnDetails != null && globalTxnDetails.getCust2() != null) {
            custField = globalTxnDetails.getCust2();
        }
        return custField;
    }

    public static String getCust2Value() {
        String custField = "";
        if (globalTxnDetails != null && globalTxnDetails.getCust2Value() != null) {
            custField = globalTxnDetails.getCust2Value();
        }
        return custField;
    }


    public static void setCust2Value(String custField) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setCust2Value(custField);
        }
    }

    public static void setCust3(String custField) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setCust3(custField);
        }
    }

    public static String getCust3() {
        String custField = "";
        if (globalTxnDetails != null && globalTxnDetails.getCust3() != null) {
            custField = globalTxnDetails.getCust3();
        }
        return custField;
    }


    public static String getCust3Value() {
        String custField = "";
        if (globalTxnDetails != null && globalTxnDetails.getCust3Value() != null) {
            custField = globalTxnDetails.getCust3Value();
        }
        return custField;
    }

    public static void setCust3Value(String custField) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setCust3Value(custField);
        }
    }

    /**
     * Two separate ValueAdd slots exist. setValueAddObject and getValueAddObject go through the
     * holder's setValueAdd and getValueAdd, while setValueAdd and getValueAdd go through
     * setValueAdd_global and getValueAdd_global.
     */
    public static void setValueAddObject(ValueAdd valueAddObject) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setValueAdd(valueAddObject);
        }
    }

    public static ValueAdd getValueAddObject() {
        ValueAdd valueAddRequired = null;
        if (globalTxnDetails != null &&
                (globalTxnDetails.getValueAdd() != null)) {
            valueAddRequired = globalTxnDetails.getValueAdd();
        }
        return valueAddRequired;
    }

    /**
     * The screen timer, host configuration and ValueAdd getters return null when absent, so
     * callers must null-check.
     */
    public static void setScreenTimerObject(ScreenTimer screenTimerObject) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setScreenTimer(screenTimerObject);
        }
    }

    public static ScreenTimer getScreenTimerObject() {
        ScreenTimer screenTimerObject = null;
        if (globalTxnDetails != null &&
                (globalTxnDetails.getScreenTimer() != null)) {
            screenTimerObject = globalTxnDetails.getScreenTimer();
        }
        return screenTimerObject;
    }

    public static void setHostConfig(HostConfig hostConfigObject) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setHostConfig(hostConfigObject);
        }
    }

    public static HostConfig getHostConfig() {
        HostConfig hostConfig = null;
        if (globalTxnDetails != null &&
                (globalTxnDetails.getHostConfig() != null)) {
            hostConfig = globalTxnDetails.getHostConfig();
        }
        return hostConfig;
    }

    public static ValueAdd getValueAdd() {
        ValueAdd valueAdd = null;
        if (globalTxnDetails != null && (globalTxnDetails.getValueAdd_global() != null)) {
            valueAdd = globalTxnDetails.getValueAdd_global();
        }
        return valueAdd;
    }

    public static void setValueAdd(ValueAdd valueAdd) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setValueAdd_global(valueAdd);
        }
    }

    /**
     * Global device network mode, separate from the per-transaction network mode that
     * clearTransactionDetails resets.
     */
    public static String getDeviceNetworkMode() {
        String networkMode = "";
        if (globalTxnDetails != null && globalTxnDetails.getDeviceNetworkMode() != null) {
            networkMode = globalTxnDetails.getDeviceNetworkMode();
        }
        return networkMode;
    }

    public static void setDeviceNetworkMode(String networkMode) {
        if (globalTxnDetails != null) {
            globalTxnDetails.setDeviceNetworkMode(networkMode);
        }
    }

    /**
     * Re-applies orientation, re-arms the soft POS reader's foreground dispatch for this screen,
     * and records this screen's weak reference as the current context.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyTabletRotatableScreenOrientationIfNeeded();

        Utils.logPrint('E', "on Resume baseActivity");
        // Dispatch is enabled only when a service has been stored for the current transaction;
        // getSoftPosService reads transactionDetails directly.
        if (getSoftPosService() != null) {
            Utils.logPrint('I', "onResume:::amount12");
            getSoftPosService().enableForegroundDispatch(this);
        }
        // Any exception while storing or logging the context is logged and swallowed, so resuming
        // continues.
        try {
            setmContext(contextWeakReference);
            Utils.logPrint('E', "BaseActivity context: " + getmContext().get());
        } catch (Exception e) {
            Utils.logPrint('I', "exception" + e.getLocalizedMessage());
        }
    }

    // Static handler holding only a weak reference to the activity, so it does not leak it
    protected static class WeakReferenceHandler extends Handler {

        /**
         * setFunActivity replaces this reference rather than clearing it; once the activity is
         * collected, get() returns null.
         */
        private WeakReference<BaseActivity> mActivity;

        public WeakReferenceHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        /**
         * Points the shared handler at a new screen. Messages already queued are then delivered to
         * that screen, because the target is read at handling time.
         */
        public void setFunActivity(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is checked when each message is handled, so messages that arrive after
            // the screen is gone are dropped silently.
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessageSafe(msg);
            }
        }
    }

    /**
     * Empty hook that subclasses override to receive mHandler's messages once setFunActivity
     * targets them.
     */
    public void handleMessageSafe(Message msg) {

    }

    /**
     * Only request code 16 is handled here. A subclass that overrides this must call super, or the
     * PIN dialog flags are not cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utils.logPrint('I', "BaseActivity:::requestCode:::" + requestCode);
        Utils.logPrint('I', "BaseActivity:::resultCode:::" + resultCode);

        // system PIN request: 17 is the error result, 18 the OK result
        if (requestCode == 16) {
            // Both handled results clear the dialog-open and card-removed flags; any other result
            // code leaves them untouched.
            if (resultCode == 17) {
                Constants.isSystemPINDialogOpen = false;
                Constants.isCardRemoved = false;
            } else if (resultCode == 18) {
                Utils.logPrint('I', "BaseActivity:::SYSTEM_PIN_CODE_OK:::");
                Constants.isSystemPINDialogOpen = false;
                Constants.isCardRemoved = false;
                // On the OK result, this asks ChargeStatusDetector to restore its parameter-based
                // timeout. In the callback it clears the flags again, resets
                // UIAmountEntryScreen.onDestroy_status and closes the task's screens; the status
                // argument is not read.
                ChargeStatusDetector.getInstance().resetToParamBasedTimeout(context, status -> {
                    Utils.logPrint('I', "BaseActivity:::resetToParamBasedTimeout:::");
                    Constants.isSystemPINDialogOpen = false;
                    Constants.isCardRemoved = false;
                    UIAmountEntryScreen.onDestroy_status = false;
                    // finishAffinity finishes this activity and the ones below it in the current
                    // task that share its affinity.
                    finishAffinity();
                });
            }
        }
    }

    /**
     * Launches the splash screen with the crash extra set, using flags that start it in a fresh
     * task and clear the old one. It then finishes this screen and ends the process with status 2.
     */
    private void restartApp() {
        Intent intent = new Intent(this, UISplashScreen.class);
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        System.exit(2);
    }

    //Adding list of invoices in case of multiple invoices
    public static ArrayList<LinkInvoice> getInvoiceList() {
        // Returns null rather than an empty list when no invoices are stored. The list is not
        // written by clearTransactionDetails.
        ArrayList<LinkInvoice> itemsListItems = null;
        if (transactionDetails != null &&
                (transactionDetails.getInvoiceList() != null)) {
            itemsListItems = transactionDetails.getInvoiceList();
        }
        return itemsListItems;
    }

    /**
     * Ignored while transactionDetails is null, so invoices set before initialization are not
     * kept.
     */
    public static void setInvoiceList(ArrayList<LinkInvoice> itemsListItems) {
        if (transactionDetails != null) {
            transactionDetails.setInvoiceList(itemsListItems);
        }
    }
}
