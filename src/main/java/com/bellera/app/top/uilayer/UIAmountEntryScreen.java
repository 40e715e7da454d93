package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.SyncDateTime;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Settlement;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.battery_manager.BatteryLevelReceiver;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.sense_pass.SensePass;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.Fragments.CalculatorFragment;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuElegant;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.dialogs.BatteryAlertDialog;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.pre_sale_ticket.PreSaleManager;
import com.bellera.app.top.uilayer.send_link.business.SendLinkManager;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.spin.DotProgress;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.CalculatorAmountTextWatcher;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * Main amount entry screen. It receives calculator results, final status callbacks and screen
 * timeout callbacks through the interfaces it implements.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    private final String giftMenuType = "";
    boolean paramUpdate = false;
    boolean Txninserted = false;
    private boolean isLowBattery = false;
    private StringBuilder logCatList = new StringBuilder();
    private StringBuilder txnFlowLogList = new StringBuilder();
    TCPClient mTcpClient;

    /**
     * Static, so one flag is shared by every instance of this screen. The receiver sets it before
     * starting a print or pending-transaction run and skips the run while it is still set, so
     * repeated settlement broadcasts start only one run.
     */
    public static boolean isReversal;
    private boolean tipAdjustEnabled = false;
    private BatteryLevelReceiver batteryLevelReceiver = null;
    private ValueAdd valueAdd;
    private AppCompatImageView imageViewExpand, imageViewExpand1, imageViewExpand2;
    private AppCompatEditText tagEdt, tagEdt1, tagEdt2;
    private AppCompatImageView tagClearTxt, tagClearTxt1, tagClearTxt2;
    private CardView tagCardView;
    private AppCompatImageView tagImageView;
    private AppCompatImageView isoLogoImgView;
    private KeyboardViewEmail textKeyboardView;
    private KeyboardView keyboardView;
    private RelativeLayout logoLinear;
    private AppCompatTextView dollorSign;
    private RelativeLayout idleScreenRelative;
    private AppCompatImageView isoLogoIdleImgView;
    private AppCompatImageView menuIcon;
    private AppCompatTextView prefixBracketTxt;
    private AppCompatTextView suffixBracketTxt;
    private AppCompatEditText amountEntryEdt;
    private AppCompatTextView tagTitleId;
    private RelativeLayout fanMenuLayout;
    private FanMenuView fanMenuView;
    private FanMenuElegant fanMenuElegant;
    private CardView cardReports, cardGift, cardPreSale, cardAdjustTip, cardBatch, cardUpgrade, cardCash, reprintReceiptCard;
    private AppCompatImageView menuBg;
    BatteryAlertDialog batteryAlertDialog = new BatteryAlertDialog(this);
    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;
    private CalculatorAmountTextWatcher calculatorAmountTextWatcher = null;
    private LinearLayoutCompat llTagNameSec, llTagNameSec1, llTagNameSec2;
    private RelativeLayout tagParentRelative;
    private LinearLayout tagLayout;
    private AppCompatTextView tagCloseImage, tagTitle, tag_mandatory_mark_1, tag_mandatory_mark_2, tag_mandatory_mark_3;
    private AppCompatTextView tagDoneTxt;
    private LinearLayoutCompat linearLayoutTagSection, linearLayoutEdtSection, linearLayoutTagSection1, linearLayoutEdtSection1, linearLayoutTagSection2, linearLayoutEdtSection2;
    private RelativeLayout activityLayout;
    private AppCompatImageView spinBackIcon;
    LinearLayout spinBypassLinear;
    private LinearLayout favSheetLinear;
    private LinearLayout favSheetLinearElegant;
    private BottomSheetBehavior favSheetBehavior = null;
    private AppCompatEditText currentEditText = null;
    private AppCompatEditText calculatorEditText = null;
    private LinearLayout amountViewLinear;
    private LinearLayout amountLinear;
    private BottomNavigationView bottomNavigationView;
    private AppCompatImageView split_icon;
    private AppCompatImageView calculatorIcon;
    private AppCompatImageView closeFavourites;
    private AppCompatTextView toolBarTitle, textViewTagName, textViewTagName1, textViewTagName2;
    private AppCompatImageView wifiIcon;
    private AppCompatImageView spinLogo, spinModeLogo;
    private AppDatabase database = null;
    Toolbar ma_toolbar;
    private Settlement settlement;
    private DeviceDetails deviceDetails = null;
    private DeviceProfile deviceProfile = null;
    private BatchNumber batchNumber = null;
    private InternetEventReceiver internetEventReceiverAmount = null;
    private int reversalCount = 0;
    boolean spinSettle = false;
    BatchProfiles batchProfiles = null;
    private int batchTotalTxnCount = 0;
    private int traceNum = 0;
    boolean spinBypassFlag = false;
    private PopUpDialog popUpDialog = null;
    private PopUpDialog pairingEnabledDialog = null;
    private String paramRegId = "";
    Boolean autoSettleFlag = false;
    boolean connDiscStatus = false;
    private boolean isSleepMode = false;
    private boolean showPinPad = true;
    private String tipLine = "0";
    Context context;
    private SyncDateTime syncDateTime;
    private ScreenTimer screenTimer;
    AppCompatTextView spinMsgTxt;
    private SeperatorTextView seperatorTextView;
    DotProgress dotProgress;
    private HostConfig hostConfig;
    private boolean istagLabel1_required;
    private boolean istagLabel2_required;
    private boolean istagLabel3_required;
    private String tagLabel1;
    private String tagLabel2;
    private String tagLabel3;
    private String tagValue1 = "";
    private String tagValue2 = "";
    private String tagValue3 = "";
    private boolean cashEnabled = false;
    private boolean giftEnabled = false;
    private boolean requestSendingToSlave = false;
    AppCompatTextView split_balance;
    AppCompatTextView split_id;
    Toolbar split_lay;
    LinearLayout exit_split_linear;
    AppCompatImageView exit_split;
    private String cardTotalAmount;
    private String cashTotalAmount;
    boolean isActivityDestroyed = false;
    boolean isIntentCalled = false;

    public static boolean onDestroy_status;
    private BitmapLogo bitmapLogo = new BitmapLogo();
    ScreenTimeOut ScreenTimeOut_2 = new ScreenTimeOut();
    int uicount=0;
    String filePath = null;
    DAO dao = null;
    WeakReference<LocalSpinConnector> localSpinConnector= null;
    private boolean preSaleStatus = false;
    private PreSaleManager preSaleManager = new PreSaleManager();
    private SendLinkManager sendLinkManager = new SendLinkManager();
    private boolean tagIsEnabledByParam = false;
    private Animation tagLabelAnimation = null;
    private boolean settlementEnabled = false;
    boolean isPinpadRequestSend = false;
    private boolean click_singleActivity = false;
    private boolean tag_one_check = false;
    private boolean tag_two_check = false;
    private boolean tag_three_check = false;
    private boolean is_fee_removed_in_master = false;
    private boolean is_ltax_removed_in_master = false;
    private boolean is_stax_removed_in_master = false;
    private boolean isSettingSelected=false;
    private int connectionCounter = 0;
    private boolean isConnProcessStarted = false;
    String ticketModeRRN = "";
    String ticketModeAppCode = "";
    String ticketModeRefId = "";
    boolean isStatusCheckStarted = false;
    Transaction selectedTicketTxn = null;
    boolean clear_amt = false;

    Activity activity;
    CountDownTimer countDownTimer;
    CountDownTimer countDownTimernew;
    CountDownTimer networkTimer;
    Executor ex;
    private Integration integration;
    private boolean isActivtyForeGround;
    LocalSpinConnector localSpinConnector_obj;
    LocalSpinConnector spinConnector;
    AsyncTask objectTask;
    CommonAppPreference preference;
    ProgressDialog progressDialog;
    Receipt receipt;
    ReprintReceipt reprintReceipt;
    Reversal reversal1;
    SensePass sensePass;
    StatusCheckManager statusCheckManager;
    MyThread th;
    private Tip tipData;

    private boolean isPinPadLocalTransaction = false;
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logPrint('I', "message received from receiver");
            if (intent.hasExtra("localAutoSettlement")) {
                String message = intent.getStringExtra("localAutoSettlement");
                // Removing the extra after reading it means another pass over this same Intent
                // object finds nothing and does nothing.
                intent.removeExtra("localAutoSettlement");
                Utils.logPrint('I', "receiver message: " + message);
                // The settlement run starts only for the exact message, compared
                // case-insensitively, with a network connection; any other message or no network
                // falls into the branches below.
                if (message.equalsIgnoreCase("localAutoSettlement") && Utils.isNetWorkConnected()) {
                    // Set the flag before any work starts, so a broadcast that arrives during the
                    // run sees it set and is ignored.
                    if (!isReversal) {
                        isReversal = true;
                        // A device with a printer first checks whether printing is required and
                        // prints if so; otherwise, and on devices without a printer, pending
                        // transactions are checked with false passed in, on the no-print path.
                        if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                            if (Utils.isPrintRequired()) {
                                Utils.logPrint('I',"isPrintRequired");
                                initialisePrintThread();
                            } else {
                                Utils.logPrint('I', "mMessageReceiver isPrintRequired reversalCheck");
                                checkPendingTxnAndPrint(false);
                            }
                        } else {
                            Utils.logPrint('I', "mMessageReceiver reversalCheck");
                            checkPendingTxnAndPrint(false);
                        }
                    }
                } else if (Utils.isWizorPOSModel(Utils.getModel())) {
                    SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                    SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                    // The SOS report is sent only when logging is required; the toast is shown
                    // either way.
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(UIAmountEntryScreen.this, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.network_not_available_to_settle_bath));
                    }
                    Toast.makeText(UIAmountEntryScreen.this, getResources().getString(R.string.network_not_available_to_settle_bath), Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isLogRequired()) {
                        AsosManager.getInstance().sendSos(UIAmountEntryScreen.this, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.network_not_available_to_settle_bath));
                    }
                    Toast.makeText(UIAmountEntryScreen.this, getResources().getString(R.string.network_not_available_to_settle_bath), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private TransactionInfo transactionInfo;
    long lastTimeClicked = 0;
    int defaultInterval = Utils.getDefaultdefaultInterval();
    private CalculatorFragment calculatorFragment;
    private FrameLayout fragmentContainer;
    private FeeManager feeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_entry);
        // wake the device when started with the wake-up extra
        if (getIntent().hasExtra("Wake up") && getIntent().getExtras().getBoolean("Wake up")) {
            Utils.setFlagForWakeUpPhone(this);
        }
        // Clearing keep-screen-on lets the normal screen timeout apply on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The database is set up first because later steps in this method pass dao along.
        initialiseDB();
        initViews();
        setUpBottomNavigationMenu();
        setUpEdiTextAndKeyBoard();
        setUpTextViewKeyBoard();
        setClickListeners();
        initFavouritesBottomSheet();
        getTaggingParamValue();
        scheduleAutoSettlement();
        sensePass = new SensePass();
        sensePass.getSensePassAuthToken(context, dao);
        setGiftData();
        setPreSaleData();
        setTxnModeAsDefault();
        getKeyStatus();
        // setCalculatorView reads feeManager without a null check, so it must run after the step
        // that assigns feeManager.
        setCalculatorView();
        // Runs last. If preference is still null, the bottom menu stays visible.
        disableBootomMenu();
    }

    /**
     * In split mode ("1") the bottom menu is hidden with INVISIBLE rather than GONE, so it keeps
     * its space in the layout.
     */
    public void disableBootomMenu() {
        if (preference != null && preference.getString("split_mode_enable_app", "").equalsIgnoreCase("1")){
            bottomNavigationView.setVisibility(View.INVISIBLE);
        }else {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PIN pad slave devices get neither the calculator icon check nor the click listener.
     */
    private void setCalculatorView() {
        Utils.logPrint('I', "Tarn setCalculatorView feeManager : " + feeManager);
        Utils.logPrint('I', "Tarn setCalculatorView feeManager is calc  : " + feeManager.isCalculatorEnabled());
        if (!Utils.isPinPadSlave(context))
            checkForCalculatorIcon();
        if (!Utils.isPinPadSlave(context)) {
            calculatorIcon.setOnClickListener(view -> {
                Utils.logPrint('I', "TCD calculatorCardView");
                // The back stack count decides the toggle. At zero the calculator is not shown, so
                // a tap opens it; otherwise a tap closes it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    activityLayout.setVisibility(View.GONE);
                    // Tag entry is switched off while the calculator covers the screen.
                    if (tagCardView.isEnabled()) {
                        enableTagEditTextLayout(false);
                    }
                    // In spin mode, opening the calculator clears spinAcceptFlag.
                    if (getSpinMode()) {
                        preference.putBoolean("spinAcceptFlag", false);
                    }
                    // The amount typed so far goes to the calculator, or null when the amount
                    // field does not exist.
                    String transactionAmount = amountEntryEdt != null ? amountEntryEdt.getText().toString() : null;
                    // The screen timeout thread is stopped before the calculator opens.
                    stopScreenTimeOutThread();
                    // The fragment is created once and reused. The amount is only handed over when
                    // it is created, so later openings keep the first value.
                    if (calculatorFragment == null)
                        calculatorFragment = new CalculatorFragment(feeManager,this, transactionAmount, dao);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    fanMenuLayout.setVisibility(View.GONE);
                    menuIcon.setVisibility(View.GONE);
                    // Adding to the back stack makes the count non-zero, so the next tap takes the
                    // close branch.
                    getSupportFragmentManager().beginTransaction().replace(R.id.ma_fragment_container, calculatorFragment).addToBackStack(null).commit();
                    fanMenuView.setVisibility(View.GONE);
                    amountLinear.setVisibility(View.GONE);
                } else {
                    activityLayout.setVisibility(View.VISIBLE);
                    fanMenuLayout.setVisibility(View.VISIBLE);
                    // The pop runs immediately rather than queued, so the back stack is already
                    // empty when the next tap checks the count.
                    getSupportFragmentManager().popBackStackImmediate();
                    fragmentContainer.setVisibility(View.GONE);
                    amountLinear.setVisibility(View.VISIBLE);
                    menuIcon.setVisibility(View.VISIBLE);
                    displayLogo(false);
                }
            });
        }
    }

    /**
     * Decides whether the pre-sale card is usable. An enabled card gets full opacity (1f); a
     * disabled one is dimmed to 0.4f.
     */
    private void setPreSaleData() {
        if (!Utils.isPinPadSlave(context))
            preSaleManager.isPreSaleAndSendPaymentLinkIsEnabled(context, dao, result -> {
                if (result instanceof String && Utils.checkStringValue((String) result)) {
                    String status = (String) result;
                    // "PRE-SALE" also needs printer hardware. Any other non-empty status enables
                    // the card without that check.
                    if (status.equalsIgnoreCase("PRE-SALE")) {
                        if (Utils.isPrinterHardwareEnabled(Utils.getModel()) && !Utils.isPinPadSlave(context)) {
                            preSaleStatus = true;
                            setAlphaToView(true, cardPreSale, 1f);
                        } else{
                            preSaleStatus = false;
                            setAlphaToView(false, cardPreSale,0.4f);
                        }
                    }else{
                        preSaleStatus = true;
                        setAlphaToView(true, cardPreSale, 1f);
                    }
                }else{
                    preSaleStatus = false;
                    setAlphaToView(false, cardPreSale,0.4f);
                }
            });
        else {
            preSaleStatus = false;
            setAlphaToView(false, cardPreSale,0.4f);
        }
    }

}
