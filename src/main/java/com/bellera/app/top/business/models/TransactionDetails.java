package com.bellera.app.top.business.models;

import android.content.Context;

import com.pelriren.softpos.SoftPosService;
import com.bellera.app.top.business.models.send_link.invoices.LinkInvoice;
import com.bellera.app.top.utility.Constants;

import java.util.ArrayList;

public class TransactionDetails {
    int Txn_Code;
    private String Ac;

    private boolean userChoiceCardSelected;

    //flags
    private boolean navigation = false;
    private boolean giftMode = false;
    private boolean walletMode = false;
    private boolean qrCodeMode = false;
    boolean spinMode = false;
    private boolean isFeeRemovedByMerchant = false;
    private boolean isTaxRemovedByMerchant = false;
    private boolean swipeEnabled = false;
    private boolean chipEnabled = false;
    private boolean tapEnabled = false;
    private boolean cashBackEnabled = false;
    private boolean manualEntry = false;
    boolean pinPadMode;
    private boolean feeEnabledFromStream;

    String navigationFrom;

    private String txnIdFlag;
    private String L3Flag;

    //Result
    String rspMsg;
    private String revRequest;

    String displayMsg;
    String approvedAmnt;

    //Setting Mode
    private String isoLogoURL;

    //New Fee Fields
    private String baseFee;
    private String tipFee;
    private String localTaxFee;
    private String stateTaxFee;
    private String tipAdjustedAmount;
    private String appliedFeeForDisclaimer;

    private String stateTaxForCash;
    private String localTaxForCash;

    private String totalCashAmount;
    private String cardTotalAmount;
    private String msrpLabel;
    private String msrpAmount;

    private boolean itemsListPrintEnabled;
    private ArrayList<ItemsListItem> itemsListItems;
    private ItemsListItem totalItemsAmount;

    private String trueCashDisFeeAmount;
    private String cashDiscAmount;

    //Gift Setting Mode
    private String giftModeName;
    private String giftAuthId;
    private boolean giftAuthEnabled;
    private String giftButtonActionName;

    private String stateTax;
    private String localTax;
    private String stateTaxLabel;
    private String localTaxLabel;
    String feeMode;
    String feeLabel;

    int cardPresent;
    int fallback;

    private String email;
    private String mobile;

    String pin_ksn;
    String pin;
    String emv_F55;
    String aid;
    String tvr;
    String tsi;
    String tc;
    int txnType;
    String application_name;

    private String balanceAmnt;
    private String ebtCashBalance;

    private String pagoWalletFlashMessage;
    private String pagoConfirmationCode;
    private String pagoMerchantTransactionId;
    private String pagoCommittedTransactionId;

    // PROMOTIONS
    private String promoId;
    private String promoDetailsId;
    private String promoTitle;
    private String promoMsg;
    private String promoUrl;

    //App Track
    private String appTrackLogId;
    private long txnStartTime;
    private long txnEndTime;

    private boolean isCustomTipAdded;
    private double tipPercentSelected;
    private DeviceInfo deviceInfo = new DeviceInfo();

    String summedAmount;
    String transactionMode = Constants.SWIPE_MODE;
    String taxMode = "1";

    String RRNCode = "";
    String RRNofPreAuth;
    String RSPCode = "";
    String ProcessingCode = "";

    String transactionID = "000001";
    String performedBy = "";
    String batchNumber = "000001";
    String transactionTitle = "SALE";

    private boolean unMaskedPanNeeded = false;
    private String unMaskedPan = null;

    private Context mContext;
    boolean pinPadEnabled;
    String printOption;
    int reversal;

    private String PinModeFromParam;
    String pinMode = "0";

    String cashAdvance;

    String menu_Password;
    String appCode = "";
    int traceNum;
    String amount;
    String dueAmnt;
    String currentDate;
    String currentTime;
    String cardMaskPan;
    String cardExpiryDate;
    private String oldCardMaskPan;

    String cardHolderDataToken;
    String invoiceNumber;
    String invoiceNumberOfPreAuth;
    String tipLine = "0";
    String discLabel;
    String discValue;

    String signatureFilePath;
    char printCopyCode = '\u0001';

