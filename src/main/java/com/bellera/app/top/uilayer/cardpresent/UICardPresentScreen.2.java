package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelriren.softpos.SoftPosService;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.interfaces.CheckPOSServiceListener;
import com.pelriren.softpos.results.SoftPosError;
import com.bellera.app.top.R;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Misc;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.tap_on_phone.host_config.TopTxn;
import com.bellera.app.top.business.tap_on_phone.host_config.TopTxnManager;
import com.bellera.app.top.business.webservice.CertificateFetcher;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapManager;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapReadyListener;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.utility.CertificateStorageUtil;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

    private AppCompatTextView textViewClose, toolBarTitleTxt, amountTxt;
    private AppCompatImageView placeHolderImg, closeImageView, gifLoaderImg;
    private Activity activity;
    private DAO dao;
    private Context context;
    private SoftPosService softPosService = null;
    private String summedAmount = "";
    private String transactionTitle = "";
    private boolean isOnSpinModeCreditSale = false;
    private long txnLimit = 0;
    private int transactionTimeOut = 0;
    private CommonAppPreference preference;

    int txnCount = 0;
    private ScreenTimer screenTimer;
    private DeviceProfile deviceProfile = null;
    private DeviceDetails deviceDetails = null;
    private BatchNumber batchNumber = null;
    private TransactionInfo transactionInfo = null;
    private boolean isAlternatePaymentEngaged = false;
    private Receipt receipt = null;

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

    private void checkAndAdaptToTransactionMode() {

        setTransactionType(1);
        transactionTitle = getTransactionTitle();
        isOnSpinModeCreditSale = isOnSpinModeCreditSale();

        setToolBarTitle(transactionTitle);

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

    public void getRoomData() {

        new BackgroundDBTask(activity) {

            @Override
            public Object doInBackground() {

                Constants.bitmap = null;

                ScreenTimer screenTimer = dao.getScreenTimer();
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
                        txnLimit = Long.parseLong(txnLimitStr);
                        Utils.logPrint('E', "txnLimit--" + txnLimit);
                    }
                }

                if (transactionTitle.equalsIgnoreCase("TICKET")) {
                    getTransactionDetailsFromPreAuth();
                }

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

                    if (Utils.checkStringValue(deviceDetails.deviceModelName)) {
                        deviceModel = deviceDetails.deviceModelName;
                    } else {
                        deviceModel = BaseActivity.getDeviceModelInfo();
                    }

                    if (Utils.checkStringValue(deviceModel)) {
                        BaseActivity.setDeviceModelInfo(deviceModel);
                    }
                }

                checkTransactionLimit(txnLimit);
            }
        }.execute();
    }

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

    private void handleSSLErrorAndRetry(CardTapManager cardTapManager, String errorMsg) {

        String DOMAIN_NAME = CertificateStorageUtil.resolveDomainByBuildMode();
        CertificateFetcher.fetchCertificatePin("https://"+DOMAIN_NAME, (pin, cert) -> {

            try {
                // Validate inputs and store certificate
                if (cert != null && pin != null) {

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
                                showErrorLayout(getString(R.string.secure_connection_could_not_be_established_please_restart_the_app), true, true);
                            });
                        } catch (Exception certException) {
                            handleSSLCertStorageError(DOMAIN_NAME, certException.getMessage(), errorMsg);
                        }

                    } catch (Exception pinException) {
                        handleSSLCertStorageError(DOMAIN_NAME, pinException.getMessage(), errorMsg);
                    }
                } else {
                    Utils.logPrint('I', DOMAIN_NAME + "ssl certificate or pin are null:::");
                    updateLogs("<br><b><span style=\"color: #ED1B24\";>[TopRegistration]</span></b><br>", errorMsg);
                    runOnUiThread(() -> showErrorLayout(errorMsg, true, false));

                }

            } catch (Exception outerException) {
                handleSSLCertStorageError(DOMAIN_NAME, outerException.getMessage(), errorMsg);
            }
        });
    }

    private void handleSSLCertStorageError(String domain, String errorDetail, String originalErrorMsg) {
        Utils.logPrint('E', "Error storing certificate for " + domain + ": " + errorDetail);
        AsosManager.getInstance().sendSSLAlert(context , dao,"SSL Failure","SSL Certificate generation failed while initializing soft pos");
        runOnUiThread(() -> showErrorLayout(originalErrorMsg, true, false));
    }

    private void showOnReadyForTap(SoftPosService softPosService) {

        runOnUiThread(() -> {

            stopScreenTimeOutThread();
            onReadyToTap();
        });

        checkPosService(softPosService);
    }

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

                    CardTapManager cardTapManager = new CardTapManager();
                    cardTapManager.printSoftPosError("NFC--checkPOSServiceError--", softPosError);

                    String softPosErrorMsg = cardTapManager.getSoftPosErrorMessage(softPosError);
                    updateLogs("<br><b><span style=\"color: #ED1B24\";>[CheckPosService]</span></b><br>", softPosErrorMsg);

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

    private void onPosServiceCheckFailed(String errorMessage) {

        runOnUiThread(() -> {

            enableCloseButton(true);

            setSoftPosService(null);
            showErrorLayout(errorMessage, true, true);
        });

    }

    private void initiateTransaction(SoftPosService softPosService) {

        this.softPosService = softPosService;

        TopTxnManager transactionManager = new TopTxnManager();
        TopTxn topTxn = transactionManager.getCustomMessage(transactionTitle);

        long amtValue = topTxn.getTxnAmount();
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

}
