/*
 * Turns batch and report model objects into JSON print documents: summary, detail, grouped,
 * filtered, cash-payment, alternate-payment and untipped receipts. Each public frame... wrapper
 * calls one receipt builder and wraps the result in a JSONArray under "summary_report" or
 * "detail_report". Each builder fills the same header keys (header, datetime, batchno, tpn, title,
 * mostly Records, txn_type, exponent, optional term_id and mid). It then adds a "list" or "group"
 * of positional row arrays and usually a "Total" array from one of four total helpers. Each call
 * reads the clock, the device number and the trueCashDiscount preference afresh; JSONException is
 * caught, logged and turned into a null return.
 */
package com.bellera.app.top.business.framereceipt;

import android.content.Context;
import android.text.TextUtils;

import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.models.FilterData;
import com.bellera.app.top.business.models.batch_report.RPBatchData;
import com.bellera.app.top.business.models.batch_report.RPBatchDetails;
import com.bellera.app.top.business.models.batch_report.RPBatchSummaryData;
import com.bellera.app.top.business.models.batch_report.grouping.GRPDetailsData;
import com.bellera.app.top.business.models.batch_report.grouping.GRPSummaryData;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchOthersData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.open_batch.BatchSummaryData;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.reports.ReportsList;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.reports.fragments.TippedReportFragment;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static builders. Every row or total line is an array whose element order
 * sets its columns, so reordering puts changes what lands in each column. Amounts are passed as
 * String.valueOf(double) through Utils.formatAmountForPrinter, and a marker from
 * Utils.checkDebitOrCredit or checkDebitOrCreditForReports usually follows the amount.
 */
public class BLBatchPrinter {
    /**
     * Top-level key under which summary wrappers put their array of receipt objects.
     */
    private static final String SUMMARY_TITLE = "summary_report";
    /**
     * Top-level key used by every detail-style wrapper, including the cash, alternate-payment,
     * grouped, filtered and untipped receipts.
     */
    private static final String DETAIL_TITLE = "detail_report";

