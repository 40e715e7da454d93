package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.pelriren.softpos.SoftPosService;
import com.bellera.app.top.R;
import com.bellera.app.top.business.check_bacth.CheckBatchNumber;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.HppService;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.custom_view.txn_options.TxnBtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.OptionsRecyclerAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.TenderOptionsAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.pre_sale_ticket.PreSaleManager;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.sdk.ToPService;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tap_on_phone.dialogs.TxnProgressDialog;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.view.NFCSpotterView;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.ArrayList;

/*
 * Activity that drives the card-present tap flow: lifecycle handling, restoring the tap and
 * transaction-option UI after a configuration change, and wiring the screen's listeners.
 */
public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

    private static final char LOG_LEVEL_ERROR = 'E';
    public static StringBuilder logCatList = new StringBuilder();
    public static StringBuilder txnFlowLogList = new StringBuilder();
    private Activity activity;
    private AppCompatTextView amountTxt;
    private LinearLayout btnOptionsLinear;
    private ViewGroup btnOptionsRelative;
    private CardView cardCloseCardView;
    private AppCompatTextView cardErrorTxt;
    private CardPresentUiStateViewModel cardPresentUiStateViewModel;
    private AppCompatImageView closeImageView;
    private Context context;
    private DAO dao;
    private AppDatabase database;
    private LinearLayout defaultLinear;
    private LinearLayout detectorLinear;
    private LinearLayout errorLinear;
    private FeeManager feeManager;
    private AppCompatImageView gifLoaderImg;
    private LinearLayout initializeTxtLinear;
    private AppCompatImageView ledImage2;
    private AppCompatImageView ledImage3;
    private AppCompatImageView ledImage4;
    private LinearLayout noTransOptionsLayout;
    private OptionsRecyclerAdapter optionsRecyclerAdapter;
    private RecyclerView optionsRecyclerView;
    private AppCompatImageView placeHolderImg;
    private CommonAppPreference preference;
    private LinearLayout readSuccessLinear;
    private LinearLayout readyTxtLinear;
    private CardView retryCardView;
    private ScreenTimer screenTimer;
    private SeperatorTextView seperatorTxtView;
    private AppCompatTextView tapAgainTxtView;
    private TenderOptionsAdapter tenderOptionsRecyclerAdapter;
    private AppCompatTextView textViewClose;
    private ToPService toPService;
    private AppCompatTextView toolBarTitleTxt;
    private Toolbar toolbar;
    private AppCompatTextView transTypeDescriptionTxt;
    private HppService hppService = null;
    private CardEntryManager cardManager = new CardEntryManager();
    private TxnBtnOptions txnBtnOptions = null;
    private NFCSpotterView nfcSpotterView = null;
    private CountDownTimer tapReadyCountDown = null;
    private CountDownTimer cardRemoveCountDown = null;
    private SoftPosService softPosService = null;
    private String summedAmount = "";
    private String transactionTitle = "";
    private boolean isOnSpinModeCreditSale = false;
    private long txnLimit = 0L;
    private long txnStartTime = 0L;
    private long txnEndTime = 0L;
    private int transactionTimeOut = 0;
    private int SIG_NO_CVM = 0;
    int txnCount = 0;
    private DeviceProfile deviceProfile = null;
    private DeviceDetails deviceDetails = null;
    private BatchNumber batchNumber = null;
    private TransactionInfo transactionInfo = null;
    private ProgressDialog progressDialog = null;
    private TxnProgressDialog txnProgressDialog = null;
    ReversalManager reversalManager = new ReversalManager();
    private CheckBatchNumber checkBatchNumber = null;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private final PreSaleManager preSaleManager = new PreSaleManager();
    private boolean isAlternatePaymentEngaged = false;
    private boolean isCardTapDetected = false;
    private ScreenTimeOut screenTimeOut = null;
    LocalSpinConnector localSpinConnector = null;
    private AlertDialog hppDialogLoader = null;
    private Receipt receipt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardPresentUiStateViewModel = new ViewModelProvider(this).get(CardPresentUiStateViewModel.class);

        setContentView(R.layout.activity_card_present);

        // These fields must be set before initView, which uses context for the database and
        // activity for preferences and options.
        activity = UICardPresentScreen.this;
        context = UICardPresentScreen.this;
        screenTimeOutCallback = UICardPresentScreen.this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the view-model check, because it only needs the RecyclerView.
        postEnsureTxnOptionsAndReEnableAlternateMops();
        if (cardPresentUiStateViewModel == null) {
            return;
        }
        // Consuming clears the pending outcome, so a later resume will not replay it.
        CardPresentUiStateViewModel.PendingAlternateFlowOutcome pendingAlternateFlowOutcome =
                cardPresentUiStateViewModel.consumePendingAlternateFlowOutcome();
        if (pendingAlternateFlowOutcome == null) {
            return;
        }
        // The outcome is consumed before this post, so it is delivered at most once; a screen that
        // starts finishing before the post runs drops it instead of showing a decline or QR
        // failure on a closing page.
        getWindow().getDecorView().post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (pendingAlternateFlowOutcome.useIntentToDecline) {
                intentToDeclinePage(pendingAlternateFlowOutcome.message);
            } else {
                qrCodeTxnFailed(pendingAlternateFlowOutcome.message);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the options list scroll state so it can be restored after the activity is
        // recreated.
        if (optionsRecyclerView != null && optionsRecyclerView.getLayoutManager() != null && cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setTxnOptionsRvLayoutState(optionsRecyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    /**
     * Keeps a non-empty txn-options RecyclerView when options are cached,
     * using {@link CardPresentUiStateViewModel} and {@link TxnBtnOptions#getBtnOptionsArrayListSnapshot()}.
     */
    private void ensureTxnOptionsRecyclerFromCacheIfNeeded() {
        if (isFinishing() || isDestroyed() || cardPresentUiStateViewModel == null || optionsRecyclerView == null) {
            return;
        }
        // No-options mode is checked before the cache, so a single-mode screen never shows a
        // cached options list.
        if (cardPresentUiStateViewModel.isNoTxnOptionsMode()) {
            showOnlyOneTxnModeLayout(cardPresentUiStateViewModel.getNoTxnOptionsTxnType());
            return;
        }
        if (!cardPresentUiStateViewModel.hasTxnOptionsCache()) {
            return;
        }
        // An adapter that already has items is left alone, so a normal resume does not rebuild the
        // list and lose its scroll state or current enable flags.
        if (optionsRecyclerView.getAdapter() != null && optionsRecyclerView.getAdapter().getItemCount() > 0) {
            return;
        }
        if (!rebuildTxnBtnOptionsFromViewModelCache()) {
            return;
        }
        showTxnOptionsMode();
        bindTxnOptionsToRecyclerView(null);
        if (txnBtnOptions != null && cardPresentUiStateViewModel != null) {
            String vt = txnBtnOptions.getViewType();
            // Writes the rebuilt options back to the cache with the same DEFAULT_OPTIONS fallback
            // used when rebuilding. This keeps the next recreation consistent with what is on
            // screen now.
            cardPresentUiStateViewModel.saveTxnOptionsForConfigChange(
                    txnBtnOptions.getBtnOptionsArrayListSnapshot(),
                    vt != null ? vt : "DEFAULT_OPTIONS",
                    cardPresentUiStateViewModel.getCachedCardEntryOption());
        }
    }

    /**
     * After the RecyclerView is laid out, re-run the cache ensure and enable the alternate MOP options
     * when not engaged and not in card-scan phases (see {@link #reEnableAlternateMopTxnOptionsIfIdle()}).
     */
    private void postEnsureTxnOptionsAndReEnableAlternateMops() {
        if (optionsRecyclerView == null) {
            return;
        }
        // Posted to the RecyclerView so it runs after layout, when the adapter and layout manager
        // reflect the recreated view.
        optionsRecyclerView.post(() -> {
            ensureTxnOptionsRecyclerFromCacheIfNeeded();
            reEnableAlternateMopTxnOptionsIfIdle();
        });
    }

    /**
     * Re-enables the QR, link, hosted-card-entry and wallet options once no card read is in
     * progress and no alternate payment has started.
     */
    private void reEnableAlternateMopTxnOptionsIfIdle() {
        if (txnBtnOptions == null || cardPresentUiStateViewModel == null) {
            return;
        }
        // Once an alternate payment has been engaged, its options are never re-enabled from here.
        // markAlternatePaymentEngaged sets this flag.
        if (cardPresentUiStateViewModel.isAlternatePaymentEngaged()) {
            return;
        }
        CardPresentUiStateViewModel.TapPhase phase = cardPresentUiStateViewModel.getTapPhase();
        // While a card is detected, being read or already read, the alternate payment options stay
        // as they are. Enabling them here would let a second payment method start during a card
        // read.
        if (phase == CardPresentUiStateViewModel.TapPhase.CARD_DETECTED
                || phase == CardPresentUiStateViewModel.TapPhase.CARD_READING
                || phase == CardPresentUiStateViewModel.TapPhase.SUCCESS) {
            return;
        }
        txnBtnOptions.enableButtonItems(new String[]{
                "QR-CODE",
                "SEND-LINK",
                "ENTER-CARD-HPP",
                "WALLET"
        });
    }

    /**
     * Rebuilds {@link #txnBtnOptions} from {@link CardPresentUiStateViewModel} when the adapter on screen is empty.
     * Preserves labels/tags; does not post to the list.
     */
    private boolean rebuildTxnBtnOptionsFromViewModelCache() {
        if (cardPresentUiStateViewModel == null) {
            return false;
        }
        ArrayList<BtnOptions> cached = cardPresentUiStateViewModel.getCachedBtnOptions();
        if (cached == null || cached.isEmpty()) {
            return false;
        }
        String vt = cardPresentUiStateViewModel.getCachedViewType();
        if (vt == null) {
            vt = "DEFAULT_OPTIONS";
        }
        // Each entry goes through copyForSnapshot instead of handing the cached objects to the new
        // instance. Null entries are dropped.
        ArrayList<BtnOptions> copies = new ArrayList<>(cached.size());
        for (BtnOptions o : cached) {
            if (o != null) {
                copies.add(o.copyForSnapshot());
            }
        }
        txnBtnOptions = new TxnBtnOptions(activity);
        txnBtnOptions.setBtnOptionsArrayList(copies);
        txnBtnOptions.setViewType(vt);
        txnBtnOptions.setOptionSelectionListener((btnOptions, clickedPosition) -> {
            ArrayList<BtnOptions> list =
                    btnOptions != null ? btnOptions.getBtnOptionsArrayList() : txnBtnOptions.getBtnOptionsForUi();
            // Guards against a stale position from a list that changed after the click was
            // dispatched.
            if (list != null && clickedPosition >= 0 && clickedPosition < list.size()) {
                String tag = list.get(clickedPosition).getTag();
                Utils.logPrint(LOG_LEVEL_ERROR, "OptionsTag" + ":" + tag);
                selectTxnOption(tag);
            }
        });
        // Returns false when nothing is left to show, for example when every cached entry was
        // null. The caller then leaves the list untouched.
        return !txnBtnOptions.getBtnOptionsForUi().isEmpty();
    }

    private void initView() {
        //Create Database
        database = AppDatabase.getDatabase(context);
        dao = database.dao();

        toPService = new ToPService(this);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.acp_toolBar);
        toolBarTitleTxt = (AppCompatTextView) findViewById(R.id.acp_toolBarTitleTxt);
        closeImageView = (AppCompatImageView) findViewById(R.id.acp_closeImageView);
        amountTxt = (AppCompatTextView) findViewById(R.id.acp_amountTxt);

        //Other UI parts
        defaultLinear = (LinearLayout) findViewById(R.id.acp_defaultLinear);
        initializeTxtLinear = (LinearLayout) findViewById(R.id.acp_initializeTxtLinear);
        readyTxtLinear = (LinearLayout) findViewById(R.id.acp_readyTxtLinear);
        gifLoaderImg = (AppCompatImageView) findViewById(R.id.acp_gifLoaderImg);
        placeHolderImg = (AppCompatImageView) findViewById(R.id.acp_placeHolderImg);
        nfcSpotterView = (NFCSpotterView) findViewById(R.id.acp_tapSpotterView);

        //Error
        errorLinear = (LinearLayout) findViewById(R.id.acp_errorLinear);
        cardErrorTxt = (AppCompatTextView) findViewById(R.id.acp_cardErrorTxt);

        //Buttons & Options
        btnOptionsLinear = (LinearLayout) findViewById(R.id.acp_btnOptionsLinear);
        cardCloseCardView = (CardView) findViewById(R.id.acp_cardCloseCardView);
        retryCardView = (CardView) findViewById(R.id.acp_retryCardView);
        tapAgainTxtView = (AppCompatTextView) findViewById(R.id.acp_tapAgainTxtView);
        textViewClose = (AppCompatTextView) findViewById(R.id.acp_textViewClose);

        //Detector
        detectorLinear = (LinearLayout) findViewById(R.id.acp_detectorLinear);
        ledImage2 = (AppCompatImageView) findViewById(R.id.acp_ledImage2);
        ledImage3 = (AppCompatImageView) findViewById(R.id.acp_ledImage3);
        ledImage4 = (AppCompatImageView) findViewById(R.id.acp_ledImage4);

        //Success
        readSuccessLinear = (LinearLayout) findViewById(R.id.acp_readSuccessLinear);

        seperatorTxtView = (SeperatorTextView) findViewById(R.id.acp_seperatorTxtView);
        btnOptionsRelative = (ViewGroup) findViewById(R.id.acp_btnOptionsRelative);
        optionsRecyclerView = (RecyclerView) findViewById(R.id.ace_optionsRecyclerView);

        //No Transaction Options
        noTransOptionsLayout = (LinearLayout) findViewById(R.id.ace_noTransOptionsLayout);
        transTypeDescriptionTxt = (AppCompatTextView) findViewById(R.id.ace_transTypeDescriptionTxt);

        initListeners();
        SIG_NO_CVM = 0;
        preference = new CommonAppPreference(activity);

        //Fee Manager initialisation
        if (feeManager == null) {
            feeManager = new FeeManager();
            feeManager.getInstance(this, dao);
        }

        localSpinConnector = new LocalSpinConnector();

        // Every new screen resets the previous transaction status to "0".
        preference.putString("preViousTxnStatus", "0");

        // Check if transaction type is set properly
        if (!Utils.checkStringValue(String.valueOf(getTransactionType()))) {
            setTransactionType(1);
        }

        // Prepare this Screen depending upon Transaction Type
        checkAndAdaptToTransactionMode();

        // Display Txn Options
        if (cardPresentUiStateViewModel != null && cardPresentUiStateViewModel.isNoTxnOptionsMode()) {
            showOnlyOneTxnModeLayout(cardPresentUiStateViewModel.getNoTxnOptionsTxnType());
        } else if (cardPresentUiStateViewModel != null && cardPresentUiStateViewModel.hasTxnOptionsCache()) {
            // Cached options are restored after layout instead of being set up again.
            postEnsureTxnOptionsAndReEnableAlternateMops();
        } else {
            setUpTxnOptionsBtnLayout();
        }
        // The close button starts disabled.
        enableCloseButton(false);

        // Restore the tap UI after layout, once a configuration change has recreated the screen.
        View decor = findViewById(android.R.id.content);
        if (decor != null) {
            decor.post(this::restoreTapUiAfterConfigurationChange);
        }

        // Session data loads last, after the views and listeners exist.
        bootstrapCardPresentSessionData();
    }

    private void bootstrapCardPresentSessionData() {
        initDB();
        getRoomData();
        logActivityName();
    }

    /** True while the screen is neither finishing nor destroyed. */
    private boolean isCardPresentInteractionAllowed() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * A null view model is ignored, so the phase is simply not recorded.
     */
    private void recordTapPhase(CardPresentUiStateViewModel.TapPhase phase) {
        if (cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setTapPhase(phase);
        }
    }

    /**
     * Marks the engagement on both the field and the view model, so it survives recreation, and
     * moves the tap phase out of the card-read states.
     */
    private void markAlternatePaymentEngaged() {
        isAlternatePaymentEngaged = true;
        if (cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setAlternatePaymentEngaged(true);
            cardPresentUiStateViewModel.setTapPhase(CardPresentUiStateViewModel.TapPhase.ALTERNATE_PAYMENT);
        }
    }

    /**
     * Redraws the tap UI for the phase saved in the view model. NONE means no tap flow was
     * running, so nothing is redrawn.
     */
    private void restoreTapUiAfterConfigurationChange() {
        if (isFinishing() || isDestroyed() || cardPresentUiStateViewModel == null) {
            return;
        }
        CardPresentUiStateViewModel.TapPhase phase = cardPresentUiStateViewModel.getTapPhase();
        if (phase == CardPresentUiStateViewModel.TapPhase.NONE) {
            return;
        }
        // The field starts false in each new instance, so it is re-synced from the view model.
        // This only ever sets it to true.
        if (cardPresentUiStateViewModel.isAlternatePaymentEngaged()) {
            isAlternatePaymentEngaged = true;
        }
        // The service is fetched again because the tap flow may have ended or lost it while the
        // screen was being recreated.
        softPosService = getSoftPosService();
        switch (phase) {
            // An existing service means initialisation already finished, so the screen goes
            // straight to the ready state; otherwise initialisation restarts.
            case INITIALIZING:
                if (softPosService != null) {
                    showOnReadyForTap(softPosService);
                } else {
                    initCardTapManger(false);
                }
                break;
            case READY_FOR_TAP:
                checkPosServiceAndInitTxn();
                break;
            case NFC_SPOTTER:
                if (softPosService != null) {
                    runOnUiThread(() -> {
                        onReadyToTap();
                        showNfcSpotterView();
                    });
                } else {
                    // The spotter cannot be shown without a service, so the transaction setup
                    // starts over.
                    checkPosServiceAndInitTxn();
                }
                break;
            case CARD_DETECTED:
                runOnUiThread(this::showCardDetectedLayout);
                break;
            case CARD_READING:
                runOnUiThread(this::fillAllIndicators);
                break;
            case SUCCESS:
                runOnUiThread(this::showSuccessLayout);
                break;
            case ERROR:
                final String errMsg = cardPresentUiStateViewModel.getTapErrorMessage();
                // An error screen is only redrawn when its message was saved, keeping the original
                // options and retry visibility.
                if (errMsg != null) {
                    final boolean showOptions = cardPresentUiStateViewModel.isTapErrorShowBtnOptions();
                    final boolean hideRetry = cardPresentUiStateViewModel.isTapErrorHideRetry();
                    runOnUiThread(() -> showErrorLayout(errMsg, showOptions, hideRetry));
                }
                break;
            // Nothing is redrawn for an alternate payment here; its result arrives through the
            // pending outcome in onResume.
            case ALTERNATE_PAYMENT:
            default:
                break;
        }
    }

    private void initDB() {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                return dao.getScreenTimer();
            }

            @Override
            public void onPostExecute(Object result) {
                // If the query returns anything other than a ScreenTimer, including null,
                // screenTimer keeps its previous value.
                if (result instanceof ScreenTimer) {
                    screenTimer = (ScreenTimer) result;
                }
            }
        }.execute();
    }

    //init Other Views Listeners
    private void initListeners() {
        loadCardTapGifImage();

        closeImageView.setOnClickListener(view -> checkAndShowAbortDialog());

        retryCardView.setOnClickListener(view -> retryCardTap());

        cardCloseCardView.setOnClickListener(view -> {
            // After SSL parameters have been set up, closing here also flags that the device must
            // register again and clears the SoftPOS service. Both branches cancel with status 34
            // and close the page the same way.
            if (preference.getBoolean("SOFT_POS_SSL_PARAMETER_DONE", false)) {
                setTransactionStatus("34", "Transaction Cancelled");
                toPService.setRegisterNeededError("TRANSACTION", "998", "A secure connection could not be established. Please register device again.");
                setSoftPosService(null);
                closePage(1);
            } else {
                logEvents("Initialisation Failed,Transaction closed");
                setTransactionStatus("34", "Transaction Cancelled");
                closePage(1);
            }
        });
    }

    //Retry the Card Tap Read
    private void retryCardTap() {
        // The screen timeout is stopped first, so the previous attempt's timer cannot fire during
        // the new one.
        stopScreenTimeOutThread();
        checkPosServiceAndInitTxn();
    }
}
