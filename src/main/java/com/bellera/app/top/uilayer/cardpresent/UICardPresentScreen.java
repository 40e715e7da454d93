/*
 * Runs a contactless card-tap payment and the alternate payments offered beside it. Settings and
 * counters load from the database, the amount is checked against the terminal limit, and a
 * buffered or newly initialized SoftPosService starts the transaction, whose callbacks switch the
 * tap layouts. An approval becomes receipt and D48 maps, is saved as Transaction,
 * latest-transaction and invoice rows, and is routed by sendTransactionResponse to the signature,
 * customer-copy or decline screen; wallet, QR, hosted-page, cash, debit and EBT options join this
 * path. Tap phase and option list are mirrored into CardPresentUiStateViewModel so a recreated
 * screen redraws them, and two static StringBuilders collect log text until TrackingManager stores
 * it.
 */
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
import com.bellera.app.top.device.pagoCrypto.PagoCrypto;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.HppService;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.cardentry.UIDebitScreen;
import com.bellera.app.top.uilayer.debit.DebitPinActivity;
import com.bellera.app.top.uilayer.ebt.EBTManager;
import com.bellera.app.top.uilayer.UICashBackActivity;
import com.bellera.app.top.uilayer.UIManualKeyEntry;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.interfaces.CheckPOSServiceListener;
import com.pelriren.softpos.results.SoftPosError;
import com.bellera.app.top.business.models.Misc;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.tap_on_phone.host_config.TopTxn;
import com.bellera.app.top.business.tap_on_phone.host_config.TopTxnManager;
import com.bellera.app.top.business.webservice.CertificateFetcher;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapManager;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapReadyListener;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.utility.CertificateStorageUtil;
import com.bellera.app.top.utility.Constants;
import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.interfaces.ReceiptDataListener;
import com.pelriren.softpos.interfaces.TransactionListener;
import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.results.TransactionResult;
import com.bellera.app.top.business.tap_on_phone.d48_extractor.D48Extractor;
import com.bellera.app.top.business.tap_on_phone.host_config.ResponseMessageListener;
import com.bellera.app.top.business.tap_on_phone.receipt_data.ReceiptData;
import com.bellera.app.top.business.tap_on_phone.receipt_data.ReceiptParser;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.os.AsyncTask;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.uilayer.ReprintReceipt;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
import java.util.List;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.LastTxnTable;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.device.tap_on_phone.visa_branding.VisaBranding;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.UISignatureScreen;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.sdk.branding.VisaBrandingActivity;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import org.json.JSONObject;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.TrancNum;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.utility.CommunicationAsyncTask;
import okhttp3.ResponseBody;
import retrofit2.Call;
import com.bellera.app.top.device.tap_on_phone.vibrator.TapIndicator;
import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.TxnBtnUIListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.FragListData;
import com.bellera.app.top.uilayer.custom_view.txn_options.view_model.TxnBtnConfig;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCReaderActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.NFCSpotterInterface;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.AudioPlayComplete;
import java.util.Timer;
import java.util.TimerTask;
import android.os.Parcelable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import com.bellera.app.top.business.hpp.HppPayLoader;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces.HPPTransactionListener;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HppData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.MerchantAuthentication;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.output.ResultData;
import com.bellera.app.top.uilayer.send_link.SendLinkActivity;
import com.bellera.app.top.uilayer.send_link.business.SendLinkManager;
import android.widget.Toast;
import com.bellera.app.top.business.models.qr_code.QRData;
import com.bellera.app.top.business.models.qr_code.QRErrorData;
import com.bellera.app.top.business.models.qr_code.StatusData;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.sense_pass.SensePass;
import com.bellera.app.top.device.sense_pass.SensePassStatusCode;
import com.bellera.app.top.uilayer.cash.CashActivity;
import com.bellera.app.top.uilayer.pre_sale_ticket.QrCodeManager;
import com.bellera.app.top.uilayer.sense_pass.SensePassCallback;
import android.content.res.Configuration;
import android.os.PersistableBundle;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.uilayer.sense_pass.UIVoidWalletScreen;

/*
 * Activity that drives the card-present tap flow: lifecycle handling, restoring the tap and
 * transaction-option UI after a configuration change, and wiring the screen's listeners.
 */