    //Header Lines
    private String header1;
    private String header2;
    private String header3;
    private String header4;

    String hName = "ExampleHost";

    // *********Card Details*********///
    private String encryptPan;
    private String encryptTrack2;
    private String kSNPan;
    private String kSNTrack2;

    String Track2;

    String CVV;
    String cardLast4digits;
    String cardAddress;
    String cardZipcode;
    String cardType;

    //Signature Line
    String signatureBitmapName = "signature.bmp";
    String signatureLine = "1";

    boolean reversalProcess;

    String tipAmount;

    String profileId;
    String profileName;

    String condition_code;

    String txn_card_type;

    //Spin
    String spinRegId;
    String spinType;
    String spinIp;
    String spinRefId;

    //EMV Tags to Display
    String tagLabel1, tagLabel2, tagLabel3;
    String tagValue1, tagValue2, tagValue3;

    String customCashMessage;
    String customCreditMessage;

    private String txnConfirmationId;

    private ArrayList<LinkInvoice> items;

    private SoftPosService softPosService = null;

    private String transactionTipResult = null;

    private String surveyQuestion;
    private String surveyAnswer;

    //Sense Pass
    private String sensePassDeviceID;

    private boolean isAdministrativeTransaction = false;

    private boolean autoCloseAfterTxn = false;

    public String getCondition_code() {
        return condition_code;
    }

    public void setCondition_code(String condition_code) {
        this.condition_code = condition_code;
    }

    public String getAc() {
        return Ac;
    }

    public void setAc(String ac) {
        Ac = ac;
    }

    public SoftPosService getSoftPosService() {
        return softPosService;
    }

    public void setSoftPosService(SoftPosService softPosService) {
        this.softPosService = softPosService;
    }

    public boolean isFeeRemovedByMerchant() {
        return isFeeRemovedByMerchant;
    }

    public void setFeeRemovedByMerchant(boolean feeRemovedByMerchant) {
        isFeeRemovedByMerchant = feeRemovedByMerchant;
    }

    public String getNavigationFrom() {
        return navigationFrom;
    }

    public void setNavigationFrom(String navigationFrom) {
        this.navigationFrom = navigationFrom;
    }

    public String getCustomCashMessage() {
        return customCashMessage;
    }

    public void setCustomCashMessage(String customCashMessage) {
        this.customCashMessage = customCashMessage;
    }

    public String getCustomCreditMessage() {
        return customCreditMessage;
    }

    public void setCustomCreditMessage(String customCreditMessage) {
        this.customCreditMessage = customCreditMessage;
    }

    public String getPrintSavedMsg() {
        return printSavedMsg;
    }

    public void setPrintSavedMsg(String printSavedMsg) {
        this.printSavedMsg = printSavedMsg;
    }

    private String printSavedMsg;

    public boolean isUserChoiceCardSelected() {
        return userChoiceCardSelected;
    }

    public void setUserChoiceCardSelected(boolean userChoiceCardSelected) {
        this.userChoiceCardSelected = userChoiceCardSelected;
    }

    public String getL3Flag() {
        return L3Flag;
    }

    public void setL3Flag(String l3Flag) {
        L3Flag = l3Flag;
    }

    public boolean isNavigation() {
        return navigation;
    }

    public void setNavigation(boolean navigation) {
        this.navigation = navigation;
    }

    public String getTxnIdFlag() {
        return txnIdFlag;
    }

    public void setTxnIdFlag(String txnIdFlag) {
        this.txnIdFlag = txnIdFlag;
    }

    public int getReversal() {
        return reversal;
    }

    public void setReversal(int reversal) {
        this.reversal = reversal;
    }

    public String getRevRequest() {
        return revRequest;
    }

    public void setRevRequest(String revRequest) {
        this.revRequest = revRequest;
    }

    private static TransactionDetails transactionDetailsInstance;

    public static TransactionDetails getInstance() {
        if (transactionDetailsInstance == null)
            transactionDetailsInstance = new TransactionDetails();

        return transactionDetailsInstance;
    }

    public String getLocalTaxForCash() {
        return localTaxForCash;
    }

