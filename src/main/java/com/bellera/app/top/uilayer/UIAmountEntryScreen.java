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
import java.util.concurrent.ExecutorService;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.gift.GiftParamManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import org.json.JSONArray;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pinpad.PinPadConnectScreen;
import com.bellera.app.top.uilayer.splitpayment.SplitTxnActivity;
import com.bellera.app.top.business.models.AutoSettlementInfo;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.UpdateClickListener;
import com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat.TimerHeartBeat;
import com.bellera.app.top.uilayer.taskScheduler.AlarmManagers;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.framereceipt.BLBatchPrinter;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.uilayer.pinpad.PinPadManager;
import android.os.Handler;
import android.os.Looper;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.settings.timezone.TimeZoneManger;
import com.bellera.app.top.uilayer.splash.SplashCallBack;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.interfaces.AmountEntryListener;
import com.bellera.app.top.uilayer.splitpayment.BLSplitPay;
import android.view.MenuItem;
import com.bellera.app.top.uilayer.ebt.EBTManager;
import com.bellera.app.top.uilayer.settings.MenuPasswordActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.gift.GiftListener;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.gift.MenuListObject;
import com.bellera.app.top.uilayer.gift.UIGiftAmountEntryActivity;
import com.bellera.app.top.uilayer.gift.UIPointsActivity;
import java.util.concurrent.Executors;
import com.bellera.app.top.business.models.CashTransaction;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cash.CashActivity;
import com.bellera.app.top.uilayer.pre_sale_ticket.UIPreSaleTicketScreen;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.reports.UIReportActivity;
import com.bellera.app.top.uilayer.tax.TaxManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.PinpadStatusListener;
import com.bellera.app.top.uilayer.pinpad.UIPinPadStatusScreen;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.bellera.app.top.business.models.TxnConstant;
import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Objects;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import java.util.List;
import okhttp3.ResponseBody;
import retrofit2.Call;
import android.os.SystemClock;
import com.bellera.app.top.business.models.ItemsListItem;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.uilayer.Fragments.ItemListManager;
import com.bellera.app.top.uilayer.network.UINetworkActivity;
import com.bellera.app.top.uilayer.settings.UISupportScreen;
import com.bellera.app.top.uilayer.ticket.UITicketScreen;
import java.util.ArrayList;
import retrofit2.Response;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchOthersData;
import com.bellera.app.top.business.models.open_batch.BatchSummaryData;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
import com.bellera.app.top.uilayer.settlement.SettlementCallBack;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.tip_adjust.UITipAdjustScreen;
import com.bellera.app.top.uilayer.tip_adjust.adjust_pager.TipAdjustManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import com.bellera.app.top.business.FeelHelper;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.uilayer.Asos.AsosParamManager;
import com.bellera.app.top.device.battery_manager.BatteryEventListener;
import com.bellera.app.top.device.battery_manager.BatteryInfo;
import com.bellera.app.top.uilayer.tracking.AppTrackListener;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.uilayer.spin.UIUserInputActivity;
import com.bellera.app.top.uilayer.spin.user_choice.UIUserChoiceListActivity;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.spin.TxnListener;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.uilayer.breakup.AdjustPriceActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bellera.app.top.uilayer.tip.TipActivity;
import java.net.Socket;
import android.database.sqlite.SQLiteConstraintException;
import com.bellera.app.top.business.webservice.CallBackBaseUrl;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import java.net.URL;
import java.net.URLConnection;
import android.graphics.drawable.Drawable;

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

    ScreenTimeOut screenTimeOut;

    @Override
    public void initTimerDB() {
        // Buffered timers are used only when both the idle and popup timeouts are non-zero.
        // Otherwise every timer is reloaded from the database, so a partly filled buffer never
        // mixes with stored values.
        if (screenTimerBuffer != null && screenTimerBuffer.getScreenTimeOut() != 0 && screenTimerBuffer.getScreenPopOut() != 0) {
            // Idle and popup values are in seconds and become milliseconds, e.g. 30 gives 30000
            // ms.
            ScreenTimeOut.SCREEN_TIME_OUT = screenTimerBuffer.getScreenTimeOut() * 1000L;
            ScreenTimeOut.SCREEN_TIME_OUT_POPUP = screenTimerBuffer.getScreenPopOut() * 1000L;
            // Sleep and download values are in minutes, e.g. 5 gives 5 * 60 * 1000 = 300000 ms.
            ScreenTimeOut.SLEEP_TIME = screenTimerBuffer.getSleepTime() * 60 * 1000;
            ScreenTimeOut.APP_DOWNLOAD_TIME = screenTimerBuffer.getAppDownloadTime() * 60 * 1000;
            ScreenTimeOut.FW_DOWNLOAD_TIME = screenTimerBuffer.getFwDownloadTimeWifi() * 60 * 1000;
            ScreenTimeOut.FW_CONFIG_TIME_WIFI = (screenTimerBuffer.getFwConfigTimeWifi()) * 1000;
            ScreenTimeOut.FW_CONFIG_WAIT_TIME = (screenTimerBuffer.getWifiAutoConfigTimer()) * 1000;
            // The card screen timer is kept both in seconds and, below, in milliseconds; both must
            // be updated together.
            ScreenTimeOut.CARD_SCREEN_TIMER = screenTimerBuffer.getCardScreenTimer();
            ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS = screenTimerBuffer.getCardScreenTimer() * 1000;
        } else {
            // No buffered timers: load them from the local database
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    return dao.getScreenTimer();
                }

                @Override
                public void onPostExecute(Object result) {
                    // Any other result leaves the previous static timer values and the logo URL
                    // unchanged.
                    if (result instanceof ScreenTimer) {
                        timer = (ScreenTimer) result;
                        ScreenTimeOut.SCREEN_TIME_OUT = timer.getIDLE_SCREEN_TIMER() * 1000L;
                        ScreenTimeOut.SCREEN_TIME_OUT_POPUP = timer.getPOPUP_TIME_OUT() * 1000L;
                        ScreenTimeOut.SLEEP_TIME = timer.getSLEEP_TIME() * 60 * 1000;
                        ScreenTimeOut.APP_DOWNLOAD_TIME = timer.getAPP_DOWNLOAD_TIMER() * 60 * 1000;
                        ScreenTimeOut.FW_DOWNLOAD_TIME = timer.getFW_WI_TIMOUT() * 60 * 1000;
                        ScreenTimeOut.FW_CONFIG_TIME_WIFI = (timer.getFW_CON_TIMER()) * 1000;
                        ScreenTimeOut.FW_CONFIG_WAIT_TIME = (timer.getFW_AC_TIMOUT()) * 1000;
                        ScreenTimeOut.CARD_SCREEN_TIMER = timer.getCARD_SCREEN_TIMER();
                        ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS = timer.getCARD_SCREEN_TIMER() * 1000;
                        // The logo URL is only refreshed on this database path, never from the
                        // buffer.
                        setIsoLogoURL(timer.getLOGO_URL());
                    }
                    Utils.logPrint('I', "delete trace no");
                }
            }.execute();
        }

    }

    private void setISOLogo() {
        // Split mode defaults to "0" when the preference is empty; any other value switches to the
        // split text layout instead of the logo logic.
        String splitMode = preference.getString("split_mode_enable_app", "");
        Utils.logPrint('I', "splitmode----" + splitMode);
        if (splitMode.isEmpty() || splitMode == null) {
            splitMode = "0";
        }
        Utils.logPrint('I', "splitmode----set" + splitMode);

        if (splitMode.equals("0")) {
            Utils.logPrint('E', "spinMode " + getSpinMode());
            Utils.logPrint('E', "getSpinMode " + getPinPadMode());
            Utils.logPrint('E', "spinBypassFlag " + spinBypassFlag);
            Utils.logPrint('E', "spinBypassFlag " + screenTimer);
            bitmapLogo = new BitmapLogo();
            Utils.logPrint('E', "spinBypassFlag " + bitmapLogo);
            // The logo is shown only when it is enabled for the current screen timer and a cached
            // image path exists; every other case falls back to the plain amount view.
            if (bitmapLogo != null && bitmapLogo.isEnabledIsoLogo(screenTimer)) {
                filePath = InternalStorageManager.getInstance().getImageFromCache(context);
                Utils.logPrint('E', "logo enabled, filePath= " + filePath);
                if (Utils.checkStringValue(filePath)) {
                    setLogoView(filePath);
                } else {
                    Utils.logPrint('E', "logo filePath not found");
                    showAmntView();
                }
            } else {
                Utils.logPrint('E', "logo disabled");
                showAmntView();
            }
        } else {
            setTextSplit();
        }
    }

    private void showAmntView() {
        // This may be called from a background callback, so the view changes are posted to the UI
        // thread.
        runOnUiThread(() -> {
            amountViewLinear.setVisibility(View.VISIBLE);
            logoLinear.setVisibility(View.GONE);
            isoLogoImgView.setVisibility(View.GONE);
        });
    }

    private void setLogoView(String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.checkStringValue(filePath)) {
                    Utils.logPrint('E', "spinMode LV " + getSpinMode());
                    Utils.logPrint('E', "getSpinMode LV " + getPinPadMode());
                    // In spin mode without a pin pad, and on a pin pad slave, the logo sits in the
                    // small view next to the amount. A pin pad master shows only the idle logo.
                    if (getSpinMode() && (!getPinPadMode())) {
                        Utils.logPrint('E', "setLogoView(); SPIN");
                        isoLogoIdleImgView.setVisibility(View.GONE);
                        amountViewLinear.setVisibility(View.VISIBLE);
                        bitmapLogo.setImageNew(context, isoLogoImgView, filePath);

                    } else if (getSpinMode() && (getPinPadMode())) {
                        Utils.logPrint('E', "setLogoView(); Pinpad");
                        if (Utils.isPinPadSlave(context)) {
                            Utils.logPrint('E', "setLogoView(); isPinPadSlave");
                            isoLogoIdleImgView.setVisibility(View.GONE);
                            amountViewLinear.setVisibility(View.VISIBLE);
                            bitmapLogo.setImageNew(context, isoLogoImgView, filePath);
                        } else {
                            Utils.logPrint('E', "setLogoView(); master");
                            amountViewLinear.setVisibility(View.GONE);
                            logoLinear.setVisibility(View.VISIBLE);
                            bitmapLogo.setImageNew(context, isoLogoIdleImgView, filePath);
                        }
                    } else if ((getTransactionTitle().equalsIgnoreCase("TICKET")
                            || getTransactionTitle().equalsIgnoreCase("REFUND"))
                            || Utils.isValidAmount(amountEntryEdt.getText().toString())
                            || getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                        Utils.logPrint('E', "logoCheck setLogoView(); ticket or refund displayLogo");
                        displayLogo(true);
                    } else {
                        Utils.logPrint('E', "setLogoView(); Idle");
                        amountViewLinear.setVisibility(View.GONE);
                        logoLinear.setVisibility(View.VISIBLE);
                        bitmapLogo.setImageNew(context, isoLogoIdleImgView, filePath);
                    }
                } else {
                    Utils.logPrint('E', "setLogoView();2");
                    amountViewLinear.setVisibility(View.VISIBLE);
                    logoLinear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setTagView(int visibility) {
        if (visibility == View.VISIBLE) {
            Utils.logPrint('E', "tagIsEnabledByParam: " + tagIsEnabledByParam);

            Utils.logPrint('E', "tagImageView.getVisibility(): " + tagImageView.getVisibility());

            Utils.logPrint('E', "tagImageView: 1 ");
            // The tag is shown only when the parameter allows it. It is shown only on a change
            // from GONE, so addTagValueToView runs once per appearance, not on every call.
            if (tagIsEnabledByParam) {

                if (tagImageView != null) {
                    if (tagImageView.getVisibility() == View.GONE) {
                        tagImageView.setVisibility(visibility);
                        tagLayout.setVisibility(visibility);
                        addTagValueToView();
                    }
                }
            }
        } else {
            Utils.logPrint('E', "tagImageView: 2 ");

            tagImageView.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void setTxnModeAsDefault() {
        // Every entry mode and cashback is cleared, so no mode from an earlier transaction carries
        // over.
        setSwipeEnabled(false);
        setChipEnabled(false);
        setTapEnabled(false);
        setManualEntry(false);
        setPinModeFromParam("");
        setCashBackEnabled(false);
    }

    private void enableTxnTypes() {
        // All menu items are disabled first, so only the ids in the transaction info end up
        // enabled.
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.disableAllViews();
        } else {
            fanMenuView.disableAllViews();
        }

        TransactionManager transactionManager = new TransactionManager(context);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {

                    String enableTxnTypes = transactionManager.getInstance(context).getEnabledTxns(transactionInfo);
                    setTxnCardType(transactionManager.getInstance(context).getEnabledCardTypes(transactionInfo));
                    try {
                        if (Utils.checkStringValue(enableTxnTypes)) {
                            // The enabled types are expected as a JSON array of numeric ids. A bad
                            // entry throws and is logged; entries before it stay enabled and the
                            // rest are skipped.
                            JSONArray array = new JSONArray(enableTxnTypes);
                            Utils.logPrint('I', "array:::" + array);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    enableTxnTypeViews(array.getString(i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                } else {
                    if (Constants.IS_ELEGANT) {
                        fanMenuElegant.enableAllViews();
                    } else {
                        fanMenuView.enableAllViews();
                    }
                }
            }
        });
    }

    private void enableTxnTypeViews(String id) {
        if (Constants.IS_ELEGANT) {
            // The id must parse as an int, otherwise NumberFormatException is thrown.
            fanMenuElegant.enableViews(Integer.parseInt(id));
        } else {
            fanMenuView.enableViews(Integer.parseInt(id));
        }
    }

    private void setGiftData() {
        // Every path below sets giftEnabled to false and dims the gift card to 40% alpha. Host
        // parameters are copied only when gifts are enabled in both the transaction info and the
        // integration, and the device is not a pin pad slave.
        TransactionManager transactionManager = new TransactionManager(context);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {
                if (transactionInfo != null) {
                    boolean giftButtonEnabled = transactionManager.getInstance(context).isGiftEnabled(transactionInfo);
                    if (giftButtonEnabled) {
                        GiftParamManager.getGifttInfoFromDB((Activity) context, dao, result -> {
                            if (result instanceof Integration) {
                                integration = ((Integration) result);
                                if (GiftParamManager.getInstance().isGiftIsEnabled(integration)
                                        && !Utils.isPinPadSlave(context)) {
                                    setAlphaToView(false, cardGift, 0.4f);
                                    giftEnabled = false;
                                    setGiftHostId(GiftParamManager.getInstance().getHostId(integration));
                                    setGiftHostTid(GiftParamManager.getInstance().getHostTid(integration));
                                    setGiftHostClientKey(GiftParamManager.getInstance().getHostClientKey(integration));
                                    setGiftHostMid(GiftParamManager.getInstance().getHostMid(integration));
                                    setGiftHostUserName(GiftParamManager.getInstance().getHostUserName(integration));
                                    setGiftHostPwd(GiftParamManager.getInstance().getHostPwd(integration));
                                    setGiftHostLocation(GiftParamManager.getInstance().getHostLocation(integration));

                                    // The gift button always starts with a SALE action.
                                    setGiftButtonActionName("SALE");

                                } else {
                                    giftEnabled = false;
                                    setAlphaToView(false, cardGift, 0.4f);
                                }
                            } else {
                                giftEnabled = false;
                                setAlphaToView(false, cardGift, 0.4f);
                            }
                        });
                    } else {
                        giftEnabled = false;
                        setAlphaToView(false, cardGift, 0.4f);
                    }
                } else {
                    giftEnabled = false;
                    setAlphaToView(false, cardGift, 0.4f);
                }
            }
        });


    }

    private void checkIntegrationSectionHasChanges() {
        // This runs only on a pin pad master. It copies TYP_INTG into integrationEnabled when that
        // is empty or differs, ignoring case. An empty TYP_INTG is written as an empty string.
        if (Utils.checkStringValue(Utils.getModel()) && Utils.isPinPadMaster(Utils.getModel(), context)) {
            if (Utils.checkStringValue(preference.getString("integrationEnabled", ""))) {
                if (!preference.getString("integrationEnabled", "").equalsIgnoreCase(preference.getString("TYP_INTG", ""))) {
                    preference.putString("integrationEnabled", preference.getString("TYP_INTG", ""));
                }
            } else {
                preference.putString("integrationEnabled", preference.getString("TYP_INTG", ""));
            }
        }
    }

    /*Initialize UI Component Here */
    private void initViews() {
        // context and activity both point to this instance, so the later isDestroyed and
        // isFinishing checks refer to this screen.
        context = this;
        activity = this;
        onDestroy_status = true;
        clear_amt = false;
        click_singleActivity = false;
        feeManager = new FeeManager();
        feeManager.getInstance(this,dao);

        preference = new CommonAppPreference(context);
        menuIcon = findViewById(R.id.ma_menu_icon);
        toolBarTitle = findViewById(R.id.ma_toolBarTitle);
        wifiIcon = findViewById(R.id.ma_wifi_icon);
        spinBackIcon = findViewById(R.id.ma_spin_icon);
        spinBackIcon.setVisibility(View.GONE);
        tagParentRelative=findViewById(R.id.ma_tagParentRelative);
        tagImageView=findViewById(R.id.ma_tagImageView);
        tagCardView=findViewById(R.id.ma_tagCardView);
        tagTitle=findViewById(R.id.ma_tagName);
        tagTitleId=findViewById(R.id.ma_tagID);
        tagLayout=findViewById(R.id.ma_tagLayout);
        tagEdt=findViewById(R.id.ma_tagEdt);
        tagCloseImage=findViewById(R.id.ma_tagCloseImage);
        tagClearTxt =findViewById(R.id.ma_tagClearTxt);
        tagDoneTxt=findViewById(R.id.ma_tagDoneTxt);
        prefixBracketTxt=findViewById(R.id.ma_prefixBracketTxt);
        dollorSign=findViewById(R.id.ma_dollorSign);
        suffixBracketTxt=findViewById(R.id.ma_suffixBracketTxt);
        amountEntryEdt =findViewById(R.id.ma_amountEntryEdt);
        seperatorTextView = findViewById(R.id.ma_promptTxt);
        keyboardView =findViewById(R.id.ma_amountEntryKeyBoard);
        textKeyboardView =findViewById(R.id.ma_email_keyBoardView);
        bottomNavigationView =findViewById(R.id.ma_bottom_navigation);
        favSheetLinear =findViewById(R.id.bsd_bottomSheetLinear);
        fanMenuView=findViewById(R.id.ame_fanMenuView);
        spinBypassLinear = findViewById(R.id.ma_bypassspinlay);
        // The static reversal flag is reset here because a static field keeps its value across
        // activity instances.
        isReversal = false;
        amountLinear=findViewById(R.id.ma_amountlinear);
        amountLinear.setVisibility(View.VISIBLE);
        idleScreenRelative = findViewById(R.id.ma_idlescreen);
        idleScreenRelative.setVisibility(View.GONE);
        spinBypassLinear.setVisibility(View.GONE);
        spinMsgTxt =findViewById(R.id.ma_msgtxt);
        dotProgress =findViewById(R.id.ma_dotprogress);
        menuBg=findViewById(R.id.vfm_closeImage);
        spinLogo=findViewById(R.id.ma_spinlogo);
        spinModeLogo=findViewById(R.id.ma_spinmodelogo);
        amountViewLinear=findViewById(R.id.ma_amountViewLinear);
        logoLinear=findViewById(R.id.ma_iso_logo_linear);
        isoLogoIdleImgView=findViewById(R.id.ma_idle_iso_watermark);
        isoLogoImgView=findViewById(R.id.ma_spin_iso_watermark);
        tagImageView=findViewById(R.id.ma_tagImageView);
        tagCardView=findViewById(R.id.ma_tagCardView);
        tagCloseImage=findViewById(R.id.ma_tagCloseImage);
        linearLayoutTagSection = findViewById(R.id.linearLayoutTagSection);
        linearLayoutTagSection1 = findViewById(R.id.linearLayoutTagSection1);
        linearLayoutTagSection2 = findViewById(R.id.linearLayoutTagSection2);
        linearLayoutEdtSection = findViewById(R.id.linearLayoutEdtSection);
        linearLayoutEdtSection1 = findViewById(R.id.linearLayoutEdtSection1);
        linearLayoutEdtSection2 = findViewById(R.id.linearLayoutEdtSection2);
        llTagNameSec = findViewById(R.id.llTagNameSec);
        llTagNameSec1 = findViewById(R.id.llTagNameSec1);
        llTagNameSec2 = findViewById(R.id.llTagNameSec2);
        imageViewExpand = findViewById(R.id.imageViewExpand);
        imageViewExpand1 = findViewById(R.id.imageViewExpand1);
        imageViewExpand2 = findViewById(R.id.imageViewExpand2);
        textViewTagName = findViewById(R.id.textViewTagName);
        textViewTagName1 = findViewById(R.id.textViewTagName1);
        textViewTagName2 = findViewById(R.id.textViewTagName2);
        tag_mandatory_mark_1 = findViewById(R.id.tag_1_mandatory);
        tag_mandatory_mark_2 = findViewById(R.id.tag_2_mandatory);
        tag_mandatory_mark_3 = findViewById(R.id.tag_3_mandatory);
        tagEdt = findViewById(R.id.ma_tagEdt);
        tagEdt1 = findViewById(R.id.ma_tagEdt1);
        tagEdt2 = findViewById(R.id.ma_tagEdt2);
        tagClearTxt = findViewById(R.id.ma_tagClearTxt);
        tagClearTxt1 = findViewById(R.id.ma_tagClearTxt1);
        tagClearTxt2 = findViewById(R.id.ma_tagClearTxt2);
        tagDoneTxt = findViewById(R.id.ma_tagDoneTxt);
        calculatorIcon = findViewById(R.id.ma_calculator_icon);
        fragmentContainer = findViewById(R.id.ma_fragment_container);
        activityLayout = findViewById(R.id.ma_activity_layout);
        fanMenuLayout = findViewById(R.id.fan_menu_layout);

        split_icon=findViewById(R.id.split_icon);
        split_lay=findViewById(R.id.split_lay);
        ma_toolbar=findViewById(R.id.ma_toolbar);
        split_id=findViewById(R.id.split_id);
        split_balance=findViewById(R.id.split_balance);
        exit_split=findViewById(R.id.exit_split);
        exit_split_linear=findViewById(R.id.exit_split_linear);

        Constants.PRE_BATTERY_LEVEL = 6;
        if(preference!=null) {
            // This preference flag is cleared on every init, so a value left by an earlier
            // instance does not carry over.
            preference.putBoolean("appUploadAvailableSkipMultipleCall", false);
        }

        // BottomSheetBehavior.from throws if favSheetLinear has no bottom sheet behavior in its
        // layout params. This means the sheet view must sit in a CoordinatorLayout with that
        // behavior set.
        favSheetBehavior = BottomSheetBehavior.from(favSheetLinear);
        closeFavourites =findViewById(R.id.bsd_close);
        reprintReceiptCard =findViewById(R.id.bsd_card_reprintReceipt);
        cardReports =findViewById(R.id.bsd_cardReports);
        cardCash =findViewById(R.id.bsd_cardCash);
        cardBatch =findViewById(R.id.bsd_card_batchOut);
        cardPreSale =findViewById(R.id.cardViewPreSale);
        cardAdjustTip =findViewById(R.id.bsd_card_adjustTip);
        cardUpgrade =findViewById(R.id.bsd_card_upgradeApp);
        cardGift =findViewById(R.id.bsd_cardViewiGift);
        // The exit icon and its surrounding layout run the same steps. The screen time-out thread
        // is stopped before the split abort dialog is shown.
        exit_split.setOnClickListener(view -> runOnUiThread(() -> {
            stopScreenTimeOutThread();
            showAbortDialogSplit();

        }));

        exit_split_linear.setOnClickListener(view -> runOnUiThread(() -> {
            stopScreenTimeOutThread();
            showAbortDialogSplit();

        }));

        split_icon.setOnClickListener(view -> {
            // The time-out thread is stopped on every tap, including taps that end in a toast
            // only.
            stopScreenTimeOutThread();

            // The split flow needs a network connection. Without one, only a toast is shown and
            // the amount is never read.
            if (Utils.isNetWorkConnected()) {

                Utils.logPrint('I',"getTransactionTitle()"+getTransactionTitle());

                // The title is matched case-insensitively. Refund, pre-auth and ticket cannot be
                // split and only get a toast; every other title goes on to the amount check.
                if(getTransactionTitle().equalsIgnoreCase("REFUND")){
                    Toast.makeText(UIAmountEntryScreen.this.context, getTransactionTitle()+" "+ getResources().getString(R.string.txn_not_suport), Toast.LENGTH_SHORT).show();

                }else if(getTransactionTitle().equalsIgnoreCase("PRE-AUTH")){
                    Toast.makeText(UIAmountEntryScreen.this.context, getTransactionTitle()+" "+ getResources().getString(R.string.txn_not_suport), Toast.LENGTH_SHORT).show();

                }else if(getTransactionTitle().equalsIgnoreCase("TICKET")){
                    Toast.makeText(UIAmountEntryScreen.this.context, getTransactionTitle()+" "+ getResources().getString(R.string.txn_not_suport), Toast.LENGTH_SHORT).show();

                }else{

                    // "0.00" is kept only when the field has no Editable. Otherwise the trimmed
                    // text is used, and it is passed to SplitTxnActivity only if
                    // Utils.isValidAmount accepts it.
                    String amt = "0.00";
                    if (amountEntryEdt.getText() != null) {
                        amt = amountEntryEdt.getText().toString().trim();
                    }
                    Utils.logPrint('I',"print split amount"+amt);
                    if (Utils.isValidAmount(amt)) {
                        Intent intent = new Intent(UIAmountEntryScreen.this, SplitTxnActivity.class);
                        intent.putExtra("total_amount", amt);
                        // Request code 2 is also used by movetoPinpadScreen, so results from the
                        // split screen and the pinpad screen arrive under the same code.
                        startActivityForResult(intent, 2);
                    } else {
                        // The click already runs on the UI thread, so runOnUiThread runs this at
                        // once rather than posting it.
                        UIAmountEntryScreen.this.runOnUiThread(() -> showAlertDialogInfo());
                    }
                }
            } else {
                Toast.makeText(UIAmountEntryScreen.this.context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
            }
        });
        if(preference!=null) {
            // The split status preference is reset to "0" each time this screen initialises.
            preference.putString("split_screen_status", "0");
        }

        // Runs last, after every view above is bound and both exit listeners and the split
        // listener are set.
        setToDefault();
    }
    /**
     * Shows the pinpad pairing prompt while showPinPad is still true. Any dialog from an earlier
     * call is dismissed first, so at most one is on screen. It cannot be cancelled, so the user
     * must pick pair now or skip.
     */
    private void showPinpadPairingDialog(String content){
        if(showPinPad){
            // The earlier dialog is dismissed only if it is still showing; the field is replaced
            // by a new dialog either way.
            if(pairingEnabledDialog!=null && pairingEnabledDialog.isShowing()){
                pairingEnabledDialog.dissmissDialog();
            }
            pairingEnabledDialog=new PopUpDialog(this);
            pairingEnabledDialog.setTitle(getString(R.string.pairenabled),getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
             pairingEnabledDialog.setContent(content,getResources().getColor(R.color.black), getResources().getColor(R.color.white));
             pairingEnabledDialog.setContentPosition(1001);
            pairingEnabledDialog.setPosButtonTxt(getString(R.string.pair_now),getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            pairingEnabledDialog.setNegButtonTxt(getString(R.string.skipfornow),getResources().getColor(R.color.white), getResources().getColor(R.color.red));
            pairingEnabledDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
            pairingEnabledDialog.setButtonPosition(1001);
            pairingEnabledDialog.setHighLightPositiveBtn(true);
            pairingEnabledDialog.setHighLightNegativeBtn(true);
            pairingEnabledDialog.setCancellable(false);
            pairingEnabledDialog.setShowInstructions(true);
            pairingEnabledDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    movetoPinpadScreen();
                }

                @Override
                public void onNegativeButtonClicked() {
                    // Only a non-local pinpad turns the prompt off. For a local pinpad, showPinPad
                    // stays true, so the dialog can appear again on a later call from this
                    // instance.
                    if(!preference.getBoolean("isLocalPinpad",false)){
                        showPinPad=false;
                    }
                  UIAmountEntryScreen.this.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          Utils.logPrint('I',"isLocalPinpad"+preference.getBoolean("isLocalPinpad",false));
                          Utils.logPrint('I',"isMaster:"+Utils.isPinPadMaster(Utils.getModel(), context));
                          // A local pinpad that is not yet securely paired, on a device that is
                          // not the pinpad master, goes to the parameter update screen instead of
                          // back to the menu.
                          if (preference.getBoolean("isLocalPinpad",false) && !preference.getBoolean("securePairFlag",false) && !Utils.isPinPadMaster(Utils.getModel(), context)) {
                              Utils.openParamUpdateScreen(context);
                          }else{
                              setUpMenuIcon();
                              setMenuVisiblity(true);
                          }
                      }
                  });
                }

                @Override
                public void onNeutralButtonClicked() {

                }
            });

            // A dialog shown on a destroyed or finishing activity fails with a window token error,
            // so in that case the prompt is skipped and the menu is brought back directly.
            // Otherwise the user would be left with neither the dialog nor the menu.
            if(pairingEnabledDialog!=null && context!=null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                pairingEnabledDialog.showPopUpDialog();
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpMenuIcon();
                        setMenuVisiblity(true);

                    }
                });
            }
        }
    }

    /**
     * Opens the pinpad connect screen with request code 2, the same code the split screen uses.
     */
    private void movetoPinpadScreen(){
        Intent askPass_intent = new Intent(this, PinPadConnectScreen.class);
        startActivityForResult(askPass_intent, 2);
    }


    /**
     * Decides on a background thread whether a due automatic settlement should start now.
     */
    private void checkAutoSettlement() {
        new BackgroundDBTask(UIAmountEntryScreen.this) {
            @Override
            public Object doInBackground() {
                Utils.logPrint('I',"autoSettleFlag BackgroundDBTask: "
                        +Thread.currentThread().getId());
                AutoSettlementInfo autoSettlementInfo = dao.getAutoSettlement();
                settlement = dao.getSettlement();
                // Acts only when the stored schedule matches the current settlement configuration.
                // An out-of-date schedule is left for scheduleAutoSettlement to replace.
                if (isChangeFromTime(autoSettlementInfo, settlement)) {
                    Utils.logPrint('I', "isScheduled " + autoSettlementInfo.isScheduled() + "  isReadyToFire  " + autoSettlementInfo.isReadyToFire());
                    // Settlement starts only when the alarm is scheduled and marked ready to fire.
                    // Otherwise spinAcceptFlag is set to true.
                    if (autoSettlementInfo.isScheduled() && autoSettlementInfo.isReadyToFire()) {
                        SignManager.getInstance().checkPendingTxn("batch", true, true);
                        autoSettleFlag = true;
                        Utils.logPrint('I',"autoSettleFlag1:::"+autoSettleFlag);
                        closeFavBottomSheet();
                        prepareData();
                    } else {
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                }else {
                    preference.putBoolean("spinAcceptFlag", true);
                    Utils.logPrint('I', "checkAutoSettlement time not changed");
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
            }
        }.execute();
    }

    /**
     * Keeps the auto-settlement alarm in line with the configured settlement time.
     */
    private void scheduleAutoSettlement() {
        new BackgroundDBTask(UIAmountEntryScreen.this) {
            @Override
            public Object doInBackground() {
                AutoSettlementInfo autoSettlementInfo = dao.getAutoSettlement();
                settlement = dao.getSettlement();
                // 1001 is the same id that prepareData passes to findAutoSettlementInfo, so the
                // two must stay in step.
                boolean isScheduledAlarmIsActive = AlarmManagers.getInstance().scheduledAlarmIsActive(context, 1001);
                // Re-schedules when the stored time no longer matches the configured one, or when
                // the alarm is no longer active. If both agree, the existing alarm is kept.
                if (!isChangeFromTime(autoSettlementInfo, settlement) || !isScheduledAlarmIsActive) {
                    SettlementParamManager.checkAndScheduleAutoSettlement(UIAmountEntryScreen.this, dao);
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
            }
        }.execute();
    }

    /**
     * Returns true only when the stored task hour, minute and second all match the configured
     * settlement time, so false means the schedule is missing or out of date. Any null field also
     * yields false. Values are compared as strings: if the configured hour is 2, String.valueOf
     * gives "2", so a stored "02" would not match.
     */
    private boolean isChangeFromTime(AutoSettlementInfo autoSettlementInfo, Settlement settlementInfo) {
        if (autoSettlementInfo == null || autoSettlementInfo.getTaskHour() == null || autoSettlementInfo.getTaskMint() == null || autoSettlementInfo.getTaskSec() == null) {
            return false;
        } else if (autoSettlementInfo.getTaskHour().equals(String.valueOf(SettlementParamManager.getAutoSettlementHour(settlementInfo))) &&
                autoSettlementInfo.getTaskMint().equals(String.valueOf(SettlementParamManager.getAutoSettlementMints(settlementInfo))) &&
                autoSettlementInfo.getTaskSec().equals(String.valueOf(SettlementParamManager.getAutoSettlementSeconds(settlementInfo)))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts a batch settlement: shows the progress dialog, loads the open batch, and either sends
     * it or reports why nothing was sent. With spinSettle false, the failure paths mark the run as
     * Failure and reschedule it. With spinSettle true, they prompt instead and clear spinSettle.
     */
    private void prepareData() {
        if (preference == null) {
            preference = new CommonAppPreference(context);
        }

        try {
            // Waits a random 1 to 999 ms before reading the flag, since the upper bound of nextInt
            // is exclusive. This blocks the calling thread, and prepareData is reached from
            // doInBackground. An interrupt is swallowed and the method carries on.
            long sleep_time = ThreadLocalRandom.current().nextInt(1, 1000);
            Utils.logPrint('I',"sleep_time delay" + sleep_time);
            TimeUnit.MILLISECONDS.sleep(sleep_time);
            Utils.logPrint('I',"sleep_time end");
        } catch (Exception e) {
        }

        boolean isAutoSettleInitiated = preference.getBoolean("AUTO_SETTLEMENT_INIT", false);
        Utils.logPrint('I',"auto_settlement_time settlement_init_flag------"+isAutoSettleInitiated);
        boolean auto_settlement_time=false;
        if (isAutoSettleInitiated) {
            auto_settlement_time = Utils.getAutoSettleTimeDifference(preference,context);
            Utils.logPrint('I',"auto_settlement_time prepareData------"+auto_settlement_time);
            if (auto_settlement_time) {
                isAutoSettleInitiated = true;
            }
        }

        Utils.logPrint('I', "processSettleReq    Req---prepareData:::inside"+isAutoSettleInitiated);
        // AUTO_SETTLEMENT_INIT keeps a second settlement from starting while one is under way. It
        // is set here before the batch is fetched. The empty-batch, missing-batch and exception
        // branches below clear it so the next attempt can run.
        if (!isAutoSettleInitiated) {
            Utils.logPrint('I',"processSettleReq    Req---prepareData:::inside"+isAutoSettleInitiated +"   auto_settlement_time"+auto_settlement_time);
            preference.putBoolean("AUTO_SETTLEMENT_INIT", true);
            // Formatted with a 24-hour clock in the device's default time zone.
            final String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Utils.logPrint('I',"auto settlement time" + currentDateTime);
            preference.putString("AUTO_SETTLEMENT_TIME", currentDateTime);
            // prepareData runs on a background thread, so the dialog has to be built on the UI
            // thread.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I',"autoSettleFlag prepareData: "
                                    +Thread.currentThread().getId());
                            setEditTxtDefaultValue();
                            progressDialog = new ProgressDialog(UIAmountEntryScreen.this.context);
                            // The dialog is only initialised while the activity is neither
                            // finishing nor destroyed.
                            if (context !=null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){
                                progressDialog.initDialog(UIAmountEntryScreen.this.activity,UIAmountEntryScreen.this.context);
                            }
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage(getResources().getString(R.string.Settlement));
                            }
                        }
                    });
            BatchManager.getBatchData(context, dao, new BatchCallBack() {
                @Override
                public void getData(Object obj) {
                    try {
                        if (obj instanceof BatchProfiles) {
                            batchProfiles = (BatchProfiles) obj;
                            if (batchProfiles != null) {
                                batchTotalTxnCount = batchProfiles.getTotal_transactions();

                                // A batch with zero transactions is not sent. It is reported as
                                // no_trans and the next automatic run is scheduled.
                                if (batchTotalTxnCount > 0) {

                                    new BackgroundDBTask(UIAmountEntryScreen.this) {
                                        @Override
                                        public Object doInBackground() {
                                            Utils.logPrint('I',"BackgroundDBTask getbatchdata: "
                                                    +Thread.currentThread().getId());
                                            deviceDetails = dao.getDeviceDetails();
                                            receipt = dao.getReceipt();
                                            deviceProfile = dao.getDeviceProfile();
                                            screenTimer = dao.getScreenTimer();
                                            setDeviceModelInfo(deviceDetails.deviceModelName);
                                            AmountManager.getInstance().setTpn(context, deviceProfile);
                                            if (!spinSettle) {
                                                // Marking the record as fired and no longer ready to
                                                // fire stops checkAutoSettlement from starting the
                                                // same scheduled run again. Only the scheduled path
                                                // does this; a spinSettle run leaves the record
                                                // untouched.
                                                AutoSettlementInfo autoSettlementInfo = dao.findAutoSettlementInfo(1001);
                                                autoSettlementInfo.setFired(true);
                                                autoSettlementInfo.setReadyToFire(false);
                                                dao.updateAutoSettlementInfo(autoSettlementInfo);
                                            }
                                            return null;
                                        }

                                        @Override
                                        public void onPostExecute(Object result) {
                                            Utils.logPrint('I', "txn count " + batchTotalTxnCount);
                                            if (batchTotalTxnCount > 0 && batchProfiles != null) {
                                                // Without a network the batch is not sent. A
                                                // scheduled run is marked Failure and rescheduled,
                                                // while a spinSettle run only shows the prompt.
                                                if (Utils.isNetWorkConnected()) {
                                                    setDataToServer();
                                                } else {
                                                    autoSettleFlag = false;
                                                    closeProgressDialog(progressDialog);
                                                    if (!spinSettle) {
                                                        SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                                                        SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                                                        if (Utils.isLogRequired()) {
                                                            AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.network_not_available_to_settle_bath));
                                                        }
                                                        Utils.showToastMsgInThread(context, getResources().getString(R.string.network_not_available_to_settle_bath));
                                                    } else {
                                                        throwErrorMsgWithPrompt(getString(R.string.network_not_available_to_settle_bath), Utils.getEnStringResource(context, R.string.network_not_available_to_settle_bath));
                                                        spinSettle = false;
                                                    }
                                                }
                                            } else {
                                                if (null != preference)
                                                    preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                                                autoSettleFlag = false;
                                                closeProgressDialog(progressDialog);
                                                if(!spinSettle){
                                                    rescheduleAutoSettleSpinSettle(getResources().getString(R.string.no_trans));
                                                    Utils.showToastMsgInThread(context, getResources().getString(R.string.no_trans));
                                                    if (Utils.isLogRequired())
                                                        AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.no_trans));
                                                }else{
                                                    throwErrorMsgWithPrompt(getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans));
                                                    spinSettle = false;
                                                }
                                            }
                                        }
                                    }.execute();

                                } else {
                                    if (null != preference)
                                        preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                                    autoSettleFlag = false;
                                    closeProgressDialog(progressDialog);
                                    if(!spinSettle){
                                        rescheduleAutoSettleSpinSettle(getResources().getString(R.string.no_trans));
                                        if (Utils.isLogRequired())
                                            AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.no_trans));
                                        Utils.showToastMsgInThread(context, getResources().getString(R.string.no_trans));
                                    }else{
                                        throwErrorMsgWithPrompt(getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans));
                                        spinSettle = false;
                                    }

                                }
                            } else {
                                if (null != preference) {
                                    preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                                }
                                autoSettleFlag = false;
                                closeProgressDialog(progressDialog);
                                if(!spinSettle){
                                    SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                                    SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                                    if (Utils.isLogRequired())
                                        AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.batch_not_found));
                                    Utils.showToastMsgInThread(context, getResources().getString(R.string.batch_not_found));
                                }else{
                                    throwErrorMsgWithPrompt(getString(R.string.batch_not_found), Utils.getEnStringResource(context, R.string.batch_not_found));
                                    spinSettle = false;
                                }

                            }
                        } else {
                            if (null != preference)
                                preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                            autoSettleFlag = false;
                            closeProgressDialog(progressDialog);
                            if(!spinSettle){
                                SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                                SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                                if (Utils.isLogRequired())
                                    AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.batch_not_found));
                                Utils.showToastMsgInThread(context, getResources().getString(R.string.batch_not_found));
                            }else{
                                throwErrorMsgWithPrompt(getString(R.string.batch_not_found), Utils.getEnStringResource(context, R.string.batch_not_get));
                                spinSettle = false;
                            }

                        }
                    } catch (Exception e) {
                        if (null != preference) {
                            preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                        }
                        autoSettleFlag = false;
                        closeProgressDialog(progressDialog);
                        if(!spinSettle){
                            SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                            SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                            if (Utils.isLogRequired())
                                AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.batch_not_get));
                            Utils.showToastMsgInThread(context, getResources().getString(R.string.batch_not_get));
                        }else{
                            throwErrorMsgWithPrompt(getString(R.string.batch_not_get), Utils.getEnStringResource(context, R.string.batch_not_get));
                            spinSettle = false;
                        }
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                    }
                }
            });
        }
    }

    /**
     * Ends a settlement that had nothing to send. With spinSettle false, it schedules the next
     * automatic run and calls webserviceCallForHB. Its update callback opens the update screen,
     * and its dismiss callback records the dismissal. With spinSettle true, it shows the no_trans
     * error instead.
     */
    private void rescheduleAutoSettleSpinSettle(String rspMsg){
        autoSettleFlag = false;
        // The report is sent only when the message is non-empty and logging is enabled.
        if(Utils.checkStringValue(rspMsg) && Utils.isLogRequired()){
            AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", rspMsg);
        }

        if(!spinSettle){
            SettlementParamManager.checkAndScheduleAutoSettlement(UIAmountEntryScreen.this, dao);
            AsosManager.getInstance().webserviceCallForHB(context, dao, "SETTLEMENT",
                    activity, new UpdateClickListener() {
                        @Override
                        public void onUpdateClicked() {
                            // call to open Ui update screen
                            AsosManager.getInstance().openUIUpdateScreen(context);
                        }

                        @Override
                        public void onDismissClicked() {
                            // click on dismissal
                            keepAppUpdateFlag();
                        }

                        @Override
                        public void onNothingRequired() {
                        }

                        @Override
                        public void onParamDownloadFailed(String rspMsg, String rspType) {
                        }

                        @Override
                        public void onParamDownloadSuccess() {
                        }
                    });
        }else{
            spinSettle = false;
            throwErrorMsg(getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans), true);
            // Transaction details are cleared only when getReversal() returns 0.
            if(BaseActivity.getReversal()==0)
                clearTransactionDetails();
        }
    }

    /**
     * Records the dismissal of the update prompt through TimerHeartBeat.
     */
    private void keepAppUpdateFlag() {
        TimerHeartBeat.getInstance().appUpdateDismissed(activity);
    }
    /**
     * Despite the request being framed, this path only handles a failed settlement: the request is
     * kept for logging and the failure report, and the auto-settlement state is cleared.
     */
    private void setDataToServer() {
        setTxnCode(7);
        // This is a shared static, so the new timeout stays in force for every later request, not
        // just this one.
        Constants.SOCKET_TIMEOUT = 70;
        JSONObject finalSettelmentObject = BLTransaction.BLFrameSettlementTxn(context, traceNum, batchProfiles.getBatch_number(), deviceDetails, deviceProfile);
        Utils.logPrint('I', "auto settlement request ::::" + finalSettelmentObject);
        if (preference != null) {
            // Cleared so the pending auto-settlement is not started again from this flag.
            preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
        }
        autoSettleFlag = false;
        Utils.showToastMsgInThread(context, getResources().getString(R.string.req_settlement_error));
        // If a put fails, the report still goes out with whichever fields were added before the
        // exception.
        JSONObject json = new JSONObject();
        try {
            json.put("Request", finalSettelmentObject.toString());
            json.put("message", getResources().getString(R.string.req_settlement_error));
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        // Failures not started from spin are reported, marked "Failure" and rescheduled;
        // spin-started ones are reported back through throwErrorMsg instead.
        if (!spinSettle) {
            if (Utils.isLogRequired()) {
                AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", json);
            }
            SettlementParamManager.updateStatus(this, dao, "Failure");
            SettlementParamManager.reScheduleSettlement(this, dao);
        }
        if (getSpinMode() && spinSettle) {
            // the settle request is over: the next SPIn request is taken, not answered busy
            spinSettle = false;
            throwErrorMsg(getString(R.string.req_settlement_error), Utils.getEnStringResource(context, R.string.req_settlement_error), true);
            // Transaction details are cleared only when getReversal() returns 0, so they survive
            // while that value is non-zero.
            if (getReversal() == 0) {
                clearTransactionDetails();
            }
        }

        // Closed last so the dialog stays up through every step above.
        closeProgressDialog(progressDialog);
    }

    /**
     * Heartbeat tagged "SETTLEMENT" that ends every successful path through the print chain; only
     * the update prompts are acted on, and the parameter download results are ignored.
     */
    final void sendHBAfterSettlement() {
        AsosManager.getInstance().webserviceCallForHB(context, dao, "SETTLEMENT", activity, new UpdateClickListener() {
            @Override
            public void onUpdateClicked() {
                AsosManager.getInstance().openUIUpdateScreen(context);

            }

            @Override
            public void onDismissClicked() {
                keepAppUpdateFlag();
            }

            @Override

            public void onParamDownloadSuccess() {

            }

            @Override
            public void onParamDownloadFailed(String message, String screenDisplay) {

            }

            @Override
            public void onNothingRequired() {
                //Do nothing
            }
        });

    }

    final void moveToSettlementScreen() {
        // Reset before leaving this screen for the settlement screen.
        onDestroy_status = false;
        String amountStatus = Utils.getFormattedDoubleNumber(batchProfiles.getBatch_total());
        // Falls back to Constants.DEFAULT_AMOUNT when formatting the batch total gives no usable
        // string.
        String formatted_amount = Utils.checkStringValue(amountStatus) ? Utils.checkAmountIsNegativeSign(amountStatus) : Constants.DEFAULT_AMOUNT;
        Bundle bundle = new Bundle();
        // The sign is stripped and then prefixed, so the amount carries exactly one dollar sign.
        bundle.putString("formatted_amount", Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formatted_amount));
        bundle.putString("batch_number", "" + batchProfiles.getBatch_number());
        bundle.putString("Resp", getRSPCode());
        Intent iIntentToConfirmationScreen = new Intent(context, UISettlementScreen.class);
        iIntentToConfirmationScreen.putExtras(bundle);
        autoSettleFlag = false;
        // The result comes back under request code 26, so the result handler must check for that
        // code.
        startActivityForResult(iIntentToConfirmationScreen, 26);
    }

    /**
     * Prints the auto-settlement status slip, then either continues to the batch printouts or ends
     * the settlement.
     */
    final void printCommonMessage(final String status) {
        final String model = getDeviceModelInfo();
        if (Utils.checkStringValue(model) && Utils.isPrinterHardwareEnabled(model)) {
            Utils.getDeviceNameToPrint(model);
            BLFrameJsonTxnPrint.getAutoSettlementPrintJson(status);
            Utils.logPrint('I', "printFormatResult:::null");
            PrintReceipt printReceipt = new PrintReceipt(context, null, model);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    Utils.logPrint('I', "PRINTER:::---STARTED----");
                }

                @Override
                public void onPrintProcessing() {
                    Utils.logPrint('I', "PRINTER:::---PROCESSING----");
                }

                @Override
                public void onPrintDone() {
                    Utils.logPrint('I', "PRINTER:::---DONE----");
                    // On success the chain continues with the summary, which also clears the
                    // batch; otherwise the settlement ends here.
                    if (status.equalsIgnoreCase("Success") && settlement != null && SettlementParamManager.canPrintSummery(settlement)) {
                        printBatchOut(true);
                    } else {
                        sendHBAfterSettlement();
                        autoSettleFlag = false;
                        spinSettle = false;
                        clearTransactionDetails();
                        closeProgressDialog(progressDialog);
                        Utils.logPrint('I', "autoSettleFlag3:::" + autoSettleFlag);
                    }
                }

                @Override
                public void onPrintFailed(int errorCode) {
                    Utils.logPrint('I', "PRINTER:::---FAILED----" + errorCode);
                    if (status.equalsIgnoreCase("Success")) {
                        try {
                            String printReceipt = "";
                            // spinBuffer is static and may be missing or lack the key; an empty
                            // value means spin asked for no merchant copy.
                            if (LocalSpinConnector.spinBuffer != null && LocalSpinConnector.spinBuffer.has(SpinConstants.printReceipt)) {
                                printReceipt = LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt);
                            }
                            // Even when the status slip fails, the summary is still printed if the
                            // parameters allow it or spin asked for a "Both" or "Merchant"
                            // receipt.
                            if (settlement != null && (SettlementParamManager.canPrintSummery(settlement) || (getSpinMode() && Utils.checkStringValue(printReceipt) && (printReceipt.equalsIgnoreCase("Both") || printReceipt.equalsIgnoreCase("Merchant"))))) {
                                printBatchOut(true);
                            } else {
                                spinSettle = false;
                                autoSettleFlag = false;
                                clearTransactionDetails();
                                closeProgressDialog(progressDialog);
                            }
                        } catch (Exception e) {

                            // On any error, state is reset without the heartbeat, so the next
                            // settlement starts clean.
                            spinSettle = false;
                            autoSettleFlag = false;
                            closeProgressDialog(progressDialog);
                            clearTransactionDetails();
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    } else {
                        sendHBAfterSettlement();
                        autoSettleFlag = false;
                        spinSettle = false;
                        clearTransactionDetails();
                        closeProgressDialog(progressDialog);
                        Utils.logPrint('I', "autoSettleFlag4:::" + autoSettleFlag);
                    }
                }
            });

            printReceipt.triggerPrinter(context);
        } else {
            // With no printer, a successful settlement clears the batch here, because
            // printBatchOut, which would otherwise clear it, is never reached.
            if (status.equalsIgnoreCase("Success")) {
                BatchManager.clearBatchInfo(context, dao);
            }
            sendHBAfterSettlement();
            autoSettleFlag = false;
            spinSettle = false;

            closeProgressDialog(progressDialog);
            clearTransactionDetails();
            Utils.logPrint('I', "autoSettleFlag5:::" + autoSettleFlag);
        }
    }

    /**
     * Print chain: summary (true) then details (false). Every end of the chain resets
     * autoSettleFlag and spinSettle, clears the transaction and closes the dialog.
     */
    final void printBatchOut(final boolean isBatchSummary) {
        JSONObject print_json = null;
        final String model = getDeviceModelInfo();
        if (isBatchSummary) {
            // The clear runs on a background thread while the summary is framed from the
            // batchProfiles already held in memory.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BatchManager.clearBatchInfo(context, dao);
                }
            }).start();
            if (batchProfiles != null && Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                print_json = BLBatchPrinter.frameBatchSummaryForProfiles(batchProfiles.getBatch_number(), batchProfiles.getBatch_profiles(), receipt, context);
                Utils.logPrint('E', "--summaryDataObj--" + print_json);
                if (print_json != null) {
                    triggerPrinter(isBatchSummary, print_json, model);
                } else {
                    // With no summary to print, the details are printed with false, so the chain
                    // stops after them.
                    printCardTransactions(false, model);
                }
            } else {
                sendHBAfterSettlement();
                autoSettleFlag = false;
                spinSettle = false;
                clearTransactionDetails();
                closeProgressDialog(progressDialog);
            }
        } else {
            printCardTransactions(isBatchSummary, model);
        }
    }

    private void printCardTransactions(boolean isBatchSummary, String model) {
        JSONObject print_json;
        if (batchProfiles != null) {
            // The batch details are framed from the profiles held in memory, not from the stored
            // batch being cleared.
            print_json = BLBatchPrinter.frameBatchDetailsForProfiles(batchProfiles.getBatch_number(), batchProfiles, "DETAILS_CASH_ALTER_PRINT", receipt, context);
            Utils.logPrint('E', "--detailsDataObj--" + print_json);
            triggerPrinter(isBatchSummary, print_json, model);
        } else {
            sendHBAfterSettlement();
            autoSettleFlag = false;
            spinSettle = false;
            clearTransactionDetails();
            closeProgressDialog(progressDialog);
        }
    }

    /**
     * A null body ends the chain after clearing and closing, with no heartbeat and no flag reset.
     */
    private void triggerPrinter(boolean isBatchSummary, JSONObject printJsonArr, String model) {
        if (printJsonArr != null) {
            Utils.getDeviceNameToPrint(model);
            Utils.logPrint('I', "printFormatResult:::null");
            PrintReceipt printReceipt = new PrintReceipt(context, null, model);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    Utils.logPrint('I', "PRINTER:::---STARTED----");
                }

                @Override
                public void onPrintProcessing() {
                    Utils.logPrint('I', "PRINTER:::---PROCESSING----");
                }

                @Override
                public void onPrintDone() {
                    try {
                        // A spin-started settlement on a non-pinpad device always goes on to the
                        // details after the summary.
                        if (isBatchSummary && getSpinMode() && !getPinPadMode() && spinSettle) {
                            Utils.logPrint('I', "getSpinMode");
                            printBatchOut(false);

                        } else if (isBatchSummary && (SettlementParamManager.canPrintDetails(settlement) || printCopy())) {
                            Utils.logPrint('I', "onPrintDone if");
                            printBatchOut(false);
                        } else {
                            Utils.logPrint('I', "onPrintDone else");
                            // Final step: the settlement result goes to the spin connector before
                            // the heartbeat. get() returns null once the weak reference is
                            // cleared, and that exception is handled by the catch below.
                            localSpinConnector.get().sendSettlementResponse(activity, batchProfiles);
                            sendHBAfterSettlement();
                            autoSettleFlag = false;
                            spinSettle = false;
                            clearTransactionDetails();
                            closeProgressDialog(progressDialog);
                            Utils.logPrint('I', "autoSettleFlag6:::" + autoSettleFlag);
                        }
                    } catch (Exception e) {
                        // An exception resets state but skips the heartbeat and the spin response.
                        Utils.logPrint('I', "onPrintDone exception");
                        spinSettle = false;
                        autoSettleFlag = false;
                        clearTransactionDetails();
                        closeProgressDialog(progressDialog);
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                    Utils.logPrint('I', "PRINTER:::---DONE----");
                }

                @Override
                public void onPrintFailed(final int errorCode) {
                    Utils.logPrint('I', "PRINTER:::---FAILED----" + errorCode);
                    // Posted to the UI thread because the Toast and the dialog must be touched
                    // from there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                clearTransactionDetails();
                                progressDialog.closeProgressDialog();
                            }
                            String message = printReceipt.getErrorMessageBasedOnCode(context, errorCode);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            sendHBAfterSettlement();
                            autoSettleFlag = false;
                            spinSettle = false;
                            Utils.logPrint('I', "autoSettleFlag7:::" + autoSettleFlag);
                        }
                    });

                }
            });

            printReceipt.triggerPrinter(context);
        } else {
            clearTransactionDetails();
            closeProgressDialog(progressDialog);
        }
    }

    // Configures the screen for the integration type stored in preferences (spin, pin pad or none).
    private void setUpSpinLayout(String msg) {
        // Both flags are reset on every call, so a settle or bypass state from an earlier mode
        // never carries into the newly chosen layout.
        spinSettle = false;
        spinBypassFlag = false;
        // TYP_INTG "1" selects spin, "2" selects pin pad; any other value, or an empty one, falls
        // back to the plain amount-entry screen with spin and pin pad both turned off.
        if (Utils.checkStringValue(preference.getString("TYP_INTG", ""))) {

            Utils.logPrint('I', "preference.getString(\"TYP_INTG\",\"\"):::" + preference.getString("TYP_INTG", ""));
            if (preference.getString("TYP_INTG", "").equalsIgnoreCase("1")) {
                // Only SPIN_MODE "1" or "2" turns spin on; any other value, including an empty
                // one, takes the else branch and shuts down the local spin socket and server.
                if (Utils.checkStringValue(preference.getString("SPIN_MODE", "")) && (preference.getString("SPIN_MODE", "").equalsIgnoreCase("1") || preference.getString("SPIN_MODE", "").equalsIgnoreCase("2"))) {
                    setSpinType(preference.getString("SPIN_MODE", ""));
                    // paramRegId is updated here as well as passed on, so the field always holds
                    // the last REG_ID used for spin.
                    setSpinRegId(paramRegId = preference.getString("REG_ID", ""));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolBarTitle.setText(getString(R.string.spin));
                            toolBarTitle.setTag("SPIN");
                            amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
                            dollorSign.setTextColor(getResources().getColor(R.color.black));
                            toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
                            spinLogo.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_spinlogo));
                            // The bypass icon is hidden only when SPIN_BY_PASS is exactly "0"; a
                            // missing or empty value still shows it.
                            if (!preference.getString("SPIN_BY_PASS", "").equalsIgnoreCase("0")) {
                                enableSpinBypassIcon(true);
                            }
                            calculatorIcon.setVisibility(View.GONE);
                            String connectivityInstance = new ConnectivityListener().getConnectivityInstance(context);
                            // With no network the idle message asks the user to wait and the dots
                            // turn red; otherwise the screen shows that it is listening for
                            // transactions.
                            if (Utils.checkStringValue(connectivityInstance) && connectivityInstance.equalsIgnoreCase("NO-INTERNET")) {
                                spinMsgTxt.setText(getString(R.string.waitfornetwork));
                                dotProgress.setmDotColor(getResources().getColor(R.color.red));
                            } else {
                                spinMsgTxt.setText(getString(R.string.listenfortxn));
                                dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                            }
                            Utils.logPrint('I', "preference.getString(\"SPIN_MODE\",\"\"):::" + preference.getString("SPIN_MODE", ""));
                            // "1" shows the local logo and "2" the cloud logo; any other value
                            // hides the mode logo.
                            switch (preference.getString("SPIN_MODE", "")) {
                                case "1":
                                    spinModeLogo.setVisibility(View.VISIBLE);
                                    spinModeLogo.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_spin_local));
                                    break;
                                case "2":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spinModeLogo.setVisibility(View.VISIBLE);
                                            spinModeLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cloud));
                                        }
                                    });
                                    break;
                                default:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spinModeLogo.setVisibility(View.GONE);
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                    // enableSpinMode posts its own UI work, so the idle screen it shows is set up
                    // separately from the toolbar changes posted above.
                    if (preference.getString("SPIN_MODE", "").equalsIgnoreCase("1") || preference.getString("SPIN_MODE", "").equalsIgnoreCase("2")) {
                        Utils.logPrint('I', "UI AMOUNT enable spin mode ");
                        enableSpinMode(msg);
                    }
                } else {
                    setSpinMode(false);
                    setSpinType("");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            amountLinear.setVisibility(View.VISIBLE);
                            idleScreenRelative.setVisibility(View.GONE);
                            spinBypassLinear.setVisibility(View.GONE);
                            setUpMenuIcon();
                            setMenuVisiblity(true);
                            localSpinConnector.get().closeSocket();
                            localSpinConnector.get().stopServer();
                        }
                    });
                }
                // Reached from both spin sub-branches, so choosing spin integration always clears
                // pin pad state and stored pin pad data.
                setPinPadEnabled(false);
                setPinPadMode(false);
                preference.clearAllPinPadData();
            } else if (preference.getString("TYP_INTG", "").equalsIgnoreCase("2")) { // pin pad integration
                enablePinPadMode();
                setISOLogo();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        amountLinear.setVisibility(View.VISIBLE);
                        idleScreenRelative.setVisibility(View.GONE);
                        spinBypassLinear.setVisibility(View.GONE);
                        setUpMenuIcon();
                        setMenuVisiblity(true);
                        localSpinConnector.get().closeSocket();
                        localSpinConnector.get().stopServer();
                    }
                });
                setSpinMode(false);
                setPinPadMode(false);
                setPinPadEnabled(false);
                preference.clearAllPinPadData();
                setISOLogo();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    amountLinear.setVisibility(View.VISIBLE);
                    idleScreenRelative.setVisibility(View.GONE);
                    spinBypassLinear.setVisibility(View.GONE);
                    setUpMenuIcon();
                    setMenuVisiblity(true);
                    localSpinConnector.get().closeSocket();
                    localSpinConnector.get().stopServer();
                }
            });
            setSpinMode(false);
            setPinPadMode(false);
            setPinPadEnabled(false);
            preference.clearAllPinPadData();
            setISOLogo();
        }
    }

    /**
     * Marks the pin pad as enabled even before pairing is checked; without the securePairFlag,
     * spin and pin pad modes are turned off and the pairing dialog is shown.
     */
    private void enablePinPadMode() {
        setPinPadEnabled(true);
        Utils.logPrint('I', "secure flag::::" + preference.getBoolean("securePairFlag", false));
        if (preference.getBoolean("securePairFlag", false)) {
            setPinPadMode(true);
            Utils.logPrint('I', "master flag enabled status::::" + preference.getBoolean("isMaster", false));
            // A slave device stops the local spin server and moves to spin type "2" with the pin
            // pad branding, then opens the idle screen through enableSpinMode.
            if (Utils.isPinPadSlave(context)) {
                preference.putBoolean("spinAcceptFlag", true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        localSpinConnector.get().stopServer();
                        setSpinType("2");
                        toolBarTitle.setText(getString(R.string.pinpad));
                        toolBarTitle.setTag("PIN_PAD");
                        amountEntryEdt.setTextColor(getResources().getColor(R.color.black));
                        dollorSign.setTextColor(getResources().getColor(R.color.black));
                        toolBarTitle.setTextColor(getResources().getColor(R.color.primary));
                        spinBypassLinear.setVisibility(View.GONE);
                        spinModeLogo.setVisibility(View.GONE);
                        spinLogo.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pinpad_logo));
                        Utils.logPrint('I', "UI amount enablePinPadMode enableSpinMode-------");
                        // Called on the UI thread; enableSpinMode posts a further runnable, so its
                        // view changes run after this one finishes.
                        enableSpinMode("IDle/E_PINPAD/T-106");
                    }
                });
                Utils.logPrint('I', "getPinPadMode:::" + getPinPadMode());
                Utils.logPrint('I', "Utils.isPinPadMaster(Utils.getModel()):::" + Utils.isPinPadMaster(Utils.getModel(), context));
                Utils.logPrint('I', "preference.getBoolean(CommonAppPreference.securePairFlag,false):::" + preference.getBoolean("securePairFlag", false));
                // In this branch pin pad mode was set true and securePairFlag already checked, so
                // dimming the menu depends only on the device not being a pin pad master.
                if (getPinPadMode() && preference.getBoolean("securePairFlag", false) && !Utils.isPinPadMaster(Utils.getModel(), context)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disableFavMenu();
                        }
                    });
                }
            } else {
                Utils.logPrint('I', "appUploadAvailable:::" + preference.getBoolean("appUploadAvailable", false));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpMenuIcon();
                        setMenuVisiblity(true);
                    }
                });
                // When an app upload is pending, the non-slave side sends the update command to
                // the pin pad.
                if (preference.getBoolean("appUploadAvailable", false)) {
                    new PinPadManager(context).sendUpdateAppCommand();
                }
            }
        } else {
            setSpinMode(false);
            setPinPadMode(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    localSpinConnector.get().closeSocket();
                    showPinpadPairingDialog(getString(R.string.pairenabledcontent));
                }
            });
        }
    }

    /**
     * Every favourite shortcut card gets the same false flag and 0.4 alpha, so they all look alike
     * while pin pad mode is active.
     */
    private void disableFavMenu() {
        setAlphaToView(false, cardAdjustTip, 0.4f);
        setAlphaToView(false, reprintReceiptCard, 0.4f);
        setAlphaToView(false, cardReports, 0.4f);
        setAlphaToView(false, cardCash, 0.4f);
        setAlphaToView(false, cardBatch, 0.4f);
        setAlphaToView(false, cardGift, 0.4f);
    }


    /**
     * Switches to the idle transaction screen: the amount entry and menu are hidden and
     * spinAcceptFlag is set to true before any connection attempt.
     */
    private void enableSpinMode(String msg) {
        setSpinMode(true);
        Utils.logPrint('I', "spin mode" + getSpinMode());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                idleScreenRelative.setVisibility(View.VISIBLE);
                spinBackIcon.setVisibility(View.GONE);
                amountLinear.setVisibility(View.GONE);
                enableTxnTypes();
                setMenuVisiblity(false);
            }
        });
        preference.putBoolean("spinAcceptFlag", true);
        // Connects only when no connector is held here or the static LocalSpinConnector state
        // reports no connection; an existing live connection is left as it is.
        if (spinConnector == null || (spinConnector != null && !LocalSpinConnector.isConnected()))
            processSpinConnection(msg);
        setISOLogo();
    }

    private void processSpinConnection(String msg) {
        Utils.logPrint('I',  "processSpinConnection:::");
        if (spinConnector == null) {
            spinConnector = new LocalSpinConnector(new LocalSpinConnector.onReqListener() {
                @Override
                public void onSuccess() throws JSONException {
                    Utils.logPrint('I',  "spinSettle:::" + spinSettle);
                    Utils.logPrint('I',  "Utils.isSleepState(UIAmountEntryScreen.this):::" + Utils.isSleepState(UIAmountEntryScreen.this));
                    Utils.logPrint('I',  "preference.getBoolean(CommonAppPreference.spinAcceptFlag,false):::" + preference.getBoolean("spinAcceptFlag", false));
                    if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode()) {
                        if (Utils.isLogRequired()) {
                            if (logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")) {
                                clearLogs();
                            }
                            logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                            txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                            logCatList.append("<b>Mode:Spin</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
                            txnFlowLogList.append("<b>Mode:Spin</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
                        }
                    }
                    Utils.logPrint('I',  "spinBypassFlag ------" + spinBypassFlag);
                    Utils.logPrint('I',  "autoSettleFlag ------" + autoSettleFlag);
                    Utils.logPrint('I',  "isReversal ------" + isReversal);
                    if ((!spinBypassFlag && !autoSettleFlag && !isReversal
                            && preference.getBoolean("spinAcceptFlag", false))
                            || Utils.isSleepState(UIAmountEntryScreen.this)) {
                        Utils.logPrint('I',  "amount ------start");
                        Utils.logPrint('I',  "param update:::" + paramUpdate);
                        if (context != null && context instanceof UIAmountEntryScreen && !spinBypassFlag) {
                            preference.putBoolean("spinAcceptFlag", true);
                            isSleepMode = true;
                            if (!isLowBattery) {
                                if (Utils.isSleepState(UIAmountEntryScreen.this) && !paramUpdate) {
                                    Utils.logPrint('I',  "isSleepState:::");

                                    Utils.turnOnScreen(UIAmountEntryScreen.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Utils.logPrint('I',  "started after delay:::");
                                                        proceedSpinProcess();
                                                    } catch (JSONException e) {
                                                        Utils.logPrint('I',  Utils.stackTraceToString(e));
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });
                                } else {
                                    proceedSpinProcess();
                                }
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.unabletoprocessreqinlowbattery),
                                        Utils.getEnStringResource(context, R.string.unabletoprocessreqinlowbattery));
                            }
                        } else {
                            Utils.logPrint('I',  "throwErrorMsg:::");
                            throwErrorMsg(getString(R.string.servicebusy),
                                    Utils.getEnStringResource(context, R.string.servicebusy), true);
                        }
                    } else {
                        throwErrorMsg(getString(R.string.servicebusy),
                                Utils.getEnStringResource(context, R.string.servicebusy), true);
                    }
                }

                @Override
                public void onFailure() {
                    throwErrorMsgWithPrompt(getString(R.string.txnfailed),
                            Utils.getEnStringResource(context, R.string.txnfailed));
                }

                @Override
                public void onBusy() {
                    Utils.logPrint('I',  "servicebusy:::");
                    localSpinConnector.get().sendErrorResponse(activity,
                            getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy));
                }

                @Override
                public void onNetworkDisconnect() {
                    isConnProcessStarted = false;
                    Utils.logPrint('I',  "connDiscStatus:::::" + connDiscStatus);
                    Utils.logPrint('I',  "connDiscStatus getSpinMode():::::" + BaseActivity.getSpinMode());
                    Utils.logPrint('I',  "connDiscStatus getPinPadMode():::::" + BaseActivity.getPinPadMode());
                    Utils.logPrint('I',  "LocalSpinConnector.isConnected():::::" + LocalSpinConnector.isConnected());
                    Utils.logPrint('I',  "spinBypassFlag:::::" + spinBypassFlag);
                    if (localSpinConnector != null) {
                        localSpinConnector.get().resetFlags();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I',  "LocalSpinConnector.isConnected()---:::::" + LocalSpinConnector.isConnected());
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.logPrint('I',  "LocalSpinConnector.isConnected()------:::::" + LocalSpinConnector.isConnected());
                                    handler.removeCallbacksAndMessages(null);
                                    if (!LocalSpinConnector.isConnected() && getSpinMode() && !getPinPadMode()) {
                                        Utils.logPrint('I',  "connect error");
                                        spinMsgTxt.setText(getString(R.string.waitforconnection));
                                        dotProgress.setmDotColor(getResources().getColor(R.color.red));
                                        connDiscStatus = true;
                                        if (!isActivityDestroyed && !spinBypassFlag) {
                                            Utils.logPrint('I',  "onNetworkDisconnect-----");
                                            startSpinNetworkTimer();
                                        }
                                    } else {
                                        Utils.logPrint('I',  "spin else part");
                                    }
                                }
                            }, 3000);
                        }
                    });
                }

                @Override
                public void onNetworkConnect() {
                    Utils.logPrint('I',  "onNetworkConnect:::");
                    connDiscStatus = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinMsgTxt.setText(getString(R.string.listenfortxn));
                            dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                        }
                    });
                }

                @Override
                public void onCmdListener(JSONObject cmnd) {
                    if (cmnd != null) {
                        try {
                            // cmd for settlement
                            if (cmnd.has("Settlement")) {
                                if (cmnd.getString("Settlement").equalsIgnoreCase("Done")) {
                                    BatchManager.clearBatchInfo(context, dao);
                                    localSpinConnector.get().sendCommandResponse(activity, "Settlement");
                                    preference.putBoolean("spinAcceptFlag", true);
                                }
                            } else if (cmnd.has("ParamData")) {
                                preference.putBoolean("spinAcceptFlag", false);
                                paramUpdate = true;

                                if (context != null && Utils.isSleepState(context)) {
                                    Utils.turnOnScreen(context);
                                } else if (Utils.isSleepState(UIAmountEntryScreen.this)) {
                                    Utils.turnOnScreen(UIAmountEntryScreen.this);
                                }

                                if (cmnd.has("PCS")) {
                                    Utils.logPrint('I',  "PCS::" + cmnd.getString("PCS"));
                                    Utils.logPrint('I',  "PCS1::" + preference.getString("PCS", ""));
                                    if (!cmnd.getString("PCS").equalsIgnoreCase(preference.getString("PCS", ""))) {
                                        localSpinConnector.get().sendInterimResponse(activity, "New params received");
                                        ProgressDialog progressDialog = new ProgressDialog(context);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                                                    progressDialog.initDialog(activity, context);
                                                    progressDialog.setDialogMessage(getResources().getString(R.string.initializing_params_please_wait));
                                                }
                                            }
                                        });
                                        BLParam.insertParamInfo(dao, UIAmountEntryScreen.this, context, cmnd.getString("ParamData"),
                                                "", "", new SplashCallBack() {
                                                    @Override
                                                    public void getStatus(Object object) {
                                                        SplashManager.getInstance().setTPNPassword(UIAmountEntryScreen.this, dao, new SplashCallBack() {
                                                            @Override
                                                            public void getStatus(Object object) {

                                                                try {
                                                                    BaseActivity.setDisplayMsg(getResources().getString(R.string.param_init_success));
                                                                    localSpinConnector.get().sendCommandResponse(activity, "ParamData");
                                                                    // update PCS
                                                                    preference.putString("PCS", cmnd.getString("PCS"));
                                                                    Utils.logPrint('I',  "tpn updated in profile");
                                                                    if (Utils.checkStringValue(preference.getString("TYP_INTG", ""))
                                                                            && !preference.getString("TYP_INTG", "").equalsIgnoreCase("2")) {
                                                                        preference.clearAllPinPadData();
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                localSpinConnector.get().closeSocket();
                                                                            }
                                                                        });
                                                                        setPinPadMode(false);
                                                                        BaseActivity.setPinPadEnabled(false);
                                                                        BaseActivity.setSpinMode(false);
                                                                        Toast.makeText(context, getResources().getString(R.string.pinpad_disabled_in_master), Toast.LENGTH_LONG).show();
                                                                        new Thread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                database.clearAllTables();
                                                                            }
                                                                        }).start();
                                                                    }
                                                                    checkLogoForSlave(progressDialog);
                                                                } catch (Exception e) {
                                                                    paramUpdate = false;
                                                                    if (progressDialog != null) {
                                                                        progressDialog.closeProgressDialog();
                                                                    }
                                                                    Utils.logPrint('E',  Utils.stackTraceToString(e));
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                    } else {
                                        new TimeZoneManger().checkTimeZone(context, dao, new StatusCallBack() {
                                            @Override
                                            public void getStatus(Object object) {
                                                paramUpdate = false;
                                                BaseActivity.setDisplayMsg(getResources().getString(R.string.same_param_already_init));
                                                localSpinConnector.get().sendCommandResponse(activity, "ParamData");
                                                preference.putBoolean("spinAcceptFlag", true);
                                            }
                                        });
                                    }
                                } else {
                                    paramUpdate = false;
                                }

                            }  else if (cmnd.has("PwdReset")) {

                                if (cmnd.getString("PwdReset").equalsIgnoreCase("true")) {
                                    // store the reset menu password

                                    MyPreference myPreference = dao.getMyPreference();
                                    myPreference.setMenuPassword(cmnd.getString("PwdData"));
                                    myPreference.setMenuPasswordReset(true);
                                    if (dao.getDeviceDetailsRowCount() > 0) {
                                        dao.updateMyPreference(myPreference);
                                        Constants.isdefaultMenuPassword = false;
                                    }
                                    localSpinConnector.get().sendCommandResponse(activity, "PwdReset");
                                }

                            } else if (cmnd.has("Command")) {
                                if (cmnd.getString("Command").equalsIgnoreCase("Unpair Pin Pad")) {
                                    localSpinConnector.get().sendCommandResponse(activity, "Unpair Pin Pad");
                                    preference.clearAllPinPadData();
                                    localSpinConnector.get().stopServer();
                                    setPinPadMode(false);
                                    BaseActivity.setPinPadEnabled(false);
                                    BaseActivity.setSpinMode(false);
                                    if (context != null && MyApplication.isActivityVisible()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utils.logPrint('I',  "inside runOnUiThread unpair");
                                                showPinPadDisconnPrompt(context);
                                            }
                                        });
                                    } else {
                                        Utils.logPrint('I',  "inside resetPinpadDevice unpair");
                                        resetPinpadDevice();
                                    }

                                }
                            } else if (cmnd.has("UpdateApp")) {
                                if (cmnd.getString("UpdateApp").equalsIgnoreCase("true")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.logPrint('I',  "UpdateApp cmd-----" +
                                                    preference.getBoolean("appUploadAvailableSkipMultipleCall", false));
                                            if (Utils.isPinPadSlave(context) &&
                                                    !preference.getBoolean("appUploadAvailableSkipMultipleCall", false)) {
                                                preference.putBoolean("appUploadAvailableSkipMultipleCall", true);
                                                BaseActivity.setDisplayMsg("Update command received.");
                                                localSpinConnector.get().sendCommandResponse(activity, "UpdateApp");
                                                AsosManager.getInstance().openUIUpdateScreen(context);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Utils.logPrint('E',  Utils.stackTraceToString(e));
                        }
                    }
                }
            });
            Utils.logPrint('I',  "start spin server msg" + msg);
        }
        startSpinServer(msg);
    }

    private void checkLogoForSlave(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            new BitmapLogo().downloadLogo(activity, dao, context, progressDialog, new StatusCallBack() {
                @Override
                public void getStatus(Object object) {
                    progressDialog.closeProgressDialog();
                    new TimeZoneManger().checkTimeZone(context, dao, new StatusCallBack() {
                        @Override
                        public void getStatus(Object object) {
                            Utils.reStartApp(context);
                        }
                    });
                }
            });
        } else {
            paramUpdate = false;
            Utils.reStartApp(context);
        }
    }

    /**
     * This method will show popup to unpair pinpad device
     *
     * @param context
     */
    private void showPinPadDisconnPrompt(Context context) {
        // Dismisses any dialog still showing so that only one dialog is held in popUpDialog.
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        Activity activity = (Activity) context;
        popUpDialog = new PopUpDialog(activity);
        int color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), color);
        popUpDialog.setContent(context.getResources().getString(R.string.pinpadconnreset),
                context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(context.getResources().getString(R.string.continuepairing),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(context.getResources().getString(R.string.skipfornow),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.red));
        popUpDialog.setAlertBackgroundColor(color);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        // 20000L is 20 seconds. If the dialog is left unanswered that long, the device is reset
        // just as with the negative button.
        popUpDialog.setAlertLifeTime(20000L, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean communicationStatus) {
                resetPinpadDevice();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Pin pad data and profile tables are cleared on a worker thread. The screen
                // change below does not wait for that thread to finish.
                new Thread(new Runnable() {
                    public void run() {
                        // delete all values stored in preference
                        preference.clearAllPinPadData();
                        // delete all bl params
                        BLParam.deleteAllParams(dao);
                        // delete updated device related data
                        dao.deleteAllDeviceProfile();
                        // delete all app preferences stored in tables
                        dao.deleteMyPref();
                    }
                }).start();
                movetoPinpadScreen();
            }

            @Override
            public void onNegativeButtonClicked() {
                resetPinpadDevice();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        // When the activity cannot show a dialog (finishing, destroyed or not visible), the reset
        // runs at once with only a Toast.
        if (context == null || activity.isFinishing() || activity.isDestroyed() || !MyApplication.isActivityVisible()) {
            Utils.logPrint('I', "resetPinpadDevice unpair");
            Toast.makeText(context, getString(R.string.unpairdone), Toast.LENGTH_LONG).show();
            resetPinpadDevice();
        } else {
            Utils.logPrint('I', "inside showPopUpDialog unpair");
            popUpDialog.showPopUpDialog();
        }
    }

    /**
     * This method will used to reset pinpad device
     */
    private void resetPinpadDevice() {
        // Table clearing runs off the main thread, since Room's clearAllTables may not run on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                setPinPadEnabled(false);
                setPinPadMode(false);
                setSpinMode(false);
                // delete all values stored in preference
                preference.clearAllPinPadData();
                // delete all Local DB Tables Data
                database.clearAllTables();
            }
        }).start();
        // restart app
        Utils.reStartApp(context);
    }

    /**
     * Runs one queued spin request. It is rejected as busy when bypass or settle is active, when
     * spin requests are not being accepted, or when the screen is not in front.
     */
    private void proceedSpinProcess() throws JSONException {
        Utils.logPrint('I', "sleep mode::::" + isSleepMode);
        Utils.logPrint('I', "current Activity::::" + context);
        Utils.logPrint('I', "spinAcceptFlag::::" + preference.getBoolean("spinAcceptFlag", false));
        if (spinBypassFlag || !preference.getBoolean("spinAcceptFlag", false) || spinSettle ||
                context == null || !MyApplication.isActivityVisible()) {
            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
            return;
        }
        isSleepMode = false;
        // Moves the pending request into the working buffer and clears the pending slot, so each
        // request is handled at most once.
        LocalSpinConnector.spinBuffer = LocalSpinConnector.spinTempBuffer;
        LocalSpinConnector.spinTempBuffer = null;
        if (LocalSpinConnector.spinBuffer != null) {
            Utils.logPrint('I', "authkey present::::" + LocalSpinConnector.spinBuffer.has(SpinConstants.authKey));
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.authKey)
                    && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.authKey))) {
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.regId)) {
                    try {
                        // Stops further requests from being accepted while this one is handled.
                        // The catch below turns acceptance back on if handling throws.
                        preference.putBoolean("spinAcceptFlag", false);
                        String reqRegId = LocalSpinConnector.spinBuffer.getString(SpinConstants.regId);
                        // The stored registration id takes precedence, then paramRegId. With
                        // neither present, the request runs without an id check.
                        String localRegId = getSpinRegId();
                        if (Utils.checkStringValue(localRegId)) {
                            processRegId(reqRegId, localRegId);
                        } else if (Utils.checkStringValue(paramRegId)) {
                            processRegId(reqRegId, paramRegId);
                        } else {
                            processSpinReq();
                        }
                    } catch (Exception e) {
                        preference.putBoolean("spinAcceptFlag", true);
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                    }
                } else {
                    // A request with no registration id goes straight to the reversal check. The
                    // static isReversal flag lets only one check start until it is cleared.
                    if (!isReversal) {
                        isReversal = true;
                        recheckReversalSpin(database, dao);
                    }
                }
            } else {
                throwErrorMsg(getString(R.string.authfailed), Utils.getEnStringResource(context, R.string.authfailed), true);
            }
        } else {
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
        }
    }

    /**
     * Pin pad mode takes precedence over spin type. Type "1" starts a local server and type "2"
     * registers over a tunnel socket.
     */
    private void startSpinServer(String DejavooStatus) {
        Utils.logPrint('I', "startSpinServer:::" + DejavooStatus);
        if (getPinPadMode()) {
            Utils.logPrint('I', "startPinPadServer----------");
            spinConnector.startPinPadServer(this);
        }else if (getSpinType().equalsIgnoreCase("1")) {
            setSpinType("1");
            spinConnector.startServer(this);
        } else if (getSpinType().equalsIgnoreCase("2")) {
            setSpinType("2");
            Utils.logPrint('I', "spinConnector:::" + LocalSpinConnector.isConnected());
            // isConnProcessStarted stops a second tunnel connect while one is pending. Once it is
            // set, later calls skip connecting even if the socket is still down.
            if (!LocalSpinConnector.isConnected() && !isConnProcessStarted) {
                isConnProcessStarted = true;
                Utils.logPrint('I', "spinConnector connectTunnelSocket:::" + DejavooStatus);
                // Resets txnProcessFlag before registration is sent.
                preference.putBoolean("txnProcessFlag", false);
                String sb = String.format("<dejavoo key=\"\"><command>Register</command><model>%s</model><tpn>%s</tpn><serial_no>%s</serial_no>" +
                                "<mac></mac><ip>test.proxy-host.example</ip><port>80</port><connection_type>proxy</connection_type><spin_version>1</spin_version>" +
                                "<disconnect_error>%s</disconnect_error><disconnect_error_prereg></disconnect_error_prereg></dejavoo>",
                        Utils.getDeviceModelShortName(Utils.getModel()), getDeviceTPNNumber(), getHardwareSerialNumber(), DejavooStatus);
                spinConnector.connectTunnelSocket(sb, activity);
            }
        }
    }
    /**
     * Ids are compared ignoring case. A match leads to the reversal check and a mismatch rejects
     * the request. If either id is empty, it is treated as a match.
     */
    private void processRegId(String reqRegId, String localRegId) {
        if (Utils.checkStringValue(reqRegId) && Utils.checkStringValue(localRegId)) {
            if (reqRegId.equalsIgnoreCase(localRegId)) {
                if (!isReversal) {
                    isReversal = true;
                    recheckReversalSpin(database, dao);
                }
            } else {
                invalidRegData();
            }
        } else {
            if (!isReversal) {
                isReversal = true;
                recheckReversalSpin(database, dao);
            }
        }
    }

    /**
     * Runs on the UI thread because it shows a Toast. It turns request acceptance back on so the
     * next spin request can be taken.
     */
    private void invalidRegData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preference.putBoolean("spinAcceptFlag", true);
                Toast.makeText(UIAmountEntryScreen.this, getString(R.string.invalidregid), Toast.LENGTH_SHORT).show();
                localSpinConnector.get().sendErrorResponse(activity,  getString(R.string.invalidregid),
                        Utils.getEnStringResource(context, R.string.invalidregid));
                // Clears transaction details only when getReversal() returns 0.
                if (BaseActivity.getReversal() == 0) {
                    clearTransactionDetails();
                }
            }
        });
    }

    private void initialiseDB() {
        database = AppDatabase.getDatabase(this);
        // dao is taken from the same database instance, so transactions run on database cover dao
        // calls.
        dao = database.dao();
    }

    private void setUpMenuIcon() {
        enableTxnTypes();
        // IS_ELEGANT picks which fan menu view gets the listener. The setUpMenu*FanMenu methods
        // use the same switch.
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setFanMenuListener(getFanMenuListener(fanMenuElegant));
        } else {
            fanMenuView.setFanMenuListener(getFanMenuListener(fanMenuView));
        }
    }
    private FanMenuListener getFanMenuListener(final View view) {
        return new FanMenuListener() {
            @Override
            public void onItemClicked(int item) {
                // Any menu choice stops the screen timeout. It restarts only when the menu closes
                // with the close button visible.
                stopScreenTimeOutThread();
                checkForCalculatorIcon();
                TransactionManager transactionManager = new TransactionManager(context);
                // Items 0 to 3 are void, refund, pre-auth and ticket. Choosing refund, pre-auth or
                // ticket while already in that mode turns the mode off.
                switch (item) {
                    case 0:
                        intentsToVoidPage();
                        break;
                    case 1:
                        if (!BaseActivity.getTransactionTitle().equalsIgnoreCase("REFUND")) {
                            // If refund is password protected, the password screen opens before
                            // the mode is set.
                            if (transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "REFUND")) {
                                intentsToPasswordWithConstant(context, "REFUND", "");
                            } else {
                                adaptToRefundMode();
                            }
                        } else {
                            clearRefundMode();
                        }
                        break;
                    case 2:
                        if (!BaseActivity.getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                            if (transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "PRE-AUTH")) {
                                intentsToPasswordWithConstant(context, "PRE-AUTH", "");
                            } else {
                                adaptToPreAuthMode();
                            }
                        } else {
                            clearPreAuthMode();
                        }
                        break;
                    case 3:
                        if (!BaseActivity.getTransactionTitle().equalsIgnoreCase("TICKET")) {
                            intentsToTicketsScreen(context);
                        } else {
                            clearTicketMode();
                        }
                        break;
                }
            }

            @Override
            public void onClosed(boolean isCloseBtnVisible) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);

                    if(isCloseBtnVisible){
                        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);

                    }
                }
            }

        };
    }

    private void setUpMenuTwoOfFanMenu(int vectorIcon, String iconTxt) {
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setSecondItemIconTxt(vectorIcon, iconTxt);
        } else {
            fanMenuView.setSecondItemIconTxt(vectorIcon, iconTxt);
        }
    }

    private void setUpMenuThreeOfFanMenu(int vectorIcon, String iconTxt) {
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setThirdItemIconTxt(vectorIcon, iconTxt);
        } else {
            fanMenuView.setThirdItemIconTxt(vectorIcon, iconTxt);
        }
    }

    private void setUpMenuFourOfFanMenu(int vectorIcon, String iconTxt) {
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setFourItemIconTxt(vectorIcon, iconTxt);
        } else {
            fanMenuView.setFourItemIconTxt(vectorIcon, iconTxt);
        }
    }
    private void getTaggingParamValue() {
        // doInBackground runs off the UI thread. Any view work there is posted with runOnUiThread.
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                TransactionManager transactionManager = new TransactionManager(context);
                final Transaction[] transaction = new Transaction[1];
                // Reads all parameter rows in one transaction so they form a single consistent
                // snapshot.
                database.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        syncDateTime = dao.getHeartBeatTime();
                        deviceDetails = dao.getDeviceDetails();
                        transactionInfo = dao.getTransactionInfo();
                        deviceProfile = dao.getDeviceProfile();
                        screenTimer = dao.getScreenTimer();
                        // Sets the receipt field. The local receipt below is read again and
                        // shadows this field.
                        receipt = dao.getReceipt();
                        transaction[0] = dao.fetchLastSuccessTxn();
                    }
                });
                BaseActivity.setPrintSaveMsgEnabled(transactionInfo.getPRINT_SAVE_MSG());
                BaseActivity.setSaveMsgLabel(transactionInfo.getSAVE_MSG_LABEL());
                if (screenTimer != null) {
                    BaseActivity.setScreenTimerObject(screenTimer);
                }
                tipData = dao.getTip();
                if (tipData != null) {
                    BaseActivity.setTipObject(tipData);
                }
                Receipt receipt = dao.getReceipt();
                if (receipt != null) {
                    BaseActivity.setReceiptObject(receipt);
                }
                AmountManager.getInstance().setTpn(context, deviceProfile);
                // The condition code comes from the last successful transaction, when one exists.
                if (transaction[0] != null) {
                    setConditioncode(transaction[0].getConditionCode());
                }
                if (transactionInfo != null) {
                    if (transactionManager.getInstance(context).debitEnabledAndCheckingRelevantCardEntryMode(transactionInfo)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AmountManager.getInstance().showDebitTxnWarning(context);
                            }
                        });
                    }
                }
                // deviceDetails is used without a null check.
                setDeviceModelInfo(deviceDetails.getDeviceModelName());
                return dao.getValueAdd();
            }

            @Override
            public void onPostExecute(final Object result) {
                // saveTagForEachTxn defaults to true when no ValueAdd row exists. With a row, it
                // is true only when both TAG_TX and SAVE_TAG_EACH_TXN are "1". For example, TAG_TX
                // "1" with SAVE_TAG_EACH_TXN "0" gives false.
                if (result != null) {
                    valueAdd = (ValueAdd) result;
                    BaseActivity.setValueAdd(valueAdd);
                    BaseActivity.setValueAddObject(valueAdd);
                    if (valueAdd != null) {
                        boolean value = Utils.checkStringValue(valueAdd.getTAG_TX()) && valueAdd.getTAG_TX().
                                equalsIgnoreCase("1");
                        boolean save_flag = Utils.checkStringValue(valueAdd.getSAVE_TAG_EACH_TXN()) && valueAdd.getSAVE_TAG_EACH_TXN().
                                equalsIgnoreCase("1");
                        preference.putBoolean("saveTagForEachTxn", ((value && save_flag) ? true : false));
                    } else {
                        preference.putBoolean("saveTagForEachTxn", true);
                    }
                    setTagData();
                } else {
                    preference.putBoolean("saveTagForEachTxn", true);
                }
                // Called even when valueAdd is null.
                setSplitOption(valueAdd);
            }
        };
        backgroundDBTask.execute();
    }

    /**
     * Tagging is shown only when TAG_TX is "1". Each of the three labels controls its own row, and
     * an empty label hides that row.
     */
    private void setTagData() {
        if (valueAdd != null) {
            String tagValue = valueAdd.getTAG_TX();
            if (Utils.checkStringValue(tagValue) && tagValue.equalsIgnoreCase("1")) {
                tagIsEnabledByParam = true;
                setTagCommonData();
                tagMandatoryCheck();
                if (Utils.checkStringValue(tagLabel1)) {
                    initialiseTagging(tagLabel1);
                } else {
                    linearLayoutTagSection.setVisibility(View.GONE);
                }
                if (Utils.checkStringValue(tagLabel2)) {
                    initialiseTagging1(tagLabel2);
                } else {
                    linearLayoutTagSection1.setVisibility(View.GONE);
                }
                if (Utils.checkStringValue(tagLabel3)) {
                    initialiseTagging2(tagLabel3);
                } else {
                    linearLayoutTagSection2.setVisibility(View.GONE);
                }
            } else {
                tagIsEnabledByParam = false;
                setTagView(View.GONE);
            }
        } else {
            tagIsEnabledByParam = false;
            setTagView(View.GONE);
        }
    }

    /**
     * A label counts as enabled only when its ValueAdd string passes checkStringValue. Its
     * required flag is updated only in that case, from an option value of "1", compared
     * case-insensitively.
     */
    private void setTagCommonData(){
        Utils.logPrint('E', "tag check common data");
        if (Utils.checkStringValue(valueAdd.getTAG_LABL())) {
            tagLabel1 = valueAdd.getTAG_LABL();
            istagLabel1_required = valueAdd.getTAG_LABL_OPT().equalsIgnoreCase("1");
        } else {
            tagLabel1 = "";
        }
        if (Utils.checkStringValue(valueAdd.getTAG_TABLE_ID())) {
            tagLabel2 = valueAdd.getTAG_TABLE_ID();
            istagLabel2_required = valueAdd.getTAG_TABLE_OPT().equalsIgnoreCase("1");
        } else {
            tagLabel2 = "";
        }
        if (Utils.checkStringValue(valueAdd.getTAG_INVOICE_NO())) {
            tagLabel3 = valueAdd.getTAG_INVOICE_NO();
            istagLabel3_required = valueAdd.getTAG_INVOICE_OPT().equalsIgnoreCase("1");
        } else {
            tagLabel3 = "";
        }
        enableTagLabel();
        animateTagLabel();
        // Swallows clicks on the card
        tagCardView.setOnClickListener(v -> {
        });

        tagImageView.setOnClickListener(view -> runOnUiThread(() -> {
            Utils.logPrint('I', "tag print");
            // Tag entry opens only when split mode is exactly "0"; a missing preference reads as
            // "" and keeps it closed.
            if (preference != null && preference.getString("split_mode_enable_app", "").equals("0")) {

                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                enableTagEditTextLayout(true);
            }
        }));

        tagCloseImage.setOnClickListener(view -> runOnUiThread(() -> {
            // Close leaves the tag entry without validating or saving the typed values.
            enableAmountEntryLayout();
            enableTagEditTextLayout(false);
            startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
        }));

        tagDoneTxt.setOnClickListener(view -> runOnUiThread(() -> {
            // The amount layout is re-enabled before tagOnDone, so this happens even when Done
            // only advances to the next tag field.
            enableAmountEntryLayout();
            Utils.logPrint('I', "tag tagDoneTxt");
            tagOnDone();

        }));

        tagLayout.setOnClickListener(view ->
                runOnUiThread(() -> {
                    Utils.logPrint('I', "tag tagLayout");
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    // Unlike the icon handler, the timeout here restarts even when split mode
                    // keeps the entry layout closed.
                    if (preference != null && preference.getString("split_mode_enable_app", "").equals("0")) {
                        enableTagEditTextLayout(true);
                    }

                })
        );
    }
    /**
     * Done moves through the sections in label order, skipping any whose label is empty. 1 goes to
     * 2 when label 2 exists, 2 goes to 3 when label 3 exists, and 1 goes to 3 when only label 3
     * follows. Validation and closing happen only when no later labelled section is left.
     */
    private void tagOnDone() {
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel2)) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);

            linearLayoutEdtSection1.setVisibility(View.VISIBLE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt1.requestFocus();
            enableTag2KeyboardView(tagLabel2);
        } else if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel3)) {

            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);

            linearLayoutEdtSection2.setVisibility(View.VISIBLE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt2.requestFocus();
            enableTag3KeyboardView(tagLabel3);
        } else if (linearLayoutEdtSection.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel3)) {

            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);

            linearLayoutEdtSection2.setVisibility(View.VISIBLE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt2.requestFocus();
        } else {

            validateTag();
            enableTagEditTextLayout(false);
        }
    }


    private void initialiseTagging(final String tagLabel) {

        textViewTagName.setText(tagLabel);
        // Caps a tag at 60 characters; this replaces any filters already set on the field.
        tagEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        Utils.disableKeyBoard(tagEdt);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        llTagNameSec.setOnClickListener(view ->
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                        expandOrClopsViewTag();
                        enableTag1KeyboardView(tagLabel);
                    }
                })
        );
        // currentEditText follows the focused tag field and becomes null when this one loses
        // focus. On focus the cursor goes to the end, so new input appends.
        tagEdt.setOnFocusChangeListener((view, hasFocus) -> runOnUiThread(() -> {
            currentEditText = hasFocus ? tagEdt : null;
            if (hasFocus) {
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                tagEdt.startAnimation(animation);
                tagEdt.setSelection(tagEdt.length());
            }
        }));

        tagClearTxt.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    String amount = "";
                    if (tagEdt.getText() != null) {
                        amount = tagEdt.getText().toString();
                    }
                    // The field is cleared only when it holds text, so tapping clear on an empty
                    // field changes nothing.
                    if (Utils.checkStringValue(amount) && amount.length() > 0) {
                        tagEdt.setText("");
                    }
                })
        );

    }

    /**
     * Snapshot the typed text first so nothing is lost when this section collapses. On expand, the
     * field gets back the value just read from it, and requestFocus then moves the cursor to the
     * end through the focus listener. The two checks below collapse the other sections, so at most
     * one section is open at a time.
     */
    private void expandOrClopsViewTag() {
        setTagValues();
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);

        } else {
            linearLayoutEdtSection.setVisibility(View.VISIBLE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt.setText(tagValue1);
            tagEdt.requestFocus();
        }

        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);

        }

        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);

        }
    }

    private void initialiseTagging1(final String tagLabel) {
        // Sections 2 and 3 are made visible only when their label is initialised.
        linearLayoutTagSection1.setVisibility(View.VISIBLE);
        textViewTagName1.setText(tagLabel);
        tagEdt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        Utils.disableKeyBoard(tagEdt1);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        llTagNameSec1.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    expandOrClopsViewTag1();
                    enableTag2KeyboardView(tagLabel);
                })
        );
        tagEdt1.setOnFocusChangeListener((view, hasFocus) -> runOnUiThread(() -> {
            currentEditText = hasFocus ? tagEdt1 : null;
            if (hasFocus) {
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                tagEdt1.startAnimation(animation);
                tagEdt1.setSelection(tagEdt1.length());
            }
        }));

        tagClearTxt1.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    String amount = "";
                    if (tagEdt1.getText() != null) {
                        amount = tagEdt1.getText().toString();
                    }
                    if (Utils.checkStringValue(amount) && amount.length() > 0) {
                        tagEdt1.setText("");
                    }
                })
        );
    }

    private void expandOrClopsViewTag1() {
        setTagValues();
        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
        } else {
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
            linearLayoutEdtSection1.setVisibility(View.VISIBLE);
            tagEdt1.setText(tagValue2);
            tagEdt1.requestFocus();
        }
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        }

        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
    }

    private void initialiseTagging2(final String tagLabel) {
        linearLayoutTagSection2.setVisibility(View.VISIBLE);
        textViewTagName2.setText(tagLabel);
        tagEdt2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        Utils.disableKeyBoard(tagEdt2);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        llTagNameSec2.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    expandOrClopsViewTag2();
                    enableTag3KeyboardView(tagLabel);
                })
        );
        tagEdt2.setOnFocusChangeListener((view, hasFocus) -> runOnUiThread(() -> {
            currentEditText = hasFocus ? tagEdt2 : null;
            if (hasFocus) {
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                tagEdt2.startAnimation(animation);
                tagEdt2.setSelection(tagEdt2.length());
            }
        }));

        tagClearTxt2.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    String amount = "";
                    if (tagEdt2.getText() != null) {
                        amount = tagEdt2.getText().toString();
                    }
                    if (Utils.checkStringValue(amount) && amount.length() > 0) {
                        tagEdt2.setText("");
                    }
                })
        );
    }

    private void expandOrClopsViewTag2() {
        setTagValues();
        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
        } else {
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            linearLayoutEdtSection2.setVisibility(View.VISIBLE);
            tagEdt2.setText(tagValue3);
            tagEdt2.requestFocus();
        }
        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
    }

    /**
     * A null Editable is stored as "". The labels and values are pushed through the setters here,
     * and the summary and validation code read them back through the getters.
     */
    private void setTagValues() {
        tagValue1 = (tagEdt.getText() != null) ? tagEdt.getText().toString() : "";
        tagValue2 = (tagEdt1.getText() != null) ? tagEdt1.getText().toString() : "";
        tagValue3 = (tagEdt2.getText() != null) ? tagEdt2.getText().toString() : "";
        Utils.logPrint('E', "tagValue1 " + tagValue1);
        Utils.logPrint('E', "tagValue2 " + tagValue2);
        Utils.logPrint('E', "tagValue3 " + tagValue3);
        setTagLabel1(tagLabel1);
        setTagLabel2(tagLabel2);
        setTagLabel3(tagLabel3);
        setTagValue1(tagValue1);
        setTagValue2(tagValue2);
        setTagValue3(tagValue3);
    }

    /**
     * The summary row shows the first label, in order 1, 2, 3, that has both a label and a value.
     * If no label has a value, it shows the first non-empty label with the light grey "tap here to
     * add" text. For example, label 1 set but empty and label 2 "Table" holding "12" shows Table
     * with 12.
     */
    private void addTagValueToView() {
        String tag1;
        String tag2;

        if (Utils.checkStringValue(tagLabel1) && Utils.checkStringValue(getTagValue1())) {
            tag2 = getTagValue1();
            tag1 = tagLabel1;
        } else if (Utils.checkStringValue(tagLabel2) && Utils.checkStringValue(getTagValue2())) {
            tag2 = getTagValue2();
            tag1 = tagLabel2;
        } else if (Utils.checkStringValue(tagLabel3) && Utils.checkStringValue(getTagValue3())) {
            tag2 = getTagValue3();
            tag1 = tagLabel3;
        } else if (Utils.checkStringValue(tagLabel1)) {
            tag2 = "";
            tag1 = tagLabel1;
        } else if (Utils.checkStringValue(tagLabel2)) {
            tag2 = "";
            tag1 = tagLabel2;
        } else if (Utils.checkStringValue(tagLabel3)) {
            tag2 = "";
            tag1 = tagLabel3;
        } else {
            tag2 = "";
            tag1 = "";
        }

        String addTag = getResources().getString(R.string.tap_here_to_add);

        String tag = tag2 != null ? tag2 : "";
        if (tag.equals("")) {
            addTagValue(tag1, addTag, tagTitleId, R.color.grey_light1);
        } else {
            addTagValue(tag1, tag2, tagTitleId, R.color.black);
            // Gravity is set only on this branch; the placeholder branch leaves whatever gravity
            // the view already has.
            tagTitleId.setGravity(Gravity.CENTER);
        }

        Utils.logPrint('E', "getTagVale1-" + getTagValue1());
        // Stored values are copied back into the edit field of every label that exists, not only
        // the one shown in the summary.
        if (Utils.checkStringValue(tagLabel1)) {
            addTagIDValues(getTagValue1(), tagEdt, R.color.white);
        }
        if (Utils.checkStringValue(tagLabel2)) {
            addTagIDValues(getTagValue2(), tagEdt1, R.color.white);
        }
        if (Utils.checkStringValue(tagLabel3)) {
            addTagIDValues(getTagValue3(), tagEdt2, R.color.white);
        }

    }

    /**
     * Runs on the UI thread. The summary row is shown only while the tag icon is visible and is
     * hidden otherwise.
     */
    private void addTagValue(final String tagLabel, final String value, final AppCompatTextView tagTitleId, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tagImageView.getVisibility() == View.VISIBLE) {
                    Utils.logPrint('E', "addTagValue: VISIBLE");
                    tagLayout.setVisibility(View.VISIBLE);
                    tagTitle.setText(tagLabel);
                    tagTitleId.setText(value);
                    tagTitleId.setTextColor(getResources().getColor(color));
                } else {
                    Utils.logPrint('E', "addTagValue: GONE");
                    tagLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes into the field only while the tag icon is visible; otherwise the field is left
     * untouched.
     */
    private void addTagIDValues(final String value, final AppCompatEditText tagTitleId, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tagImageView.getVisibility() == View.VISIBLE) {
                    Utils.logPrint('E', "addTagValue: VISIBLE");
                    tagTitleId.setText(value);
                    tagTitleId.setTextColor(getResources().getColor(color));
                }
            }
        });
    }

    private void clearTagBuffer() {
        // Values are cleared unless split mode is exactly "1", so a missing preference ("") still
        // clears. Opening, by contrast, requires "0".
        if (preference != null && !preference.getString("split_mode_enable_app", "").equals("1")) {
            Utils.logPrint('I', "pinpad paring type::: clear buffer");
            setTagValue1("");
            setTagValue2("");
            setTagValue3("");
        }
    }

    /**
     * Resets the six static customer tag fields on BaseActivity, so the reset is seen by every
     * screen that reads them.
     */
    public void clearCustTagbuffer() {
        BaseActivity.setCust1("");
        BaseActivity.setCust1Value("");
        BaseActivity.setCust2("");
        BaseActivity.setCust2Value("");
        BaseActivity.setCust3("");
        BaseActivity.setCust3Value("");
    }
    private void clearTagValueFromView() {
        // Same split mode rule as clearTagBuffer: the fields keep their text only when the mode is
        // "1".
        if (preference != null && !preference.getString("split_mode_enable_app", "").equals("1")) {

            if (tagEdt != null)
                tagEdt.setText("");
            if (tagEdt1 != null)
                tagEdt1.setText("");
            if (tagEdt2 != null)
                tagEdt2.setText("");
        }
    }

    /**
     * The icon must be made visible before the summary is filled, because addTagValue hides the
     * row whenever the icon is not visible.
     */
    private void enableTagLabel() {
        Utils.logPrint('E', "tagImageView: 3 ");
        if (tagImageView.getVisibility() == View.GONE) {
            Utils.logPrint('E', "tagImageView: 4 ");
            tagImageView.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
        }
        addTagValueToView();
    }

    /**
     * Take a fresh snapshot of all three fields before checking them. If all three are empty,
     * stored values are cleared, entry closes and a toast asks for a tag. Otherwise each labelled,
     * filled pair is appended to both logs, for example "Tag1:Table:12, ".
     */
    private void validateTag() {
        setTagValues();
        tagMandatoryCheck();
        if (!(Utils.checkStringValue(tagValue1) ||
                Utils.checkStringValue(tagValue2) ||
                Utils.checkStringValue(tagValue3))) {
            clearTagBuffer();
            enableTagEditTextLayout(false);
            Toast.makeText(context, getResources().getString(R.string.Enter_tag), Toast.LENGTH_SHORT).show();
        } else {
            if (Utils.isLogRequired()) {
                if (Utils.checkStringValue(tagLabel1) && Utils.checkStringValue(tagValue1)) {
                    logCatList.append("Tag1:").append(tagLabel1).append(":").append(tagValue1).append(", ");
                    txnFlowLogList.append("Tag1:").append(tagLabel1).append(":").append(tagValue1).append(", ");
                }
                if (Utils.checkStringValue(tagLabel2) && Utils.checkStringValue(tagValue2)) {
                    logCatList.append("Tag2:").append(tagLabel2).append(":").append(tagValue2).append(", ");
                    txnFlowLogList.append("Tag2:").append(tagLabel2).append(":").append(tagValue2).append(", ");
                }
                if (Utils.checkStringValue(tagLabel3) && Utils.checkStringValue(tagValue3)) {
                    logCatList.append("Tag3:").append(tagLabel3).append(":").append(tagValue3).append(", ");
                    txnFlowLogList.append("Tag3:").append(tagLabel3).append(":").append(tagValue3).append(", ");
                }
            }
            enableTagEditTextLayout(false);
        }
    }

    /**
     * The swing animation is loaded on each call and plays only while the icon is visible; the
     * summary row is refreshed afterwards.
     */
    private void animateTagLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tagImageView.getVisibility() == View.VISIBLE) {
                    tagLabelAnimation = AnimationUtils.loadAnimation(context, R.anim.swing_up_left);
                    if (tagLabelAnimation != null) {
                        tagImageView.startAnimation(tagLabelAnimation);
                    }
                    addTagValueToView();
                }
            }
        });
    }

    // To set tag layout
    private void enableTagEditTextLayout(boolean state) {
        Transition transition = new Slide(Gravity.START);
        transition.setDuration(1000);
        transition.addTarget(R.id.ma_tagCardView);

        // beginDelayedTransition must run before the visibility changes below, or they are not
        // animated. Only the tag card slides in from the start edge, over 1000 ms.
        TransitionManager.beginDelayedTransition(tagParentRelative, transition);
        if (state) {
            Utils.logPrint('I',"logoCheck enableTagEditTextLayout displayLogo");
            displayLogo(true);
            tagCardView.setVisibility(View.VISIBLE);

            // Only the first non-empty label among the three is opened. The other two sections are
            // collapsed, so at most one tag section is expanded.
            if(Utils.checkStringValue(this.tagLabel1)){
                enableTag1KeyboardView(this.tagLabel1);
                if(linearLayoutEdtSection.getVisibility()==View.GONE)
                {
                    linearLayoutEdtSection.setVisibility(View.VISIBLE);
                    imageViewExpand.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection1.getVisibility()==View.VISIBLE) {
                        linearLayoutEdtSection1.setVisibility(View.GONE);
                        imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection2.getVisibility()==View.VISIBLE) {
                        linearLayoutEdtSection2.setVisibility(View.GONE);
                        imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                // Each tag field accepts at most 60 characters.
                tagEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                tagEdt.setText(getTagValue1());
                tagEdt.requestFocus();
            }
           else if(Utils.checkStringValue(this.tagLabel2)){
                enableTag2KeyboardView(this.tagLabel2);
                if(linearLayoutEdtSection1.getVisibility()==View.GONE) {
                    linearLayoutEdtSection1.setVisibility(View.VISIBLE);
                    imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection.getVisibility()==View.VISIBLE){
                        linearLayoutEdtSection.setVisibility(View.GONE);
                        imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection2.getVisibility()==View.VISIBLE ) {
                        linearLayoutEdtSection2.setVisibility(View.GONE);
                        imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                tagEdt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                tagEdt1.setText(getTagValue2());
                tagEdt1.requestFocus();

            }
            else if(Utils.checkStringValue(tagLabel3)){
                enableTag3KeyboardView(this.tagLabel3);
                if(linearLayoutEdtSection2.getVisibility()==View.GONE) {
                    linearLayoutEdtSection2.setVisibility(View.VISIBLE);
                    imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection.getVisibility()==View.VISIBLE){
                        linearLayoutEdtSection.setVisibility(View.GONE);
                        imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection1.getVisibility()==View.VISIBLE ) {
                        linearLayoutEdtSection1.setVisibility(View.GONE);
                        imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                tagEdt2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                tagEdt2.setText(getTagValue3());
                tagEdt2.requestFocus();

            }

        } else {
            // This restores the numeric keyboard and the amount prompt. With currentEditText null,
            // key input goes back to amountEntryEdt.
            enableAmountEntryLayout();
            currentEditText=null;
            tagCardView.setVisibility(View.GONE);
            if(tagIsEnabledByParam) {
                String tag_txt="", tag_value="";
                setTagData();
                setTagCommonData();
                setTagValues();
                // The summary line shows the first tag that has a value. If none has a value, it
                // shows the first non-empty label with the "tap here" hint in light grey.
                if (Utils.checkStringValue(getTagValue1()))
                {
                    tag_value=getTagValue1();
                    tag_txt=getTagLabel1();
                }
                else if(Utils.checkStringValue(getTagValue2()))
                {
                    tag_value=getTagValue2();
                    tag_txt=getTagLabel2();
                }
                else if(Utils.checkStringValue(getTagValue3()))
                {
                    tag_value=getTagValue3();
                    tag_txt=getTagLabel3();
                }
                else if(Utils.checkStringValue(getTagLabel1()))
                    tag_txt=getTagLabel1();
                else if(Utils.checkStringValue(getTagLabel2()))
                    tag_txt=getTagLabel2();
                else if(Utils.checkStringValue(getTagLabel3()))
                    tag_txt=getTagLabel3();

                String str=getResources().getString(R.string.tap_here_to_add);
                // An empty tag_value selects the hint branch. The null check keeps equals from
                // failing.
                if(tag_value==null) tag_value="";
                if(tag_value.equals(""))
                    addTagValue(tag_txt, str, tagTitleId, R.color.grey_light1);
                else {
                    addTagValue(tag_txt, tag_value, tagTitleId, R.color.black);
                    tagTitleId.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * This shows the keyboard configured for tag 1 and sets the prompt to the "enter" text
     * followed by the label.
     */
    private void enableTag1KeyboardView(String tagLabel) {
        if(valueAdd!=null) {
            // Tag 1 takes its keyboard type from TAG_LABL_KEY, tag 2 from TAG_TABLE_KEY and tag 3
            // from TAG_INVOICE_KEY. Without valueAdd, all three fall back to the alphanumeric
            // keyboard.
            setTagKeyboardType(valueAdd.getTAG_LABL_KEY());
        }
        else
            showAlphaNumericKeyBoard();
        seperatorTextView.setText("" + getResources().getString(R.string.enter) + " " + tagLabel);
    }

    private void enableTag2KeyboardView(String tagLabel) {
        if(valueAdd!=null) {
            setTagKeyboardType(valueAdd.getTAG_TABLE_KEY());
        }
        else
            showAlphaNumericKeyBoard();
        seperatorTextView.setText("" +getResources().getString(R.string.enter)+" "+tagLabel );
    }

    private void enableTag3KeyboardView(String tagLabel) {
        if(valueAdd!=null) {
            setTagKeyboardType(valueAdd.getTAG_INVOICE_KEY());
        }
        else
            showAlphaNumericKeyBoard();
        seperatorTextView.setText("" + getResources().getString(R.string.enter) + " " + tagLabel);
    }

    // Picks the keyboard for the configured tag input type
    private void setTagKeyboardType(String s) {
        // A switch on a String throws NullPointerException for null, so the configured key must
        // not be null. Any value other than "1" gives a text-style keyboard.
        switch (s){
            case "0":
                showAlphaNumericKeyBoard();
                break;
            case "1":
                showNumericKeyBoard();
                break;
                case "2":
                showTextKeyBoard();
                break;
                default:
                    showAlphaNumericKeyBoard();
                    break;
        }
    }

    private void showAlphaNumericKeyBoard(){
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
        if (textKeyboardView.getVisibility() == View.GONE) {
            textKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    private void showNumericKeyBoard(){
        if (keyboardView.getVisibility() == View.GONE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        if (textKeyboardView.getVisibility() == View.VISIBLE) {
            textKeyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * This sets the same visibility as showAlphaNumericKeyBoard, so types "0" and "2" look
     * identical here.
     */
    private void showTextKeyBoard(){
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
        if (textKeyboardView.getVisibility() == View.GONE) {
            textKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    private void enableAmountEntryLayout() {
        // The text keyboard is hidden only when the numeric one was hidden. If both were visible,
        // both stay visible.
        if (keyboardView.getVisibility() == View.GONE) {
            keyboardView.setVisibility(View.VISIBLE);
            textKeyboardView.setVisibility(View.GONE);
        }
        seperatorTextView.setText(R.string.enter_amount);
    }

    /**
     * The null check lets this be called before the tag card view is bound.
     */
    private boolean isTagViewIsEnabled() {
        return tagCardView != null && tagCardView.getVisibility() == View.VISIBLE;
    }

    private void setUpEdiTextAndKeyBoard() {
        // The whole setup is posted to the UI thread because it touches views and attaches
        // listeners.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The amount field is capped at 9 characters, separator included, e.g.
                // "123456.78".
                amountEntryEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                setEditTxtDefaultValue();
                // The watcher drives the bottom panel: it slides up when the amount is cleared and
                // slides down once typing starts.
                amountEntryTxtWatcher = new AmountEntryTxtWatcher(amountEntryEdt);
                amountEntryTxtWatcher.setAmountEntryListener(new AmountEntryListener() {
                    @Override
                    public void onAmountCleared() {
                        slideUpBottomNavigationPanel();
                    }

                    @Override
                    public void onAmountTypingStarted() {
                        slideDownBottomNavigationPanel();
                    }
                });
                amountEntryEdt.addTextChangedListener(amountEntryTxtWatcher);
                Utils.disableKeyBoard(amountEntryEdt);
                keyboardView.setKeyBoardListener(new KeyBoardListener() {
                    @Override
                    public void onTyping(String value) {
                        Utils.logPrint('I',"split mode"+preference.getString("split_balance_amount", ""));
                        // This is the same split-balance guard as in appendValueToCurrentEditText.
                        // With a balance of "0.00", typing, delete and clear-all on the numeric
                        // keyboard all do nothing.
                        if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                            Utils.logPrint('I',"appendValueToCurrentEditText");
                            appendValueToCurrentEditText(value);
                        }
                    }

                    @Override
                    public void onDone() {
                        // The screen timeout is stopped and the split buffer cleared before the
                        // tag layout check runs.
                        stopScreenTimeOutThread();
                        Utils.logPrint('I',"lastTimeClicked:::" + lastTimeClicked);
                        BLSplitPay.clearSplitScreenBuffer(preference);
                        checkForTagLayout("Soft keyboard OK ");
                    }

                    @Override
                    public void onDeleteText() {
                        stopScreenTimeOutThread();
                        if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                            deleteValueFromCurrentEditText();
                        }
                    }

                    @Override
                    public void onClearAll() {
                        stopScreenTimeOutThread();
                        if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                            clearAllValueFromCurrentEditText();
                        }
                    }
                });
                amountEntryEdt.requestFocus();
            }
        });

    }

    private void setUpTextViewKeyBoard() {
        // Unlike the numeric keyboard, the text keyboard has no split-balance guard, so tag text
        // is always editable.
        textKeyboardView.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                Utils.logPrint('E',"EmailKeyOnTyping--"+value+"--");
                appendValueToCurrentEditText(value);
            }

            @Override
            public void onDeleteText() {
                deleteValueFromCurrentEditText();
            }

            @Override
            public void onClearAll() {
                clearAllValueFromCurrentEditText();
            }

            @Override
            public void onDone() {
                checkForTagLayout("Soft keyboard OK ");
            }
        });
    }

    private void deleteValueFromCurrentEditTextAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentEditText != null)
                    Utils.deleteEditTxtValueall(currentEditText);
                else
                    Utils.deleteEditTxtValueall(amountEntryEdt);
            }
        });
    }

    private void appendValueToCurrentEditText(String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                    Utils.logPrint('I',"appendValueToCurrentEditText"+value+"--"+clear_amt);
                    if(preference.getString("split_mode_enable_app", "").equals("1"))
                    {
                        // Keys are ignored only when split_balance_amount is exactly "0.00". A
                        // missing key reads as "" and still lets input through.
                        if(clear_amt)
                        {
                            // The flag is consumed on the first key. In split mode, that key wipes
                            // the prefilled field and then becomes its first character.
                            clear_amt=false;
                            // This posts through runOnUiThread, which runs at once on the UI
                            // thread, so the wipe finishes before the append below.
                            deleteValueFromCurrentEditTextAll();
                        }
                    }

                    if (currentEditText != null)
                        currentEditText.append(value);
                    else
                        amountEntryEdt.append(value);
                }
            }
        });
    }

    private void deleteValueFromCurrentEditText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentEditText != null)
                    Utils.deleteEditTxtValue(currentEditText);
                else
                    Utils.deleteEditTxtValue(amountEntryEdt);
            }
        });
    }

    private void clearAllValueFromCurrentEditText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tag fields clear to empty. The amount field instead resets to "0.00" with the
                // cursor at the end.
                if (currentEditText != null)
                    currentEditText.setText("");
                else {
                    Utils.logPrint('E',"clearAllValueFromCurrentEditText");
                    setEditTxtDefaultValue();
                }
            }
        });
    }

    private void setEditTxtDefaultValue() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountEntryEdt.setText("0.00");
                // The index 4 is the length of "0.00", so the cursor lands at the end. If the
                // default text changes, update this index too, because an index past the text
                // length makes setSelection throw.
                amountEntryEdt.setSelection(4);
                amountEntryEdt.requestFocus();
            }
        });
    }

    /**
     * Unlike refund and pre-auth, sale starts no screen timeout and leaves the calculator icon's
     * visibility unchanged.
     */
    private void adaptToSaleMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTransactionTitle("SALE");
                enableRefundBracketsToAmount(false);
                if(Constants.IS_ELEGANT){
                    // The three fan menu slots always offer the other three modes, never the
                    // current one. IS_ELEGANT only swaps in the coloured icon set.
                    setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
                    setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
                    setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));
                }else{
                    setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));
                    setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));
                    setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
                }
            }
        });
    }

    private void adaptToRefundMode() {
        // Refund and pre-auth start the screen timeout and hide the calculator icon. Ticket mode
        // does neither.
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        setTransactionTitle("REFUND");
        changeTitleToRefund();
        enableRefundBracketsToAmount(true);
        if(Constants.IS_ELEGANT){
            setUpMenuTwoOfFanMenu(R.drawable.ic_sale_red, getResources().getString(R.string.SALE));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));
        }else{
            setUpMenuTwoOfFanMenu(R.drawable.ic_sale, getResources().getString(R.string.SALE));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
        }
        calculatorIcon.setVisibility(View.GONE);
    }

    private void adaptToPreAuthMode() {
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        setTransactionTitle("PRE-AUTH");
        changeTitleToPreAuth();
        enableRefundBracketsToAmount(false);
        if(Constants.IS_ELEGANT){
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_sale_blue, getResources().getString(R.string.SALE));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));

        }else{
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_sale, getResources().getString(R.string.SALE));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
        }
        calculatorIcon.setVisibility(View.GONE);
    }

    private void adaptToTicketMode() {
        setTransactionTitle("TICKET");
        changeTitleToTicket();
        enableRefundBracketsToAmount(false);
        if(Constants.IS_ELEGANT){
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_sale_green, getResources().getString(R.string.SALE));

        }else{
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_sale, getResources().getString(R.string.SALE));
        }
    }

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
            if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
            th = null;
            Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread:UIAmountEntryScreen ");

        }
    }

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
                    (context != null && mContext != null && mContext.get() instanceof UIAmountEntryScreen && Utils.isSleepState(context))) {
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

    private void sendParams(final String formattedAmount) {
        // Marks a pinpad request as in flight. The dialog choices and the alert timeout clear it
        // again.
        requestSendingToSlave = true;
        if (Utils.isLogRequired()) {
            logCatList.append("Sending param").append(", ");
            txnFlowLogList.append("Sending param").append(", ");
        }

        // context must be an Activity here, or this cast throws.
        final ProgressLoader progressLoader = new ProgressLoader((Activity) context);

        // 90000 ms is a 90-second limit. On expiry the socket is always closed, but the dialog is
        // closed and the screen reset only when the status is true.
        progressLoader.setTimer(true, 90000, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isStatus) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Alert timeout").append(", ");
                    txnFlowLogList.append("Alert timeout").append(", ");
                }

                //this log for time out
                Utils.logPrint('I', "time out case");
                ClientPinPadSocketClass.closeSocket();
                if (isStatus) {
                    if (progressLoader != null) {
                        progressLoader.closeProgressDialog();
                    }
                    setScreenDefault();
                }
            }
        }, null);

        progressLoader.showProgressDialog();
        progressLoader.setProgressDescription(getString(R.string.sendingparamtopinpad));

        // Socket work runs off the main thread. Listener callbacks can arrive on a worker thread,
        // so UI changes are posted through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reqObj = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    //param json
                    jsonObject.put("ParamData", new JSONObject(dao.getParamInfo().getParamData()));
                    //param checksum
                    jsonObject.put("PCS", dao.getParamInfo().getParamCheckSum());
                    String pairType = preference.getString("pairingType", "");
                    Utils.logPrint('I', "pairType--" + pairType);
                    jsonObject.put("pairType", pairType);

                    reqObj.put("request", jsonObject);
                    // The request is encrypted with the stored server key and pair type, then
                    // framed as "Command=<data>#ETX". Missing preferences are read as empty
                    // strings.
                    String encryptedCommand = CryptClass.encryptByPlainMasterKey(
                            reqObj.toString(),
                            preference.getString("serverPubKey", ""),
                            pairType);

                    new ClientPinPadSocketClass()
                            .processTxn(preference.getString("pinPadIpAddress", ""),
                            "Command=" + encryptedCommand + "#ETX",
                            context,
                            new ClientPinPadSocketClass.onDataListener() {

                                @Override
                                public void onSuccess(String response) {
                                    if (Utils.isLogRequired()) {
                                        logCatList.append("Param sent success").append(", ");
                                        txnFlowLogList.append("Param sent success").append(", ");
                                    }

                                    Utils.logPrint('I', "param sent success");
                                    // Parameters are marked as synced only on success. On failure
                                    // or decline, syncParamLater keeps its previous value.
                                    preference.putBoolean("syncParamLater", false);
                                    ClientPinPadSocketClass.closeSocket();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressLoader != null) {
                                                progressLoader.closeProgressDialog();
                                            }
                                            // The no-argument Handler binds to the main looper
                                            // because this runs inside runOnUiThread. The 1000 ms
                                            // delay runs after the progress dialog is closed.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (preference.getBoolean("localTillPair", false)) {
                                                        if(Utils.isLogRequired()) {
                                                            logCatList.append("PinPad not connecting now, Transaction going via standalone mode").append(", ");
                                                        }
                                                        // This standalone path adds the dollar sign itself,
                                                        // while the continue-locally path in
                                                        // showLocalTxnDialog passes the amount unchanged.
                                                        intentsToNextPage(context, Constants.DOLLAR_SIGN + formattedAmount);
                                                    } else {
                                                        if (Utils.isLogRequired()) {
                                                            logCatList.append("PinPad").append(", ").append("Master:").append(Utils.getModel())
                                                                    .append(", ");
                                                        }
                                                        // Guards against sending the transaction request
                                                        // twice. Only this path sets the flag.
                                                        if (!isPinpadRequestSend) {
                                                            isPinpadRequestSend = true;
                                                            Utils.logPrint('E', "pp-3" + getTransactionTitle());
                                                            // Goes to the break-up screen when a fee or tax can
                                                            // be removed, but never for REFUND or PRE-AUTH.
                                                            // Titles are compared ignoring case. The result
                                                            // comes back with request code 9.
                                                            if ((BreakUpManager.getInstance().canRemoveFee(feeManager) || TaxManager.getInstance().canRemoveTax(tipData)) &&
                                                                    !getTransactionTitle().equalsIgnoreCase("REFUND") && !getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                                                                Utils.logPrint('I', "send param sendReq formattedAmount-----------");
                                                                // The sign is stripped and re-added so both stored
                                                                // amounts start with exactly one dollar sign, e.g.
                                                                // "$12.50" gives "$12.50".
                                                                setActualAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmount));
                                                                setSummedAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmount));
                                                                Intent intent = new Intent(context, BreakUpActivity.class);
                                                                intent.putExtra("navigation", "pinpadAction");
                                                                intent.putExtra("PINPAD_REQ_AMOUNT", formattedAmount);
                                                                startActivityForResult(intent, 9);
                                                            } else {
                                                                Utils.logPrint('I', "sendReq-----------");
                                                                sendReq(formattedAmount, false, false, false);
                                                            }
                                                        }
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String response) {
                                    if (Utils.isLogRequired()) {
                                        logCatList.append("Param sent failed").append(", ");
                                        txnFlowLogList.append("Param sent failed").append(", ");
                                    }
                                    Utils.logPrint('I', "param sent failed::");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressLoader != null) {
                                                progressLoader.closeProgressDialog();
                                            }
                                            showLocalTxnDialog(formattedAmount,
                                                    "Oops! Looks like pinpad is not reachable or unable to initialize parameters. Do you want to continue locally or unpair the pinpad?",
                                                    true);
                                        }
                                    });

                                }

                                @Override
                                public void onInterimResp(String response) {
                                    if (Utils.checkStringValue(response)) {
                                        String pairType = preference.getString("pairingType", "");
                                        Utils.logPrint('I',"onInterimResp pairing type"+pairType);
                                        response = CryptClass.decryptByPlainMasterKey(activity,
                                                response,
                                                preference.getString("serverPubKey", ""),
                                                pairType);
                                        String decdata = "";
                                        // Any pair type other than PLAIN is Base64-decoded after
                                        // decryption, using flag 0, which is Base64.DEFAULT. PLAIN
                                        // responses are parsed as they arrive.
                                        if (!pairType.equalsIgnoreCase("PLAIN")) {
                                            if(pairType.equalsIgnoreCase("ENCRYPT")){
                                                decdata = new String(Base64.decode(response, 0));
                                            } else {
                                                decdata = new String(Base64.decode(response, 0));
                                            }
                                        } else {
                                            decdata = response;
                                        }
                                        try {
                                            final JSONObject jsonObject = new JSONObject(decdata);

                                            JSONObject jsonRespObj = jsonObject.getJSONObject("InterimResp");
                                            final String message = jsonRespObj.getString("DisplayMsg");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressLoader != null) {
                                                        // Empty messages and the literal UICmdShowInfo are
                                                        // not shown, so the previous progress text stays.
                                                        if (Utils.checkStringValue(message) && !message.equalsIgnoreCase("UICmdShowInfo")) {
                                                            progressLoader.setProgressDescription(message);
                                                        }
                                                    }
                                                }
                                            });

                                        } catch (Exception ex) {
                                            String trace = Utils.stackTraceToString(ex);
                                            Utils.logPrint('E', trace);
                                        }
                                    }
                                }

                                // Parameter sync expects no approval response, so this one is
                                // ignored.
                                @Override
                                public void onApprovalResp(String response) {

                                }

                                // A decline offers the same local-or-unpair choice as a failure,
                                // flagged as a parameter error.
                                @Override
                                public void onDecline(String response) {
                                    showLocalTxnDialog(formattedAmount,
                                            "Oops! Looks like pinpad is not able to process parameters. Do you want to continue locally or unpair the pinpad?",
                                            true);
                                }
                            }
                    );

                } catch (Exception ex) {
                    String trace = Utils.stackTraceToString(ex);
                    Utils.logPrint('E', trace);
                }
            }
        }).start();

    }

    /**
     * Any popup already showing is dismissed first, so only one is on screen. With isParam true,
     * "continue locally" goes straight to the next page; otherwise a second dialog offers the
     * local options.
     */
    private void showLocalTxnDialog(final String formattedAmount, String message, final boolean isParam) {
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        popUpDialog = new PopUpDialog(this);
        popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.continue_locally),
                getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getString(R.string.unpair_s),
                getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));

        popUpDialog.setButtonPosition(1002);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);

        // Not cancellable, so the user must pick continue or unpair, or wait for the alert
        // timeout.
        popUpDialog.setCancellable(false);
        popUpDialog.showSadSmiley(true);
        popUpDialog.setTimerIsShown(true);

        popUpDialog.setAlertLifeTime(
                ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
                    @Override
                    public void communicationStatus(Boolean isStatus) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Alert timeout").append(", ");
                            txnFlowLogList.append("Alert timeout").append(", ");
                        }
                        // Timing out clears the in-flight flag before the screen is reset, so
                        // later requests are not blocked.
                        requestSendingToSlave = false;
                        setScreenDefault();
                    }
                }
        );

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                requestSendingToSlave = false;
                if (isParam) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Action ").append("Continue locally, ").append("Processing as a local transaction").append(", ");
                        txnFlowLogList.append("Action ").append("Continue locally, ").append("Processing as a local transaction").append(", ");
                    }
                    intentsToNextPage(context, formattedAmount);
                } else {
                    showLocalOptionsDialog(formattedAmount,
                            getString(R.string.wanttocontinuelocal), null);
                }

            }

            @Override
            public void onNegativeButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Unpair").append(", ");
                    txnFlowLogList.append("Action ").append("Unpair").append(", ");
                }
                requestSendingToSlave = false;
                PinPadManager pinPadManager = new PinPadManager(context);
                pinPadManager.unPairPinPad();
                Toast.makeText(context, "Pin Pad unpaired.", Toast.LENGTH_LONG).show();
                setScreenDefault();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });

        popUpDialog.showPopUpDialog();
    }

    /**
     * Posts to the UI thread, so callers may be on any thread. The screen timeout is stopped while
     * the dialog owns its own countdown.
     */
    private void showLocalOptionsDialog(final String fAmount, String message, final JSONObject reqObj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Opening Cannot reach PinPad window").append(", ");
                    txnFlowLogList.append("Opening Cannot reach PinPad window").append(", ");
                }

                requestSendingToSlave = true;
                stopScreenTimeOutThread();
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                LayoutInflater layoutInflaterAndroid = getLayoutInflater();
                View view = layoutInflaterAndroid.inflate(R.layout.localoptionsalert, null);
                final AppCompatTextView tv_timer = (AppCompatTextView) view.findViewById(R.id.textViewTime);

                final AlertDialog alerttest = alertDialogBuilderUserInput.create();
                alerttest.setView(view);
                // Touches outside do not close the dialog; only submit or the countdown ends it.
                alerttest.setCanceledOnTouchOutside(false);

                ScreenTimeOut screenTimeOut = new ScreenTimeOut();
                screenTimeOut = screenTimeOut.getInstance();
                // On expiry this saves the attempt log, clears isReversal and resets the screen.
                // It dismisses the dialog and clears transaction preferences only when the status
                // is true; null counts as false.
                final CountDownTimer countDownTimer = screenTimeOut.setLifeTimeDialog(tv_timer, isStatus -> {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Alert timeout").append(", ");
                        txnFlowLogList.append("Alert timeout").append(", ");
                        TrackingManager trackingManager = new TrackingManager();
                        trackingManager = trackingManager.getInstance(UIAmountEntryScreen.this.context);
                        trackingManager.insertTxnLog(context, logCatList.toString(),
                                txnFlowLogList.toString(), "TxnAttemptLog", dao);
                    }
                    isReversal = false;
                    setScreenDefault();
                    if (isStatus != null && isStatus) {
                        try {
                            alerttest.dismiss();
                            preference.clearTxnPreferenceData();
                        } catch (Exception ex) {
                            String trace = Utils.stackTraceToString(ex);
                            Utils.logPrint('E', trace);
                        }
                    }
                });

                // Setting the dialog non-cancelable on the back key's ACTION_UP, before default
                // handling runs, stops the back key from dismissing it. Returning false leaves the
                // event unconsumed.
                alerttest.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            alerttest.setCancelable(false);
                        }
                        return false;
                    }
                });

                // Despite its name, this view is the content line that shows the message. The
                // title is loa_titleTxt below.
                AppCompatTextView loa_titletxt = (AppCompatTextView) view.findViewById(R.id.loa_contentTxt);
                final RadioButton loa_localthisbtn = (RadioButton) view.findViewById(R.id.loa_localthisbtn);
                final RadioButton loa_localtillpairbtn = (RadioButton) view.findViewById(R.id.loa_localtillpairbtn);
                Button loa_submitbtn = (Button) view.findViewById(R.id.loa_submitbtn);
                AppCompatTextView loa_titleTxt = (AppCompatTextView) view.findViewById(R.id.loa_titleTxt);

                loa_titleTxt.setText(getString(R.string.info));
                loa_titletxt.setText(message);

                // The countdown is cancelled first so its timeout callback cannot reset the screen
                // after the user has chosen. Dismissal and clearing of transaction preferences
                // happen before the choice is checked.
                loa_submitbtn.setOnClickListener(v -> {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    try {
                        alerttest.dismiss();
                        preference.clearTxnPreferenceData();
                    } catch (Exception ex) {
                        String trace = Utils.stackTraceToString(ex);
                        Utils.logPrint('E', trace);
                    }
                    if (loa_localthisbtn.isChecked()) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Processing as a local transaction").append(", ");
                            txnFlowLogList.append("Processing as a local transaction").append(", ");
                            TrackingManager trackingManager = new TrackingManager();
                            trackingManager = trackingManager.getInstance(UIAmountEntryScreen.this.context);
                            trackingManager.insertTxnLog(context, logCatList.toString(),
                                    txnFlowLogList.toString(), "TxnAttemptLog", dao);
                        }
                        requestSendingToSlave = false;
                        isPinPadLocalTransaction = true;

                        // reqObj is null when reached from showLocalTxnDialog. Tags are copied
                        // only when present. A getString failure is logged and the later tags are
                        // skipped.
                        if (reqObj != null) {
                            try {
                                if (reqObj.has(SpinConstants.tagValue1)) {
                                    setTagValue1(reqObj.getString(SpinConstants.tagValue1));
                                }
                                if (reqObj.has(SpinConstants.tagValue2)) {
                                    setTagValue2(reqObj.getString(SpinConstants.tagValue2));
                                }
                                if (reqObj.has(SpinConstants.tagValue3)) {
                                    setTagValue3(reqObj.getString(SpinConstants.tagValue3));
                                }
                            } catch (Exception ex) {
                                String trace = Utils.stackTraceToString(ex);
                                Utils.logPrint('E', trace);
                            }
                        }

                        intentsToNextPage(context, fAmount);
                    } else if (loa_localtillpairbtn.isChecked()) {
                        if (Utils.isLogRequired()) {
                            logCatList.append("Unpaired PinPad and Processing as a local transaction").append(", ");
                            txnFlowLogList.append("Unpaired PinPad and Processing as a local transaction").append(", ");
                            TrackingManager trackingManager = new TrackingManager();
                            trackingManager = trackingManager.getInstance(UIAmountEntryScreen.this.context);
                            trackingManager.insertTxnLog(context, logCatList.toString(),
                                    txnFlowLogList.toString(), "TxnAttemptLog", dao);
                        }
                        preference.clearAllPinPadData();
                        setPinPadMode(false);
                        setPinPadEnabled(false);
                        setSpinMode(false);
                        localSpinConnector.get().stopServer();
                        Toast.makeText(context, getString(R.string.unpairdone), Toast.LENGTH_LONG).show();
                        requestSendingToSlave = false;
                        intentsToNextPage(context, fAmount);
                    } else {
                        Toast.makeText(context, "Please select one option.", Toast.LENGTH_LONG).show();
                    }
                });

                // A transparent window background lets the layout's own shape show.
                alerttest.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                alerttest.show();
            }
        });

    }
    /**
     * Builds and encrypts the pinpad request for the current transaction title, shows a timed
     * progress dialog and sends it; the three removal flags are sent unchanged.
     */
    private void sendReq(String amountStr, boolean fee_removed, boolean local_tax_removed, boolean state_tax_removed) {
        JSONObject reqObj = new JSONObject();

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                traceNum = dao.fetchLastTraceNum();
                batchNumber = dao.getBatchNumber();
                Utils.logPrint('I',"traceNum:::"+ traceNum);
            }
        });
        thread.start();
        Utils.logPrint('I',"send req thread:::"+thread);
        if (Utils.isLogRequired()) {
            logCatList.append("Sending Request to PinPad").append(", ");
            txnFlowLogList.append("Sending Request to PinPad").append(", ");
        }
        // The idle screen timeout is suspended while waiting for the pinpad and restarted on
        // failure or cash abort.
        stopScreenTimeOutThread();
        setActualAmount(Constants.DOLLAR_SIGN + amountStr);
        ProgressLoader progressLoader=new ProgressLoader(this);
        progressLoader.setShowWaitingDialog(true);
        // If the pinpad has not finished within the card-screen timer, the attempt is abandoned:
        // pending data cleared, socket closed and the status screen opened.
        progressLoader.setTimer(true, ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isTimeOut) {
                Utils.logPrint('I',"timeout case");
                isPinpadRequestSend=false;
                preference.clearTxnPreferenceData();
                if (Utils.isLogRequired()) {
                    logCatList.append("Alert timeout").append(", ");
                    txnFlowLogList.append("Alert timeout").append(", ");
                }
                if(progressLoader!=null)
                    progressLoader.closeProgressDialog();
                if (Utils.isLogRequired()) {
                    new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                }
                requestSendingToSlave=false;
                ClientPinPadSocketClass.closeSocket();
                moveToPinPadStatusScreen(amountStr);
            }
        }, new PinpadStatusListener() {
            @Override
            public void onInquireBtnClick(boolean isPromtTimeOut) {
                Utils.logPrint('I',"onInquireBtnClick");
                ClientPinPadSocketClass.closeSocket();
                if(progressLoader!=null)
                    progressLoader.closeProgressDialog();
                if (Utils.isLogRequired()) {
                    logCatList.append("onInquireBtnClick").append(", ");
                    txnFlowLogList.append("onInquireBtnClick").append(", ");
                }
                // The inquiry starts 500 ms after the socket is closed and the dialog dismissed.
                new Handler().postDelayed(()->{
                    String soSnote;
                    // The prompt-timeout flag only changes the note text that starts the
                    // status-check trail.
                    if(isPromtTimeOut)
                        soSnote="Prompt timeout and Inquire Status called, ";
                    else
                        soSnote="Inquire Status button clicked, ";

                    InquireStatus(amountStr,soSnote);
                },500);
            }
            @Override
            public void onAbortBtnClick() {
            }
        });
        progressLoader.showProgressDialog();
        progressLoader.setProgressDescription(getString(R.string.pinpadtoprocessreq));
        // Stays true while the pinpad owns the transaction; the timeout, failure, cash-abort and
        // response-processing paths reset it.
        requestSendingToSlave=true;
        try {
            // The request needs the trace and batch numbers that the thread above reads.
            thread.join();
            JSONObject reqFinalObj=new JSONObject();
            reqObj.put(SpinConstants.amount,amountStr);
            reqObj.put(SpinConstants.authKey,"TESTAUTH");
            // The trace number sent and the generated refId both use the last stored trace number
            // plus one.
            reqObj.put(SpinConstants.traceNo, traceNum + 1);
            // An empty batch number is sent when no batch was loaded.
            reqObj.put(SpinConstants.batchNum, batchNumber !=null ? batchNumber.getBatchNumber() : "");
            String refId = Utils.getPinPadRefId(traceNum + 1);
            // Defaults to "userchoice"; only the two debit titles switch it to "Debit", and the
            // same value is saved with the pending transaction data.
            String debitOrUserChoicePayment="userchoice";
            // Titles not listed fall through to a user-choice Sale.
            switch (getTransactionTitle()){
                case "PRE-AUTH":
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType, "Auth");
                    break;
                case "REFUND":
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Return");
                    break;
                case "TICKET":
                    // A ticket reuses the stored SPIN reference id when one is present and
                    // otherwise sends an empty refId, never the one generated from the trace
                    // number.
                    if(Utils.checkStringValue(getSpinRefId())){
                        Utils.logPrint('I',"getSpinRefId: ticket:::"+ getSpinRefId());
                        refId=getSpinRefId();
                    }else{
                        refId="";
                    }
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.rrn, getRRNofPreauth());
                    reqObj.put(SpinConstants.transType,"Ticket");
                    reqObj.put(SpinConstants.appCode, getAppCode());
                    break;
                case "DEBIT SALE":
                    debitOrUserChoicePayment = "Debit";
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Sale");
                    break;
                case "DEBIT REFUND":
                    debitOrUserChoicePayment = "Debit";
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Return");
                    break;
                default:
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Sale");
                    break;
            }
            reqObj.put(SpinConstants.refId, refId);
            reqObj.put(SpinConstants.feeRemoved, fee_removed);
            reqObj.put(SpinConstants.local_tax_removed, local_tax_removed);
            reqObj.put(SpinConstants.state_tax_removed, state_tax_removed);
            reqObj.put(SpinConstants.tagLabel1, getTagLabel1());
            reqObj.put(SpinConstants.tagLabel2, getTagLabel2());
            reqObj.put(SpinConstants.tagLabel3, getTagLabel3());
            reqObj.put(SpinConstants.tagValue1, getTagValue1());
            reqObj.put(SpinConstants.tagValue2, getTagValue2());
            reqObj.put(SpinConstants.tagValue3, getTagValue3());

            // pinpad connect type
            String pairingType = preference.getString("pairingType", "");
            Utils.logPrint('I',"pinpad paring type:::" + pairingType);
            reqObj.put("pairingType", pairingType);
            Utils.logPrint('I',"pinpad Txn reqObj:::" + reqObj);
            // The request fields are wrapped under "request" before encryption with the stored
            // server key and pairing type.
            reqFinalObj.put("request",reqObj);
            String encryptRequest =  CryptClass.encryptByPlainMasterKey(reqFinalObj.toString(),
                    preference.getString("serverPubKey", ""),pairingType);

            ClientPinPadSocketClass cppsc = new ClientPinPadSocketClass();
            // Pending transaction data is stored before the socket exchange; success, failure,
            // decline and timeout each clear it.
            cppsc.insertPendingTxnData(preference,refId,debitOrUserChoicePayment);
            cppsc.processTxn(preference.getString("pinPadIpAddress", ""),
                    encryptRequest, context, new ClientPinPadSocketClass.onDataListener() {
                @Override
                public void onSuccess(String response) {
                    if(progressLoader!=null)
                        progressLoader.closeProgressDialog();
                    preference.clearTxnPreferenceData();
                    processPinpadSuccessResponse(response,"",amountStr);
                }

                @Override
                public void onFailure(String message) {
                    isPinpadRequestSend=false;
                    ClientPinPadSocketClass.closeSocket();
                    preference.clearTxnPreferenceData();
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                    Utils.logPrint('I',"Sri onFailure::"+ message);
                    if(progressLoader!=null)
                    progressLoader.closeProgressDialog();
                    requestSendingToSlave=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty failure message is reported as an unknown error with the
                            // same local options.
                            if(Utils.checkStringValue(message)){
                                if((message.equalsIgnoreCase(getString(R.string.unabletoconnectpinpad))
                                        ||message.equalsIgnoreCase(getString(R.string.unabletoprocessreq)))){
                                    // For the two connection-failure messages, a locally paired
                                    // till continues as a local transaction without the pinpad;
                                    // otherwise the user is offered the local options dialog.
                                    if(preference.getBoolean("localTillPair",false)){
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Unable to connect PinPad, Processing as a local transaction - " + message).append(", ");
                                            txnFlowLogList.append("Unable to connect PinPad, Processing as a local transaction").append(", ");
                                            new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                                        }
                                        Utils.logPrint('I',"pin pad Unable to connect intentsToNextPage---");
                                        intentsToNextPage(context,amountStr);
                                    }else{
                                        Utils.logPrint('I',"pin pad Unable to connect PinPad---");
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Unable to connect PinPad").append(", ");
                                            txnFlowLogList.append("Unable to connect PinPad").append(", ");
                                        }
                                        showLocalOptionsDialog(amountStr,"Oops! "+message,reqObj);
                                    }
                                }else{
                                    Utils.logPrint('I',"pin pad moveToPinPadStatusScreen---");
                                    setDisplayMsg(message);
                                    moveToPinPadStatusScreen(amountStr);
                                }
                            }else{
                                Utils.logPrint('I',"pin pad error unknown");
                                showLocalOptionsDialog(amountStr,getString(R.string.unknown_error_occurred),reqObj);
                            }
                        }
                    });
                }

                @Override
                public void onInterimResp(String response) {
                    try {
                        Utils.logPrint('I',"onInterimResp master-----" + response);
                        if (Utils.checkStringValue(response)){
                            Utils.logPrint('I',"Sri onInterimResp received." );
                            Utils.logPrint('I',"interimResp master:::" +response);
                            // Interim messages fall into three kinds: a cash-abort notice ends the
                            // attempt and goes to the status screen, "UICmdShowInfo" only switches
                            // the dialog's info view on, and any other text becomes the dialog's
                            // progress description.
                            if (Utils.checkStringValue(response) && response.contains("Transaction aborted Cash")) {
                                isPinpadRequestSend = false;
                                // The socket is closed on the UI thread; the remaining cleanup
                                // runs on the callback's thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClientPinPadSocketClass.closeSocket();
                                    }
                                });
                                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                                if(progressLoader!=null)
                                    progressLoader.closeProgressDialog();
                                requestSendingToSlave=false;
                                BaseActivity.setDisplayMsg(response);
                                // The outer check matches literal text, but the amount is
                                // extracted only when the string resource also matches, so the
                                // print-save message is set and pending data cleared only in that
                                // case.
                                if (response.contains(getResources().getString(R.string.txnabortedcash))) {
                                    // Everything after the first 24 characters is taken as the
                                    // amount; a shorter response throws and is caught by the outer
                                    // handler, skipping the rest of this branch.
                                    String amountStrPin = response.substring(24, response.length());
                                    Utils.logPrint('E', "PrintSaveMsg" + amountStrPin);
                                    // Falls back to Constants.saveMsg when no save-message label
                                    // is configured.
                                    BaseActivity.setPrintSaveMsg((Utils.checkStringValue(getSaveMsgLabel()) ? getSaveMsgLabel().trim() : Constants.saveMsg) + " " + Utils.getAmountWithDollarSign(amountStrPin));
                                    Utils.logPrint('E', "PrintSaveMsg" + BaseActivity.getPrintSaveMsg());
                                    preference.clearTxnPreferenceData();
                                }
                                moveToPinPadStatusScreen(amountStr);
                            } else if (Utils.checkStringValue(response) && response.contains("UICmdShowInfo")) {
                                runOnUiThread(() -> progressLoader.showInfo(true));
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (Utils.checkStringValue(response)) {
                                                progressLoader.setProgressDescription(response);
                                                if (response.contains("Received Tip is")) {
                                                    // Everything after the first 16 characters becomes
                                                    // the tip amount; a shorter string throws and is
                                                    // only logged.
                                                    setTipAmount(response.substring(16, response.length()));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }

                @Override
                public void onApprovalResp(String response) {
                    isPinpadRequestSend=false;
                    if (Utils.checkStringValue(response)) {
                        try {
                            String pairingType = preference.getString("pairingType", "");
                            String decryptData = CryptClass.decryptByPlainMasterKey(activity,response,
                                    preference.getString("serverPubKey", ""),pairingType);
                            String finalResp;
                            // Only a pairing type of "PLAIN" uses the decrypted text as is;
                            // "ENCRYPT", an empty value or anything else is Base64-decoded with
                            // default flags before JSON parsing.
                            if(pairingType.equalsIgnoreCase("PLAIN"))
                                finalResp=decryptData;
                            else if(pairingType.equalsIgnoreCase("ENCRYPT"))
                                finalResp=new String(Base64.decode(decryptData, 0));
                            else
                                finalResp=new String(Base64.decode(decryptData, 0));
                            Utils.logPrint('I',"response:::" + decryptData);
                            Utils.logPrint('I',"approval resp:::" + finalResp);
                            JSONObject respObj = new JSONObject(finalResp);
                            // The approval path passes false here; the status-inquiry path passes
                            // true.
                            setPinPadRespData(respObj, "", false,amountStr);
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }

                @Override
                public void onDecline(String declineMsg) {
                    Utils.logPrint('I',"Unable to process transaction in PinPad onDecline:::" + declineMsg);
                    isPinpadRequestSend=false;
                    ClientPinPadSocketClass.closeSocket();
                    preference.clearTxnPreferenceData();
                    if (Utils.isLogRequired()) {
                        logCatList.append("Unable to process transaction in PinPad").append(", ");
                        txnFlowLogList.append("Unable to process transaction in PinPad").append(", ");
                    }
                    showLocalOptionsDialog(amountStr,"Oops! "+declineMsg,reqObj);
                }
            });
        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Closes the socket and asks the pinpad for the last transaction status, retrying on "Retry
     * Status" and opening the status screen on failure.
     */
    private void InquireStatus(String amountStr,String soSnote) {
        Utils.logPrint('I',"InquireStatus");
        ClientPinPadSocketClass.closeSocket();
        requestSendingToSlave=true;
        // Created once and reused across retries and SOS reports.
        if(statusCheckManager==null)
          statusCheckManager =new StatusCheckManager();
          statusCheckManager.startPinpadStatusCheckTimer(context, preference, dao,soSnote, new StatusCheckManager.onPinpadStatusListener() {
            @Override
            public void onStatus(String result, String soSnote) {
                Utils.logPrint('I', "startPinpadStatusCheckTimer:response:::" + result);
                requestSendingToSlave=false;
                // "Retry Status" schedules another inquiry after 2 s with a phrase appended to the
                // note, so the note grows each round; any other result is treated as the pinpad
                // response.
                if (Utils.checkStringValue(result) && result.equalsIgnoreCase("Retry Status")) {
                    runOnUiThread(()->{
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String retryNote=soSnote + "Retry status started, ";
                                InquireStatus(amountStr,retryNote);
                            }
                        },2000);});
                } else {
                    Utils.logPrint('I',"processPinpadSuccessResponse::::");
                    processPinpadSuccessResponse(result,soSnote,amountStr);
                }
            }
            @Override
            public void onFailure(String message) {
                requestSendingToSlave=false;
                clearTransactionDetails();
                setDisplayMsg(message);
                setActualAmount(Constants.DOLLAR_SIGN+amountStr);
                Intent intent=new Intent(UIAmountEntryScreen.this,UIPinPadStatusScreen.class);
                startActivityForResult(intent,2);
            }
            @Override
            public void onCancel() {
                requestSendingToSlave=false;
               setToDefault();
            }
        });
    }

    /**
     * Decrypts a pinpad response and applies it; an empty or unparseable response opens the status
     * screen instead.
     */
    private void processPinpadSuccessResponse(String decryData,String soSnote,String amountStr) {
        isPinpadRequestSend=false;
        Utils.logPrint('I',"Sri success resp:::"+ decryData);
        requestSendingToSlave=false;
        // Replacement characters (U+FFFD) are stripped and whitespace trimmed first, so a response
        // made only of them takes the empty-response branch.
        decryData=decryData.replace("\uFFFD","" ).trim();
        if(Utils.checkStringValue(decryData)){
            try {
                String paringType = preference.getString("pairingType", "");
                Utils.logPrint('I',"paringType-----" + paringType);
                String decryptData = CryptClass.decryptByPlainMasterKey(activity,
                        decryData, preference.getString("serverPubKey",
                                ""),paringType);
                String finalResp;
                // Same pairing-type rule as the approval path: only "PLAIN" skips the Base64
                // decode.
                if(paringType.equalsIgnoreCase("PLAIN"))
                    finalResp=decryptData;
                else if(paringType.equalsIgnoreCase("ENCRYPT"))
                    finalResp=new String(Base64.decode(decryptData, 0));
                else
                    finalResp=new String(Base64.decode(decryptData, 0));
                Utils.logPrint('I',"response:::"+decryptData);
                Utils.logPrint('I',"finalResp:::"+finalResp);
                JSONObject respObj = new JSONObject(finalResp);
                setPinPadRespData(respObj,soSnote,true,amountStr);
            }catch (Exception e){
                Utils.logPrint('I'," exception pinpad"+e.getLocalizedMessage());
                // Reset before the status screen opens, in both the parse-error and empty-response
                // branches.
                onDestroy_status=false;
                // A SOS report is sent only when a note exists, which happens on the
                // status-inquiry path; the direct success path passes an empty note and sends
                // none.
                if(Utils.checkStringValue(soSnote)) {
                    soSnote=soSnote + " Exception while parsing data - " + Utils.stackTraceToString(e);
                    if(statusCheckManager==null)
                        statusCheckManager =new StatusCheckManager();
                    statusCheckManager.sendSosForStatusCheck(context, dao, null, soSnote);
                }
                // Request code 2 is used for the status screen from every path in this class.
                startActivityForResult(new Intent(this,UIPinPadStatusScreen.class),2);
            }
        }else{
            Utils.logPrint('I',"response frpm pinpad :::");
            onDestroy_status=false;
            if (Utils.checkStringValue(soSnote)) {
                soSnote=soSnote+" Received empty response";
                if(statusCheckManager==null)
                    statusCheckManager =new StatusCheckManager();
                statusCheckManager.sendSosForStatusCheck(context, dao, null, soSnote);
            }
            startActivityForResult(new Intent(this,UIPinPadStatusScreen.class),2);
        }
    }

    /**
     * Applies a pin pad response to the current transaction. The fields are read from the "xmp"
     * object, and the branch depends on ResultCode. Any exception is logged and swallowed. Fields
     * set before the failure are kept, and the navigation after the try block still runs.
     */
    private void setPinPadRespData(JSONObject jsonObject, String sosMsg, boolean isFromNow, String amount) {
        try {
            // Clears earlier values first so a field missing from this response never keeps the
            // previous transaction's value.
            clearTransactionDetails();
            // getJSONObject throws when "xmp" is absent. The outer catch then skips all parsing,
            // but isFromNow navigation still happens.
            JSONObject jobj = jsonObject.getJSONObject("xmp");
            // Only a ResultCode of exactly "0" counts as approved. A missing, empty or other code
            // takes the decline branch below.
            if (jobj.has("ResultCode") && Utils.checkStringValue(jobj.getString("ResultCode")) && jobj.getString("ResultCode").equalsIgnoreCase("0")) {
                if (jobj.has("ExtData")) {
                    // ExtData is a flat "key=value,key=value" list, e.g. "TotalAmt=10.50,Tip=1.00"
                    // gives {TotalAmt=10.50, Tip=1.00}. A value holding a raw ',' or '=' cannot
                    // survive this split.
                    String[] arrayData = jobj.getString("ExtData").split("\\,");
                    Utils.logPrint('I', "arrayData:::" + arrayData.length);
                    HashMap<String, String> extraData = new HashMap<>();
                    for (int m = 0; m < arrayData.length; m++) {
                        String[] sub_str = arrayData[m].split("\\=");
                        // "Tip=" splits to one element, since trailing empties are dropped.
                        // "k=a=b" splits to three. Both store the key with an empty value, which
                        // the checkStringValue guards below then skip.
                        if (sub_str.length == 2) {
                            extraData.put(sub_str[0], sub_str[1]);
                        } else {
                            extraData.put(sub_str[0], "");
                        }
                    }
                    if (extraData.size() > 0) {
                        // This runs before BaseAmount is read. So a missing TotalAmt falls back to
                        // the actual amount held before this response, not to the BaseAmount
                        // parsed just below.
                        if (extraData.containsKey("TotalAmt") && Utils.checkStringValue(extraData.get("TotalAmt"))) {
                            // TotalAmt, BaseAmount, Tip and CashBack are stored with the dollar
                            // sign prefix. approvedAmnt, dueAmnt and Fee are stored as received.
                            setSummedAmount(Constants.DOLLAR_SIGN + extraData.get("TotalAmt"));//total amount
                        } else {
                            setSummedAmount(getActualAmount());
                        }
                        if (extraData.containsKey("BaseAmount") && Utils.checkStringValue(extraData.get("BaseAmount"))){
                            setActualAmount(Constants.DOLLAR_SIGN + extraData.get("BaseAmount"));//base amount
                        }
                        if (extraData.containsKey("approvedAmnt") && Utils.checkStringValue(extraData.get("approvedAmnt")))
                            setApprovedAmnt(extraData.get("approvedAmnt"));
                        if (extraData.containsKey("dueAmnt") && Utils.checkStringValue(extraData.get("dueAmnt")))
                            setDueAmnt(extraData.get("dueAmnt"));

                        if (extraData.containsKey("Tip") && Utils.checkStringValue(extraData.get("Tip")))
                            setTipAmount(Constants.DOLLAR_SIGN + extraData.get("Tip"));
                        // Cash back is taken only when txnLabel is present and is not "EBT FOOD",
                        // in any letter case.
                        if (extraData.containsKey("CashBack") && Utils.checkStringValue(extraData.get("CashBack")) && extraData.containsKey("txnLabel") && Utils.checkStringValue(extraData.get("txnLabel")) && !extraData.get("txnLabel").equalsIgnoreCase("EBT FOOD"))
                            setCashAdvance(Constants.DOLLAR_SIGN + extraData.get("CashBack"));
                        if (extraData.containsKey("Fee") && Utils.checkStringValue(extraData.get("Fee")))
                            setFeeAmount(extraData.get("Fee"));//fee amount
                        if (extraData.containsKey("Disc") && Utils.checkStringValue(extraData.get("Disc")))
                            setDiscValue(extraData.get("Disc"));
                        if (extraData.containsKey("DiscLabel") && Utils.checkStringValue(extraData.get("DiscLabel")))
                            setDiscLabel(extraData.get("DiscLabel"));
                        if (extraData.containsKey("FeeLabel") && Utils.checkStringValue(extraData.get("FeeLabel")))
                            setCustomFeeLabel(extraData.get("FeeLabel"));
                        if (extraData.containsKey("BatchNum") && Utils.checkStringValue(extraData.get("BatchNum")))
                            setBatchNumber(extraData.get("BatchNum"));
                        if (extraData.containsKey("CardType") && Utils.checkStringValue(extraData.get("CardType")))
                            setCardType(extraData.get("CardType"));
                        if (extraData.containsKey("InvNum") && Utils.checkStringValue(extraData.get("InvNum")))
                            setInvoiceNumber(extraData.get("InvNum"));
                        // The masked PAN is BIN followed by the last four, e.g. "411111" + "1234"
                        // gives "4111111234". It is set only when both are present.
                        if (extraData.containsKey("AcntLast4") && Utils.checkStringValue(extraData.get("AcntLast4"))) {
                            setCardLast4digits(extraData.get("AcntLast4"));
                            if (extraData.containsKey("BIN") && Utils.checkStringValue(extraData.get("BIN")))
                                setCardMaskPan(extraData.get("BIN") + extraData.get("AcntLast4"));
                        }

                        if (extraData.containsKey("Name") && Utils.checkStringValue(extraData.get("Name")))
                            sethName(Utils.percentDecoding(extraData.get("Name")));
                        // DateTime must be longer than 10 characters. The first 10 become the
                        // date, and everything from index 10 becomes the time. For a 19-character
                        // value, that is 10 + 9 characters.
                        if (extraData.containsKey("DateTime") && Utils.checkStringValue(extraData.get("DateTime")) && extraData.get("DateTime").length() > 10) {
                            setCurrentDate(extraData.get("DateTime").substring(0, 10));
                            setCurrentTime(extraData.get("DateTime").substring(10));
                        }

                        // A "Sale" TransType sets code 1. An explicit TxnCode below overrides it
                        // because it is applied later.
                        if (jobj.has("TransType") && Utils.checkStringValue(jobj.getString("TransType")) && "Sale".equals(jobj.getString("TransType")))
                            setTxnCode(1);
                        // TxnCode, TxnType and fallBackMode must be integers. A non-numeric value
                        // throws, and every field after it is left unset.
                        if (extraData.containsKey("TxnCode") && Utils.checkStringValue(extraData.get("TxnCode")))
                            setTxnCode(Integer.parseInt(extraData.get("TxnCode")));
                        if (extraData.containsKey("TaxCity") && Utils.checkStringValue(extraData.get("TaxCity")))
                            setLocalTax(extraData.get("TaxCity"));

                        if (extraData.containsKey("Tax1Label") && Utils.checkStringValue(extraData.get("Tax1Label")))
                            setLocalTaxLabel(extraData.get("Tax1Label"));

                        if (extraData.containsKey("customCashMessage") && Utils.checkStringValue(extraData.get("customCashMessage")))
                            setCustomCashMessage(extraData.get("customCashMessage"));

                        if (extraData.containsKey("customCreditMessage") && Utils.checkStringValue(extraData.get("customCreditMessage")))
                            setCustomCreditMessage(extraData.get("customCreditMessage"));

                        if (extraData.containsKey("TaxState") && Utils.checkStringValue(extraData.get("TaxState")))
                            setStateTax(extraData.get("TaxState"));

                        if (extraData.containsKey("Tax2Label") && Utils.checkStringValue(extraData.get("Tax2Label")))
                            setStateTaxLabel(extraData.get("Tax2Label"));

                        if (extraData.containsKey("RespCode") && Utils.checkStringValue(extraData.get("RespCode")))
                            setRSPCode(extraData.get("RespCode"));

                        if (extraData.containsKey("RRN") && Utils.checkStringValue(extraData.get("RRN")))
                            setRRNCode(extraData.get("RRN"));

                        if (extraData.containsKey("TipLine") && Utils.checkStringValue(extraData.get("TipLine")))
                            setTipLine(extraData.get("TipLine"));

                        if (extraData.containsKey("HostTxnId") && Utils.checkStringValue(extraData.get("HostTxnId")))
                            setHostTxnId(extraData.get("HostTxnId"));

                        if (extraData.containsKey("HCN") && Utils.checkStringValue(extraData.get("HCN")))
                            setHCN(extraData.get("HCN"));

                        if (extraData.containsKey("Pin") && Utils.checkStringValue(extraData.get("Pin"))) {
                            setPin(extraData.get("Pin"));
                        }

                        if (extraData.containsKey("PinMode") && Utils.checkStringValue(extraData.get("PinMode"))) {
                            setPinMode(extraData.get("PinMode"));
                        }
                        if (extraData.containsKey("TxnType") && Utils.checkStringValue(extraData.get("TxnType"))) {
                            setTransactionType(Integer.parseInt(extraData.get("TxnType")));
                        }

                        if (extraData.containsKey("EntryType") && Utils.checkStringValue(extraData.get("EntryType"))) {
                            switch (extraData.get("EntryType")) {
                                case "Chip":
                                    setTransactionMode("2");
                                    break;
                                case "Swipe":
                                    setTransactionMode("1");
                                    break;
                                case "Manual Entry":
                                    setTransactionMode("4");
                                    break;
                                default:
                                    setTransactionMode("3");
                                    break;
                            }
                        }
                        if (extraData.containsKey("SignLine") && Utils.checkStringValue(extraData.get("SignLine"))) {
                            setSignatureLine(extraData.get("SignLine"));
                        }
                        // The keys from here to txnEndTime are applied even when their value is
                        // empty.
                        if (extraData.containsKey("txnLabel")) {
                            setTransactionTitle(extraData.get("txnLabel"));
                        }
                        if (extraData.containsKey("networkMode")) {
                            setNetWorkMode(extraData.get("networkMode"));
                        }
                        if (extraData.containsKey("surveyQuestion")) {
                            setSurveyQuestion(extraData.get("surveyQuestion"));
                        }
                        if (extraData.containsKey("surveyAnswer")) {
                            setSurveyAnswer(extraData.get("surveyAnswer"));
                        }
                        if (extraData.containsKey("profileId")) {
                            setProfileId(extraData.get("profileId"));
                        }
                        if (extraData.containsKey("profileName")) {
                            setProfileName(extraData.get("profileName"));
                        }
                        // The start and end times must be numeric when present. An empty or
                        // non-numeric value throws, and parsing stops at this point.
                        if (extraData.containsKey("txnStartTime")) {
                            setTxnStartTime(Long.valueOf(extraData.get("txnStartTime")));
                        }
                        if (extraData.containsKey("txnEndTime")) {
                            setTxnEndTime(Long.valueOf(extraData.get("txnEndTime")));
                        }
                        if (extraData.containsKey("fallBackMode") && Utils.checkStringValue(extraData.get("fallBackMode"))) {
                            setFallback(Integer.parseInt(extraData.get("fallBackMode")));
                        }
                        if (extraData.containsKey("offlinePin") && Utils.checkStringValue(extraData.get("offlinePin"))) {
                            // This writes a static flag shared beyond this screen. Only the exact
                            // lowercase "true" sets it. It is untouched when the key is absent or
                            // empty.
                            TxnConstant.PIN_OFFLINE = "true".equals(extraData.get("offlinePin"));
                        }
                        if (extraData.containsKey("isGiftMode") && Utils.checkStringValue(extraData.get("isGiftMode"))) {
                            setGiftMode("true".equals(extraData.get("isGiftMode")));
                        }
                        if (extraData.containsKey("GiftBalAmount") && Utils.checkStringValue(extraData.get("GiftBalAmount"))) {
                            setBalanceAmnt(extraData.get("GiftBalAmount"));
                        }
                        if (extraData.containsKey("ebtCashBalAmount") && Utils.checkStringValue(extraData.get("ebtCashBalAmount"))) {
                            setEbtCashBalance(extraData.get("ebtCashBalAmount"));
                        }
                        if (extraData.containsKey("PrintSaveMsg") && Utils.checkStringValue(extraData.get("PrintSaveMsg"))) {
                            setPrintSaveMsg(extraData.get("PrintSaveMsg"));
                        }
                        // The whole parsed map is handed on, including keys not read above.
                        setTagPinpadTagData(extraData);

                        if (extraData.containsKey("trueCashDiscountFee"))
                            if (Utils.checkStringValue(extraData.get("trueCashDiscountFee")))
                                setTrueCashDisFeeAmount(extraData.get("trueCashDiscountFee"));

                        // Exactly "true" enables wallet mode and reads the wallet fields. Any
                        // other non-empty value disables it. An absent or empty key leaves the
                        // mode as it was.
                        if (extraData.containsKey("isWalletMode") && Utils.checkStringValue(extraData.get("isWalletMode"))) {
                            if ("true".equals(extraData.get("isWalletMode"))) {
                                setWalletMode(true);
                                if (extraData.containsKey("walletPayMethod")) {
                                    setWalletPaymentMethod(extraData.get("walletPayMethod"));
                                }
                                if (extraData.containsKey("walletTxnPaymentNum")) {
                                    setWalletPaymentTxnNumber(extraData.get("walletTxnPaymentNum"));
                                }
                                if (extraData.containsKey("walletTxnData")) {
                                    String walletTxnData = extraData.get("walletTxnData");
                                    if (Utils.checkStringValue(walletTxnData)) {
                                        // Commas inside walletTxnData travel as '|' because ','
                                        // separates ExtData pairs. They are restored here.
                                        walletTxnData = walletTxnData.replaceAll("\\|", ",");
                                        setWalletTxnData(walletTxnData);
                                    }
                                }
                                if (extraData.containsKey("deviceId")) {
                                    setSensePassDeviceId(extraData.get("deviceId"));
                                }
                                if (extraData.containsKey("walletConfirmationId")) {
                                    setWalletTxnConfirmationID(extraData.get("walletConfirmationId"));
                                }
                                if (extraData.containsKey("pagoWalletFlashMessage")) {
                                    setPagoWalletFlashMessage(extraData.get("pagoWalletFlashMessage"));
                                }
                                if (extraData.containsKey("pagoConfirmationCode")) {
                                    setPagoConfirmationCode(extraData.get("pagoConfirmationCode"));
                                }
                                if (extraData.containsKey("pagoMerchantTransactionId")) {
                                    setPagoMerchantTransactionId(extraData.get("pagoMerchantTransactionId"));
                                }
                                if (extraData.containsKey("pagoCommittedTransactionId")) {
                                    setPagoCommittedTransactionId(extraData.get("pagoCommittedTransactionId"));
                                }
                            } else {
                                setWalletMode(false);
                            }
                        }

                        if (extraData.containsKey("encodedSign") && Utils.checkStringValue(extraData.get("encodedSign"))) {
                            // Removes the previous signature directory before writing this
                            // transaction's image.
                            Utils.deleteSignDirectory(this);
                            // The signature arrives URL-encoded, so its Base64 '=' padding and any
                            // ',' do not break the pair split. It must be URL-decoded before
                            // Base64 decoding.
                            String encodedSign = URLDecoder.decode(extraData.get("encodedSign"), "UTF-8");

                            //Convert and Set Bmp from String
                            byte[] imageBytes = Base64.decode(encodedSign, 0);
                            // decodeByteArray returns null when the bytes are not a supported
                            // image.
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                            //  Create Directory for Transaction
                            File fileSignDir = InternalStorageManager.getInstance().createSignatureDirectory(context, "/IPosGo/Signatures/", Utils.signatureFileName(getTxnCode(), getRRNCode()), decodedByte);
                            setSignaturePath(fileSignDir.getAbsolutePath());
                        }
                    }
                }
                // AuthCode, RespMsg, PrintCustCopy, Email, PhNo and txnId are read from "xmp"
                // itself, not from ExtData.
                if (jobj.has("AuthCode") && Utils.checkStringValue(jobj.getString("AuthCode"))){
                    setAppCode(jobj.getString("AuthCode"));
                }
                if (jobj.has("RespMsg") && Utils.checkStringValue(jobj.getString("RespMsg"))){
                    setDisplayMsg(jobj.getString("RespMsg"));
                }
                if(jobj.has("PrintCustCopy") && Utils.checkStringValue(jobj.getString("PrintCustCopy"))){
                    setPrintOption(jobj.getString("PrintCustCopy"));
                }
                if(jobj.has("Email") && Utils.checkStringValue(jobj.getString("Email"))){
                    setEmail(jobj.getString("Email"));
                }
                if(jobj.has("PhNo") && Utils.checkStringValue(jobj.getString("PhNo"))){
                    setMobile(jobj.getString("PhNo"));
                }
                if(jobj.has("txnId") && Utils.checkStringValue(jobj.getString("txnId"))){
                    setTxnId(jobj.getString("txnId"));
                }

                // EMVData uses the same "key=value," format and the same empty-value rules as
                // ExtData.
                if (jobj.has("EMVData") && Utils.checkStringValue(jobj.getString("EMVData"))) {
                    String[] arrayData = jobj.getString("EMVData").split("\\,");
                    Utils.logPrint('I', "Emvdata:::" + arrayData.length);
                    HashMap<String, String> EmvData = new HashMap<>();
                    for (int m = 0; m < arrayData.length; m++) {
                        String[] sub_str = arrayData[m].split("\\=");
                        if (sub_str.length == 2) {
                            EmvData.put(sub_str[0], sub_str[1]);
                        } else {
                            EmvData.put(sub_str[0], "");
                        }
                    }
                    if (EmvData.size() > 0) {
                        if (EmvData.containsKey("AID") && Utils.checkStringValue(EmvData.get("AID")))
                            setAid(EmvData.get("AID"));
                        if (EmvData.containsKey("AppName")
                                && Utils.checkStringValue(EmvData.get("AppName")))
                            setApplication_Name(EmvData.get("AppName"));
                        if (EmvData.containsKey("TVR") && Utils.checkStringValue(EmvData.get("TVR")))
                            setTvr(EmvData.get("TVR"));
                        if (EmvData.containsKey("TSI") && Utils.checkStringValue(EmvData.get("TSI")))
                            setTsi(EmvData.get("TSI"));
                    }
                }

            } else {
                // Decline path. Only amounts and a title are taken from ExtData. The caller's
                // amount fills in a missing base amount.
                if (jobj.has("ExtData")) {
                    String[] arrayData = jobj.getString("ExtData").split("\\,");
                    Utils.logPrint('I', "arrayData else :::" + arrayData.length);
                    HashMap<String, String> extraData = new HashMap<>();
                    for (int m = 0; m < arrayData.length; m++) {
                        String[] sub_str = arrayData[m].split("\\=");
                        if (sub_str.length == 2) {
                            extraData.put(sub_str[0], sub_str[1]);
                        } else {
                            extraData.put(sub_str[0], "");
                        }
                    }
                    if (extraData.size() > 0) {
                        // Unlike the approved branch, amounts here must also pass isValidAmount
                        // before they are used.
                        if (extraData.containsKey("BaseAmount") && Utils.checkStringValue(extraData.get("BaseAmount")) && Utils.isValidAmount(extraData.get("BaseAmount")))
                            setActualAmount(Constants.DOLLAR_SIGN + extraData.get("BaseAmount"));//base amount
                        else {
                            setActualAmount(Constants.DOLLAR_SIGN + amount);//base amount
                        }

                        // The base amount is set first here. So a missing or invalid TotalAmt
                        // falls back to the base amount just stored, e.g. amount "5.00" gives
                        // "$5.00" for both.
                        if (extraData.containsKey("TotalAmt") && Utils.checkStringValue(extraData.get("TotalAmt")) && Utils.isValidAmount(extraData.get("TotalAmt")))
                            setSummedAmount(Constants.DOLLAR_SIGN + extraData.get("TotalAmt"));//summed amount
                        else {
                            setSummedAmount(getActualAmount());
                        }

                        if (extraData.containsKey("approvedAmnt") && Utils.checkStringValue(extraData.get("approvedAmnt")) && Utils.isValidAmount(extraData.get("approvedAmnt"))) {
                            setApprovedAmnt(extraData.get("approvedAmnt"));
                        }
                        // Here a TxnCode takes precedence over txnLabel for the title. In the
                        // approved branch, only txnLabel sets it.
                        if (extraData.containsKey("TxnCode") && Utils.checkStringValue(extraData.get("TxnCode"))) {
                            setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(Integer.parseInt(Objects.requireNonNull(extraData.get("TxnCode")))));
                        } else if (extraData.containsKey("txnLabel") && Utils.checkStringValue(extraData.get("txnLabel"))) {
                            setTransactionTitle(extraData.get("txnLabel"));
                        }
                    }
                } else {//no ExtData in the response
                    // With no ExtData, only the base amount and an empty response code are set.
                    // The summed amount is not touched.
                    setActualAmount(Constants.DOLLAR_SIGN + amount);//base amount
                    setRSPCode("");
                }
                // The display message comes from "Message" and the response message from
                // "RespMsg". Each falls back to the declined text when missing or empty.
                setDisplayMsg((jobj.has("Message") ? (Utils.checkStringValue(jobj.getString("Message")) ? jobj.getString("Message") : getString(R.string.txndeclined)) : getString(R.string.txndeclined)));
                setRspMsg((jobj.has("RespMsg") ? (Utils.checkStringValue(jobj.getString("RespMsg")) ? jobj.getString("RespMsg") : getString(R.string.txndeclined)) : getString(R.string.txndeclined)));
            }

        } catch (Exception e) {
            // Swallowing here keeps the flow moving to the status screen even on a malformed
            // response.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        Utils.logPrint('I', "moveToPinPadStatusScreen---" + isFromNow);
        // Navigation and the SOS report happen only when isFromNow is set, whether parsing
        // succeeded or not.
        if (isFromNow) {
            Utils.logPrint('I', "moveToPinPadStatusScreen if ---" + isFromNow);
            // This is a static flag shared by every instance. It is reset before the status screen
            // is opened.
            onDestroy_status = false;
            if (Utils.checkStringValue(sosMsg)) {
                // The values are appended directly, with no separator, e.g. "<sos>Response message
                // Declined,  Response code 05".
                sosMsg = sosMsg + "Response message " + getDisplayMsg() + ",  Response code " + getRSPCode();
                // Created lazily and reused on later calls.
                if (statusCheckManager == null) {
                    statusCheckManager = new StatusCheckManager();
                }
                statusCheckManager.sendSosForStatusCheck(context, dao, null, sosMsg);
            }
            // Runs after the SOS text has read the display message and response code.
            preference.clearTxnPreferenceData();
            Intent intent = new Intent(UIAmountEntryScreen.this, UIPinPadStatusScreen.class);
            // The result comes back with request code 2.
            startActivityForResult(intent, 2);
        }

    }

    /**
     * Copies only keys that are present and whose value passes checkStringValue. A missing or
     * empty key leaves the earlier label or value unchanged. An exception is logged and swallowed,
     * so setters that already ran keep their new values.
     */
    private void setTagPinpadTagData(HashMap<String, String> respMap) {
        try {
            if(respMap.containsKey("TagLabel1")) {
                if (Utils.checkStringValue(respMap.get("TagLabel1"))) {
                    setTagLabel1(respMap.get("TagLabel1"));
                }
            }

            if(respMap.containsKey("TagLabel2")) {
                if (Utils.checkStringValue(respMap.get("TagLabel2"))) {
                    setTagLabel2(respMap.get("TagLabel2"));
                }
            }

            if(respMap.containsKey("TagLabel3")) {
                if (Utils.checkStringValue(respMap.get("TagLabel3"))) {
                    setTagLabel3(respMap.get("TagLabel3"));
                }
            }

            if(respMap.containsKey("TagValue1")) {
                if (Utils.checkStringValue(respMap.get("TagValue1"))) {
                    setTagValue1(respMap.get("TagValue1"));
                }
            }

            if(respMap.containsKey("TagValue2")) {
                if (Utils.checkStringValue(respMap.get("TagValue2"))) {
                    setTagValue2(respMap.get("TagValue2"));
                }
            }

            if(respMap.containsKey("TagValue3")) {
                if (Utils.checkStringValue(respMap.get("TagValue3"))) {
                    setTagValue3(respMap.get("TagValue3"));
                }
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * A stored actual amount takes priority. Otherwise formattedAmount is stored with DOLLAR_SIGN
     * in front, so "12.50" becomes DOLLAR_SIGN + "12.50". With neither present, no screen is
     * launched and a toast is shown instead.
     */
    private void moveToPinPadStatusScreen(String formattedAmount) {
        Utils.logPrint('I', "getActualAmount():::" + getActualAmount());
        if (Utils.checkStringValue(getActualAmount())) {
            onDestroy_status = false;
            // Request code 2 identifies the result coming back from the pin pad status screen.
            startActivityForResult(new Intent(this, UIPinPadStatusScreen.class), 2);

        } else if(Utils.checkStringValue(formattedAmount)) {
            setActualAmount(Constants.DOLLAR_SIGN + formattedAmount);
            onDestroy_status = false;
            // Same launch as above, made once the fallback amount has been stored.
            startActivityForResult(new Intent(this, UIPinPadStatusScreen.class), 2);

        } else {
            // The toast is posted through runOnUiThread, so this method can be called from a
            // non-UI thread.
            this.runOnUiThread(new Runnable() {
                public void run() {

                    // The stored display message is preferred, with the generic error text as a
                    // fallback when it is empty.
                    if(Utils.checkStringValue(getDisplayMsg())) {
                        Toast.makeText(context, getDisplayMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, getString(R.string.unknown_error_occurred), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Before an amount is accepted, pending reversals stored in the local database are counted. If
     * any exist they are handled first. With none, a set tag flag shows the tag alert; otherwise
     * the amount is validated.
     */
    public void recheckReversal(AppDatabase appDatabase, final DAO dao) {
        Utils.logPrint('I', "recheck Reversal called:::" + reversalCount);
        // The reversal-process flag is cleared before counting, so every pass starts from false.
        setReversalProcess(false);
        final ReversalManager reversalManager = new ReversalManager();
        reversalManager.getReversalCount(this, appDatabase, dao, count -> {
            reversalCount = count;

            Utils.logPrint('I', "reversalCount:::" + reversalCount);
            Utils.logPrint('I', "tag check:::" + !tag_one_check);
            Utils.logPrint('I', "tag check:::" + !tag_two_check);
            Utils.logPrint('I', "tag check:::" + !tag_three_check);


            if (reversalCount > 0) {
                progressDialog = new ProgressDialog(this);
                progressDialog.initDialog(activity, context);
                // The DAO read and the echo test run off the UI thread, and each outcome returns
                // through runOnUiThread before touching the dialog or timers.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<Reversal> reversal = dao.getReversalTxn();
                        NetworkCall networkCall = new NetworkCall();
                        Context context = activity;
                        // The echo test result picks the path. Success leads to a countdown via
                        // counterTimer, and failure goes to the reversal branch below.
                        networkCall.getInstance(activity).echoTest(context, dao, true, new RetrofitUpdateCallBack() {
                            public void onSuccess(int responseCode, Object responseObject) {
                                // Only the first pending reversal is handled per pass. It is kept
                                // in reversal1 because the startReversal callbacks read its
                                // partial-approval flag later.
                                reversal1 = reversal.get(0);
                                // A partial-approval void flagged "1" always gets the fixed 20
                                // countdown, whatever its transaction time.
                                if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UIAmountEntryScreen.this.counterTimer(20, reversalManager, progressDialog);
                                        }
                                    });
                                } else {
                                    // The stored transaction time decides the countdown when this
                                    // is not a partial-approval void. A txn_sec under 32 is passed
                                    // through as is, so 10 gives counterTimer(10). Anything of 32
                                    // or more falls back to 20, so 45 gives counterTimer(20).
                                    final long txn_sec = Utils.getDifferenceTime(reversal1.getTxnDateTime());
                                    Utils.logPrint('I', "txn_sec" + txn_sec);
                                    if (txn_sec < 32) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIAmountEntryScreen.this.counterTimer(txn_sec, reversalManager, progressDialog);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIAmountEntryScreen.this.counterTimer(20, reversalManager, progressDialog);
                                            }
                                        });
                                    }

                                }
                            }

                            public void onFailure(int responseCode, Object ErrorObject) {
                                isReversal = false;
                                // After a failed echo test the reversal is still attempted, but
                                // only on a device without printer hardware that runs as a pin pad
                                // slave. Every other device closes the dialog and asks the user to
                                // check the network.
                                if (!Utils.isPrinterHardwareEnabled(Utils.getModel()) && Utils.isPinPadSlave(UIAmountEntryScreen.this)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null) {
                                                progressDialog.setDialogMessage(getString(R.string.reversalstarted));
                                            }
                                            startReversal(reversalManager, progressDialog);
                                        }
                                    });
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                    Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void getCall(Call<ResponseBody> call) {

                            }
                        });
                    }
                });

            } else {
                // No pending reversal, so isReversal is cleared on both branches before the screen
                // continues.
                Utils.logPrint('I', "tag check:::" + reversalCount);
                if (tag_one_check || tag_two_check || tag_three_check) {
                    isReversal = false;
                    showTagAlert();
                } else {
                    isReversal = false;
                    validateAmountEntry();
                }
            }
        });
    }

    /**
     * Same flow as recheckReversal, but it uses the Spin countdown and reversal methods and ends
     * in processSpinReq. The tag flags are never checked here.
     */
    public void recheckReversalSpin(AppDatabase appDatabase, final DAO dao) {
        setReversalProcess(false);
        final ReversalManager reversalManager = new ReversalManager();
        reversalManager.getReversalCount(this, appDatabase, dao, new ReversalManager.ReversalCountReceiver() {
            @Override
            public void onDataReceived(int count) {
                reversalCount = count;
                Utils.logPrint('I', "reversalCount:::" + reversalCount);

                if (reversalCount > 0) {
                    progressDialog = new ProgressDialog(UIAmountEntryScreen.this);
                    progressDialog.initDialog(activity, context);
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<Reversal> reversal = dao.getReversalTxn();
                            NetworkCall networkCall = new NetworkCall();
                            Context context = activity;
                            networkCall.getInstance(activity).echoTest(context, dao, true, new RetrofitUpdateCallBack() {
                                public void onSuccess(int responseCode, Object responseObject) {
                                    reversal1 = reversal.get(0);
                                    if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIAmountEntryScreen.this.counterTimerSpin(20, reversalManager, progressDialog);
                                            }
                                        });
                                    } else {
                                        final long txn_sec = Utils.getDifferenceTime(reversal1.getTxnDateTime());
                                        Utils.logPrint('I', "txn_sec" + txn_sec);
                                        if (txn_sec < 32) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UIAmountEntryScreen.this.counterTimerSpin(txn_sec, reversalManager, progressDialog);
                                                }
                                            });

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UIAmountEntryScreen.this.counterTimerSpin(20, reversalManager, progressDialog);
                                                }
                                            });
                                        }
                                    }
                                }

                                public void onFailure(int responseCode, Object ErrorObject) {
                                    isReversal = false;
                                    if (!Utils.isPrinterHardwareEnabled(Utils.getModel()) && Utils.isPinPadSlave(UIAmountEntryScreen.this)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null) {
                                                    progressDialog.setDialogMessage(getString(R.string.reversalstarted));
                                                }
                                                startReversalSpin(reversalManager, progressDialog);
                                            }
                                        });
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.closeProgressDialog();
                                        }
                                        Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void getCall(Call<ResponseBody> call) {

                                }
                            });
                        }
                    });

                } else {
                    isReversal = false;
                    processSpinReq();
                }
            }
        });
    }

    /**
     * All three outcomes switch to the UI thread first. Success, failure and a connected timeout
     * each delete the stored reversal, and if the partial-approval flag is "1" they also update
     * the void transaction before clearReversal runs.
     */
    public void startReversal(final ReversalManager reversalManager, final ProgressDialog progressDialog) {
        reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "onSuccess");
                        isReversal = false;
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        Utils.logPrint('I', "getPartialApprovalVoid()----" + reversal1.getPartialApprovalVoid());
                        // A null check comes before equalsIgnoreCase, so a missing flag skips the
                        // void update.
                        if (reversal1.getPartialApprovalVoid() != null && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            // The leading spaces are part of the message shown in the dialog.
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalsuccess));
                        }
                        Utils.logPrint('I', "rev count----start");


                        // The log send and the 100 ms pause run off the UI thread. clearReversal
                        // is posted back to the UI thread only after both, and reversalCount is
                        // zeroed from this background thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isLogRequired()) {
                                    AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(Success) Reversal Cleared in Terminal.  UIAmountEntryScreen  " + getRevRequest());
                                }
                                try {
                                    Thread.sleep(100);
                                }catch (Exception e){

                                }
                                Utils.logPrint('I', "rev count----4 ");
                                // The count is zeroed after the reversal record has been deleted
                                // above.
                                reversalCount = 0;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearReversal(progressDialog);
                                    }
                                });


                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isReversal = false;
                        Utils.logPrint('I', "onFailure");
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        if (Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                        }
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onFailure) Reversal Cleared in Terminal.  UIAmountEntryScreen  " + getRevRequest());
                        }
                        // On failure the reversal is still treated as cleared, and the log is sent
                        // on the UI thread here rather than in the background as on success.
                        clearReversal(progressDialog);
                    }
                });
            }

            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isReversal = false;
                        // A timeout deletes the local reversal only while the network is
                        // connected. Without a network the record is kept and only the dialog
                        // closes, so the next recheck counts it again.
                        if (Utils.isNetWorkConnected()) {
                            deleteReversal(UIAmountEntryScreen.this, dao);
                            if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                updateVoidTxn();
                            }
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                            }
                            Utils.logPrint('I', "rev request" + getRevRequest());
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onTimeout) Reversal Cleared in Terminal. UIAmountEntryScreen  " + getRevRequest());
                            }
                            clearReversal(progressDialog);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Reversal lookup runs only when BaseActivity.getReversal() is 0. Any other value skips it and
     * goes straight to the auto-settlement step.
     */
    private void reversalCheck(AppDatabase appDatabase, final DAO dao, final boolean isReceiver) {
        Utils.logPrint('I', "reversalcheck:::");
        if (BaseActivity.getReversal() == 0) {
            setReversalProcess(false);
            final ReversalManager reversalManager = new ReversalManager();
            // The count arrives through a callback. Auto-settlement is reached only when the count
            // is 0; when it is positive, the reversal path takes over instead.
            reversalManager.getReversalCount(this, appDatabase, dao, new ReversalManager.ReversalCountReceiver() {
                @Override
                public void onDataReceived(int count) {
                    reversalCount = count;
                    Utils.logPrint('I', "reversalCount:::" + reversalCount);
                    if (reversalCount > 0) {
                        progressDialog = new ProgressDialog(UIAmountEntryScreen.this);
                        progressDialog.initDialog(activity, context);
                        // The DAO read runs off the main thread, and every dialog or timer call is
                        // posted back with runOnUiThread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<Reversal> reversalList = dao.getReversalTxn();//checking if last reversal was driven by partial approval
                                // This relies on a positive count meaning the list holds at least
                                // one row. The first row is kept in reversal1 because the spin
                                // callbacks read it later to decide whether updateVoidTxn runs.
                                reversal1 = reversalList.get(0);

                                // Only the exact value "1" (case-insensitive) marks a
                                // partial-approval void. Such a reversal always gets 20, whatever
                                // its age.
                                if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            counterTimerReceiver(20, reversalManager, progressDialog, isReceiver);
                                        }
                                    });
                                } else {
                                    final long txn_sec = Utils.getDifferenceTime(reversal1.getTxnDateTime());
                                    Utils.logPrint('I', "txn_sec" + txn_sec);
                                    // Elapsed seconds are passed through only while under 32. A
                                    // reversal recorded 10 s ago passes 10, while one recorded 45
                                    // s ago passes 20.
                                    if (txn_sec < 32) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                counterTimerReceiver(txn_sec, reversalManager, progressDialog, isReceiver);
                                            }
                                        });

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                counterTimerReceiver(20, reversalManager, progressDialog, isReceiver);
                                            }
                                        });

                                    }
                                }


                            }
                        });
                    } else {
                        isReversal = false;
                        processAutoSettlement(isReceiver);
                    }
                }
            });

        } else {
            isReversal = false;
            processAutoSettlement(isReceiver);
        }
    }

    private void processAutoSettlement(boolean isReceiver) {
        preference = new CommonAppPreference(this);
        // With securePairFlag true, the "!securePairFlag" term is always false. The test therefore
        // reduces to: securePairFlag and (not pin-pad master, or requestSendingToSlave).
        if (preference.getBoolean("securePairFlag", false) && (!preference.getBoolean("securePairFlag", false)
                || !Utils.isPinPadMaster(Utils.getModel(), context) || requestSendingToSlave)) {
            preference.putBoolean("spinAcceptFlag", true);
            if(isReceiver) {
                // The alarms are cancelled only when this call came from the receiver path and the
                // device is a pin-pad slave.
                if (Utils.isPinPadSlave(this)) {
                    AlarmManagers.getInstance().cancelScheduledAlarm(this, 1002);
                    AlarmManagers.getInstance().cancelScheduledAlarm(this, 1001);
                }
            }
        }else{
            // Auto-settlement is checked only while autoSettleFlag is false. Otherwise
            // spinAcceptFlag is set directly.
            if (!autoSettleFlag) {
                checkAutoSettlement();
            } else {
                preference.putBoolean("spinAcceptFlag", true);
                Utils.logPrint('I', "autoSettleFlag 1: "+autoSettleFlag);
            }
            // The offline log is sent only on the non-receiver path and only when logging is
            // required.
            if (!isReceiver) {
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendOfflineLog(context, dao);
                }
            }
        }
    }

    /**
     * reversal1 must already have been loaded by reversalCheck before any of these callbacks run.
     * Every outcome resets isReversal and reversalCount. The stored reversal is deleted on
     * success, on failure, and on a timeout with network; on a timeout without network it is kept.
     */
    public void startReversalSpin(final ReversalManager reversalManager, final ProgressDialog progressDialog) {

        reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {

            @Override
            public void onSuccess() {
                //Reversal clear on ui
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "onSuccess");
                        isReversal = false;
                        reversalCount = 0;
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalsuccess));
                        }
                        // The success log is sent on a background thread. clearReversalSpin is
                        // posted afterwards, so the dialog clears only after the send call
                        // returns.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isLogRequired()) {
                                    AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(Success) Reversal Cleared in Terminal. UIAmountEntryScreen  " + BaseActivity.getRevRequest());
                                }
                                Utils.logPrint('I', "rev count----4 ");
                                reversalCount = 0;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearReversalSpin(progressDialog);
                                    }
                                });

                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Reversal clear on ui
                        isReversal = false;
                        reversalCount = 0;

                        Utils.logPrint('I', "onFailure");
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                        }
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onFailure) Reversal Cleared in Terminal. UIAmountEntryScreen  " + BaseActivity.getRevRequest());
                        }
                        clearReversalSpin(progressDialog);
                    }
                });
            }

            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isReversal = false;
                        reversalCount = 0;
                        // On timeout the reversal is deleted only if the network is up. Without
                        // network, only the dialog is closed and the stored reversal stays.
                        if (Utils.isNetWorkConnected()) {
                            deleteReversal(UIAmountEntryScreen.this, dao);
                            if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                updateVoidTxn();
                            }
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                            }

                            Utils.logPrint('I', "rev request" + BaseActivity.getRevRequest());
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onTimeout) Reversal Cleared in Terminal. UIAmountEntryScreen  " + BaseActivity.getRevRequest());
                            }
                            clearReversalSpin(progressDialog);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                        }
                    }
                });
            }

        });
    }

    private void intentsToNextPage(Context context, String formattedAmnt) {

        Utils.logPrint('I', "intentsToNextPage-started");
        // Spin mode without pin-pad, and pin-pad slaves, go through with no debounce. Stand-alone
        // and pin-pad master pass both guards below.
        if ((getSpinMode() && !getPinPadMode()) || (Utils.isPinPadSlave(context))) {
            Utils.logPrint('I', "intentsToNextPage-1");

            intentsToNextPageFinal(context, formattedAmnt);
        } else {
            // elapsedRealtime is monotonic milliseconds, so wall-clock changes do not affect it.
            // With defaultInterval 1000, a call at 5000 followed by one at 5600 gives 600 < 1000,
            // and the second is dropped.
            if ((SystemClock.elapsedRealtime() - lastTimeClicked) < (defaultInterval)) {// In case of standAlone and PinPadmaster onlY
                Utils.logPrint('I', "Timeout Behaviour---");
                return;
            }
            // Once isIntentCalled is true, every later call on this path does nothing. The time
            // check above runs first.
            if (!isIntentCalled) {
                Utils.logPrint('I', "intentsToNextPage-2");
                isIntentCalled = true;
                lastTimeClicked = SystemClock.elapsedRealtime();
                intentsToNextPageFinal(context, formattedAmnt);
            } else {
                Utils.logPrint('I', "intentsToNextPage-intent-else");
            }
        }
    }

    private void intentsToNextPageFinal(Context context, String formattedAmnt) {
        bitmapLogo = null;
        Utils.logPrint('I', "intentsToNextPage---");


        TransactionManager transactionManager = new TransactionManager(context);

        // Transaction mode and data are pushed only when transactionInfo exists and spin or
        // pin-pad mode is on.
        if (transactionInfo != null && (getSpinMode() || getPinPadMode())) {
            transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
            transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);
        }
        if (Utils.isLogRequired()) {
            if (getSpinMode() && !getPinPadMode()) {
                // The header string acts as a marker. Logs are cleared and the header written only
                // when it is absent, so it appears once per log. Both builders must be non-null
                // whenever logging is required.
                if (!logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")) {
                    clearLogs();
                    logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                    txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                    logCatList.append("<b>" + "Mode:Spin" + "</b>").append(", ");
                    txnFlowLogList.append("<b>" + "Mode:Spin" + "</b>").append(", ");
                }
                logCatList.append("Received amount:").append(getSummedAmount());
                txnFlowLogList.append("Received amount:").append(getSummedAmount());
            }

            // The title goes into logCatList only, not txnFlowLogList.
            logCatList.append("Checking screen BasedOnTxn title:").append(getTransactionTitle()).append(", ");

            // A pin-pad master is logged as "Stand Alone" here, even when spin mode is on.
            if (!getSpinMode() || getPinPadMode()) {
                logCatList.append("<b>" + "Mode:Stand Alone" + "</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
                txnFlowLogList.append("<b>" + "Mode:Stand Alone" + "</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
            }

        }


        // The PDC prompt is offered only for "SALE" or "DEBIT SALE" (case-insensitive), and only
        // when feeManager exists and reports PDC. Every other case moves straight on.
        if (feeManager != null && feeManager.isPDCAvailable() && (getTransactionTitle().equalsIgnoreCase("SALE") || getTransactionTitle().equalsIgnoreCase("DEBIT SALE"))) {
            if (Utils.isLogRequired()) {
                logCatList.append("Present device:").append(feeManager.isPDCAvailable()).append(", ");
            }
            Utils.logPrint('I', "PDC available");
            displayPDCPrompt(formattedAmnt);
        } else {
            moveToNextScreen(formattedAmnt);
        }
        Utils.logPrint('I', "getTransactionTitle()1:::" + getTransactionTitle());


    }

    private void showTagAlert() {

        // An open dialog is dismissed first so that only one tag alert is visible.
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        popUpDialog = new PopUpDialog(UIAmountEntryScreen.this);
        String tagAlertMessage = "";

        // This is true when at least two flags are set, which selects the plural message. With
        // only tag two missing, the singular message is used.
        if (tag_one_check && tag_two_check && tag_three_check || (tag_one_check && tag_two_check || tag_one_check && tag_three_check || tag_two_check && tag_three_check)) {
            tagAlertMessage = getString(R.string.Please_enter_tags);
        } else {
            tagAlertMessage = getString(R.string.Please_enter_tag);
        }
        popUpDialog.setTitle(getString(R.string.Missing_tag), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setTagAlert(tagAlertMessage, getResources().getColor(R.color.black), getResources().getColor(R.color.primary));
        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean connected) {
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();


    }

    /**
     * A flag is recomputed only when its label is non-empty and required; otherwise it keeps its
     * previous value. True means the value is missing. Mandatory marks are shown here but never
     * hidden.
     */
    private void tagMandatoryCheck() {
        Utils.logPrint('E', "tag label Check1" + tagLabel1);
        Utils.logPrint('E', "tag label Check2" + tagLabel2);
        Utils.logPrint('E', "tag label Check3" + tagLabel3);
        if (Utils.checkStringValue(tagLabel1) && istagLabel1_required) { //tag 1 check

            tag_mandatory_mark_1.setVisibility(View.VISIBLE);
            if (!Utils.checkStringValue(getTagValue1())) {
                Utils.logPrint('E', "tag Mandatory Check1");
                tag_one_check = true;
            } else {
                tag_one_check = false;
            }
        }
        if (Utils.checkStringValue(tagLabel2) && istagLabel2_required) {//tag 2 check
            tag_mandatory_mark_2.setVisibility(View.VISIBLE);
            if (!Utils.checkStringValue(getTagValue2())) {
                Utils.logPrint('E', "tag Mandatory Check2");
                tag_two_check = true;
            } else {
                tag_two_check = false;
            }

        }
        if (Utils.checkStringValue(tagLabel3) && istagLabel3_required) {
            tag_mandatory_mark_3.setVisibility(View.VISIBLE);
            if (!Utils.checkStringValue(getTagValue3())) {
                Utils.logPrint('E', "tag Mandatory Check3");
                tag_three_check = true;
            } else {
                tag_three_check = false;
            }
        }
    }

    /**
     * Caller must pass formattedAmnt with or without a leading dollar sign. It is stripped and
     * re-added, so actual and summed amounts both start with exactly one sign.
     */
    private void moveToNextScreen(String formattedAmnt) {
        onDestroy_status = false;
        setActualAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmnt));
        setSummedAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmnt));
        // Fee is enabled only when a FeeManager exists and reports a fee; a null manager means no
        // fee.
        setFeeEnabled(feeManager != null && feeManager.feeIsAvailable());
        // With true cash discount, the cash total is the discounted price and the card total is
        // the full amount.
        if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
            double amount = Utils.getDoubleValue(formattedAmnt);
            double simpleDiscountAmount = feeManager.calculateSimpleDiscount(amount);
            cashTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(simpleDiscountAmount);
            cardTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(amount);
            if (feeManager.isCalculatorEnabled()) {
                String itemPrintData = preference.getString("itemsPrintData", "");
                // A one-line item list is stored only when no item print data is saved yet, and
                // never for REFUND or PRE-AUTH. Existing items are left untouched.
                if (!Utils.checkStringValue(itemPrintData) && !getTransactionTitle().equalsIgnoreCase("REFUND") && !getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                    double salePlusTip = amount;
                    double balanceAmt = simpleDiscountAmount;
                    // Discount is the gap between card and cash price. For example, 10.00 with a
                    // simple discount result of 9.60 gives 0.40.
                    double discount = salePlusTip - balanceAmt;
                    String discountAmountStr = BreakUpManager.getInstance().prepareDisplayAmount(discount);
                    ItemsListItem itemsListItem = new ItemsListItem("1", BreakUpManager.getInstance().prepareDisplayAmount(simpleDiscountAmount), BreakUpManager.getInstance().prepareDisplayAmount(amount));
                    ArrayList<ItemsListItem> data = new ArrayList<>();
                    data.add(itemsListItem);
                    JSONObject jsonObject = ItemListManager.getInstance().getItemListPrintFormat(receipt, data, itemsListItem, discountAmountStr);
                    ItemListManager.getInstance().storeDataInPreference(itemsListItem, jsonObject, context, data, discountAmountStr);
                }
            }
        }
        // Titles are matched ignoring case, then written back in upper case. Later screens
        // therefore see one spelling.
        if (getTransactionTitle().equalsIgnoreCase("REFUND")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //1. Redirect to credit card details after click refund
            setTransactionTitle("REFUND");
            // Refund-type branches each set txn code 3. EBT and debit refunds also set a
            // transaction type, 3 and 2 respectively.
            setTxnCode(3);
            // Request code 2 is shared by the card present, support, reprint and customer copy
            // screens.
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //preauth
            setTransactionTitle("PRE-AUTH");
            setTxnCode(4);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("TICKET")) {
            setTransactionTitle("TICKET");
            setTxnCode(5);
            checkTipDataforSpin("");
        } else if (getTransactionTitle().equalsIgnoreCase("EBT REFUND")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //EBT Refund
            setTransactionTitle("EBT REFUND");
            setTransactionType(3);
            setTxnCode(3);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("DEBIT REFUND")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //Debit Refund
            setTransactionTitle("DEBIT REFUND");
            setTransactionType(2);
            setTxnCode(3);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("DEBIT SALE")) {
            //debit sale
            setTransactionTitle("DEBIT SALE");
            setTransactionType(2);
            setTxnCode(1);
            checkTipDataforSpin("");
            closeFavBottomSheet();
        } else if (GiftManger.isActivation(getTransactionTitle())
                || GiftManger.isIssue(getTransactionTitle())
                || GiftManger.isInquiry(getTransactionTitle())
                || GiftManger.isCredit(getTransactionTitle())
                || GiftManger.isClose(getTransactionTitle())) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (GiftManger.isRedeem(getTransactionTitle())) {
            checkTipDataforSpin("");
            closeFavBottomSheet();
        } else {
            // Any title not matched above is turned into SALE. The txn code is not set in this
            // branch.
            setTransactionTitle("SALE");
            checkTipDataforSpin("");
        }
    }

    /**
     * Requires feeManager to be set, since its PDC text is read without a null check.
     */
    private void displayPDCPrompt(String formattedAmnt) {
        // Any open popup is dismissed first, so only one prompt is on screen at a time.
        if (popUpDialog != null && popUpDialog.isShowing())
            popUpDialog.dissmissDialog();
        popUpDialog = new PopUpDialog(this);
        String message = feeManager.getPDCTxt();
        popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.primary));
        popUpDialog.setPosButtonTxt(getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(false);
        // The dialog cannot be cancelled. Only OK or the timeout closes it, and both continue to
        // moveToNextScreen.
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                //Moving to next screen
                if (Utils.isLogRequired())
                    logCatList.append("PDC alert timeout. Moving to next screen.").append(", ");
                // A timeout proceeds exactly like OK, so this prompt delays the transaction but
                // never stops it.
                moveToNextScreen(formattedAmnt);
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                //Moving to next screen
                if (Utils.isLogRequired())
                    logCatList.append("PDC alert- action ok. Moving to next screen.").append(", ");
                moveToNextScreen(formattedAmnt);
            }

            // Negative and neutral buttons do nothing; the positive button is the only one used.
            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }


    /**
     * onDestroy_status is cleared before every navigation in this class.
     */
    private void intentsToCustomerSupport(final Context context) {
        onDestroy_status = false;
        startActivityForResult(new Intent(context, UISupportScreen.class), 2);
        closeFavBottomSheet();
    }

    private void intentsToRePrintReceipt(final Context context) {
        onDestroy_status = false;
        closeFavBottomSheet();
        TransactionManager transactionManager = new TransactionManager(context);
        // If REPRINT is password protected, the password screen opens with request code 4 instead
        // of the reprint screen.
        boolean passwordProtectionAvailable = transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "REPRINT");
        if (passwordProtectionAvailable)
            intentsToPasswordWithConstant(context, "REPRINT", "");
        else
            startActivityForResult(new Intent(context, UIReprintReceiptActivity.class), 2);
    }


    private void intentsToCustomerCopy() {
        onDestroy_status = false;
        startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);
    }

    private void intentsToNetworkPage(Context context) {
        try {
            onDestroy_status = false;
            // The wifi icon tag is cast to String and passed on as the NETWORK extra. A non-String
            // tag throws and lands in the catch.
            String network = (String) wifiIcon.getTag();
            Intent networkIntent = new Intent(context, UINetworkActivity.class);
            networkIntent.putExtra("NETWORK", network);
            startActivityForResult(networkIntent, 22);
            closeFavBottomSheet();
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }

    }

    private void intentsToVoidPage() {
        onDestroy_status = false;
        // Void is only offered while a network connection exists.
        if (Utils.isNetWorkConnected()) {
            TransactionManager transactionManager = new TransactionManager(context);
            boolean passwordProtectionAvailable = transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "VOID");
            if (passwordProtectionAvailable)
                intentsToPasswordWithConstant(context, "VOID", "");
            else
                startActivityForResult(new Intent(context, UIVoidScreen.class), 24);
        } else {
            // In spin mode an offline attempt sets spinAcceptFlag back to true, alongside the
            // toast.
            if (getSpinMode())
                preference.putBoolean("spinAcceptFlag", true);
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
        // The bottom sheet closes whether or not the void screen opened.
        closeFavBottomSheet();
    }

    /**
     * Extras depend on the runtime type of object. An empty string, as passed by the menu callers,
     * adds only the "Tittle" option.
     */
    private void intentsToPasswordWithConstant(Context context, String option, Object object) {
        onDestroy_status = false;
        closeFavBottomSheet();
        // In spin mode spinAcceptFlag is cleared before leaving for the password screen.
        if (getSpinMode())
            preference.putBoolean("spinAcceptFlag", false);
        Bundle bundle = new Bundle();
        if (object instanceof TransactionFetchModel) {
            TransactionFetchModel selectedTransactionData = (TransactionFetchModel) object;
            bundle.putSerializable("intentAdjustTip", selectedTransactionData);
            bundle.putBoolean("isFromBatchPage", false);
        }
        if (object instanceof BatchProfiles)
            bundle.putSerializable("intentBatchData", (BatchProfiles) object);
        // A List argument must be an ArrayList, because it is cast before being stored.
        if (object instanceof List)
            bundle.putSerializable("intentPreSaleData", (ArrayList) object);
        // Key strings, including the "Tittle" spelling, must match what MenuPasswordActivity
        // reads.
        bundle.putString("Tittle", option);
        Intent intent = new Intent(context, MenuPasswordActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 4);
    }


    private void intentsToTicketsScreen(Context context) {
        TransactionManager transactionManager = new TransactionManager(context);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
                    @Override
                    public void onDataReceive(TransactionInfo info) {
                        // The credit check uses the info delivered to this callback. The password
                        // check uses the transactionInfo field.
                        if (transactionManager.getInstance(context).isCreditEnabled(info)) {
                            boolean passwordProtectionAvailable = transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "TICKET");
                            if (passwordProtectionAvailable)
                                intentsToPasswordWithConstant(context, "TICKET", "");
                            else {
                                onDestroy_status = false;
                                Intent ticketIntent = new Intent(context, UITicketScreen.class);
                                startActivityForResult(ticketIntent, 7);
                            }
                        } else {
                            // The disabled-credit toast is posted with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Utils.isLogRequired())
                                        logCatList.append("isCreditEnabled:").append(transactionManager.getInstance(context).isCreditEnabled(info)).append(", ");
                                    Toast.makeText(context, getString(R.string.plsenablecreditinsteamtocontinue), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // The sheet closes after either branch, including the disabled-credit
                        // case.
                        closeFavBottomSheet();
                    }
                }
        );


    }

    // Opens the batch page when the batch holds transactions, otherwise tells the user there are none.
    private void checkForTransaction() {
        // context is cast to Activity for the loader, so it must be an Activity.
        final AlertDialog alertDialog = Utils.showLoader((Activity) context, getResources().getString(R.string.fetching_batch), getResources().getString(R.string.please_wait_msg));
        BatchManager.getBatchData(context, dao, new BatchCallBack() {
            @Override
            public void getData(Object object) {
                // Dismiss failures are logged and ignored so the batch result is still handled.
                try {
                    alertDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (NullPointerException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                // Every failure path below, including this catch, sets spinAcceptFlag to true in
                // spin mode.
                try {
                    if (object instanceof BatchProfiles) {
                        BatchProfiles batchdata = (BatchProfiles) object;
                        if (batchdata != null) {
                            int ica_txn_count = batchdata.getTotal_transactions();
                            // Null cash or alternate payment sections throw here and end in the
                            // parse-error toast.
                            int cp_txn_count = batchdata.getCash_payment().getCash_txn_count();
                            int ap_txn_count = batchdata.getAlter_payments().getAlter_txn_count();
                            // The batch page opens if any of card, cash or alternate counts is
                            // positive. Zero or negative counts in all three mean no transactions.
                            if ((ica_txn_count <= 0) && (cp_txn_count <= 0) && (ap_txn_count <= 0)) {
                                if (getSpinMode())
                                    preference.putBoolean("spinAcceptFlag", true);
                                Toast.makeText(context, getResources().getString(R.string.no_trans), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            intentToNewBatchPage(context, batchdata);
                        } else {
                            if (getSpinMode())
                                preference.putBoolean("spinAcceptFlag", true);
                            Toast.makeText(context, getResources().getString(R.string.no_trans), Toast.LENGTH_SHORT).show();
                        }
                    } else if (object instanceof Response) {
                        if (getSpinMode())
                            preference.putBoolean("spinAcceptFlag", true);
                        Response response = (Response) object;
                        if (response != null && response.errorBody() != null) {
                            // errorBody().string() consumes the body, so it can be read only once.
                            // Non-JSON content throws into the outer catch.
                            String errorBody = response.errorBody().string();
                            JSONObject reader = new JSONObject(errorBody);
                            // The server message is shown when present; otherwise a generic error
                            // is shown.
                            if (reader.has("message")) {
                                String message = reader.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(context, getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                    } else if (object instanceof String) {
                        if (getSpinMode())
                            preference.putBoolean("spinAcceptFlag", true);
                        String error = (String) object;
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (getSpinMode())
                            preference.putBoolean("spinAcceptFlag", true);
                        Toast.makeText(context, getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    if (getSpinMode())
                        preference.putBoolean("spinAcceptFlag", true);
                    Toast.makeText(context, getResources().getString(R.string.unabletoparseresponse), Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(exception));
                }
            }
        });
    }


    /**
     * Builds a spin report from the current batch. "Summary" sends card totals and
     * cash-plus-alternate totals. Any other reportType sends the daily per-transaction lists.
     */
    private void spinSendReports(String reportType) {
        Utils.logPrint('E', "spinSendReports reportType - " + reportType);
        // The dialog object is created on the calling thread but shown on the UI thread. It is
        // shown only while the activity is neither finishing nor destroyed.
        progressDialog = new ProgressDialog(context);
        runOnUiThread(() -> {
            if (context != null) {
                Utils.logPrint('I', "((Activity)context).isFinishing():::" + ((Activity) context).isFinishing());
                Utils.logPrint('I', "((Activity)context).isDestroyed():::" + ((Activity) context).isDestroyed());
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    progressDialog.initDialog(activity, context);
                }
            }
        });
        BatchManager.getBatchData(context, dao, new BatchCallBack() {
            @Override
            public void getData(Object batchData) {
                try {
                    // The progress dialog is closed before the batch data is examined, so it is
                    // dismissed on every outcome, including the error paths below.
                    runOnUiThread(() -> progressDialog.closeProgressDialog());
                    if (batchData instanceof BatchProfiles) {
                        BatchProfiles batchProfiles = (BatchProfiles) batchData;
                        int transactionCount = batchProfiles.getTotal_transactions();
                        int cashTxnCount = batchProfiles.getCash_payment().getCash_txn_count();
                        int altTxnCount = batchProfiles.getAlter_payments().getAlter_txn_count();
                        double totalBatch = batchProfiles.getBatch_total();

                        // The batch is reported if any one of the card, cash or alternate counts
                        // is positive. Only when all three are zero does the user get the
                        // no-transactions prompt.
                        if (transactionCount > 0 || cashTxnCount > 0 || altTxnCount > 0) {
                            ArrayList<BatchData> batchArrayList = new ArrayList<>(batchProfiles.getBatch_profiles());
                            // If the counts are positive but the profile list is empty, neither
                            // response is sent and no prompt is shown.
                            if (batchArrayList.size() > 0) {
                                if (reportType.equals("Summary")) {
                                    try {
                                        JSONObject jsonObjectDvPay = new JSONObject();
                                        jsonObjectDvPay.put("App", "DvPayLiteCredit");
                                        jsonObjectDvPay.put("SaleAmt", returnAmountByTransType(batchArrayList, "SALE"));
                                        jsonObjectDvPay.put("TrnsCnt", String.valueOf(getTransactionCount(batchArrayList)));
                                        jsonObjectDvPay.put("ReturnAmt", returnAmountByTransType(batchArrayList, "REFUND"));
                                        jsonObjectDvPay.put("VoidAmt", returnAmountByTransType(batchArrayList, "V.SALE"));
                                        jsonObjectDvPay.put("AuthAmt", returnAmountByTransType(batchArrayList, "PREAUTH"));
                                        jsonObjectDvPay.put("TicketAmt", returnAmountByTransType(batchArrayList, "TICKET"));
                                        jsonObjectDvPay.put("ReversalAmt", "0.00");
                                        jsonObjectDvPay.put("CashAdvanceAmt", "0.00");
                                        jsonObjectDvPay.put("TotalAmt", Utils.getFormattedDoubleNumber(totalBatch));

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("App", "DvPayLiteCashAlter");
                                        // SaleAmt and TotalAmt here are the raw double sum of the
                                        // cash and alternate totals, e.g. 10.0 + 5.5 = 15.5. They
                                        // are put as numbers, not passed through
                                        // Utils.getFormattedDoubleNumber like the card amounts.
                                        jsonObject.put("SaleAmt", batchProfiles.getCash_payment().getCash_payment_total()
                                                + batchProfiles.getAlter_payments().getAlter_payment_total());
                                        jsonObject.put("ReturnAmt", "0.00");
                                        jsonObject.put("VoidAmt", "0.00");
                                        jsonObject.put("TotalAmt", batchProfiles.getCash_payment().getCash_payment_total()
                                                + batchProfiles.getAlter_payments().getAlter_payment_total());

                                        localSpinConnector_obj.sendStatusSummaryResp((Activity) context, jsonObjectDvPay, jsonObject);
                                        // spinAcceptFlag is set back to true only after a summary
                                        // response has been handed to the connector. A
                                        // JSONException leaves it unchanged.
                                        preference.putBoolean("spinAcceptFlag", true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        JSONArray sales = new JSONArray();
                                        JSONArray cashandAmt = new JSONArray();
                                        double totalAmountAll = 0.00;
                                        // cash and alternate payments are numbered from 1, independent of the card sales
                                        int transNumber = 0;
                                        for (int i = 0; i < batchArrayList.size(); i++) {
                                            BatchData SalesList = batchArrayList.get(i);
                                            ArrayList<BatchDetailsData> mTransactionDetailsList = SalesList.getBatch_details();
                                            for (int j = 0; j < mTransactionDetailsList.size(); j++) {
                                                BatchDetailsData model = mTransactionDetailsList.get(j);
                                                JSONObject saleJSONObject = new JSONObject();
                                                // Parsing and re-printing the invoice number drops
                                                // leading zeros, e.g. "000123" is sent as "123". A
                                                // non-numeric invoice number throws, the catch below
                                                // shows the error prompt, and no daily response is
                                                // sent.
                                                saleJSONObject.put("NUM", String.valueOf(Integer.parseInt(model.getInvoiceNumber())));
                                                saleJSONObject.put("TransType", model.getType());
                                                saleJSONObject.put("Amt", Utils.getFormattedDoubleNumber(model.getAmount()));
                                                sales.put(saleJSONObject);
                                            }
                                        }
                                        // Assigns rather than adds, so the cash total replaces the
                                        // 0.00 start and the alternate-payment block below must
                                        // keep running after this one and use +=. With no cash
                                        // transactions the sum holds only alternate payments, e.g.
                                        // 0.00 + 7.50 = 7.50.
                                        if (cashTxnCount > 0) {
                                            totalAmountAll = batchProfiles.getCash_payment().getCash_payment_total();
                                            ArrayList<BatchOthersData> cashPaymentList = batchProfiles.getCash_payment().getData();
                                            for (int k = 0; k < cashPaymentList.size(); k++) {
                                                BatchOthersData otherSales2 = cashPaymentList.get(k);
                                                JSONObject otheruJSONObject2 = new JSONObject();
                                                otheruJSONObject2.put("NUM", transNumber + 1);
                                                otheruJSONObject2.put("TransType", "CASH");
                                                otheruJSONObject2.put("Amt", Utils.getFormattedDoubleNumber(otherSales2.getTotalAmount()));
                                                cashandAmt.put(otheruJSONObject2);
                                                transNumber += 1;
                                            }
                                        }
                                        if (altTxnCount > 0) {
                                            totalAmountAll += batchProfiles.getAlter_payments().getAlter_payment_total();
                                            ArrayList<BatchOthersData> altPaymentList = batchProfiles.getAlter_payments().getData();
                                            for (int k = 0; k < altPaymentList.size(); k++) {
                                                BatchOthersData otherSales1 = altPaymentList.get(k);
                                                JSONObject otheruJSONObject1 = new JSONObject();
                                                otheruJSONObject1.put("NUM", transNumber + 1);
                                                otheruJSONObject1.put("TransType", otherSales1.getTransactionType());
                                                otheruJSONObject1.put("Amt", Utils.getFormattedDoubleNumber(otherSales1.getTotalAmount()));
                                                cashandAmt.put(otheruJSONObject1);
                                                transNumber += 1;
                                            }
                                        }
                                        localSpinConnector_obj.sendStatusDailyResp((Activity) context, sales, cashandAmt, Utils.getFormattedDoubleNumber(totalBatch), Utils.getFormattedDoubleNumber(totalAmountAll));
                                        preference.putBoolean("spinAcceptFlag", true);
                                    } catch (Exception e) {
                                        Utils.logPrint('I', Utils.stackTraceToString(e));
                                        throwErrorMsgWithPrompt(getString(R.string.unabletoprocessreq), Utils.getEnStringResource(context, R.string.unabletoprocessreq));
                                    }
                                }
                            }
                        } else {
                            Utils.logPrint('I', "no txns in batch");
                            throwErrorMsgWithPrompt(UIAmountEntryScreen.this.getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans));
                        }
                    }
                } catch (Exception e) {
                    // Outside spin mode this failure only shows a toast. In spin mode it also sets
                    // spinAcceptFlag back to true.
                    if (BaseActivity.getSpinMode()) {
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                    Toast.makeText(context, getResources().getString(R.string.unabletoparseresponse), Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            }
        });

    }

    /**
     * Sums the summary amounts of every profile whose type matches, ignoring case. For example,
     * SALE entries of 10.00 and 5.25 in two profiles give 15.25 before formatting. When nothing
     * matches, the formatted zero is returned.
     */
    private String returnAmountByTransType(ArrayList<BatchData> arrayList, String type) {
        double amt = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            BatchData batchData = arrayList.get(i);
            if (batchData.getBatch_summary().size() > 0) {
                for (int j = 0; j < batchData.getBatch_summary().size(); j++) {
                    BatchSummaryData batchSummaryData = batchData.getBatch_summary().get(j);
                    if (batchSummaryData.getType().equalsIgnoreCase(type))
                        amt += batchSummaryData.getAmount();
                }
            }
        }
        return Utils.getFormattedDoubleNumber(amt);
    }

    /**
     * Adds up the per-profile transaction counts. An empty list gives 0.
     */
    private int getTransactionCount(ArrayList<BatchData> arrayList) {
        int count = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            BatchData batchData = arrayList.get(i);
            count += batchData.getTransaction_no();
        }
        return count;
    }

    /**
     * The sheet is closed before the fetch. Without a network connection no request is made. An
     * empty result shows the no-transactions toast instead of opening the screen.
     */
    private void checkTransactionForTipadjust(boolean passwordProtected) {
        closeFavBottomSheet();
        if (Utils.isNetWorkConnected()) {
            TipAdjustManager.getInstance().getTipAdjustDataFromServer(context, dao, response -> {
                if (response instanceof TransactionFetchModel) {
                    TransactionFetchModel commandTranFetchResp = (TransactionFetchModel) response;
                    if (!new ArrayList<>(commandTranFetchResp.getData()).isEmpty()) {
                        if (passwordProtected) {
                            intentsToPasswordWithConstant(context, "TIP ADJUST", commandTranFetchResp);
                        } else {
                            Intent intent = new Intent(context, UITipAdjustScreen.class);
                            intent.putExtra("intentAdjustTip", commandTranFetchResp);
                            // The result arrives in onActivityResult with request code 2.
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.no_trans_tip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.unabletoprocessreq), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * When the batch menu is password protected, the password flow receives the batch profiles
     * instead of the batch screen.
     */
    private void intentToNewBatchPage(Context context, BatchProfiles batchProfiles) {
        TransactionManager txnManager = new TransactionManager(context);
        if (txnManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "BATCH")) {
            intentsToPasswordWithConstant(context, "BATCH", batchProfiles);
        } else {
            Intent intent = new Intent(context, UIBatchDataActivity.class);
            intent.putExtra("intentBatch", batchProfiles);
            // The result arrives in onActivityResult with request code 26.
            startActivityForResult(intent, 26);
        }
    }


    /**
     * Three independent lookups each enable or dim one card. The cash card needs EBT enabled, and
     * missing transaction info dims it. A settlement answer that is not a Boolean counts as
     * disabled.
     */
    private void initFavouritesBottomSheet() {

        TransactionManager transactionManager = new TransactionManager(context);

        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {

                if (transactionInfo != null) {
                    if (transactionManager.getInstance(context).isEBTEnabled(transactionInfo)) {
                        setAlphaToView(true, cardCash, 1.0f);
                    } else {
                        setAlphaToView(false, cardCash, 0.4f);
                    }
                } else {
                    setAlphaToView(false, cardCash, 0.4f);
                }
            }
        });

        SettlementParamManager.isSettlementEnabled(activity, dao, new SettlementCallBack() {
            @Override
            public void getData(Object object) {
                if (object instanceof Boolean) {
                    settlementEnabled = (boolean) object;
                } else {
                    settlementEnabled = false;
                }
                setAlphaToView(settlementEnabled, cardBatch, settlementEnabled ? 1.0f : 0.4f);
            }
        });


        TipManager.getInstance().getTipDataFromDB(this, dao, new TipPageCallBack() {
            @Override
            public void getData(Object object) {


                // A result that is not a Tip leaves tipAdjustEnabled and the tip card as they
                // were.
                if (object instanceof Tip) {

                    Tip tip = (Tip) object;

                    if (TipManager.getInstance().tipIsAvailable(tip)) {
                        tipAdjustEnabled = true;
                        setAlphaToView(true, cardAdjustTip, 1.0f);
                    } else {
                        tipAdjustEnabled = false;
                        setAlphaToView(false, cardAdjustTip, 0.4f);
                    }
                }

            }
        });
    }


    /**
     * Alpha only changes the look. The boolean alone decides whether the view can be clicked,
     * focused, long-clicked or enabled. Callers pair true with 1.0 and false with 0.4.
     */
    private void setAlphaToView(boolean b, View viewToSet, float f) {
        viewToSet.setAlpha(f);
        viewToSet.setClickable(b);
        viewToSet.setFocusable(b);
        viewToSet.setLongClickable(b);
        viewToSet.setEnabled(b);
    }


    private void openFavBottomSheet() {
        // Only acts when the sheet is not already expanded. In spin mode a slide listener is added
        // on every such open. spinAcceptFlag is cleared before expanding.
        if (favSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            if (getSpinMode()) {
                favSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View view, int i) {
                    }

                    @Override
                    public void onSlide(View view, float v) {
                        Utils.logPrint('I', "onSlide expand Second:" + v);
                        if (v == 0)
                            SpinAcceptFlag(true);
                        else
                            SpinAcceptFlag(false);
                    }
                });
                if (preference != null) {
                    Utils.logPrint('I', "onSlide outside EXPANDED First:");
                    preference.putBoolean("spinAcceptFlag", false);
                }
            }
            favSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        }

    }

    /**
     * Only acts on an expanded sheet. Unlike opening, this path sets spinAcceptFlag to true
     * without checking spin mode, and it also stops the screen timeout thread.
     */
    private void closeFavBottomSheet() {
        if (favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            favSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            favSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View view, int i) {
                }

                @Override
                public void onSlide(View view, float v) {
                    if (v == 0)
                        SpinAcceptFlag(true);
                    else
                        SpinAcceptFlag(false);
                }
            });
            SpinAcceptFlag(true);
            stopScreenTimeOutThread();
        }
    }

    private void SpinAcceptFlag(boolean b) {
        Utils.logPrint('I', "onSlide outside SpinAccept Flag:" + b);
        preference.putBoolean("spinAcceptFlag", b);
    }

    @Override
    public void onBackPressed() {
        checkBottomSheetsAreClosed();
    }

    /**
     * Back first collapses an expanded sheet. The activity finishes only when the sheet is not
     * expanded.
     */
    private void checkBottomSheetsAreClosed() {
        if (favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            favSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.logPrint('I', "amountEntry-ON-DESTROY");
        try {
            Utils.logPrint('I', "onDestroy_status" + onDestroy_status);
            // When the static onDestroy_status is true, the timer and spin-server cleanup is
            // skipped, but the battery receiver below is still unregistered.
            if (!onDestroy_status) {
                if (networkTimer != null) {
                    networkTimer.cancel();
                    networkTimer = null;
                }
                if (getSpinMode()) {
                    isActivityDestroyed = true;
                    localSpinConnector.get().stopServer();
                    if (context != null && context instanceof UIAmountEntryScreen) {
                        // spinBypassFlag keeps spinAcceptFlag from being reset to true on destroy.
                        if (!spinBypassFlag) {
                            Utils.logPrint('I', "spin accept flag true");
                            preference.putBoolean("spinAcceptFlag", true);
                        }
                    }
                }
            }
            if (batteryLevelReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That exception is caught below, and batteryLevelReceiver is then
                // left non-null.
                unregisterReceiver(batteryLevelReceiver);
                Utils.logPrint('E', "battery--un-REGISTER");
                batteryLevelReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
        MyApplication.activityPaused();
        // spinAcceptFlag is cleared whenever this screen leaves the foreground.
        preference.putBoolean("spinAcceptFlag", false);
        if(pairingEnabledDialog != null)
            pairingEnabledDialog.closePinpadInstructions();

        // The unregister calls are wrapped because unregistering a receiver that is not registered
        // throws IllegalArgumentException. An exception stops the remaining calls in this block.
        try {
            unRegisterInterNetBroadcast();
            unRegisterBatteryReceiver();
            unRegisterLocalBroadcastReceiver();
            enableTagEditTextLayout(false);
        } catch (IllegalArgumentException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logPrint('I',"onResume:::amount");

        Utils.logPrint('I',"UIamount entry screen callBack timer"+preference.getString("SPIN_MODE",""));
        Utils.logPrint('I',"UIamount spin mode"+preference.getString("SPIN_MODE",""));
         // context has to be set before the DAO lookup and the background task below, which both
         // use it.
         context =UIAmountEntryScreen.this;
       isPinpadRequestSend = false;
        isActivtyForeGround = true;
        isIntentCalled=false;
        onDestroy_status=true;
        isReversal=false;
        Constants.CARD_ENTRY_SCREEN=false;
        click_singleActivity=false;
        isSettingSelected=false;
        // preference may still be null on the first resume, so this write is skipped until it is
        // created below.
        if (preference!=null)
        preference.putBoolean("appUploadAvailableSkipMultipleCall",false);
        // The strong field keeps the connector alive for the whole activity lifetime; the weak
        // reference alone would not.
        if(localSpinConnector_obj==null){
            localSpinConnector_obj=new LocalSpinConnector();
            localSpinConnector=new WeakReference<LocalSpinConnector>(localSpinConnector_obj);
        }
        if(null!=preference) {
            // SPIN_MODE "1" or "2" allows spin acceptance; any other value leaves spinAcceptFlag
            // as stored.
            if(preference.getString("SPIN_MODE", "").equalsIgnoreCase("1")||
                    preference.getString("SPIN_MODE", "").equalsIgnoreCase("2")){
                Utils.logPrint('I',"spin accept flag true");
                preference.putBoolean("spinAcceptFlag",true);
            }
        }
        else {
            preference =new CommonAppPreference(UIAmountEntryScreen.this);
            if(preference.getString("SPIN_MODE", "").equalsIgnoreCase("1")||
                    preference.getString("SPIN_MODE", "").equalsIgnoreCase("2")){
                Utils.logPrint('I',"spin accept flag true");
                preference.putBoolean("spinAcceptFlag",true);
            }

        }

        if(dao==null) {
            dao = AppDatabase.getDatabase( context).dao();
        }
        // IS_ELEGANT is only ever set to true here and is never reset on later resumes.
        String fontFeelSaved = FeelHelper.getFeelPreference(context,"Bold");
        if (Utils.checkStringValue(fontFeelSaved) && fontFeelSaved.equalsIgnoreCase("ELEGANT")){
            Constants.IS_ELEGANT = true;
        }
        checkIntegrationSectionHasChanges();
        initTimerDB();
        TimerHeartBeat.getInstance().sendTimerHeartBeat(activity,dao,false);
        // clear_amt is true only when split_mode_enable_app is exactly "1".
        if(null!=preference && preference.getString("split_mode_enable_app","").equals("1")) {
            clear_amt = true;
        }else {
            clear_amt = false;
        }
        Utils.logPrint('I',"vcsrd:::"+getReversal());
        Utils.logPrint('I',"vcsrd::isPinPadLocalTransaction:::"+isPinPadLocalTransaction);
        setTxnFlagId("");
        if(!isKeyStatus()){
            //check status of key
            getKeyStatus();
        }
        // SigService starts only when no reversal is pending and the pin pad is not acting as
        // master for this flow. Otherwise the reversal counter is cleared to 0 instead, so the
        // next resume can start the service.
        if((getReversal() == 0) && ((!getPinPadMode()) || (!Utils.isPinPadMaster(Utils.getModel(),context)||isPinPadLocalTransaction))){
            Utils.logPrint('I',"vcsrd:::---");
            // Cleared here so a local pin pad transaction lets the service start on this resume
            // only.
            isPinPadLocalTransaction = false;
            try {
                Intent sigService = new Intent(context, SigService.class);
                context.startService(sigService);
            }catch (Exception e){
                Utils.logPrint('E',Utils.stackTraceToString(e));
            }

        }else{
            Utils.logPrint('I',"sig service enable");
            setReversal(0);

        }
        setTagValues();

        // The default is true, so tags are cleared on resume only when saveTagForEachTxn is
        // explicitly false.
        if (!preference.getBoolean("saveTagForEachTxn",true)){
            clearTagBuffer();
            clearTagValueFromView();
        }
        enableTagEditTextLayout(false);

        // The parameter and profile reads go through the DAO off the main thread. Every view
        // change from here is posted back with runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //do background activity

                if (Utils.isPinPadSlave(context)) {
                    preference.putBoolean("spinAcceptFlag",true);
                }

                Utils.logPrint('I',"paramUpdate::::"+paramUpdate);
                boolean isParamAvailable = BLParam.getParamAvailableFlag(dao);
                Utils.logPrint('I',"paramUpdate::::2"+paramUpdate);
                deviceProfile = dao.getDeviceProfile();
                Utils.logPrint('I',"paramUpdate::::3"+paramUpdate);
                screenTimer = dao.getScreenTimer();
                Utils.logPrint('I',"paramUpdate::::4"+paramUpdate);
                syncDateTime = dao.getHeartBeatTime();
                AmountManager.getInstance().setTpn(context, deviceProfile);
                AsosParamManager.getInstance().isSuccessLogEnabled("SuccessTxnLog", screenTimer);
                Utils.logPrint('I',"paramAvailable::::"+isParamAvailable);
                // If parameters are missing and no update is running, the user is sent to the
                // parameter update screen. Receiver registration, spin setup and device checks are
                // then skipped for this resume.
                if (!isParamAvailable && !paramUpdate) {
                    runOnUiThread(() -> {
                        Toast.makeText(context, context.getResources().getString(R.string.param_not_available_try_to_download), Toast.LENGTH_SHORT).show();
                        Utils.openParamUpdateScreen(context);
                    });
                } else {
                    try {
                        registerLocalBroadcastReceiver();
                        MyApplication.activityResumed();
                        // Spin setup runs when spin is neither bypassed nor asleep, or when the
                        // pin pad is enabled. A pin pad slave still in sleep mode, or a running
                        // parameter update, skips only the layout setup.
                        if (((!spinBypassFlag && !isSleepMode) || getPinPadEnabled())){
                            if ((!Utils.isPinPadSlave(context) || !isSleepMode) && !paramUpdate) {
                                Utils.logPrint('I',"UIamount entry screen onResume");
                                setUpSpinLayout("IDle/onResume/T-101");
                            }
                            isSleepMode=false;
                        }
                        if (getSpinMode()){
                            if (!isSleepMode)
                                isSleepMode=false;
                        }
                        checkForDeviceModel();
                        // Registration is skipped once batteryLevelReceiver holds an instance.
                        if (batteryLevelReceiver == null) {
                            registerReceiver(getBatteryLevelReceiverInstance(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                            initBatteryPowerListener();
                        }
                    } catch (Exception et) {
                        Utils.logPrint('E', Utils.stackTraceToString(et));
                    }

                }
            }
        });
    }

    /**
     * Starts a pending-transaction check and print through StatusCheckManager, lazily creating the
     * manager, context, database and DAO it needs.
     */
    private void checkPendingTxnAndPrint(boolean isTXNStatus) {
        Utils.logPrint('I',"isRecheckReversal amount:::"+isTXNStatus);
        Utils.logPrint('I',"isStatusCheckStarted:::"+isStatusCheckStarted);
        Utils.logPrint('I',"requestSendingToSlave:::"+requestSendingToSlave);
        Utils.logPrint('I',"isAmountEntry visible:::"+MyApplication.isActivityVisible());
        // Status checks run only while the activity is visible. When it is hidden,
        // isStatusCheckStarted is cleared so the next visible call can start one.
        if(MyApplication.isActivityVisible()) {
            if (!isStatusCheckStarted && !requestSendingToSlave) {
                // Set before the check starts so reentrant calls fall into the else branch; this
                // method never clears it while visible.
                isStatusCheckStarted = true;
                if (statusCheckManager == null) {
                    statusCheckManager = new StatusCheckManager();
                }
                if (context == null)
                    context = UIAmountEntryScreen.this;
                if (database == null)
                    database = AppDatabase.getDatabase(context);
                if (dao == null)
                    dao = database.dao();
                // The listener must be set before the check starts so its final status reaches
                // this activity.
                statusCheckManager.setOnClearDataListener(this);
                statusCheckManager.checkPendingTxnAndPrint(isTXNStatus, context, database, dao);
            }else{
                Utils.logPrint('I',"requestSendingToSlave ELSE:::"+requestSendingToSlave+" : isReversal : "+isReversal);
            }
        }else{
            isStatusCheckStarted=false;
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        Utils.logPrint('I',"onStop Amnt entry");

    }



    /**
     * Non-WizarPOS devices always show the wifi icon and listen for connectivity changes. A
     * WizarPOS device outside spin and pin pad modes gets a single status read with no listener.
     */
    private void checkForDeviceModel() {
        if (!Utils.isWizorPOSModel(Utils.getModel())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wifiIcon.getVisibility() == View.GONE) {
                        wifiIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            registerInternetListeners();
        } else {
            if (!getSpinMode() && !getPinPadMode()) {
                String connectStatus = new ConnectivityListener().getConnectivityInstance(context);
                if (Utils.checkStringValue(connectStatus) && connectStatus.equalsIgnoreCase("NO-INTERNET")) {
                    updateNoInternetStatusToUI();
                } else {
                    updateNetworkStatusToUI(connectStatus);
                }
            } else {
                registerInternetListeners();
            }
        }
    }

    /**
     * Each call builds and registers a new receiver and overwrites internetEventReceiverAmount.
     */
    private void registerInternetListeners() {
        Utils.logPrint('I',"listenForInternet");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        internetEventReceiverAmount = new InternetEventReceiver();
        internetEventReceiverAmount.setInternetEventListener(new InternetEventListener() {
            @Override
            public void onNetworkConnected(String networkStatus) {
                setDeviceNetworkMode(networkStatus);
                // Counts connect events since the last disconnect; the value is reset to 0 below
                // and appended to the spin flow tag.
                connectionCounter++;
                updateNetworkStatusToUI(networkStatus);
                if (pairingEnabledDialog != null && pairingEnabledDialog.isShowing()) {
                    pairingEnabledDialog.updateIPAddress();
                }
            }

            @Override
            public void onNetworkNotConnected() {
                setDeviceNetworkMode("");
                connectionCounter=0;
                updateNoInternetStatusToUI();
            }
        });
        registerReceiver(internetEventReceiverAmount, intentFilter);
    }

    /**
     * Updates the network icon and spin text, then starts at most one pending-transaction check
     * per resume.
     */
    private void updateNetworkStatusToUI(final String networkStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A status other than MOBILE, ETHERNET or WIFI leaves the icon unchanged. A null
                // status makes the String switch throw.
                switch (networkStatus) {
                    case "MOBILE":
                        // Only a mobile connection turns off the automatic time zone.
                        Utils.disableAutomaticTimeZone(context);
                        wifiIcon.setTag("MOBILE");
                        wifiIcon.setImageResource(R.drawable.ic_internet);
                        // Network details are pushed only for spin type 1 or pin pad mode, and not
                        // while the pending check is in progress.
                        if(((getSpinMode()&&getSpinType().equalsIgnoreCase("1"))||(getPinPadMode()))&&!isReversal)
                            updateNetworkDetails("MOBILE");
                        break;

                    case "ETHERNET":
                        wifiIcon.setTag("ETHERNET");
                        wifiIcon.setImageResource(R.drawable.ic_ethernet_teal);
                        if(((getSpinMode()&&getSpinType().equalsIgnoreCase("1"))||(getPinPadMode()))&&!isReversal)
                            updateNetworkDetails("ETHERNET");
                        break;
                    case "WIFI":
                        wifiIcon.setTag("WIFI");
                        wifiIcon.setImageResource(R.drawable.ic_wifi);
                        if(((getSpinMode()&&getSpinType().equalsIgnoreCase("1"))||(getPinPadMode()))&&!isReversal)
                            updateNetworkDetails("WIFI");
                        break;
                }
                Utils.logPrint('I',"network ----CONNECTED--" + networkStatus);
                // The spin network type and IP are recorded only when empty, so the first
                // connection's values are kept.
                if(!Utils.checkStringValue(BaseActivity.getSpinNetworkType())){
                    BaseActivity.setSpinNetworkType(networkStatus);
                }
                if(!Utils.checkStringValue(BaseActivity.getSpinIp())){
                    BaseActivity.setSpinIp(Utils.getIpAddress(context));
                }
                if (getSpinMode()&&!getPinPadMode()) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        spinMsgTxt.setText(getString(R.string.listenfortxn));
                        dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                    }
                    if(getSpinType().equalsIgnoreCase("2")) {
                        spinMsgTxt.setText(getString(R.string.listenfortxn));
                        dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                            // Spin type 2 reconnects only when a spin IP is stored, it differs
                            // from this device's IP, and the connector is down. The flow tag
                            // carries the connect count, e.g. "IDLE/UNetworkStatusToUI/T-107-3"
                            // after the third connect since the last drop.
                            if(Utils.checkStringValue(BaseActivity.getSpinIp())&&!getSpinIp().equalsIgnoreCase(Utils.getIpAddress(context))) {
                                if(!LocalSpinConnector.isConnected()) {
                                    String flow="IDLE/UNetworkStatusToUI/T-107"+"-"+connectionCounter;
                                    processSpinConnection(flow);
                                }
                            }
                    }
                }
                if(getPinPadMode()&& Utils.isPinPadSlave(context)){
                    spinMsgTxt.setText(getString(R.string.listenfortxn));
                    dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                }
                Utils.logPrint('I',"onnetwork calling");
                Utils.logPrint('I',"isReversal:::" +isReversal+"process data"+LocalSpinConnector.isProcessStarted);
                if(!isReversal){
                    String statusConnect = new ConnectivityListener().getConnectivityInstance(context);
                    if (Utils.checkStringValue(statusConnect) && !statusConnect.equalsIgnoreCase("NO-INTERNET")) {
                        Utils.logPrint('I',"onnetwork calling---" + LocalSpinConnector.isProcessStarted);
                        // isReversal doubles as a one-shot guard. Once the pending-transaction
                        // check has been started, later connect events skip it until onResume sets
                        // the flag back to false, so repeated network callbacks trigger at most
                        // one check per resume.
                        if(!isReversal && !LocalSpinConnector.isProcessStarted){
                            isReversal=true;//used for manage duplicate offline call while both network is available
                            //for pending request/printing
                            if(Utils.isPrinterHardwareEnabled(Utils.getModel())){
                                if(Utils.isPrintRequired()){
                                    initialisePrintThread();
                                }else {
                                    checkPendingTxnAndPrint(false);
                                }
                            }else {
                                checkPendingTxnAndPrint(false);
                            }
                        }
                    }
                }
            }
        });

        // This runs on the calling thread, not in the posted runnable, and repeats on every
        // connected update while the "crashLog" preference is non-empty.
        String crashLog=isCrashLogAvailable();
        if(Utils.checkStringValue(crashLog)){
            //send request to server
            AsosManager.getInstance().sendCrashLog(this,crashLog,dao);
        }
    }

    private String isCrashLogAvailable() {

        return preference.getString("crashLog","");
    }

    private void updateNoInternetStatusToUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifiIcon.setTag("NO-INTERNET");
                wifiIcon.setImageResource(R.drawable.ic_no_internet);
                Utils.logPrint('I',"network ----NOT-CONNECTED--");
                // In spin mode the idle text switches to waiting for network, with red dots.
                if (BaseActivity.getSpinMode()) {
                    spinMsgTxt.setText(getString(R.string.waitfornetwork));
                    dotProgress.setmDotColor(getResources().getColor(R.color.red));
                }
            }
        });
    }

    /**
     * Compares the stored spin network type and IP with the current ones. If the stored type is
     * empty, nothing is stored and no dialog is shown.
     */
    private void updateNetworkDetails(final String networkType) {
        // Only one dialog at a time: any showing dialog is dismissed and the field is replaced.
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        popUpDialog = new PopUpDialog(this);
        popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white),
                getResources().getColor(R.color.primary));
        popUpDialog.setPosButtonTxt(
                getString(R.string.ok), getResources().getColor(R.color.white),
                getResources().getColor(R.color.primary));
        popUpDialog.setAlertBackgroundColor(
                getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1002);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(false);
        // Not cancellable, so the user must press OK to close it.
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Re-stores the network data with the IP read at click time, which may differ from
                // when the dialog opened.
                insertSpinNetworkData(networkType);
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        Utils.logPrint('I', "networktype:::" + getSpinNetworkType());
        Utils.logPrint('I', "getSpinIp:::" + getSpinIp());
        // Same network type: the new IP is stored and reported only when a stored IP exists and
        // differs from the current one, ignoring case.
        if (Utils.checkStringValue(getSpinNetworkType()) && getSpinNetworkType()
                .equalsIgnoreCase(networkType)) {
            if (Utils.checkStringValue(getSpinIp()) && !getSpinIp().equalsIgnoreCase(
                    Utils.getIpAddress(context))) {
                insertSpinNetworkData(networkType);
                // Pin pad mode asks for re-pairing; the other mode asks for registration in the
                // cash register.
                if (getPinPadMode()) {
                    popUpDialog.setContent(getResources().getString(
                                    R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                    context) + ". " + getResources().getString(
                                    R.string.kindly_unpair_and_re_pair_master_pinpad_device),
                            getResources().getColor(R.color.black),
                            getResources().getColor(R.color.white));
                } else {
                    popUpDialog.setContent(getResources().getString(
                                    R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                    context) + ". " + getResources().getString(
                                    R.string.kindly_register_the_same_in_cash_register),
                            getResources().getColor(R.color.black),
                            getResources().getColor(R.color.white));
                }
                popUpDialog.showPopUpDialog();
            }
        } else if (Utils.checkStringValue(getSpinNetworkType()) && !getSpinNetworkType()
                .equalsIgnoreCase(networkType)) {
            insertSpinNetworkData(networkType);
            if (getPinPadMode()) {
                popUpDialog.setContent(getResources().getString(
                                R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                context) + ". " + getResources().getString(
                                R.string.kindly_unpair_and_re_pair_master_pinpad_device),
                        getResources().getColor(R.color.black),
                        getResources().getColor(R.color.white));
            } else {
                popUpDialog.setContent(getResources().getString(
                                R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                context) + ". " + getResources().getString(
                                R.string.kindly_register_the_same_in_cash_register),
                        getResources().getColor(R.color.black),
                        getResources().getColor(R.color.white));
            }
            popUpDialog.showPopUpDialog();
        }
    }

    /**
     * Reads the device IP at call time, so each call stores the current address.
     */
    private void insertSpinNetworkData(String networkType) {
        setSpinIp(Utils.getIpAddress(context));
        setSpinNetworkType(networkType);
    }

    /**
     * The field is nulled after unregistering, so a second call does nothing. This avoids
     * unregisterReceiver throwing for a receiver that is not registered.
     */
    public void unRegisterInterNetBroadcast() {
        if (internetEventReceiverAmount != null) {
            Utils.logPrint('I', "internet--instance--destroyed");
            unregisterReceiver(internetEventReceiverAmount);
            internetEventReceiverAmount = null;
        }
    }

    public void unRegisterBatteryReceiver() {
        if (batteryLevelReceiver != null) {
            Utils.logPrint('I', "battery--instance--destroyed");
            // The field is non-null here, so this returns the existing receiver and does not
            // create a new one.
            unregisterReceiver(getBatteryLevelReceiverInstance());
            batteryLevelReceiver = null;
        }

    }

    /**
     * Lazily creates the receiver once and reuses it until it is unregistered.
     */
    private BatteryLevelReceiver getBatteryLevelReceiverInstance() {
        if (batteryLevelReceiver == null) {
            Utils.logPrint('I', "battery getBatteryLevelReceiverInstance init");
            batteryLevelReceiver = new BatteryLevelReceiver();
        }
        return batteryLevelReceiver;
    }

    /**
     * Does nothing unless the receiver was already created. getBatteryLevelReceiverInstance must
     * run first.
     */
    private void initBatteryPowerListener() {
        if (batteryLevelReceiver != null) {
            batteryLevelReceiver.setBatteryEventListener(
                    new BatteryEventListener() {
                        @Override
                        public void onBatteryStatus(BatteryInfo batteryInfo) {
                            int battPerc = batteryInfo.getBatteryLevel();
                            if (!batteryInfo.isCharging()) {
                                // Alerts at 5 percent or less, and only while not charging.
                                if (battPerc < 6) {
                                    // Avoids stacking a second alert; the flag is set only when
                                    // the alert is shown.
                                    if (!batteryAlertDialog
                                            .isDialogShowing()) {
                                        isLowBattery = true;
                                        batteryAlertDialog.showPopUpDialog();
                                    }
                                } else {
                                    isLowBattery = false;
                                    batteryAlertDialog.dismissDialog();
                                }
                            } else {
                                isLowBattery = false;
                                batteryAlertDialog.dismissDialog();
                            }
                        }
                    }
            );
        }
    }

    private void setScreenDefault() {
        requestSendingToSlave = false;
        setToDefault();
        // Set to true before the print and pending-transaction check, so later calls skip them
        // until the flag is cleared again.
        if (!isReversal) {
            isReversal = true;
            if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                if (Utils.isPrintRequired()) {
                    initialisePrintThread();
                } else {
                    checkPendingTxnAndPrint(false);
                }
            } else {
                checkPendingTxnAndPrint(false);
            }
        }
        uploadAppTrackLogs();
    }

    /**
     * Item preferences and the cash and card totals are cleared for every result, before
     * dispatching on the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('I', "AmountEntry onActivityResult:requestCode:" + requestCode + ":resultCode:" + resultCode);
        ItemListManager.getInstance().clearItemsPreferenceValues(context);
        cashTotalAmount = "";
        cardTotalAmount = "";
        BaseActivity.setTotalCashAmount(null);
        BaseActivity.setCardTotalAmount(null);
        switch (requestCode) {
            case 2:
            case 3:
                onActivityResultCallback();
                spinBypassFlag = false;
                // In pin pad mode without spin mode, no abort message is shown. Otherwise a
                // missing or false spinAcceptFlag shows it.
                if (!getSpinMode() && getPinPadMode()) {
                    //Do nothing
                } else if (preference != null &&
                        !preference.getBoolean("spinAcceptFlag", false)) {
                    throwErrorMsg(getString(
                                    R.string.txnaborted),
                            Utils.getEnStringResource(context,
                                    R.string.txnaborted), false);
                }

                if (getTransactionTitle().equalsIgnoreCase("TICKET")) {
                    clearTicketMode();
                    amountEntryEdt.setText("0.00");
                    amountEntryEdt.requestFocus();
                }

                if (resultCode == 0) {
                    Utils.logPrint('I', "setToDefault:::ACTIVITY_BACK");
                    setToDefault();
                } else if (resultCode == 1) {
                    Utils.logPrint('I', "activity close");
                    // A pin pad master resets the screen at once. Other modes reset it in the
                    // upload task's onPostExecute.
                    if (getPinPadMode() && Utils.isPinPadMaster(Utils.getModel(), context)) {
                        setToDefault();
                    } else {
                        Utils.logPrint('I', "Sign upload from onActivityResult");
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                uploadTransactionData();
                            }
                        });
                    }
                    // Split mode "0" makes menu group 0 non-checkable.
                    if (preference != null && preference.getString("split_mode_enable_app", "").equals("0")) {
                        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);

                    }
                } else if (resultCode == 4) {
                    // Expects data to carry "pinpadCashTransaction" for this result code.
                    intentsToCashPagePinpad((CashTransaction) data.getSerializableExtra(
                            "pinpadCashTransaction"));
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            uploadTransactionData();
                        }
                    });
                }
                break;

            case 4:
                onActivityResultCallback();
                if (resultCode == 6) {
                    adaptToRefundMode();
                } else if (resultCode == 11) {
                    setEditTxtDefaultValue();
                    closeFavBottomSheet();
                    openMenuList();
                } else if (resultCode == 12) {
                    adaptToPreAuthMode();
                } else if (resultCode == 13) {
                    Intent intent = new Intent(context, UITicketScreen.class);
                    startActivityForResult(intent, 7);
                } else if (resultCode == 5) {
                    if (spinBackIcon.isEnabled()) {
                        spinBypassFlag = false;
                        setToDefault();
                        Utils.logPrint('I', "UIamount onActivity result PASSWORD_ACTIVITY_CANCEL setUpSpinLayout");
                    }
                } else if (resultCode == 0) {
                    Utils.logPrint('I', "password:::data closing");
                    isSettingSelected = false;
                    // Transaction details are kept while the reversal value is non-zero.
                    if (BaseActivity.getReversal() == 0) {
                        clearTransactionDetails();
                    }
                    closeFavBottomSheet();
                    if (spinBackIcon.isEnabled()) {
                        spinBypassFlag = false;
                        setToDefault();
                        Utils.logPrint('I', "UIamount onActivity result ACTIVITY_BACK setUpSpinLayout");
                    }
                } else if (resultCode == 1) {
                    Utils.logPrint('I', "password:::data closing");
                    isSettingSelected = false;
                    if (BaseActivity.getReversal() == 0) {
                        clearTransactionDetails();
                    }
                    if (spinBackIcon.isEnabled()) {
                        spinBypassFlag = false;
                        setToDefault();
                        Utils.logPrint('I', "UIamount onActivity result ACTIVITY_CLOSE setUpSpinLayout");
                    }
                } else if (resultCode == 14) {
                    showConfirmationDialog(getResources().getString(R.string.dialog_confirmation), getResources().getString(R.string.spinbypassmsg));
                }
                break;
            case 7:
                onActivityResultCallback();
                if (resultCode == 23) {
                    clearTicketMode();
                    amountEntryEdt.setText("0.00");
                    amountEntryEdt.requestFocus();
                } else if (resultCode == 1) {
                    clearTicketMode();
                    amountEntryEdt.setText("0.00");
                    amountEntryEdt.requestFocus();
                }

                // The amount is applied only if valid, but the RRN, app code and ref id are copied
                // even when null. Ticket mode is entered even without data.
                if (resultCode == 8) {
                    if (data != null) {
                        String amount = data.getStringExtra("TICKET_AMOUNT");
                        String rrnCode = data.getStringExtra("RRNCODE");
                        String appCode = data.getStringExtra("appCode");
                        String refId = data.getStringExtra(SpinConstants.refId);

                        if (Utils.isValidAmount(amount)) {
                            amountEntryEdt.setText(amount);
                            amountEntryEdt.requestFocus();
                        }
                        ticketModeRRN = rrnCode;
                        ticketModeAppCode = appCode;
                        ticketModeRefId = refId;
                        setRRNofPreauth(rrnCode);
                        setRRNCode(rrnCode);
                        setAppCode(appCode);
                        setSpinRefId(refId);
                        if (data.hasExtra("selectedTicketTxn")) {
                            selectedTicketTxn = (Transaction) data.getSerializableExtra("selectedTicketTxn");
                        }
                    }
                    adaptToTicketMode();
                } else if (resultCode == 9) {
                    Utils.logPrint('I', "TICKET_ACTIVITY_CLOSE::::setToDefault");
                    setToDefault();
                }
                break;
            // Only the back result runs the reset callback. Result 1 forwards the amount and
            // removal flags to sendReq without resetting.
            case 9:
                if (resultCode == 0) {
                    Utils.logPrint('I', "setToDefault:::PINPAD_ACTIVITY_BACK");
                    onActivityResultCallback();
                    setToDefault();
                } else if (resultCode == 1) {
                    if (data != null) {
                        boolean local_tax_removed = data.getBooleanExtra("LOCAL_TAX_REMOVED", false);
                        boolean fee_removed = data.getBooleanExtra("FEE_REMOVED", false);
                        boolean state_tax_removed = data.getBooleanExtra("STATE_TAX_REMOVED", false);
                        String req_amount = data.getStringExtra("PINPAD_REQ_AMOUNT");
                        sendReq(req_amount, fee_removed, local_tax_removed, state_tax_removed);
                    } else {
                        Utils.logPrint('E', "PINPAD ACTIVITY CODE-" + resultCode);
                    }
                }

                break;
            // The reset callback is not run here; only results 27 and 28 send the post-settlement
            // heartbeat.
            case 26:
                if (resultCode == 27 ||
                        resultCode == 28) {
                    sendHBAfterSettlement();
                }
                break;
            case 24:
                onActivityResultCallback();
                if (resultCode == 1) {
                    uploadTransactionData();
                }
                break;

            // Any other request code resets the flags and the screen.
            default:
                onActivityResultCallback();
                setToDefault();
                break;
        }
    }

    private void enableSpinBypassIcon(boolean isVisible) {
        try {
            if (spinBypassLinear != null) {
                spinBypassLinear.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            Utils.stackTraceToString(ex);
        }
    }

    /**
     * Resets the per-transaction flags after any returning screen. It must run before setToDefault
     * in the branches that call both, so the flags and preference are fresh.
     */
    private void onActivityResultCallback() {
        isPinpadRequestSend = false;
        isIntentCalled = false;
        connDiscStatus = false;
        isReversal = false;
        Constants.CARD_ENTRY_SCREEN = false;
        click_singleActivity = false;

        if (context != null) {
            preference = new CommonAppPreference(context);
        }
        // The strong reference in localSpinConnector_obj keeps the weakly referenced connector
        // from being collected while this activity holds it.
        if (localSpinConnector == null) {
            localSpinConnector_obj = new LocalSpinConnector();
            localSpinConnector = new WeakReference<>(localSpinConnector_obj);
        }
        // Falls back to this activity as the context so the database lookup gets a usable context.
        if (dao == null) {
            if (context == null) {
                context = this;
            }
            dao = AppDatabase.getDatabase(context).dao();
        }
        deleteTranceno();
        Utils.logPrint('I', "trace no");

        slideUpBottomNavigationPanel();
        setTagValues();
        // Defaults to keeping tags. Tags are cleared only when the preference is explicitly false.
        if (!preference.getBoolean("saveTagForEachTxn", true)) {
            clearTagBuffer();
            clearTagValueFromView();
        }
        enableTagEditTextLayout(false);
        uploadAppTrackLogs();
    }

    /**
     * Clears the local log buffers, then hands any signature or customer copy logs to the tracking
     * manager. The customer copy logs are merged in only when both signature buffers are
     * non-empty; otherwise they are sent on their own.
     */
    private void uploadAppTrackLogs() {
        UICardPresentScreen.clearLogs();
        if (logCatList != null && logCatList.length() > 0) {
            logCatList.delete(0, logCatList.length());
        }
        if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
            txnFlowLogList.delete(0, txnFlowLogList.length());
        }
        StringBuilder logCatBuffer;
        StringBuilder txnFlowLogBuffer;
        StringBuilder customerLogCatBuffer;
        StringBuilder customerTxnFlowLogBuffer;
        // These are the static buffers themselves, not copies, so the appends below also change
        // what those screens hold.
        logCatBuffer = UISignatureScreen.logCatList;
        txnFlowLogBuffer = UISignatureScreen.txnFlowLogList;
        customerLogCatBuffer = UICustomerCopyScreen.logCatList;
        customerTxnFlowLogBuffer = UICustomerCopyScreen.txnFlowLogList;

        if ((logCatBuffer != null && logCatBuffer.length() > 0) &&
                txnFlowLogBuffer != null && txnFlowLogBuffer.length() > 0) {

            if (customerLogCatBuffer != null && customerLogCatBuffer.length() > 0 &&
                    customerTxnFlowLogBuffer != null && customerTxnFlowLogBuffer.length() > 0) {
                logCatBuffer.append(customerLogCatBuffer);
                txnFlowLogBuffer.append(customerTxnFlowLogBuffer);
            }

            TrackingManager trackingManager = new TrackingManager();
            Utils.logPrint('I', "Track logs-22" + logCatBuffer.toString());
            trackingManager.getInstance(context)
                    .updateTxnSuccessLog(context, logCatBuffer.toString(), txnFlowLogBuffer.toString(),
                            database, dao);
        } else if (customerLogCatBuffer != null && customerLogCatBuffer.length() > 0 &&
                customerTxnFlowLogBuffer != null && customerTxnFlowLogBuffer.length() > 0) {
            TrackingManager trackingManager = new TrackingManager();
            Utils.logPrint('I', "Track logs-2" + customerLogCatBuffer.toString());
            trackingManager.getInstance(context)
                    .updateTxnSuccessLog(context, customerLogCatBuffer.toString(), customerTxnFlowLogBuffer.toString(),
                            database, dao);
        }

        // Runs 600 ms later on the main thread. The track log id is cleared before the stored logs
        // are sent, and the send result is ignored.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                BaseActivity.setAppTrackLogId("");
                Utils.logPrint('I', "Track logs-3");
                new TrackingManager()
                        .sendAppTrackLogToServer(context, database, dao, new
                                AppTrackListener() {
                                    @Override
                                    public void getStatus(Object object) {

                                    }
                                });
            }
        }, 600);
    }

    private void clearLogs() {
        UICardPresentScreen.clearLogs();
        if (logCatList != null && logCatList.length() > 0) {
            logCatList.delete(0, logCatList.length());
        }
        if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
            txnFlowLogList.delete(0, txnFlowLogList.length());
        }
    }

    /**
     * Deletes stored trace numbers inside one database transaction, only when any exist. The
     * screen is then reset on completion.
     */
    private void uploadTransactionData() {
        new BackgroundDBTask(this) {

            @Override
            public Object doInBackground() {
                database.runInTransaction(() -> {
                    if (dao.getTrancNumCount() > 0) {
                        Utils.logPrint('I', "getTrancNumCount()::");
                        dao.deleteTraceno();
                    }
                });
                Utils.logPrint('I', "clear log g c doInBackground");
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                Utils.logPrint('I', "onPostExecute::::setToDefault");
                setToDefault();
            }
        }.execute();
    }

    /**
     * Split mode "1" shows only the split layout and amount view. Any other value restores the
     * normal layout.
     */
    private void setToDefault() {
        Utils.logPrint('I', "set default split " + preference.getString("split_mode_enable_app", ""));
        if (preference != null && preference.getString("split_mode_enable_app", "").equals("1")) {
            ma_toolbar.setVisibility(View.GONE);
            fanMenuLayout.setVisibility(View.GONE);
            logoLinear.setVisibility(View.GONE);
            isoLogoImgView.setVisibility(View.GONE);
            split_lay.setVisibility(View.VISIBLE);
            amountViewLinear.setVisibility(View.VISIBLE);
            setTextSplit();
        } else {
            Utils.logPrint('I', "set default split else" + preference.getString("split_mode_enable_app", ""));
            // INVISIBLE, not GONE, so the split toolbar keeps its space in the layout.
            split_lay.setVisibility(View.INVISIBLE);
            ma_toolbar.setVisibility(View.VISIBLE);
            fanMenuLayout.setVisibility(View.VISIBLE);
            setEditTxtDefaultValue();
            Utils.logPrint('I', "setToDefault:::");
            // As in onActivityResult, details survive while the reversal value is non-zero.
            if (BaseActivity.getReversal() == 0) {
                clearTransactionDetails();
            }
            setToDefaultFanViewMode();
            animateTagLabel();
            closeFragment(false);
            checkForCalculatorIcon();
        }
    }
    private void P3KeyActionForTagLayoutAndAmountEntry(int keyCode){
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter acts only when Spin mode is off, or in PIN pad mode on a model that is the
                // PIN pad master.
                if ((getPinPadMode() && Utils.isPinPadMaster(Utils.getModel(),context)) || (!getSpinMode())) {
                    checkForTagLayout("Hardware keyboard Enter");}
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isTagViewIsEnabled()) {
                    enableTagEditTextLayout(false);
                }
                break;
        }
    }

    private boolean isFavBottomSheetExpanded(){
        // favSheetBehavior starts null, so it must be set before this is called.
        return favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Raw codes are Android key codes: 8 to 15 are digit keys 1 to 8, and 4, 66 and 67 are Back,
     * Enter and Delete. Any other key is ignored.
     */
    private void P3KeyActionForFavBottomSheet(int keyCode){
        switch (keyCode) {
            case 8: //Reprint
                setEditTxtDefaultValue();
                intentsToRePrintReceipt(context);
                break;
            case 9: // Upgrade
                setEditTxtDefaultValue();
                upGradeAppFlow();
                break;
            case 10: // Settlement
                if(settlementEnabled){
                    {setEditTxtDefaultValue();
                    settlementFlow();}
                }
                break;
            case 11: // Reports
                setEditTxtDefaultValue();
                reportsFlow();
                break;
            case 12: // Tip Adjust
                if(tipAdjustEnabled) {
                    // Tip Adjust and Gift Card keep the entered amount; the other menu actions
                    // reset it.
                    tipAdjustFlow();}
                break;
            case 13: // Pre Sale
                // The amount is reset even when Pre Sale is disabled.
                setEditTxtDefaultValue();
                if(preSaleStatus) {
                    intentsToPreSalePage();}
                break;
            case 14: // Gift Card
                if(giftEnabled) {
                    giftFlow();}
                break;
            case 15: // EBT Cash
                if (cashEnabled) {
                    if (getSpinMode()) {
                        // In Spin mode, the accept flag and the pending Spin buffer are cleared
                        // before the EBT alert opens.
                        preference.putBoolean("spinAcceptFlag", false);
                        LocalSpinConnector.spinBuffer = null;
                    }
                    setEditTxtDefaultValue();
                    closeFavBottomSheet();
                    showEBTAlert();
                }
                break;
            case 4: //Back
            case 66: //Enter
            case 67: //Clear
                closeFavBottomSheet();
                break;
        }
    }


    /**
     * Reads the request held in the spin buffer, validates it and routes it to the matching flow.
     */
    private void processSpinReq() {
        try {
            String tagLabl1, tagTableId2, tagInvoice3;
            // Stored transaction details are cleared only when no reversal is pending; a nonzero
            // reversal keeps them for the reversal flow.
            if (BaseActivity.getReversal() == 0) {
                clearTransactionDetails();
            }
            // A null buffer means there is no request; acceptance is re-enabled and an error is
            // shown.
            if (LocalSpinConnector.spinBuffer != null) {
                String amount;
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                    amount = LocalSpinConnector.spinBuffer.getString(SpinConstants.amount);
                } else {
                    amount = "";

                }
                // getString throws JSONException when the key is missing, unlike amount above, so
                // tip, cashAdvance and fee must always be sent; otherwise the catch at the end
                // runs.
                String tipAmount = LocalSpinConnector.spinBuffer.getString(SpinConstants.tip);
                String cashBack = LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance);
                String customFee = LocalSpinConnector.spinBuffer.getString(SpinConstants.fee);


                Utils.logPrint('I', "amount ------" + amount);
                // Thousands separators and padding are removed before validation, e.g. " 1,234.50
                // " becomes "1234.50".
                if (amount != null && !amount.isEmpty()) {
                    amount = amount.replace(",", "").trim();
                }
                if (tipAmount != null && !tipAmount.isEmpty()) {
                    tipAmount = tipAmount.replace(",", "").trim();
                }
                Utils.logPrint('I', "tipAmount ------" + tipAmount);

                if (cashBack != null && !cashBack.isEmpty()) {
                    cashBack = cashBack.replace(",", "").trim();
                }
                Utils.logPrint('I', "cashBack ------" + cashBack);
                if (customFee != null && !customFee.isEmpty()) {
                    customFee = customFee.replace(",", "").trim();
                }
                Utils.logPrint('I', "customfee ------" + customFee);

                // A non-empty paymentType selects the typed flows; without it the request is
                // matched by its param, getParam, userChoice, userInput, TransType, printer or
                // bare amount keys.
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType))) {
                    String paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);

                    final String transType = LocalSpinConnector.spinBuffer.getString(SpinConstants.transType);
                    String traceNo;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.traceNo)) {
                        traceNo = LocalSpinConnector.spinBuffer.getString(SpinConstants.traceNo);
                    } else {
                        traceNo = "";
                    }
                    String batchNum;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.batchNum)) {
                        batchNum = LocalSpinConnector.spinBuffer.getString(SpinConstants.batchNum);
                    } else {
                        batchNum = "";

                    }
                    String cust1Value;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.cust1Value)) {
                        cust1Value = LocalSpinConnector.spinBuffer.getString(SpinConstants.cust1Value);
                    } else {
                        cust1Value = "";

                    }
                    String cust2Value;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.cust2Value)) {
                        cust2Value = LocalSpinConnector.spinBuffer.getString(SpinConstants.cust2Value);
                    } else {
                        cust2Value = "";

                    }
                    String cust3Value;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.cust3Value)) {
                        cust3Value = LocalSpinConnector.spinBuffer.getString(SpinConstants.cust3Value);
                    } else {
                        cust3Value = "";
                    }
                    String performedBy;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.performedBy)) {
                        performedBy = LocalSpinConnector.spinBuffer.getString(SpinConstants.performedBy);
                    } else {
                        performedBy = "";

                    }
                    Utils.logPrint('I', "processTransTypeReq:::transType:::" + transType);
                    Utils.logPrint('I', "processTransTypeReq:::paymentType:::" + paymentType);
                    Utils.logPrint('I', "processTransTypeReq:::traceNo:::" + traceNo);
                    Utils.logPrint('I', "processTransTypeReq:::batchNum:::" + batchNum);
                    if (Utils.isLogRequired()) {
                        logCatList.append(SpinConstants.transType).append(" : ").append(transType).append(", ");
                        logCatList.append(SpinConstants.paymentType).append(" : ").append(paymentType).append(", ");

                    }
                    // Defaults to "" so the contains() checks below never see null when
                    // transactionInfo or its fields are absent.
                    String[] ttyp = {""};
                    String[] TX_TYPE = {""};
                    if (transactionInfo != null) {
                        if (transactionInfo.getTX_TYPE() != null) {
                            TX_TYPE[0] = transactionInfo.getTX_TYPE();
                        }

                        if (transactionInfo.getCARD_TYPE() != null) {
                            ttyp[0] = transactionInfo.getCARD_TYPE();
                        }
                    }
                    // traceNo must be a decimal integer string; parseInt throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    if (Utils.checkStringValue(traceNo)) {
                        setTraceNum(Integer.parseInt(traceNo));
                    }
                    if (Utils.checkStringValue(batchNum)) {
                        setBatchNumber(batchNum);
                    }
                    if (Utils.checkStringValue(performedBy)) {
                        setPerformedBy(performedBy);
                    }

                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId)) {
                        String refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                        if (Utils.checkStringValue(refId)) {
                            setSpinRefId(refId);
                        }
                    }
                    // Cash is tested before transType, so a Cash request never reaches the Settle,
                    // Status or Get branches.
                    if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("Cash")) {
                        Utils.logPrint('I', "TypeCalled:::paymentType:::cash_type");
                        // Cash goes ahead only when the card type contains "4", the TX type
                        // contains "1" and transType is Sale; a missing sale type is reported
                        // before a missing cash type.
                        if (ttyp[0].contains("4") && TX_TYPE[0].contains("1") && Utils.checkStringValue(transType) && transType.equalsIgnoreCase("Sale")) {
                            processCashReq();
                        } else {
                            if (!TX_TYPE[0].contains("1")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablesaleinsteamtocontinue), Utils.getEnStringResource(context, R.string.plsenablesaleinsteamtocontinue));
                            } else if (!ttyp[0].contains("4")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablecashinsteamtocontinue), Utils.getEnStringResource(context, R.string.plsenablecashinsteamtocontinue));
                            } else {
                                throwErrorMsg(getString(R.string.featurenotavailable), Utils.getEnStringResource(context, R.string.featurenotavailable), true);
                            }
                        }
                    } else if (Utils.checkStringValue(transType) && transType.equalsIgnoreCase("Settle")) {
                        Utils.logPrint('I', "TypeCalled:::tranType:::settle_type");


                        // Only "Param" with capital P is read here, and a missing key throws
                        // JSONException into the outer catch.
                        if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("Param")) && (LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Force") || LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Close"))) {
                            Utils.logPrint('I', "TypeCalled:::tranType:::Param");
                            processSettleReq();

                        } else {
                            Utils.logPrint('I', "TypeCalled:::tranType:::elseError");
                            throwErrorMsg(getString(R.string.featurenotavailable), Utils.getEnStringResource(context, R.string.featurenotavailable), true);
                            clearTransactionDetails();

                        }
                    } else if (Utils.checkStringValue(transType) && "Status".equalsIgnoreCase(transType)) {
                        processGetStatusReq();

                    } else if (Utils.checkStringValue(transType) && "Get".equalsIgnoreCase(transType)) {
                        processGetListReq();
                    } else if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("Credit") || paymentType.equalsIgnoreCase("Debit") || paymentType.equalsIgnoreCase("EBT_Cash") || paymentType.equalsIgnoreCase("EBT_Food") || paymentType.equalsIgnoreCase("Batch") || paymentType.equalsIgnoreCase("userchoice")) {
                        if (autoSettleFlag) {
                            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
                            Utils.logPrint('I', "autoSettleFlag8:::" + autoSettleFlag);
                        } else {
                            // Pre-auth transactions skip the amount check, so they may arrive with
                            // an empty amount.
                            if (amount != null && !amount.isEmpty() && Utils.isValidAmount(amount) || Utils.isPreAuth(transType)) {
                                Utils.logPrint('I', "isValidAmount  amount");
                                // Checks run in the order amount, tip, cash back, fee; only the
                                // first failure is reported, and each failure also resets the spin
                                // flag.
                                if (Utils.isValidOtherAmount(tipAmount)) {
                                    Utils.logPrint('I', "isValidAmount cashBack amount");
                                    if (Utils.isValidOtherAmount(cashBack)) {
                                        Utils.logPrint('I', "isValidAmount cashBack true");
                                        if (Utils.isValidOtherAmount(customFee)) {
                                            Utils.logPrint('I', "isValidAmount customfee amount");
                                            tagLabl1 = getValueAdd().getTAG_LABL();
                                            tagTableId2 = getValueAdd().getTAG_TABLE_ID();
                                            tagInvoice3 = getValueAdd().getTAG_INVOICE_NO();
                                            Utils.logPrint('I', "cust3Value---:::" + cust3Value);
                                            Utils.logPrint('I', "cust2Value:::" + cust2Value);
                                            Utils.logPrint('I', "cust1Value:::" + cust1Value);
                                            Utils.logPrint('I', "cust1Value getTAG_LABL:::" + tagLabl1);
                                            Utils.logPrint('I', "cust1Value getTAG_TABLE_ID:::" + tagTableId2);
                                            Utils.logPrint('I', "cust1Value getTAG_INVOICE_NO:::" + tagInvoice3);
                                            // Tag validation applies only in spin mode without pin
                                            // pad mode; every other mode goes straight to
                                            // processTransTypeReq.
                                            if (getSpinMode() && !getPinPadMode()) {
                                                // TAG_TX "0" rejects any supplied cust value before
                                                // the label checks run.
                                                if (!cust1Value.isEmpty() && getValueAdd().getTAG_TX().equalsIgnoreCase("0")) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag_disable_content), Utils.getEnStringResource(context, R.string.tag_disable_content));
                                                } else if (!cust2Value.isEmpty() && getValueAdd().getTAG_TX().equalsIgnoreCase("0")) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag_disable_content), Utils.getEnStringResource(context, R.string.tag_disable_content));
                                                } else if (!cust3Value.isEmpty() && getValueAdd().getTAG_TX().equalsIgnoreCase("0")) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag_disable_content), Utils.getEnStringResource(context, R.string.tag_disable_content));
                                                } else if (tagLabl1.isEmpty() && !cust1Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag1_disable_content), Utils.getEnStringResource(context, R.string.tag1_disable_content));
                                                } else if (tagTableId2.isEmpty() && !cust2Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag2_disable_content), Utils.getEnStringResource(context, R.string.tag2_disable_content));
                                                } else if (tagInvoice3.isEmpty() && !cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag3_disable_content), Utils.getEnStringResource(context, R.string.tag3_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty() && istagLabel2_required && cust2Value.isEmpty() && istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag123_value_disable_content), Utils.getEnStringResource(context, R.string.tag123_value_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty() && istagLabel2_required && cust2Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag12_value_disable_content), Utils.getEnStringResource(context, R.string.tag12_value_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty() && istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag13_value_disable_content), Utils.getEnStringResource(context, R.string.tag13_value_disable_content));
                                                } else if (istagLabel2_required && cust2Value.isEmpty() && istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag23_value_disable_content), Utils.getEnStringResource(context, R.string.tag23_value_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag1_value_disable_content), Utils.getEnStringResource(context, R.string.tag1_value_disable_content));
                                                } else if (istagLabel2_required && cust2Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag2_value_disable_content), Utils.getEnStringResource(context, R.string.tag2_value_disable_content));
                                                } else if (istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag3_value_disable_content), Utils.getEnStringResource(context, R.string.tag3_value_disable_content));
                                                } else {
                                                    processTransTypeReq();
                                                }
                                            } else {
                                                processTransTypeReq();
                                            }
                                        } else {
                                            throwErrorMsgWithPrompt(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount));

                                            resetSpinFlag();
                                        }
                                    } else {
                                        throwErrorMsgWithPrompt(getString(R.string.invalidCashBack), Utils.getEnStringResource(context, R.string.invalidCashBack));

                                        resetSpinFlag();
                                    }
                                } else {
                                    throwErrorMsgWithPrompt(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount));

                                    resetSpinFlag();
                                }
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

                                resetSpinFlag();
                            }
                        }
                    } else {
                        throwErrorMsg(getString(R.string.featurenotavailable), Utils.getEnStringResource(context, R.string.featurenotavailable), true);
                        clearTransactionDetails();
                    }
                } else if ((LocalSpinConnector.spinBuffer.has("param") && (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("param")) && LocalSpinConnector.spinBuffer.getString("param").equalsIgnoreCase("Close"))) || (LocalSpinConnector.spinBuffer.has("Param") && (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("Param")) && (LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Close") || LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Force"))))) {

                    Utils.logPrint('I', "param:::");
                    processSettleReq();

                } else if (LocalSpinConnector.spinBuffer.has(SpinConstants.getParam) && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.getParam)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.getParam).equalsIgnoreCase("true")) {
                    Utils.logPrint('I', "getParam:::");
                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.getParamData2)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.getParamData2).equalsIgnoreCase("MMS_TPN")) {
                        Utils.logPrint('I', "getParamData2:::");
                        // The response is sent off the UI thread, and acceptance is re-enabled at
                        // once without waiting for it to finish.
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                localSpinConnector.get().sendGetParamResponse(activity);
                            }
                        };
                        Thread thread = new Thread(runnable);
                        thread.start();
                        preference.putBoolean("spinAcceptFlag", true);
                    }

                } else if (LocalSpinConnector.spinBuffer.has("userChoice") && LocalSpinConnector.spinBuffer.getBoolean("userChoice")) {

                    Utils.logPrint('E', "Dialog not showing page 5 - " + ((Activity) context).isFinishing() + " - " + isFinishing());
                    openUserChoiceScreen();

                } else if (LocalSpinConnector.spinBuffer.has("userInput") && LocalSpinConnector.spinBuffer.getBoolean("userInput")) {
                    Utils.logPrint('E', "Dialog not showing page 5 - " + ((Activity) context).isFinishing() + " - " + isFinishing());
                    openUserInputScreen();
                } else if (LocalSpinConnector.spinBuffer.has("TransType") && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("TransType")) && LocalSpinConnector.spinBuffer.getString("TransType").equals("Report")) {

                    Utils.logPrint('E', "showing Dialog page 5 - " + ((Activity) context).isFinishing() + " - " + isFinishing());
                    // Reports need a network connection; offline, acceptance is re-enabled only in
                    // spin mode and a toast is shown.
                    if (Utils.isNetWorkConnected()) {
                        // A missing ReportType is caught here and only printed, so the outer
                        // handler's spinAcceptFlag reset does not run.
                        try {

                            spinSendReports(LocalSpinConnector.spinBuffer.getString("ReportType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (getSpinMode()) {
                            preference.putBoolean("spinAcceptFlag", true);
                        }
                        Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();

                    }
                } else if (LocalSpinConnector.spinBuffer.has(SpinConstants.printer) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.printer)) {
                    Utils.logPrint('I', "printer:::" + LocalSpinConnector.spinBuffer.getString(SpinConstants.printerData));
                    startPrintingProcess(context);
                } else {
                    if (autoSettleFlag) {
                        throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
                        Utils.logPrint('I', "autoSettleFlag9:::" + autoSettleFlag);
                    } else {
                        if (amount != null && !amount.isEmpty() && Utils.isValidAmount(amount)) {
                            Utils.logPrint('I', "isValidAmount  amount");
                            if (Utils.isValidOtherAmount(tipAmount)) {
                                Utils.logPrint('I', "isValidAmount cashBack amount");
                                if (Utils.isValidOtherAmount(cashBack)) {
                                    Utils.logPrint('I', "isValidAmount cashBack true");
                                    if (Utils.isValidOtherAmount(customFee)) {
                                        processTransTypeReq();
                                    } else {
                                        throwErrorMsgWithPrompt(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount));

                                        resetSpinFlag();
                                    }
                                } else {
                                    throwErrorMsgWithPrompt(getString(R.string.invalidCashBack), Utils.getEnStringResource(context, R.string.invalidCashBack));

                                    resetSpinFlag();
                                }
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount));

                                resetSpinFlag();
                            }
                        } else {
                            throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

                            resetSpinFlag();
                        }
                    }
                }

            } else {
                // spinAcceptFlag is set back to true on terminal paths like this one so the next
                // request can be taken.
                preference.putBoolean("spinAcceptFlag", true);
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

            }

        } catch (JSONException e) {
            preference.putBoolean("spinAcceptFlag", true);
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    /**
     * Request code 2 identifies this screen's result when it comes back.
     */
    private void openUserInputScreen() {
        startActivityForResult(new Intent(this, UIUserInputActivity.class), 2);
    }


    /**
     * On success the accept flag is set on the UI thread; on failure only the error prompt is
     * shown, and this method does not touch the flag.
     */
    private void processGetListReq() {
        SpinManager.getInstance().processGetListReq(context, dao, new SpinManager.onGetListListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                });
            }

            @Override
            public void onFailure(String displayStr, String rspStr) {
                throwErrorMsgWithPrompt(displayStr, rspStr);
            }
        });
    }


    // Runs the printer process, showing a progress dialog while printing.
    private void startPrintingProcess(final Context context) {
        // The dialog is created when printing starts and closed on success or failure.
        new SpinManager(new SpinManager.onPrinterListener() {
            @Override
            public void onPrintStarted() {
                progressDialog = new ProgressDialog(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            Utils.logPrint('I', "((Activity)context).isFinishing():::" + ((Activity) context).isFinishing());
                            Utils.logPrint('I', "((Activity)context).isDestroyed():::" + ((Activity) context).isDestroyed());
                            // Skips showing the dialog once the activity is finishing or
                            // destroyed.
                            if (!activity.isFinishing() && !activity.isDestroyed())
                                progressDialog.initDialog(activity, context);
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                if (progressDialog != null)
                    progressDialog.closeProgressDialog();
            }

            @Override
            public void onFailure(int errorCode) {
                if (progressDialog != null)
                    progressDialog.closeProgressDialog();
            }
        }).startPrinterProcess(context);

    }

    // Open the Activity for UserChoice
    private void openUserChoiceScreen() {
        // The result comes back with request code 2.
        startActivityForResult(new Intent(this, UIUserChoiceListActivity.class),
                2);


    }

    // Looks up a transaction by invoice number, or by reference id when no invoice number is given.
    private void processGetStatusReq() throws JSONException {
        // Must run first: it fills activity and context, which the dialog and callbacks below
        // dereference.
        initLocalSpinConnector();
        // A null buffer makes this method return without any response or error.
        if (LocalSpinConnector.spinBuffer != null) {
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId)
                    || LocalSpinConnector.spinBuffer.has("InvNum")) {
                String refId = "";
                // setSpinRefId is called only when the buffer has the key. refId otherwise stays
                // "".
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId)) {
                    refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                    setSpinRefId(refId);
                }
                String invNumber = "";
                // An empty InvNum counts as missing.
                if (LocalSpinConnector.spinBuffer.has("InvNum")
                        && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("InvNum"))) {
                    invNumber = LocalSpinConnector.spinBuffer.getString("InvNum");
                }
                // At least one identifier must be non-empty. A buffer whose keys hold only empty
                // values gets the invalid-reference error.
                if (Utils.checkStringValue(refId) || Utils.checkStringValue(invNumber)) {
                    // The dialog is created here but shown only from the UI-thread post, and only
                    // while the activity is alive. The close calls below may therefore reach a
                    // dialog that was never shown.
                    progressDialog = new ProgressDialog(context);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I', "showProgressDialog::::");
                            if (context != null && !activity.isDestroyed() && !activity.isFinishing())
                                progressDialog.initDialog(activity, context);

                        }
                    });
                    SpinManager spinManager = new SpinManager(new SpinManager.onStatusListener() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        Utils.logPrint('I', "closeProgressDialog::::");
                                        progressDialog.closeProgressDialog();
                                    }

                                }
                            });
                            // Runs on the listener's thread, not inside the UI-thread post above,
                            // so the response may go out before the dialog closes.
                            localSpinConnector.get().sendResponse(activity);
                            preference.putBoolean("spinAcceptFlag", true);
                        }

                        @Override
                        public void onFailure(String displayMsg, String rspMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                            // An "Unknown reference Id" reply (any case) is answered with a
                            // not-found response and counts as accepted, like a success. Every
                            // other failure is raised as an error.
                            if (Utils.checkStringValue(rspMsg) && rspMsg.equalsIgnoreCase("Unknown reference Id")) {
                                localSpinConnector.get().sendNotFoundResp(activity);
                                preference.putBoolean("spinAcceptFlag", true);
                            } else {
                                throwErrorMsg(displayMsg, rspMsg, true);
                            }
                        }

                        @Override
                        public void onTimeout() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null)
                                        progressDialog.closeProgressDialog();
                                }
                            });
                            throwErrorMsg(getString(R.string.txntimeout),
                                    Utils.getEnStringResource(context, R.string.txntimeout)
                                    , true);
                        }
                    });
                    // A non-empty invoice number takes precedence: the reference id is used for
                    // the lookup only when InvNum is missing or empty.
                    if (Utils.isNetWorkConnected()) {
                        if (Utils.checkStringValue(invNumber)) {
                            spinManager.getTxnFromServer(context, dao, invNumber, null);
                        } else {
                            spinManager.getTxnFromServerByRefId(context, dao, refId, null);
                        }
                    } else {
                        // With no network, only a toast is shown. No response or error is sent
                        // back through the connector.
                        Utils.showToastMsgInThread(context, context.getResources().getString(R.string.please_check_network_and_try_again));
                    }

                } else {
                    String displayMsg = getString(R.string.invaildRefId);
                    String rspMsg = Utils.getEnStringResource(context, R.string.invaildRefId);
                    throwErrorMsg(displayMsg, rspMsg, true);
                }
            } else {
                String displayMsg = getString(R.string.invaildRefId);
                String rspMsg = Utils.getEnStringResource(context, R.string.invaildRefId);
                throwErrorMsg(displayMsg, rspMsg, true);
            }
        }

    }

    /**
     * Both flags are set before prepareData runs.
     */
    private void processSettleReq() {
        spinSettle = true;
        autoSettleFlag = true;
        Utils.logPrint('I', "autoSettleFlag10:::" + autoSettleFlag);
        prepareData();
    }

    private void processTransTypeReq() throws JSONException {
        Utils.logPrint('I', "processTransTypeReq");

        initLocalSpinConnector();
        if (LocalSpinConnector.spinBuffer != null) {
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.transType)) {
                String transType = LocalSpinConnector.spinBuffer.getString(SpinConstants.transType);
                // org.json getString throws JSONException when the key is absent, so every request
                // carrying transType must also carry paymentType, even Get and Void, or the
                // exception leaves this method.
                String paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
                Utils.logPrint('I', "processTransTypeReq:::transType:::" + transType);
                Utils.logPrint('I', "processTransTypeReq:::paymentType:::" + paymentType);

                // Both default to "", so a missing transactionInfo or null field fails every
                // contains() check below and disables every type.
                final String[] enabledTxnTypes = {""};
                final String[] enabledCardTypes = {""};
                if (transactionInfo != null) {
                    if (transactionInfo.getTX_TYPE() != null) {
                        enabledTxnTypes[0] = transactionInfo.getTX_TYPE();
                    }
                    if (transactionInfo.getCARD_TYPE() != null) {
                        enabledCardTypes[0] = transactionInfo.getCARD_TYPE();
                    }
                }
                // Matching is case-sensitive. An unknown type prompts an error and clears the
                // transaction details.
                switch (transType) {
                    case "Get":
                        SpinManager.getInstance().processGetListReq(context, dao, new SpinManager.onGetListListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        preference.putBoolean("spinAcceptFlag", true);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String displayStr, String rspStr) {
                                throwErrorMsgWithPrompt(displayStr, rspStr);
                            }
                        });
                        break;
                    case "TipAdjust":
                        // Goes ahead only when the stored record is a Tip and tipIsAvailable
                        // accepts it. Any other result, or an exception while processing, prompts
                        // an error and clears the transaction details.
                        TipManager.getInstance().getTipDataFromDB(UIAmountEntryScreen.this, dao, new TipPageCallBack() {
                            @Override
                            public void getData(Object object) {
                                if (object instanceof Tip) {
                                    Tip tip = (Tip) object;
                                    if (TipManager.getInstance().tipIsAvailable(tip)) {
                                        try {
                                            processTipAdjustReq();
                                        } catch (Exception ex) {
                                            Utils.logPrint('E', Utils.stackTraceToString(ex));
                                            throwErrorMsgWithPrompt(getString(R.string.unabletoprocessreq),
                                                    Utils.getEnStringResource(context, R.string.unabletoprocessreq));
                                            clearTransactionDetails();
                                        }
                                    } else {
                                        throwErrorMsgWithPrompt(getString(R.string.tip_disable_content),
                                                Utils.getEnStringResource(context, R.string.tip_disable_content));
                                        clearTransactionDetails();
                                    }
                                } else {
                                    throwErrorMsgWithPrompt(getString(R.string.tip_disable_content),
                                            Utils.getEnStringResource(context, R.string.tip_disable_content));
                                    clearTransactionDetails();
                                }
                            }
                        });

                        break;
                    // Capture and Ticket share one path, which needs transaction type 5 and card
                    // type 1 together.
                    case "Capture":
                    case "Ticket":
                        if (enabledTxnTypes[0].contains("5") && enabledCardTypes[0].contains("1")) {
                            processTicketReq();
                        } else {
                            // When both are missing, only the ticket message is shown.
                            if (!enabledTxnTypes[0].contains("5")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenableticketinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenableticketinsteamtocontinue));
                            } else if (!enabledCardTypes[0].contains("1")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablecreditinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablecreditinsteamtocontinue));
                            }
                        }
                        break;
                    case "Void":
                        if (enabledTxnTypes[0].contains("9")) {
                            processVoidReq();
                        } else
                            throwErrorMsgWithPrompt(getString(R.string.plsenablevoidinsteamtocontinue),
                                    Utils.getEnStringResource(context, R.string.plsenablevoidinsteamtocontinue));
                        break;
                    case "Return":
                        if (enabledTxnTypes[0].contains("10") && Utils.checkStringValue(paymentType)
                                && SpinManager.getInstance().isValidPaymentType(transactionInfo)) {
                            switch (paymentType) {
                                // Refunds to Debit and EBT are rejected. Any other valid payment
                                // type proceeds as refund code 3.
                                case "Debit":
                                case "EBT_Food":
                                case "EBT_Cash":
                                    throwErrorMsgWithPrompt(getString(R.string.featurenotavailable),
                                            getString(R.string.featurenotavailable));
                                    break;
                                default:
                                    setTransactionTitle("REFUND");
                                    // Refund uses transaction code 3.
                                    setTxnCode(3);
                                    checkUniqueRefId();
                                    break;
                            }
                        } else if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("userchoice")) {
                            setTransactionTitle("REFUND");
                            setTxnCode(3);
                            checkUniqueRefId();
                        } else {
                            if (!enabledTxnTypes[0].contains("10"))
                                throwErrorMsgWithPrompt(getString(R.string.plsenablerefundinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablerefundinsteamtocontinue));
                            else {
                                // Reached when refund is enabled but the payment type is missing
                                // or not valid for this terminal.
                                throwErrorMessage(paymentType, enabledCardTypes[0]);
                            }
                        }
                        break;
                    case "Sale":
                        if (enabledTxnTypes[0].contains("1") && Utils.checkStringValue(paymentType)
                                && SpinManager.getInstance().isValidPaymentType(transactionInfo)) {
                            // Only Credit proceeds as a sale (type 1, code 1). Every other payment
                            // type gets feature-not-available.
                            switch (paymentType) {
                                case "Credit":
                                    setTransactionType(1);
                                    setTransactionTitle("SALE");
                                    setTxnCode(1);
                                    checkUniqueRefId();
                                    break;
                                default:
                                    throwErrorMsgWithPrompt(getString(R.string.featurenotavailable),
                                            getString(R.string.featurenotavailable));
                                    break;
                            }
                        } else if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("userchoice")) {
                            setTransactionType(1);
                            setTransactionTitle("SALE");
                            setTxnCode(1);
                            checkUniqueRefId();
                        } else {
                            if (!enabledTxnTypes[0].contains("1"))
                                throwErrorMsgWithPrompt(getString(R.string.plsenablesaleinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablesaleinsteamtocontinue));
                            else {
                                Utils.logPrint('E', "enabledTxnTypes-4" + enabledTxnTypes[0]);
                                throwErrorMessage(paymentType, enabledCardTypes[0]);
                            }
                        }
                        break;
                    case "Auth":
                        // Pre-auth needs transaction type 4 and card type 1, and uses code 4.
                        if (enabledTxnTypes[0].contains("4") && enabledCardTypes[0].contains("1")) {
                            setTransactionTitle("PRE-AUTH");
                            setTxnCode(4);
                            checkUniqueRefId();
                        } else {
                            if (!enabledTxnTypes[0].contains("4")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablepreauthinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablepreauthinsteamtocontinue));
                            } else if (!enabledCardTypes[0].contains("1")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablecreditinsteamtocontinue),
                                        Utils.getEnStringResource(context, R.string.plsenablecreditinsteamtocontinue));
                            }
                        }
                        break;
                    default:
                        throwErrorMsgWithPrompt(getString(R.string.featurenotavailable),
                                Utils.getEnStringResource(context, R.string.featurenotavailable));
                        clearTransactionDetails();
                        break;

                }
            }
        } else {
            // Reached only when spinBuffer is null. A buffer without transType produces no
            // response at all.
            String displayStr = getString(R.string.txnfailed);
            String rspStr = Utils.getEnStringResource(context, R.string.txnfailed);
            throwErrorMsg(displayStr, rspStr, true);
        }


    }

    /**
     * The warning is always shown. The error is forwarded as a response only in spin mode.
     */
    private void showWarning(String displayMessage, String respMessage) {
        AmountManager.getInstance().showWarning(context, displayMessage, new StatusCallBack() {
            @Override
            public void getStatus(Object object) {
                if (getSpinMode()) {
                    throwErrorMsg(displayMessage, respMessage, true);
                }
            }
        });
    }

    /**
     * Maps the payment-type name to its code. A code missing from the enabled card types gets its
     * specific message, or the generic one if it has none. A code that is enabled gets the generic
     * message.
     */
    private void throwErrorMessage(String paymentType, String enabledCardTypes) {
        Utils.logPrint('E', "enabledTxnTypes-5" + enabledCardTypes);
        paymentType = SpinManager.getInstance().getPaymentTypeToCode(paymentType);
        Utils.logPrint('E', "enabledTxnTypes-6" + enabledCardTypes.contains(paymentType));
        if (!enabledCardTypes.contains(paymentType)) {
            String errorMessage = getErrorMessage(paymentType);
            String rspErrorMessage = getRspErrorMessage(paymentType);
            if (Utils.checkStringValue(errorMessage))
                throwErrorMsgWithPrompt(errorMessage, rspErrorMessage);
            else {
                throwErrorMsgWithPrompt(getString(R.string.paymentType_not_avail),
                        Utils.getEnStringResource(context, R.string.paymentType_not_avail));
            }
        } else {
            throwErrorMsgWithPrompt(getString(R.string.paymentType_not_avail),
                    Utils.getEnStringResource(context, R.string.paymentType_not_avail));
        }
    }

    /**
     * Codes 2 and 3 show feature-not-available on screen, while getRspErrorMessage sends the debit
     * or EBT enable message in the response. Any unlisted or empty code returns "", which the
     * caller replaces with the generic message.
     */
    private String getErrorMessage(String paymentType) {
        if (Utils.checkStringValue(paymentType)) {
            if (paymentType.equalsIgnoreCase("1")) {
                return getString(R.string.plsenablecreditinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("2")) {
                return getString(R.string.featurenotavailable);
            } else if (paymentType.equalsIgnoreCase("3")) {
                return getString(R.string.featurenotavailable);
            } else if (paymentType.equalsIgnoreCase("4")) {
                return getString(R.string.plsenablecashinsteamtocontinue);
            }
        }
        return "";
    }

    /**
     * English response text for the same codes as getErrorMessage. It returns "" for any other
     * code.
     */
    private String getRspErrorMessage(String paymentType) {
        if (Utils.checkStringValue(paymentType)) {
            if (paymentType.equalsIgnoreCase("1")) {
                return Utils.getEnStringResource(context, R.string.plsenablecreditinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("2")) {
                return Utils.getEnStringResource(context, R.string.plsenabledebitinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("3")) {
                return Utils.getEnStringResource(context, R.string.plsenableebtinsteamtocontinue);
            } else if (paymentType.equalsIgnoreCase("4")) {
                return Utils.getEnStringResource(context, R.string.plsenablecashinsteamtocontinue);
            }
        }
        return "";
    }

    /**
     * Creates the connector only once. activity and context fall back to this activity when unset,
     * and values set earlier are kept.
     */
    public void initLocalSpinConnector() {

        if (localSpinConnector == null) {
            localSpinConnector_obj = new LocalSpinConnector();
            localSpinConnector = new WeakReference<>(localSpinConnector_obj);
        }
        if (activity == null) {
            activity = this;
        }
        if (context == null) {
            context = this;
        }

    }

    /**
     * Both refId and tip must be present and non-empty. A missing key becomes "" and is rejected
     * by the check below.
     */
    private void processTipAdjustReq() throws JSONException {
        initLocalSpinConnector();
        if (LocalSpinConnector.spinBuffer != null) {
            String refId = LocalSpinConnector.spinBuffer.has(SpinConstants.refId) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.refId) : "";
            String tipAmount = LocalSpinConnector.spinBuffer.has(SpinConstants.tip) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip)) : "";
            if (Utils.checkStringValue(refId) && Utils.checkStringValue(tipAmount)) {
                Utils.logPrint('I', "tipAmount::::" + tipAmount);
                // The busy flag lives in preferences, not in this instance, so it outlasts the
                // screen. Every listener outcome below clears it. If none of them fires, later tip
                // requests keep getting the service busy message.
                if (!preference.getBoolean("txnProcessFlag", false)) {
                    setSpinRefId(refId);
                    preference.putBoolean("txnProcessFlag", true);
                    // The dialog is created here, off the posted Runnable, so the listener
                    // callbacks below can always pass the same instance to closeProgressDialog.
                    progressDialog = new ProgressDialog(context);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Showing a dialog on a finishing or destroyed activity fails, so the
                            // dialog is skipped in that case.
                            if (context == null || activity.isFinishing() || activity.isDestroyed()) return;
                            progressDialog.initDialog(activity, context);
                        }
                    });
                    new SpinManager(new SpinManager.onTipListener() {
                        @Override
                        public void onSuccess() {
                            // The flag is cleared before anything else in each outcome, so a
                            // following request is not refused as busy.
                            preference.putBoolean("txnProcessFlag", false);
                            setTransactionTitle("TIP ADJUST");
                            closeProgressDialog(progressDialog);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, getString(R.string.adjust_tip_msg), Toast.LENGTH_LONG).show();
                                }
                            });
                            localSpinConnector.get().sendResponse(activity);
                            preference.putBoolean("spinAcceptFlag", true);
                        }

                        @Override
                        public void onFailure() {
                            preference.putBoolean("txnProcessFlag", false);
                            // The listener's display message is used for both the shown text and
                            // the second message when present. Otherwise both fall back to the
                            // declined text.
                            throwErrorMsg(Utils.checkStringValue(getDisplayMsg()) ? getDisplayMsg() : getString(R.string.txndeclined),
                                    Utils.checkStringValue(getDisplayMsg()) ? getDisplayMsg() : getString(R.string.txndeclined), true);
                            closeProgressDialog(progressDialog);
                        }

                        @Override
                        public void onTimeout() {
                            preference.putBoolean("txnProcessFlag", false);
                            throwErrorMsg(getString(R.string.txntimeout), Utils.getEnStringResource(context, R.string.txntimeout), true);
                            closeProgressDialog(progressDialog);
                        }
                    }).processTipAdjustReq(this, dao, tipAmount);

                } else {
                    throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
                }


            } else
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
        } else
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
    }

    /**
     * This posts to the UI thread whichever thread calls it. A null dialog is ignored.
     */
    final void closeProgressDialog(final ProgressDialog progressDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }
        });
    }

    /**
     * The has check is made again when reading the amount, so a missing key still yields "" rather
     * than an exception.
     */
    private void processCashReq() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                String amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
                if (Utils.isValidAmount(amount)) {
                    // Fee types 1 and 6 show a custom credit message on cash transactions
                    if (feeManager.getFeeType().equalsIgnoreCase("1") || feeManager.getFeeType().equalsIgnoreCase("6")) {
                        // The custom message is only set when non-empty, so a blank one leaves the
                        // default wording in place.
                        if (Utils.checkStringValue(feeManager.getCreditMsgInCashTxn()))
                            setCustomCreditMessage(feeManager.getCreditMsgInCashTxn());
                    }
                    Utils.logPrint('I', "processCashReq:::cash:::" + amount);
                    progressDialog = new ProgressDialog(context);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (context == null || activity.isFinishing() || activity.isDestroyed()) return;
                            progressDialog.initDialog(activity, context);
                        }
                    });
                    new SpinManager(new SpinManager.onDataListener() {
                        @Override
                        public void onSuccess() {
                            // The print screen is started before the dialog is closed.
                            movetoPrintScreen();
                            closeProgressDialog(progressDialog);
                        }

                        @Override
                        public void onFailure(String displayErrorMsg, String rspErrorMsg) {
                            // The declined text is used when the listener gives no display
                            // message.
                            if (Utils.checkStringValue(displayErrorMsg))
                                throwErrorMsgWithPrompt(displayErrorMsg, rspErrorMsg);
                            else
                                throwErrorMsgWithPrompt(getString(R.string.txndeclined), Utils.getEnStringResource(context, R.string.txndeclined));
                            closeProgressDialog(progressDialog);
                        }
                    }).setSumAmountForCash(context, amount, dao);

                } else
                    throwErrorMsg(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount), true);
            } else
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

        } else
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
    }

    /**
     * Request code 2 tags the result that comes back from UICustomerCopyScreen.
     */
    private void movetoPrintScreen() {
        playAudioTone(true);
        startActivityForResult(new Intent(this, UICustomerCopyScreen.class), 2);
    }

    /**
     * Lookup is by refId first and by rrn only when refId is empty. Both lookups run in
     * BackgroundDBTask. Amount, tip and fee are read from spinBuffer in onPostExecute, so they
     * reflect the buffer at the time the lookup completes.
     */
    private void processTicketReq() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            String refId = LocalSpinConnector.spinBuffer.has(SpinConstants.refId) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.refId) : "";
            String rrn = LocalSpinConnector.spinBuffer.has(SpinConstants.rrn) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.rrn) : "";
            String appCode = LocalSpinConnector.spinBuffer.has(SpinConstants.appCode) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.appCode) : "";
            Utils.logPrint('I', "rrn:::" + rrn);
            Utils.logPrint('I', "refId:::" + refId);

            if (Utils.checkStringValue(refId)) {
                setSpinRefId(refId);
                setTransactionTitle("TICKET");
                // The code is set together with the TICKET title on both lookup paths.
                setTxnCode(5);
                new BackgroundDBTask(this) {
                    @Override
                    public Object doInBackground() {
                        return dao.getSpinTxn(refId);
                    }

                    @Override
                    public void onPostExecute(Object object) {
                        try {
                            Transaction transaction;

                            if (null != object) {
                                if (object instanceof Transaction) {
                                    transaction = (Transaction) object;
                                    Utils.logPrint('I', "transaction.isTransactionCompleted:::" + transaction.isTransactionCompleted());

                                    // Only a stored transaction that is not yet completed goes on.
                                    // A completed one is reported as data not found.
                                    if (transaction != null && !transaction.isTransactionCompleted()) {
                                        String amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
                                        String tip = LocalSpinConnector.spinBuffer.has(SpinConstants.tip) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip)) : "";
                                        String fee = LocalSpinConnector.spinBuffer.has(SpinConstants.fee) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.fee)) : "";
                                        // This RRN comes from the stored transaction and shadows
                                        // the request's rrn for the rest of this block.
                                        final String rrn = transaction.rrnCode;
                                        Utils.logPrint('I', "TICKET-----DATA----" + amount +
                                                "---" + rrn);
                                        if (Utils.isValidAmount(amount)) {
                                            // Zero is detected by matching the exact text "0.0".
                                            // An absent tip or fee yields "", which does not match
                                            // and passes this check.
                                            if (!tip.equalsIgnoreCase("0.0")) {
                                                if (!fee.equalsIgnoreCase("0.0")) {
                                                    // On this path both RRN setters run before
                                                    // vaildTipFeeAmount.
                                                    setRRNofPreauth(rrn);
                                                    setRRNCode(rrn);
                                                    vaildTipFeeAmount(amount, fee, tip);
                                                } else {
                                                    throwErrorMsg(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount), true);
                                                }

                                            } else {
                                                throwErrorMsg(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount), true);
                                            }
                                        } else
                                            throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

                                    } else
                                        throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                                } else
                                    throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                            } else
                                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                        } catch (Exception e) {
                            // Any exception, including a JSONException from reading spinBuffer, is
                            // only logged here. No error message is shown.
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }.execute();


            } else if (Utils.checkStringValue(rrn)) {
                setTransactionTitle("TICKET");
                setTxnCode(5);
                new BackgroundDBTask(this) {
                    @Override
                    public Object doInBackground() {

                        // This looks up a stored transaction by the request's RRN. A null result
                        // still proceeds, as shown below.
                        return dao.findTransactionByRRN(rrn);
                    }

                    @Override
                    public void onPostExecute(Object object) {
                        String amount;

                        try {
                            Transaction transaction;
                            Utils.logPrint('I', "object::::" + object);

                            Utils.logPrint('I', "click_singleActivity------" + click_singleActivity);

                            if (null != object) {
                                if (object instanceof Transaction) {
                                    transaction = (Transaction) object;
                                    Utils.logPrint('I', "transaction.isTransactionCompleted:::" + transaction.isTransactionCompleted());
                                    Utils.logPrint('I', "transaction.rrn:::" + transaction.getRrnCode());

                                    if (transaction != null && !transaction.isTransactionCompleted()) {
                                        amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
                                        String tip = LocalSpinConnector.spinBuffer.has(SpinConstants.tip) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip)) : "";
                                        String fee = LocalSpinConnector.spinBuffer.has(SpinConstants.fee) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.fee)) : "";
                                        final String rrn = transaction.rrnCode;

                                        Utils.logPrint('I', "TICKET-----DATA----" + amount +
                                                "---" + rrn);
                                        if (Utils.isValidAmount(amount)) {
                                            if (!tip.equalsIgnoreCase("0.0")) {
                                                if (!fee.equalsIgnoreCase("0.0")) {
                                                    // On this path vaildTipFeeAmount runs before the RRN
                                                    // setters.
                                                    vaildTipFeeAmount(amount, fee, tip);

                                                    setRRNofPreauth(rrn);
                                                    setRRNCode(rrn);
                                                } else {
                                                    throwErrorMsg(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount), true);
                                                }

                                            } else {
                                                throwErrorMsg(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount), true);
                                            }
                                        } else
                                            throwErrorMsg(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount), true);

                                    } else
                                        throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                                } else
                                    throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                            } else {
                                // When no stored transaction matches the rrn, the request proceeds
                                // on the amount alone. The request's own rrn is used, and tip and
                                // fee are passed as empty strings.
                                amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";

                                if (Utils.isValidAmount(amount)) {
                                    setRRNofPreauth(rrn);
                                    setRRNCode(rrn);
                                    vaildTipFeeAmount(amount, "", "");

                                } else {
                                    throwErrorMsg(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount), true);
                                }
                            }

                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }.execute();

            } else
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

        } else
            throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

    }

    /**
     * This proceeds only when Txninserted is set or pin pad mode is on. The amount must be
     * non-empty and not exactly "0.0".
     */
    private void processAuthReq() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            String amount = LocalSpinConnector.spinBuffer.has(SpinConstants.amount) ? Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount)) : "";
            if (Txninserted || getPinPadMode()) {
                if (Utils.checkStringValue(amount) && !amount.equalsIgnoreCase("0.0")) {
                    // Constants.DOLLAR_SIGN is prefixed identically for the actual amount, the
                    // summed amount and the value passed to the next page.
                    setActualAmount(Constants.DOLLAR_SIGN + amount);
                    setSummedAmount(Constants.DOLLAR_SIGN + amount);
                    intentsToNextPage(context, Constants.DOLLAR_SIGN + amount);
                } else
                    throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
            } else
                throwErrorMsg(getString(R.string.invaildRefId), Utils.getEnStringResource(context, R.string.invaildRefId), true);

        } else
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
    }

    /**
     * Returns true only for printReceipt values "Merchant", "Both" or "Settle", matched
     * case-sensitively. A null buffer, a missing key or an empty value gives false, and null is
     * never returned.
     */
    final Boolean printCopy() throws JSONException {
        if (LocalSpinConnector.spinBuffer != null) {
            String printOptions = LocalSpinConnector.spinBuffer.has(SpinConstants.printReceipt) ? LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt) : "";
            Utils.logPrint('I', "printOptions:::" + printOptions);
            if (Utils.checkStringValue(printOptions))
                return printOptions.equals("Merchant") || printOptions.equals("Both") || printOptions.equals("Settle");
        }
        return false;
    }

    // Handles a spin void request: looks up the original transaction by reference id and checks its payment type
    private void processVoidReq() throws JSONException {
        // txnProcessFlag is a busy guard for the whole void flow. It is set here, and every path
        // that ends the request with an error clears it again. If it is already set, the reply is
        // servicebusy and the flag is left for the request that owns it.
        if (!preference.getBoolean("txnProcessFlag", false)) {
            preference.putBoolean("txnProcessFlag", true);
            // With no spin request buffered, there is nothing to void, so the request fails with
            // txnfailed.
            if (LocalSpinConnector.spinBuffer != null) {
                String refId = "";
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId))
                    refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                String requestedType = "";
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType))
                    requestedType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
                // An empty reference id is rejected before any network call.
                if (Utils.checkStringValue(refId)) {
                    progressDialog = new ProgressDialog(context);
                    // Without a network, the request ends with a toast only.
                    if (Utils.isNetWorkConnected()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null) {
                                    Utils.logPrint('I', "((Activity)context).isFinishing():::" + ((Activity) context).isFinishing());
                                    Utils.logPrint('I', "((Activity)context).isDestroyed():::" + ((Activity) context).isDestroyed());
                                    // The dialog is only shown while the activity is alive;
                                    // showing it on a finishing or destroyed activity would fail.
                                    if (!activity.isFinishing() && !activity.isDestroyed())
                                        progressDialog.initDialog(activity, context);
                                }
                            }
                        });

                        // Copied into a final local so the anonymous listener can capture it.
                        final String paymentType = requestedType;
                        new SpinManager().getVoidTxnFromServerByRefId(context, dao, refId, new TxnListener() {
                            @Override
                            public void onSuccess(Transaction transaction) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            Utils.logPrint('I', "closeProgressDialog::::");
                                            progressDialog.closeProgressDialog();
                                        }
                                        if (transaction != null) {
                                            // A transaction already voided, or whose title is not
                                            // allowed for void, is answered with no_org_trans.
                                            if (!transaction.isVoided() && Utils.isAllowTransactionForVoid(transaction.getTransactionTitle())) {
                                                // A txn type of 0 matches no payment type, so it is
                                                // reported as an unknown error rather than a
                                                // mismatch.
                                                if (transaction.getTxnType() != 0) {
                                                    Utils.logPrint('I', "transaction.getTxnType():::" + transaction.getTxnType());
                                                    if (Utils.checkStringValue(paymentType)) {
                                                        // Requested payment type must match the original's
                                                        // txn type: Credit=1, Debit=2, EBT_Cash or
                                                        // EBT_Food=3, Cash=4. An empty or unlisted type, or
                                                        // a mismatch, returns paymenttypemismatch and frees
                                                        // the guard.
                                                        switch (paymentType) {
                                                            case "Credit":
                                                                if (transaction.getTxnType() == 1)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            case "EBT_Cash":
                                                            case "EBT_Food":
                                                                if (transaction.getTxnType() == 3)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            case "Debit":
                                                                if (transaction.getTxnType() == 2)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            case "Cash":
                                                                if (transaction.getTxnType() == 4)
                                                                    setTxnData(transaction);
                                                                else {
                                                                    preference.putBoolean("txnProcessFlag", false);
                                                                    throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                }
                                                                break;
                                                            default:
                                                                preference.putBoolean("txnProcessFlag", false);
                                                                throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                                break;
                                                        }
                                                    } else {
                                                        preference.putBoolean("txnProcessFlag", false);
                                                        throwErrorMsgWithPrompt(getString(R.string.paymenttypemismatch), Utils.getEnStringResource(context, R.string.paymenttypemismatch));
                                                    }
                                                } else {
                                                    preference.putBoolean("txnProcessFlag", false);
                                                    throwErrorMsg(getString(R.string.unknown_error_occurred), Utils.getEnStringResource(context, R.string.unknown_error_occurred), true);
                                                }
                                            } else {
                                                preference.putBoolean("txnProcessFlag", false);
                                                throwErrorMsg(getString(R.string.no_org_trans), Utils.getEnStringResource(context, R.string.no_org_trans), true);
                                            }
                                        } else {
                                            preference.putBoolean("txnProcessFlag", false);
                                            throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String reasonDisplay, String reasonResp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null)
                                            progressDialog.closeProgressDialog();
                                    }
                                });
                                // An unknown reference id is not treated as an error. The spin
                                // client gets a not-found response and spin acceptance is
                                // re-enabled. Unlike onSuccess, this branch runs on the callback's
                                // thread, not the UI thread.
                                if (Utils.checkStringValue(reasonDisplay) && reasonDisplay.equalsIgnoreCase("Unknown reference Id")) {
                                    initLocalSpinConnector();
                                    localSpinConnector.get().sendNotFoundResp((Activity) context);
                                    preference.putBoolean("spinAcceptFlag", true);
                                    preference.putBoolean("txnProcessFlag", false);
                                } else {
                                    preference.putBoolean("txnProcessFlag", false);
                                    throwErrorMsg(reasonDisplay, reasonResp, true);
                                }
                            }
                        });
                    } else
                        Utils.showToastMsgInThread(context, context.getResources().getString(R.string.please_check_network_and_try_again));
                } else {
                    preference.putBoolean("txnProcessFlag", false);
                    throwErrorMsg(getString(R.string.invaildRefId), Utils.getEnStringResource(context, R.string.invaildRefId), true);
                }
            } else {
                preference.putBoolean("txnProcessFlag", false);
                throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
            }
        } else
            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
    }

    private void setTxnData(Transaction transaction) {
        Utils.logPrint('I', "rrnCode::::" + transaction.rrnCode);
        Utils.logPrint('I', "transaction.sumAmount::::" + transaction.sumAmount);
        Utils.logPrint('I', "transaction.cardType::::" + transaction.cardType);
        Utils.logPrint('I', "transaction.feeAmount::::" + transaction.feeAmount);
        /// setting data here for void
        setRRNCode(transaction.getRrnCode());
        setHCN(transaction.getHCN());
        // Actual and summed amount both take the original's sumAmount with the dollar sign
        // normalised to one leading sign. So the void covers the full summed amount, not only the
        // base amount.
        setActualAmount(Constants.DOLLAR_SIGN+ Utils.getAmountWithoutDollarSign(transaction.getSumAmount()));
        setSummedAmount( Constants.DOLLAR_SIGN+ Utils.getAmountWithoutDollarSign(transaction.getSumAmount()));
        setCardType(transaction.getCardType());
        // Date and time are the moment of the void, not those of the original transaction.
        setCurrentDate(Utils.getCurrentDate());
        setCurrentTime(Utils.getCurrentTime());
        setTransactionTitle(Utils.setTxnTitleByOldTxn(transaction.txnCode));
        setTransactionMode(transaction.getTransactionMode());
        sethName(transaction.getCardHolderName());
        setInvoiceNumber(transaction.getInvoice());
        // The txn code is fixed at 2 whatever the original's was; the original's code only shapes
        // the title above.
        setTxnCode(2);
        setTransactionType(transaction.txnType);
        setCardLast4digits(Utils.getCardLast4Digits(transaction.getCardMaskPan()));
        setCardMaskPan(transaction.getCardMaskPan());
        // Missing EMV fields become empty strings, so later steps reading them never get null.
        setAid(transaction.getAid() != null ? transaction.getAid() : "");
        setTsi(transaction.getTsi() != null ? transaction.getTsi() : "");
        setTvr(transaction.getTvr() != null ? transaction.getTvr() : "");
        setApplication_Name(transaction.getApplication_name() != null ? transaction.getApplication_name() : "");
        setTc(transaction.getTc() != null ? transaction.getTc() : "");
        setPinMode(String.valueOf(transaction.getPinMode()));

        showProcessingLoaderVoid(transaction);
    }


// Frames the void request and reports a request format error
    private void showProcessingLoaderVoid(final Transaction transaction) {
        Utils.logPrint('I', "result::::" + BLTransaction.BLFrameReqTxn(deviceDetails, batchNumber, traceNum, context, deviceProfile));
        insertInvoice();
        Toast.makeText(context,getResources().getString(R.string.req_formate_error),Toast.LENGTH_SHORT).show();
        if(getSpinMode()){
            throwErrorMsg(getString(R.string.req_formate_error), Utils.getEnStringResource(context,R.string.req_formate_error),true);
            // In spin mode, clearing the buffer and the busy flag lets the next spin request be
            // accepted.
            LocalSpinConnector.spinBuffer = null;
            preference.putBoolean("txnProcessFlag",false);
        }
    }


    /**
     * The invoice row carries only the current trace number. It is skipped when no DAO is
     * available.
     */
    final void insertInvoice() {
        Alltransactioninvoice alltransactioninvoice = new Alltransactioninvoice();
        alltransactioninvoice.setTraceNum(getTraceNum());
        if (dao != null)
            dao.insertInvoice(alltransactioninvoice);
    }

    final void handleResponse(byte[] message, final Transaction transaction) {
        try {
            // A non-null reply is handled as a response format error. RSP and RRN codes are
            // cleared, so moveToVoidStatus always routes it to the decline screen.
            if (message != null) {
                Utils.logPrint('I', "message:::" + message);
                Utils.logPrint('I', "unPackedData:::null");
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.respformaterror));
                if (getSpinMode())
                    throwErrorMsg(getString(R.string.respformaterror), Utils.getEnStringResource(context, R.string.respformaterror),true);
            } else {
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.errorconnectinghost));
                setRspMsg(Utils.getEnStringResource(context,R.string.errorconnectinghost));

                // With no host reply, modes "2" and "3" count as approved. The response code
                // becomes "00", the original RRN is reused, and the original row is marked voided
                // and saved. Other modes end as a timeout in spin mode.
                if (transaction.getTransactionMode().equalsIgnoreCase("3") || transaction.getTransactionMode().equalsIgnoreCase("2")) {
                    setRSPCode("00");
                    setRRNCode(transaction.rrnCode);
                    transaction.setVoided(true);
                    if (dao != null)
                        dao.updateTransaction(transaction);
                } else {
                    if (getSpinMode())
                        throwErrorMsg(getString(R.string.txntimeout), Utils.getEnStringResource(context, R.string.txntimeout),true);
                }

            }
            // Both branches then pick the result screen from the RSP code and record the latest
            // transaction.
            moveToVoidStatus();
            SpinManager.getInstance().insertLatestTxn(this, dao);
        } catch (NullPointerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Builds the void record from this screen's state on a background thread. The tip is fixed at
     * "0" and the record is always marked voided. Errors are printed only, so a failed insert
     * leaves no row.
     */
    private void insertVoidTxn(final Transaction selectedTransaction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Transaction transaction = new Transaction();
                    transaction.setAmount(getActualAmount());
                    transaction.setSumAmount(getSummedAmount());
                    transaction.setCardno(getCardMaskPan());
                    transaction.setCardMaskPan(getCardMaskPan());
                    transaction.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
                    transaction.setTransactionTitle(getTransactionTitle());
                    transaction.setInvoice(getInvoiceNumber());
                    transaction.setBatchNumber(getBatchNumber());
                    transaction.setCardType(getCardType());
                    transaction.setTransactionMode(getTransactionMode());
                    transaction.setTipLine("0");
                    transaction.setResponseCode(getRSPCode());
                    transaction.setRspMsg(getDisplayMsg());
                    transaction.setAppCode(getAppCode());
                    transaction.setRrnCode(getRRNCode());
                    transaction.setHCN(getHCN());
                    transaction.setSpinRefId(getSpinRefId());
                    transaction.setCardHolderName(gethName());
                    // Unlike setTxnData, which fixes the screen's txn code at 2, the stored record
                    // keeps the original transaction's code.
                    transaction.setTxnCode(selectedTransaction.getTxnCode());
                    transaction.setTxnType(getTransactionType());
                    transaction.setVoided(true);
                    transaction.setNetworkMode(new ConnectivityListener().getConnectivityInstance(context));
                    transaction.setTxnId(getTxnId());
                    transaction.setTagLabel1(getTagLabel1());
                    transaction.setTagValue1(getTagValue1());
                    transaction.setTagLabel2(getTagLabel2());
                    transaction.setTagValue2(getTagValue2());
                    transaction.setTagLabel3(getTagLabel3());
                    transaction.setTagValue3(getTagValue3());
                    transaction.setPhoneNumber(getMobile());
                    transaction.setEmail(getEmail());
                    transaction.setAid(getAid());
                    transaction.setApplication_name(getApplication_Name());
                    transaction.setTvr(getTvr());
                    transaction.setTsi(getTsi());
                    transaction.setDueAmount(getDueAmnt());
                    dao.insertTransaction(transaction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void moveToVoidStatus() {
        // Only "00" (any case) counts as approved. It plays the success tone and opens the
        // customer copy; anything else, including an empty code, opens the decline screen. Both
        // use request code 2.
        if(Utils.checkStringValue(getRSPCode()) && getRSPCode().equalsIgnoreCase("00")) {
            playAudioTone(true);
            startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);
        }
        else {
            playAudioTone(false);
            startActivityForResult(new Intent(context, UIDeclineScreen.class), 2);
        }
    }

    private void playAudioTone(boolean state){
        new AudioPlay(context,state).playTone();
    }

    final void throwErrorMsg(final String displayErrorMsg, final String rspErrorMsg, boolean addLogs) {
        Utils.logPrint('I', "throwErrorMsg----");
        // The connector is created lazily. The strong field keeps it reachable, because the
        // WeakReference alone would let it be collected before the background thread uses it.
        if (localSpinConnector == null) {
            localSpinConnector_obj = new LocalSpinConnector();
            localSpinConnector = new WeakReference<>(localSpinConnector_obj);
        }
        // Falls back to this screen so the error response below has an activity to send through.
        if (activity == null)
            activity = UIAmountEntryScreen.this;
        Utils.logPrint('I', "error:::" + rspErrorMsg);

        try {
            // Logs are appended and uploaded only when the caller asks and logging is enabled. A
            // failure here is caught so the error response is still sent.
            if(addLogs && Utils.isLogRequired()){
                logCatList.append("Declined with reason(no prompt) : ").append(rspErrorMsg);
                txnFlowLogList.append("Declined with reason : ").append(rspErrorMsg);
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                // uploading logs
                uploadAppTrackLogs();
            }
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        if (progressDialog != null)
            progressDialog.closeProgressDialog();
        // Sending is moved off the calling thread because throwErrorMsg is also invoked from
        // runOnUiThread blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A servicebusy reply must not disturb the request in progress. So it leaves
                    // spinAcceptFlag alone, and instead closes the pin pad socket and drops
                    // spinTempBuffer. Every other error re-enables spin acceptance.
                    if (!rspErrorMsg.equalsIgnoreCase(Utils.getEnStringResource(context, R.string.servicebusy))) {
                        if (activity != null)
                            localSpinConnector.get().sendErrorResponse(activity, displayErrorMsg, rspErrorMsg);
                        preference.putBoolean("spinAcceptFlag", true);
                    } else {
                        if (activity != null)
                            localSpinConnector.get().sendErrorResponse(activity, displayErrorMsg, rspErrorMsg);
                        ClientPinPadSocketClass.closeSocket();
                        LocalSpinConnector.spinTempBuffer = null;
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        }).start();
    }




    /**
     * The error is reported in a fixed order. First the decline reason is logged (when logging is
     * on), then the progress dialog closes, then the accept flag or socket state is updated. After
     * that the error response is sent, and finally a toast is shown.
     */
    final void throwErrorMsgWithPrompt(String displayErrorMsg, String rspErrorMsg) {


        Utils.logPrint('I',"throwErrorMsgWithPrompt----");

        // This runs ahead of the localSpinConnector.get() call below.
        initLocalSpinConnector();

        if (Utils.isLogRequired()) {
            logCatList.append("Declined with reason(with prompt) : ").append(rspErrorMsg);
            txnFlowLogList.append("Declined with reason : ").append(rspErrorMsg);
            new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            uploadAppTrackLogs();
        }

        if (progressDialog != null) {
            progressDialog.closeProgressDialog();
        }

        // The comparison uses the English string resource, so it matches whatever the device
        // language is. rspErrorMsg must not be null here. Any reason other than service busy sets
        // spinAcceptFlag. Service busy instead closes the pin pad socket and drops the temporary
        // spin buffer.
        if (!rspErrorMsg.equalsIgnoreCase(Utils.getEnStringResource(context, R.string.servicebusy))) {
            preference.putBoolean("spinAcceptFlag", true);
        } else {
            //clear socket
            ClientPinPadSocketClass.closeSocket();
            LocalSpinConnector.spinTempBuffer = null;
        }

        // The error response is sent only when activity is set. The toast below is shown either
        // way.
        if(activity!=null) {
            localSpinConnector.get().sendErrorResponse(activity, displayErrorMsg, rspErrorMsg);
        }


        // The toast is posted to the UI thread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, displayErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void processReturnReq() throws JSONException {
        Utils.logPrint('E',"processReturnReq--");
        String spinAmount = "";
        // If the amount key is absent, the empty string reaches isValidAmount.
        if(LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
            spinAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
        }

        String refId = "";
        if(LocalSpinConnector.spinBuffer.has(SpinConstants.refId)) {
            refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
        }

        // A return also requires an inserted transaction or pin pad mode. If neither holds, it is
        // refused as service busy.
        if (!Txninserted && !getPinPadMode()) {
            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), false);
        } else {
            Utils.logPrint('E',"processReturnReq-Txninserted-");
            if (Utils.isValidAmount(spinAmount)) {
                Utils.logPrint('E',"processReturnReq-isValidAmount-");
                // A return applies no tip, fee or cash-advance split, so the actual and summed
                // amounts are both the full amount.
                setActualAmount(Constants.DOLLAR_SIGN + spinAmount);
                setSummedAmount(Constants.DOLLAR_SIGN + spinAmount);
                intentsToNextPage(context, Constants.DOLLAR_SIGN + spinAmount);
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
            }

        }
    }

    public String getAmount() {
        try {
            String spinAmount = "";
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                spinAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
            }
            Utils.logPrint('I',"processSaleReq:::amount::" + spinAmount);
        } catch (Exception e) {
            Utils.logPrint('I',"amount exception e" + e.getLocalizedMessage());
        }
        return "IN_VALID_AMT";
    }

    private void processSaleReq() throws JSONException {
        Utils.logPrint('I',"processSaleReq");

        String spinAmount = "0.00";
        String tipAmount = "0.00";
        String feeAmount = "0.00";
        String cashAdvanceAmount = "0.00";
        // Each field is read in its own try block, so a bad value in one field does not stop the
        // others from being read. A missing key yields "" rather than "0.00", which leaves the
        // decision to isValidAmount. If the read throws, the assignment never runs and the value
        // keeps its "0.00" default.
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                spinAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.amount));
            } else {
                spinAmount = "";
            }

            Utils.logPrint('I',"processSaleReq:::amount::" + spinAmount);
        } catch (Exception e) {
            Utils.logPrint('I',"amount exception e" + e.getLocalizedMessage());
        }
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.tip)) {
                tipAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.tip));
            } else {
                tipAmount = "";
            }

        } catch (Exception e) {
            Utils.logPrint('I',"tipAmount exception e" + e.getLocalizedMessage());
            tipAmount = "0.00";
        }
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.fee)) {
                feeAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.fee));
            } else {
                feeAmount = "";
            }

        } catch (Exception e) {
            Utils.logPrint('I',"feeAmount exception e" + e.getLocalizedMessage());
            feeAmount = "0.00";
        }
        try {
            if(LocalSpinConnector.spinBuffer.has(SpinConstants.cashAdvance)) {
                cashAdvanceAmount = Utils.getFormattedStringNumber(LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance));
            } else {
                cashAdvanceAmount = "";
            }

        } catch (Exception e) {
            Utils.logPrint('I',"cashAdvanceAmnt exception e" + e.getLocalizedMessage());
        }


        Utils.logPrint('I',"processSaleReq:::amount::" + spinAmount);
        Utils.logPrint('I',"processSaleReq:::feeAmount::" + feeAmount);
        Utils.logPrint('I',"processSaleReq:::Txninserted::" + Txninserted);
        Utils.logPrint('I',"processSaleReq:::getPinPadMode()::" + getPinPadMode());
        Utils.logPrint('I',"processSaleReq:::cashAdvanceAmnt::" + cashAdvanceAmount);
        // A sale goes ahead only when a transaction has been inserted or pin pad mode is on.
        // Otherwise it fails with the invalid-reference error.
        if (!Txninserted && !getPinPadMode()) {
            throwErrorMsg(getString(R.string.invaildRefId), Utils.getEnStringResource(context, R.string.invaildRefId), true);
        } else {

            // Both the summed and actual amounts start at the full requested value. The branches
            // below lower only the actual amount.
            if (Utils.isValidAmount(spinAmount) && Utils.checkLengthOfStringValue(spinAmount)) {
                setSummedAmount(Constants.DOLLAR_SIGN + spinAmount);
                setActualAmount(Constants.DOLLAR_SIGN + spinAmount);

                // A fee or tip whose text equals "0.0", ignoring case, is rejected here with the
                // invalid-fee or invalid-tip error. Because this is a text comparison, the "0.00"
                // default passes.
                if (!feeAmount.equalsIgnoreCase("0.0")) {
                    if (!tipAmount.equalsIgnoreCase("0.0")) {
                        if (Utils.isValidAmount(feeAmount) && Utils.isValidAmount(tipAmount)) {
                            double txnAmt = Double.parseDouble(spinAmount);
                            double tipAmnt = Double.parseDouble(tipAmount);
                            double feeAmnt;
                            // transaction type 3 carries no fee
                            if(getTransactionType() != 3) {
                                feeAmnt = Double.parseDouble(feeAmount);
                            } else {
                                feeAmnt = 0.00;
                            }
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                // A cash advance is subtracted only for transaction type 2, or
                                // type 3 with payment type "EBT_Cash". Otherwise it is ignored and
                                // never shown.
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) || getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            // The remainder becomes the base charge while the summed amount keeps
                            // the full request. For example, 25.00 with a 3.00 tip, a 1.50 fee and
                            // no cash advance leaves 20.5. String.valueOf gives "20.5" before
                            // tipPadding, and $25.00 stays the summed amount.
                            txnAmt = txnAmt - (tipAmnt + feeAmnt + cashAdvanceAmt);
                            // The remainder must be strictly positive. An amount of 5.00 with a
                            // 5.00 tip leaves 0, which is rejected as an invalid amount and clears
                            // the transaction details.
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                                // The fee and its label are recorded only when the transaction
                                // type is not 3. The fee is stored without the dollar sign, while
                                // the tip gets one.
                                if (getTransactionType() != 3) {
                                    setFeeAmount(feeAmount);
                                    setCustomFeeLabel("Fee");
                                }
                                String finalTipAmount = tipAmount;
                                // The copy in finalTipAmount is needed because tipAmount is
                                // reassigned above, so it is not effectively final and the
                                // anonymous Runnable cannot capture it directly.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount),
                                        Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }

                        } else if (Utils.isValidAmount(tipAmount)) {
                            double txnAmt = Double.parseDouble(spinAmount);
                            double tipAmnt = Double.parseDouble(tipAmount);
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) || getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            txnAmt = txnAmt - (tipAmnt + cashAdvanceAmt);
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                                String finalTipAmount = tipAmount;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }
                        } else if (Utils.isValidAmount(feeAmount)) {
                            double txnAmt = Double.parseDouble(spinAmount);
                            double feeAmnt;
                            if(getTransactionType() != 3) {
                                feeAmnt = Double.parseDouble(feeAmount);
                            } else {
                                feeAmnt = 0.00;
                            }
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) ||
                                        getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            txnAmt = txnAmt - (feeAmnt + cashAdvanceAmt);
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                if (getTransactionType() != 3) {
                                    setCustomFeeLabel("Fee");
                                    setFeeAmount(feeAmount);
                                }

                                String finalTipAmount = tipAmount;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }

                        } else {
                            double cashAdvanceAmt = 0.00;
                            if (Utils.isValidAmount(cashAdvanceAmount)) {
                                if ((getTransactionType() == 3 && LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) &&
                                        LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType).equalsIgnoreCase("EBT_Cash")) || getTransactionType() == 2) {
                                    cashAdvanceAmt = Double.parseDouble(cashAdvanceAmount);
                                    setCashAdvance(Constants.DOLLAR_SIGN +cashAdvanceAmount);
                                }
                            }
                            // A tip that is not valid is not subtracted here. Only the cash
                            // advance comes off the requested amount.
                            double txnAmt = Double.parseDouble(spinAmount) - cashAdvanceAmt;
                            if (txnAmt > 0) {
                                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                                setActualAmount(Constants.DOLLAR_SIGN + amount);
                                String finalTipAmount = tipAmount;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTipDataforSpin(finalTipAmount);
                                    }
                                });
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                                clearTransactionDetails();
                            }
                        }
                    } else {
                        throwErrorMsg(getString(R.string.invalidTipamount),
                                Utils.getEnStringResource(context, R.string.invalidTipamount), true);
                    }
                } else {
                    throwErrorMsg(getString(R.string.invalidFeeamount),
                            Utils.getEnStringResource(context, R.string.invalidFeeamount), true);

                }
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

            }
        }

    }

    /**
     * This mirrors the tip and fee split in processSaleReq but ignores cash advance and
     * transaction type. It calls checkTipDataforSpin on the current thread instead of posting it.
     */
    private void vaildTipFeeAmount(String spinAmount, String feeAmount, String tipAmount) {

        Utils.logPrint('I',"processSaleReq:::amount" + spinAmount);
        setSummedAmount(Constants.DOLLAR_SIGN + spinAmount);
        setActualAmount(Constants.DOLLAR_SIGN + spinAmount);
        if (Utils.isValidAmount(feeAmount) && Utils.isValidAmount(tipAmount)) {
            double txnAmt = Double.parseDouble(spinAmount);
            double tipAmnt = Double.parseDouble(tipAmount);
            double feeAmnt = Double.parseDouble(feeAmount);

            txnAmt = txnAmt - (tipAmnt + feeAmnt);
            if (txnAmt > 0) {
                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                setActualAmount(Constants.DOLLAR_SIGN + amount);
                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                setFeeAmount(feeAmount);
                setCustomFeeLabel("Fee");
                checkTipDataforSpin(tipAmount);
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                // Details are cleared only when getReversal() is 0. The fee-only branch below
                // clears them unconditionally.
                if (BaseActivity.getReversal() == 0) {
                    clearTransactionDetails();
                }
            }

        } else if (Utils.isValidAmount(tipAmount)) {
            double txnAmt = Double.parseDouble(spinAmount);
            double tipAmnt = Double.parseDouble(tipAmount);
            txnAmt = txnAmt - tipAmnt;
            if (txnAmt > 0) {
                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                setActualAmount(Constants.DOLLAR_SIGN + amount);
                setTipAmount(Constants.DOLLAR_SIGN + tipAmount);
                checkTipDataforSpin(tipAmount);
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                if (BaseActivity.getReversal() == 0) {
                    clearTransactionDetails();
                }
            }
        } else if (Utils.isValidAmount(feeAmount)) {
            double txnAmt = Double.parseDouble(spinAmount);
            double feeAmnt = Double.parseDouble(feeAmount);
            txnAmt = txnAmt - feeAmnt;
            if (txnAmt > 0) {
                String amount = TipManager.getInstance().tipPadding(String.valueOf(txnAmt));
                setActualAmount(Constants.DOLLAR_SIGN + amount);

                setCustomFeeLabel("Fee");
                setFeeAmount(feeAmount);
                checkTipDataforSpin("");
            } else {
                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));
                clearTransactionDetails();
            }
        } else {
            checkTipDataforSpin("");
        }
    }

    /**
     * Picks the screen that follows amount entry, based on the tip settings loaded from the
     * database, the fee and tax setup, and any removal flags a pin pad slave received. Navigation
     * happens inside the asynchronous tip callback, not on return.
     */
    private void checkTipDataforSpin(String tipAmount) {
		if(transactionInfo != null && (getSpinMode() || getPinPadMode())){
			TransactionManager transactionManager = new TransactionManager(context);
			transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
			transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);

			if(Utils.isLogRequired()){
				// The header is checked so it is written only once per log. Old logs are cleared
				// only when the header is missing, so repeat calls append to the same log.
				if (!logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>"))
				{
					clearLogs();
					logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")
							.append(TrackingManager.getLogDateTime());
					txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")
							.append(TrackingManager.getLogDateTime());
				}
			}
		}

		// Fee availability is recorded before the tip lookup so the later screens see it.
		setFeeEnabled((feeManager != null) && feeManager.feeIsAvailable());
		Utils.logPrint('I',"checkTipDataforSpin:::");
		Utils.logPrint('I',"total amount:::"+getSummedAmount());
		Utils.logPrint('I',"actual amount:::"+getActualAmount());
		Utils.logPrint('I',"txn title:::"+getTransactionTitle());
		Utils.logPrint('I',"tipAmount:::"+tipAmount);
		if(Utils.isLogRequired()){
			if(getPinPadMode()){
				logCatList.append("<b>Mode:PinPad</b>").append(", ").append("Received amount:").append(getSummedAmount());
				txnFlowLogList.append("<b>Mode:PinPad</b>").append(", ").append("Received amount:").append(getSummedAmount());
			}else if(getSpinMode()){
				logCatList.append("Received amount:").append(getSummedAmount());
				txnFlowLogList.append("Received amount:").append(getSummedAmount());
			}
			logCatList.append("Checking screen BasedOnParam").append(", ");
		}

		TipManager.getInstance().getTipDataFromDB(UIAmountEntryScreen.this, dao, new TipPageCallBack() {
            @Override
            public void getData(Object object) {
                Utils.logPrint('I',"object:::"+object);
                Utils.logPrint('I',"click_singleActivity------"+click_singleActivity);

				// Unless the spinAcceptFlag preference is true, the single-navigation guard is
				// reset on every callback, so it only blocks repeat navigation across callbacks
				// while that flag is set.
				if(!preference.getBoolean("spinAcceptFlag",false)) {
					click_singleActivity = false;
				}

				Utils.logPrint('I',"param update:::-----"+click_singleActivity);

                // Cleared at the start of each callback so a previous teardown does not affect
                // this transaction.
                onDestroy_status = false;
                boolean is_fee_removed = false;
                boolean isCityTaxRemoved = false;
				boolean isStateTaxRemoved = false;

                if (Utils.isPinPadSlave(context)) {
                    try {
                        // has() is checked before getBoolean so a missing key reads as false. If a
                        // value is not a boolean, the JSONException leaves that flag and the ones
                        // after it false.
                        if(LocalSpinConnector.spinBuffer!=null) {
                            is_fee_removed = LocalSpinConnector.spinBuffer.has(SpinConstants.feeRemoved) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.feeRemoved);
							isCityTaxRemoved = LocalSpinConnector.spinBuffer.has(SpinConstants.local_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.local_tax_removed);
							isStateTaxRemoved = LocalSpinConnector.spinBuffer.has(SpinConstants.state_tax_removed) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.state_tax_removed);
							Utils.logPrint('E', "ppc-fee--" + is_fee_removed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (object != null) {
                    if (object instanceof Tip) {
                        Tip tipObject = (Tip) object;
                        if (TipManager.getInstance().tipIsAvailable(tipObject)) {
							if(Utils.checkStringValue(tipObject.getTIP_LINE())){
								tipLine = tipObject.getTIP_LINE();
							}

							// The callback may run with context still null, so it falls back to
							// this activity before context is used for logging and intents.
							if(context == null){
								context = UIAmountEntryScreen.this;
							}

							if (Utils.isLogRequired()) {
								logCatList.append("tipIsAvail:true").append(", ");
							}

							// Tip-on-POS takes precedence. Tip-on-paper is checked only when it is
							// false, and when both are false the "no paper" path is used.
							if(TipManager.getInstance().checkTipOnPos(tipObject)){
								if (Utils.isLogRequired()) {
									logCatList.append("checkTipOnPos:true").append(", ");

									if(feeManager != null) {
										logCatList.append("feeIsAvail:").append(feeManager.feeIsAvailable()).append(", ");

										if (Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount())) {
											logCatList.append("fee:").append(UIAmountEntryScreen.getFeeAmount()).append(", ");
										}
									}

									logCatList.append("taxIsAvail:").
											append(TaxManager.getInstance().isTaxEnabled(tipObject)).append(", ");

									if(Utils.isValidAmount(tipAmount)){
										logCatList.append("tip:").append(tipAmount).append(", ");
									}

									new TrackingManager().getInstance(context).insertTxnLog(context,
											logCatList.toString(),
											txnFlowLogList.toString(),
											"TxnAttemptLog", dao);
								}

								// The static tip line is reset to "0" before leaving this screen,
								// so a stale value does not carry into the next screen.
								UIAmountEntryScreen.setTipLine("0");

								// Spin-only mode and pin pad slaves skip the click_singleActivity
								// guard and navigate on every callback; other modes navigate only
								// while the guard is false.
								if((getSpinMode()&&!getPinPadMode()) ||
										Utils.isPinPadSlave(context)) {
									Utils.logPrint('I', "moveToNextScreenTipOnPos-");
									moveToNextScreenTipOnPos(tipObject,tipAmount);
								}else {
									if(!click_singleActivity) {
										click_singleActivity = true;
										Utils.logPrint('I',"click_singleActivity");
										moveToNextScreenTipOnPos(tipObject,tipAmount);
									} else {
										Utils.logPrint('I',"click_singleActivity false");
									}
								}
							}else {
								if (Utils.isLogRequired()) {
									logCatList.append("checkTipOnPaper:").
											append(TipManager.getInstance().checkTipOnPaper(tipObject)).append(", ");

									if(feeManager != null) {
										logCatList.append("feeIsAvail:").append(feeManager.feeIsAvailable()).append(", ");

										if (Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount())) {
											logCatList.append("fee:").append(UIAmountEntryScreen.getFeeAmount()).append(", ");
										}
									}

									logCatList.append("taxIsAvail:").
											append(TaxManager.getInstance().isTaxEnabled(tipObject)).append(", ");

									if(Utils.isValidAmount(tipAmount)){
										logCatList.append("tip:").append(tipAmount).append(", ");
									}

									new TrackingManager().getInstance(context).insertTxnLog(context,
											logCatList.toString(),
											txnFlowLogList.toString(),
											"TxnAttemptLog", dao);
								}

								if(TipManager.getInstance().checkTipOnPaper(tipObject)) {
									if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
										Utils.logPrint('I', "moveToNextPageTipOnPaper");
										moveToNextPageTipOnPaper(tipObject,tipAmount);
									} else {
										if(!click_singleActivity) {
											click_singleActivity = true;
											Utils.logPrint('I',"click_singleActivity");
											moveToNextPageTipOnPaper(tipObject,tipAmount);
										} else {
											Utils.logPrint('I',"click_singleActivity false");
										}
									}
								} else {
									if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
										Utils.logPrint('I', "moveToNextPageTipOnPaperNo");
										moveToNextPageTipOnPaperNo(tipObject,tipAmount);
									} else {
										if(!click_singleActivity) {
											click_singleActivity = true;
											Utils.logPrint('I',"click_singleActivity");
											moveToNextPageTipOnPaperNo(tipObject,tipAmount);
										} else {
											Utils.logPrint('I',"click_singleActivity false");
										}
									}
								}
							}
						} else {
							if (Utils.isLogRequired()) {
								logCatList.append("tipIsAvail:false").append(", ");

								if(feeManager != null) {
									logCatList.append("feeIsAvail:").append(feeManager.feeIsAvailable()).append(", ");

									if (Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount())) {
										logCatList.append("fee:").append(UIAmountEntryScreen.getFeeAmount()).append(", ");
									}
								}

								logCatList.append("taxIsAvail:").
										append(TaxManager.getInstance().isTaxEnabled(tipObject)).append(", ");
							}

							// A tip was entered while tips are disabled, so an error is shown and
							// nothing navigates. Transaction details are cleared only when no
							// reversal is pending (getReversal() is 0).
							if (Utils.isValidAmount(tipAmount)) {

								throwErrorMsgWithPrompt(getString(R.string.tip_disable_content),
										Utils.getEnStringResource(context,R.string.tip_disable_content));

								if (BaseActivity.getReversal() == 0) {
									clearTransactionDetails();
								}
							} else {
								if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
									Utils.logPrint('I', "moveToNextoPageCheckTipDataForSpin");
									moveToNextoPageCheckTipDataForSpin(is_fee_removed,isCityTaxRemoved,isStateTaxRemoved,tipObject);
								}else {
									if(!click_singleActivity) {
										click_singleActivity = true;
										Utils.logPrint('I',"click_singleActivity");
										moveToNextoPageCheckTipDataForSpin(is_fee_removed,isCityTaxRemoved,isStateTaxRemoved,tipObject);
									} else {
										Utils.logPrint('I',"click_singleActivity false");
									}
								}
							}
						}
					} else {
						if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
							Utils.logPrint('I', "moveToNextPageNoTipObject-1");
							moveToNextPageNoTipObject(is_fee_removed);
						}else {
							if(!click_singleActivity) {
								click_singleActivity = true;
								Utils.logPrint('I',"click_singleActivity");
								moveToNextPageNoTipObject(is_fee_removed);
							} else {
								Utils.logPrint('I',"click_singleActivity false");
							}
						}
					}
				} else {
					if((getSpinMode()&&!getPinPadMode()) || Utils.isPinPadSlave(context)) {
						Utils.logPrint('I', "moveTocardEntryPageCheckTipDataForSpin-1");
						moveTocardEntryPageCheckTipDataForSpin();
					}else {
						if(!click_singleActivity) {
							click_singleActivity = true;
							Utils.logPrint('I',"click_singleActivity");
							moveTocardEntryPageCheckTipDataForSpin();
						} else {
							Utils.logPrint('I',"click_singleActivity false");
						}
					}
				}
            }
        });
	}

	/**
	 * Used when no tip data is found in the database; goes straight to card entry.
	 */
	private void moveTocardEntryPageCheckTipDataForSpin() {
		Utils.logPrint('I', "moveTocardEntryPageCheckTipDataForSpin- started");
		// Every path from this screen uses request code 2, so result handling cannot tell which
		// screen returned.
		startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
	}

	/**
	 * Used when the loaded data is not a Tip. Only the fee decides whether the breakup screen is
	 * shown.
	 */
	private void moveToNextPageNoTipObject(boolean is_fee_removed) {
		Utils.logPrint('I', "moveToNextPageNoTipObject- started");
		Intent nextIntent;
		// Fee type "5" computes tax with a zero fee and goes straight to card entry, ahead of
		// every other fee check.
		if(feeManager != null &&
				Utils.checkStringValue(feeManager.getFeeType()) &&
				feeManager.getFeeType().equalsIgnoreCase("5")){
			Utils.logPrint('E',"calculateTax 1");
			calculateTaxData(Utils.getDoubleValue(getActualAmount()),0.0,true);
			nextIntent = new Intent(context, UICardPresentScreen.class);
		} else if(((feeManager != null) && feeManager.feeIsAvailable() &&
				!Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()) && (!is_fee_removed)) ||
				(Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()))){

			if((feeManager != null) && feeManager.isTrueCashDiscountEnabled()){
				checkAndSetBaseAmtForTCD();
			}
			nextIntent = new Intent(context, BreakUpActivity.class);
			nextIntent.putExtra("navigation","amountEntryActivity");
		}else{
			nextIntent = new Intent(context, UICardPresentScreen.class);
		}
		startActivityForResult(nextIntent, 2);
	}

	/**
	 * Chooses the next screen when tips are off and no tip amount was entered. The checks run in a
	 * fixed order (type 2, fee type 5, fee type 7, true cash discount, EBT food, EBT cash, then
	 * the rest), and the first match wins.
	 */
	private void moveToNextoPageCheckTipDataForSpin(boolean is_fee_removed, boolean isCityTaxRemoved, boolean stateTaxRemoved, Tip tipObject) {
		Utils.logPrint('I', "moveToNextoPageCheckTipDataForSpin- started");
		if(Utils.isLogRequired()){
			// The attempt log is saved before navigating, so it reflects the state at the moment
			// the next screen is chosen.
			new TrackingManager().getInstance(context).insertTxnLog(context,
					logCatList.toString(),
					txnFlowLogList.toString(),
					"TxnAttemptLog", dao);
		}

		Intent nextIntent;
		String paymentType = "";
		try {
			if(getSpinMode() && LocalSpinConnector.spinBuffer!=null) {
				// paymentType stays "" outside spin mode, when the buffer is null, or when
				// getString throws on a missing key. In those cases both EBT branches are skipped.
				paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
			}
		} catch (Exception e) {
			Utils.logPrint('E',Utils.stackTraceToString(e));
		}

		UIAmountEntryScreen.setTipLine("0");
		// Branch order is priority: a type 2 transaction with a valid fee, tax, cash back or
		// debit-applicable fee wins before fee types 5 and 7 are looked at. Tax counts unless both
		// city and state tax were removed, so removing just one still leads to the breakup screen.
		if(getTransactionType() == 2
				&& (((Utils.isValidAmount(UIAmountEntryScreen.getFeeAmount()))||(TaxManager.getInstance().isTaxEnabled(tipObject) && !(isCityTaxRemoved && stateTaxRemoved)) || isCashBackEnabled()) || ((feeManager != null) && feeManager.feeApplicableForDebit() && !is_fee_removed))) {
			Utils.logPrint('I', "click_singleActivity-1");
			if((feeManager != null) && feeManager.isTrueCashDiscountEnabled()){
				checkAndSetBaseAmtForTCD();
			}
			nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
			nextIntent.putExtra("navigation",
					"amountEntryActivity");
		}else if(feeManager != null &&
				Utils.checkStringValue(feeManager.getFeeType()) &&
				feeManager.getFeeType().equalsIgnoreCase("5")){
			Utils.logPrint('E',"calculateTax 2");
			calculateTaxData(Utils.getDoubleValue(getActualAmount()),0.0,true);
			nextIntent = new Intent(context, UICardPresentScreen.class);
		} else if(feeManager != null &&
				Utils.checkStringValue(feeManager.getFeeType()) &&
				feeManager.getFeeType().equalsIgnoreCase("7")){
			// The price adjustment screen is never opened in spin mode; spin transactions go to
			// the breakup screen instead.
			if((TaxManager.getInstance().canRemoveTax(tipObject) || feeManager.canAdjustPrice()) && !getSpinMode())
			{
				nextIntent = new Intent(context, AdjustPriceActivity.class);
			}
			else
			{
				nextIntent = new Intent(context, BreakUpActivity.class);
			}
		}else if(feeManager != null && feeManager.isTrueCashDiscountEnabled()){
			checkAndSetBaseAmtForTCD();
			if((TaxManager.getInstance().canRemoveTax(tipObject) || feeManager.canAdjustPrice()) && !getSpinMode())
			{
				nextIntent = new Intent(context, AdjustPriceActivity.class);
			}
			else
			{
				nextIntent = new Intent(context, BreakUpActivity.class);
			}
		}else if(Utils.checkStringValue(paymentType) &&
				paymentType.equalsIgnoreCase("EBT_Food")){
			// For EBT food, only fee type "3" shows the breakup screen; any other fee type goes
			// straight to card entry.
			if(feeManager != null &&
					feeManager.getFeeType().equalsIgnoreCase("3")){
				nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
			}else{
				nextIntent = new Intent(context, UICardPresentScreen.class);
			}
		}else if(Utils.checkStringValue(paymentType) &&
				paymentType.equalsIgnoreCase("EBT_Cash")){
			if(feeManager != null && feeManager.isTrueCashDiscountEnabled()){
				// For EBT cash with true cash discount, the cash discount amount is set to the
				// actual amount before the breakup screen.
				setCashDiscAmount(getActualAmount());
			}
			nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
		}else {
			// Transaction type 3 always goes through the breakup screen. The fee-pending condition
			// applies only to types other than 2.
			if(((getTransactionType() != 2) && (feeManager != null) && feeManager.feeIsAvailable() &&
					!Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()) &&
					(!is_fee_removed))
					|| (Utils.checkStringValue(UIAmountEntryScreen.getFeeAmount()))
					|| (TaxManager.getInstance().isTaxEnabled(tipObject) && !(isCityTaxRemoved && stateTaxRemoved))
					|| (getTransactionType() == 3)) {

				if(feeManager != null && feeManager.isTrueCashDiscountEnabled()){
					checkAndSetBaseAmtForTCD();
				}
				nextIntent = Utils.getBreakUpScreenIntent(context,feeManager,tipObject);
				nextIntent.putExtra("navigation",
						"amountEntryActivity");
			}else {
				Utils.logPrint('I', "click_singleActivity-3");
				nextIntent = new Intent(context, UICardPresentScreen.class);
			}
		}
		startActivityForResult(nextIntent, 2);
	}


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
    public void deleteTranceno(){
        // Runs the delete off the UI thread. If dao has not been set yet, the NullPointerException
        // is only logged.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.deleteTraceno();
                    Utils.logPrint('I',"deleteTrancenofirst");
                } catch (NullPointerException exception){
                    Utils.logPrint('E', Utils.stackTraceToString(exception));
                }catch (Exception ex){
                    Utils.logPrint('E', Utils.stackTraceToString(ex));
                } }
        });
    }
    public void initialisePrintThread() {
        objectTask = new ObjectTask("MERCHANT_COPY").execute();
    }
    public void initialisePrintThreadSpin() {
        objectTask = new ObjectTaskSpin("MERCHANT_COPY").execute();
    }

    /**
     * Reads the tip and reference id from the spin buffer. Outside spin mode the request is sent
     * according to the transaction code; in spin mode the reference id is first checked to be
     * valid and not used by a stored transaction.
     */
    private void checkUniqueRefId() {
        // The sale continues inside the tip callback after this returns, so every "return null"
        // here only ends the background step. onPostExecute is empty, so all outcomes, including
        // error prompts, are handled here.
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                final UIAmountEntryScreen screen = UIAmountEntryScreen.this;
                Exception unexpected = null;
                String tipAmount;
                try {
                    tipAmount = LocalSpinConnector.spinBuffer.getString(SpinConstants.tip);
                    String refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                    Utils.logPrint('I', "tipAmount-------" + tipAmount);
                    // Outside spin mode, or in pin pad mode, the reference id is neither length
                    // checked nor checked against stored transactions.
                    if (!BaseActivity.getSpinMode() || BaseActivity.getPinPadMode()) {
                        try {
                            screen.transactionInfo = screen.dao.getTransactionInfo();
                            // transactionInfo is not null-checked in this branch. A null value
                            // ends in the catch below and is only logged, unlike the spin branch.
                            BaseActivity.setPrintSaveMsgEnabled(screen.transactionInfo.getPRINT_SAVE_MSG());
                            BaseActivity.setSaveMsgLabel(screen.transactionInfo.getSAVE_MSG_LABEL());
                            if (BaseActivity.getTxnCode() == 1) {
                                // A tip of zero or an empty tip skips the tip configuration lookup
                                // and goes straight to the sale.
                                if (Utils.checkStringValue(tipAmount) && Double.parseDouble(tipAmount) > 0.0) {
                                    // This cast requires context to be an Activity.
                                    TipManager.getInstance().getTipDataFromDB((Activity) screen.context, screen.dao, new TipPageCallBack() {
                                        @Override
                                        public void getData(Object object) {
                                            if (object instanceof Tip) {
                                                Tip tip = (Tip) object;
                                                if (TipManager.getInstance().tipIsAvailable(tip)) {
                                                    try {
                                                        screen.processSaleReq();
                                                    } catch (Exception e) {
                                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                                    }
                                                } else {
                                                    screen.throwErrorMsgWithPrompt(screen.getString(R.string.tip_disable_content),
                                                            Utils.getEnStringResource(screen.context, R.string.tip_disable_content));
                                                    screen.clearTransactionDetails();
                                                }
                                            }
                                        }
                                    });
                                    // The sale or the tip error is handled asynchronously in the
                                    // callback. It runs only when the callback delivers a Tip
                                    // object.
                                    return null;
                                }
                                screen.processSaleReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 3) {
                                screen.processReturnReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 4) {
                                screen.processAuthReq();
                                return null;
                            }
                            // Transaction codes other than 1, 3 and 4 end here. The spin branch
                            // shows the invalid payment message for the same case instead.
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                    Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                            return null;
                        } catch (Exception e) {
                            Utils.logPrint('I', Utils.stackTraceToString(e));
                            return null;
                        }
                    }
                    if (LocalSpinConnector.spinBuffer == null) {
                        return null;
                    }
                    if (!Utils.checkStringValue(refId)) {
                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                        return null;
                    }
                    // Reference ids longer than 50 characters are rejected, so 50 passes and 51
                    // fails.
                    if (Utils.checkStringValue(refId) && refId.length() > 50) {
                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.refidlengthexceeded),
                                Utils.getEnStringResource(screen.context, R.string.refidlengthexceeded));
                        return null;
                    }
                    try {
                        BaseActivity.setSpinRefId(refId);
                        Utils.logPrint('E', "getSpinRefId()11" + BaseActivity.getSpinRefId());
                    } catch (Exception e) {
                        // A failure to store the reference id skips the database check and falls
                        // through to the unknown error prompt below.
                        unexpected = e;
                    }
                } catch (Exception e) {
                    Utils.logPrint('I', Utils.stackTraceToString(e));
                    return null;
                }
                if (unexpected == null) {
                    try {
                        if (screen.dao == null) {
                            screen.dao = screen.database.dao();
                        }
                        // A count of 0 means no stored transaction uses this reference id. Any
                        // other count rejects the request with the invalid reference message.
                        int txnCount = screen.dao.getTxnWithSpecifiedSpinRefId(BaseActivity.getSpinRefId());
                        Utils.logPrint('E', "txnCount=" + txnCount);
                        if (txnCount == 0) {
                            Utils.logPrint('E', "TxnCode-" + BaseActivity.getTxnCode());
                            screen.transactionInfo = screen.dao.getTransactionInfo();
                            // This is set true before dispatch and set back to false on every
                            // rejection path below.
                            screen.Txninserted = true;
                            if (screen.transactionInfo != null) {
                                BaseActivity.setPrintSaveMsgEnabled(screen.transactionInfo.getPRINT_SAVE_MSG());
                                BaseActivity.setSaveMsgLabel(screen.transactionInfo.getSAVE_MSG_LABEL());
                            }
                            if (BaseActivity.getTxnCode() == 1) {
                                // A tip that is not numeric makes parseDouble throw, which lands
                                // in the catch below that shows the invalid tip message. In the
                                // non-spin branch the same failure is only logged.
                                if (Utils.checkStringValue(tipAmount) && Double.parseDouble(tipAmount) > 0.0) {
                                    TipManager.getInstance().getTipDataFromDB((Activity) screen.context, screen.dao, new TipPageCallBack() {
                                        @Override
                                        public void getData(Object object) {
                                            if (object instanceof Tip) {
                                                Tip tip = (Tip) object;
                                                if (TipManager.getInstance().tipIsAvailable(tip)) {
                                                    try {
                                                        screen.processSaleReq();
                                                    } catch (Exception e) {
                                                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.unknown_error_occurred),
                                                                Utils.getEnStringResource(screen.context, R.string.unknown_error_occurred));
                                                        // Transaction details are cleared only when
                                                        // getReversal() returns 0. Otherwise they are kept.
                                                        if (BaseActivity.getReversal() == 0) {
                                                            screen.clearTransactionDetails();
                                                        }
                                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                                    }
                                                } else {
                                                    screen.throwErrorMsgWithPrompt(screen.getString(R.string.tip_disable_content),
                                                            Utils.getEnStringResource(screen.context, R.string.tip_disable_content));
                                                    if (BaseActivity.getReversal() == 0) {
                                                        screen.clearTransactionDetails();
                                                    }
                                                }
                                            } else {
                                                screen.throwErrorMsgWithPrompt(screen.getString(R.string.tip_disable_content),
                                                        Utils.getEnStringResource(screen.context, R.string.tip_disable_content));
                                                if (BaseActivity.getReversal() == 0) {
                                                    screen.clearTransactionDetails();
                                                }
                                            }
                                        }
                                    });
                                    return null;
                                }
                                screen.processSaleReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 3) {
                                screen.processReturnReq();
                                return null;
                            }
                            if (BaseActivity.getTxnCode() == 4) {
                                screen.processAuthReq();
                                return null;
                            }
                            screen.Txninserted = false;
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invalid_payment),
                                    Utils.getEnStringResource(screen.context, R.string.invalid_payment));
                            return null;
                        }
                        screen.Txninserted = false;
                        screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                        return null;
                    } catch (SQLiteConstraintException e) {
                        try {
                            screen.Txninserted = false;
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invaildRefId),
                                    Utils.getEnStringResource(screen.context, R.string.invaildRefId));
                            Utils.logPrint('I', Utils.stackTraceToString(e));
                            return null;
                        } catch (Exception inner) {
                            unexpected = inner;
                        }
                    } catch (Exception e) {
                        try {
                            Utils.logPrint('I', "exception message---" + e.getLocalizedMessage());
                            screen.Txninserted = false;
                            screen.throwErrorMsgWithPrompt(screen.getString(R.string.invalidTipamount),
                                    Utils.getEnStringResource(screen.context, R.string.invalidTipamount));
                            screen.resetSpinFlag();
                            return null;
                        } catch (Exception inner) {
                            unexpected = inner;
                        }
                    }
                }
                // This is reached only when an unexpected exception was captured above.
                try {
                    screen.resetSpinFlag();
                    screen.throwErrorMsgWithPrompt(screen.getString(R.string.unknown_error_occurred),
                            Utils.getEnStringResource(screen.context, R.string.unknown_error_occurred));
                    Utils.logPrint('I', "exception message" + unexpected.getLocalizedMessage());
                    return null;
                } catch (Exception e) {
                    Utils.logPrint('I', Utils.stackTraceToString(e));
                    return null;
                }
            }

            @Override
            public void onPostExecute(Object object) {
            }
        }.execute();
    }

    public void closeProgress(final ProgressDialog progressDialog) {
        // Fires once after 2000 ms. The 1000 ms ticks are ignored, so the dialog closes about two
        // seconds later.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not needed.
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }

        }.start();
    }

    public void clearReversal(final ProgressDialog progressDialog) {
        // After two seconds the dialog is closed and amount validation runs again.
        countDownTimernew = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not needed.
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                    // The field is cleared before continuing, so it only ever holds a timer that
                    // has not yet fired.
                    countDownTimernew = null;
                validateAmountEntry();
            }

        }.start();
    }
    public void clearReversalSpin(final ProgressDialog progressDialog) {

        // After two seconds the dialog is closed and the spin request is processed.
        countDownTimernew = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not needed.
            }

            public void onFinish() {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                countDownTimernew = null;
                processSpinReq();
            }

        }.start();
    }

    @Override
    public void onClearData() {
        // In spin mode, clearing the data re-enables acceptance of spin requests.
        if (getSpinMode()) {
            preference.putBoolean("spinAcceptFlag", true);
        }
        isReversal = false;
        isStatusCheckStarted = false;
        clearTransactionDetails();
        setTagValues();
        Utils.logPrint('I',"onClearData:::"+preference.getBoolean("spinAcceptFlag", false));
        Utils.logPrint('I',"split mode   "+preference.getString("split_screen_status",""));
        Utils.logPrint('I',"splt amount================"+preference.getString("split_amount",""));
        // A missing preference reads as an empty string, so only an explicit "1" takes the split
        // path.
        if(preference.getString("split_screen_status","").equals("1")){
        Utils.logPrint('I',"onClearData -------split");
        setToDefault();
        // Group 0 of the bottom menu is made uncheckable, so no item shows as selected after the
        // reset.
        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
        }
        else if(!preference.getString("split_mode_enable_app","").equals("1")){
            checkAndAdaptToTitleMode();
        }
    }

    private void checkAndAdaptToTitleMode() {
        // View updates must run on the UI thread. The mode comes from the title's tag, and the
        // title text is only logged.
        runOnUiThread(() -> {
            try {
                String mode = toolBarTitle.getText().toString();
                // A missing tag throws here, and the exception is only logged, so no mode is
                // restored.
                String tag = toolBarTitle.getTag().toString();
                Utils.logPrint('E', "checkAndAdaptToTitleMode() title: " + mode + " :tag: " + tag);
                if (Utils.checkStringValue(tag)) {
                    switch (tag) {
                        case "REFUND":
                            adaptToRefundMode();
                            break;
                        case "PREAUTH":
                        // Three spellings of the pre-auth tag all select the same mode.
                        case "PRE-AUTH":
                        case "PRE AUTH":
                            adaptToPreAuthMode();
                            break;
                        case "TICKET":
                            // The saved ticket RRN fills both the pre-auth RRN and the RRN code
                            // before ticket mode is restored.
                            setRRNofPreauth(ticketModeRRN);
                            setRRNCode(ticketModeRRN);
                            setAppCode(ticketModeAppCode);
                            setSpinRefId(ticketModeRefId);
                            if (selectedTicketTxn != null) {
                                // An empty stored masked PAN gives empty mask and last-four values
                                // instead of formatting them.
                                String cardMaskPAN=Utils.checkStringValue(selectedTicketTxn.getCardMaskPan()) ? Utils.getCardMaskPAN(selectedTicketTxn.getCardMaskPan()):"";
                                setCardLast4digits(Utils.checkStringValue(selectedTicketTxn.getCardMaskPan()) ? Utils.getCardLast4Digits(selectedTicketTxn.getCardMaskPan()):"");
                                setCardMaskPan(cardMaskPAN);
                            }
                            adaptToTicketMode();
                            break;
                    }
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
    }

    @Override
    public void onReversalCheck(boolean isReversalCheckRequired) {
        // The database and DAO are opened lazily, on the first reversal check if not earlier.
        if (database == null)database = AppDatabase.getDatabase(context);
        if (dao == null)dao = database.dao();
        Utils.logPrint('I',"isRecheckReversal"+" onReversalCheck:::"+isReversalCheckRequired);
        // This static flag is set before either check starts, so it is visible to every instance
        // of this screen.
        UIAmountEntryScreen.isReversal = true;
        if (isReversalCheckRequired) {
            recheckReversal(database, dao);
        } else {
            reversalCheck(database, dao, false);
        }
    }
    @Override
    public void onCanceled() {
        closeFragment(false);
        // Cancelling clears both totals and the stored item values before the screen returns to
        // defaults.
        BaseActivity.setTotalCashAmount(null);
        BaseActivity.setCardTotalAmount(null);
        ItemListManager.getInstance().clearItemsPreferenceValues(context);
        setToDefault();
        displayLogo(false);
    }

    @Override
    public void onCashDiscountClick(String calculationData) {
        closeFragment(false);
        Utils.logPrint('I',"TCD onCalculatedTCD calculatedAmount : " + calculationData);
        // The fee is applied without a cap. The field is left unchanged when the result is not a
        // valid amount, but the logo is still shown.
        double calculatedValue = Utils.getDoubleValue("" + feeManager.getCalculatedFeeWithOutCap(Utils.getDoubleValue(calculationData)));
        if (Utils.isValidAmount(calculatedValue)) {
            Utils.logPrint('I',"TCD onCalculatedTCD calculatedValue : " + calculatedValue);
            amountEntryEdt.setText("" + calculatedValue);
            amountEntryEdt.requestFocus();
        }
        displayLogo(true);
    }
    @Override
    public void onApplyListPriceClick(String cashAmount, String cardAmount) {
        closeFragment(false);
        Utils.logPrint('I',"TCD onApplyTCD calculatedAmount : " + cashAmount);
        Utils.logPrint('I',"TCD onApplyTCD calculatedValue : " + Utils.getDoubleValue("" + feeManager.getCalculatedFeeWithOutCap(Utils.getDoubleValue(cashAmount))));
        cashTotalAmount = cashAmount;
        cardTotalAmount = cardAmount;
        // Validity is checked on the cash amount, but the card amount is what gets written to the
        // field.
        if (Utils.isValidAmount(cashAmount)) {
            amountEntryEdt.setText(cardAmount);
            amountEntryEdt.requestFocus();
        }
        displayLogo(true);
        // Treated as if Enter had been pressed on a hardware keyboard, so the flow continues
        // without further input.
        checkForTagLayout("Hardware keyboard Enter");
    }
    @Override
    public void onApplyCashPrice(String cashAmount) {
        closeFragment(false);
        if (Utils.isValidAmount(cashAmount)) {
            amountEntryEdt.setText("" + cashAmount);
            amountEntryEdt.requestFocus();
        }
        displayLogo(true);
    }
    @Override
    public void onHighAmount(String amount) {
        // Passing true keeps spinAcceptFlag unchanged for the high amount case.
        closeFragment(true);
        String highAmountMsg = getResources().getString(R.string.high_amount_error_message, Utils.getAmountWithoutDollarSign(amount));
        // The totals and item values are cleared before the high amount alert is shown.
        BaseActivity.setTotalCashAmount(null);
        BaseActivity.setCardTotalAmount(null);
        ItemListManager.getInstance().clearItemsPreferenceValues(context);
        showAlertForHighAmount(highAmountMsg);
    }
    private void closeFragment(boolean isHighAmount) {
        // In spin mode, closing the calculator for any reason other than a high amount re-enables
        // spin acceptance.
        if(!isHighAmount) {
            if (getSpinMode()) {
                preference.putBoolean("spinAcceptFlag", true);
            }
        }
        // Popping happens immediately, so the fragment is gone before the amount views are shown
        // again. Nothing is popped when the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        activityLayout.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        amountLinear.setVisibility(View.VISIBLE);
        fanMenuLayout.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.VISIBLE);
        // The reference is dropped so a later calculator opening creates a new fragment.
        calculatorFragment = null;
    }

    /**
     * The popup cannot be cancelled, so the operator must press OK. Only the neutral button does
     * anything.
     */
    private void showAlertForHighAmount(String message) {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int primaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), getResources().getColor(R.color.white), primaryColor);
        popUpDialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(primaryColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override

            public void onNeutralButtonClicked() {
                // OK restarts the screen timeout first. In spin mode it also records the
                // acceptance in preferences, then resets the entry state and hides the logo.
                startScreenTimeOutThread(screenTimeOut.SCREEN_TIME_OUT);
                if (getSpinMode()){
                    preference.putBoolean("spinAcceptFlag", true);
                }
                setToDefault();
                displayLogo(false);
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * The receipt JSON is framed before the pending-transaction check, so any print started there
     * uses the framed data.
     */
    private void setUpAndStartPrint(Receipt receipt, String receivedPrintFormat, Tip data, boolean isSelfCopy) {

        BLFrameJsonTxnPrint.BLFrameJson(receipt, receivedPrintFormat, data, isSelfCopy);

        Utils.logPrint('I',"context:::"+context);
        Utils.logPrint('I',"printFormatResult:::"+null);
        Context context1 = context;
        checkPendingTxnAndPrint(false);

    }

    /**
     * Runs off the main thread. The transaction details are cleared before the pending-transaction
     * check and print.
     */
    public void deleteMerchantcp() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                clearTransactionDetails();
                checkPendingTxnAndPrint(false);
            }
        });
    }

    private void setTransactionData(Transaction selectedTransaction, Tip tip) {

        if (null != selectedTransaction) {

            // Types 2 and 3 force the card type to "DEBIT" and "EBT". All other types use the
            // stored card type.
            if (2 == selectedTransaction.getTxnType())
                setCardType("DEBIT");
            else if (3 == selectedTransaction.getTxnType())
                setCardType("EBT");
            else {
                setCardType(selectedTransaction.getCardType());
            }
            // Only the last four digits of the stored PAN are kept, behind six "x" characters.
            setCardMaskPan("xxxxxx" + Utils.getFourDigitPan(selectedTransaction.getCardMaskPan()));
            // The invoice must be numeric here, because Integer.parseInt throws on any other text.
            if (Utils.checkStringValue(selectedTransaction.getInvoice()))
                setInvoiceNumber(Utils.appendzero(Integer.parseInt(selectedTransaction.getInvoice())));
            setBatchNumber(selectedTransaction.getBatchNumber());

            Utils.logPrint('I',"selectedTransaction.getTxnCode():::"+selectedTransaction.getTxnCode());
            if (selectedTransaction.isVoided()) {
                // Voided transactions take their title from the original transaction code rather
                // than the stored title.
                setTransactionTitle(Utils.setTxnTitleByOldTxn(selectedTransaction.getTxnCode()));
                setVoidStatus(true);
            } else {
                setTransactionTitle(selectedTransaction.getTransactionTitle());
                if (Utils.checkStringValue(selectedTransaction.getVoidFlag())) {
                    if (selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")) {
                        // The "VOID " prefix is added only when the title does not already contain
                        // "VOID", so the title never reads "VOID VOID".
                        if (!selectedTransaction.getTransactionTitle().contains("VOID")) {
                            setTransactionTitle("VOID " + selectedTransaction.getTransactionTitle());
                            setVoidStatus(true);
                        }
                    }
                }
            }

            setTransactionMode(selectedTransaction.getTransactionMode());
            Utils.logPrint('I',"selectedTransaction.getResponseCode():::"+selectedTransaction.getResponseCode());
            Utils.logPrint('I',"selectedTransaction.getRspMsg():::"+selectedTransaction.getRspMsg());

            // A partial approval is recognised by response code "10" or by the message "PARTIAL
            // APPROVAL". The receipt code is then set to "00". The due amount is the gap between
            // the summed and approved amounts. For example, sum 50.00 and amount 30.00 give
            // "20.0", and equal amounts give "0.0".
            if ((Utils.checkStringValue(selectedTransaction.getResponseCode()) && (selectedTransaction.getResponseCode().equalsIgnoreCase("10")))
                    || (Utils.checkStringValue(selectedTransaction.getRspMsg()) && selectedTransaction.getRspMsg().equalsIgnoreCase("PARTIAL APPROVAL"))) {
                setRSPCode("00");
                double dAmount = Utils.getDoubleValue(selectedTransaction.getAmount());
                double dSumAmount = Utils.getDoubleValue(selectedTransaction.getSumAmount());

                setActualAmount(selectedTransaction.getSumAmount());
                setSummedAmount(selectedTransaction.getSumAmount());
                Utils.logPrint('I',"selectedTransaction.isVoided():::"+selectedTransaction.isVoided());
                Utils.logPrint('I',"selectedTransaction.getVoidFlag():::"+selectedTransaction.getVoidFlag());
                if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                    setVoidStatus(true);
                } else {
                    Utils.logPrint('I',"selectedTransaction.getVoidFlag() inside due:::");
                    if (dSumAmount - dAmount > 0) {
                        setDueAmnt(String.valueOf(dSumAmount - dAmount));
                    } else {
                        setDueAmnt(String.valueOf(dAmount - dSumAmount));
                    }
                }

            } else {
                setRSPCode(selectedTransaction.getResponseCode());
                if (Utils.isValidAmount(selectedTransaction.getDueAmount())) {
                    // When a due amount is stored, the amount shown is the summed amount minus the
                    // due amount. For example, sum 100.00 and due 40.00 give 60.00.
                    double dprdAmt = (Utils.getDoubleValue(selectedTransaction.getSumAmount())- Utils.getDoubleValue(selectedTransaction.getDueAmount()));
                    setActualAmount(Utils.getFormattedDoubleNumber(dprdAmt));
                    setSummedAmount(Utils.getFormattedDoubleNumber(dprdAmt));
                } else {
                    if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                        setActualAmount(selectedTransaction.getSumAmount());
                        setVoidStatus(true);
                    } else
                        setActualAmount(selectedTransaction.getAmount());
                    setSummedAmount(selectedTransaction.getSumAmount());
                }
                setDueAmnt(selectedTransaction.getDueAmount());

            }

            setRRNCode(selectedTransaction.getRrnCode());
            setHCN(selectedTransaction.getHCN());
            sethName(selectedTransaction.getCardHolderName());
            setAppCode(selectedTransaction.getAppCode());
            setPinMode(String.valueOf(selectedTransaction.getPinMode()));
            setGiftMode(selectedTransaction.isGift());
            setBalanceAmnt(selectedTransaction.getGiftBalanceAmount());

            // Transactions with code 4 skip the tip, fee, tax, discount and signature-line fields.
            if (selectedTransaction.getTxnCode() != 4) {
                double dTipAmount = 0.0, dAdjTipAmount = 0.0;
                String strTipAmnt = selectedTransaction.getTipAmount();
                String strAdjTipAmnt = selectedTransaction.getAdjustedTip();
                if (Utils.checkStringValue(strTipAmnt)) {
                    if (strTipAmnt.equalsIgnoreCase("0"))
                        dTipAmount = 0;
                    else
                        dTipAmount = Utils.getDoubleValue(strTipAmnt);
                }
                if (Utils.checkStringValue(strAdjTipAmnt)) {
                    if (strAdjTipAmnt.equalsIgnoreCase("0"))
                        dAdjTipAmount = 0;
                    else
                        dAdjTipAmount = Utils.getDoubleValue(strAdjTipAmnt);
                }
                // Tip and adjusted tip are added together. For example, 2.00 + 1.50 gives "3.5".
                // When the sum is a valid amount, it is printed and the blank tip line is turned
                // off.
                double lTipAmount = dTipAmount + dAdjTipAmount;
                if (Utils.isValidAmount(String.valueOf(lTipAmount))) {
                    setTipLine("0");
                    setTipAmount(String.valueOf(lTipAmount));
                } else {
                    // A blank tip line is printed only if tips are enabled with TIP_LINE "1" and
                    // none of the listed types, codes, gift or void states apply. The void flag
                    // must also be present and not "Y", so an empty void flag also gives "0".
                    if (TipManager.getInstance().tipIsAvailable(tip) && Utils.checkStringValue(tip.getTIP_LINE()) && tip.getTIP_LINE().equalsIgnoreCase("1")
                            && selectedTransaction.getTxnType() != 2
                            && selectedTransaction.getTxnType() != 3
                            && selectedTransaction.getTxnCode() != 2
                            && selectedTransaction.getTxnCode() != 3
                            && selectedTransaction.getTxnCode() != 4
                            && !selectedTransaction.isGift()
                            && selectedTransaction.getTxnCode() != 9
                            && !selectedTransaction.isVoided() && Utils.checkStringValue(selectedTransaction.getVoidFlag()) && !selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))
                        setTipLine("1");
                    else
                        setTipLine("0");
                }

                // For voided transactions the tip amount is cleared, and fee, tax, cash advance
                // and discount fields are left unset.
                if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")))
                    setTipAmount("");
                else {
                    setFeeAmount(selectedTransaction.getFeeAmount());
                    setCustomFeeLabel(selectedTransaction.getFeeLabel());

                    setLocalTax(selectedTransaction.getLocalTax());
                    setStateTax(selectedTransaction.getStateTax());
                    setLocalTaxLabel(selectedTransaction.getLocalTaxLabel());
                    setStateTaxLabel(selectedTransaction.getStateTaxLabel());


                    setCashAdvance(Utils.checkStringValue(selectedTransaction.getCashAdvanceAmnt()) ? selectedTransaction.getCashAdvanceAmnt() : "");
                    setDiscLabel(Utils.checkStringValue(selectedTransaction.getDiscountLabel()) ? selectedTransaction.getDiscountLabel() : "");
                    setDiscValue(Utils.checkStringValue(selectedTransaction.getDiscount()) ? selectedTransaction.getDiscount() : "");

                    // A discount value without a label is printed as "DISC".
                    if (Utils.isValidAmount(getDiscValue()) && !Utils.checkStringValue(getDiscLabel())) {
                        setDiscLabel("DISC");
                    }
                    // For types 1 and 2 with the "CUST SVC" fee label, a missing discount label or
                    // value is replaced by a "DISC" line of "0.00".
                    if ((selectedTransaction.getTxnType() == 1 || selectedTransaction.getTxnType() == 2) && (!Utils.checkStringValue(getDiscLabel()) || !Utils.checkStringValue(getDiscValue())) && Utils.checkStringValue(getFeeLabel()) && getFeeLabel().equalsIgnoreCase("CUST SVC")) {
                        setDiscLabel("DISC");
                        setDiscValue("0.00");
                    }
                }

                // This is set before the signature path is examined. It is turned off again below
                // when the transaction has no signature path.
                Constants.isAllowSignature = true;
                if (Utils.checkStringValue(selectedTransaction.getSignatureLine())) {
                    setSignatureLine(selectedTransaction.getSignatureLine());
                } else {
                    setSignatureLine("");
                }
            }
            // The stored date-time must be non-null and contain a space. The part before the space
            // becomes the date and the part after it the time.
            String dtTime = selectedTransaction.getTxnDateTime();
            String dtTimeRsp[] = dtTime.split(" ");
            if (dtTimeRsp.length > 0) {
                setCurrentDate(dtTimeRsp[0]);
                setCurrentTime(dtTimeRsp[1]);
            }
            if (Utils.checkStringValue(selectedTransaction.getInvoice()))
                setTransactionID(Utils.appendzero(Integer.parseInt(selectedTransaction.getInvoice())));
            Utils.logPrint('I',"TxnConstant.invoice:::"+getInvoiceNumber());
            setHostTxnId(selectedTransaction.getHost_txn_id());
            // This reads the stored response code, not the "00" set above for partial approvals,
            // so code "10" still shows "PARTIAL APPROVAL". The stored code must be non-null here.
            if (selectedTransaction.getResponseCode().equalsIgnoreCase("00") && (!Utils.checkStringValue(selectedTransaction.getRspMsg()))) {
                setDisplayMsg("APPROVAL " + selectedTransaction.getAppCode());
            } else if (selectedTransaction.getResponseCode().equalsIgnoreCase("10")) {
                setDisplayMsg("PARTIAL APPROVAL");
            } else {
                setDisplayMsg(Utils.checkStringValue(selectedTransaction.getRspMsg()) ? selectedTransaction.getRspMsg() : "");
            }
            setTransactionType(selectedTransaction.getTxnType());

            String signaturePath = selectedTransaction.getSignaturePath();
            if (Utils.checkStringValue(signaturePath)) {
                // Local signatures are read from storage, others are downloaded from the portal
                if (signaturePath.contains("/IPosGo/Signatures/")) {
                    Constants.bitmap = InternalStorageManager.getInstance().loadBitMapFromImage(signaturePath);
                } else {
                    new NetworkCall().getInstance(context).getPortalBaseUrl(context, dao, new CallBackBaseUrl() {
                        @Override
                        public void getStatus(Object status) {
                            String portalBaseURL = (String) status;
                            String finalUrlPath = "";
                            // A path that already holds "v1/" is appended to the portal base as it
                            // is. Otherwise "v1/" is inserted, so "a/b.png" becomes base +
                            // "v1/a/b.png".
                            if (signaturePath.contains("v1/")) {
                                finalUrlPath = portalBaseURL + signaturePath;
                            } else {
                                finalUrlPath = portalBaseURL + "v1/" + signaturePath;
                            }
                            final String finalUrlPath1 = finalUrlPath;
                            new BackgroundDBTask((Activity) context) {

                                @Override
                                public Object doInBackground() {
                                    try {
                                        // The signature line is marked before the download, so it
                                        // stays "1" even if fetching the image fails. The
                                        // exception is then only logged, and Constants.bitmap
                                        // keeps whatever it held before.
                                        setSignatureLine("1");
                                        final URL path = new URL(finalUrlPath1);
                                        Utils.logPrint('I',"path " + path);
                                        // The image is fetched on the background task, so
                                        // Constants.bitmap changes after this method has already
                                        // returned.
                                        Constants.bitmap = BitmapFactory.decodeStream(((URLConnection) FirebasePerfUrlConnection.instrument(path.openConnection())).getInputStream());
                                    } catch (Exception ex) {
                                        Utils.logPrint('E',Utils.stackTraceToString(ex));
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Object obj) {

                                }
                            }.execute();
                        }
                    });
                }
            } else {
                Constants.isAllowSignature = false;
                Constants.bitmap = null;
            }

            Utils.logPrint('I',"selectedTransaction.getEmvTags():::"+selectedTransaction.getEmvTags());
            // Stored EMV tags take precedence over the single columns. Keys that are missing
            // become "", and a missing additionalEntryMode counts as 0. Any JSON error is logged,
            // and fields set before the failing key keep their values.
            if (selectedTransaction.getEmvTags() != null) {
                try {
                    JSONObject tags = new JSONObject(selectedTransaction.getEmvTags());
                    setAid(tags.has("aid") ? tags.getString("aid") : "");
                    setTsi(tags.has("tsi") ? tags.getString("tsi") : "");
                    setTvr(tags.has("tvr") ? tags.getString("tvr") : "");
                    setApplication_Name(tags.has("appName") ? tags.getString("appName") : "");
                    setTc(tags.has("tc") ? tags.getString("tc") : "");
                    // This replaces the pin mode set earlier from getPinMode().
                    setPinMode(tags.has("pinStatus") ? tags.getString("pinStatus") : "");
                    int additionalEntryMode = tags.has("additionalEntryMode") ? tags.getInt("additionalEntryMode") : 0;
                    if (additionalEntryMode == 1 || additionalEntryMode == 2)
                        setSpinRefId(Utils.checkStringValue(selectedTransaction.getExternalRrn()) ? selectedTransaction.getExternalRrn() : "");

                } catch (Exception e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                }
            } else {
                setAid(selectedTransaction.getAid() != null ? selectedTransaction.getAid() : "");
                setTsi(selectedTransaction.getTsi() != null ? selectedTransaction.getTsi() : "");
                setTvr(selectedTransaction.getTvr() != null ? selectedTransaction.getTvr() : "");
                setApplication_Name(selectedTransaction.getApplication_name() != null ? selectedTransaction.getApplication_name() : "");
                setTc(selectedTransaction.getTc() != null ? selectedTransaction.getTc() : "");
                setPinMode(String.valueOf(selectedTransaction.getPinMode()));
                // Without EMV tags, the stored SPIN reference is used only for integration modes 1
                // and 2.
                if (selectedTransaction.getTxnIntegMode() == 1 || selectedTransaction.getTxnIntegMode() == 2) {
                    setSpinRefId(Utils.checkStringValue(selectedTransaction.getSpinRefId()) ? selectedTransaction.getSpinRefId() : "");
                }
            }
        }

        // Promo fields are filled even when no transaction was given. The promo URL also needs the
        // device profile.
        if (screenTimer != null) {
            setPromoTitle(screenTimer.getPAP_RCPT_TITL());
            setPromoId(screenTimer.getPROMO_ID());
            setPromoMsg(screenTimer.getPAP_RCPT_MSG());
            if (deviceProfile != null) {
                setPromoUrl(Utils.getEmbededPromoUrl(screenTimer, AmountManager.getInstance().getTpn(context, deviceProfile), getTxnId()));
            }
            setPromoDetailsId(screenTimer.getP_PROMO_ID());
        }
    }

    public void counterTimer(long time, ReversalManager reversalManager, ProgressDialog progressDialog) {

        if (activity == null)
            activity = UIAmountEntryScreen.this;

        // When the stored "preViousTxnStatus" is "1", only the previous-transaction alert is
        // shown. No countdown or reversal is started on this call.
        if (new CommonAppPreference(activity).getString("preViousTxnStatus", "").equalsIgnoreCase("1")) {
            showAlertDialogPreViousTxn();
        } else {
            // The countdown runs for the rest of a 35-second window. For example, time = 5 gives
            // 30000 ms, or about 30 one-second ticks. If time is 35 or more the duration is zero
            // or negative, and CountDownTimer.start() then calls onFinish() at once, so the
            // reversal starts with no countdown.
            long timee = (35 - time) * 1000;
            Utils.logPrint('I',"secs" + timee);


            countDownTimer = new CountDownTimer(timee, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (progressDialog != null) {
                        // The number shown is whole seconds left, cut down by integer division.
                        // For example, 29600 ms shows as 29.
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversals_process) + " " + (millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    // The shared field is cleared once the countdown has ended, so a null field
                    // means no countdown of this activity is running.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (progressDialog != null) {
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalstarted));
                    }
                    startReversal(reversalManager, progressDialog);
                }
            }.start();
        }
    }

    public void counterTimerSpin(long time, ReversalManager reversalManager, ProgressDialog progressDialog) {
        if (activity == null)
            activity = UIAmountEntryScreen.this;

        if (new CommonAppPreference(activity).getString("preViousTxnStatus", "").equalsIgnoreCase("1")) {
            showAlertDialogPreViousTxn();
        } else {
            long timee = (35 - time) * 1000;
            Utils.logPrint('I',"secs" + timee);


            countDownTimer = new CountDownTimer(timee, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (progressDialog != null) {
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversals_process) + " " + (millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (progressDialog != null) {
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalstarted));
                    }
                    startReversalSpin(reversalManager, progressDialog);
                }
            }.start();
        }
    }

    /**
     * Unlike the other two countdowns, this one does not check "preViousTxnStatus". It always
     * counts down and then calls startReversalcheck.
     */
    public void counterTimerReceiver(long time, ReversalManager reversalManager, ProgressDialog progressDialog, boolean isReceiver) {

        if (activity == null)
            activity = UIAmountEntryScreen.this;

        long timee = (35 - time) * 1000;
        Utils.logPrint('I',"secs" + timee);


        countDownTimer = new CountDownTimer(timee, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getResources().getString(R.string.reversals_process) + " " + (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getResources().getString(R.string.reversalstarted));
                }
                startReversalcheck(reversalManager, progressDialog, isReceiver);
            }
        }.start();
    }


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

    /**
     * Warns about an invalid split amount. The dialog cannot be cancelled by the user, but it
     * closes itself after the medium screen timeout, and either button closes it.
     */
    private void showAlertDialogInfonew() {
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        Integer colorCode_colorPrimary = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.info), getResources().getColor(R.color.white), colorCode_colorPrimary);
        popUpDialog.setContent(getResources().getString(R.string.valid_split_amount), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.done), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(colorCode_colorPrimary);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_MEDIUM, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean timeout) {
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

    public void setSplitOption(ValueAdd addValue) {
        // The view is changed on the UI thread, since this may be called from another thread.
        runOnUiThread(() -> {
            Utils.logPrint('I', "getSPLIT_OPTION---" + addValue.getSPLIT_OPTION());
            if (addValue.getSPLIT_OPTION().equals("1")) {
                // On a pin pad slave the icon is left as it was, even when splitting is enabled.
                if (!Utils.isPinPadSlave(context))
                    split_icon.setVisibility(View.VISIBLE);
            } else {
                split_icon.setVisibility(View.GONE);
            }
        });
    }

    private void getKeyStatus() {

    }

    @Override
    public void onAddClicked() {

    }


    /**
     * Background check for a pending receipt; if one exists, the last transaction is reprinted or
     * a reversal check runs, all on the main thread once the lookup finishes.
     */
    public class ObjectTask extends AsyncTask<Void, Void, Object> {

        public Receipt receipt;
        String print_mode;
        DeviceDetails deviceDetails;

        public ObjectTask(String print_mode) {
            this.print_mode = print_mode;
        }

        Tip tipData;

        @Override
        protected Object doInBackground(Void... voids) {
            // The receipt, device details and tip are loaded only when a pending receipt exists,
            // so they stay null whenever null is returned.
            reprintReceipt = dao.findPendingReceiptStatus(false);
            if (reprintReceipt != null) {
                receipt = dao.getReceipt();
                deviceDetails = dao.getDeviceDetails();
                tipData = dao.getTip();
                return dao.fetchLastTxn();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            if (o != null) {
                try {
                    // Releases the shared objectTask reference before printing or the reversal
                    // check starts.
                    if (objectTask != null) {
                        objectTask.cancel(true);
                        objectTask = null;
                    }

                    // Only a merchant copy flag of "1" allows a reprint; any other value goes
                    // straight to the reversal check.
                    if (receipt.getMERCHANT_COPY().equalsIgnoreCase("1")) {
                        Transaction transaction = (Transaction) o;
                        // Only response code "00" is printed; every other code goes to the
                        // reversal check instead.
                        if (transaction.getResponseCode().equalsIgnoreCase("00")) {
                            Utils.logPrint('I', "model name" + deviceDetails.getDeviceModelName());
                            setTransactionData(transaction, tipData);
                            // The model must be stored before the next line, which reads it back
                            // for the print setup.
                            BaseActivity.setDeviceModelInfo(deviceDetails.getDeviceModelName());
                            setUpAndStartPrint(receipt, BaseActivity.getDeviceModelInfo(), tipData, false);
                        } else {
                            reversalCheck(database, dao, false);
                        }

                    } else {
                        reversalCheck(database, dao, false);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            } else {
                Utils.logPrint('I', "receipt print");
                reversalCheck(database, dao, false);

            }

        }
    }


    /**
     * Same lookup as ObjectTask, but it has no merchant copy check and falls back to
     * recheckReversalSpin rather than reversalCheck.
     */
    public class ObjectTaskSpin extends AsyncTask<Void, Void, Object> {

        public Receipt receipt;
        String print_mode;
        DeviceDetails deviceDetails;

        public ObjectTaskSpin(String print_mode) {
            this.print_mode = print_mode;
        }

        Tip tipData;

        @Override
        protected Object doInBackground(Void... voids) {
            reprintReceipt = dao.findPendingReceiptStatus(false);
            if (reprintReceipt != null) {
                receipt = dao.getReceipt();
                deviceDetails = dao.getDeviceDetails();
                tipData = dao.getTip();
                return dao.fetchLastTxn();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            if (o != null) {
                try {
                    if (objectTask != null) {
                        objectTask.cancel(true);
                        objectTask = null;
                    }
                    Transaction transaction = (Transaction) o;
                    if (transaction.getResponseCode().equalsIgnoreCase("00")) {
                        Utils.logPrint('I', "model name" + deviceDetails.getDeviceModelName());
                        setTransactionData(transaction, tipData);
                        BaseActivity.setDeviceModelInfo(deviceDetails.getDeviceModelName());
                        setUpAndStartPrint(receipt, BaseActivity.getDeviceModelInfo(), tipData, false);
                    } else {
                        recheckReversalSpin(database, dao);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            } else {
                Utils.logPrint('I', "receipt print");
                recheckReversalSpin(database, dao);

            }

        }
    }

}