public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

    /**
     * Level passed to Utils.logPrint by the option listener that
     * rebuildTxnBtnOptionsFromViewModelCache installs; the other calls in this class write the
     * same 'E' inline.
     */
    private static final char LOG_LEVEL_ERROR = 'E';
    /**
     * Static, so it outlives this activity and its recreation. logEvents, updateLogs and the
     * payment flows append to it, TrackingManager.updateTxnLogSQL writes it out and clearLogs
     * empties it, so text appended after a flush waits for the next one.
     */
    public static StringBuilder logCatList = new StringBuilder();
    /**
     * Parallel log to logCatList that usually receives the same text; in a few places it gets a
     * shorter line, as in sendDeclineApi, where only logCatList carries the application name, AID,
     * TVR and TSI.
     */
    public static StringBuilder txnFlowLogList = new StringBuilder();
    /**
     * Both activity and context are set to this instance in onCreate; listeners, dialogs and
     * database tasks take whichever type they need.
     */
    private Activity activity;
    private AppCompatTextView amountTxt;
    private LinearLayout btnOptionsLinear;
    private ViewGroup btnOptionsRelative;
    private CardView cardCloseCardView;
    private AppCompatTextView cardErrorTxt;
    /**
     * Survives configuration changes, unlike the fields here. It holds the tap phase, the error
     * layout state, the cached option list with its RecyclerView layout state, the no-options
     * mode, the alternate-payment flag and any hosted-page outcome that arrived while the screen
     * was stopped.
     */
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
    /**
     * Filled by initDB's result step and null until then; insertTxn copies promo title, message
     * and ids from it only when present. getRoomData reads its own local copy of the same row.
     */
    private ScreenTimer screenTimer;
    private SeperatorTextView seperatorTxtView;
    private AppCompatTextView tapAgainTxtView;
    private TenderOptionsAdapter tenderOptionsRecyclerAdapter;
    private AppCompatTextView textViewClose;
    private ToPService toPService;
    private AppCompatTextView toolBarTitleTxt;
    private Toolbar toolbar;
    private AppCompatTextView transTypeDescriptionTxt;
    /**
     * Created anew by each hosted card entry; onActivityResult passes request 21's result data to
     * it only when both are non-null.
     */
    private HppService hppService = null;
    /**
     * Supplies the POS profile id and name, the method-of-payment fee check and the approval
     * status alert.
     */
    private CardEntryManager cardManager = new CardEntryManager();
    /**
     * Null until setUpTxnOptionsBtnLayout or rebuildTxnBtnOptionsFromViewModelCache builds it, so
     * every helper that enables, disables or retitles buttons checks it first.
     */
    private TxnBtnOptions txnBtnOptions = null;
    private NFCSpotterView nfcSpotterView = null;
    /**
     * The 15-second ready-to-tap countdown. Cancelling nulls it, but onFinish does not, so a
     * finished timer still counts as present for startTapReadyCountDownTimer.
     */
    private CountDownTimer tapReadyCountDown = null;
    /**
     * The 1.5-second timer started on a successful read; onCardRemoved cancels it before it can
     * prompt the user to move the card away.
     */
    private CountDownTimer cardRemoveCountDown = null;
    /**
     * The service of the transaction started by initiateTransaction; cancelTransaction cancels
     * through it and nulls it. It is separate from the value behind getSoftPosService and
     * setSoftPosService, which decides whether a new SoftPOS initialization is needed.
     */
    private SoftPosService softPosService = null;
    /**
     * Display text of the total, refreshed from getSummedAmount; checkTransactionLimit converts it
     * with Utils.getAmount, and insertTxn strips the dollar sign before storing it.
     */
    private String summedAmount = "";
    private String transactionTitle = "";
    /**
     * True only for a spin credit sale; showNfcSpotterView keeps the QR link off the spotter when
     * it is set.
     */
    private boolean isOnSpinModeCreditSale = false;
    /**
     * Parsed from the Misc row's CTX_LT by getRoomData. It stays 0 when the row or field is null,
     * and then any positive summed amount is over the limit in checkTransactionLimit.
     */
    private long txnLimit = 0L;
    /**
     * txnStartTime is stamped at card read success and at the start of the QR, hosted-entry and
     * socket flows; txnEndTime when the result is saved. Both go into the stored Transaction.
     */
    private long txnStartTime = 0L;
    private long txnEndTime = 0L;
    /**
     * Read from ScreenTimer in getRoomData's background step and handed to each new
     * CardTapManager; it is 0 until that step has run.
     */
    private int transactionTimeOut = 0;
    /**
     * Signature rule taken from the receipt CVM type: 2 for "2" (with pin mode "1"), 1 for "1", 0
     * otherwise. signValidation opens the signature screen for a no-PIN transaction only when it
     * is 1.
     */
    private int SIG_NO_CVM = 0;
    /**
     * Count from dao.getTxnCountInvoice. Utils.getInvoice turns it into the invoice number,
     * BLFrameTxn takes it, and a reversal whose trace number is 0 uses txnCount + 1.
     */
    int txnCount = 0;
    private DeviceProfile deviceProfile = null;
    private DeviceDetails deviceDetails = null;
    private BatchNumber batchNumber = null;
    private TransactionInfo transactionInfo = null;
    /**
     * Dialog of the socket path in callApi; the TCP callbacks hand it to the methods that close
     * it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created by the first showTxnProgress; closeProgress nulls it, so the next showTxnProgress
     * builds a fresh dialog.
     */
    private TxnProgressDialog txnProgressDialog = null;
    ReversalManager reversalManager = new ReversalManager();
    private CheckBatchNumber checkBatchNumber = null;
    /**
     * This activity, handed to ScreenTimeOut so that a screen timeout ends in timeOut(), which
     * closes the page.
     */
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private final PreSaleManager preSaleManager = new PreSaleManager();
    /**
     * Holds back the tap path while a wallet, QR, link or hosted flow runs: a detected card is
     * cancelled, and countdowns and screen timeouts are not started. markAlternatePaymentEngaged
     * also stores it in the view model, from which restoreTapUiAfterConfigurationChange copies it
     * back.
     */
    private boolean isAlternatePaymentEngaged = false;
    /**
     * Set when a card is detected or read, cleared when an error layout shows.
     */
    private boolean isCardTapDetected = false;
    /**
     * Created by the first startScreenTimeOutThread and reused after that.
     */
    private ScreenTimeOut screenTimeOut = null;
    /**
     * Sends the interim, error and approval responses to the spin host when this device runs in
     * spin or pin-pad mode.
     */
    LocalSpinConnector localSpinConnector = null;
    /**
     * Loader of the hosted payment page; dismissHppDialogLoaderIfShowing closes and nulls it, also
     * on a configuration change.
     */
    private AlertDialog hppDialogLoader = null;
    /**
     * Receipt row loaded by getRoomData; its options configure the hosted page's receipt buttons.
     */
    private Receipt receipt = null;

    /**
     * The view model is obtained before setContentView and initView, because initView decides from
     * its cached state whether to restore the option list or load it afresh; the layout must be
     * set before initView looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardPresentUiStateViewModel = new ViewModelProvider(this).get(CardPresentUiStateViewModel.class);

        setContentView(R.layout.activity_card_present);

        activity = UICardPresentScreen.this;
        context = UICardPresentScreen.this;
        // Handed to ScreenTimeOut by startScreenTimeOutThread, which later steps of initView's
        // flow call.
        screenTimeOutCallback = UICardPresentScreen.this;
        initView();
    }

    /**
     * Each resume re-checks the option list after layout, then delivers at most one hosted-page
     * outcome that was parked while the screen was not started. The outcome is posted to the decor
     * view so it runs after the resumed frame, and is dropped if the screen is finishing by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        postEnsureTxnOptionsAndReEnableAlternateMops();
        if (cardPresentUiStateViewModel == null) {
            return;
        }
        CardPresentUiStateViewModel.PendingAlternateFlowOutcome pendingAlternateFlowOutcome =
                cardPresentUiStateViewModel.consumePendingAlternateFlowOutcome();
        if (pendingAlternateFlowOutcome == null) {
            return;
        }
        getWindow().getDecorView().post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // The flag comes from deferAlternateFlowOutcomeIfNeeded: true for onTransactionFailed,
            // which ends on the decline page, false for onTransactionError, which ends through
            // qrCodeTxnFailed.
            if (pendingAlternateFlowOutcome.useIntentToDecline) {
                intentToDeclinePage(pendingAlternateFlowOutcome.message);
            } else {
                qrCodeTxnFailed(pendingAlternateFlowOutcome.message);
            }
        });
    }

    /**
     * The option list's scroll state is saved on each pause so bindTxnOptionsToRecyclerView can
     * restore it when a recreated screen binds the list again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (optionsRecyclerView != null && optionsRecyclerView.getLayoutManager() != null && cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setTxnOptionsRvLayoutState(optionsRecyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    /**
     * Keeps a non-empty txn-options RecyclerView when options are cached,
     * using {@link CardPresentUiStateViewModel} and {@link TxnBtnOptions#getBtnOptionsArrayListSnapshot()}.
     */
    private void ensureTxnOptionsRecyclerFromCacheIfNeeded() {
        // Restores the option list after recreation only when needed. The checks run in order: a
        // screen going away, or one without view model or list, does nothing; no-options mode only
        // hides the option area; no cache means the fresh load in setUpTxnOptionsBtnLayout owns
        // the list; an adapter already showing items is left alone.
        if (isFinishing() || isDestroyed() || cardPresentUiStateViewModel == null || optionsRecyclerView == null) {
            return;
        }
        if (cardPresentUiStateViewModel.isNoTxnOptionsMode()) {
            showOnlyOneTxnModeLayout(cardPresentUiStateViewModel.getNoTxnOptionsTxnType());
            return;
        }
        if (!cardPresentUiStateViewModel.hasTxnOptionsCache()) {
            return;
        }
        if (optionsRecyclerView.getAdapter() != null && optionsRecyclerView.getAdapter().getItemCount() > 0) {
            return;
        }
        // Fails when the cache is empty or holds only null items, and the list then stays as it
        // is.
        if (!rebuildTxnBtnOptionsFromViewModelCache()) {
            return;
        }
        showTxnOptionsMode();
        // The rebuilt list is saved back so the cache matches the new TxnBtnOptions, keeping the
        // card-entry option that was cached before.
        bindTxnOptionsToRecyclerView(null);
        if (txnBtnOptions != null && cardPresentUiStateViewModel != null) {
            String vt = txnBtnOptions.getViewType();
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
        // Posting to the RecyclerView defers both steps until the list has been laid out. The
        // ensure step runs first so a rebuilt txnBtnOptions exists before the alternate options
        // are re-enabled on it.
        if (optionsRecyclerView == null) {
            return;
        }
        optionsRecyclerView.post(() -> {
            ensureTxnOptionsRecyclerFromCacheIfNeeded();
            reEnableAlternateMopTxnOptionsIfIdle();
        });
    }

    /**
     * Re-enables the four alternate-payment buttons when the screen is idle. It returns while an
     * alternate payment is engaged, and during CARD_DETECTED, CARD_READING and SUCCESS, the phases
     * in which fillAllIndicators has disabled every option. Other tags keep whatever state
     * TxnBtnOptions holds.
     */
    private void reEnableAlternateMopTxnOptionsIfIdle() {
        if (txnBtnOptions == null || cardPresentUiStateViewModel == null) {
            return;
        }
        if (cardPresentUiStateViewModel.isAlternatePaymentEngaged()) {
            return;
        }
        CardPresentUiStateViewModel.TapPhase phase = cardPresentUiStateViewModel.getTapPhase();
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
        // Returns true only when the rebuilt TxnBtnOptions has items to show. A missing view type
        // falls back to "DEFAULT_OPTIONS", the same default bindTxnOptionsToRecyclerView uses.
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
        // Each cached item is copied with copyForSnapshot and null items are dropped, so the new
        // TxnBtnOptions is not handed the cached objects themselves.
        ArrayList<BtnOptions> copies = new ArrayList<>(cached.size());
        for (BtnOptions o : cached) {
            if (o != null) {
                copies.add(o.copyForSnapshot());
            }
        }
        // Replaces any earlier TxnBtnOptions; its selection listener has to be set again, which
        // the next steps do.
        txnBtnOptions = new TxnBtnOptions(activity);
        txnBtnOptions.setBtnOptionsArrayList(copies);
        txnBtnOptions.setViewType(vt);
        txnBtnOptions.setOptionSelectionListener((btnOptions, clickedPosition) -> {
            // Prefers the list carried by the clicked options and falls back to the UI list; a
            // position outside the list is ignored instead of throwing.
            ArrayList<BtnOptions> list =
                    btnOptions != null ? btnOptions.getBtnOptionsArrayList() : txnBtnOptions.getBtnOptionsForUi();
            if (list != null && clickedPosition >= 0 && clickedPosition < list.size()) {
                String tag = list.get(clickedPosition).getTag();
                Utils.logPrint(LOG_LEVEL_ERROR, "OptionsTag" + ":" + tag);
                selectTxnOption(tag);
            }
        });
        return !txnBtnOptions.getBtnOptionsForUi().isEmpty();
    }

    /**
     * Builds the screen in a fixed order: database and service helpers, view lookups, listeners,
     * preferences and fee manager, transaction mode, the option list, the posted tap-UI restore,
     * and last the data load. The data load comes last because its result step starts the tap
     * flow, which needs every view and listener in place.
     */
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

        // initListeners binds click handlers to the views found above; preference is created
        // afterwards, which works because the handlers read it only when clicked.
        initListeners();
        SIG_NO_CVM = 0;
        preference = new CommonAppPreference(activity);

        //Fee Manager initialisation
        if (feeManager == null) {
            feeManager = new FeeManager();
            feeManager.getInstance(this, dao);
        }

        localSpinConnector = new LocalSpinConnector();

        // Each entry into this screen stores "0" under this preference key.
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
        // The close button starts disabled; checkPosService's success and showErrorLayout enable
        // it.
        enableCloseButton(false);

        // Restore the tap UI after layout, once a configuration change has recreated the screen.
        View decor = findViewById(android.R.id.content);
        if (decor != null) {
            decor.post(this::restoreTapUiAfterConfigurationChange);
        }

        // Loads ScreenTimer, counters and settings; getRoomData's result step calls
        // checkTransactionLimit, which starts the tap.
        bootstrapCardPresentSessionData();
    }

    /**
     * Two separate background reads: initDB fills the screenTimer field, while getRoomData loads
     * everything else and starts the flow. logActivityName then opens this screen's section in
     * both logs.
     */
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
     * Stores the phase in the view model only; restoreTapUiAfterConfigurationChange reads it back
     * to choose what to redraw.
     */
    private void recordTapPhase(CardPresentUiStateViewModel.TapPhase phase) {
        if (cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setTapPhase(phase);
        }
    }

    /**
     * Sets the flag both here and in the view model and moves the tap phase to ALTERNATE_PAYMENT,
     * a phase for which the restore step redraws nothing.
     */
    private void markAlternatePaymentEngaged() {
        isAlternatePaymentEngaged = true;
        if (cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setAlternatePaymentEngaged(true);
            cardPresentUiStateViewModel.setTapPhase(CardPresentUiStateViewModel.TapPhase.ALTERNATE_PAYMENT);
        }
    }

    /**
     * Redraws the tap area of a recreated screen from the phase saved in the view model. NONE
     * means nothing was recorded, as on a first start. Phases before the card (INITIALIZING,
     * READY_FOR_TAP, NFC_SPOTTER) resume the SoftPOS check; CARD_DETECTED, CARD_READING and
     * SUCCESS only redraw their layouts; ERROR shows the saved message with its saved button
     * flags.
     */
    private void restoreTapUiAfterConfigurationChange() {
        if (isFinishing() || isDestroyed() || cardPresentUiStateViewModel == null) {
            return;
        }
        CardPresentUiStateViewModel.TapPhase phase = cardPresentUiStateViewModel.getTapPhase();
        if (phase == CardPresentUiStateViewModel.TapPhase.NONE) {
            return;
        }
        if (cardPresentUiStateViewModel.isAlternatePaymentEngaged()) {
            isAlternatePaymentEngaged = true;
        }
        // The field takes the buffered service so cancelTransaction and the abort dialog can reach
        // it on the new instance.
        softPosService = getSoftPosService();
        switch (phase) {
            case INITIALIZING:
                // A buffered service skips initialization and goes straight to the ready state and
                // a new POS check; without one, SoftPOS is initialized again.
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
                // With a service the spotter is shown again at once; without one the flow restarts
                // from the POS check, which shows the spotter only when the countdown ends.
                if (softPosService != null) {
                    runOnUiThread(() -> {
                        onReadyToTap();
                        showNfcSpotterView();
                    });
                } else {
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
                // An error phase without a saved message draws nothing.
                if (errMsg != null) {
                    final boolean showOptions = cardPresentUiStateViewModel.isTapErrorShowBtnOptions();
                    final boolean hideRetry = cardPresentUiStateViewModel.isTapErrorHideRetry();
                    runOnUiThread(() -> showErrorLayout(errMsg, showOptions, hideRetry));
                }
                break;
            case ALTERNATE_PAYMENT:
            default:
                break;
        }
    }

    /**
     * Reads ScreenTimer apart from getRoomData; the instanceof check in the result step also
     * rejects a null row, leaving the field null.
     */
    private void initDB() {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                return dao.getScreenTimer();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof ScreenTimer) {
                    screenTimer = (ScreenTimer) result;
                }
            }
        }.execute();
    }

    //init Other Views Listeners
    private void initListeners() {
        // The tap GIF starts loading before any click handler is set.
        loadCardTapGifImage();

        closeImageView.setOnClickListener(view -> checkAndShowAbortDialog());

        retryCardView.setOnClickListener(view -> retryCardTap());

        cardCloseCardView.setOnClickListener(view -> {
            // The preference flag is set by handleSSLErrorAndRetry after a new certificate was
            // stored. Closing then also records error code "998" with a re-register message on
            // ToPService and drops the buffered SoftPosService; otherwise it only logs the failed
            // initialization. Both paths set status "34" before closing.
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
        // Stops the screen timeout, then reuses the buffered SoftPosService or initializes a new
        // one; the initialization path starts its own timeout in showInitLayout.
        stopScreenTimeOutThread();
        checkPosServiceAndInitTxn();
    }


    /**
     * The placeholder shows until Glide reports the GIF ready, and stays when loading fails. Both
     * listener methods return false, so Glide still puts the resource or error on the target
     * itself. Disk and memory caches are skipped, so each screen decodes the raw resource afresh.
     */
    private void loadCardTapGifImage() {

        placeHolderImg.setVisibility(View.VISIBLE);

        Glide.with(context).asGif().load(R.raw.generic_tap).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                Utils.logPrint('E', "Image Ready");
                placeHolderImg.setVisibility(View.GONE);

                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(gifLoaderImg);

    }

    /**
     * Reads the transaction title and spin credit flag, sets toolbar and amount text, then the
     * transaction code: 3 for REFUND and DEBIT REFUND (with tip line "0"), 4 for PRE-AUTH, 5 for
     * TICKET and 1 for all other titles.
     */
    private void checkAndAdaptToTransactionMode() {

        setTransactionType(1);
        transactionTitle = getTransactionTitle();
        isOnSpinModeCreditSale = isOnSpinModeCreditSale();

        setToolBarTitle(transactionTitle);

        // Refund titles show the amount in brackets; TICKET also hides the close icon, so the
        // ticket flow offers no close from the toolbar.
        if (transactionTitle.equalsIgnoreCase("REFUND") || transactionTitle.equalsIgnoreCase("DEBIT REFUND") || transactionTitle.equalsIgnoreCase("EBT REFUND")) {

            getAndUpdateAmountIntoTxtView(true, transactionTitle);

        } else if (transactionTitle.equalsIgnoreCase("PRE-AUTH")) {

            getAndUpdateAmountIntoTxtView(false, transactionTitle);

        } else if (transactionTitle.equalsIgnoreCase("TICKET")) {

            getAndUpdateAmountIntoTxtView(false, transactionTitle);

            closeImageView.setVisibility(View.GONE);

        } else {
            getAndUpdateAmountIntoTxtView(false, transactionTitle);
        }

        switch (transactionTitle) {

            case "REFUND":
            case "DEBIT REFUND":
                setTxnCode(3);
                setTipLine("0");
                break;

            case "PRE-AUTH":
                setTxnCode(4);
                break;

            case "TICKET":
                setTxnCode(5);
                break;

            default:
                setTxnCode(1);
                break;
        }

    }

    /**
     * True only when spin mode is on, pin-pad mode is off, the spin buffer exists and its payment
     * type is "Credit" in any case. A missing key gives false, and any JSON error is logged and
     * also gives false.
     */
    private boolean isOnSpinModeCreditSale() {

        boolean isOnSpinModeCreditSale = false;
        try {
            if (getSpinMode() && !getPinPadMode() && LocalSpinConnector.spinBuffer != null) {
                Utils.logPrint('I', "localSpinConnector.spinBuffer:::" + LocalSpinConnector.spinBuffer);
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType)) {

                    String paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
                    if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("Credit")) {
                        isOnSpinModeCreditSale = true;
                    }
                }
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return isOnSpinModeCreditSale;
    }

    /**
     * Administrative transactions show an empty title; all others take the title name and its
     * color from Utils.
     */
    private void setToolBarTitle(String transactionTitle) {


        if (isAdministrativeTransaction()) {

            toolBarTitleTxt.setText("");

        } else {
            String toolBarTitle = Utils.getTxnTitleName(context, transactionTitle);
            int color = Utils.getTxnTitleColor(context, transactionTitle);
            toolBarTitleTxt.setTextColor(color);
            toolBarTitleTxt.setText(toolBarTitle);
        }
    }

    /**
     * Refreshes summedAmount from the shared state. Administrative transactions hide the amount
     * with INVISIBLE, which keeps its space in the layout. An empty amount leaves the old text but
     * still recolors it; a refund shows the amount bracketed by Utils.getBracketedTxt.
     */
    private void getAndUpdateAmountIntoTxtView(boolean isRefundAmount, String transactionTitle) {

        summedAmount = getSummedAmount();
        Utils.logPrint('V', summedAmount + ":::::***");

        if (isAdministrativeTransaction()) {
            amountTxt.setVisibility(View.INVISIBLE);
        } else {

            if (Utils.checkStringValue(summedAmount)) {

                if (isRefundAmount) {
                    String formattedAmount = Utils.getBracketedTxt(summedAmount);
                    amountTxt.setText(formattedAmount);
                } else {
                    amountTxt.setText(summedAmount);
                }
            }

            int color = Utils.getTxnAmountColor(context, transactionTitle, true);
            amountTxt.setTextColor(color);
        }
    }

    /**
     * Loads settings and counters in one background step, then checks the limit in the result
     * step, which is what starts the tap. The fields set here (transactionTimeOut, txnCount,
     * batchNumber, transactionInfo, deviceProfile, receipt, txnLimit) are read by the later flow,
     * so code that runs before this step completes sees their defaults.
     */
    public void getRoomData() {

        new BackgroundDBTask(activity) {

            @Override
            public Object doInBackground() {

                // Shared Constants are reset for each transaction here: the bitmap now, the
                // signature settings further down.
                Constants.bitmap = null;

                ScreenTimer screenTimer = dao.getScreenTimer();
                // The ScreenTimer row is not null-checked here; the local variable shadows the
                // screenTimer field, which initDB fills separately.
                transactionTimeOut = screenTimer.getTRANSACTION_TIME_OUT();

                Utils.logPrint('E', "transactionTimeOut-" + transactionTimeOut);

                DeviceProfile deviceProfile = dao.getDeviceProfile();

                String deviceTPN = deviceProfile.getTPN();

                setDeviceTPNNumber(Utils.checkStringValue(deviceTPN) ? deviceTPN : "");

                txnCount = dao.getTxnCountInvoice();

                batchNumber = dao.getBatchNumber();

                transactionInfo = dao.getTransactionInfo();

                UICardPresentScreen.this.deviceProfile = dao.getDeviceProfile();

                receipt = dao.getReceipt();

                Misc misc = dao.getMiscInfo();

                if (misc != null) {

                    String txnLimitStr = misc.getCTX_LT();
                    if (txnLimitStr != null) {
                        // Long.parseLong takes digits only; the parsed value is compared as it
                        // stands with Utils.getAmount of the summed amount.
                        txnLimit = Long.parseLong(txnLimitStr);
                        Utils.logPrint('E', "txnLimit--" + txnLimit);
                    }
                }

                // A ticket completes an earlier pre-auth; its card and RRN details are read here
                // in the background step, after txnCount has been loaded for the invoice number.
                if (transactionTitle.equalsIgnoreCase("TICKET")) {
                    getTransactionDetailsFromPreAuth();
                }

                // Cleared first, so a missing TransactionInfo row leaves the signature settings
                // empty instead of carrying values from an earlier transaction.
                Constants.SIG_LINE = "";
                Constants.SIG_SCREEN = "";

                if (transactionInfo != null) {
                    Constants.SIG_LINE = transactionInfo.getSIG_LINE();
                    Constants.SIG_SCREEN = transactionInfo.getSIG_SCREEN();
                    Constants.PIN_PROMPT_ALWAYS = transactionInfo.getCRD_TYP_PIN();
                    Constants.CARD_NO_4_DIGITS = transactionInfo.getCARD_NO_4_DIGITS();
                    Constants.CARD_NO_4_DIGITS_COUNTS = transactionInfo.getCARD_NO_4_DIGITS_COUNT();

                    Utils.logPrint('I', "SIG_LINE" + Constants.SIG_LINE);
                    Utils.logPrint('I', "SIG_LINE" + Constants.SIG_SCREEN);
                    Utils.logPrint('I', "card no" + Constants.CARD_NO_4_DIGITS);
                    Utils.logPrint('I', "card no count" + Constants.CARD_NO_4_DIGITS_COUNTS);
                }

                return dao.getDeviceDetails();
            }

            @Override
            public void onPostExecute(Object result) {

                if (result != null) {

                    deviceDetails = (DeviceDetails) result;

                    String deviceModel = "";

                    // The device model comes from the stored details, falling back to the value
                    // BaseActivity already holds; an empty result leaves the stored value
                    // unchanged.
                    if (Utils.checkStringValue(deviceDetails.deviceModelName)) {
                        deviceModel = deviceDetails.deviceModelName;
                    } else {
                        deviceModel = BaseActivity.getDeviceModelInfo();
                    }

                    if (Utils.checkStringValue(deviceModel)) {
                        BaseActivity.setDeviceModelInfo(deviceModel);
                    }
                }

                // Runs after the background step, so txnLimit and summedAmount are loaded when
                // compared.
                checkTransactionLimit(txnLimit);
            }
        }.execute();
    }

    /**
     * Copies the pre-auth found by its RRN into the shared state: masked PAN, entry mode and RRN,
     * with a new invoice number from txnCount. Constants.SWIPE_MODE also takes the pre-auth's
     * mode. When no row is found, instanceof fails and nothing changes.
     */
    private void getTransactionDetailsFromPreAuth() {

        if (dao != null) {

            String preAuthRRN = getRRNofPreauth();

            Transaction transactionDB = dao.findTransactionByRRN(preAuthRRN);
            if (transactionDB instanceof Transaction) {
                Transaction transaction = (Transaction) transactionDB;
                setCardMaskPan(transactionDB.getCardMaskPan());
                setTransactionMode(transactionDB.getTransactionMode());
                setRRNCode(transactionDB.rrnCode);
                setInvoiceNumber(Utils.getInvoice(txnCount));

                Constants.SWIPE_MODE = transactionDB.transactionMode;
            }

        }

    }

    /**
     * Compares the summed amount with the limit. Over it, an error shows with the option buttons
     * and without retry. Otherwise a TICKET builds its request through initiateTicketTransaction
     * and every other title starts the tap. The abort dialog's "not now" also comes back here to
     * resume the tap.
     */
    public void checkTransactionLimit(long transactionLimit) {

        Utils.logPrint('E', "amount--****" + transactionLimit);
        long summedAmt = Utils.getAmount(summedAmount);
        Utils.logPrint('E', "amount--" + summedAmt);
        if (summedAmt > transactionLimit) {

            String formattedTxnLimit = Utils.getFormattedAmountWithDollar(transactionLimit);

            String txnLimitExceedsMsg = getResources().getString(R.string.exit_amt_message_line1) + " " + formattedTxnLimit;

            updateLogs("<br><b><span style=\"color: #ED1B24\";>[TransactionLimit]</span></b><br>", "Transaction Limit Exceeded Amount:" + formattedTxnLimit);

            showErrorLayout(txnLimitExceedsMsg, true, true);

        } else {

            if (transactionTitle.equalsIgnoreCase("TICKET")) {
                initiateTicketTransaction();
            } else {
                checkPosServiceAndInitTxn();
            }
        }
    }

    /* Uses the buffered softPosService if present, otherwise initializes the Card Tap Manager */
    private void checkPosServiceAndInitTxn() {

        // A buffered service from an earlier initialization is reused; onPosServiceCheckFailed,
        // declines and SSL errors clear that buffer, so the next attempt initializes again.
        SoftPosService softPosService = getSoftPosService();

        if (softPosService != null) {

            showOnReadyForTap(softPosService);

        } else {

            logEvents("SoftPosService empty Buffer --Initiating Pos service");

            initCardTapManger(false);
        }
    }

    /* Creates the Card Tap Manager, registers the tap-ready listener and initializes SoftPOS */
    private void initCardTapManger(boolean isUnRegister) {

        // Shows the initializing layout, then builds a CardTapManager with the dao and timeout.
        // With isUnRegister, used after start error 105, the buffered service is unregistered
        // before initializing again. A ready service is buffered and moves to the ready state;
        // other init errors show with options and retry.
        logEvents("Card Tap Manager Initiating");
        showInitLayout();

        CardTapManager cardTapManager = new CardTapManager(activity, dao);
        cardTapManager.setTransactionTimeOut(transactionTimeOut);

        if (isUnRegister) { // unregistering the existing softPosService
            SoftPosService softPosService = getSoftPosService();
            cardTapManager.unRegisterTheExistingPosService(softPosService);
        }

        cardTapManager.setCardTapReadyListener(new CardTapReadyListener() {

            @Override
            public void onCardReadyToTap(SoftPosService softPosService) {

                logEvents("Card Ready for the Tap");

                setSoftPosService(softPosService);
                showOnReadyForTap(softPosService);
            }

            @Override
            public void onTapInitError(int errorCode, String errorMsg) {

                logEvents("Card Tap Init Error-Code:" + errorCode + "-Msg-" + errorMsg);
                Utils.logPrint('E', "setSoftPosServiceNUll check errorCode - " + errorCode);

                // 104 takes the certificate path; the buffer is cleared so the next attempt after
                // it initializes afresh.
                if (errorCode == 104) {
                    setSoftPosService(null); // reset buffer on SSL error
                    handleSSLErrorAndRetry(cardTapManager, errorMsg);
                } else {
                    updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopRegistration]</span></b><br>", errorMsg);
                    runOnUiThread(() -> showErrorLayout(errorMsg, true, false));
                }
            }
        });

        cardTapManager.initializeSoftPOS();
    }

    /**
     * Runs after an SSL error during initialization. It fetches the pin and certificate the server
     * presents and compares the pin with the one stored for the domain; with no stored pin the
     * first presented one is accepted. Accepted values are stored, an alert is sent, the close
     * button is relabeled to restart and the SSL flag set, which sends initListeners' close
     * handler down the re-register path. A refused pin and each storage failure show the original
     * init error.
     */
    private void handleSSLErrorAndRetry(CardTapManager cardTapManager, String errorMsg) {

        String DOMAIN_NAME = CertificateStorageUtil.resolveDomainByBuildMode();
        String pinnedPin = CertificateStorageUtil.getCertPin(context, DOMAIN_NAME);
        CertificateFetcher.fetchCertificatePin("https://"+DOMAIN_NAME, (pin, cert) -> {

            try {
                // Validate inputs and store certificate: a key other than the one pinned for the
                // domain is refused, so an SSL error never makes the presented certificate trusted
                if (cert != null && pin != null && (pinnedPin == null || pinnedPin.equals(pin))) {

                    try {
                        // Store pin
                        CertificateStorageUtil.storeCertPin(context , DOMAIN_NAME , pin);
                        Utils.logPrint('I', DOMAIN_NAME + "_pin updated:::" + pin);

                        try {
                            // Store certificate
                            CertificateStorageUtil.storeSSLCertificate(context, DOMAIN_NAME, cert);
                            Utils.logPrint('I', "handleSSLErrorAndRetry Stored SSL certificate for " + DOMAIN_NAME);
                            AsosManager.getInstance().sendSSLAlert(context , dao,"New ssl pin","New SSL Certificate is generated while initializing soft pos and retry option displayed.");
                            // Proceed to restart screen
                            runOnUiThread(() -> {
                                textViewClose.setText(R.string.restart);
                                preference.putBoolean("SOFT_POS_SSL_PARAMETER_DONE",true);
                                // Retry is hidden here, so the relabeled close button is the way
                                // on from this layout.
                                showErrorLayout(getString(R.string.secure_connection_could_not_be_established_please_restart_the_app), true, true);
                            });
                        } catch (Exception certException) {
                            handleSSLCertStorageError(DOMAIN_NAME, certException.getMessage(), errorMsg);
                        }

                    } catch (Exception pinException) {
                        handleSSLCertStorageError(DOMAIN_NAME, pinException.getMessage(), errorMsg);
                    }
                } else {
                    Utils.logPrint('I', DOMAIN_NAME + "ssl certificate or pin are null, or not of the pinned key:::");
                    updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopRegistration]</span></b><br>", errorMsg);
                    runOnUiThread(() -> showErrorLayout(errorMsg, true, false));

                }

            } catch (Exception outerException) {
                handleSSLCertStorageError(DOMAIN_NAME, outerException.getMessage(), errorMsg);
            }
        });
    }

    /**
     * Logs the failure, sends an alert and shows the original init error with the option buttons
     * and retry.
     */
    private void handleSSLCertStorageError(String domain, String errorDetail, String originalErrorMsg) {
        Utils.logPrint('E', "Error storing certificate for " + domain + ": " + errorDetail);
        AsosManager.getInstance().sendSSLAlert(context , dao,"SSL Failure","SSL Certificate generation failed while initializing soft pos");
        runOnUiThread(() -> showErrorLayout(originalErrorMsg, true, false));
    }

    /**
     * The ready UI is posted to the main thread, while the POS check starts from the calling
     * thread.
     */
    private void showOnReadyForTap(SoftPosService softPosService) {

        runOnUiThread(() -> {

            stopScreenTimeOutThread();
            onReadyToTap();
        });

        checkPosService(softPosService);
    }

    /**
     * Runs SoftPOS's readiness check. On success the close button is enabled and, unless an
     * alternate payment is engaged, the ready countdown starts; the transaction itself is started
     * outside that main-thread post. Check errors, and exceptions from the call itself such as a
     * null service, go to onPosServiceCheckFailed.
     */
    private void checkPosService(SoftPosService softPosService) {
        try {
            Utils.logPrint('E', "NFC--checkPOSService--");
            softPosService.checkPOSService(new CheckPOSServiceListener() {
                @Override
                public void onCheckPOSSuccess() {

                    Utils.logPrint('E', "NFC--onCheckPOSSuccess--");

                    runOnUiThread(() -> {

                        enableCloseButton(true);

                        //Don't show count down if Payment is For Alternate Stuff
                        if (!isAlternatePaymentEngaged) {
                            //Show count down on ready to tap
                            startTapReadyCountDownTimer();
                        }
                    });

                    initiateTransaction(softPosService);
                }

                @Override
                public void onCheckPOSError(SoftPosError softPosError) {

                    // A plain CardTapManager is built only for its error printing and message
                    // helpers.
                    CardTapManager cardTapManager = new CardTapManager();
                    cardTapManager.printSoftPosError("NFC--checkPOSServiceError--", softPosError);

                    String softPosErrorMsg = cardTapManager.getSoftPosErrorMessage(softPosError);
                    updateLogs("<br><b><span style=\"color: #ED1B24\";>[CheckPosService]</span></b><br>", softPosErrorMsg);

                    // The displayed text comes from CardTapManager's mapping of the error code and
                    // message; the fuller text only goes to the logs.
                    String errorMessage = cardTapManager.getErrorMessage(softPosError.getErrorCode(), softPosError.getErrorMessage());

                    onPosServiceCheckFailed(errorMessage);
                }
            });

        } catch (Exception e) {

            updateLogs("<br><b><span style=\"color: #ED1B24\";>[CheckPosService]</span></b><br>", getResources().getString(R.string.tap_check_error) + "-" + e.getMessage());
            onPosServiceCheckFailed(getResources().getString(R.string.tap_check_error));

            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Clears the buffered service so the next try initializes SoftPOS again, and shows the error
     * with options but without retry; close is enabled here as well, since the success path that
     * enables it did not run.
     */
    private void onPosServiceCheckFailed(String errorMessage) {

        runOnUiThread(() -> {

            enableCloseButton(true);

            setSoftPosService(null);
            showErrorLayout(errorMessage, true, true);
        });

    }

    /**
     * Picks transaction type and MTI by title: REFUND uses REFUND with the refund MTI, PRE-AUTH
     * uses SALE with the pre-auth MTI, and any other title uses SERVICES with the sale MTI.
     * TopTxnManager supplies the amount, timeout and custom data map; the map's D48 entry is only
     * logged here. The field is set first so cancelTransaction can stop this transaction.
     */
    private void initiateTransaction(SoftPosService softPosService) {

        this.softPosService = softPosService;

        TopTxnManager transactionManager = new TopTxnManager();
        TopTxn topTxn = transactionManager.getCustomMessage(transactionTitle);

        long amtValue = topTxn.getTxnAmount();
        // The dollar-formatted amount is used only in the log lines below.
        String formattedTxnAmt = Utils.getFormattedAmountWithDollar(amtValue);

        String d48Message = topTxn.getCustomMessage().get("D48");

        if (transactionTitle.equalsIgnoreCase("REFUND")) {

            logEvents("Refund Txn Initiating:-Amount-" + formattedTxnAmt + "-d48Message-" + d48Message);

            triggerTransaction(softPosService, topTxn.getTxnAmount(), TransactionType.REFUND,
                    transactionManager.getTimeoutSec(), transactionManager.getMTI_REFUND(), topTxn.getCustomMessage());

        } else if (transactionTitle.equalsIgnoreCase("PRE-AUTH")) {

            logEvents("PreAuth Txn Initiating:-Amount-" + formattedTxnAmt + "-d48Message-" + d48Message);

            triggerTransaction(softPosService, topTxn.getTxnAmount(), TransactionType.SALE, transactionManager.getTimeoutSec(),
                    transactionManager.getMTI_PRE_AUTH(), topTxn.getCustomMessage());

        } else {

            logEvents("ADMINISTER Txn Initiating:-Amount-" + formattedTxnAmt + "-d48Message-" + d48Message);

            triggerTransaction(softPosService, topTxn.getTxnAmount(), TransactionType.SERVICES, transactionManager.getTimeoutSec(),
                    transactionManager.getMTI_SALE(), topTxn.getCustomMessage());
        }
    }




	/**
	 * Starts the SoftPOS transaction and maps its callbacks to the screen. Callbacks that touch
	 * views post to the main thread; logging and cancel calls run where the callback arrives. The
	 * layouts follow the callbacks in order: detected, read success, online progress, then
	 * completed, read failure, timeout or start error.
	 */
	private void triggerTransaction(SoftPosService softPosService, long txnAmount, TransactionType transactionType,
									int timeOutSec, String extraTlv, Map<String, String> additionalDataMap) {
		// Start the transaction flow
		softPosService.startTransaction(txnAmount, transactionType, timeOutSec, extraTlv, additionalDataMap, activity, new TransactionListener() {

			@Override
			public void onCardDetected() {
				logEvents("Card Detected");
				Utils.logPrint('E', "NFC--onCardDetected--");
				runOnUiThread(() -> {
					// A card tapped while a wallet, QR or link flow is open cancels this
					// transaction instead of being read.
					if (isAlternatePaymentEngaged) {
						cancelTransaction();
						showErrorLayout("Alternate Payment mode Engaged", true, false);
					} else {
						showCardDetectedLayout();
					}
				});
			}

			@Override
			public void onCardReadSuccess() {
				logEvents("Card Read Success");
				Utils.logPrint('E', "NFC--onCardReadSuccess--");
				runOnUiThread(() -> {
					// The transaction timer starts at the successful read, not at the tap;
					// txnEndTime is taken when the result is saved.
					txnStartTime = System.currentTimeMillis();
					fillAllIndicators();
				});
			}

			@Override
			public void onCardReadFail() {
				updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopCardReadFail]</span></b><br>", getResources().getString(R.string.tap_read_fail));
				Utils.logPrint('E', "NFC--onCardReadFail--");
				runOnUiThread(() -> {
					// A failed read restarts the ready countdown and shows the tap-again text
					// without option buttons, so the same transaction waits for another tap.
					startTapReadyCountDownTimer();
					closeProgress();
					showErrorLayout(getResources().getString(R.string.tap_read_fail),false,false);
				});
			}

			@Override
			public void onGoOnline(CardType cardType) {
				logEvents("Transaction proceed to Online");
				Utils.logPrint('E', "NFC--onGoOnline--");
				runOnUiThread(() -> {
					// Going online stops the countdown, hides the spotter and stops the screen
					// timeout, so neither the spotter nor a timeout appears while the host
					// answers.
					stopTapReadyCountDownTimer(false);
					stopScreenTimeOutThread();
					showTxnProgress(getResources().getString(R.string.tap_sending), getResources().getString(R.string.please_wait_msg), true);
				});
			}

			@Override
			public void onPlaySound(BeepType beepType) {
				// CardTapManager sorts the beep type into success or failure, which picks the tone
				// and the log text.
				final boolean isSuccess = CardTapManager.isSuccessBeep(beepType);
				logEvents("Transaction Beep Status:".concat(isSuccess ? "-SUCCESS-" : "-FAIL-"));
				runOnUiThread(() -> playCardBeepTone(isSuccess));
			}

			@Override
			public void onCompleted(TransactionResult transactionResult) {
				logEvents("Transaction Completed");
				Utils.logPrint('E', "NFC--onCompleted--");
				// The result is handled first; the progress text is then updated only if the
				// dialog is still open, since a decline or error posts closeProgress before this
				// update runs.
				handleTapResponse(transactionResult,softPosService);
				runOnUiThread(()-> updateProgress(getResources().getString(R.string.tap_receiving), getResources().getString(R.string.please_wait_msg), true));

			}

			@Override
			public void onTimeout() {
				updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTimeOut]</span></b><br>", getResources().getString(R.string.tap_time_out));
				Utils.logPrint('E', "NFC--onTimeout--");
				runOnUiThread(() -> {
					// On timeout the transaction is cancelled and the error shows with option
					// buttons and retry.
					cancelTransaction();
					closeProgress();
					showErrorLayout(getResources().getString(R.string.tap_time_out),true,false);
				});
			}

			@Override
			public void onStartTransactionError(SoftPosError softPosError) {
				runOnUiThread(() -> stopTapReadyCountDownTimer(false));
				printSoftPosErrorLogs("NFC--onStartTransactionError--", softPosError);
				String errorMessage = softPosError.getErrorMessage();
				int errorCode = softPosError.getErrorCode();
				if (!Utils.checkStringValue(errorMessage)) {
					errorMessage = getResources().getString(R.string.tap_trans_fail);
				}
				cancelTransaction();
				// Error 105 re-initializes SoftPOS, unregistering the buffered service first;
				// other codes show the error with options and retry, with the generic failure text
				// when the SDK gave none.
				if (errorCode == 105) {
					runOnUiThread(() -> {
						initCardTapManger(true);
						closeProgress();
					});
				} else {
					updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", "Code-" + errorCode + "-Msg-" + errorMessage);
					String finalErrorMessage = errorMessage;
					runOnUiThread(() -> {
						closeProgress();
						showErrorLayout(finalErrorMessage, true, false);
					});
				}
			}

			@Override
			public void onCardStillExists() {
				logEvents("Card Still Exits");
				Utils.logPrint('E', "NFC--onCardStillExists--");
			}

			@Override
			public void onCardRemoved() {
				logEvents("Card Removed");
				Utils.logPrint('E', "NFC--onCardRemoved--");
				// Cancels the remove timer, so the move-card prompt does not appear once the card
				// is gone.
				runOnUiThread(UICardPresentScreen.this::stopCardRemoveCountDownTimer);
			}
		});
	}



	/**
	 * Started when the card is read. If no card-removed callback cancels it within 1.5 seconds,
	 * the progress dialog switches to read-success with the move-card message. Its callbacks run
	 * on the main thread, where fillAllIndicators created it.
	 */
	private void startCardRemoveCountDownTimer() {
		try {
			cardRemoveCountDown = new CountDownTimer(1500, 1000) {
				public void onTick(long millisUntilFinished) {
					Utils.logPrint('E', "CardRemoveCountDown-" + millisUntilFinished);
				}

				public void onFinish() {
					Utils.logPrint('E', "CardRemoveCountDown-FINISHED");
					showTxnProgress(getResources().getString(R.string.tap_card_read_success), getResources().getString(R.string.tap_move_card), false);
				}
			}.start();
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}

	/**
	 * Cancels and nulls the remove timer; SoftPOS's card-removed callback calls it.
	 */
	private void stopCardRemoveCountDownTimer() {
		try {
			if (cardRemoveCountDown != null) {
				cardRemoveCountDown.cancel();
				cardRemoveCountDown = null;
			}
		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
	}

	/**
	 * Sorts the completed result through TopTxnManager: approved goes on to receipt data, a
	 * decline cancels the transaction, clears the buffer and opens the decline page, and an error
	 * message shows in the error layout. Any exception restarts the screen timeout and closes
	 * progress. The finally step builds the integrator response from the result in every case,
	 * also after an exception.
	 */
	private void handleTapResponse(TransactionResult transactionResult, SoftPosService softPosService) {
		TopTxnManager topTxnManager = new TopTxnManager();
		try {
			Utils.logPrint('E', "NFC--getTransactionId--" + transactionResult.getTransactionId());
			Utils.logPrint('E', "NFC--getRefusalCode--" + transactionResult.getRefusalCode());
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopRefusalCode]</span></b><br>", "Transaction Refusal Code:"+transactionResult.getRefusalCode());
			Gson gson = new Gson();
			// Gson serializes the whole result; the JSON goes to logcat and to both logs.
			String transactionResultJson = gson.toJson(transactionResult);
			Utils.logPrint('E', "transactionResult--" + transactionResultJson);
			logEvents("transactionResult:"+transactionResultJson);
			topTxnManager.getResponseStatus(transactionResult, new ResponseMessageListener() {
				@Override
				public void onApproved() {
					getReceiptData(transactionResult,softPosService);
				}


				@Override
				public void onDeclineMessage(String declineMessage) {
					Utils.logPrint('E', "NFC--declineMessage--" + declineMessage);
					cancelTransaction();
					setSoftPosService(null);
					runOnUiThread(() -> {
						closeProgress();
						intentToDeclinePage(declineMessage);
					});
				}

				@Override
				public void onShowDialog(String errorMessage) {
					cancelTransaction();
					setSoftPosService(null);
					runOnUiThread(() -> {
						closeProgress();
						showErrorLayout(errorMessage,true,false);
					});
				}


			});
		} catch (Exception e) {
			startScreenTimeOutThread();
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", e.getMessage());
			Utils.logPrint('E', Utils.stackTraceToString(e));
			closeProgress();
		} finally {
			topTxnManager.formResponseObjectForIntegrator(transactionResult);
		}
	}

	/**
	 * Stores the SoftPOS transaction id and refusal code, the latter as the RSP code that
	 * insertTxn and intentsToNextPage later test against "00". Administrative transactions skip
	 * the receipt query and go on with an empty receipt map; the others fetch receipt data by
	 * type.
	 */
	private void getReceiptData(TransactionResult transactionResult,SoftPosService softPosService) {
		try {
			setTransactionID(transactionResult.getTransactionId());
			setRSPCode(transactionResult.getRefusalCode());
			logEvents("Transaction Fetch Receipt Data:-TXN-ID-"+transactionResult.getTransactionId());
			if (BaseActivity.isAdministrativeTransaction()) {
				HashMap<String, String> administrativeReceiptDataMap = new HashMap<>();
				extractReceiptData(administrativeReceiptDataMap, transactionResult);
			} else {
				getReceiptDataBasedOnTxnType(transactionResult, softPosService);
			}

		} catch (Exception e) {
			startScreenTimeOutThread();
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", e.getMessage());
			Utils.logPrint('E', Utils.stackTraceToString(e));
			closeProgress();
		}
	}

	/**
	 * Uses REFUND for refunds, the "0600" variant for PRE-AUTH and SALE for every other title; all
	 * three share the listener from getReceiptDataListener.
	 */
	private void getReceiptDataBasedOnTxnType(TransactionResult transactionResult, SoftPosService softPosService) {
		try {
			if (transactionTitle.equalsIgnoreCase("REFUND")) {
				logEvents("Transaction Fetch Refund Receipt Data");
				softPosService.getReceiptData(transactionResult.getTransactionId(), TransactionType.REFUND, getReceiptDataListener(transactionResult));
			} else if (transactionTitle.equalsIgnoreCase("PRE-AUTH")) {
				logEvents("Transaction Fetch PreAuth Receipt Data");
				softPosService.getReceiptData(transactionResult.getTransactionId(), "0600", getReceiptDataListener(transactionResult));
			} else {
				logEvents("Transaction Fetch Sale Receipt Data");
				softPosService.getReceiptData(transactionResult.getTransactionId(), TransactionType.SALE, getReceiptDataListener(transactionResult));
			}
		} catch (Exception e) {
			startScreenTimeOutThread();
			updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopTxnError]</span></b><br>", e.getMessage());
			Utils.logPrint('E', Utils.stackTraceToString(e));
			closeProgress();
		}
	}

	/**
	 * A receipt error ends on the decline page with the SDK's message, or the generic failure text
	 * when that is empty.
	 */
	private ReceiptDataListener getReceiptDataListener(TransactionResult transactionResult) {
		return new ReceiptDataListener() {
			@Override
			public void onGetReceiptData(HashMap<String, String> onSuccessReceiptDataMap) {
				extractReceiptData(onSuccessReceiptDataMap, transactionResult);
			}

			@Override
			public void onGetReceiptDataError(SoftPosError softPosError) {
				printSoftPosErrorLogs("NFC--onGetReceiptDataError--", softPosError);
				String errorCode = String.valueOf(softPosError.getErrorCode());
				String errorMessage = softPosError.getErrorMessage();
				if (!Utils.checkStringValue(errorMessage)) {
					errorMessage = getResources().getString(R.string.tap_trans_fail);
				}
				updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopReceiptData]</span></b><br>", "Code-" + errorCode + "-Msg-" + errorMessage);
				String finalErrorMessage = errorMessage;
				runOnUiThread(() -> {
					closeProgress();
					intentToDeclinePage(finalErrorMessage);
				});
			}
		};
	}

	/**
	 * D48Extractor parses the D48 data of the result into a key map; its callback then saves the
	 * transaction with both maps.
	 */
	private void extractReceiptData(HashMap<String, String> onSuccessReceiptDataMap, TransactionResult transactionResult) {
		Utils.logPrint('E', "NFC--onGetReceiptData--");
		logEvents("Transaction Inserted to Room DB");
		new D48Extractor().extractMessage(transactionResult, d48ResponseDataMap -> {
			printHashMap(d48ResponseDataMap);
			insertTransaction(onSuccessReceiptDataMap, d48ResponseDataMap);
		});
	}

	/**
	 * Flattens the map into "-key:K-value:V" pairs on one log line; for example {"BAT":"12"} logs
	 * "-key:BAT-value:12".
	 */
	private void printHashMap(HashMap<String, String> hashMap) {
		StringBuilder d48LogData = new StringBuilder();
		for (String key : hashMap.keySet()) {
			String value = hashMap.get(key);
			d48LogData.append("-key:").append(key).append("-value:").append(value);
		}
		logEvents("Transaction Response D48 message-" + d48LogData.toString());
	}


	/**
	 * The first call creates, initializes and labels the dialog; later calls only change its text,
	 * through updateProgress.
	 */
	private void showTxnProgress(String title, String message, boolean isRetry) {
		if (txnProgressDialog == null) {
			txnProgressDialog = new TxnProgressDialog(context, dao);
			txnProgressDialog.initDialog();
			txnProgressDialog.setDescription(title, message, isRetry);
		} else {
			updateProgress(title, message, isRetry);
		}
	}

	/**
	 * Changes the text only on a dialog that is showing.
	 */
	private void updateProgress(String title, String message, boolean isRetry) {
		if (txnProgressDialog != null && txnProgressDialog.isShowing()) {
			txnProgressDialog.setDescription(title, message, isRetry);
		}
	}

	/**
	 * Nulls the field after closing, so the next showTxnProgress builds a new dialog.
	 */
	private void closeProgress() {
		if (txnProgressDialog != null && txnProgressDialog.isShowing()) {
			txnProgressDialog.closeProgressDialog();
			txnProgressDialog = null;
		}
	}

	/**
	 * Saves an approved result on a fresh single-thread executor; shutdown at the start of the
	 * task only refuses further tasks, so this run completes. The D48 map supplies response text
	 * (RTX), batch (BAT), id (UID), invoice (INV), card brand (BRD), partial amount (PMT), fee tag
	 * (FEE) and PAN (TCN); the receipt map supplies amount, RRN, approval code, masked PAN and CVM
	 * type. handleHPPSuccessResponse fills the same keys, so changing them affects both paths.
	 */
	private void insertTransaction(HashMap<String, String> receiptHashMap, HashMap<String, String> d48HashMap) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				executor.shutdown();
				ReceiptParser receiptParser = new ReceiptParser();
				ReceiptData receiptData = receiptParser.getReceiptData(receiptHashMap);

				// Utils.getAmountFormat reformats the receipt amount; in a partial approval it
				// becomes the approved amount.
				String amount = receiptData.getAmount();
				amount = Utils.getAmountFormat(amount);
				Utils.logPrint('E', "D48Amount::" + amount);

				String responseMessage = d48HashMap.get("RTX");
				String batchNumber = d48HashMap.get("BAT");
				String transactionID = d48HashMap.get("UID");
				String invoiceNumber = d48HashMap.get("INV");
				String cardType = d48HashMap.get("BRD");
				String partialApprovalAmount = d48HashMap.get("PMT");
				String truCashOffAmount = d48HashMap.get("FEE");
				String maskeddransactionPan = d48HashMap.get("TCN");

				Utils.logPrint('E', "responseMessage::" + responseMessage);
				Utils.logPrint('E', "batchNumber::" + batchNumber);
				Utils.logPrint('E', "txnId::" + transactionID);
				Utils.logPrint('E', "invoiceNumber::" + invoiceNumber);
				Utils.logPrint('E', "partialAmount::" + partialApprovalAmount);
				Utils.logPrint('E', "feeTag::" + truCashOffAmount);
				// A partial approval needs both a PMT value and the text "PARTIAL APPROVAL": the
				// PMT amount becomes the due amount and the receipt amount the approved amount.
				if (Utils.checkStringValue(partialApprovalAmount) && Utils.checkStringValue(responseMessage)
						&& responseMessage.equalsIgnoreCase("PARTIAL APPROVAL")) {
					partialApprovalAmount = Utils.getAmountFormat(partialApprovalAmount);
					setDueAmnt(partialApprovalAmount);
					setApprovedAmnt(amount);
					Utils.logPrint('E', "formattedPartialAmount::" + partialApprovalAmount);
				}


				// The TCN value is stored as the unmasked PAN, while the receipt's masked PAN and
				// last four digits are stored separately below.
				setUnMaskedPan(maskeddransactionPan);
				setTransactionID(transactionID);
				setTxnId(transactionID);
				setRRNCode(receiptData.getTransactionId());
				setAppCode(receiptData.getAuthorisationNumber());
				setCardType(cardType);
				setInvoiceNumber(invoiceNumber);
				setCardMaskPan(receiptData.getMaskedPAN());
				setCardLast4digits(receiptData.getCardLast4Digits());
				setTransactionMode("3");

				// Connectivity at the moment of saving becomes the network mode.
				setNetWorkMode(new ConnectivityListener().getConnectivityInstance(context));
				TopTxnManager topTxnManager = new TopTxnManager();
				// When isSurchargeRemoved accepts the FEE tag, the total drops to the amount
				// without fee, fee and label are cleared, and the display text gets a note: with
				// RTX "APPROVED" and no fee label it reads "APPROVED Surcharge not added for this
				// txn". summedAmount is reloaded so the saved row uses the reduced total.
				boolean isRemoveTrueCashDiscount = topTxnManager.isSurchargeRemoved(truCashOffAmount);
				topTxnManager.setTrueCashDisFeeAmount(truCashOffAmount);
				if (isRemoveTrueCashDiscount) {
					String feeName = "Surcharge";
					if (Utils.checkStringValue(getFeeLabel())) {
						feeName = getFeeLabel();
					}
					feeName = feeName + " not added for this txn";
					BreakUpManager breakUpManager = BreakUpManager.getInstance();
					String txnActualAmount = breakUpManager.prepareDisplayAmount(breakUpManager.getTotalWithOutFee());
					setSummedAmount(txnActualAmount);
					setActualAmount(txnActualAmount);
					setFeeAmount("");
					setCustomFeeLabel("");
					setDisplayMsg(responseMessage + " " + feeName);
					setRspMsg(getDisplayMsg());
					summedAmount = getSummedAmount();
				} else {
					setDisplayMsg(responseMessage);
				}

				// Leading zeros are dropped before the batch check: "000012" becomes "12".
				batchNumber = getFormattedBatchNumber(batchNumber);
				Utils.logPrint('E', "formattedBatchNumber::" + batchNumber);
				final String finalBatchNumber = batchNumber;
				// A local CheckBatchNumber updates the stored batch from the host value.
				CheckBatchNumber checkBatchNumber = new CheckBatchNumber(context, dao, finalBatchNumber);
				checkBatchNumber.updateBatchNumber();

				StringBuilder receiptLogData = new StringBuilder();

				for (String key : receiptHashMap.keySet()) {
					String value = receiptHashMap.get(key);
					receiptLogData.append("-key:").append(key).append("-value:").append(value).append("\n");
				}
				logEvents("onSuccessReceiptData:" + receiptLogData);
				Utils.logPrint('E', "receiptHashMap::" + receiptLogData);

				// The end time is taken once the host data is parsed, before the fee alert and the
				// save.
				txnEndTime = (System.currentTimeMillis());
				getTransactionID();
				String cvmType = receiptData.getCvmType();
				Utils.logPrint('I',"cvm type:"+cvmType);
				// CVM type "2" sets pin mode "1"; "1" and any other or empty value set pin mode
				// "0", with SIG_NO_CVM 1 only for "1".
				if(Utils.checkStringValue(cvmType)){
					if(cvmType.equalsIgnoreCase("2")){
						SIG_NO_CVM = 2;
						setPinMode("1");
					}
					else if(cvmType.equalsIgnoreCase("1")){
						SIG_NO_CVM = 1;
						setPinMode("0");
					}else{
						SIG_NO_CVM = 0;
						setPinMode("0");
					}
				}else{
					SIG_NO_CVM = 0;
					setPinMode("0");
				}

				// Continues on this executor thread; the fee alert or the save follows.
				checkFeeRemoveAlert();
			}




		});
	}

    /**
     * When treat-debit-as-cash is on and getTrueCashDisFeeAmount holds a value, the total becomes
     * the amount without fee and the save message shows the fee total, labeled from
     * TransactionInfo or Constants.saveMsg_2. The save then waits for the fee alert's callback,
     * which first clears the not-applicable fees. Otherwise the save starts at once.
     */
    private synchronized void checkFeeRemoveAlert() {
        if (feeManager.isTreatDebitCashEnabled() && Utils.checkStringValue(getTrueCashDisFeeAmount())) {

            String prepDisplayAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee());
            BaseActivity.setSummedAmount(prepDisplayAmount);
            String saveStringValueCash = Constants.saveMsg_2;
            if (transactionInfo != null) {
                if (Utils.checkStringValue(transactionInfo.getSAVE_MSG_LABEL()))
                    saveStringValueCash = transactionInfo.getSAVE_MSG_LABEL();
            }
            double totalFee = BreakUpManager.getInstance().getTotalFee();
            BaseActivity.setPrintSaveMsg(saveStringValueCash + " " + BreakUpManager.getInstance().prepareDisplayAmount(totalFee));
            BaseActivity.setMerchantCustomMessage("Cash Discount Offered  " + BreakUpManager.getInstance().prepareDisplayAmount(totalFee));
            // Nothing is written until this alert is answered; its callback runs the save.
            CardEntryManager.getInstance().openTCDFeeNAAlert(context, "DEBIT", new StatusListener() {
                @Override
                public void status(Object obj) {
                    BreakUpManager.getInstance().clearNAFees();
                    summedAmount = BaseActivity.getSummedAmount();
                    insertTxnAfterConfirmation();
                }
            });
        } else
            insertTxnAfterConfirmation();
    }

    /**
     * Saves in a fixed order on AsyncTask's background executor: invoice, trace number, removal of
     * any pending reversal row, then the transaction. A reprint row is added only for response
     * "00" when printing is required and the model has printer hardware; insertTxn has already
     * posted the navigation by then.
     */
    public synchronized void insertTxnAfterConfirmation() {
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                insertInvoice();
                insertTranceNo();
                Utils.logPrint('I', "getTraceNum" + BaseActivity.getTraceNum());
                Utils.logPrint('I', "insert-------delete" + BaseActivity.getTraceNum());
                Utils.logPrint('I', "insert-------delete" + BaseActivity.getTraceNum());
                dao.deleteReversalTxn();
                insertTxn();

                // The reprint row is keyed by the transaction id and starts as not yet reprinted.
                if (Utils.isPrintRequired() && Utils.isPrinterHardwareEnabled(Utils.getModel()) && Utils.checkStringValue(getRSPCode()) && getRSPCode().equalsIgnoreCase("00")) {
                    ReprintReceipt receipt = new ReprintReceipt();
                    receipt.setTxnId(getTxnId());
                    receipt.setReprintReceipt(false);
                    dao.insertReceipt(receipt);
                }

            };
        });
    }

    /**
     * Stores the finished transaction locally and always moves on to the next page afterwards.
     */
    public synchronized void insertTxn() {

        // Every stored amount comes from the shared state. The finally block posts
        // intentsToNextPage in all cases, so an exception here still moves on to the result
        // screens, possibly with no row written.
        Utils.logPrint('I', "insert--------3");
        Runnable r = null;
        try {

            if (checkBatchNumber != null) {
                checkBatchNumber.updateBatchNumber();
            }

            String actualAmount = getActualAmount();
            String baseFee = String.valueOf(getBaseFee());

            // Amount is actual plus base fee and tip is tip plus tip fee: actual "10.00" with base
            // fee 0.35 stores "10.35".
            double amount = Utils.getDoubleValue(actualAmount) + Utils.getDoubleValue(baseFee);
            String summedAmountNew = Utils.getAmountWithoutDollarSign(summedAmount);

            String tipAmount = getTipAmount();
            String tipFee = String.valueOf(getTipFee());

            double tip = Utils.getDoubleValue(tipAmount) + Utils.getDoubleValue(tipFee);

            String feeAmnt = Utils.getAmountWithoutDollarSign(getFeeAmount());
            String cashAdvanceAmnt = Utils.getAmountWithoutDollarSign(getCashAdvance());
            // BLFrameTxn frames the transaction data from the summed amount without dollar sign,
            // the dao and txnCount.
            String txnData = BLTransaction.BLFrameTxn(summedAmountNew, dao, txnCount);

            double localTax = Utils.getDoubleValue(getLocalTax()) + Utils.getDoubleValue(String.valueOf(getLocalTaxFee()));
            double stateTax = Utils.getDoubleValue(getStateTax()) + Utils.getDoubleValue(String.valueOf(getStateTaxFee()));
            String localTaxLabel = getLocalTaxLabel();
            String stateTaxLabel = getStateTaxLabel();
            String saveMsg = "";
            String dueAmnt = getDueAmnt();

            if (Utils.checkStringValue(BaseActivity.getCustomCashMessage())) {
                saveMsg = BaseActivity.getCustomCashMessage();

            }

            String cardMaskPan = getCardMaskPan();

            // Insert the masking stars after the first six digits
            if (Utils.checkStringValue(cardMaskPan)) {
                // Needs more than 7 characters: "1234561234" becomes "123456******1234"; shorter
                // values stay as they are.
                int cardLen = cardMaskPan.length();
                if (cardLen > 7) {
                    cardMaskPan = cardMaskPan.substring(0, 6) + "******" + cardMaskPan.substring(6);
                }
            }

            String cardLast4Digits = Utils.getFourDigitPan(cardMaskPan);

            Utils.logPrint('I', "cardMaskPan" + cardMaskPan);
            Utils.logPrint('I', "cardLast4Digits" + cardLast4Digits);

            Utils.logPrint('I', "swipe mode" + getTransactionMode());

            setTransactionMode(getTransactionMode());

            Utils.logPrint('I', "transactionTitle::::" + transactionTitle);

            setTransactionTitle(transactionTitle);

            setCardLast4digits(cardLast4Digits);
            setInvoiceNumber(getInvoiceNumber());

            String feetype = feeManager.getFeeType();
            setFeeMode(feetype);
            // The transaction id also becomes the flag id in the shared state.
            BaseActivity.setTxnFlagId(getTransactionID());
            String conditioncode = BaseActivity.getConditioncode();

            // REFUND and unknown titles get type 1, DEBIT REFUND and DEBIT SALE type 2 with card
            // type DEBIT, and the four EBT titles type 3 with card type EBT.
            if (transactionTitle.equalsIgnoreCase("REFUND")) {
                setTransactionType(1);
            } else if (transactionTitle.equalsIgnoreCase("DEBIT REFUND")) {

                setCardType("DEBIT");
                setTransactionType(2);

            } else if (transactionTitle.equalsIgnoreCase("DEBIT SALE")) {
                setCardType("DEBIT");
                setTransactionType(2);
            } else if (transactionTitle.equalsIgnoreCase("EBT CASH") || transactionTitle.equalsIgnoreCase("EBT FOOD") ||
                    transactionTitle.equalsIgnoreCase("EBT REFUND") || transactionTitle.equalsIgnoreCase("EBT BALANCE INQUIRY")) {
                setCardType("EBT");
                setTransactionType(3);
            } else {
                setTransactionType(1);
            }
            Utils.logPrint('I', "transactionType5:::" + BaseActivity.getPinMode());
            // Pin mode has to be numeric here; an empty value throws, the catch below logs it, and
            // the finally block still navigates.
            int pinMode = Integer.parseInt(BaseActivity.getPinMode());


            // A pin-pad slave sends its approval response to the spin host before the row is
            // written, for every result that reaches this point.
            if (Utils.isPinPadSlave(context)) {
                localSpinConnector.sendApprovalResp(activity);
            }


            // Promo text and ids come from ScreenTimer; the promo URL also needs the device
            // profile for the TPN.
            if (screenTimer != null) {
                String pap_rcpt_titl = screenTimer.getPAP_RCPT_TITL();
                String pap_rcpt_msg = screenTimer.getPAP_RCPT_MSG();
                String pap_id = screenTimer.getPROMO_ID();
                String promo_id = screenTimer.getP_PROMO_ID();

                setPromoTitle(pap_rcpt_titl);
                setPromoMsg(pap_rcpt_msg);
                setPromoId(pap_id);
                setPromoDetailsId(promo_id);

                if (deviceProfile != null) {
                    String tpn = AmountManager.getInstance().getTpn(context, deviceProfile);
                    String url = Utils.getEmbededPromoUrl(screenTimer, tpn, getTxnId());
                    setPromoUrl(url);
                }
            }

            // Runs before the rows and queues a reversal when a partial approval arrives while
            // partial approval is off.
            insertPartialApprovalDecline();

            Utils.logPrint('I', "insertTxn");
            insertLatestTxn();
            // A Transaction row is written only for response "00", or in spin mode when a spin
            // reference id exists; other results still get the latest-transaction row written just
            // above.
            if (getRSPCode().equalsIgnoreCase("00") || (getSpinMode() && Utils.checkStringValue(getSpinRefId()))) {
                List<Transaction> transactionList = new ArrayList<Transaction>();
                Transaction transaction = new Transaction();
                transaction.setSignUploadReqFlag(true);
                transaction.setAmount(String.valueOf(amount));
                transaction.setSumAmount(summedAmountNew);
                transaction.setTipAmount(String.valueOf(tip));
                transaction.setFeeAmount(feeAmnt);
                transaction.setCashAdvanceAmnt(cashAdvanceAmnt);
                transaction.setFeeLabel(getFeeLabel());
                transaction.setInvoice(getInvoiceNumber());
                transaction.setBatchNumber(getBatchNumber());
                transaction.setPerformedBy(getPerformedBy());
                transaction.setCardno(cardLast4Digits);
                transaction.setCardMaskPan(cardMaskPan);
                transaction.setTxnData(txnData);
                transaction.setCardType(getCardType());
                transaction.setResponseCode(getRSPCode());

                // Models that Utils.isWizorPOSModel accepts store the current entry mode; others
                // store it only for code 5 (ticket) and otherwise take Constants.SWIPE_MODE.
                if (Utils.isWizorPOSModel(getDeviceModelInfo())) {
                    transaction.setTransactionMode(getTransactionMode());
                } else {
                    transaction.setTransactionMode(getTxnCode() == 5 ? getTransactionMode() : Constants.SWIPE_MODE);
                }


                transaction.setCardHolderName(gethName());
                transaction.setTxnId(getTransactionID());
                transaction.setHost_txn_id(getHostTxnId());
                transaction.setRrnCode(getRRNCode());
                String txnTypeNameFromTxnTypeCode = Utils.getTxnTypeNameFromTxnTypeCode(getTxnCode());
                transaction.setTransactionTitle(txnTypeNameFromTxnTypeCode);
                transaction.setPin(BaseActivity.getPin());
                transaction.setPinMode(pinMode);

                transaction.setConditionCode(conditioncode);

                transaction.setVoided(false);
                transaction.setTransactionUploaded(false);
                transaction.setPreAuthTransaction(transactionTitle.equalsIgnoreCase("PRE-AUTH"));
                transaction.setAppCode(Utils.checkStringValue(getAppCode()) ? getAppCode() : "");

                transaction.setTransactionCompleted(transactionTitle.equalsIgnoreCase("TICKET"));

                // On models Utils.isWizorPOSModel accepts for Utils.getModel(), entry modes "2"
                // and "3" are not local; all others ask Utils.isLocalTransaction with the title.
                if (Utils.isWizorPOSModel(Utils.getModel()) && (getTransactionMode().equalsIgnoreCase(String.valueOf(2)) || getTransactionMode().equalsIgnoreCase(String.valueOf(3)))) {
                    transaction.setLocalTransaction(false);
                } else {
                    transaction.setLocalTransaction(Utils.isLocalTransaction(transactionTitle));
                }
                String currentDate = getCurrentDate();
                String currentTime = getCurrentTime();

                // The stored date and time come from the shared current date and time, not from
                // txnEndTime.
                transaction.setTxnDateTime(currentDate + " " + currentTime);
                transaction.setTxnStartTime(txnStartTime);
                transaction.setTxnEndTime(txnEndTime);


                transaction.setFeeMode(feetype);
                transaction.setTxnType(getTransactionType());
                transaction.setTxnCode(getTxnCode());
                transaction.setRspMsg(getDisplayMsg());
                // Due and approved amounts are stored only when the display text is "PARTIAL
                // APPROVAL", in any case.
                if (BaseActivity.getDisplayMsg().equalsIgnoreCase("PARTIAL APPROVAL"))
                {
                    transaction.setDueAmount(dueAmnt);
                    transaction.setApprovedAmount(getApprovedAmnt());
                }

                // The fee type decides where the fee amount goes: "1" as custom fee, "2" as
                // surcharge, "3" as DTI with any discount. Types "1" and "6" also carry the cash
                // message: for transaction type 2 only with a fee, for type 1 whenever a message
                // exists.
                if (feeManager.getFeeType().equals("1")) {
                    transaction.setCustomFee(feeAmnt);
                } else transaction.setCustomFee("");

                if (feeManager.getFeeType().equals("1") ||
                        feeManager.getFeeType().equals("6")) {
                    int transactionType = BaseActivity.getTransactionType();
                    switch (transactionType) {

                        case 2:
                            if (Utils.checkStringValue(feeAmnt) && Utils.checkStringValue(saveMsg))
                                transaction.setCash_msg(saveMsg);
                            break;
                        case 1:
                            if (Utils.checkStringValue(saveMsg))
                                transaction.setCash_msg(saveMsg);
                            break;
                    }
                }

                // With true cash discount on, the item list and totals saved in preferences are
                // copied into the row when the list is not empty.
                if (feeManager.isTrueCashDiscountEnabled()) {
                    transaction.setFeeType(feeManager.getFeeType());
                    Utils.logPrint('I', "TCD UICES itemsListString : " + preference.getString("itemsList", ""));
                    Utils.logPrint('I', "TCD UICES itemsListTotalString : " + preference.getString("itemsListTotalData", ""));
                    Utils.logPrint('I', "TCD UICES cashDiscount : " + preference.getString("cashDiscountValue", ""));

                    if (Utils.checkStringValue(preference.getString("itemsList", ""))) {
                        transaction.setItemsList(preference.getString("itemsList", ""));
                        transaction.setItemsListTotalData(preference.getString("itemsListTotalData", ""));
                        transaction.setCashDiscountValue(preference.getString("cashDiscountValue", ""));
                    }
                }

                if (feeManager.isTreatDebitCashEnabled() && Utils.checkStringValue(getTrueCashDisFeeAmount())) {
                    transaction.setTreatDebitAsCashApplied(true);
                    transaction.setPrintSaveMsg(getPrintSaveMsg());
                }

                // The MSRP label falls back to "MSRP" when the fee manager has none.
                if (feeManager.isMSRPTagEnabled() && Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                    String msrpLabel = feeManager.getMSRPTagLabel();
                    setMsrpLabel(Utils.checkStringValue(msrpLabel) ? msrpLabel : "MSRP");
                    setMsrpAmount(getActualAmount());
                    transaction.setMsrpAmount(getActualAmount());
                    transaction.setMsrpLabel(!Utils.checkStringValue(msrpLabel) ? "MSRP" : msrpLabel);
                }

                // A credit save message applies only when no true cash discount fee was reported
                // and the fee total is a valid amount.
                if (!Utils.checkStringValue(getTrueCashDisFeeAmount())
                        && Utils.checkStringValue(feeManager.getTCDSaveMsginCredit())
                        && Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                    String tcdSaveMsgincredit = feeManager.getTCDSaveMsginCredit();
                    double totalFee = BreakUpManager.getInstance().getTotalFee();
                    setPrintSaveMsg(tcdSaveMsgincredit + " " + BreakUpManager.getInstance().prepareDisplayAmount(totalFee));
                    transaction.setPrintSaveMsg(getPrintSaveMsg());
                }

                if (feeManager.getFeeType().equals("2")) {
                    transaction.setSurCharge(feeAmnt);
                } else transaction.setSurCharge("");

                if (feeManager.getFeeType().equals("3")) {
                    transaction.setDTI(feeAmnt);

                    if (Utils.checkStringValue(getDiscValue())) {
                        transaction.setDiscount(getDiscValue());
                        if (Utils.checkStringValue(getDiscLabel())) {
                            transaction.setDiscountLabel(getDiscLabel());
                        }
                    }
                } else transaction.setDTI("");

                // Entry mode "2" stores the full EMV set including TSI and TC; mode "3" stores
                // application name, AID, field 55 and TVR.
                if (BaseActivity.getTransactionMode().equalsIgnoreCase("2")) {

                    transaction.setApplication_name(BaseActivity.getApplication_Name());
                    transaction.setAid(BaseActivity.getAid());
                    transaction.setEmv_F55(BaseActivity.getEmvF_55());
                    transaction.setTvr(BaseActivity.getTvr());
                    transaction.setTsi(BaseActivity.getTsi());
                    transaction.setTc(BaseActivity.getTc());

                } else if (BaseActivity.getTransactionMode().equalsIgnoreCase("3")) {

                    transaction.setApplication_name(BaseActivity.getApplication_Name());
                    transaction.setAid(BaseActivity.getAid());
                    transaction.setEmv_F55(BaseActivity.getEmvF_55());
                    transaction.setTvr(BaseActivity.getTvr());
                }


                transaction.setLocalResponse(0);

                // Spin mode takes up to three custom labels from the spin fields, each only when
                // set; otherwise the tag labels and values come from the shared tag state.
                if (getSpinMode()) {

                    if (BaseActivity.getCust1() != null && !BaseActivity.getCust1().isEmpty()) {

                        transaction.setTagLabel1(BaseActivity.getCust1());
                        transaction.setTagValue1(BaseActivity.getCust1Value());

                    }
                    if (BaseActivity.getCust2() != null && !BaseActivity.getCust2().isEmpty()) {

                        transaction.setTagLabel2(BaseActivity.getCust2());
                        transaction.setTagValue2(BaseActivity.getCust2Value());

                    }
                    if (BaseActivity.getCust3() != null && !BaseActivity.getCust3().isEmpty()) {

                        transaction.setTagLabel3(BaseActivity.getCust3());
                        transaction.setTagValue3(BaseActivity.getCust3Value());

                    }


                } else {
                    transaction.setTagLabel1(getTagLabel1());
                    transaction.setTagValue1(getTagValue1());

                    transaction.setTagLabel2(getTagLabel2());
                    transaction.setTagValue2(getTagValue2());

                    transaction.setTagLabel3(getTagLabel3());
                    transaction.setTagValue3(getTagValue3());
                }


                if (transactionTitle.equalsIgnoreCase("TICKET")) {

                } else if (transactionTitle.equalsIgnoreCase("SALE")) {

                }

                // Integration mode defaults to 8. Spin mode without pin pad and with a reference
                // id gives 2, or 1 when spin type is "1"; a pin-pad slave in pin-pad mode gives 3,
                // overriding the others. For example spin mode, pin pad off, type "1" and ref "R1"
                // give mode 1.
                transaction.setTxnIntegMode(8);
                if (Utils.checkStringValue(getSpinRefId())) {
                    transaction.setExternalRrn(getSpinRefId());
                }

                if ((getSpinMode())) {

                    if (!getPinPadMode() && Utils.checkStringValue(getSpinRefId())) {
                        Utils.logPrint('I', "spinref::" + getSpinRefId());
                        transaction.setTxnIntegMode(2);
                        if (Utils.checkStringValue(getSpinType())) {
                            if (getSpinType().equalsIgnoreCase("1"))
                                transaction.setTxnIntegMode(1);
                        }
                        transaction.setSpinRefId(getSpinRefId());
                    }
                }
                // This pin-pad check runs after the spin one, so mode 3 wins when both apply.
                if (getPinPadMode() && (Utils.isPinPadSlave(context))) {
                    transaction.setTxnIntegMode(3);
                    transaction.setSpinRefId(getSpinRefId());
                }
                // The network mode comes from the shared state, set by insertTransaction or by the
                // socket path.
                transaction.setNetworkMode(BaseActivity.getNetWorkMode());
                transaction.setLocalTax(String.valueOf(localTax));
                transaction.setStateTax(String.valueOf(stateTax));
                transaction.setLocalTaxLabel(localTaxLabel);
                transaction.setStateTaxLabel(stateTaxLabel);
                // The tip line is reset for code or type 2 and 3 before it is copied.
                updateTipLine();
                transaction.setTipLine(getTipLine());
                transaction.setIsGift(isGiftMode());
                transaction.setGiftBalanceAmount(getBalanceAmnt());
                transaction.setEbtCashBalance(getEbtCashBalance());

                // A pre-auth stores the POS profile id and name in both the shared state and the
                // row.
                if (transactionTitle.equalsIgnoreCase("PRE-AUTH")) {
                    setProfileId(cardManager.getProfileIDFromPos(feeManager));
                    setProfileName(cardManager.getProfileNameFromPos(feeManager));

                    transaction.setProfileId(cardManager.getProfileIDFromPos(feeManager));
                    transaction.setProfileName(cardManager.getProfileNameFromPos(feeManager));
                }

                // Each new row starts as not uploaded with retry count "0".
                transaction.setTransactionUploaded(false);
                transaction.setRetryCount("0");
                transactionList.add(transaction);


                if (dao != null) {
                    Utils.logPrint('I', "insert---------txn");
                    dao.insertAll(transactionList);
                }

                // A successful ticket marks its pre-auth completed, found by the pre-auth RRN.
                if (transactionTitle.equalsIgnoreCase("TICKET")) {
                    Utils.logPrint('I', "insert---------preauth");
                    makeCompleteThePreAuthTransaction();
                }
            }
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        } finally {

            // Navigation is posted to the main thread even after an exception, so the screen moves
            // on in every case.
            r = new Runnable() {

                @Override
                public void run() {
                    intentsToNextPage();
                }
            };
            runOnUiThread(r);
        }
    }

    /**
     * Keeps a single latest-transaction row: an existing one is deleted before the new one is
     * inserted. Null and database errors are logged and skipped.
     */
    public synchronized void insertLatestTxn() {
        Utils.logPrint('I', "insert----------------insertLatestTxn");
        try {
            LastTxnTable lastTxnTable = dao.fetchLatestTxn();
            if (lastTxnTable != null) dao.deleteLatestTxn();
            Utils.logPrint('I', "insert-------lasttxn");
            setAndInsertLatestTxnData(dao);
            Utils.logPrint('I', "insert-------deleteReversalTxn setAndInsertLatestTxnData end");
        } catch (NullPointerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (SQLiteException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Builds the latest-transaction row from the shared state. It is marked completed only for txn
     * code 5, the ticket; an empty pin mode stores 0.
     */
    private synchronized void setAndInsertLatestTxnData(DAO dao) {
        Utils.logPrint('I', "insert----------------setAndInsertLatestTxnData");
        boolean isApproved = false;
        LastTxnTable lastTxn = new LastTxnTable();
        lastTxn.setAmount(getActualAmount());
        lastTxn.setSumAmount(getSummedAmount());
        lastTxn.setTipAmount(getTipAmount());
        lastTxn.setFeeAmount(getFeeAmount());
        lastTxn.setFeeMode(getFeeMode());
        lastTxn.setResponseCode(getRSPCode());
        lastTxn.setRrnCode(getRRNCode());
        lastTxn.setCardMaskPan(getCardMaskPan());
        lastTxn.setCardHolderName(gethName());
        lastTxn.setCardType(getCardType());
        lastTxn.setDisplayMsg(getDisplayMsg());
        lastTxn.setInvoice(getInvoiceNumber());
        lastTxn.setTxnCode(getTxnCode());
        lastTxn.setTransactionMode(getTransactionMode());
        lastTxn.setTransactionTitle(getTransactionTitle());
        lastTxn.setSpinRefId(getSpinRefId());
        lastTxn.setAppCode(getAppCode());
        isApproved = getTxnCode() == 5;
        lastTxn.setTransactionCompleted(isApproved);
        lastTxn.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
        lastTxn.setApprovedAmnt(getApprovedAmnt());
        lastTxn.setPinMode(Utils.checkStringValue(getPinMode()) ? Integer.parseInt(getPinMode()) : 0);
        if (dao != null) dao.insertLatestTxn(lastTxn);
        Utils.logPrint('I', "deleteReversalTxn setAndInsertLatestTxnData inside");
    }

    /**
     * Queues a reversal when partial approval is disabled but the result is a partial approval or
     * has a valid due amount. The row uses txn code 2, amount actual plus base fee and the
     * partial-void flag "1"; with trace number 0 it takes txnCount + 1, so a count of 42 gives 43.
     */
    private synchronized void insertPartialApprovalDecline() {
        Utils.logPrint('I', "insert--------5");
        TransactionManager transactionManager = new TransactionManager(context);
        if (!transactionManager.isPartialApprovalEnabled(transactionInfo)
                && ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg()) || Utils.isValidAmount(getDueAmnt()))) {
            Utils.logPrint('E', "inserting Reversal");
            String reversalAmount = String.valueOf(Utils.getDoubleValue(getActualAmount())
                    + Utils.getDoubleValue(String.valueOf(getBaseFee()))), sumReversalAmount = Utils.getAmountWithoutDollarSign(summedAmount);
            Reversal dbObj = new Reversal();
            dbObj.setRrnCode(getRRNCode());
            dbObj.setTxnCode(2);
            dbObj.setTxnType(getTransactionType());
            dbObj.setAmount(reversalAmount);
            dbObj.setSumAmount(sumReversalAmount);
            dbObj.setBatchNo(getBatchNumber());
            dbObj.setPartialApprovalVoid("1");
            dbObj.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
            if (getTraceNum() != 0) dbObj.setTraceNo(getTraceNum());
            else dbObj.setTraceNo(txnCount + 1);
            dao.insertReversal(dbObj);
        }
    }

    /**
     * Normalizes the host batch: "000123" gives "123"; null or empty gives "", and a non-numeric
     * value is logged and also gives "".
     */
    private String getFormattedBatchNumber(String batchValue) {
        String batchNumber = "";
        try {
            if (Utils.checkStringValue(batchValue)) {
                batchNumber = String.valueOf(Integer.parseInt(batchValue));
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return batchNumber;
    }
    // next page intent

    private synchronized void intentsToNextPage() {
        // Picks the outcome after a save. With TransactionInfo: partial approval enabled and a
        // partial result count as success (tip line "0", not-applicable fees cleared); partial
        // approval disabled and a partial result become a decline with response "05"; otherwise
        // response "00" decides. Without TransactionInfo only "00" decides. The logs are written
        // before each screen opens.
        try {
            Utils.logPrint('I', "intentsToNextPage");
            if (transactionInfo != null) {
                Utils.logPrint('I', "transactionManager start");
                TransactionManager transactionManager = new TransactionManager(context);
                // A partial result is either the display text "PARTIAL APPROVAL" or any valid due
                // amount.
                if (transactionManager.isPartialApprovalEnabled(transactionInfo) && ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg()) || Utils.isValidAmount(getDueAmnt()))) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Param: Partial Approval enabled").append(", ").append("Considering success txn").append(", ");
                        txnFlowLogList.append("Param: Partial Approval enabled").append(", ").append("Considering success txn").append(", ");
                    }
                    setTipLine("0");
                    BreakUpManager.getInstance().clearNAFees();
                    playAudioTone(true);
                    Utils.logPrint('I', "transactionManager partial");
                    updateTxnLogs();
                    moveToSignScreen();
                } else if (!transactionManager.isPartialApprovalEnabled(transactionInfo) && ("PARTIAL APPROVAL".equalsIgnoreCase(getDisplayMsg()) || Utils.isValidAmount(getDueAmnt()))) {
                    if (Utils.isLogRequired()) {
                        logCatList.append("Param: Partial Approval decline enabled").append(", ").append("Considering decline txn").append(", ");
                        txnFlowLogList.append("Param: Partial Approval decline enabled").append(", ").append("Considering decline txn").append(", ");
                    }
                    setDisplayMsg("PARTIAL APPROVAL DECLINE");
                    setRspMsg("PARTIAL APPROVAL DECLINE");
                    setRSPCode("05");
                    playAudioTone(false);
                    updateTxnLogs();
                    openDeclineScreen();

                } else {
                    // Without a partial result, only "00" leads to the success screens; every
                    // other code declines.
                    if (getRSPCode().equalsIgnoreCase("00")) {
                        Utils.logPrint('I', "progressDialog else sig");
                        playAudioTone(true);
                        updateTxnLogs();
                        moveToSignScreen();
                    } else {
                        playAudioTone(false);
                        updateTxnLogs();
                        openDeclineScreen();
                    }
                }
            } else {
                updateTxnLogs();
                if (getRSPCode().equalsIgnoreCase("00")) {
                    Utils.logPrint('E', "progressDialog else sig");
                    playAudioTone(true);
                    moveToSignScreen();
                } else {
                    playAudioTone(false);
                    openDeclineScreen();
                }
            }
        } catch (Exception exp) {
            Utils.logPrint('E', Utils.stackTraceToString(exp));
        }
    }

    /**
     * Writes the logs only when logging is required and either log has text, then clears them.
     * Database and dao are reopened if they are null at this point.
     */
    private void updateTxnLogs() {
        try {
            if (Utils.isLogRequired()) {
                if (database == null) {
                    database = AppDatabase.getDatabase(context);
                }
                if (dao == null) {
                    dao = database.dao();
                }

                if (logCatList.length() > 0 || txnFlowLogList.length() > 0) {
                    new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                    clearLogs();
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Wallet, gift and QR payments go straight to the customer copy. In spin mode without pin pad
     * the spin buffer decides: "SigCapture" "Yes" or SignCapable "true" asks for a signature,
     * anything else, or no buffer, goes to the customer copy. All other cases follow
     * signValidation.
     */
    private void moveToSignScreen() {
        try {
            if (isWalletMode() || isGiftMode() || isQRCodeMode()) {
                Utils.logPrint('I', "isWalletMode start");
                openCustomerCopyScreen();
            } else if (getSpinMode() && !getPinPadMode()) {
                Utils.logPrint('I', "getSpinMode start");
                if (LocalSpinConnector.spinBuffer != null
                        && ((LocalSpinConnector.spinBuffer.has("SigCapture") && LocalSpinConnector.spinBuffer.getString("SigCapture").equalsIgnoreCase("Yes"))
                        || (LocalSpinConnector.spinBuffer.has(SpinConstants.SignCapable) && LocalSpinConnector.spinBuffer.getString(SpinConstants.SignCapable).equalsIgnoreCase("true")))) {
                    Utils.logPrint('I', "getSpinMode end---");
                    openSignScreen();
                } else {
                    Utils.logPrint('I', "getSpinMode else end");
                    openCustomerCopyScreen();
                }
            } else {
                signValidation();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Decides from TransactionInfo's SIG_LINE. With "1", a PIN transaction (pin mode not "0")
     * needs no signature and a no-PIN one needs it only when SIG_NO_CVM is 1. Any other non-empty
     * value asks for a signature, an empty one does not. A null TransactionInfo throws, and the
     * catch opens the customer copy.
     */
    private void signValidation() {
        try {
            logEvents("Transaction success Moved to Next Page");
            String cvmStatus = transactionInfo.getSIG_LINE();

            Utils.logPrint('E', "cvmStatus--" + cvmStatus);
            if (Utils.checkStringValue(cvmStatus)) {
                if (cvmStatus.equalsIgnoreCase("1")) {
                    if (getPinMode().equalsIgnoreCase("0")) {//No Cvm
                        if (SIG_NO_CVM == 1) {// Sign for No CVM
                            setSignatureLine("1");
                            openSignScreen();
                        } else {// No Sign for No CVM
                            setSignatureLine("0");
                            openCustomerCopyScreen();
                        }
                    } else {//CVM Happened
                        setSignatureLine("0");
                        openCustomerCopyScreen();
                    }
                } else {
                    setSignatureLine("1");
                    openSignScreen();
                }
            } else {//No Sign Gen
                setSignatureLine("0");
                openCustomerCopyScreen();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            openCustomerCopyScreen();
        }
    }

    /**
     * True only when a loaded TransactionInfo has SHOW_TXN_APPROVAL "1".
     */
    private boolean showTxnStatusAlert() {
        return transactionInfo != null && transactionInfo.getSHOW_TXN_APPROVAL().equalsIgnoreCase("1");
    }

    /**
     * Outside spin and pin-pad modes the approval alert can come first; its callback then
     * continues with the signature response.
     */
    private void openSignScreen() {
        runOnUiThread(() -> {
            if (showTxnStatusAlert() && cardManager != null && !getSpinMode() && !getPinPadMode()) {
                cardManager.showATxnStatusAlert(this, this, alertResult -> sendTransactionResponse(true, true));
            } else {
                sendTransactionResponse(true, true);
            }
        });
    }

    /**
     * Same as openSignScreen, but continues without a signature.
     */
    private void openCustomerCopyScreen() {
        runOnUiThread(() -> {
            if (showTxnStatusAlert() && cardManager != null && !getSpinMode() && !getPinPadMode()) {
                cardManager.showATxnStatusAlert(this, this, alertResult -> sendTransactionResponse(true, false));
            } else {
                sendTransactionResponse(true, false);
            }
        });
    }

    /**
     * Routes every finished transaction; every screen here starts with request code 2, whose
     * results 0 and 1 close this page. Success without signature and with the branding check false
     * goes to the customer copy, or ends the page with auto-close. Otherwise auto-close opens the
     * branding screen with the signature flag, a signature opens the signature screen, and the
     * rest go to the customer copy. A decline ends the page with auto-close or opens the decline
     * screen.
     */
    private void sendTransactionResponse(boolean isTxnSuccess, boolean isSignRequired) {
        closeProgress();
        if (isTxnSuccess) {
            if (!isSignRequired && !new VisaBranding().isVisaCard()) {
                if (isAutoCloseAfterTxn())
                    closePage(1);
                else intentToCustomerCopyScreen();
            } else if (isAutoCloseAfterTxn()) {
                Intent visaBrandingIntent = new Intent(context, VisaBrandingActivity.class);
                visaBrandingIntent.putExtra("isSignRequired", isSignRequired);
                startActivityForResult(visaBrandingIntent, 2);
            } else if (isSignRequired) startActivityForResult(new Intent(context, UISignatureScreen.class), 2);
            else intentToCustomerCopyScreen();
        } else { // Decline intent
            if (isAutoCloseAfterTxn())
                closePage(1);
            else {
                Intent intent = new Intent(context, UIDeclineScreen.class);
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Sets status "00" with the success text before the customer copy opens; the extra asks that
     * screen to run its branding check.
     */
    private void intentToCustomerCopyScreen() {
        setTransactionStatus("00", "Transaction Success");
        Intent intent = new Intent(context, UICustomerCopyScreen.class);
        intent.putExtra("CHECK_FOR_VISA_BRANDING", true);
        startActivityForResult(intent, 2);
    }

    /**
     * Ends a declined tap, receipt error or hosted payment. The invoice row is written on its own
     * executor thread, whose shutdown lets that write finish, while the invoice number is set at
     * once from the same txnCount. On the main thread it plays the fail beep, stores the message
     * (empty when null) with status "32", then routes the decline.
     */
    private void intentToDeclinePage(String customMsg) {
        updateLogs("<br><b><span style=\"color: #ED1B24\";>[DeclineScreen]</span></b><br>", "Msg:" + customMsg);
        ExecutorService invoiceExecutor = Executors.newSingleThreadExecutor();
        invoiceExecutor.execute(new Runnable() {
            public void run() {
                insertInvoice();
            }
        });
        invoiceExecutor.shutdown();
        setInvoiceNumber(Utils.getInvoice(txnCount));
        runOnUiThread(() -> {
            playCardBeepTone(false);
            String errMsg = Utils.checkStringValue(customMsg) ? customMsg : "";
            setDisplayMsg(errMsg);
            setTransactionStatus("32", customMsg);
            sendTransactionResponse(false, false);
        });
    }

    /**
     * Writes the invoice number derived from txnCount on the calling thread; every caller here
     * runs it off the main thread.
     */
    public void insertInvoice() {
        Alltransactioninvoice allTransactioninvoice = new Alltransactioninvoice();
        allTransactioninvoice.setInvoice(Utils.getInvoice(txnCount));
        if (dao != null)
            dao.insertInvoice(allTransactioninvoice);
    }

    /**
     * Only a successful ticket marks its pre-auth completed; a missing pre-auth row is skipped.
     */
    private void makeCompleteThePreAuthTransaction() {
        if (getRSPCode().equals("00")) {
            logEvents("PreAuth Txn status changed to completed");
            String rrnOfPreAuth = getRRNofPreauth();
            Utils.logPrint('E', "txn-rrnOfPreAuth--" + rrnOfPreAuth);
            if (dao != null) {
                Transaction txn = dao.findTransactionByRRN(rrnOfPreAuth);
                if (txn instanceof Transaction) {
                    txn.setTransactionCompleted(true);
                    dao.updateTransaction(txn);
                    Utils.logPrint('E', "txn-completed--");
                }
            }
        }
    }

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1007, used by the send-link screen, has no case and reaches default, so any
        // result from it closes the page.
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is for follow-up screens. Code 4 (the debit PIN) sets pin mode "1" on result 200
        // and taps the card again; the PIN screen left without a PIN closes the page. Code 10
        // retries the tap on 1986 or 1, and code 1006 retries on 0. Code 11 follows the debit and
        // EBT cash back. Code 21 forwards HPP data. Unknown request codes close the page.
        switch (requestCode) {
            // Results other than 0 and 1 from a follow-up screen leave this page open.
            case 2:
                switch (resultCode) {
                    case 0:
                        closePage(1);
                        break;
                    case 1:
                        closePage(1);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (resultCode == 200)
                    setPinMode("1");
                if (resultCode == 200) tapForCardType();
                else closePage(1);
                break;
            case 11:
                // The cash back taken (UIDebitScreen, UICashBackActivity): a debit's PIN next, EBT's card; a
                // cancel ends the sale.
                if (resultCode != 1) closePage(1);
                else if (getTransactionType() == 2) startActivityForResult(new Intent(context, DebitPinActivity.class), 4);
                else tapForCardType();
                break;
            case 10:
                if (resultCode == 1986) retryCardTap();
                else if (resultCode == 1) retryCardTap();
                else closePage(1);
                break;
            case 1006:
                if (resultCode == 0) retryCardTap();
                else closePage(1);
                break;
            case 21:
                Utils.logPrint('E', "HPP_ACTIVITY_CODE--");
                if (hppService != null && data != null) {
                    hppService.handleCallbackResult(data);
                }
                break;
            default:
                closePage(1);
                break;
        }
    }

    /**
     * Stamps date and time, builds the request JSON from the loaded device, batch, count and
     * profile data, logs it, and writes and clears both logs.
     */
    private void initiateTicketTransaction() {
        setCurrentDate(Utils.getCurrentDate());
        setCurrentTime(Utils.getCurrentTime());
        JSONObject jsonObject = BLTransaction.BLFrameReqTxn(deviceDetails, batchNumber, txnCount, context, deviceProfile);
        Utils.logPrint('I', "result::::" + jsonObject);
        logCatList.append(getString(R.string.req_formate_error)).append(", ").append(jsonObject.toString()).append(", ");
        txnFlowLogList.append(getString(R.string.req_formate_error)).append(", ");
        new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        clearLogs();
    }




    // api calling method
    private void callApi(byte[] isoDataPacked) {
        {
            // Sends a packed ISO request over TCP through CommunicationAsyncTask. Before sending
            // it sets the reversal flag and inserts the reversal row that connectionRefuseApi and
            // responseTimeoutApi later delete or process. Each TCP callback moves to AsyncTask's
            // executor: a message goes to messageReceivedApi, timeout and connection failure write
            // the invoice and run an echo test, refusal and retry go to connectionRefuseApi. Each
            // wakes the screen first when the device sleeps.
            CommunicationAsyncTask communicationAsyncTask = new CommunicationAsyncTask(new AsyncTaskListener() {
                @Override
                public void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(activity);
                                }
                                if (progressDialog != null) {
                                    progressDialog.initDialog(activity, context);
                                    progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
                                }

                            } catch (NullPointerException e) {
                                // Creating and showing the dialog is tried once more after a
                                // failure; a second failure is swallowed and the send goes on
                                // without the dialog.
                                try {
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(activity);
                                    }
                                    progressDialog.initDialog(activity, context);
                                    progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
                                } catch (Exception ex) {
                                }
                            } catch (Exception e) {
                                try {
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(activity);
                                    }
                                    progressDialog.initDialog(activity, context);
                                    progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });

                }

                @Override
                public void onDoInBackGround() {
                    setProfileId(cardManager.getProfileIDFromPos(feeManager));


                    Utils.logPrint('I', "get profile id" + getProfileId());

                    setReversal(1);

                    reversalManager.insertReversal(txnCount, dao);

                    // Checks the connectivity status
                    ConnectivityListener connectivityListener = new ConnectivityListener();
                    setNetWorkMode(connectivityListener.getConnectivityInstance(context));

                    // get start time for send txn
                    txnStartTime = System.currentTimeMillis();
                    setTxnStartTime(txnStartTime);

                    logCatList.append("Switch- Request sending").append(", ");
                    txnFlowLogList.append("Switch- Request sending").append(", ");

                    TCPClient tcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                        @Override
                        public void messageReceived(byte[] message) {

                            Utils.logPrint('I', "send messageReceived");
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    if ((context != null) && (Utils.isSleepState(context))) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }

                                    messageReceivedApi(message, progressDialog);


                                }
                            });


                        }

                        @Override
                        public void responseTimeout() {
                            Utils.logPrint('I', "send --socket---Timeout");

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    insertInvoice();

                                    if ((context != null) && (Utils.isSleepState(context))) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }
                                    checkServerOneEchoTest(dao, false);


                                }
                            });


                        }

                        @Override
                        public void connectionFailure() {
                            Utils.logPrint('I', "send connection failure");

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    insertInvoice();

                                    if (Utils.isSleepState(context)) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }
                                    checkServerOneEchoTest(dao, false);


                                }
                            });

                        }

                        @Override
                        public void connectionRefuse() {
                            Utils.logPrint('I', "connection refuse");

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    if (Utils.isSleepState(context)) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }
                                    connectionRefuseApi(progressDialog);


                                }
                            });

                        }

                        @Override
                        public void connectionRetry() {

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    insertInvoice();

                                    if (Utils.isSleepState(context)) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }

                                    connectionRefuseApi(progressDialog);


                                }
                            });

                        }
                    });
                    // TCPClient.run receives both logs and appends its own lines to them.
                    tcpClient.run(isoDataPacked, dao, logCatList,txnFlowLogList, context);


                }

                @Override
                public void onPostExecute() {

                    Utils.logPrint('I', "onPostExecute");
                }
            });

            // execute communication on subThread
            communicationAsyncTask.execute(new String[0]);
        }


    }

    /**
     * Used after a socket timeout or failure. If the echo succeeds, the host is reachable and the
     * reversal path in responseTimeoutApi runs; if it fails, the transaction is cancelled with the
     * timeout text and the connection-refuse code.
     */
    private void checkServerOneEchoTest(DAO dao, boolean declineforNw) {
        final NetworkCall nwCall = new NetworkCall();
        final NetworkCall networkcall = nwCall.getInstance(activity);
        networkcall.echoTest(activity, dao, true, new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int StatusValue, Object responseBody) {
                Utils.logPrint('I', "sleep state" + Utils.isSleepState(activity));

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        onconnectionFailureApi(progressDialog, declineforNw);

                    }
                });


            }

            @Override
            public void onFailure(int StatusValue, Object ErrorObject) {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                if (Utils.isLogRequired()) {
                    logCatList.append("Network not available").append(", ");
                    txnFlowLogList.append("Network not available").append(", ");

                }
                setDisplayMsg(getString(R.string.timeout_txn_cancelled));
                setRspMsg(Utils.getEnStringResource(activity, R.string.timeout_txn_cancelled));
                playAudioTone(false);
                setTransactionStatus(Constants.ERROR_CODE_CONNECTION_REFUSE, getString(R.string.errorconnectinghost));
                sendTransactionResponse(false, false);
            }

            @Override
            public void getCall(Call<ResponseBody> call) {

            }
        });

    }


    /**
     * The logs are written and cleared, then the "Unable to connect" line is appended, so it waits
     * for the next flush. The pending reversal row is deleted with no reversal started in this
     * path, and the main thread records the connection error and routes the decline.
     */
    public void connectionRefuseApi(ProgressDialog progressDialog) {


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                TrackingManager trackingManager = new TrackingManager();
                trackingManager.updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                clearLogs();

                logCatList.append("Unable to connect to switch").append(", ");
                txnFlowLogList.append("Unable to connect to switch").append(", ");
                dao.deleteReversalTxn();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                BaseActivity.setDisplayMsg(getString(R.string.errorconnectinghost));
                setRSPCode(Constants.ERROR_CODE_CONNECTION_REFUSE);
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                setTransactionStatus(Constants.ERROR_CODE_CONNECTION_REFUSE, getString(R.string.errorconnectinghost));
                sendTransactionResponse(false, false);

            }
        });

    }

    /**
     * The two card-type names checked below are declined and sent to the error page; any other
     * card type gets the network alert, whose button closes the page.
     */
    private void sendDeclineApi() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                logCatList.append("Declined. Network Off AppName- ").append(getApplication_Name()).append(" AID- ").append(getAid()).append(" Tvr-").append(getTvr()).append(" Tsi-").append(getTsi()).append(" HName- ").append(gethName()).append(" MaskPan- ").append(Utils.getCardMaskPAN(getCardMaskPan())).append(" cardType- ").append(BaseActivity.getCardType()).append(", ");
                txnFlowLogList.append("Declined. Network Off. HName- ").append(gethName()).append(" MaskPan- ").append(Utils.getCardMaskPAN(getCardMaskPan())).append(" cardType- ").append(BaseActivity.getCardType()).append(", ");
                // Amex cards go to the error page as declined; others show the network alert
                if (BaseActivity.getCardType().equalsIgnoreCase("AMERICAN EXPRESS")) {
                    TxnConstant.pin_status = false;
                    playAudioTone(false);
                    setDisplayMsg(getString(R.string.declined));
                    moveToErrorPage();
                } else if (BaseActivity.getCardType().equalsIgnoreCase("AMEX")) {
                    TxnConstant.pin_status = false;
                    playAudioTone(false);
                    setDisplayMsg(getString(R.string.declined));
                    moveToErrorPage();
                } else {
                    Utils.logPrint('I', "send connection failure else inside");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I', "send connection failure else inside thread");
                            showNetWorkNotAvailableAlert(context, true);

                        }
                    });
                }
            }
        });

    }


    /**
     * Continues the echo-success path in responseTimeoutApi.
     */
    public void onconnectionFailureApi(ProgressDialog progressDialog, boolean declineforNw) {
        responseTimeoutApi(progressDialog);
    }

    /**
     * Handles a request that got no answer. The logged duration is end minus start: started at
     * 1000 and ended at 31000 logs "duration:30000ms". With no network the transaction is
     * cancelled with status "32". With network the reversal runs: on success and on failure the
     * pending reversal row is deleted and an alert sent; on a reversal timeout the row is kept.
     * All three end in a decline with status "32".
     */
    private void responseTimeoutApi(ProgressDialog progressDialog) {

        insertInvoice();
        setReversalProcess(false);
        txnEndTime = System.currentTimeMillis();
        setTxnEndTime(txnEndTime);
        logCatList.append("POS didn't receive any response from switch, ").append("POS timeout, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
        txnFlowLogList.append("POS didn't receive any response from switch, ").append("POS timeout, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
        if (!Utils.isNetWorkConnected()) {
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }
            logCatList.append("Network not available").append(", ");
            txnFlowLogList.append("Network not available").append(", ");


            Utils.logPrint('I', "reversal timeout");
            setDisplayMsg("Timeout. Transaction cancelled");
// play audio tone
            playAudioTone(false);
            setTransactionStatus("32", "Timeout. Transaction cancelled");
            sendTransactionResponse(false, false);
        } else {
            logCatList.append("Network available").append(", ");
            txnFlowLogList.append("Network available").append(", ");
            logCatList.append("Reversal started").append(", ");
            txnFlowLogList.append("Reversal started").append(", ");

            Utils.logPrint('I', "dialog" + progressDialog);

            // ReversalManager sends the pending reversal and reports success, failure or timeout.
            reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {
                @Override
                public void onSuccess() {
                    Utils.logPrint('I', "on success");

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            logCatList.append("Reversal completed").append(", ");
                            txnFlowLogList.append("Reversal completed").append(", ");
                            dao.deleteReversalTxn();
                            setDisplayMsg("Timeout. Transaction cancelled");

                            Utils.logPrint('I', "reversal request" + BaseActivity.getRevRequest());
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", "(Success) Reversal Cleared in Terminal.  UICardEntryScreen  " + BaseActivity.getRevRequest());


                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }

                            setTransactionStatus("32", "Timeout. Transaction cancelled");
                            sendTransactionResponse(false, false);
                        }
                    });

                }

                @Override
                public void onFailure() {
                    Utils.logPrint('I', "on failure");


                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            logCatList.append("Reversal completed").append(", ");
                            txnFlowLogList.append("Reversal completed").append(", ");
                            dao.deleteReversalTxn();
                            setDisplayMsg("Timeout. Transaction cancelled");

                            Utils.logPrint('I', "reversal request" + BaseActivity.getRevRequest());
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", "(onFailure) Reversal Cleared in Terminal. UICardEntryScreen  " + BaseActivity.getRevRequest());

                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }

                            setTransactionStatus("32", "Timeout. Transaction cancelled");
                            sendTransactionResponse(false, false);

                        }
                    });
                }

                @Override
                public void onTimeout() {
                    Utils.logPrint('I', "reversal onTimeout-----");

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {


                            logCatList.append("Reversal Timeout").append(", ");
                            txnFlowLogList.append("Reversal Timeout").append(", ");
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDisplayMsg("Timeout. Transaction cancelled");
                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }

                            setTransactionStatus("32", "Reversal Timeout. Transaction cancelled");
                            sendTransactionResponse(false, false);

                        }
                    });
                }
            });
        }
    }

    /**
     * Flushes the logs, then records the response time and relabels the dialog before handing the
     * bytes to handleResponse1. Exceptions are dropped.
     */
    private void messageReceivedApi(byte[] message, ProgressDialog progressDialog) {
        try {


            TrackingManager trackingManager = new TrackingManager();
            trackingManager.updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            clearLogs();

            txnEndTime = System.currentTimeMillis();
            setTxnEndTime(txnEndTime);
            logCatList.append("Switch- Response received, ").append("duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
            txnFlowLogList.append("Switch- Response received, ").append("duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");

            if (progressDialog != null) {
                progressDialog.setDialogMessage(getResources().getString(R.string.RECEIVING_TRANSACTION));
            }

            handleResponse1(message);

        } catch (Exception ex) {
        }
    }


    /**
     * Both branches clear the RSP code and RRN, write the invoice and save through insertTxn. A
     * null message also deletes the pending reversal row and ends on the error page; a non-null
     * one sets the response-format error text. A parser exception is logged and the transaction
     * still saved.
     */
    private void handleResponse1(byte[] message) {
        try {
            if (message != null) {
                Utils.logPrint('I', "unPackedData:::null");
                Utils.logPrint('I', "handleResponse if");
                logCatList.append("Unpacking data empty").append(", ");
                txnFlowLogList.append("Unpacking data empty").append(", ");
                Utils.logPrint('I', "unpacked null");
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.respformaterror));
                insertInvoice();
                insertTxn();
            } else {
                Utils.logPrint('I', "handleResponse message ");
                logCatList.append("Empty response").append(", ");
                txnFlowLogList.append("Empty response").append(", ");
                setRSPCode("");
                setRRNCode("");
                insertInvoice();
                dao.deleteReversalTxn();
                insertTxn();
                moveToErrorPage();
            }
        } catch (Exception e) {
            logCatList.append("Response parser exception:").append(e).append(", ");
            txnFlowLogList.append("Response parser exception").append(", ");
            Utils.logPrint('E', Utils.stackTraceToString(e));
            insertTxn();
        }
    }

    /**
     * Stores the current trace number from the shared state.
     */
    public void insertTranceNo() {
        Utils.logPrint('I', "insertInvoice");
        TrancNum num = new TrancNum();
        num.setTraceNum(getTraceNum());
        if (dao != null) {
            dao.insertTranceno(num);
        }
    }


    /**
     * The alert is not cancellable; after SCREEN_TIME_OUT it closes the page with status "33".
     * Every button clears the alternate-payment field, but not the view model copy; with
     * isClosePage the neutral button also closes with the connection-refuse code.
     */
    public void showNetWorkNotAvailableAlert(Context context, boolean isClosePage) {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int bgColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), bgColor);
        popUpDialog.setContent(context.getResources().getString(R.string.please_check_network_and_try_again), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.YES), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(bgColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean _status) {
                setTransactionStatus("33", "Transaction Cancelled");
                closePage(1);
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                isAlternatePaymentEngaged = false;
            }

            @Override
            public void onNegativeButtonClicked() {
                isAlternatePaymentEngaged = false;
            }

            @Override
            public void onNeutralButtonClicked() {
                isAlternatePaymentEngaged = false;
                if (isClosePage) {
                    setTransactionStatus(Constants.ERROR_CODE_CONNECTION_REFUSE, "Transaction Cancelled");
                    closePage(1);
                }
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Writes the logs, sets response "-12" with "Transaction failed" and routes the decline; the
     * logs are cleared last.
     */
    public void moveToErrorPage() {
        TrackingManager mTrackingManager = new TrackingManager();
        mTrackingManager.updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        playAudioTone(false);
        setRSPCode("-12");
        Bundle bundle = new Bundle();
        bundle.putString("from_screen", "sale_flow");
        setTransactionStatus("-12", "Transaction failed");
        sendTransactionResponse(false, false);
        clearLogs();
    }

    /**
     * Resets the tip line for transaction codes and types 2 and 3
     */
    private void updateTipLine() {
        // A refund given code 3 in checkAndAdaptToTransactionMode, or a debit of type 2, stores
        // tip line "0".
        int txnCode = getTxnCode();
        if (txnCode == 2 || txnCode == 3) {
            setTipLine("0");
        }
        int transactionType = getTransactionType();
        if (transactionType == 2 || transactionType == 3) {
            setTipLine("0");
        }
    }

    /**
     * will display only default layout
     */
    private void showInitLayout() {
        // Records INITIALIZING for a later restore, shows only the default layout and restarts the
        // screen timeout, so a stalled initialization still ends; an engaged alternate payment
        // gets no timeout.
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.INITIALIZING);
        viewDefaultLinear(true);
        viewDetectorLinear(false);
        viewErrorLinear(false);
        viewReadSuccessLinear(false);
        if (!isAlternatePaymentEngaged) {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
        }
    }

    /**
     * Shows the default layout with the ready-to-tap text and hides the others
     */
    private void onReadyToTap() {
        // Swaps the initializing text for the ready text. It starts no timeout; showOnReadyForTap
        // stops the running one before calling it, so the ready state relies on the countdown and
        // the SoftPOS timeout.
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.READY_FOR_TAP);
        if (defaultLinear.getVisibility() == View.GONE)
            defaultLinear.setVisibility(View.VISIBLE);

        if (initializeTxtLinear.getVisibility() == View.VISIBLE)
            initializeTxtLinear.setVisibility(View.GONE);

        if (readyTxtLinear.getVisibility() == View.GONE)
            readyTxtLinear.setVisibility(View.VISIBLE);
        viewDetectorLinear(false);
        viewErrorLinear(false);
        viewReadSuccessLinear(false);
    }

    /**
     * Will kick start the count down timer
     */
    private void startTapReadyCountDownTimer() {
        // Both branches end with a fresh 15-second timer: an existing timer, also a finished one,
        // is cancelled and restarted through stopTapReadyCountDownTimer(true).
        if (tapReadyCountDown != null) {
            stopTapReadyCountDownTimer(true);
        } else {
            startTimer();
        }
    }

    /**
     * When 15 seconds pass without a tap, the NFC spotter opens to help find the reader; ticks are
     * only logged.
     */
    private void startTimer() {
        tapReadyCountDown = new CountDownTimer(15000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Utils.logPrint('E', "COUNT-DOWN-" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Utils.logPrint('E', "COUNT-DOWN-FINISHED");
                if (!isAlternatePaymentEngaged) {
                    showNfcSpotterView();
                }
            }
        }.start();
    }

    /**
     * Records NFC_SPOTTER and shows the spotter, which closes itself. Its finder link opens the
     * NFC reader page and its QR link goes through the tip check. The QR link appears only for a
     * SALE with QR enabled outside a spin credit sale; a non-Boolean answer from the QR check
     * hides it.
     */
    private void showNfcSpotterView() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.NFC_SPOTTER);
        nfcSpotterView.setVisibility(View.VISIBLE);
        nfcSpotterView.setNfcSpotterInterface(new NFCSpotterInterface() {
            @Override
            public void onIntentToFinderPage() {
                UICardPresentScreen.this.intentToNfcReaderPage();
            }

            @Override
            public void onIntentToQrCode() {
                UICardPresentScreen.this.validateTipForQRCode();
            }

            @Override
            public void onCancelled() {

            }
        });
        nfcSpotterView.setAutoDismiss(true);
        preSaleManager.isQREnabled(context, dao, response -> {
            if (response instanceof Boolean) {
                boolean isQrEnabled = (Boolean) response;
                // For example "SALE" with QR enabled and no spin credit sale gives true; "REFUND"
                // gives false.
                boolean isQRRequired = (transactionTitle.equalsIgnoreCase("SALE") && isQrEnabled && !isOnSpinModeCreditSale);
                nfcSpotterView.showTapSpotter(isQRRequired);
            } else {
                nfcSpotterView.showTapSpotter(false);
            }
        });
    }


    /**
     * The running transaction is cancelled before the reader page opens; request 10 retries the
     * tap when the page returns 1986 or 1.
     */
    private void intentToNfcReaderPage() {
        cancelTransaction();
        Intent intent = new Intent(context, NFCReaderActivity.class);
        startActivityForResult(intent, 10);
    }

    /**
     * With isRepeat an existing timer is restarted and the spotter stays; without it the timer
     * stops and the spotter is hidden and closed, even when no timer was running.
     */
    private void stopTapReadyCountDownTimer(boolean isRepeat) {
        if (tapReadyCountDown != null) {
            tapReadyCountDown.cancel();
            tapReadyCountDown = null;
            if (isRepeat) {
                startTimer();
            }
        }
        if (!isRepeat) {
            nfcSpotterView.setVisibility(View.GONE);
            nfcSpotterView.closeSpotterLayout(true);
        }
    }

    /**
     * A detected card replaces the ready layout with the detector and stops the countdown and the
     * spotter.
     */
    private void showCardDetectedLayout() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.CARD_DETECTED);
        isCardTapDetected = true;
        viewDefaultLinear(false);
        viewDetectorLinear(true);
        viewErrorLinear(false);
        viewReadSuccessLinear(false);
        stopTapReadyCountDownTimer(false);
    }

    /**
     * A read card lights the three LEDs, vibrates, starts the card-remove timer and shows the
     * success layout half a second later. Close and every option are disabled while the card is
     * processed.
     */
    private void fillAllIndicators() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.CARD_READING);
        isCardTapDetected = true;
        startCardRemoveCountDownTimer();
        ledImage2.setImageResource(R.drawable.top_led_ind);
        ledImage3.setImageResource(R.drawable.top_led_ind);
        ledImage4.setImageResource(R.drawable.top_led_ind);
        TapIndicator mTapIndicator = new TapIndicator(context);
        mTapIndicator.vibrateDevice();
        showCardReadSuccessLayout();
        enableCloseButton(false);
        disableAllMode();
    }

    /**
     * Waits on a new java.util.Timer thread and posts the layout change back to the main thread.
     */
    private void showCardReadSuccessLayout() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> showSuccessLayout());
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 500);
    }

    /**
     * Stores message and flags with phase ERROR so a recreated screen shows the same error.
     * showBtnOptions shows the option buttons and hides the tap-again text; otherwise the text
     * asks for another tap. Close is enabled and, outside an alternate payment, the screen timeout
     * restarts. The limit error, for example, uses (msg, true, true): option buttons with close
     * only.
     */
    private void showErrorLayout(String errorMessage, boolean showBtnOptions, boolean hideRetryBtn) {
        if (cardPresentUiStateViewModel != null) {
            cardPresentUiStateViewModel.setTapErrorLayoutState(errorMessage, showBtnOptions, hideRetryBtn);
            cardPresentUiStateViewModel.setTapPhase(CardPresentUiStateViewModel.TapPhase.ERROR);
        }
        isCardTapDetected = false;
        viewDefaultLinear(false);
        viewDetectorLinear(false);
        viewReadSuccessLinear(false);
        viewErrorLinear(true);
        cardErrorTxt.setText(errorMessage);
        if (showBtnOptions) {
            viewBtnOptionsLinear(true, hideRetryBtn);
            viewTapAgainTxt(false);
        } else {
            viewBtnOptionsLinear(false, hideRetryBtn);
            viewTapAgainTxt(true);
        }
        enableCloseButton(true);
        if (!isAlternatePaymentEngaged) {
            startScreenTimeOutThread();
        }
    }

    /**
     * Records SUCCESS and shows only the read-success layout.
     */
    private void showSuccessLayout() {
        recordTapPhase(CardPresentUiStateViewModel.TapPhase.SUCCESS);
        viewReadSuccessLinear(true);
        viewDefaultLinear(false);
        viewDetectorLinear(false);
        viewErrorLinear(false);
    }

    /**
     * Each view is changed only when it is in the opposite of VISIBLE or GONE, so an INVISIBLE
     * view is left alone. Showing makes the default layout and initialize text visible and hides
     * the ready text; hiding does the reverse, leaving the ready text visible inside the hidden
     * default layout.
     */
    private void viewDefaultLinear(boolean visibility) {
        if (defaultLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            defaultLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (initializeTxtLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            initializeTxtLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (readyTxtLinear.getVisibility() == (visibility ? View.VISIBLE : View.GONE)) {
            readyTxtLinear.setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    private void viewDetectorLinear(boolean visibility) {
        if (detectorLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            detectorLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private void viewErrorLinear(boolean visibility) {
        if (errorLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            errorLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The retry button follows hideRetryBtn alone, also when the button row itself is hidden.
     */
    private void viewBtnOptionsLinear(boolean visibility, boolean hideRetryBtn) {
        if (btnOptionsLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            btnOptionsLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (retryCardView.getVisibility() == (hideRetryBtn ? View.VISIBLE : View.GONE)) {
            retryCardView.setVisibility(hideRetryBtn ? View.GONE : View.VISIBLE);
        }
    }

    private void viewTapAgainTxt(boolean visibility) {
        if (tapAgainTxtView.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            tapAgainTxtView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private void viewReadSuccessLinear(boolean visibility) {
        if (readSuccessLinear.getVisibility() == (visibility ? View.GONE : View.VISIBLE)) {
            readSuccessLinear.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Dims the close icon to 40% when disabled; onBackPressed checks the same enabled flag, so
     * back is blocked too.
     */
    private void enableCloseButton(boolean isEnable) {
        closeImageView.setAlpha(isEnable ? 1f : 0.4f);
        closeImageView.setEnabled(isEnable);
    }

    /**
     * Nulls the field after cancelling, so a second call does nothing.
     */
    private void cancelTransaction() {
        if (softPosService != null) {
            softPosService.cancelTransaction();
            softPosService = null;
        }
    }

    /**
     * Tap result beep through AudioPlayComplete; playAudioTone uses AudioPlay for the final
     * outcome.
     */
    private void playCardBeepTone(boolean isSuccessTone) {
        AudioPlayComplete mAudioPlayComplete = new AudioPlayComplete(activity, isSuccessTone);
        mAudioPlayComplete.playTone();
    }

    private void playAudioTone(boolean isSuccessTone) {
        AudioPlay mAudioPlay = new AudioPlay(context, isSuccessTone);
        mAudioPlay.playTone();
    }

    /**
     * If the error row shows options without retry, the page closes at once with status "34".
     * Otherwise a running transaction stops its countdown, is cancelled and asks for confirmation;
     * with no transaction the page closes with "34".
     */
    private void checkAndShowAbortDialog() {
        // Options visible with retry gone is the state left by showErrorLayout(msg, true, true),
        // such as the limit error.
        if (btnOptionsLinear.getVisibility() == View.VISIBLE && retryCardView.getVisibility() == View.GONE) {
            setTransactionStatus("34", "Transaction Cancelled");
            closePage(1);
        } else {
            if (softPosService != null) {
                stopTapReadyCountDownTimer(false);
                cancelTransaction();
                showAbortDialog();
            } else {

                setTransactionStatus("34", "Transaction Cancelled");
                closePage(1);

            }

        }
    }

    /**
     * The abort question closes the page with status "33" on yes or when the popup times out.
     */
    private void showAbortDialog() {
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        int bgColor = Utils.getColorCodeFromAttr(activity, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit), getResources().getColor(R.color.white), bgColor);
        popUpDialog.setContent(getResources().getString(R.string.ABORT_TXN), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(bgColor);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean _status) {
                popUpDialog.dissmissDialog();
                UICardPresentScreen.this.logEvents("Abort Dialog[TimeOut] Transaction Cancelled");
                UICardPresentScreen.this.setTransactionStatus("33", "Transaction Cancelled");
                closePage(1);
            }
        });

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                UICardPresentScreen.this.logEvents("Abort Dialog[YES] Transaction Cancelled");
                UICardPresentScreen.this.setTransactionStatus("33", "Transaction Cancelled");
                closePage(1);
            }

            @Override
            public void onNegativeButtonClicked() {
                // The transaction was cancelled before this dialog opened, so going back re-checks
                // the limit and starts a new tap.
                checkTransactionLimit(txnLimit);
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }



    /**
     * Builds the option buttons through TxnBtnConfig. A click looks the tag up in the clicked
     * fragment's list or the UI list and ignores positions outside it. onFragmentOptions binds the
     * list and caches all fragments' options merged; with no options the mode is saved and the
     * option area hidden.
     */
    private void setUpTxnOptionsBtnLayout() {
        txnBtnOptions = new TxnBtnOptions(activity);
        new TxnBtnConfig().loadBtnOptionsToUI(activity, txnBtnOptions, dao, preference, new TxnBtnUIListener() {
            @Override
            public void onBtnClicked(OptionsFragment optionsFragment, int position) {
                ArrayList<BtnOptions> btnOptionsArrayList = null;
                if (optionsFragment != null) {
                    btnOptionsArrayList = optionsFragment.getBtnOptionsArrayList();
                } else if (txnBtnOptions != null) {
                    btnOptionsArrayList = txnBtnOptions.getBtnOptionsForUi();
                }
                if (btnOptionsArrayList != null && position >= 0 && position < btnOptionsArrayList.size()) {
                    String key = btnOptionsArrayList.get(position).getTag();
                    Utils.logPrint('E', "OptionsTag:" + key);
                    UICardPresentScreen.this.selectTxnOption(key);
                }
            }

            @Override
            public void onFragmentOptions(FragListData fragListData) {
                // After recreation a cached list was already restored, so a late load from
                // TxnBtnConfig is ignored.
                if (cardPresentUiStateViewModel != null && cardPresentUiStateViewModel.hasTxnOptionsCache()) {
                    return;
                }
                bindTxnOptionsToRecyclerView(fragListData);
                if (cardPresentUiStateViewModel != null) {
                    ArrayList<BtnOptions> mergedOptions = new ArrayList<>();
                    // The cache keeps all fragments' options as one flat list, which the recreated
                    // screen shows in a single RecyclerView.
                    for (OptionsFragment fragment : fragListData.getOptionsFragmentArrayList()) {
                        mergedOptions.addAll(fragment.getBtnOptionsArrayList());
                    }
                    String configName = txnBtnOptions.getViewType();
                    cardPresentUiStateViewModel.saveTxnOptionsForConfigChange(
                            mergedOptions,
                            configName == null ? "DEFAULT_OPTIONS" : configName,
                            fragListData.getCardEntryBtnOption()
                    );
                }
            }


            @Override
            public void onNoBtnOptions() {
                int txnMode = BaseActivity.getTransactionType();
                Utils.logPrint('E', "onNoBtnOptions-txnMode--" + txnMode);
                if (cardPresentUiStateViewModel != null) {
                    // Saved so a recreated screen hides the option area without asking
                    // TxnBtnConfig again.
                    cardPresentUiStateViewModel.saveNoTxnOptionsMode(txnMode);
                }
                showOnlyOneTxnModeLayout(txnMode);
            }
        });
    }

    /**
     * Shows the option list and hides the no-options layout.
     */
    private void showTxnOptionsMode() {
        if (optionsRecyclerView != null) {
            optionsRecyclerView.setVisibility(View.VISIBLE);
        }
        if (noTransOptionsLayout != null) {
            noTransOptionsLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Binds the UI list with an adapter chosen by view type. "TENDER_BASED_PRICING_OPTIONS" uses
     * two columns; "DEFAULT_OPTIONS" uses three columns for more than four options and two
     * otherwise, so 5 options give 3 columns and 4 give 2. Any other type returns without an
     * adapter. The saved layout state is restored, and a posted pass re-lays out and re-enables
     * the alternate options.
     */
    private void bindTxnOptionsToRecyclerView(FragListData frgListData){
        if (null == txnBtnOptions || null == optionsRecyclerView) {
            return;
        }
        ArrayList<BtnOptions> btnOptions = txnBtnOptions.getBtnOptionsForUi();
        if (null == btnOptions || btnOptions.isEmpty()) {
            return;
        }

        String adapterType = txnBtnOptions.getViewType() != null ? txnBtnOptions.getViewType() : "DEFAULT_OPTIONS";
        // Old adapters are detached from TxnBtnOptions before the new one is attached, so clicks
        // and enable states go to the list on screen.
        txnBtnOptions.clearCardPresentRecyclerAdapters();
        optionsRecyclerAdapter = null;
        tenderOptionsRecyclerAdapter = null;
        switch (adapterType) {
            case "TENDER_BASED_PRICING_OPTIONS":
                optionsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                tenderOptionsRecyclerAdapter = new TenderOptionsAdapter(activity, btnOptions);
                tenderOptionsRecyclerAdapter.setOptionsFragment(null);
                tenderOptionsRecyclerAdapter.setListItemClickListener(txnBtnOptions);
                optionsRecyclerView.setAdapter(tenderOptionsRecyclerAdapter);
                txnBtnOptions.attachCardPresentRecyclerAdapters(null, tenderOptionsRecyclerAdapter);
                break;
            case "DEFAULT_OPTIONS":
                int gridCnt = btnOptions.size() > 4 ? 3 : 2;
                optionsRecyclerView.setLayoutManager(new GridLayoutManager(activity, gridCnt));
                optionsRecyclerAdapter = new OptionsRecyclerAdapter(activity, btnOptions);
                optionsRecyclerAdapter.setGridCount(gridCnt);
                optionsRecyclerAdapter.setOptionsFragment(null);
                optionsRecyclerAdapter.setListItemClickListener(txnBtnOptions);
                optionsRecyclerView.setAdapter(optionsRecyclerAdapter);
                txnBtnOptions.attachCardPresentRecyclerAdapters(optionsRecyclerAdapter, null);
                break;
            default:
                return;
        }
        // Restore the saved layout state of the options list, if any
        if (cardPresentUiStateViewModel != null) {
            // Restored after setLayoutManager, because a new layout manager starts at the top.
            Parcelable savedState = cardPresentUiStateViewModel.getTxnOptionsRvLayoutState();
            if (savedState != null && optionsRecyclerView.getLayoutManager() != null) {
                optionsRecyclerView.getLayoutManager().onRestoreInstanceState(savedState);
            }
        }
        // Posted so the re-layout and the re-enable run after the adapter's first pass.
        optionsRecyclerView.post(() -> {
            if (null != optionsRecyclerView) {
                optionsRecyclerView.requestLayout();
            }
            if (null != btnOptionsRelative) {
                btnOptionsRelative.requestLayout();
            }
            reEnableAlternateMopTxnOptionsIfIdle();
        });
    }

    /**
     * Hides the separator and the whole option area.
     */
    private void showOnlyOneTxnModeLayout(int txnType) {
        seperatorTxtView.setVisibility(View.GONE);
        btnOptionsRelative.setVisibility(View.GONE);
    }

    /**
     * Disables every option while a card is being read.
     */
    private void disableAllMode() {
        if (null != txnBtnOptions) {
            txnBtnOptions.disableAllTxnOptions();
        }
    }

    private void disableTxnBtnOptions(String[] btnTagArray) {
        if (null != txnBtnOptions) {
            txnBtnOptions.disableButtonItems(btnTagArray);
        }
    }

    private void disableTxnBtnOption(String btnTag) {
        if (null != txnBtnOptions) {
            txnBtnOptions.disableButtonByTag(btnTag);
        }
    }

    private void updateTxnBtnTitleTxt(String tag, int updatedTitle) {
        if (null != txnBtnOptions) {
            txnBtnOptions.updateBtnTitleTxt(tag, updatedTitle);
        }
    }

    /**
     * For a sale the first tag is "", so EBT stays enabled; otherwise EBT is disabled as well. The
     * seven other tags are always in the list.
     */
    private void disableOtherModes(boolean isSaleTxn) {
        disableTxnBtnOptions(new String[]{isSaleTxn ? "" : "EBT", "DEBIT", "WALLET", "GIFT", "PAGO", "CASH", "QR-CODE", "SEND-LINK"});
    }

    /**
     * Passes a new method-of-payment price total to the given buttons.
     */
    private void changeMopPriceAmount(String[] btnTagArray, String mopPriceTotalAmount) {
        if (null != txnBtnOptions) {
            txnBtnOptions.updateMopPriceAmount(btnTagArray, mopPriceTotalAmount);
        }
    }

    /**
     * Routes an option tag to its flow; an unknown tag does nothing, and a null tag throws
     * NullPointerException from the switch.
     */
    private void selectTxnOption(String txnOption) {
        switch (txnOption) {
            case "WALLET":
                sensePassOptionFlow();
                break;
            case "PAGO":
                pagoOptionFlow();
                break;
            case "SEND-LINK":
                sendLinkOptionFlow();
                break;
            case "ENTER-CARD-HPP":
                enterCardOptionFlow();
                break;
            case "QR-CODE":
                validateTipForQRCode();
                break;
            case "DEBIT":
                // A sale's debit amount and cash back on the debit screen (as from card entry), a refund
                // straight to the PIN.
                useCardType(transactionTitle.equalsIgnoreCase("REFUND") ? "DEBIT REFUND" : "DEBIT SALE", 2, "DEBIT");
                // useCardType has already replaced transactionTitle, so this tests the title just
                // chosen: a debit refund goes to the PIN (request 4), a debit sale to the debit
                // screen (request 11).
                if (transactionTitle.equals("DEBIT REFUND")) startActivityForResult(new Intent(context, DebitPinActivity.class), 4);
                else startActivityForResult(new Intent(context, UIDebitScreen.class).putExtra("navigation", Constants.CARD_ENTRY), 11);
                break;
            case "EBT":
                // A refund goes on as an EBT refund, a sale as EBT food or cash as chosen; the fee and taxes EBT
                // doesn't take are dropped, and EBT cash asks its cash back.
                if (transactionTitle.equalsIgnoreCase("REFUND")) ebtOptionFlow("EBT REFUND");
                else EBTManager.choiceAlertForEBT(activity, false, true, choice -> ebtOptionFlow(Constants.EBT_CASH_TXN.equals(choice) ? "EBT CASH" : "EBT FOOD"));
                break;
            case "MANUAL ENTRY":
                // The card keyed on the manual entry screen; its back (0) taps again.
                stopScreenTimeOutThread();
                cancelTransaction();
                stopTapReadyCountDownTimer(false);
                startActivityForResult(new Intent(context, UIManualKeyEntry.class), 1006);
                break;
            case "CASH":
                // A pin-pad slave cancels the card sale toward the spin host, resets the reversal
                // flag, clears the accept flag and shows an info dialog that closes the page. In
                // plain spin mode an error response is sent and the page stays open; otherwise the
                // cash screen opens.
                if (getPinPadMode() && Utils.isPinPadSlave(context)) {
                    setNavigationFrom("CardEntryPage");
                    localSpinConnector.sendInterimResponse(activity, getString(R.string.txnabortedcash));
                    setDisplayMsg(getString(R.string.txn_was_canceled));
                    setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
                    setReversal(0);
                    if (Utils.isLogRequired()) {
                        new TrackingManager().updateTxnLogSQL(context, logCatList.toString(),txnFlowLogList.toString(), database, dao);
                        clearLogs();
                    }
                    // Cleared here; cashInfoDialog sets it back to true when the page closes.
                    preference.putBoolean("spinAcceptFlag", false);
                    cashInfoDialog();
                } else if (getSpinMode()) {
                    localSpinConnector.sendErrorResponse(activity, getString(R.string.txnabortedcash_spin), Utils.getEnStringResource(context, R.string.txnabortedcash_spin));
                    setDisplayMsg(getString(R.string.txn_was_canceled));
                    setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
                    setReversal(0);
                    if (Utils.isLogRequired()) {
                        new TrackingManager().updateTxnLogSQL(context, logCatList.toString(),txnFlowLogList.toString(), database, dao);
                        clearLogs();
                    }
                    preference.putBoolean("spinAcceptFlag", false);
                } else {
                    cashOptionFlow();
                }
                break;
        }
    }
    /**
     * A card type chosen among the options: the tap stops and the sale goes on with the title,
     * transaction type and card type the amount screen gives that card.
     */
    private void useCardType(String title, int txnType, String cardType) {
        // All three stops run before the title changes, so the old tap is gone when the new card
        // type's screens open.
        stopScreenTimeOutThread();
        cancelTransaction();
        stopTapReadyCountDownTimer(false);
        transactionTitle = title;
        setTransactionTitle(title);
        setTransactionType(txnType);
        setCardType(cardType);
    }

    /**
     * EBT as its title: the fee and taxes EBT takes none of are dropped (EBTManager.getEBTFee);
     * EBT cash asks its cash back first, the others are tapped at once.
     */
    private void ebtOptionFlow(String title) {
        // Type 3 and card type EBT are set and the fee adjusted by EBTManager.getEBTFee. EBT cash
        // also sets txn code 9 before its cash-back screen, whose result 1 on request 11 then taps
        // the card.
        useCardType(title, 3, "EBT");
        EBTManager.getEBTFee(context, feeManager);
        if (title.equals("EBT CASH")) {
            setTxnCode(9);
            startActivityForResult(new Intent(context, UICashBackActivity.class), 11);
        } else {
            tapForCardType();
        }
    }

    /**
     * The card type's own screens done: this screen shows its title and amount, and the card is
     * tapped for it.
     */
    private void tapForCardType() {
        // Refreshes title and amount for the new title; any title ending in "REFUND", such as "EBT
        // REFUND", shows the amount bracketed. The tap then restarts.
        setToolBarTitle(transactionTitle);
        getAndUpdateAmountIntoTxtView(transactionTitle.endsWith("REFUND"), transactionTitle);
        retryCardTap();
    }

    /**
     * Fetches a token before opening the send-link screen; an empty or non-string answer shows a
     * toast and leaves the tap running. With a token the tap is cancelled, the button disabled and
     * the alternate payment engaged before request 1007.
     */
    private void sendLinkOptionFlow(){
        new SendLinkManager().getAuthToken(context,dao, response -> {
            if(response instanceof String){
                String tokenNo = (String) response;
                if(Utils.checkStringValue(tokenNo)){
                    stopScreenTimeOutThread();
                    disableTxnBtnOption("SEND-LINK");
                    cancelTransaction();
                    stopTapReadyCountDownTimer(false);
                    markAlternatePaymentEngaged();
                    Intent intent = new Intent(context, SendLinkActivity.class);
                    startActivityForResult(intent,1007);
                }else{
                    Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
                }
            }else{
                Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
            }
        });
    }
    /**
     * Like the send-link path, but the start time is stamped here and the alternate payment is
     * engaged later, once the portal URL has arrived and the hosted page opens.
     */
    private void enterCardOptionFlow(){
        new SendLinkManager().getAuthToken(context,dao, response -> {
            if(response instanceof String){
                String tokenNo = (String) response;
                if(Utils.checkStringValue(tokenNo)){
                    stopScreenTimeOutThread();
                    txnStartTime = System.currentTimeMillis();
                    disableTxnBtnOption("ENTER-CARD-HPP");
                    cancelTransaction();
                    stopTapReadyCountDownTimer(false);
                    enterCardOnHppOptionFlow(tokenNo);
                }else{
                    Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
                }
            }else{
                Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
            }
        });
    }
    /**
     * Builds the hosted-page request: the token, the device TPN as merchant id, the transaction
     * from the fee manager, a notification target from the portal base URL, the environment and
     * the receipt buttons from the Receipt row. Callbacks that arrive while the screen is stopped
     * or destroyed are parked in the view model for onResume instead of touching the UI.
     */
    private void enterCardOnHppOptionFlow(String tokenNo) {

        hppService = new HppService(UICardPresentScreen.this);
        HppData hppData = new HppData();
        hppData.setAccessToken(tokenNo);

        MerchantAuthentication merchantAuthentication = new MerchantAuthentication();
        String mid = getDeviceTPNNumber();
        merchantAuthentication.setMerchantId(mid);
        hppData.setMerchantAuthentication(merchantAuthentication);

        new NetworkCall().getPortalBaseUrl(context,dao, url->{
            String portalBaseUrl = (String) url;
            HppPayLoader hppPayLoader = new HppPayLoader();
            hppData.setTransactionRequest(hppPayLoader.getTransactionRequest(feeManager));

            hppData.setNotificationOption(hppPayLoader.getNotificationOption(portalBaseUrl));

            hppData.setEnvironment(hppPayLoader.getEnvironment());

            hppData.setReceiptOptions(hppPayLoader.getReceiptOptionButtonConfiguration(receipt));

            hppService.init(hppData);
            // Engaged only here, once the page is about to show; without a token this point is not
            // reached.
            markAlternatePaymentEngaged();
            hppService.showHppPage(new HPPTransactionListener() {
                @Override
                public void onShowProgress(boolean isShow) {
                    // While deferred only a hide request is honored, so no loader window opens on
                    // a stopped screen.
                    if (shouldDeferAlternateFlowCallback()) {
                        if (!isShow) {
                            dismissHppDialogLoaderIfShowing();
                        }
                    } else {
                        showHppPageLoader(isShow);
                    }
                }

                @Override
                public void onTransactionError(ErrorData errorData) {
                    Utils.logPrint('E',"errorResponse--" + new Gson().toJson(errorData));
                    String declineMsg = new HppPayLoader().formDeclineMessage(errorData);
                    // A deferred error is stored as a non-decline outcome, which onResume sends to
                    // qrCodeTxnFailed.
                    if (shouldDeferAlternateFlowCallback()) {
                        deferAlternateFlowOutcomeIfNeeded(declineMsg, false);
                        return;
                    }
                    qrCodeTxnFailed(declineMsg);
                }

                @Override
                public void onTransactionSuccess(ResultData responseData) {
                    Utils.logPrint('E',"responseData--" + new Gson().toJson(responseData));
                    // While deferred, the loader is closed first; the success is still stored
                    // and reported through handleHPPSuccessResponse.
                    if (shouldDeferAlternateFlowCallback()) {
                        dismissHppDialogLoaderIfShowing();
                    }
                    // A success is saved also while deferred; only the loader is handled first.
                    handleHPPSuccessResponse(responseData);
                }

                @Override
                public void onTransactionFailed(ResultData responseData) {
                    if (responseData != null) {
                        String responseMsg = responseData.getStatusMessage();
                        // A deferred failure is stored with the decline flag, with the tap-failure
                        // text when the status message is empty.
                        if (shouldDeferAlternateFlowCallback()) {
                            deferAlternateFlowOutcomeIfNeeded(
                                    !Utils.checkStringValue(responseMsg)
                                            ? getString(R.string.tap_trans_fail)
                                            : responseMsg,
                                    true);
                            return;
                        }
                        // A current failure records date, time, status "32" and the message,
                        // writes and clears the logs, then opens the decline page.
                        setDisplayMsg(responseMsg);
                        setRspMsg(responseMsg);
                        setCurrentDate(Utils.getCurrentDate());
                        setCurrentTime(Utils.getCurrentTime());
                        if (Utils.isLogRequired()) {
                            new TrackingManager().updateTxnLogSQL(context, logCatList.toString(),txnFlowLogList.toString(), database, dao);
                        }
                        setTransactionStatus("32", responseMsg);
                        clearLogs();
                        intentToDeclinePage(responseMsg);
                    }
                }
            });
        });
    }
    /**
     * Converts the hosted-page result into the D48 and receipt maps that insertTransaction reads,
     * so a hosted payment is saved along the same path as a tap. PMT is empty, so no partial
     * approval follows, and FEE comes from getFeeTagForHppTxn. The transaction id and response
     * "00" are set before the save.
     */
    private void handleHPPSuccessResponse(ResultData responseData) {
        RespData respData = responseData.getRespData();
        respData.getResponseCode();
        respData.getResponseMessage();
        String transactionReferenceId = respData.getTransactionReferenceId();
        String uid = respData.getTransactionId();
        respData.getTransactionType();
        String referenceNumber = respData.getTransactionNumber();
        String batchNumber = respData.getBatchNumber();
        String cardType = respData.getCardType();
        String cardNumberLast4Digits = respData.getCardLast4Digit();
        String amount = respData.getAmount();
        respData.getTips();
        respData.getCustomFee();
        respData.getFeeLabel();
        respData.getLocalTax();
        respData.getStateTax();
        respData.getlTaxLabel();
        respData.getgTaxLabel();
        respData.getTotalAmount();
        String approvalCode = respData.getResponseApprovalCode();
        respData.getCardPaymentMethod();
        respData.getCard();
        String r42Fee = respData.getFeeRemoved();
        String rrn = respData.getRrn();
        HashMap<String, String> d48HashMap = new HashMap<>();
        d48HashMap.put("RTX",approvalCode);
        d48HashMap.put("BAT",batchNumber);
        d48HashMap.put("UID",uid);
        d48HashMap.put("INV",referenceNumber);
        d48HashMap.put("BRD",cardType);
        d48HashMap.put("PMT","");
        d48HashMap.put("FEE",new TopTxnManager().getFeeTagForHppTxn(r42Fee));
        HashMap<String, String> receiptHashMap = new HashMap<>();
        receiptHashMap.put("f04",amount);
        receiptHashMap.put("f37",rrn);
        receiptHashMap.put("f38",transactionReferenceId);
        receiptHashMap.put("CT112",cardNumberLast4Digits);
        receiptHashMap.put("CT100",cardNumberLast4Digits);
        receiptHashMap.put("CT111","0");

        setTransactionID(uid);
        setRSPCode("00");
        setTransactionMode("4");
        insertTransaction(receiptHashMap, d48HashMap);
    }
    /**
     * Shows a new loader, or dismisses the current one.
     */
    private void showHppPageLoader(boolean isShow){
        if(isShow){
            hppDialogLoader= Utils.showLoader((Activity)context, "", context.getResources().getString(R.string.please_wait_msg));
        }else{
            dismissHppDialogLoaderIfShowing();
        }
    }

    /**
     * Dismiss errors are ignored and the field nulled, so later calls do nothing.
     */
    private void dismissHppDialogLoaderIfShowing() {
        if (hppDialogLoader != null && hppDialogLoader.isShowing()) {
            try {
                hppDialogLoader.dismiss();
            } catch (Exception ignored) {
            }
            hppDialogLoader = null;
        }
    }

    // HPP callbacks are deferred while the screen is destroyed or not yet started
    private boolean shouldDeferAlternateFlowCallback() {
        if (cardPresentUiStateViewModel == null) {
            return false;
        }
        // Without a view model nothing can be parked, so callbacks run at once. STARTED is not
        // reached between onStop and the next onStart.
        return isDestroyed() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Keeps one pending outcome in the view model and then dismisses the loader; a null message is
     * ignored.
     */
    private void deferAlternateFlowOutcomeIfNeeded(String message, boolean isDeclined) {
        if (message == null || cardPresentUiStateViewModel == null) {
            return;
        }
        cardPresentUiStateViewModel.setPendingAlternateFlowOutcome(message, isDeclined);
        dismissHppDialogLoaderIfShowing();
    }
    /**
     * Tells a pin-pad user that cash is not taken here; OK and the popup timeout both set
     * spinAcceptFlag back to true and close the page.
     */
    private void cashInfoDialog(){
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        int statusColorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);

        popUpDialog.setTitle(getResources().getString(R.string.info), getResources().getColor(R.color.white), statusColorCode);
        popUpDialog.setContent(getResources().getString(R.string.CASH_TXN_PINPAD_MSG), getResources().getColor(R.color.black), getResources().getColor(R.color.white), context.getResources().getDimension(com.intuit.sdp.R.dimen._10sdp));
        popUpDialog.setNeuButtonTxt(context.getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(statusColorCode);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setCancellable(false);

        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isAlive) {
                Utils.logPrint('I', "communicationStatus-cashInfoDialog");
                if (popUpDialog != null) popUpDialog.dissmissDialog();
                preference.putBoolean("spinAcceptFlag", true);
                closePage(1);
            }
        });

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                if (popUpDialog != null) popUpDialog.dissmissDialog();
                preference.putBoolean("spinAcceptFlag", true);
                closePage(1);

            }
        });

        popUpDialog.showPopUpDialog();
    }

    /**
     * The wallet flow. Only SALE and DEBIT SALE pay here, and only online with a paired device
     * alias; a refund opens the wallet void screen instead. A pin-pad slave first tells the spin
     * host that an alternate payment was chosen. Any exception closes the page with status "34".
     */
    private void sensePassOptionFlow() {
        try {
            stopScreenTimeOutThread();

            if (Utils.isLogRequired()) {
                logCatList.append("Action Selected alternate payments").append(", ");
                txnFlowLogList.append("Action Selected alternate payments").append(", ");
            }

            // Notify the SPIN host when running as a pin-pad slave
            if (Utils.isPinPadSlave(context)) {
                localSpinConnector.sendInterimResponse(activity,
                        getResources().getString(R.string.selected_alternate_payments));
            }

            Utils.logPrint('E', "Card transactionTitle: " + transactionTitle);

            if (transactionTitle.equalsIgnoreCase("SALE") ||
                    transactionTitle.equalsIgnoreCase("DEBIT SALE")) {

                if (Utils.isNetWorkConnected()) {
                    // The device alias stored in preferences is the pairing this flow needs; an
                    // empty value stops it with a toast.
                    boolean isValid = Utils.checkStringValue(preference.getString("sensePassDeviceAliasKey", ""));

                    if (isValid) {
                        cancelTransaction();
                        stopTapReadyCountDownTimer(false);
                        disableTxnBtnOption("WALLET");
                        setWalletMode(true);

                        SensePass pass = new SensePass();

                        // For fee types that depend on the method of payment, data that does not
                        // apply to the wallet is cleared first.
                        if (cardManager.isFeeTypeMop(feeManager)) {
                            pass.clearNonApplicableData();
                        }
                        markAlternatePaymentEngaged();

                        pass.openDialog(context, feeManager, dao, new SensePassCallback() {
                            @Override
                            public void status(Object object) {

                                // A non-integer status only clears the engaged field; the view
                                // model copy stays set.
                                if (object instanceof Integer) {
                                    int statusCode = (int) object;

                                    Utils.logPrint('I', "SP - status " + statusCode);

                                    // Results are handled in a background task: approved stores
                                    // the wallet row and goes to the result screens, timeout and
                                    // cancel decline with status "32", a network error stores the
                                    // row but closes with "34", and any other code closes the
                                    // page.
                                    new BackgroundDBTask(activity) {
                                        @Override
                                        public Object doInBackground() {
                                            // The amount text is refreshed on the main thread for
                                            // every status.
                                            runOnUiThread(() -> {
                                                getAndUpdateAmountIntoTxtView(false, transactionTitle);
                                            });

                                            if (statusCode == SensePassStatusCode.APPROVED.code) {
                                                playAudioTone(true);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                setWalletMode(true);
                                                insertWalletTxn();

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                moveToSignScreen();
                                                clearLogs();
                                            } else if (statusCode == SensePassStatusCode.TIMEOUT.code) {
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                setWalletMode(true);

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                setTransactionStatus("32","SensePass Transaction Timeout");
                                                openDeclineScreen();

                                                clearLogs();
                                            } else if (statusCode == SensePassStatusCode.CANCELED.code) {
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                setWalletMode(true);

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                setTransactionStatus("32","SensePass Transaction Cancelled");

                                                openDeclineScreen();

                                                if (Utils.isLogRequired()) {
                                                    clearLogs();
                                                }
                                            } else if (statusCode == SensePassStatusCode.NETWORK_ERROR.code) {
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());
                                                insertWalletTxn();

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                setTransactionStatus("34","Transaction Cancelled");

                                                runOnUiThread(() -> closePage(1));

                                                if (Utils.isLogRequired()) {
                                                    clearLogs();
                                                }
                                            } else {
                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                runOnUiThread(() -> closePage(1));

                                                if (Utils.isLogRequired()) {
                                                    clearLogs();
                                                }
                                            }

                                            return null;
                                        }

                                        @Override
                                        public void onPostExecute(Object object) {

                                        }
                                    }.execute();
                                }
                                else {
                                    isAlternatePaymentEngaged = false;
                                }
                            }
                        });
                    } else {
                        // Without a paired device a toast reports it and the tap stays active.
                        isAlternatePaymentEngaged = false;

                        try {
                            if (!activity.isFinishing()) {
                                Toast.makeText(activity,
                                        getResources().getString(R.string.device_not_paired),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Utils.logPrint('E', Utils.stackTraceToString(ex));
                        }
                    }
                } else {
                    Utils.showNetWorkNotAvailableAlert(context);
                }
            } else if ((transactionTitle.equalsIgnoreCase("REFUND") ||
                    transactionTitle.equalsIgnoreCase("DEBIT REFUND"))) {

                // A refund cancels the tap and opens the void screen without a network check.
                stopTapReadyCountDownTimer(false);
                cancelTransaction();
                openWalletVoidScreen();
            }
        } catch (Exception e) {
            setTransactionStatus("34", "Transaction Cancelled");
            closePage(1);
        }
    }

    /**
     * The Pago wallet's QR: a sale its gateway confirms (status 0) is stored and goes on as a wallet sale; any other
     * answer (cancel, timeout, failure) ends on the decline screen.
     */
    private void pagoOptionFlow() {
        stopScreenTimeOutThread();
        cancelTransaction();
        stopTapReadyCountDownTimer(false);
        disableTxnBtnOption("PAGO");
        setWalletMode(true);
        markAlternatePaymentEngaged();
        new PagoCrypto(context).openDialog(dao, feeManager, status -> new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                // A null or non-integer status also fails this test and declines.
                if (Integer.valueOf(0).equals(status)) {
                    insertWalletTxn();
                    moveToSignScreen();
                } else {
                    setTransactionStatus("32", "Pago Transaction Cancelled");
                    openDeclineScreen();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
            }
        }.execute());
    }

    private void validateTipForQRCode() {
        // A tip cannot be carried into a QR-code payment, so warn first
        if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalTipAmt())) {
            showWarningAlert();
        } else {
            qrCodeOptionFlow();
        }
    }

    /**
     * OK and the popup timeout clear the tip and continue to the QR flow; cancel goes through the
     * abort logic.
     */
    private void showWarningAlert() {
        if (Utils.isLogRequired()) {
            logCatList.append("Opening tip warning alert").append(", ");
            txnFlowLogList.append("Opening tip warning alert").append(", ");
        }

        PopUpDialog dialog = new PopUpDialog(this);
        int primaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        // Sets a shared Utils flag before the dialog shows.
        Utils.isTipBackButtonenabled = true;

        dialog.setTitle(getResources().getString(R.string.warning),
                getResources().getColor(R.color.white), primaryColor);
        dialog.setContent(getResources().getString(R.string.ignoring_tip),
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.ok),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.cancel),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.setAlertBackgroundColor(primaryColor);
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        dialog.setCancellable(false);

        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean result) {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Alert timeout").append(", ");
                    txnFlowLogList.append("Action ").append("Alert timeout").append(", ");
                }
                // A timeout is handled like OK: the tip is dropped and the QR flow starts.
                BreakUpManager.getInstance().clearTipData();
                qrCodeOptionFlow();
            }
        });

        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("OK").append(", ");
                    txnFlowLogList.append("Action ").append("OK").append(", ");
                }
                BreakUpManager.getInstance().clearTipData();
                qrCodeOptionFlow();
            }

            @Override
            public void onNegativeButtonClicked() {
                if (Utils.isLogRequired()) {
                    logCatList.append("Action ").append("Cancel").append(", ");
                    txnFlowLogList.append("Action ").append("Cancel").append(", ");
                }
                // Cancel asks whether to abort, or closes at once when no transaction runs.
                checkAndShowAbortDialog();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });

        dialog.showPopUpDialog();
    }

    /**
     * Requests a QR link; answers are posted to the main thread and dropped once the screen is
     * closing. A link opens the QR dialog and engages the alternate payment. A "CANCEL" string
     * declines with status "32", any other string declines with the timeout text, a StatusData
     * with code "200" is saved, and other answers fail through qrCodeTxnFailed. Without network
     * only the alert shows.
     */
    private void qrCodeOptionFlow() {
        try {
            stopScreenTimeOutThread();

            if (Utils.isNetWorkConnected()) {
                disableTxnBtnOption("QR-CODE");
                cancelTransaction();
                stopTapReadyCountDownTimer(false);

                // The transaction start time is stamped before the QR request.
                txnStartTime = System.currentTimeMillis();

                QrCodeManager qrCodeManager = new QrCodeManager();
                qrCodeManager.getQrCodeWebserviceCall(context, feeManager, dao, new StatusCallBack() {
                    @Override
                    public void getStatus(Object object) {
                        runOnUiThread(() -> {
                            if (!isCardPresentInteractionAllowed()) {
                                return;
                            }

                            if (object instanceof QRData) {
                                QRData data = (QRData) object;
                                // The dialog takes its lifetime from the server's timer value.
                                int android_timeOut = data.getTimerValue();
                                String qrLink = data.getQrTxnLink();

                                if (Utils.checkStringValue(qrLink)) {
                                    markAlternatePaymentEngaged();
                                    qrCodeManager.openQrCodeDialog(context, qrLink, android_timeOut, dao, object1 -> {
                                        if (!isCardPresentInteractionAllowed()) {
                                            return;
                                        }

                                        if (object1 instanceof String) {
                                            if (((String) object1).equalsIgnoreCase("CANCEL")) {
                                                BaseActivity.setDisplayMsg(getString(R.string.txn_was_canceled));
                                                BaseActivity.setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                setTransactionStatus("32","QR-Code Transaction Canceled");
                                                openDeclineScreen();

                                            } else {
                                                // This branch sets no status code; the response code
                                                // stays as it was.
                                                BaseActivity.setDisplayMsg(getString(R.string.time_out));
                                                BaseActivity.setRspMsg(Utils.getEnStringResource(context, R.string.time_out));
                                                playAudioTone(false);
                                                setCurrentDate(Utils.getCurrentDate());
                                                setCurrentTime(Utils.getCurrentTime());

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                openDeclineScreen();
                                            }

                                            clearLogs();
                                        }
                                        else if (object1 instanceof StatusData) {
                                            StatusData statusData = (StatusData) object1;
                                            String rspCode = statusData.getResponseCode();

                                            // Success is response code "200" in the status data.
                                            if (Utils.checkStringValue(rspCode) &&
                                                    rspCode.equalsIgnoreCase("200")) {

                                                playAudioTone(true);
                                                BaseActivity.setQRCodeMode(true);

                                                // Saved on its own executor; the result screens
                                                // follow from there.
                                                insertTransactionForQRCode(statusData);

                                                if (Utils.isLogRequired()) {
                                                    new TrackingManager().updateTxnLogSQL(context,
                                                            logCatList.toString(),
                                                            txnFlowLogList.toString(), database, dao);
                                                }

                                                clearLogs();

                                            } else {
                                                String errMsg = statusData.getErrResponseMessage();
                                                if (Utils.checkStringValue(errMsg)) {
                                                    qrCodeTxnFailed(errMsg);
                                                } else {
                                                    qrCodeTxnFailed("Transaction Failed");
                                                }
                                            }
                                        } else {
                                            qrCodeTxnFailed("Transaction Failed");
                                        }
                                    });
                                } else {
                                    qrCodeTxnFailed("Unable to process QR Code");
                                }
                            } else if (object instanceof String) {
                                // A "NO-INTERNET" answer shows the network alert; any other string
                                // only shows a toast.
                                if (((String) object).equalsIgnoreCase("NO-INTERNET")) {
                                    Utils.showNetWorkNotAvailableAlert(context);
                                } else {
                                    Toast.makeText(context,
                                            context.getResources().getString(R.string.could_not_init_txn),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else if (object instanceof QRErrorData) {
                                QRErrorData errorData = (QRErrorData) object;
                                qrCodeTxnFailed("Unable to process QR Code" + "\n" +
                                        errorData.getErrorMessage());
                            } else {
                                qrCodeTxnFailed("Unable to process QR Code");
                            }
                        });
                    }
                });
            } else {
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } catch (Exception e) {
            setTransactionStatus("34", "Transaction Cancelled");
            closePage(1);
        }
    }

    /**
     * Posts the decline route to the main thread, so the background flows can call it.
     */
    private void openDeclineScreen() {
        runOnUiThread(() -> sendTransactionResponse(false, false));
    }

    /**
     * Cancels the tap and opens the cash screen with the amount to collect. With fee type "3" the
     * DTI discount on the actual amount is subtracted from the total: a total of 10.40 with a 0.40
     * discount gives 10.00. Other fee types use the total without fee. The amount goes without
     * dollar sign, and request 1006 retries the tap on result 0.
     */
    private void cashOptionFlow() {

        stopScreenTimeOutThread();
        cancelTransaction();
        stopTapReadyCountDownTimer(false);

        logCatList.append("Action ").append("CashPayment").append(", ");
        txnFlowLogList.append("Action ").append("CashPayment").append(", ");

        String cashAmt = "";
        if (feeManager.getFeeType().equalsIgnoreCase("3")) {
            setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
            double discAmt = feeManager.getCalculatedDTIDisc(Utils.getDoubleValue(getActualAmount()));
            setDiscValue(BreakUpManager.getInstance().prepareDisplayAmount(discAmt));
            double actualTxnAmt = Utils.getDoubleValue(getSummedAmount()) - discAmt;
            cashAmt = BreakUpManager.getInstance().prepareDisplayAmount(actualTxnAmt);
        } else {
            cashAmt = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee());
        }

        if (Utils.checkStringValue(cashAmt)) {
            cashAmt = Utils.getAmountWithoutDollarSign(cashAmt);
        } else {
            cashAmt = "";
        }

        // Passing Local-Tax, State-Tax amount to cash activity
        setLocalTaxForCash(getLocalTax());
        setStateTaxForCash(getStateTax());

        Intent cashIntent = new Intent(this, CashActivity.class);
        cashIntent.putExtra("cashAmount", cashAmt);
        cashIntent.putExtra("CardEntryPage", "CardEntryPage");
        startActivityForResult(cashIntent, 1006);
    }

    /**
     * Saves a QR-code result as a local Transaction on a new single-thread executor.
     * moveToSignScreen() runs on that executor once the row is written.
     */
    private void insertTransactionForQRCode(StatusData statusData) {
        // Amounts arrive in hundredths: "1050" becomes 10.5 before formatting. The row is marked
        // uploaded, unlike the tap path, and the card's last four digits serve as the masked PAN.
        // The batch is normalized and updated before the row and validated after it.
        ExecutorService qrExecutor = Executors.newSingleThreadExecutor();
        qrExecutor.execute(new Runnable() {
            @Override
            public void run() {
                statusData.getResponseCode();
                String transMessage = statusData.getResponseMessage();
                String transactionReferenceId = statusData.getTransactionReferenceId();
                String transactionId = statusData.getTransactionId();
                String invoiceNumber = statusData.getTransactionNumber();
                statusData.getTransactionType();
                String inputBatchNumber = statusData.getBatchNumber();
                String cardType = statusData.getCardType();
                String cardMaskPan = statusData.getCardLast4Digit();
                String approvalCode = statusData.getResponseApprovalCode();
                String rrnNumber = statusData.getRRN();


                double totalAmountD = Utils.getDoubleValue(statusData.getTotalAmount());
                totalAmountD = totalAmountD / 100;
                String total = BreakUpManager.getInstance().prepareDisplayAmount(totalAmountD);


                double actualAmountD = Utils.getDoubleValue(statusData.getAmount());
                actualAmountD = actualAmountD / 100;
                String actualAmount = BreakUpManager.getInstance().prepareDisplayAmount(actualAmountD);

                double tipsD = Utils.getDoubleValue(statusData.getTips());
                tipsD = tipsD / 100;
                String tips = BreakUpManager.getInstance().prepareDisplayAmount(tipsD);



                double customFeeD = Utils.getDoubleValue(statusData.getCustomFee());
                customFeeD = customFeeD / 100;
                String customFee = BreakUpManager.getInstance().prepareDisplayAmount(customFeeD);

                String batchNo = getFormattedBatchNumber(inputBatchNumber);
                CheckBatchNumber checkBatchNumber = new CheckBatchNumber(context, dao, batchNo);
                checkBatchNumber.updateBatchNumber();

                txnEndTime = System.currentTimeMillis();
                 String feeTypes = feeManager.getFeeType();
                //set values to base model
                setCardType(cardType);
                setDisplayMsg(approvalCode);
                setRspMsg(approvalCode);
                setTxnId(transactionId);
                setRRNCode(rrnNumber);
                setAppCode(transactionReferenceId);
                setFeeMode(feeTypes);
                setInvoiceNumber(invoiceNumber);
                setCardMaskPan(cardMaskPan);
                setCardLast4digits(cardMaskPan);
                setTransactionMode("3");
                setCurrentDate(Utils.getCurrentDate());
                setCurrentTime(Utils.getCurrentTime());
                setSummedAmount(total);
                setActualAmount(actualAmount);
                setTipAmount(tips);
                setFeeAmount(customFee);
                setCustomFeeLabel("Fee");
                // These replace the approval code set as display and response text above.
                setDisplayMsg(transMessage);
                setRspMsg(transMessage);
                setRSPCode("00");

                if (Utils.isValidAmount(tips)) {
                    setTipLine("0");
                }
                // REFUND and unknown titles get type 1, the two debit titles type 2.
                if (transactionTitle.equalsIgnoreCase("REFUND")) {
                    setTransactionType(1);
                } else if (transactionTitle.equalsIgnoreCase("DEBIT REFUND")) {
                    setTransactionType(2);
                } else if (transactionTitle.equalsIgnoreCase("DEBIT SALE")) {
                    setTransactionType(2);
                } else {
                    setTransactionType(1);
                }
                List<Transaction> transactions = new ArrayList<>();
                Transaction transaction = new Transaction();

                transaction.setCardMaskPan(BaseActivity.getCardMaskPan());
                transaction.setCardType(BaseActivity.getCardType());
                transaction.setAmount(BaseActivity.getActualAmount());
                transaction.setSumAmount(BaseActivity.getSummedAmount());
                transaction.setTipAmount(BaseActivity.getTipAmount());
                transaction.setFeeAmount(BaseActivity.getFeeAmount());
                transaction.setFeeLabel(BaseActivity.getFeeLabel());
                transaction.setFeeMode(feeTypes);

                if (feeManager.getFeeType().equals("1")) {
                    transaction.setCustomFee(customFee);
                } else {
                    transaction.setCustomFee("");
                }

                if (feeManager.getFeeType().equals("2")) {
                    transaction.setSurCharge(customFee);
                } else {
                    transaction.setSurCharge("");
                }

                if (feeManager.getFeeType().equals("3")) {
                    transaction.setDTI(customFee);
                } else {
                    transaction.setDTI("");
                }
                transaction.setTxnId(transactionId);

                transaction.setBatchNumber(batchNo);
                transaction.setPerformedBy(BaseActivity.getPerformedBy());

                transaction.setTxnType(BaseActivity.getTransactionType());
                transaction.setTxnDateTime(BaseActivity.getCurrentDate() + " " + BaseActivity.getCurrentTime());
                transaction.setTxnStartTime(txnStartTime);
                transaction.setTxnEndTime(txnEndTime);
                transaction.setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(getTxnCode()));


                transaction.setTransactionMode("3");
                transaction.setAid(transactionReferenceId);
                transaction.setApplication_name("");
                transaction.setResponseCode(BaseActivity.getRSPCode());
                transaction.setInvoice(invoiceNumber);
                transaction.setAppCode(transactionReferenceId);
                transaction.setLocalResponse(0);
                transaction.setPreAuthTransaction(transactionTitle.equalsIgnoreCase("PRE-AUTH"));
                transaction.setLocalTransaction(Utils.isLocalTransaction(transactionTitle));
                transaction.setVoided(false);
                transaction.setTransactionUploaded(true);
                transaction.setRrnCode(rrnNumber);
                transaction.setNetworkMode(new ConnectivityListener().getConnectivityInstance(context));
                transaction.setTagLabel1(BaseActivity.getTagLabel1());
                transaction.setTagValue1(BaseActivity.getTagValue1());
                transaction.setTagLabel2(BaseActivity.getTagLabel2());
                transaction.setTagValue2(BaseActivity.getTagValue2());
                transaction.setTagLabel3(BaseActivity.getTagLabel3());
                transaction.setTagValue3(BaseActivity.getTagValue3());
                // Sale and ticket rows are flagged as tip-adjusted.
                if(transactionTitle.equalsIgnoreCase("SALE") || transactionTitle.equalsIgnoreCase("TICKET")){
                    transaction.setISOTipAdjusted(true);
                    transaction.setTipAdjustTxnStatus(true);
                }
                if(transactionTitle.equalsIgnoreCase("PRE-AUTH")){
                    BaseActivity.setProfileId(CardEntryManager.getInstance().getProfileIDFromPos(feeManager));
                    BaseActivity.setProfileName(CardEntryManager.getInstance().getProfileNameFromPos(feeManager));
                    transaction.setProfileId(CardEntryManager.getInstance().getProfileIDFromPos(feeManager));
                    transaction.setProfileName(CardEntryManager.getInstance().getProfileNameFromPos(feeManager));
                }
                transaction.setTxnIntegMode(8);
                /* Spin integration part */
                if(BaseActivity.getSpinMode()){
                    // Integration mode as in insertTxn: 2 with a spin reference, 1 for spin type
                    // "1"; there is no pin-pad case here.
                    if(!BaseActivity.getPinPadMode() && Utils.checkStringValue(BaseActivity.getSpinRefId())){
                        transaction.setTxnIntegMode(2);
                        if(Utils.checkStringValue(BaseActivity.getSpinType()) && BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            transaction.setTxnIntegMode(1);
                        }
                        transaction.setSpinRefId(BaseActivity.getSpinRefId());
                    }
                }
                transactions.add(transaction);
                // The invoice row is written before the transaction row.
                insertInvoice();

                if (dao != null) {
                    dao.insertAll(transactions);
                }
                checkBatchNumber.validateBatchNumber();
                // moveToSignScreen runs on this executor thread; the screens it opens are posted
                // to the main thread.
                moveToSignScreen();
            }
        });
        // Shutdown after submitting lets the task finish and ends the thread afterwards.
        qrExecutor.shutdown();

    }

    /**
     * Shared failure end for QR and hosted payments: stores message, date and time with status
     * "32", writes the logs when required, routes the decline and clears the logs.
     */
    private void qrCodeTxnFailed(String statusMessage) {
        setDisplayMsg(statusMessage);
        setRspMsg(statusMessage);
        playAudioTone(false);
        setCurrentDate(Utils.getCurrentDate());
        setCurrentTime(Utils.getCurrentTime());
       if(Utils.isLogRequired()) new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        //end log
        setTransactionStatus("32", statusMessage);
        openDeclineScreen();
        clearLogs();
    }

    /**
     * Saves a wallet payment from the shared state. txnData is framed by BLFrameTxn except for the
     * method named "PAGO", where it stays null, and start and end times are stored as 0. The
     * device alias comes from preferences, the provider's confirmation fields from the shared
     * wallet state.
     */
    public void insertWalletTxn() {

        Utils.logPrint('I', "insertTxn");
        String actualAmountTemp = Utils.getAmountWithoutDollarSign(getActualAmount());
        String sumWithTips = Utils.getAmountWithoutDollarSign(getSummedAmount());
        String tipAmountTemp = Utils.getAmountWithoutDollarSign(getTipAmount());
        Utils.getAmountWithoutDollarSign(getFeeAmount());
        String txnData = null;
        if(!(getWalletPaymentMethod().equalsIgnoreCase("PAGO"))){
            txnData = BLTransaction.BLFrameTxn(sumWithTips, dao, txnCount);
        }
        setTransactionTitle(transactionTitle);
        WalletTransaction transaction = new WalletTransaction();
        transaction.setAmount(actualAmountTemp);
        transaction.setSumAmount(sumWithTips);
        transaction.setTxnData(txnData);
        transaction.setResponseCode(this.getRSPCode());
        transaction.setTransactionTitle(this.transactionTitle);
        transaction.setVoided(false);
        transaction.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
        transaction.setTxnStartTime(0L);
        transaction.setTxnEndTime(0L);
        transaction.setTpn(preference.getString("tpn", ""));
        transaction.setDiscount("");
        transaction.setDiscountLabel("");
        transaction.setTransactionType("WALLET");
        transaction.setDestType(getWalletPaymentMethod());
        transaction.setPinpad(Utils.isPinPadSlave(context));
        transaction.setSpin(getSpinMode());

        transaction.setTagLabel1(getTagLabel1());
        transaction.setTagValue1(getTagValue1());
        transaction.setTagLabel2(getTagLabel2());
        transaction.setTagValue2(getTagValue2());
        transaction.setTagLabel3(getTagLabel3());
        transaction.setTagValue3(getTagValue3());
        transaction.setTipAmount(tipAmountTemp);
        transaction.setTransactionUploaded(false);
        transaction.setNetworkMode(BaseActivity.getNetWorkMode());
        transaction.setWalletMode(isWalletMode());
        transaction.setWalletTransactionNumber(getWalletPaymentTxnNumber());
        transaction.setWalletPaymentMethod(getWalletPaymentMethod());
        transaction.setWalletTxnData(getWalletTxnData());
        transaction.setWalletConfirmationId(getWalletTxnConfirmationID());
        transaction.setDeviceId(preference.getString("sensePassDeviceAliasKey", ""));
        transaction.setPagoWalletFlashMessage(getPagoWalletFlashMessage());
        transaction.setPagoCommittedTransactionId(getPagoCommittedTransactionId());
        transaction.setPagoMerchantTransactionId(getPagoMerchantTransactionId());
        transaction.setPagoConfirmationCode(getPagoConfirmationCode());
        if (dao != null) {
            this.dao.insertWalletTxn(transaction);
        }
        Utils.logPrint('I', "wallet txn inserted");
    }
    /**
     * Writes the logs before the void screen opens and clears them after; request 2 closes this
     * page on result 0 or 1.
     */
    private void openWalletVoidScreen() {
        uploadLogsToDB();
        Intent intent = new Intent(context, UIVoidWalletScreen.class);
        startActivityForResult(intent, 2);
        clearLogs();
    }
    private void setAlphaToView(boolean isEnabled, View view, float alpha) {
        view.setAlpha(alpha);
        view.setClickable(isEnabled);
        view.setFocusable(isEnabled);
        view.setLongClickable(isEnabled);
        view.setEnabled(isEnabled);
    }

    /**
     * Writes the logs, resets debit and EBT refund titles to "REFUND" in the shared state, and
     * returns resultCode with an empty Intent.
     */
    private void closePage(int resultCode) {
        uploadLogsToDB();
        if (getTransactionTitle().equalsIgnoreCase("DEBIT REFUND") || getTransactionTitle().equalsIgnoreCase("EBT REFUND")) {
            setTransactionTitle("REFUND");
        }
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        if (isChangingConfigurations()) {
            // Config change (like rotation) - only dismiss the dialog.
            dismissHppDialogLoaderIfShowing();
        } else {
            // On a real finish the SoftPOS transaction is cancelled before the view model's tap
            // state is cleared.
            cancelTransaction();
            // Fully finishing - clear tap flow state
            if (cardPresentUiStateViewModel != null) {
                cardPresentUiStateViewModel.clearTapFlowState();
            }
        }
        super.onDestroy();
    }

    /**
     * Back does nothing while close is disabled, as during initialization and card reading.
     */
    @Override
    public void onBackPressed() {
        if (closeImageView.isEnabled()) {
            checkAndShowAbortDialog();
        }
    }

    /**
     * Opens a colored section header in both logs.
     */
    private void logActivityName() {
        logCatList.append("<br><b><span style=\"color: #46A748\";>" + "[CardEntryScreen]" + "</span></b><br>");
        txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>" + "[CardEntryScreen]" + "</span></b><br>");
    }

    /**
     * Appends the message with a ", " separator to both logs.
     */
    private void logEvents(String message) {
        logCatList.append(message).append(", ");
        txnFlowLogList.append(message).append(", ");
    }

    /**
     * Writes the logs without checking Utils.isLogRequired, unlike updateTxnLogs, then clears
     * them.
     */
    private void uploadLogsToDB() {
            new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            clearLogs();
    }

    /**
     * Prefixes the error with an HTML header such as "[TopTimeOut]".
     */
    private void updateLogs(String scanner, String errorLog){
        logCatList.append(scanner).append(errorLog).append(", ");
        txnFlowLogList.append(scanner).append(errorLog).append(", ");
    }
    /**
     * Empties both static logs in place, so every holder of them sees the cleared text; empty
     * builders are left untouched.
     */
    public static void clearLogs(){
        if (logCatList != null && logCatList.length() > 0) {
            logCatList.delete(0, logCatList.length());
        }
        if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
            txnFlowLogList.delete(0, txnFlowLogList.length());
        }
    }
    /**
     * Delegates error printing to a throwaway CardTapManager.
     */
    private void printSoftPosErrorLogs(String displayMessage, SoftPosError softPosError) {
        CardTapManager cardTapManager = new CardTapManager();
        cardTapManager.printSoftPosError(displayMessage, softPosError);
    }

    /**
     * Screen timeout from ScreenTimeOut: logs it and closes the page with status "33".
     */
    @Override
    public void timeOut() {
        updateLogs("<br><b><span style=\"color: #46A748\";>" + "[CardEntryScreen]" + "</span></b><br>", "Screen timeout");
        setTransactionStatus("33", "Screen Timeout");
        closePage(1);

    }

    /**
     * Stops the timeout if one was ever started.
     */
    public void stopScreenTimeOutThread() {
        if (screenTimeOut != null) {
            screenTimeOut.stopScreenTimeOutThread();
        }
    }

    /**
     * Reuses one ScreenTimeOut and restarts it with SCREEN_TIME_OUT, reporting to timeOut().
     */
    private void startScreenTimeOutThread() {
        if (screenTimeOut == null) {
            screenTimeOut = new ScreenTimeOut();
        }
        screenTimeOut.startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);
    }

    /**
     * Pairs a status code with its message, as "34" with "Transaction Cancelled" when the user
     * closes.
     */
    private void setTransactionStatus(String status, String message) {
        setRSPCode(status);
        setDisplayMsg(message);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected boolean supportsTabletRotatableLayouts() {
        // Allow this activity to rotate on tablets.
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * BtnClickListener entry; same lookup and bounds check as the TxnBtnUIListener set in
     * setUpTxnOptionsBtnLayout.
     */
    @Override
    public void onBtnClicked(OptionsFragment optionsFragment, int btnPosition) {
        ArrayList<BtnOptions> btnOptionsArrayList = null;
        if (optionsFragment != null) {
            btnOptionsArrayList = optionsFragment.getBtnOptionsArrayList();
        } else {
            if (txnBtnOptions != null) {
                btnOptionsArrayList = txnBtnOptions.getBtnOptionsForUi();
            }
        }

        if (btnOptionsArrayList != null &&
                btnPosition >= 0 && btnPosition < btnOptionsArrayList.size()) {
            String tag = btnOptionsArrayList.get(btnPosition).getTag();
            Utils.logPrint('E', "OptionsTag:" + tag);

            selectTxnOption(tag);
        }
    }

}