    public void setLocalTaxForCash(String localTaxForCash) {
        this.localTaxForCash = localTaxForCash;
    }

    public String getStateTaxForCash() {
        return stateTaxForCash;
    }

    public void setStateTaxForCash(String stateTaxForCash) {
        this.stateTaxForCash = stateTaxForCash;
    }

    public String getAppliedFeeForDisclaimer() {
        return appliedFeeForDisclaimer;
    }

    public void setAppliedFeeForDisclaimer(String appliedFeeForDisclaimer) {
        this.appliedFeeForDisclaimer = appliedFeeForDisclaimer;
    }

    public String getBaseFee() {
        return baseFee;
    }

    public void setBaseFee(String baseFee) {
        this.baseFee = baseFee;
    }

    public String getTipFee() {
        return tipFee;
    }

    public void setTipFee(String tipFee) {
        this.tipFee = tipFee;
    }

    public String getLocalTaxFee() {
        return localTaxFee;
    }

    public void setLocalTaxFee(String localTaxFee) {
        this.localTaxFee = localTaxFee;
    }

    public String getStateTaxFee() {
        return stateTaxFee;
    }

    public void setStateTaxFee(String stateTaxFee) {
        this.stateTaxFee = stateTaxFee;
    }

    public int getFallback() {
        return fallback;
    }

    public void setFallback(int fallback) {
        this.fallback = fallback;
    }

    public String getTipAdjustedAmount() {
        return tipAdjustedAmount;
    }

    public void setTipAdjustedAmount(String tipAdjustedAmount) {
        this.tipAdjustedAmount = tipAdjustedAmount;
    }

    public String getGiftAuthId() {
        return giftAuthId;
    }

    public void setGiftAuthId(String giftAuthId) {
        this.giftAuthId = giftAuthId;
    }

    public boolean getGiftAuthIdEnabled() {
        return giftAuthEnabled;
    }

    public void setGiftAuthIdEnabled(boolean giftAuthId) {
        this.giftAuthEnabled = giftAuthId;
    }

    public String getGiftButtonActionName() {
        return giftButtonActionName;
    }

    public void setGiftButtonActionName(String giftButtonActionName) {
        this.giftButtonActionName = giftButtonActionName;
    }

    public String getGiftModeName() {
        return giftModeName;
    }

    public void setGiftModeName(String giftModeName) {
        this.giftModeName = giftModeName;
    }

    public boolean isGiftMode() {
        return giftMode;
    }

