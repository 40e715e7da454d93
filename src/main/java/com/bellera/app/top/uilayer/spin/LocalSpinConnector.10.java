package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.json.JSONException;

// Builds the transaction data strings and the batch transaction report string.
public class LocalSpinConnector {

    /**
     * Builds one comma-separated list of Key=Value pairs for the current transaction from the
     * values held in BaseActivity. Pairs are joined with "," and nothing is escaped, so a value
     * that contains a comma would split into extra fields. Only walletTxnData, Name and SignPath
     * are re-encoded for this. Throws UnsupportedEncodingException from URLEncoder and
     * JSONException from its declared callees.
     */
    private StringBuilder getStringData(Activity activity, String declineReason) throws UnsupportedEncodingException, JSONException {
        StringBuilder postData = new StringBuilder();

        // Amount is the actual amount plus the base fee, for example 10.00 + 0.35 gives
        // Amount=10.35. BaseAmount below is built from the same sum, so the two fields always
        // carry the same value.
        String amount = "Amount=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee())));
        String baseamt = "BaseAmount=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee())));
        String invoiceNumber = "InvNum=" + BaseActivity.getInvoiceNumber();

        String Type = "CardType=" + BaseActivity.getCardType();
        CommonAppPreference commonAppPreference = new CommonAppPreference(activity);

        // Tip includes the tip fee and any adjusted tip amount
        StringBuilder tip = new StringBuilder();
        // The tip fee is added only when a tip amount is set; with no tip both parts count as 0.0
        // even if a tip fee exists.
        double tips = Utils.checkStringValue(BaseActivity.getTipAmount()) ? (Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee()))) : 0.0;
        // The dollar sign is stripped before Double.parseDouble, which throws
        // NumberFormatException if what remains is not a number. That exception is not caught
        // here.
        double adjustTips = Utils.checkStringValue(String.valueOf(BaseActivity.getTipAdjustedAmount())) ? (Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getTipAdjustedAmount()))) : 0.0;

        // For example, a tip of 2.00, a tip fee of 0.10 and an adjusted tip of 1.00 give Tip=3.10.
        double totalTip = tips + adjustTips;
        tip.append("Tip=" + (Utils.getAmountWithoutDollarSign(Utils.checkStringValue(String.valueOf(totalTip)) ? Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(totalTip))) : "0.00")));

        Utils.logPrint('I', "Fee::::" + BaseActivity.getFeeAmount());

        String fees = Utils.checkStringValue(BaseActivity.getFeeAmount()) ? ("Fee=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getFeeAmount()))) : "Fee=0.00";

        Utils.logPrint('I', "disc::::" + BaseActivity.getDiscValue());

        String disc = Utils.checkStringValue(BaseActivity.getDiscValue()) ? ("Disc=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getDiscValue()))) : "Disc=0.00";
        Utils.logPrint('I', "CashBack::::" + BaseActivity.getCashAdvance());
        String cashBackValue = Utils.checkStringValue(BaseActivity.getCashAdvance()) ? ("CashBack=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getCashAdvance()))) : "CashBack=0.00";

        Utils.logPrint('I', "tax1::::" + BaseActivity.getLocalTax());
        // City and state tax each include their own fee, for example a tax of 0.50 and a fee of
        // 0.05 give TaxCity=0.55.
        String Tax1 = Utils.checkStringValue(BaseActivity.getLocalTax()) ? ("TaxCity=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee())))) : "TaxCity=0.00";
        Utils.logPrint('I', "tax2::::" + BaseActivity.getStateTax());
        String tax2 = Utils.checkStringValue(BaseActivity.getStateTax()) ? ("TaxState=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee())))) : "TaxState=0.00";
        // TaxAmount sums both taxes and both fees without the emptiness checks used for TaxCity
        // and TaxState, so it relies on getDoubleValue handling unset values.
        String TaxAmount = "TaxAmount=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee())) + Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee())));

        String feeLabel = "FeeLabel=" + BaseActivity.getFeeLabel();
        String batchNum = "BatchNum=" + BaseActivity.getBatchNumber();
        String cardLast = "AcntLast4=" + BaseActivity.getCardLast4digits();
        String maskPan = "AcntFirst4=" + Utils.getCardFirst4digits(BaseActivity.getCardMaskPan());

        String bin = "BIN=" + Utils.getBinNumber(BaseActivity.getCardMaskPan());
        // The card holder name is percent-encoded so that it can sit inside the comma-separated
        // list; with no name the field is sent as a bare "Name=".
        String hName = (Utils.checkStringValue(BaseActivity.gethName()) ? ("Name=" + Utils.percentEncoding(BaseActivity.gethName())) : "Name=");
        String localDate = Utils.getCurrentDate();

        // Local date and time are used unless the transaction carries its own
        String dateTime = "DateTime=" + localDate.replaceAll("-", "") + Utils.getCurrentTime().replaceAll(":", "");
        // The transaction's own date and time replace the device clock only when both are set. If
        // only one is set, the local clock is used for both.
        if (Utils.checkStringValue(BaseActivity.getCurrentDate()) && Utils.checkStringValue(BaseActivity.getCurrentTime())) {
            dateTime = "DateTime=" + BaseActivity.getCurrentDate() + BaseActivity.getCurrentTime();
        }

        String txnCode = "TxnCode=" + BaseActivity.getTxnCode();
        String tax1ProdName = "Tax1Label=" + BaseActivity.getLocalTaxLabel();
        String discLabel = "DiscLabel=" + BaseActivity.getDiscLabel();
        String cashMessage = "customCashMessage=" + BaseActivity.getCustomCashMessage();
        String creditMessage = "customCreditMessage=" + BaseActivity.getCustomCreditMessage();
        String tax2ProdName = "Tax2Label=" + BaseActivity.getStateTaxLabel();
        String respCode = "RespCode=" + BaseActivity.getRSPCode();
        String RRN = "RRN=" + BaseActivity.getRRNCode();
        String numberTipLine = "TipLine=" + BaseActivity.getTipLine();
        String traceNo = "TraceNum=" + BaseActivity.getInvoiceNumber();
        String hostTxnId = "HostTxnId=" + BaseActivity.getHostTxnId();
        String pin = "Pin=" + BaseActivity.getPin();
        String pinMode = "PinMode=" + BaseActivity.getPinMode();

        String txnType = "TxnType=" + BaseActivity.getTransactionType();
        String signLine = "SignLine=" + BaseActivity.getSignatureLine();
        String entryMode = "";
        Utils.logPrint('I', "entry type" + BaseActivity.getTransactionMode());
        // The entry type is sent as the value mapped from the transaction mode, not as the raw
        // mode.
        entryMode = "EntryType=" + Utils.getEntryTypeBasedonMode(BaseActivity.getTransactionMode());
        String totalAmt = "TotalAmt=" + Utils.getAmountWithoutDollarSign(BaseActivity.getSummedAmount());
        // URLEncoder.encode throws NullPointerException if the signature path is null, and that
        // exception escapes this method.
        String signPath = "SignPath=" + URLEncoder.encode(BaseActivity.getSignaturePath(), "UTF-8");
        // Gift mode is reported when either the transaction title marks it as gift or the gift
        // flag is set.
        String isGiftMode = "isGiftMode=" + (GiftManger.isGiftMode(BaseActivity.getTransactionTitle()) || BaseActivity.isGiftMode());

        Utils.logPrint('I', "GiftBalAmount::::" + BaseActivity.getBalanceAmnt());

        String giftbalanceAmount = Utils.checkStringValue(BaseActivity.getBalanceAmnt()) ? ("GiftBalAmount=" + Utils.getAmountWithoutDollarSign(BaseActivity.getBalanceAmnt())) : "GiftBalAmount=";
        String ebtCashBalAmt = Utils.checkStringValue(BaseActivity.getEbtCashBalance()) ? ("ebtCashBalAmount=" + Utils.getAmountWithoutDollarSign(BaseActivity.getEbtCashBalance())) : "ebtCashBalAmount=";
        Utils.logPrint('I', "ebtCashBalAmount::::" + ebtCashBalAmt);
        // Wallet transaction
        String isWalletMode = "isWalletMode=" + (BaseActivity.isWalletMode());
        String transactionTitle = "txnLabel=" + BaseActivity.getTransactionTitle();

        // Survey
        String surveyQuestion = "surveyQuestion=" + (BaseActivity.getSurveyQuestion());
        String surveyAnswer = "surveyAnswer=" + (BaseActivity.getSurveyAnswer());
        String walletPayMethod = "walletPayMethod=" + (BaseActivity.getWalletPaymentMethod());
        Utils.logPrint('I', "walletPayMethod::::" + walletPayMethod);
        String walletTxnNumber = "walletTxnPaymentNum=" + (BaseActivity.getWalletPaymentTxnNumber());
        // Commas inside the wallet data are turned into "|" so that they do not add fields to the
        // comma-separated list.
        String walletTxnData = "walletTxnData=" + BaseActivity.getWalletTxnData().replaceAll(",", "|");

        // Falls back to an empty device id when the preference is not stored.
        String deviceID = "deviceId=" + commonAppPreference.getString("sensePassDeviceAliasKey", "");
        String walletConfirmation = "walletConfirmationId=" + (BaseActivity.getWalletTxnConfirmationID());
        // Profile data
        String profileIDKey = "profileId=" + (BaseActivity.getProfileId());
        String profileNameKey = "profileName=" + (BaseActivity.getProfileName());
        // True cash
        String trueCash = Utils.checkStringValue(BaseActivity.getTrueCashDisFeeAmount()) ? ("trueCashDiscountFee=" + BaseActivity.getTrueCashDisFeeAmount()) : "";

        String dueAmnt = "dueAmnt=";
        if (Utils.checkStringValue(BaseActivity.getDueAmnt())) {
            // If reformatting the due amount throws, the field stays as the bare "dueAmnt=" and
            // building continues.
            try {
                dueAmnt = "dueAmnt=" + Utils.getAmountWithoutDollarSign(BaseActivity.getDueAmnt());
            } catch (NumberFormatException e) {
                Utils.logPrint('I', "catch exception" + e.getLocalizedMessage());
            } catch (Exception e) {
                Utils.logPrint('I', "catch exception" + e.getLocalizedMessage());
            }
        }
        String approvedAmnt = Utils.checkStringValue(BaseActivity.getApprovedAmnt()) ? ("approvedAmnt=" + Utils.getAmountWithoutDollarSign(BaseActivity.getApprovedAmnt())) : "approvedAmnt=";
        String offlinePin = "offlinePin=" + TxnConstant.PIN_OFFLINE;
        String fallbackMode = "fallBackMode=" + BaseActivity.getFallback();
        String networkMode = "networkMode=" + BaseActivity.getNetWorkMode();

        String errDeclineReason = "declineReason=" + declineReason;

        // Start and end time of the transaction
        String txnStartTime = "txnStartTime=" + BaseActivity.getTxnStartTime();
        String txnEndTime = "txnEndTime=" + BaseActivity.getTxnEndTime();

        // Signature as Base64, only in pin pad mode
        String EncodeSign = "";
        try {
            // A Base64 signature is added only in pin pad mode with a signature path. On any
            // failure the error is logged and the field is sent empty, again leaving an empty slot
            // between commas.
            if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getPinPadMode()) {
                EncodeSign = "encodedSign=" + SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        String pagoWallet = "pagoWalletFlashMessage=" + BaseActivity.getPagoWalletFlashMessage();
        String pagoConfCode = "pagoConfirmationCode=" + BaseActivity.getPagoConfirmationCode();
        String pagoMerchantId = "pagoMerchantTransactionId=" + BaseActivity.getPagoMerchantTransactionId();
        String pagoCommittedid = "pagoCommittedTransactionId=" + BaseActivity.getPagoCommittedTransactionId();
        String L2L3flag = "L2L3flag=" + (BaseActivity.getL3Flag());
        String txnIdKey = "txnId=" + (BaseActivity.getTxnId());

        String hcn = "HCN=" + BaseActivity.getHCN();

        String printSaveMsg = "PrintSaveMsg=" + BaseActivity.getPrintSaveMsg();

        String tagLabel1 = "TagLabel1=" + BaseActivity.getTagLabel1();
        String tagLabel2 = "TagLabel2=" + BaseActivity.getTagLabel2() ;
        String tagLabel3 = "TagLabel3=" + BaseActivity.getTagLabel3() ;

        String tagValue1 = "TagValue1=" + BaseActivity.getTagValue1();
        String tagValue2 = "TagValue2=" + BaseActivity.getTagValue2() ;
        String tagValue3 = "TagValue3=" + BaseActivity.getTagValue3() ;

        Utils.logPrint('I', "PrintSaveMsg------------");

        postData.append(amount)
                .append(",").append(dueAmnt)
                .append(",").append(approvedAmnt)
                .append(",").append(invoiceNumber)
                .append(",").append(Type)
                .append(",").append(tip)
                .append(",").append(fees)
                .append(",").append(disc)
                .append(",").append(discLabel)
                .append(",").append(batchNum)
                .append(",").append(cashBackValue)
                .append(",").append(cardLast)
                .append(",").append(maskPan)
                .append(",").append(bin)
                .append(",").append(hName)
                .append(",").append(feeLabel)
                .append(",").append(baseamt)
                .append(",").append(txnCode)
                .append(",").append(Tax1)
                .append(",").append(tax1ProdName)
                .append(",").append(cashMessage)
                .append(",").append(creditMessage)
                .append(",").append(trueCash)
                .append(",").append(tax2)
                .append(",").append(tax2ProdName)
                .append(",").append(numberTipLine)
                .append(",").append(respCode)
                .append(",").append(RRN)
                .append(",").append(traceNo)
                .append(",").append(hostTxnId)
                .append(",").append(txnIdKey)
                .append(",").append(printSaveMsg)
                .append(",").append(L2L3flag);
        // These PIN, HCN and tag pairs appear only in pin pad mode, so the field count of the list
        // differs between modes.
        if (BaseActivity.getPinPadMode()) {
            postData.append(",").append(pin)
                    .append(",").append(pinMode)
                    .append(",").append(hcn)
                    .append(",").append(pinMode)
                    .append(",").append(tagLabel1)
                    .append(",").append(tagLabel2)
                    .append(",").append(tagLabel3)
                    .append(",").append(tagValue1)
                    .append(",").append(tagValue2)
                    .append(",").append(tagValue3);
        }
        // DateTime is the last pair unless a decline reason follows it.
        postData.append(",").append(txnType)
                .append(",").append(entryMode)
                .append(",").append(totalAmt)
                .append(",").append(TaxAmount)
                .append(",").append(isGiftMode)
                .append(",").append(giftbalanceAmount)
                .append(",").append(ebtCashBalAmt)
                .append(",").append(isWalletMode)
                .append(",").append(transactionTitle)
                .append(",").append(surveyQuestion)
                .append(",").append(surveyAnswer)
                .append(",").append(walletPayMethod)
                .append(",").append(walletTxnNumber)
                .append(",").append(walletTxnData)
                .append(",").append(deviceID)
                .append(",").append(walletConfirmation)
                .append(",").append(signLine)
                .append(",").append(signPath)
                .append(",").append(profileIDKey)
                .append(",").append(profileNameKey)
                .append(",").append(offlinePin)
                .append(",").append(fallbackMode)
                .append(",").append(EncodeSign)
                .append(",").append(networkMode)
                .append(",").append(txnStartTime)
                .append(",").append(txnEndTime)
                .append(",").append(pagoWallet)
                .append(",").append(pagoConfCode)
                .append(",").append(pagoCommittedid)
                .append(",").append(pagoMerchantId)
                .append(",").append(dateTime);
        // The decline reason is sent unless the response code is "00"
        if (!Utils.checkStringValue(BaseActivity.getRSPCode()) || !BaseActivity.getRSPCode().equalsIgnoreCase("00")) {
            // The decline reason is added when the response code is missing or differs from "00",
            // ignoring case. An approved transaction therefore carries no declineReason pair.
            postData.append(",").append(errDeclineReason);
        }
        return postData;
    }


    /**
     * Builds the batch report list: transaction count, per-type amount sums and the batch total.
     * Each amount is passed through prepareDisplayAmount and has its dollar sign removed before
     * parsing. A value that still does not parse throws NumberFormatException out of this method.
     */
    private static StringBuilder getTransReportData(BatchProfiles batchProfiles) throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();

        String totalTrns = "TrnsCnt=" + batchProfiles.getTotal_transactions();
        double SaleTrsn = 0;
        double ReturnTrnd = 0;
        double voidtxn = 0;
        double OpenAuthText = 0;
        double ticketClose = 0;

        // Sum the summary amounts per index: 1 sale, 2 ticket, 3 return, 4-6 void, 7 auth
        if (batchProfiles.getBatch_profiles().size() > 0) {
            // Entries whose index is not 1 to 7 are skipped. With no profiles or no summaries,
            // every sum stays 0.0.
            for (int i = 0; i < batchProfiles.getBatch_profiles().size(); i++) {

                if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().size() > 0) {
                    for (int j = 0; j < batchProfiles.getBatch_profiles().get(i).getBatch_summary().size(); j++) {
                        if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("1")) {
                            SaleTrsn = SaleTrsn + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("2")) {

                            ticketClose = ticketClose + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("3")) {
                            ReturnTrnd = ReturnTrnd + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("4") || batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("5") || batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("6")) {
                            voidtxn = voidtxn + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("7")) {
                            OpenAuthText = OpenAuthText + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));
                        }
                    }
                }
            }
        }

        // The sums are doubles joined without formatting, so 10.5 prints as "10.5" and not
        // "10.50". Adding binary fractions can also show digits such as 0.30000000000000004.
        String saleAmount = "SaleAmt=" + SaleTrsn;
        String refundAmount = "ReturnAmt=" + ReturnTrnd;
        String voidAmount = "VoidAmt=" + voidtxn;
        String authAmount = "AuthAmt=" + OpenAuthText;
        String ticketAmount = "TicketAmt=" + ticketClose;
        // TotalAmt comes from the batch total as reported, not from the sums above, so the two
        // need not agree.
        String totalAmt = "TotalAmt=" + batchProfiles.getBatch_total();

        postData.append("App=DvPayLite")
                .append(",").append(totalTrns)
                .append(",").append(saleAmount)
                .append(",").append(refundAmount)
                .append(",").append(voidAmount)
                .append(",").append(authAmount)
                .append(",").append(ticketAmount)
                .append(",").append(totalAmt);
        return postData;
    }


}