    /**
     * Builds one summary receipt per profile with transactions and collects them under
     * SUMMARY_TITLE. Unlike frameSummaryReport, it returns null rather than an empty wrapper when
     * nothing qualifies, so callers must null-check. The list itself must be non-null, because
     * size() is called on it directly.
     */
    public static JSONObject frameBatchSummaryForProfiles(String startTime, ArrayList<BatchData> batchDataArrayList, Receipt receiptName, Context mContext) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray summaryArr = new JSONArray();
            for (int i = 0; i < batchDataArrayList.size(); i++) {
                BatchData batchData = batchDataArrayList.get(i);
                // Null entries and profiles whose transaction count is zero or negative are
                // skipped, so a batch with three profiles where one has no sales yields two
                // receipt objects. Each built object is appended without checking it for null.
                if (batchData != null && (batchData.getTransaction_no() > 0)) {
                    JSONObject jsonObjList = frameSummaryReportReceipt(startTime, batchData, receiptName, mContext);
                    summaryArr.put(jsonObjList);
                }
            }
            // Zero qualifying profiles (an empty list, or every count at or below zero) gives null
            // here, not {"summary_report": []}.
            if (summaryArr.length() > 0)
                jsonObj.put(SUMMARY_TITLE, summaryArr);
            else
                return null;
            return jsonObj;
        } catch (JSONException e) {
            // Any JSONException while building is only logged; the caller sees null and cannot
            // tell this apart from the no-data case above.
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }


    /**
     * Builds the batch-wide "Total" footer for detail receipts as an array of {"T_Headers":
     * [label, amount, marker]} objects. The plain Total line is always first. Most other lines
     * appear only when their own amount is above zero and batch_total is also above zero, so a
     * batch whose total is zero or negative prints only Total and, if present, Base Amount.
     */
    private static JSONArray getTotalBatchJsonArray(BatchData batchData, Context mContext) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        double batch_total = batchData.getBatch_total();
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        // The label carries trailing spaces, unlike the other labels, and is kept as written
        // because it is printed text.
        jsonArr.put("Total:  ");
        jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batch_total)));
        // The marker is derived from the same batch total that was formatted on the line above,
        // read a second time from the model.
        jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getBatch_total())));
        jsonObj.put("T_Headers", jsonArr);
        jsonArray.put(jsonObj);
        // Base Amount is the one extra line that does not depend on batch_total being positive. It
        // is shown whenever getBatchBase is above zero, and the log line marks that this branch
        // ran.
        if (batchData.getBatchBase() > 0.0) {
            Utils.logPrint('E', "getTotalBatchJsonArray_baseAmount_");
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Base Amount:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getBatchBase())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getBatchBase())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        // Tip and "Total w/o Tip" are emitted as a pair, both only when tip and batch_total are
        // above zero. The second value is read from getWithout_tip rather than computed here, so
        // the two lines need not add up to batch_total unless the model keeps them consistent.
        if (batchData.getTip() > 0.0 && batch_total > 0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getTip())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getTip())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);

            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total w/o Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getWithout_tip())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getWithout_tip())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        // The preference object is created on every call, and trueCashDiscount (default false) is
        // read up to three times below. It decides the fee label, whether "Total w/o Fee" appears,
        // and whether the combined fee-and-tip line appears.
        CommonAppPreference commonAppPreference = new CommonAppPreference(mContext);
        // With trueCashDiscount set, the same getFee amount is labelled "Total Discount:" instead
        // of "Total Fee:". The amount and its marker are unchanged.
        if (batchData.getFee() > 0.0 && batch_total > 0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            if (commonAppPreference.getBoolean("trueCashDiscount", false)) {
                jsonArr.put("Total Discount:");
            } else
                jsonArr.put("Total Fee:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getFee())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getFee())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);

            // "Total w/o Fee" is printed only in fee mode; in cash-discount mode the fee line
            // stands alone.
            if (!commonAppPreference.getBoolean("trueCashDiscount", false)) {
                jsonObj = new JSONObject();
                jsonArr = new JSONArray();
                jsonArr.put("Total w/o Fee:");
                jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getWithout_fee())));
                jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getWithout_fee())));
                jsonObj.put("T_Headers", jsonArr);
                jsonArray.put(jsonObj);
            }
        }
        // Local and state tax each print their own line only when that tax and batch_total are
        // both above zero. A batch with only state tax therefore shows no local-tax line.
        if (batchData.getLocalTaxAmount() > 0.0 && batch_total > 0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total Local Tax:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getLocalTaxAmount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getLocalTaxAmount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        if (batchData.getStateTaxAmount() > 0.0 && batch_total > 0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total State Tax:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getStateTaxAmount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getStateTaxAmount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        // The combined line needs tip, fee and batch_total all above zero and cash-discount mode
        // off.
        if (batchData.getTip() > 0.0 && batchData.getFee() > 0.0 && batch_total > 0.0 && !commonAppPreference.getBoolean("trueCashDiscount", false)) {
            // The batch total goes through Utils.getFormattedDoubleNumber and Utils.getDoubleValue
            // before fee and tip are subtracted. For example, a total that comes back as 110.0
            // with fee 3.0 and tip 7.0 prints 100.0 through formatAmountForPrinter.
            double totFeeTip = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(batchData.getBatch_total())) - (batchData.getFee() + batchData.getTip());
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total w/o Fee, w/o Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(totFeeTip)));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(totFeeTip)));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        // "Net Dep. Total" shows getWithout_discount and is gated on getDiscount being above zero,
        // so the discount amount itself is never printed here.
        if (batchData.getDiscount() > 0.0 && batch_total > 0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Net Dep. Total:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(batchData.getWithout_discount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(batchData.getWithout_discount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        return jsonArray;
    }

    /**
     * Wraps one detail receipt under DETAIL_TITLE and always returns the wrapper unless JSON
     * building fails. A batch with no detail rows gives {"detail_report": []}, because the builder
     * returns an empty object, which is filtered out here.
     */
    public static JSONObject frameBatchDetails(String startTime, BatchData batchDataArrayList, Receipt receiptName, Context mContext) {
        try {
            JSONObject jObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonObjList = BLFrameBatchDetailsReceipt(startTime, batchDataArrayList, receiptName, mContext);
            // The length() check drops the empty object BLFrameBatchDetailsReceipt returns when
            // the batch has no detail rows, so the printed array holds only real receipts.
            if (jsonObjList != null && jsonObjList.length() > 0)
                jsonArr.put(jsonObjList);
            jObj.put(DETAIL_TITLE, jsonArr);
            return jObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Chooses which receipts to build from printingType, compared case-insensitively.
     * "DETAILS_CASH_ALTER_PRINT" gives one detail receipt per profile, then the cash receipt, then
     * the alternate-payment receipt, in that order. "CASH_PRINT" and "ALTER_PAYMENT_PRINT" give
     * only their own receipt. Any other value, or all receipts empty, returns null; a null
     * printingType throws NullPointerException.
     */
    public static JSONObject frameBatchDetailsForProfiles(String batchNumber, BatchProfiles profiles, String printingType, Receipt receiptName, Context mContext) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            if (printingType.equalsIgnoreCase("DETAILS_CASH_ALTER_PRINT")) {
                //Batch Details
                ArrayList<BatchData> batchDataArrayList = new ArrayList<>(profiles.getBatch_profiles());
                // Each profile is passed the same batchNumber, which the per-profile builder
                // parses as an integer; profiles without detail rows return empty objects and are
                // skipped.
                for (int i = 0; i < batchDataArrayList.size(); i++) {
                    BatchData batchData = batchDataArrayList.get(i);
                    JSONObject jsonObjList = BLFrameBatchDetailsReceipt(batchNumber, batchData, receiptName, mContext);
                    if (jsonObjList != null && jsonObjList.length() > 0)
                        jsonArr.put(jsonObjList);
                }
                //Cash Payment
                JSONObject cashReport = BLFrameCashPaymentReceipt(batchNumber, profiles, receiptName);
                if (cashReport != null && cashReport.length() > 0)
                    jsonArr.put(cashReport);
                //Alter Payment
                JSONObject alterPayReceipt = BLFrameBatchAlterPaymentReceipt(batchNumber, profiles, receiptName);
                if (alterPayReceipt != null && alterPayReceipt.length() > 0)
                    jsonArr.put(alterPayReceipt);
            } else if (printingType.equalsIgnoreCase("CASH_PRINT")) {
                //Cash Payment
                JSONObject cashReport = BLFrameCashPaymentReceipt(batchNumber, profiles, receiptName);
                if (cashReport != null && cashReport.length() > 0)
                    jsonArr.put(cashReport);
            } else if (printingType.equalsIgnoreCase("ALTER_PAYMENT_PRINT")) {
                //Alter Payment
                JSONObject alterPayReceipt = BLFrameBatchAlterPaymentReceipt(batchNumber, profiles, receiptName);
                if (alterPayReceipt != null && alterPayReceipt.length() > 0)
                    jsonArr.put(alterPayReceipt);
            }
            // Unlike frameBatchDetails, an empty result becomes null, so a caller can treat null
            // as nothing to print.
            if (jsonArr.length() > 0)
                jsonObj.put(DETAIL_TITLE, jsonArr);
            else
                return null;
            return jsonObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds one detail receipt for a single batch or profile. It walks getBatch_details, makes
     * one "txn" row per entry, then adds the header block and the batch totals. If the detail list
     * is empty the result is an empty JSONObject, not null; null only signals a JSONException. A
     * NumberFormatException from parsing startTime or an invoice is not caught here and reaches
     * the caller.
     */
    public static JSONObject BLFrameBatchDetailsReceipt(String startTime, BatchData batchData, Receipt receiptName, Context mContext) {
        try {
            // The current date and time are joined and then stripped of "-", ":" and the joining
            // space. Whatever separators the Utils formats use, the printed datetime is one
            // unbroken run of the remaining characters.
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            // The device number is taken from BaseActivity here, while the RPBatchData builders
            // further down ask AmountManager for it with a DeviceProfile.
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            // startTime must be a plain integer string, since it becomes the numeric batchno. An
            // empty or non-numeric value throws NumberFormatException, which the JSONException
            // handler does not catch.
            int batch_no = Integer.parseInt(startTime);
            JSONObject batchJson = new JSONObject();
            // The copy constructor needs a non-null collection, so a batch whose getBatch_details
            // is null fails here with NullPointerException.
            ArrayList<BatchDetailsData> batchDetailArrayList = new ArrayList<>(batchData.getBatch_details());
            Utils.logPrint('E', "batchDetailArrayList-" + batchDetailArrayList.toString());
            // Everything below, including "Total", is added only when there are details. This is
            // why an empty batch produces {} and callers test length() before using it.
            if (batchDetailArrayList.size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0, l = batchDetailArrayList.size(); i < l; i++) {
                    BatchDetailsData batchDetail = batchDetailArrayList.get(i);
                    Utils.logPrint('E', "batchDetail-" + batchDetail.toString());
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // The invoice column is an int. A value passing Utils.checkStringValue is
                    // parsed, otherwise 1 is used, so "0042" prints as 42 and a non-numeric
                    // invoice throws NumberFormatException. Row layout: invoice, masked account,
                    // card type, amount, tip, "000", marker, title prefix.
                    jsonArray.put(Integer.parseInt(Utils.checkStringValue(batchDetail.getInvoiceNumber()) ? batchDetail.getInvoiceNumber() : "1"));
                    jsonArray.put(Utils.getCardMaskPAN(batchDetail.getAccount()));
                    jsonArray.put(Utils.getCardTypeForPrinter(batchDetail.getCard()));
                    // The formatted tip is prepared for every row but used only by the non-PREAUTH
                    // branch; pre-auth rows ignore it.
                    String tipAmount = Utils.formatAmountForPrinter(String.valueOf(batchDetail.getTipAmount()));
                    // getType must be non-null because equalsIgnoreCase is called on it. Only the
                    // exact type PREAUTH, in any letter case, takes the else branch.
                    if (!batchDetail.getType().equalsIgnoreCase("PREAUTH")) {
                        // The amount column excludes the tip: an amount of 25.0 with a tip of 5.0
                        // prints 20.0 in this column and 5.0 in the next, each through
                        // formatAmountForPrinter.
                        jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(batchDetail.getAmount() - batchDetail.getTipAmount())));
                        jsonArray.put(tipAmount);
                        // "000" is a fixed literal in the sixth column of every detail row in this
                        // class, whatever the transaction.
                        jsonArray.put("000");
                        Utils.logPrint('E',"batchDetail--1-"+batchDetail.getType());
                        // Here the marker is derived from the transaction type, not from the sign
                        // of the printed amount as in the untipped list builder.
                        jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                    } else {
                        // pre-auth rows print the base amount and no tip
                        jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(batchDetail.getBaseAmount())));
                        // The tip column is a hard-coded "0.00" string instead of a formatted
                        // amount, so it prints the same whatever getTipAmount holds.
                        jsonArray.put("0.00");
                        jsonArray.put("000");
                        Utils.logPrint('E',"batchDetail--2-"+batchDetail.getType());
                        jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                    }
                    // The last column is a prefix derived from the transaction type, placed after
                    // the marker in every detail-style row.
                    jsonArray.put(Utils.getTransactionTitlePrefix(batchDetail.getType()));
                    jsonObject.put("txn", jsonArray);
                    jsonArray1.put(jsonObject);
                }
                // Always true here, since each loop pass appends one row to a non-empty list. The
                // header block is still written only when rows exist.
                if (jsonArray1.length() > 0) {
                    String profile_name = batchData.getProfile_name();
                    JSONArray titleArr = new JSONArray();
                    // The title passes an empty type to getDetailTitleBasedOnType rather than a
                    // batch detail type. A non-blank profile name is trimmed, upper-cased and
                    // appended in parentheses as a second title line.
                    titleArr.put(ReportsList.getDetailTitleBasedOnType(""));
                    if (Utils.checkStringValue(profile_name)) {
                        titleArr.put("(" + profile_name.trim().toUpperCase() + ")");
                    }
                    batchJson.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
                    batchJson.put("datetime", dateTime);
                    batchJson.put("batchno", batch_no);
                    batchJson.put("tpn", tpNumber);
                    batchJson.put("title", titleArr);
                    // Records is the batch's own transaction count as a string, not the number of
                    // rows just built, so the two can differ.
                    batchJson.put("Records", String.valueOf(batchData.getTransaction_no()));
                    batchJson.put("txn_type", 1);
                    batchJson.put("exponent", 2);
                    // term_id and mid are added independently, each only when processor data
                    // exists and that field passes checkStringValue. A receipt can therefore carry
                    // either one, both or neither.
                    if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getTermId())) {
                        batchJson.put("term_id", batchData.getProcessorData().getTermId());
                    }
                    if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getMid())) {
                        batchJson.put("mid", batchData.getProcessorData().getMid());
                    }
                    batchJson.put("list", jsonArray1);
                }
                // The batch-wide totals come from getTotalBatchJsonArray, whose lines depend on
                // positive totals and the cash-discount preference.
                batchJson.put("Total", getTotalBatchJsonArray(batchData, mContext));
            }
            return batchJson;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds the cash-payment receipt from profiles.getCash_payment(). It uses a sequence number
     * instead of an invoice, fixed placeholders for account and extra columns, and a single Total
     * line. There is no term_id or mid. An empty data list returns an empty object; a null
     * getCash_payment() or data list throws NullPointerException.
     */
    public static JSONObject BLFrameCashPaymentReceipt(String batchNo, BatchProfiles profiles, Receipt receiptName) {
        try {
            ArrayList<BatchOthersData> cashDataArrayList = new ArrayList<>(profiles.getCash_payment().getData());
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            // batchNo must parse as an integer, as in the detail builder; a NumberFormatException
            // here is not caught.
            int batch_no = Integer.parseInt(batchNo);
            JSONObject cashJson = new JSONObject();
            if (cashDataArrayList.size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < cashDataArrayList.size(); i++) {
                    BatchOthersData othersData = cashDataArrayList.get(i);
                    String tx_type = othersData.getTransactionType();
                    // Wallet entries print their destination type instead of WALLET when one is
                    // present. The comparison is case-sensitive, and a null transaction type
                    // throws on equals.
                    if (tx_type.equals("WALLET") && Utils.checkStringValue(othersData.getDestType())) {
                        tx_type = othersData.getDestType();
                    }
                    // A missing transaction name defaults to "SL" before it is used for the title
                    // prefix; an empty but non-null name is kept as is.
                    String tx_name = "SL";
                    if (othersData.getTxName() != null) {
                        tx_name = othersData.getTxName();
                    }
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // The first column is the 1-based position in the list, so rows are numbered
                    // 1, 2, 3 whatever their source order, instead of by invoice.
                    jsonArray.put(i + 1);
                    jsonArray.put("****** NA ");
                    jsonArray.put(tx_type);
                    jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(othersData.getTotalAmount())));
                    jsonArray.put("000");
                    jsonArray.put("000");
                    // The marker is fixed at "C" for every cash row, whatever the transaction
                    // name; the alternate-payment builder derives it instead.
                    jsonArray.put("C");
                    jsonArray.put(Utils.getTransactionTitlePrefix(tx_name));
                    jsonObject.put("txn", jsonArray);
                    jsonArray1.put(jsonObject);
                }
                if (jsonArray1.length() > 0) {
                    JSONArray titleArr = new JSONArray();
                    titleArr.put("Cash Payment Report");
                    cashJson.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
                    cashJson.put("datetime", dateTime);
                    cashJson.put("batchno", batch_no);
                    cashJson.put("tpn", tpNumber);
                    cashJson.put("title", titleArr);
                    // Records comes from the model's cash transaction count, appended to "" to
                    // make a string, not from the number of rows built.
                    cashJson.put("Records", profiles.getCash_payment().getCash_txn_count() + "");
                    cashJson.put("txn_type", 1);
                    cashJson.put("exponent", 2);
                    cashJson.put("list", jsonArray1);
                    // The footer is a single Total line for the cash payment total, without the
                    // tip, fee or tax breakdown of batch receipts.
                    cashJson.put("Total", getAlterPaymentTotalArray(profiles.getCash_payment().getCash_payment_total()));
                }
            }
            return cashJson;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Mirrors the cash-payment builder for profiles.getAlter_payments(), with the same sequence
     * numbering, WALLET substitution and "SL" default. It differs in the marker column, the title,
     * Records from the alternate transaction count, and Total from the alternate payment total. An
     * empty data list gives an empty object.
     */
    public static JSONObject BLFrameBatchAlterPaymentReceipt(String startTime, BatchProfiles profiles, Receipt receiptName) {
        try {
            ArrayList<BatchOthersData> cashDataArrayList = new ArrayList<>(profiles.getAlter_payments().getData());
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            int batch_no = Integer.parseInt(startTime);
            JSONObject alterPayJson = new JSONObject();
            if (cashDataArrayList.size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < cashDataArrayList.size(); i++) {
                    BatchOthersData othersData = cashDataArrayList.get(i);
                    String tx_type = othersData.getTransactionType();
                    if (tx_type.equals("WALLET") && Utils.checkStringValue(othersData.getDestType())) {
                        tx_type = othersData.getDestType();
                    }
                    String tx_name = "SL";
                    if (othersData.getTxName() != null) {
                        tx_name = othersData.getTxName();
                    }
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(i + 1);
                    jsonArray.put("****** NA ");
                    jsonArray.put(tx_type);
                    jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(othersData.getTotalAmount())));
                    jsonArray.put("000");
                    jsonArray.put("000");
                    // The marker is derived from the transaction name, so alternate payments can
                    // carry any marker that method returns. Cash rows are always "C".
                    jsonArray.put(Utils.checkDebitOrCreditForReports(tx_name));
                    jsonArray.put(Utils.getTransactionTitlePrefix(tx_name));
                    jsonObject.put("txn", jsonArray);
                    jsonArray1.put(jsonObject);
                }
                if (jsonArray1.length() > 0) {
                    JSONArray titleArr = new JSONArray();
                    titleArr.put("Alternate Payment Report");
                    alterPayJson.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
                    alterPayJson.put("datetime", dateTime);
                    alterPayJson.put("batchno", batch_no);
                    alterPayJson.put("tpn", tpNumber);
                    alterPayJson.put("title", titleArr);
                    alterPayJson.put("Records", profiles.getAlter_payments().getAlter_txn_count() + "");
                    alterPayJson.put("txn_type", 1);
                    alterPayJson.put("exponent", 2);
                    alterPayJson.put("list", jsonArray1);
                    alterPayJson.put("Total", getAlterPaymentTotalArray(profiles.getAlter_payments().getAlter_payment_total()));
                }
            }
            return alterPayJson;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Wraps one amount in the same {"T_Headers": [label, amount, marker]} shape as the first line
     * of the batch totals. Cash and alternate-payment receipts use it so their footer matches the
     * layout of detail receipts.
     */
    private static JSONArray getAlterPaymentTotalArray(double total) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        jsonArr.put("Total:  ");
        jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(total)));
        jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(total)));
        jsonObj.put("T_Headers", jsonArr);
        jsonArray.put(jsonObj);
        return jsonArray;
    }

    /**
     * Builds one detail receipt from a list the caller has already filtered, using batchData only
     * for its totals and the receipt title context from filterData. The result is always wrapped
     * under DETAIL_TITLE; a null or empty list gives {"detail_report": []}. Rows use the same
     * columns and PREAUTH handling as BLFrameBatchDetailsReceipt.
     */
    public static JSONObject BLFrameBatchFilterDetailsReceipt(ArrayList<BatchDetailsData> batchDetailFilterList, String startTime, FilterData filterData, BatchData batchData, Receipt receiptName, Context mContext) {
        try {
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            // startTime is parsed before the list is checked, so a non-numeric value throws
            // NumberFormatException even when there is nothing to print.
            int batch_no = Integer.parseInt(startTime);
            JSONObject jsonObject_s = new JSONObject();
            JSONArray jsonArray_s = new JSONArray();
            JSONObject jsonObjList = new JSONObject();
            if (batchDetailFilterList != null && batchDetailFilterList.size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < batchDetailFilterList.size(); i++) {
                    BatchDetailsData batchDetail = batchDetailFilterList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Invoice handling matches the other detail builders: an invoice that fails
                    // checkStringValue prints as 1, and a non-numeric one throws.
                    jsonArray.put(Integer.parseInt(Utils.checkStringValue(batchDetail.getInvoiceNumber()) ? batchDetail.getInvoiceNumber() : "1"));
                    jsonArray.put(Utils.getCardMaskPAN(batchDetail.getAccount()));
                    jsonArray.put(Utils.getCardTypeForPrinter(batchDetail.getCard()));
                    String tipAmount = Utils.formatAmountForPrinter(String.valueOf(batchDetail.getTipAmount()));
                    if (!batchDetail.getType().equalsIgnoreCase("PREAUTH")) {
                        jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(batchDetail.getAmount() - batchDetail.getTipAmount())));
                        jsonArray.put(tipAmount);
                        jsonArray.put("000");
                        jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                    } else {
                        jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(batchDetail.getBaseAmount())));
                        jsonArray.put("0.00");
                        jsonArray.put("000");
                        jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                    }
                    jsonArray.put(Utils.getTransactionTitlePrefix(batchDetail.getType()));
                    jsonObject.put("txn", jsonArray);
                    jsonArray1.put(jsonObject);
                }
                if (jsonArray1.length() > 0) {
                    JSONArray titleArr = new JSONArray();
                    // The first matching case sets the title: untipped, then tipped, then card or
                    // transaction filters, then tag only. A null filterData gives "Filtered
                    // Transactions", and a non-null filterData matching none of the cases leaves
                    // the title array empty.
                    if (filterData != null) {
                        boolean untipped = filterData.isUnTippedSelected();
                        boolean tipped = filterData.isTippedSelected();
                        ArrayList<String> cardList = filterData.getCardList();
                        ArrayList<String> txnList = filterData.getTxnList();
                        String tag = filterData.getTagLabel();
                        // With both the untipped and tipped flags set, only the untipped title is
                        // used. A non-blank tag is appended upper-cased in parentheses.
                        if (untipped) {
                            titleArr.put("UnTipped Transactions");
                            if (Utils.checkStringValue(tag))
                                titleArr.put("(" + tag.toUpperCase() + ")");
                        } else if (tipped) {
                            titleArr.put("Tipped Transactions");
                            if (Utils.checkStringValue(tag))
                                titleArr.put("(" + tag.toUpperCase() + ")");
                        } else if (cardList.size() > 0 || txnList.size() > 0) {
                            titleArr.put("Card Transactions");
                            // Joined values are concatenated without separators between the parts.
                            // Transactions [A, B], cards [X] and tag "t" give "(A,B*X**T*)", and
                            // with no cards and a blank tag the result is "(A,B)".
                            String txn = TextUtils.join(",", txnList).trim();
                            String cards = TextUtils.join(",", cardList).trim();
                            cards = Utils.checkStringValue(cards) ? ("*" + cards + "*") : "";
                            // The tag is upper-cased before it is checked, so in this branch
                            // getTagLabel must be non-null or a NullPointerException is thrown.
                            String tagN = tag.toUpperCase();
                            tagN = Utils.checkStringValue(tagN) ? ("*" + tagN + "*") : "";
                            String desc = "(" + txn + cards + tagN + ")";
                            titleArr.put(desc);
                        } else {
                            if (Utils.checkStringValue(tag)) {
                                titleArr.put("TAG Transactions");
                                if (Utils.checkStringValue(tag))
                                    titleArr.put("(" + tag.toUpperCase() + ")");
                            }
                        }
                    } else
                        titleArr.put("Filtered Transactions");

                    jsonObjList.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
                    jsonObjList.put("datetime", dateTime);
                    jsonObjList.put("batchno", batch_no);
                    jsonObjList.put("tpn", tpNumber);
                    jsonObjList.put("title", titleArr);
                    // Unlike the other builders, Records here is the size of the filtered list
                    // rather than a count stored on the model.
                    jsonObjList.put("Records", String.valueOf(batchDetailFilterList.size()));
                    jsonObjList.put("txn_type", 1);
                    jsonObjList.put("exponent", 2);
                    jsonObjList.put("list", jsonArray1);
                }
                // Total is computed from batchData's batch-wide figures, not summed from the
                // filtered rows, so it reflects the whole batch while the list shows only the
                // filtered subset.
                jsonObjList.put("Total", getTotalBatchJsonArray(batchData, mContext));
                // Always true once "Total" is put, so a non-empty filtered list always yields
                // exactly one receipt object in the array.
                if (jsonObjList.length() > 0)
                    jsonArray_s.put(jsonObjList);
            }
            jsonObject_s.put(DETAIL_TITLE, jsonArray_s);
            return jsonObject_s;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Wraps one single-summary receipt under SUMMARY_TITLE and always returns the wrapper unless
     * JSON building fails. Since frameSummaryReportReceipt always adds header keys, the array
     * normally holds one object even for an empty batch.
     */
    public static JSONObject frameSummaryReport(String startTime, BatchData rpBatchDataArrayList, Receipt receiptName, Context mContext) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            /** Single Summary */
            JSONObject jsonObjList = frameSummaryReportReceipt(startTime, rpBatchDataArrayList, receiptName, mContext);
            if (jsonObjList != null && jsonObjList.length() > 0)
                jsonArr.put(jsonObjList);
            jsonObj.put(SUMMARY_TITLE, jsonArr);
            return jsonObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds a flat summary receipt: one row per transaction name with count, amount and marker.
     * Unlike the detail builders, the header block is written even when the batch has no summary
     * rows, so the result is non-empty. A NumberFormatException from startTime escapes the
     * JSONException handler.
     */
    public static JSONObject frameSummaryReportReceipt(String startTime, BatchData batchData, Receipt receiptName, Context mContext) {
        try {
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            int batch_no = Integer.parseInt(startTime);
            JSONObject jsonObject = new JSONObject();
            // A null getBatch_summary makes the copy constructor throw NullPointerException before
            // any JSON is built.
            ArrayList<BatchSummaryData> batchSummaryList = new ArrayList<>(batchData.getBatch_summary());
            String summaryType = batchData.getSummary_type();
            String profile_name = batchData.getProfile_name();
            JSONArray titleArr = new JSONArray();
            // The title comes from the batch's summary type, with a non-blank profile name
            // trimmed, upper-cased and added in parentheses.
            titleArr.put(ReportsList.getSummaryTitleBasedOnType(summaryType));
            if (Utils.checkStringValue(profile_name)) {
                titleArr.put("(" + profile_name.trim().toUpperCase() + ")");
            }
            jsonObject.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
            jsonObject.put("datetime", dateTime);
            jsonObject.put("batchno", batch_no);
            jsonObject.put("tpn", tpNumber);
            jsonObject.put("title", titleArr);
            jsonObject.put("Records", String.valueOf(batchData.getTransaction_no()));
            jsonObject.put("txn_type", 1);
            jsonObject.put("exponent", 2);
            if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getTermId())) {
                jsonObject.put("term_id", batchData.getProcessorData().getTermId());
            }
            if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getMid())) {
                jsonObject.put("mid", batchData.getProcessorData().getMid());
            }
            // "list" and "Total" are added only when the summary has entries. A batch with no
            // summary entries prints a header-only receipt with no totals.
            if (batchSummaryList.size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < batchSummaryList.size(); i++) {
                    BatchSummaryData batchSummaryData = batchSummaryList.get(i);
                    int trans_no = batchSummaryData.getTransaction_no();
                    // Entries with zero or negative counts are dropped. If every entry is zero,
                    // "list" is an empty array but "Total" is still added.
                    if (trans_no > 0) {
                        JSONObject jsonObject1 = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        // Summary rows have four columns, in the order transaction name, count,
                        // formatted amount, marker derived from the name, unlike the eight-column
                        // detail rows.
                        String amount = Utils.formatAmountForPrinter(String.valueOf(batchSummaryData.getAmount()));
                        jsonArray.put(batchSummaryData.getTxName());
                        jsonArray.put(trans_no);
                        jsonArray.put(amount);
                        jsonArray.put(Utils.checkDebitOrCreditForReports(batchSummaryData.getTxName()));
                        jsonObject1.put("txn", jsonArray);
                        jsonArray1.put(jsonObject1);
                    }
                }
                jsonObject.put("list", jsonArray1);
                // Summary receipts use getDetailsGroupTotal, which tests fee, tax and discount for
                // non-zero rather than positive values, so negative amounts still get their own
                // lines.
                jsonObject.put("Total", getDetailsGroupTotal(batchData, mContext));
            }
            return jsonObject;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Wraps one group-summary receipt under SUMMARY_TITLE and returns the wrapper unless JSON
     * building fails.
     */
    public static JSONObject frameSummaryGroupReport(String startTime, BatchData batchDataArrayList, Receipt receiptName, Context mContext) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            /** Group Summary */
            JSONObject jsonObjList = frameSummaryGroupReportReceipt(startTime, batchDataArrayList, receiptName, mContext);
            if (jsonObjList != null && jsonObjList.length() > 0)
                jsonArr.put(jsonObjList);
            jsonObj.put(SUMMARY_TITLE, jsonArr);
            return jsonObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds a summary receipt split into groups from getBatch_summary_group. Each group gets a
     * header from its type, its summary rows and a footer with record count, tip lines and group
     * total. Header keys are written even with no groups, and "group" and "Total" are added only
     * when groups exist.
     */
    public static JSONObject frameSummaryGroupReportReceipt(String startTime, BatchData batchData, Receipt receiptName, Context mContext) {
        try {
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            int batch_no = Integer.parseInt(startTime);
            JSONObject jsonObject = new JSONObject();
            ArrayList<GRPSummaryData> batchSummaryGroup = new ArrayList<>(batchData.getBatch_summary_group());
            String summaryType = batchData.getSummary_type();
            String profile_name = batchData.getProfile_name();
            JSONArray titleArr = new JSONArray();
            titleArr.put(ReportsList.getSummaryTitleBasedOnType(summaryType));
            if (Utils.checkStringValue(profile_name)) {
                titleArr.put("(" + profile_name.trim().toUpperCase() + ")");
            }
            jsonObject.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
            jsonObject.put("datetime", dateTime);
            jsonObject.put("batchno", batch_no);
            jsonObject.put("tpn", tpNumber);
            jsonObject.put("title", titleArr);
            jsonObject.put("Records", String.valueOf(batchData.getTransaction_no()));
            jsonObject.put("txn_type", 1);
            jsonObject.put("exponent", 2);
            if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getTermId())) {
                jsonObject.put("term_id", batchData.getProcessorData().getTermId());
            }
            if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getMid())) {
                jsonObject.put("mid", batchData.getProcessorData().getMid());
            }
            if (batchSummaryGroup.size() > 0) {
                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < batchSummaryGroup.size(); i++) {
                    // Each group's getSummary must be non-null, since size() is called on it.
                    // Unlike the flat summary, rows with a zero count are not filtered out.
                    ArrayList<BatchSummaryData> batchSummary = batchSummaryGroup.get(i).getSummary();
                    JSONObject jsonObject2 = new JSONObject();
                    // A group with no summary rows skips all of this and is still appended below
                    // as an empty object, so the "group" array keeps one entry per model group.
                    if (batchSummary.size() > 0) {
                        JSONArray jsonArray1 = new JSONArray();
                        for (int j = 0; j < batchSummary.size(); j++) {
                            BatchSummaryData batchSummaryData = batchSummary.get(j);
                            JSONObject jsonObject1 = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            String amount = Utils.formatAmountForPrinter(String.valueOf(batchSummaryData.getAmount()));
                            jsonArray.put(batchSummaryData.getTxName());
                            jsonArray.put(batchSummaryData.getTransaction_no());
                            jsonArray.put(amount);
                            jsonArray.put(Utils.checkDebitOrCreditForReports(batchSummaryData.getTxName()));
                            jsonObject1.put("txn", jsonArray);
                            jsonArray1.put(jsonObject1);
                        }
                        JSONArray tagArr = new JSONArray();
                        // The group header label comes from TippedReportFragment.getDefaultTagName
                        // for the group's type, wrapped in a one-element array.
                        tagArr.put(TippedReportFragment.getDefaultTagName(batchSummaryGroup.get(i).getType()));
                        jsonObject2.put("grp_header", tagArr);
                        jsonObject2.put("list", jsonArray1);
                        JSONObject jsonObject1 = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        // Footer lines use the key "data" instead of "T_Headers". The Records line
                        // carries the group's stored count followed by the fixed literal "I" in
                        // place of an amount marker.
                        jsonArray.put("Records:");
                        jsonArray.put(batchSummaryGroup.get(i).getTransaction_no());
                        jsonArray.put("I");
                        jsonObject1.put("data", jsonArray);
                        JSONObject jsonObjectTipW = null;
                        JSONObject jsonObjectTipWO = null;
                        double tip_total = batchSummaryGroup.get(i).getTotalTip();
                        // Both tip lines appear only when the group's total tip is above zero.
                        // Their amounts are read from getTotalTip and getWithout_tip, not computed
                        // from the listed rows.
                        if (tip_total > 0.0) {
                            String dueGroupAmt_temp = String.valueOf(batchSummaryGroup.get(i).getWithout_tip());
                            String dueGroupAmount = Utils.formatAmountForPrinter(dueGroupAmt_temp);
                            jsonObjectTipWO = new JSONObject();
                            JSONArray jsonArrayTipWO = new JSONArray();
                            jsonArrayTipWO.put("Total w/o Tip:");
                            jsonArrayTipWO.put(dueGroupAmount);
                            jsonArrayTipWO.put(Utils.checkDebitOrCredit(dueGroupAmt_temp));
                            jsonObjectTipWO.put("data", jsonArrayTipWO);

                            String tipGroupAmt_temp = String.valueOf(tip_total);
                            String tipGroupAmount = Utils.formatAmountForPrinter(tipGroupAmt_temp);
                            jsonObjectTipW = new JSONObject();
                            JSONArray jsonArray3 = new JSONArray();
                            jsonArray3.put("Tip:");
                            jsonArray3.put(tipGroupAmount);
                            jsonArray3.put(Utils.checkDebitOrCredit(tipGroupAmt_temp));
                            jsonObjectTipW.put("data", jsonArray3);
                        }
                        JSONObject jsonObjectTotal = new JSONObject();
                        JSONArray jsonArray4 = new JSONArray();
                        // The group Total is always present and reads getSum. This
                        // dueGroupAmt_temp is a new variable at this scope, separate from the one
                        // inside the tip block.
                        String dueGroupAmt_temp = String.valueOf(batchSummaryGroup.get(i).getSum());
                        String dueGroupAmount = Utils.formatAmountForPrinter(dueGroupAmt_temp);
                        jsonArray4.put("Total:");
                        jsonArray4.put(dueGroupAmount);
                        jsonArray4.put(Utils.checkDebitOrCredit(dueGroupAmt_temp));
                        jsonObjectTotal.put("data", jsonArray4);

                        // Footer order is Records, Tip, Total w/o Tip, Total; the two tip lines
                        // are left out when the group has no tip. A group with sum 55.0 and tip
                        // 5.0 prints them in that order with whatever getWithout_tip holds.
                        JSONArray jsonArray3 = new JSONArray();
                        jsonArray3.put(jsonObject1);
                        if (jsonObjectTipW != null)
                            jsonArray3.put(jsonObjectTipW);
                        if (jsonObjectTipWO != null)
                            jsonArray3.put(jsonObjectTipWO);
                        jsonArray3.put(jsonObjectTotal);
                        jsonObject2.put("grp_footer", jsonArray3);
                    }
                    jsonArray2.put(jsonObject2);
                }
                jsonObject.put("group", jsonArray2);
                // The batch footer after all groups uses getDetailsGroupTotal, as the flat summary
                // does.
                jsonObject.put("Total", getDetailsGroupTotal(batchData, mContext));
            }
            return jsonObject;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Wraps one grouped-detail receipt under DETAIL_TITLE and returns the wrapper unless JSON
     * building fails.
     */
    public static JSONObject frameDetailsGroupReport(String startTime, BatchData batchDataArrayList, Receipt receiptName, Context mContext) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            /** Group Details */
            JSONObject jsonObjList = frameDetailsGroupReportReceipt(startTime, batchDataArrayList, receiptName, mContext);
            if (jsonObjList != null && jsonObjList.length() > 0)
                jsonArr.put(jsonObjList);
            jsonObj.put(DETAIL_TITLE, jsonArr);
            return jsonObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds a detail receipt split into groups from getBatch_details_group. Rows use the
     * eight-column detail layout, and group headers and footers use the same shape as the grouped
     * summary. The header block is always written; "group" and "Total" are added only when groups
     * exist.
     */
    public static JSONObject frameDetailsGroupReportReceipt(String startTime, BatchData batchData, Receipt receiptName, Context mContext) {
        try {
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            int batch_no = Integer.parseInt(startTime);
            JSONObject jsonObject = new JSONObject();
            ArrayList<GRPDetailsData> batchDetailGroup = new ArrayList<>(batchData.getBatch_details_group());
            // Although named summaryType, this holds the batch's detail type, and it selects the
            // title through getDetailTitleBasedOnType.
            String summaryType = batchData.getDetail_type();
            String profile_name = batchData.getProfile_name();
            JSONArray titleArr = new JSONArray();
            titleArr.put(ReportsList.getDetailTitleBasedOnType(summaryType));
            if (Utils.checkStringValue(profile_name)) {
                titleArr.put("(" + profile_name.trim().toUpperCase() + ")");
            }
            jsonObject.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
            jsonObject.put("datetime", dateTime);
            jsonObject.put("batchno", batch_no);
            jsonObject.put("tpn", tpNumber);
            jsonObject.put("title", titleArr);
            jsonObject.put("Records", String.valueOf(batchData.getTransaction_no()));
            jsonObject.put("txn_type", 1);
            jsonObject.put("exponent", 2);
            if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getTermId())) {
                jsonObject.put("term_id", batchData.getProcessorData().getTermId());
            }
            if (batchData.getProcessorData() != null && Utils.checkStringValue(batchData.getProcessorData().getMid())) {
                jsonObject.put("mid", batchData.getProcessorData().getMid());
            }
            if (batchDetailGroup.size() > 0) {
                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < batchDetailGroup.size(); i++) {
                    // Each group's getDetails must be non-null. An empty group is still appended
                    // below as an empty object.
                    ArrayList<BatchDetailsData> batchDetailsList = batchDetailGroup.get(i).getDetails();
                    JSONObject jsonObject2 = new JSONObject();
                    if (batchDetailsList.size() > 0) {
                        JSONArray jsonArray1 = new JSONArray();
                        for (int j = 0; j < batchDetailsList.size(); j++) {
                            BatchDetailsData batchDetail = batchDetailsList.get(j);
                            JSONObject jsonObject1 = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            // Invoice, account and card columns follow the same rules as the
                            // ungrouped detail builder, including the fallback to 1 and
                            // NumberFormatException for non-numeric invoices.
                            jsonArray.put(Integer.parseInt(Utils.checkStringValue(batchDetail.getInvoiceNumber()) ? batchDetail.getInvoiceNumber() : "1"));
                            jsonArray.put(Utils.getCardMaskPAN(batchDetail.getAccount()));
                            jsonArray.put(Utils.getCardTypeForPrinter(batchDetail.getCard()));
                            double tAmount = batchDetail.getTipAmount();
                            String tipAmount = Utils.formatAmountForPrinter(String.valueOf(tAmount));
                            if (!batchDetail.getType().equalsIgnoreCase("PREAUTH")) {
                                // The tip is read once into tAmount and used both for the
                                // subtraction and the tip column. An amount of 30.0 with a tip of
                                // 6.0 prints 24.0 and 6.0.
                                jsonArray.put(Utils.formatAmountForPrinter(String.valueOf((batchDetail.getAmount() - tAmount))));
                                jsonArray.put(tipAmount);
                                jsonArray.put("000");
                                jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                            } else {
                                jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(batchDetail.getBaseAmount())));
                                jsonArray.put("0.00");
                                jsonArray.put("000");
                                jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                            }
                            jsonArray.put(Utils.getTransactionTitlePrefix(batchDetail.getType()));
                            jsonObject1.put("txn", jsonArray);
                            jsonArray1.put(jsonObject1);
                        }
                        JSONArray tagArr = new JSONArray();
                        tagArr.put(TippedReportFragment.getDefaultTagName(batchDetailGroup.get(i).getType()));
                        jsonObject2.put("grp_header", tagArr);
                        jsonObject2.put("list", jsonArray1);
                        JSONObject jsonObject1 = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put("Records:");
                        jsonArray.put(batchDetailGroup.get(i).getTransaction_no());
                        jsonArray.put("I");
                        jsonObject1.put("data", jsonArray);
                        JSONObject jsonObjectTipW = null;
                        JSONObject jsonObjectTipWO = null;
                        double tip_total = batchDetailGroup.get(i).getTotalTip();
                        // Footer tip lines follow the same rule as the grouped summary: only when
                        // the group's stored total tip is above zero, in the order Records, Tip,
                        // Total w/o Tip, Total.
                        if (tip_total > 0.0) {
                            String dueGroupAmt_temp = String.valueOf(batchDetailGroup.get(i).getWithout_tip());
                            String dueGroupAmount = Utils.formatAmountForPrinter(dueGroupAmt_temp);
                            jsonObjectTipWO = new JSONObject();
                            JSONArray jsonArrayTipWO = new JSONArray();
                            jsonArrayTipWO.put("Total w/o Tip:");
                            jsonArrayTipWO.put(dueGroupAmount);
                            jsonArrayTipWO.put(Utils.checkDebitOrCredit(dueGroupAmt_temp));
                            jsonObjectTipWO.put("data", jsonArrayTipWO);

                            String tipGroupAmt_temp = String.valueOf(tip_total);
                            String tipGroupAmount = Utils.formatAmountForPrinter(tipGroupAmt_temp);
                            jsonObjectTipW = new JSONObject();
                            JSONArray jsonArray3 = new JSONArray();
                            jsonArray3.put("Tip:");
                            jsonArray3.put(tipGroupAmount);
                            jsonArray3.put(Utils.checkDebitOrCredit(tipGroupAmt_temp));
                            jsonObjectTipW.put("data", jsonArray3);
                        }
                        JSONObject jsonObjectTotal = new JSONObject();
                        JSONArray jsonArray4 = new JSONArray();
                        String dueGroupAmt_temp = String.valueOf(batchDetailGroup.get(i).getSum());
                        String dueGroupAmount = Utils.formatAmountForPrinter(dueGroupAmt_temp);
                        jsonArray4.put("Total:");
                        jsonArray4.put(dueGroupAmount);
                        jsonArray4.put(Utils.checkDebitOrCredit(dueGroupAmt_temp));
                        jsonObjectTotal.put("data", jsonArray4);

                        JSONArray jsonArray3 = new JSONArray();
                        jsonArray3.put(jsonObject1);
                        if (jsonObjectTipW != null)
                            jsonArray3.put(jsonObjectTipW);
                        if (jsonObjectTipWO != null)
                            jsonArray3.put(jsonObjectTipWO);
                        jsonArray3.put(jsonObjectTotal);
                        jsonObject2.put("grp_footer", jsonArray3);
                    }
                    jsonArray2.put(jsonObject2);
                }
                jsonObject.put("group", jsonArray2);
                // The batch-level footer again comes from getDetailsGroupTotal on the whole batch,
                // not from the group sums.
                jsonObject.put("Total", getDetailsGroupTotal(batchData, mContext));
            }
            return jsonObject;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Batch-level totals for summary and grouped receipts, in the same line order and "T_Headers"
     * shape as getTotalBatchJsonArray. It never checks whether batch_total is positive. Tip lines
     * need tip above zero; fee, taxes, the combined line and discount only need a non-zero value,
     * so negative amounts also print.
     */
    private static JSONArray getDetailsGroupTotal(BatchData rpBatchData, Context mContext) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        jsonArr.put("Total:  ");
        jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getBatch_total())));
        jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getBatch_total())));
        jsonObj.put("T_Headers", jsonArr);
        jsonArray.put(jsonObj);
        if (rpBatchData.getBatchBase() > 0.0) {
            Utils.logPrint('E', "getDetailsGroupTotal_baseAmount_");
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Base Amount:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getBatchBase())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getBatchBase())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        // Tip and "Total w/o Tip" appear together whenever the tip is above zero, even if the
        // batch total is zero or negative.
        if (rpBatchData.getTip() > 0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getTip())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getTip())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);

            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total w/o Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getWithout_tip())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getWithout_tip())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        CommonAppPreference commonAppPreference = new CommonAppPreference(mContext);
        // Any non-zero fee, including a negative one, prints the fee line. Its label follows
        // trueCashDiscount as in getTotalBatchJsonArray, and "Total w/o Fee" is shown only when
        // that preference is off.
        if (rpBatchData.getFee()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            if (commonAppPreference.getBoolean("trueCashDiscount", false)) {
                jsonArr.put("Total Discount:");
            } else
                jsonArr.put("Total Fee:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getFee())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getFee())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);

            if (!commonAppPreference.getBoolean("trueCashDiscount", false)) {
                jsonObj = new JSONObject();
                jsonArr = new JSONArray();
                jsonArr.put("Total w/o Fee:");
                jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getWithout_fee())));
                jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getWithout_fee())));
                jsonObj.put("T_Headers", jsonArr);
                jsonArray.put(jsonObj);
            }
        }
        // Each tax prints its own line whenever it is non-zero, independently of the other tax.
        if (rpBatchData.getLocalTaxAmount()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total Local Tax:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getLocalTaxAmount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getLocalTaxAmount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        if (rpBatchData.getStateTaxAmount()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total State Tax:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getStateTaxAmount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getStateTaxAmount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        // Same formula as the batch-detail totals: the formatted and re-parsed batch total minus
        // fee plus tip. Total 80.0, fee 2.0 and tip 8.0 print 70.0. A negative fee or tip also
        // triggers this line.
        if (rpBatchData.getTip()!=0.0 && rpBatchData.getFee()!=0.0 && !commonAppPreference.getBoolean("trueCashDiscount", false)) {
            double totFeeTip = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(rpBatchData.getBatch_total())) - (rpBatchData.getFee() + rpBatchData.getTip());
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total w/o Fee, w/o Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(totFeeTip)));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(totFeeTip)));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        // Any non-zero discount prints "Net Dep. Total" with getWithout_discount; the discount
        // itself is not shown.
        if (rpBatchData.getDiscount()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Net Dep. Total:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getWithout_discount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getWithout_discount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        return jsonArray;
    }

    /**
     * Wraps one tipped-group receipt under DETAIL_TITLE and always returns the wrapper unless JSON
     * building fails. No result gives an empty array, not null.
     */
    public static JSONObject frameGroupReport(String startTime, RPBatchData rpBatchData, Receipt receiptName, Context mContext, DeviceProfile deviceProfile) {
        try {
            JSONObject jObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonObjList = BLFrameGroupReportReceipt(startTime, rpBatchData, receiptName, mContext, deviceProfile);
            if (jsonObjList != null && jsonObjList.length() > 0)
                jsonArr.put(jsonObjList);
            jObj.put(DETAIL_TITLE, jsonArr);

            return jObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Same as frameGroupReport but returns null when the receipt is null or empty, so callers must
     * handle null for nothing to print.
     */
    public static JSONObject frameGroupFilterReport(String startTime, RPBatchData rpBatchData, Receipt receiptName, Context mContext, DeviceProfile deviceProfile) {
        try {
            JSONObject jObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonObjList = BLFrameGroupFilterReportReceipt(startTime, rpBatchData, receiptName, mContext, deviceProfile);
            if (jsonObjList != null && jsonObjList.length() > 0) {
                jsonArr.put(jsonObjList);
                jObj.put(DETAIL_TITLE, jsonArr);
            } else
                return null;

            return jObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds the grouped tipped report from RPBatchData: per-group transaction rows, a footer with
     * sales, tip total, grand total and tip percentage, then the batch totals. The header block is
     * always written, and "group" and "Total" are added only when the summary group list is
     * non-empty. startTime must be numeric; a NumberFormatException is not caught.
     */
    public static JSONObject BLFrameGroupReportReceipt(String startTime, RPBatchData rpBatchData, Receipt receiptName, Context mContext, DeviceProfile deviceProfile) {
        try {
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            // This builder takes the device number from AmountManager using the context and device
            // profile, rather than the BaseActivity static used by the BatchData builders.
            String tpNumber = AmountManager.getInstance().getTpn(mContext, deviceProfile);
            int batch_no = Integer.parseInt(startTime);
            JSONObject jsonObject = new JSONObject();
            ArrayList<RPBatchSummaryData> rpBatchSummaries = new ArrayList<>(rpBatchData.getBatch_summary_group());
            String profile_name = rpBatchData.getProfile_name();
            JSONArray titleArr = new JSONArray();
            // The title is selected by the report's tipped type, with a non-blank profile name
            // appended upper-cased in parentheses.
            titleArr.put(ReportsList.getDetailTitleBasedOnType(rpBatchData.getTippedType()));
            if (Utils.checkStringValue(profile_name)) {
                titleArr.put("(" + profile_name.trim().toUpperCase() + ")");
            }
            jsonObject.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
            jsonObject.put("datetime", dateTime);
            jsonObject.put("batchno", batch_no);
            jsonObject.put("tpn", tpNumber);
            jsonObject.put("title", titleArr);
            jsonObject.put("Records", String.valueOf(rpBatchData.getTransaction_no()));
            jsonObject.put("txn_type", 1);
            jsonObject.put("exponent", 2);
            if (rpBatchData.getProcessorData() != null && Utils.checkStringValue(rpBatchData.getProcessorData().getTermId())) {
                jsonObject.put("term_id", rpBatchData.getProcessorData().getTermId());
            }
            if (rpBatchData.getProcessorData() != null && Utils.checkStringValue(rpBatchData.getProcessorData().getMid())) {
                jsonObject.put("mid", rpBatchData.getProcessorData().getMid());
            }
            if (rpBatchSummaries.size() > 0) {
                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < rpBatchSummaries.size(); i++) {
                    ArrayList<RPBatchDetails> rpBatchDetails = rpBatchSummaries.get(i).getDetails();
                    JSONObject jsonObject2 = new JSONObject();
                    if (rpBatchDetails.size() > 0) {
                        JSONArray jsonArray1 = new JSONArray();
                        for (int j = 0; j < rpBatchDetails.size(); j++) {
                            RPBatchDetails batchDetail = rpBatchDetails.get(j);
                            JSONObject jsonObject1 = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            // Rows from RPBatchDetails use getInvoice and getTipTotal instead of
                            // the BatchDetailsData getters. Invoice handling is the same: it falls
                            // back to 1 and throws on non-numeric text.
                            jsonArray.put(Integer.parseInt(Utils.checkStringValue(batchDetail.getInvoice()) ? batchDetail.getInvoice() : "1"));
                            jsonArray.put(Utils.getCardMaskPAN(batchDetail.getAccount()));
                            jsonArray.put(Utils.getCardTypeForPrinter(batchDetail.getCard()));
                            double double_tipTotal = batchDetail.getTipTotal();
                            String tipAmount = Utils.formatAmountForPrinter(String.valueOf(double_tipTotal));
                            if (!batchDetail.getType().equalsIgnoreCase("PREAUTH")) {
                                // The sale column is getSumAmount minus the row's tip total. A sum
                                // of 42.0 with a tip of 7.0 prints 35.0, and the marker is derived
                                // from that computed sale amount, not from the type.
                                double double_saleTotal = batchDetail.getSumAmount() - double_tipTotal;
                                jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(double_saleTotal)));
                                jsonArray.put(tipAmount);
                                jsonArray.put("000");
                                jsonArray.put(Utils.checkDebitOrCredit(String.valueOf(double_saleTotal)));
                            } else {
                                // Pre-auth rows print getAmount, where other builders use a base
                                // amount; the tip column is "0.00" and the marker is derived from
                                // the type.
                                jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(batchDetail.getAmount())));
                                jsonArray.put("0.00");
                                jsonArray.put("000");
                                jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                            }
                            jsonArray.put(Utils.getTransactionTitlePrefix(batchDetail.getType()));
                            jsonObject1.put("txn", jsonArray);
                            jsonArray1.put(jsonObject1);
                        }
                        JSONArray tagArr = new JSONArray();
                        tagArr.put(TippedReportFragment.getDefaultTagName(rpBatchSummaries.get(i).getType()));
                        jsonObject2.put("grp_header", tagArr);
                        jsonObject2.put("list", jsonArray1);
                        // The group's grand total (getSum) and its amount without tip
                        // (getWithout_Tip) are both formatted first, because the next check
                        // compares the printed strings.
                        double double_withSum = rpBatchSummaries.get(i).getSum();
                        String withSum = Utils.formatAmountForPrinter(String.valueOf(double_withSum));
                        double double_totalSum = rpBatchSummaries.get(i).getWithout_Tip();
                        String packSum = Utils.formatAmountForPrinter(String.valueOf(double_totalSum));
                        JSONObject jsonObjectTipSale = new JSONObject();
                        // "Total Sales" is printed only when the two formatted strings differ.
                        // Groups without tips, or whose difference vanishes in formatting, show
                        // only the Grand Total; a sum of 50.0 with 45.0 without tip shows both.
                        if (!withSum.equalsIgnoreCase(packSum)) {
                            JSONArray jsonArrayTipSale = new JSONArray();
                            jsonArrayTipSale.put("Total Sales:");
                            jsonArrayTipSale.put(packSum);
                            jsonArrayTipSale.put(Utils.checkDebitOrCredit(String.valueOf(double_totalSum)));
                            jsonObjectTipSale.put("data", jsonArrayTipSale);
                        }

                        JSONObject jsonObjectTipTot = new JSONObject();
                        JSONArray jsonArray4 = new JSONArray();
                        double double_tipTotal = rpBatchSummaries.get(i).getTotalTip();
                        // This double_tipTotal is the group's total tip and is separate from the
                        // per-row variable of the same name inside the loop. It gates both the Tip
                        // Total and the percentage lines.
                        if (double_tipTotal > 0.0) {
                            String tipTotal_temp = String.valueOf(double_tipTotal);
                            tipTotal_temp = Utils.formatAmountForPrinter(tipTotal_temp);
                            jsonArray4.put("Tip Total:");
                            jsonArray4.put(tipTotal_temp);
                            jsonArray4.put(Utils.checkDebitOrCredit(String.valueOf(double_tipTotal)));
                            jsonObjectTipTot.put("data", jsonArray4);
                        }

                        JSONObject jsonObjectTipPer = new JSONObject();
                        JSONArray jsonArray5 = new JSONArray();
                        String tipTotal = "";
                        if (double_tipTotal > 0.0) {
                            // The stored tip percentage is formatted and "%" appended only if the
                            // result passes checkStringValue; otherwise the line still prints
                            // "TIP:" with an empty value. The fixed "P" sits in the marker
                            // position.
                            tipTotal = Utils.getFormattedDoubleNumber(rpBatchSummaries.get(i).getTip_percentage());
                            tipTotal = Utils.checkStringValue(tipTotal) ? (((tipTotal) + "%")) : "";
                            jsonArray5.put("TIP:");
                            jsonArray5.put(tipTotal);
                            jsonArray5.put("P");
                            jsonObjectTipPer.put("data", jsonArray5);
                        }

                        JSONObject jsonObject3 = new JSONObject();
                        JSONArray jsonArray6 = new JSONArray();
                        jsonArray6.put("Grand Total:");
                        jsonArray6.put(withSum);
                        jsonArray6.put(Utils.checkDebitOrCredit(String.valueOf(double_withSum)));
                        jsonObject3.put("data", jsonArray6);

                        // Footer order is Total Sales, Tip Total, Grand Total, TIP percentage.
                        // Optional lines are kept only if their JSONObject received a "data" key,
                        // so an untipped group prints just Grand Total.
                        JSONArray jsonArray3 = new JSONArray();
                        if (jsonObjectTipSale.length() > 0)
                            jsonArray3.put(jsonObjectTipSale);
                        if (jsonObjectTipTot.length() > 0)
                            jsonArray3.put(jsonObjectTipTot);
                        jsonArray3.put(jsonObject3);
                        if (jsonObjectTipPer.length() > 0)
                            jsonArray3.put(jsonObjectTipPer);
                        jsonObject2.put("grp_footer", jsonArray3);
                    }
                    // Groups with no detail rows are still appended as empty objects, keeping one
                    // entry per summary group.
                    jsonArray2.put(jsonObject2);
                }
                jsonObject.put("group", jsonArray2);
                // The batch footer uses getReportTotalJsonArray, the RPBatchData counterpart of
                // getDetailsGroupTotal.
                jsonObject.put("Total", getReportTotalJsonArray(rpBatchData, mContext));
            }
            return jsonObject;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Same grouping, row and footer logic as BLFrameGroupReportReceipt, with three differences. A
     * blank startTime gives batchno 0 instead of throwing. No "Records" key is written. No batch
     * "Total" array is added after the groups.
     */
    public static JSONObject BLFrameGroupFilterReportReceipt(String startTime, RPBatchData rpBatchData, Receipt receiptName, Context mContext, DeviceProfile deviceProfile) {
        try {
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = AmountManager.getInstance().getTpn(mContext, deviceProfile);
            // Only a value that passes checkStringValue is parsed; a non-blank but non-numeric
            // startTime still throws NumberFormatException.
            int batch_no = Utils.checkStringValue(startTime) ? Integer.parseInt(startTime) : 0;
            JSONObject jsonObject = new JSONObject();
            ArrayList<RPBatchSummaryData> rpBatchSummaries = new ArrayList<>(rpBatchData.getBatch_summary_group());
            String profile_name = rpBatchData.getProfile_name();
            JSONArray titleArr = new JSONArray();
            titleArr.put(ReportsList.getDetailTitleBasedOnType(rpBatchData.getTippedType()));
            if (Utils.checkStringValue(profile_name)) {
                titleArr.put("(" + profile_name.trim().toUpperCase() + ")");
            }
            jsonObject.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
            jsonObject.put("datetime", dateTime);
            jsonObject.put("batchno", batch_no);
            jsonObject.put("tpn", tpNumber);
            jsonObject.put("title", titleArr);
            jsonObject.put("txn_type", 1);
            jsonObject.put("exponent", 2);
            if (rpBatchData.getProcessorData() != null && Utils.checkStringValue(rpBatchData.getProcessorData().getTermId())) {
                jsonObject.put("term_id", rpBatchData.getProcessorData().getTermId());
            }
            if (rpBatchData.getProcessorData() != null && Utils.checkStringValue(rpBatchData.getProcessorData().getMid())) {
                jsonObject.put("mid", rpBatchData.getProcessorData().getMid());
            }
            if (rpBatchSummaries.size() > 0) {
                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < rpBatchSummaries.size(); i++) {
                    ArrayList<RPBatchDetails> rpBatchDetails = rpBatchSummaries.get(i).getDetails();
                    JSONObject jsonObject2 = new JSONObject();
                    if (rpBatchDetails.size() > 0) {
                        JSONArray jsonArray1 = new JSONArray();
                        for (int j = 0; j < rpBatchDetails.size(); j++) {
                            RPBatchDetails batchDetail = rpBatchDetails.get(j);
                            JSONObject jsonObject1 = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(Integer.parseInt(Utils.checkStringValue(batchDetail.getInvoice()) ? batchDetail.getInvoice() : "1"));
                            jsonArray.put(Utils.getCardMaskPAN(batchDetail.getAccount()));
                            jsonArray.put(Utils.getCardTypeForPrinter(batchDetail.getCard()));
                            double double_tipTotal = batchDetail.getTipTotal();
                            String tipAmount = Utils.formatAmountForPrinter(String.valueOf(double_tipTotal));
                            // Row columns and the PREAUTH split match the unfiltered group
                            // builder: sum minus tip total for sales, getAmount and "0.00" for
                            // pre-auths.
                            if (!batchDetail.getType().equalsIgnoreCase("PREAUTH")) {
                                double double_saleTotal = batchDetail.getSumAmount() - double_tipTotal;
                                jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(double_saleTotal)));
                                jsonArray.put(tipAmount);
                                jsonArray.put("000");
                                jsonArray.put(Utils.checkDebitOrCredit(String.valueOf(double_saleTotal)));
                            } else {
                                jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(batchDetail.getAmount())));
                                jsonArray.put("0.00");
                                jsonArray.put("000");
                                jsonArray.put(Utils.checkDebitOrCreditForReports(batchDetail.getType()));
                            }
                            jsonArray.put(Utils.getTransactionTitlePrefix(batchDetail.getType()));
                            jsonObject1.put("txn", jsonArray);
                            jsonArray1.put(jsonObject1);
                        }
                        JSONArray tagArr = new JSONArray();
                        tagArr.put(TippedReportFragment.getDefaultTagName(rpBatchSummaries.get(i).getType()));
                        jsonObject2.put("grp_header", tagArr);
                        jsonObject2.put("list", jsonArray1);
                        double double_withSum = rpBatchSummaries.get(i).getSum();
                        String withSum = Utils.formatAmountForPrinter(String.valueOf(double_withSum));
                        double double_totalSum = rpBatchSummaries.get(i).getWithout_Tip();
                        String packSum = Utils.formatAmountForPrinter(String.valueOf(double_totalSum));
                        JSONObject jsonObjectTipSale = new JSONObject();
                        // As in the unfiltered builder, "Total Sales" appears only when the
                        // formatted grand total and the formatted amount without tip differ.
                        if (!withSum.equalsIgnoreCase(packSum)) {
                            JSONArray jsonArrayTipSale = new JSONArray();
                            jsonArrayTipSale.put("Total Sales:");
                            jsonArrayTipSale.put(packSum);
                            jsonArrayTipSale.put(Utils.checkDebitOrCredit(String.valueOf(double_totalSum)));
                            jsonObjectTipSale.put("data", jsonArrayTipSale);
                        }

                        JSONObject jsonObjectTipTot = new JSONObject();
                        JSONArray jsonArray4 = new JSONArray();
                        double double_tipTotal = rpBatchSummaries.get(i).getTotalTip();
                        if (double_tipTotal > 0.0) {
                            String tipTotal_temp = String.valueOf(double_tipTotal);
                            tipTotal_temp = Utils.formatAmountForPrinter(tipTotal_temp);
                            jsonArray4.put("Tip Total:");
                            jsonArray4.put(tipTotal_temp);
                            jsonArray4.put(Utils.checkDebitOrCredit(String.valueOf(double_tipTotal)));
                            jsonObjectTipTot.put("data", jsonArray4);
                        }

                        JSONObject jsonObjectTipPer = new JSONObject();
                        JSONArray jsonArray5 = new JSONArray();
                        String tipTotal = "";
                        if (double_tipTotal > 0.0) {
                            tipTotal = Utils.getFormattedDoubleNumber(rpBatchSummaries.get(i).getTip_percentage());
                            tipTotal = Utils.checkStringValue(tipTotal) ? (((tipTotal) + "%")) : "";
                            jsonArray5.put("TIP:");
                            jsonArray5.put(tipTotal);
                            jsonArray5.put("P");
                            jsonObjectTipPer.put("data", jsonArray5);
                        }

                        JSONObject jsonObject3 = new JSONObject();
                        JSONArray jsonArray6 = new JSONArray();
                        jsonArray6.put("Grand Total:");
                        jsonArray6.put(withSum);
                        jsonArray6.put(Utils.checkDebitOrCredit(String.valueOf(double_withSum)));
                        jsonObject3.put("data", jsonArray6);

                        // Footer order and the length() filtering of optional lines are identical
                        // to the unfiltered group receipt.
                        JSONArray jsonArray3 = new JSONArray();
                        if (jsonObjectTipSale.length() > 0)
                            jsonArray3.put(jsonObjectTipSale);
                        if (jsonObjectTipTot.length() > 0)
                            jsonArray3.put(jsonObjectTipTot);
                        jsonArray3.put(jsonObject3);
                        if (jsonObjectTipPer.length() > 0)
                            jsonArray3.put(jsonObjectTipPer);
                        jsonObject2.put("grp_footer", jsonArray3);
                    }
                    jsonArray2.put(jsonObject2);
                }
                // The receipt ends with the groups; no "Total" key is put, so a printed filtered
                // group report has no batch-wide footer.
                jsonObject.put("group", jsonArray2);
            }
            return jsonObject;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * RPBatchData version of the batch totals, the same rule set as getDetailsGroupTotal. Base
     * uses getBatch_base, tip lines need tip above zero, and fee, taxes, the combined line and
     * discount print whenever non-zero. The fee label and the presence of the w/o-fee lines follow
     * trueCashDiscount.
     */
    private static JSONArray getReportTotalJsonArray(RPBatchData rpBatchData, Context mContext) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        jsonArr.put("Total:  ");
        jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getBatch_total())));
        jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getBatch_total())));
        jsonObj.put("T_Headers", jsonArr);
        jsonArray.put(jsonObj);
        if (rpBatchData.getBatch_base() > 0.0) {
            Utils.logPrint('E', "getReportTotalJsonArray_baseAmount_");
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Base Amount:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getBatch_base())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getBatch_base())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        if (rpBatchData.getTip() > 0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getTip())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getTip())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);

            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total w/o Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getWithout_tip())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getWithout_tip())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        CommonAppPreference commonAppPreference = new CommonAppPreference(mContext);
        // A non-zero fee prints "Total Discount:" or "Total Fee:" depending on trueCashDiscount;
        // only fee mode adds "Total w/o Fee".
        if (rpBatchData.getFee()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            if (commonAppPreference.getBoolean("trueCashDiscount", false)) {
                jsonArr.put("Total Discount:");
            } else
                jsonArr.put("Total Fee:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getFee())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getFee())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);

            if (!commonAppPreference.getBoolean("trueCashDiscount", false)) {
                jsonObj = new JSONObject();
                jsonArr = new JSONArray();
                jsonArr.put("Total w/o Fee:");
                jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getWithout_fee())));
                jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getWithout_fee())));
                jsonObj.put("T_Headers", jsonArr);
                jsonArray.put(jsonObj);
            }
        }
        if (rpBatchData.getLocalTaxAmount()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total Local Tax:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getLocalTaxAmount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getLocalTaxAmount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        if (rpBatchData.getStateTaxAmount()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total State Tax:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getStateTaxAmount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getStateTaxAmount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        if (rpBatchData.getTip()!=0.0 && rpBatchData.getFee()!=0.0 && !commonAppPreference.getBoolean("trueCashDiscount", false)) {
            // Total 60.0, fee 1.5 and tip 8.5 print 50.0. The total is formatted and parsed back
            // before the subtraction, and the line is suppressed in cash-discount mode.
            double totFeeTip = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(rpBatchData.getBatch_total())) - (rpBatchData.getFee() + rpBatchData.getTip());
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Total w/o Fee, w/o Tip:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(totFeeTip)));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(totFeeTip)));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        if (rpBatchData.getDiscount()!=0.0) {
            jsonObj = new JSONObject();
            jsonArr = new JSONArray();
            jsonArr.put("Net Dep. Total:");
            jsonArr.put(Utils.formatAmountForPrinter(String.valueOf(rpBatchData.getWithout_discount())));
            jsonArr.put(Utils.checkDebitOrCredit(String.valueOf(rpBatchData.getWithout_discount())));
            jsonObj.put("T_Headers", jsonArr);
            jsonArray.put(jsonObj);
        }
        return jsonArray;
    }

    /**
     * Wraps one untipped-list receipt under DETAIL_TITLE and always returns the wrapper unless
     * JSON building fails; an empty list gives {"detail_report": []}.
     */
    public static JSONObject frameUnTippedList(String startTime, RPBatchData rpBatchDataArrayList, Receipt receiptName, Context mContext) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonObjList = frameUnTippedListReceipt(startTime, rpBatchDataArrayList, receiptName, mContext);
            if (jsonObjList != null && jsonObjList.length() > 0)
                jsonArr.put(jsonObjList);
            jsonObj.put(DETAIL_TITLE, jsonArr);
            return jsonObj;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds a detail receipt from RPBatchData.getBatch_details. Header keys are written only when
     * rows exist, and "Total" is added whenever the list is non-empty. An empty list returns an
     * empty object that the wrapper drops. startTime must parse as an integer, and
     * NumberFormatException is not caught.
     */
    public static JSONObject frameUnTippedListReceipt(String startTime, RPBatchData rpBatchData, Receipt receiptName, Context mContext) {
        try {
            String date = Utils.getCurrentDate() + " " + Utils.getCurrentTime();
            String dateTime = date.replace("-", "").replace(":", "").replace(" ", "").trim();
            String tpNumber = BaseActivity.getDeviceTPNNumber();
            int batch_no = Integer.parseInt(startTime);
            JSONObject jsonObject = new JSONObject();
            // A null getBatch_details throws NullPointerException in the copy constructor before
            // any output is built.
            ArrayList<BatchDetailsData> untippedList = new ArrayList<>(rpBatchData.getBatch_details());
            if (untippedList.size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i < untippedList.size(); i++) {
                    BatchDetailsData batchDetail = untippedList.get(i);
                    JSONObject jsonObject1 = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(Integer.parseInt(Utils.checkStringValue(batchDetail.getInvoiceNumber()) ? batchDetail.getInvoiceNumber() : "1"));
                    jsonArray.put(Utils.getCardMaskPAN(batchDetail.getAccount()));
                    jsonArray.put(Utils.getCardTypeForPrinter(batchDetail.getCard()));
                    String tip = Utils.formatAmountForPrinter(String.valueOf(batchDetail.getTipAmount()));
                    // Non-PREAUTH rows print amount minus tip, for example 18.0 minus 3.0 giving
                    // 15.0, followed by the formatted tip.
                    if (!batchDetail.getType().equalsIgnoreCase("PREAUTH")) {
                        double delAmount = batchDetail.getAmount() - batchDetail.getTipAmount();
                        jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(delAmount)));
                        jsonArray.put(tip);
                        jsonArray.put("000");
                        // In both branches the marker is derived from the printed amount, not from
                        // the transaction type as in the BatchData detail builders.
                        jsonArray.put(Utils.checkDebitOrCredit(String.valueOf(delAmount)));
                    } else {
                        // Pre-auth rows print the base amount with a fixed "0.00" tip, and the
                        // marker follows that base amount.
                        double delAmount = batchDetail.getBaseAmount();
                        jsonArray.put(Utils.formatAmountForPrinter(String.valueOf(delAmount)));
                        jsonArray.put("0.00");
                        jsonArray.put("000");
                        jsonArray.put(Utils.checkDebitOrCredit(String.valueOf(delAmount)));
                    }
                    jsonArray.put(Utils.getTransactionTitlePrefix(batchDetail.getType()));
                    jsonObject1.put("txn", jsonArray);
                    jsonArray1.put(jsonObject1);
                }
                // Always true for a non-empty list, since every pass adds one row. The title uses
                // the report's tipped type, and Records uses the stored transaction count.
                if (jsonArray1.length() > 0) {
                    String profile_name = rpBatchData.getProfile_name();
                    JSONArray titleArr = new JSONArray();
                    titleArr.put(ReportsList.getDetailTitleBasedOnType(rpBatchData.getTippedType()));
                    if (Utils.checkStringValue(profile_name)) {
                        titleArr.put("(" + profile_name.trim().toUpperCase() + ")");
                    }
                    jsonObject.put("header", BLFrameJsonTxnPrint.getHeaderArr(receiptName));
                    jsonObject.put("datetime", dateTime);
                    jsonObject.put("batchno", batch_no);
                    jsonObject.put("tpn", tpNumber);
                    jsonObject.put("title", titleArr);
                    jsonObject.put("Records", String.valueOf(rpBatchData.getTransaction_no()));
                    jsonObject.put("txn_type", 1);
                    jsonObject.put("exponent", 2);
                    if (rpBatchData.getProcessorData() != null && Utils.checkStringValue(rpBatchData.getProcessorData().getTermId())) {
                        jsonObject.put("term_id", rpBatchData.getProcessorData().getTermId());
                    }
                    if (rpBatchData.getProcessorData() != null && Utils.checkStringValue(rpBatchData.getProcessorData().getMid())) {
                        jsonObject.put("mid", rpBatchData.getProcessorData().getMid());
                    }
                    jsonObject.put("list", jsonArray1);
                }
                // The footer is the RPBatchData total set from getReportTotalJsonArray, covering
                // the whole report rather than summing the listed rows.
                jsonObject.put("Total", getReportTotalJsonArray(rpBatchData, mContext));
            }
            return jsonObject;
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return null;
        }
    }
}