    public void setGiftMode(boolean giftMode) {
        this.giftMode = giftMode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isPinPadMode() {
        return pinPadMode;
    }

    public void setPinPadMode(boolean pinPadMode) {
        this.pinPadMode = pinPadMode;
    }

    public String getTxnConfirmationId() {
        return txnConfirmationId;
    }

    public void setTxnConfirmationId(String txnConfirmationId) {
        this.txnConfirmationId = txnConfirmationId;
    }

    public String getWalletTxnData() {
        return walletTxnData;
    }

    public void setWalletTxnData(String walletTxnData) {
        this.walletTxnData = walletTxnData;
    }
    private String walletTxnData;

    public String getWalletPaymentMethod() {
        return walletPaymentMethod;
    }

    public void setWalletPaymentMethod(String walletPaymentMethod) {
        this.walletPaymentMethod = walletPaymentMethod;
    }

    private String walletPaymentMethod;


    public String getWalletPaymentTxnNumber() {
        return walletPaymentTxnNumber;
    }

    public void setWalletPaymentTxnNumber(String walletPaymentTxnNumber) {
        this.walletPaymentTxnNumber = walletPaymentTxnNumber;
    }

    private String walletPaymentTxnNumber;

    public int getCardPresent() {
        return cardPresent;
    }

    public void setCardPresent(int cardPresent) {
        this.cardPresent = cardPresent;
    }

    public String getLocalTaxLabel() {
        return localTaxLabel;
    }

    public void setLocalTaxLabel(String localTaxLabel) {
        this.localTaxLabel = localTaxLabel;
    }

    public String getStateTaxLabel() {
        return stateTaxLabel;
    }

    public void setStateTaxLabel(String stateTaxLabel) {
        this.stateTaxLabel = stateTaxLabel;
    }

    public String getLocalTax() {
        return localTax;
    }

    public void setLocalTax(String localTax) {
        this.localTax = localTax;
    }

    public String getStateTax() {
        return stateTax;
    }

    public void setStateTax(String stateTax) {
        this.stateTax = stateTax;
    }

    public boolean isWalletMode() {
        return walletMode;
    }

    public void setWalletMode(boolean walletMode) {
        this.walletMode = walletMode;
    }

    public boolean isQRCodeMode() {
        return qrCodeMode;
    }

    public void setQRCodeMode(boolean qrCodeMode) {
        this.qrCodeMode = qrCodeMode;
    }

    public String getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(String feeModeEnabled) {
        this.feeMode = feeModeEnabled;
    }

    public String getTxn_card_type() {
        return txn_card_type;
    }

    public void setTxn_card_type(String txn_card_type) {
        this.txn_card_type = txn_card_type;
    }

    public String getTagLabel1() {
        return tagLabel1;
    }

    public void setTagLabel1(String tagLabel1) {
        this.tagLabel1 = tagLabel1;
    }

    public String getTagValue1() {
        return tagValue1;
    }

    public void setTagValue1(String tagValue1) {
        this.tagValue1 = tagValue1;
    }

    public String getTagLabel2() {
        return tagLabel2;
    }

    public void setTagLabel2(String tagLabel2) {
        this.tagLabel2 = tagLabel2;
    }

    public String getTagValue2() {
        return tagValue2;
    }

    public void setTagValue2(String tagValue2) {
        this.tagValue2 = tagValue2;
    }

    public String getTagLabel3() {
        return tagLabel3;
    }

    public void setTagLabel3(String tagLabel3) {
        this.tagLabel3 = tagLabel3;
    }

    public String getTagValue3() {
        return tagValue3;
    }

    public void setTagValue3(String tagValue3) {
        this.tagValue3 = tagValue3;
    }

    public String getMenu_Password() {
        return menu_Password;
    }

    public void setMenu_Password(String menu_Password) {
        this.menu_Password = menu_Password;
    }

    public int getTxn_Code() {
        return Txn_Code;
    }

    public void setTxn_Code(int txn_Code) {
        Txn_Code = txn_Code;
    }

    String HostTxnId;

    public String getHostTxnId() {
        return HostTxnId;
    }

    public void setHostTxnId(String hostTxnId) {
        HostTxnId = hostTxnId;
    }

    public String getDiscLabel() {
        return discLabel;
    }

    public void setDiscLabel(String discLabel) {
        this.discLabel = discLabel;
    }

    public String getDiscValue() {
        return discValue;
    }

    public void setDiscValue(String discValue) {
        this.discValue = discValue;
    }

    public String getInvoiceNumberOfPreAuth() {
        return invoiceNumberOfPreAuth;
    }

    public void setInvoiceNumberOfPreAuth(String invoiceNumberOfPreAuth) {
        this.invoiceNumberOfPreAuth = invoiceNumberOfPreAuth;
    }

    public String getTipLine() {
        return tipLine;
    }

    public void setTipLine(String tipLine) {
        this.tipLine = tipLine;
    }

    boolean voidStatus = false;

    public String getFeeLabel() {
        return feeLabel;
    }

    public void setFeeLabel(String feeLabel) {
        this.feeLabel = feeLabel;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    String feeAmount;

    public String getSummedAmount() {
        return summedAmount;
    }

    public void setSummedAmount(String summedAmount) {
        this.summedAmount = summedAmount;
    }

    public String getSignatureFilePath() {
        return signatureFilePath;
    }

    public void setSignatureFilePath(String signatureFilePath) {
        this.signatureFilePath = signatureFilePath;
    }


    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getCardMaskPan() {
        return cardMaskPan;
    }

    public void setCardMaskPan(String cardMaskPan) {
        this.cardMaskPan = cardMaskPan;
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        this.cardExpiryDate = cardExpiryDate;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getTaxMode() {
        return taxMode;
    }

    public void setTaxMode(String taxMode) {
        this.taxMode = taxMode;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getRRNCode() {
        return RRNCode;
    }

    public void setRRNCode(String RRNCode) {
        this.RRNCode = RRNCode;
    }

    public String getRSPCode() {
        return RSPCode;
    }

    public void setRSPCode(String RSPCode) {
        this.RSPCode = RSPCode;
    }

    public String getProcessingCode() {
        return ProcessingCode;
    }

    public void setProcessingCode(String processingCode) {
        ProcessingCode = processingCode;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getTransactionTitle() {
        return transactionTitle;
    }

    public void setTransactionTitle(String transactionTitle) {
        this.transactionTitle = transactionTitle;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getPerformedBy() {
        return performedBy;
    }

    public void setPerformedBy(String performedBy) {
        this.performedBy = performedBy;
    }

    public String getSignatureBitmapName() {
        return signatureBitmapName;
    }

    public void setSignatureBitmapName(String signatureBitmapName) {
        this.signatureBitmapName = signatureBitmapName;
    }

    public String getSignatureLine() {
        return signatureLine;
    }

    public void setSignatureLine(String signatureLine) {
        this.signatureLine = signatureLine;
    }

    public String getPinMode() {
        return pinMode;
    }

    public void setPinMode(String pinMode) {
        this.pinMode = pinMode;
    }

    public String gethName() {
        return hName;
    }

    public void sethName(String hName) {
        this.hName = hName;
    }

    public char getPrintCopyCode() {
        return printCopyCode;
    }

    public void setPrintCopyCode(char printCopyCode) {
        this.printCopyCode = printCopyCode;
    }

    public String getActualAmount() {
        return amount;
    }

    public void setActualAmount(String amount) {
        this.amount = amount;
    }

    public String getCardHolderDataToken() {
        return cardHolderDataToken;
    }

    public void setCardHolderDataToken(String cardHolderDataToken) {
        this.cardHolderDataToken = cardHolderDataToken;
    }

    public String getCardLast4digits() {
        return cardLast4digits;
    }

    public void setCardLast4digits(String cardLast4digits) {
        this.cardLast4digits = cardLast4digits;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getCVV() {
        return CVV;
    }

    public void setCVV(String CVV) {
        this.CVV = CVV;
    }

    public String getCardAddress() {
        return cardAddress;
    }

    public void setCardAddress(String cardAddress) {
        this.cardAddress = cardAddress;
    }

    public String getCardZipcode() {
        return cardZipcode;
    }

    public void setCardZipcode(String cardZipcode) {
        this.cardZipcode = cardZipcode;
    }

    public String getTrack2() {
        return Track2;
    }

    public void setTrack2(String track2) {
        Track2 = track2;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public String getRspMsg() {
        return rspMsg;
    }

    public void setRspMsg(String rspMsg) {
        this.rspMsg = rspMsg;
    }

    public String getPin_ksn() {
        return pin_ksn;
    }

    public void setPin_ksn(String pin_ksn) {
        this.pin_ksn = pin_ksn;
    }

    public String getApplication_name() {
        return application_name;
    }

    public void setApplication_name(String application_name) {
        this.application_name = application_name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getEmv_F55() {
        return emv_F55;
    }

    public void setEmv_F55(String emv_F55) {
        this.emv_F55 = emv_F55;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTvr() {
        return tvr;
    }

    public void setTvr(String tvr) {
        this.tvr = tvr;
    }

    public String getTsi() {
        return tsi;
    }

    public void setTsi(String tsi) {
        this.tsi = tsi;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public int getTxnType() {
        return txnType;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public String getCashAdvance() {
        return cashAdvance;
    }

    public void setCashAdvance(String cashAdvance) {
        this.cashAdvance = cashAdvance;
    }

    public boolean isSpinMode() {
        return spinMode;
    }

    public void setSpinMode(boolean spinMode) {
        this.spinMode = spinMode;
    }

    public Boolean getSpanish() {
        return isSpanish;
    }

    public void setSpanish(Boolean spanish) {
        isSpanish = spanish;
    }

    Boolean isSpanish;

    public String getSpinRefId() {
        return spinRefId;
    }

    public void setSpinRefId(String spinRefId) {
        this.spinRefId = spinRefId;
    }

    public boolean isReversalProcess() {
        return reversalProcess;
    }

    public void setReversalProcess(boolean reversalProcess) {
        this.reversalProcess = reversalProcess;
    }

    public String getSpinIp() {
        return spinIp;
    }

    public void setSpinIp(String spinIp) {
        this.spinIp = spinIp;
    }

    public String getSpinNetworkType() {
        return spinNetworkType;
    }

    public void setSpinNetworkType(String spinNetworkType) {
        this.spinNetworkType = spinNetworkType;
    }

    String spinNetworkType;

    public String getNetWorkMode() {
        return netWorkMode;
    }

    public void setNetWorkMode(String netWorkMode) {
        this.netWorkMode = netWorkMode;
    }

    String netWorkMode;

    public String getSpinRegId() {
        return spinRegId;
    }

    public void setSpinRegId(String spinRegId) {
        this.spinRegId = spinRegId;
    }

    public String getSpinType() {
        return spinType;
    }

    public void setSpinType(String spinType) {
        this.spinType = spinType;
    }

    public String getRRNofPreAuth() {
        return RRNofPreAuth;
    }

    public void setRRNofPreAuth(String RRNofPreAuth) {
        this.RRNofPreAuth = RRNofPreAuth;
    }

    public String getDueAmnt() {
        return dueAmnt;
    }

    public void setDueAmnt(String dueAmnt) {
        this.dueAmnt = dueAmnt;
    }

    public boolean isPinPadEnabled() {
        return pinPadEnabled;
    }

    public void setPinPadEnabled(boolean pinPadEnabled) {
        this.pinPadEnabled = pinPadEnabled;
    }

    public String getPrintOption() {
        return printOption;
    }

    public void setPrintOption(String printOption) {
        this.printOption = printOption;
    }

    public int getTraceNum() {
        return traceNum;
    }

    public void setTraceNum(int traceNum) {
        this.traceNum = traceNum;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(String surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    public String getSurveyAnswer() {
        return surveyAnswer;
    }

    public void setSurveyAnswer(String surveyAnswer) {
        this.surveyAnswer = surveyAnswer;
    }

    String txnId;

    public boolean getFeeEnabledFromStream() {
        return feeEnabledFromStream;
    }

    public void setFeeEnabledFromStream(boolean feeEnabledFromStream) {
        this.feeEnabledFromStream = feeEnabledFromStream;
    }

    public String getApprovedAmnt() {
        return approvedAmnt;
    }

    public void setApprovedAmnt(String approvedAmnt) {
        this.approvedAmnt = approvedAmnt;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getBalanceAmnt() {
        return balanceAmnt;
    }

    public void setBalanceAmnt(String balanceAmnt) {
        this.balanceAmnt = balanceAmnt;
    }

    public String getEbtCashBalance() {
        return ebtCashBalance;
    }

    public void setEbtCashBalance(String ebtCashBalance) {
        this.ebtCashBalance = ebtCashBalance;
    }

    public String getHeader1() {
        return header1;
    }

    public void setHeader1(String header1) {
        this.header1 = header1;
    }

    public String getHeader2() {
        return header2;
    }

    public void setHeader2(String header2) {
        this.header2 = header2;
    }

    public String getHeader3() {
        return header3;
    }

    public void setHeader3(String header3) {
        this.header3 = header3;
    }

    public String getHeader4() {
        return header4;
    }

    public void setHeader4(String header4) {
        this.header4 = header4;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isChipEnabled() {
        return chipEnabled;
    }

    public void setChipEnabled(boolean chipEnabled) {
        this.chipEnabled = chipEnabled;
    }

    public boolean isTapEnabled() {
        return tapEnabled;
    }

    public void setTapEnabled(boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }

    public boolean isManualEntryEnabled() {
        return manualEntry;
    }

    public void setManualEntry(boolean manualEntry) {
        this.manualEntry = manualEntry;
    }

    public String getPinModeFromParam() {
        return PinModeFromParam;
    }

    public void setPinModeFromParam(String pinEnabled) {
        this.PinModeFromParam = pinEnabled;
    }

    public boolean isCashBackEnabled() {
        return cashBackEnabled;
    }

    public void setCashBackEnabled(boolean cashBackEnabled) {
        this.cashBackEnabled = cashBackEnabled;
    }

    public String getSensePassDeviceID() {
        return sensePassDeviceID;
    }

    public void setSensePassDeviceID(String sensePassDeviceID) {
        this.sensePassDeviceID = sensePassDeviceID;
    }

    public String getAppTrackLogId() {
        return appTrackLogId;
    }

    public void setAppTrackLogId(String appTrackLogId) {
        this.appTrackLogId = appTrackLogId;
    }

    public long getTxnEndTime() {
        return txnEndTime;
    }

    public void setTxnEndTime(long txnEndTime) {
        this.txnEndTime = txnEndTime;
    }

    public long getTxnStartTime() {
        return txnStartTime;
    }

    public void setTxnStartTime(long txnStartTime) {
        this.txnStartTime = txnStartTime;
    }

    public String getOldCardMaskPan() {
        return oldCardMaskPan;
    }

    public void setOldCardMaskPan(String oldCardMaskPan) {
        this.oldCardMaskPan = oldCardMaskPan;
    }

    public String getIsoLogoURL() {
        return isoLogoURL;
    }

    public void setIsoLogoURL(String isoLogoURL) {
        this.isoLogoURL = isoLogoURL;
    }

    public String getEncryptTrack2() {
        return encryptTrack2;
    }

    public void setEncryptTrack2(String encryptTrack2) {
        this.encryptTrack2 = encryptTrack2;
    }

    public String getKSNTrack2() {
        return kSNTrack2;
    }

    public void setKSNTrack2(String kSNTrack2) {
        this.kSNTrack2 = kSNTrack2;
    }

    public String getEncryptPan() {
        return encryptPan;
    }

    public void setEncryptPan(String encryptPan) {
        this.encryptPan = encryptPan;
    }

    public String getKSNPan() {
        return kSNPan;
    }

    public void setKSNPan(String kSNPan) {
        this.kSNPan = kSNPan;
    }

    public String getPagoWalletFlashMessage() {
        return pagoWalletFlashMessage;
    }

    public void setPagoWalletFlashMessage(String pagoWalletFlashMessage) {
        this.pagoWalletFlashMessage = pagoWalletFlashMessage;
    }

    public String getPagoConfirmationCode() {
        return pagoConfirmationCode;
    }

    public void setPagoConfirmationCode(String pagoConfirmationCode) {
        this.pagoConfirmationCode = pagoConfirmationCode;
    }

    public String getPagoMerchantTransactionId() {
        return pagoMerchantTransactionId;
    }

    public void setPagoMerchantTransactionId(String pagoMerchantTransactionId) {
        this.pagoMerchantTransactionId = pagoMerchantTransactionId;
    }

    public String getPagoCommittedTransactionId() {
        return pagoCommittedTransactionId;
    }

    public void setPagoCommittedTransactionId(String pagoCommittedTransactionId) {
        this.pagoCommittedTransactionId = pagoCommittedTransactionId;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public String getPromoDetailsId() {
        return promoDetailsId;
    }

    public void setPromoDetailsId(String promoDetailsId) {
        this.promoDetailsId = promoDetailsId;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public String getPromoMsg() {
        return promoMsg;
    }

    public void setPromoMsg(String promoMsg) {
        this.promoMsg = promoMsg;
    }

    public String getPromoUrl() {
        return promoUrl;
    }

    public void setPromoUrl(String promoUrl) {
        this.promoUrl = promoUrl;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isVoidStatus() {
        return voidStatus;
    }

    public void setVoidStatus(boolean voidStatus) {
        this.voidStatus = voidStatus;
    }

    public boolean isActualCalculated() {
        return actualCalculated;
    }

    public void setActualCalculated(boolean actualCalculated) {
        this.actualCalculated = actualCalculated;
    }

    private boolean actualCalculated;

    public String getMsrpLabel() {
        return msrpLabel;
    }

    public void setMsrpLabel(String msrpLabel) {
        this.msrpLabel = msrpLabel;
    }

    public String getMsrpAmount() {
        return msrpAmount;
    }

    public void setMsrpAmount(String msrpAmount) {
        this.msrpAmount = msrpAmount;
    }

    public String getTrueCashDisFeeAmount() {
        return trueCashDisFeeAmount;
    }

    public void setTrueCashDisFeeAmount(String trueCashDisFeeAmount) {
        this.trueCashDisFeeAmount = trueCashDisFeeAmount;
    }

    public ArrayList<ItemsListItem> getItemsListItems() {
        return itemsListItems;
    }

    public void setItemsListItems(ArrayList<ItemsListItem> itemsListItems) {
        this.itemsListItems = itemsListItems;
    }

    public ItemsListItem getTotalItemsAmount() {
        return totalItemsAmount;
    }

    public void setTotalItemsAmount(ItemsListItem totalItemsAmount) {
        this.totalItemsAmount = totalItemsAmount;
    }

    public boolean isItemsListPrintEnabled() {
        return itemsListPrintEnabled;
    }

    public void setItemsListPrintEnabled(boolean itemsListPrintEnabled) {
        this.itemsListPrintEnabled = itemsListPrintEnabled;
    }

    public String getCashDiscAmount() {
        return cashDiscAmount;
    }

    public void setCashDiscAmount(String cashDiscAmount) {
        this.cashDiscAmount = cashDiscAmount;
    }

    public String getTotalCashAmount() {
        return totalCashAmount;
    }

    public void setTotalCashAmount(String totalCashAmount) {
        this.totalCashAmount = totalCashAmount;
    }

    public String getCardTotalAmount() {
        return cardTotalAmount;
    }

    public void setCardTotalAmount(String cardTotalAmount) {
        this.cardTotalAmount = cardTotalAmount;
    }

    public String getMerchantCustomMessage() {
        return merchantCustomMessage;
    }

    public void setMerchantCustomMessage(String merchantCustomMessage) {
        this.merchantCustomMessage = merchantCustomMessage;
    }

    private String merchantCustomMessage;

    public boolean isCustomTipAdded() {
        return isCustomTipAdded;
    }

    public void setCustomTipAdded(boolean customTipAdded) {
        isCustomTipAdded = customTipAdded;
    }

    public boolean isTaxRemovedByMerchant() {
        return isTaxRemovedByMerchant;
    }

    public void setTaxRemovedByMerchant(boolean taxRemovedByMerchant) {
        isTaxRemovedByMerchant = taxRemovedByMerchant;
    }

    public double getTipPercentSelected() {
        return tipPercentSelected;
    }

    public void setTipPercentSelected(double tipPercentSelected) {
        this.tipPercentSelected = tipPercentSelected;
    }

    public String getHCN() {
        return HCN;
    }

    public void setHCN(String HCN) {
        this.HCN = HCN;
    }

    private String HCN;

    public String getTransactionTipResult() {
        return transactionTipResult;
    }

    public void setTransactionTipResult(String transactionTipResult) {
        this.transactionTipResult = transactionTipResult;
    }

    public boolean getUnMaskedPanNeeded() {
        return unMaskedPanNeeded;
    }

    public void setUnMaskedPanNeeded(boolean unMaskedPanNeeded) {
        this.unMaskedPanNeeded = unMaskedPanNeeded;
    }

    public String getUnMaskedPan() {
        return unMaskedPan;
    }

    public void setUnMaskedPan(String unMaskedPan) {
        this.unMaskedPan = unMaskedPan;
    }

    public boolean isAdministrativeTransaction() {
        return isAdministrativeTransaction;
    }

    public void setAdministrativeTransaction(boolean administrativeTransaction) {
        isAdministrativeTransaction = administrativeTransaction;
    }

    public boolean isAutoCloseAfterTxn() {
        return autoCloseAfterTxn;
    }

    public void setAutoCloseAfterTxn(boolean autoCloseAfterTxn) {
        this.autoCloseAfterTxn = autoCloseAfterTxn;
    }

    public ArrayList<LinkInvoice> getInvoiceList() {
        return items;
    }

    public void setInvoiceList(ArrayList<LinkInvoice> invoicesList) {
        this.items = invoicesList;
    }
}
