package com.pax.poslink;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PAX POSLink SDK's link to a payment terminal (no registry serves the SDK; the
 * terminal is not rebuilt). ProcessTrans answers the request that is set from a terminal of its
 * own, shared by every link: sales and returns go into an open batch (a journal of approved
 * transactions), a post-auth captures its authorisation (up to the amount authorised), a tip adjust
 * sets its transaction's tip, voids take them out, reports read it, a batch close totals and empties it, and
 * SETVAR/GETVAR keep variables. A sale or authorisation is approved up to APPROVAL_LIMIT and in
 * part (for the limit) above it. A return naming its sale (OrigRefNum) is approved up to what is left
 * of that sale, in or after its batch. A request with no amount, or a void or return of an unknown
 * reference, is declined. A dialog or text input on the customer screen takes what the customer enters next
 * (CUSTOMER: a button's number or a text); with nothing entered a dialog with buttons gets its first, a text input its
 * default value.
 */
public class PosLink {
    public static final String RESULT_OK = "000000";
    public static final String RESULT_DECLINED = "100001";
    public static final String RESULT_NOT_FOUND = "100023";

    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public ManageRequest ManageRequest;
    public ManageResponse ManageResponse;
    public ReportRequest ReportRequest;
    public ReportResponse ReportResponse;
    public BatchRequest BatchRequest;
    public BatchResponse BatchResponse;
    private CommSetting commSetting;

    /** An approved transaction in the open batch. */
    static final class Entry {
        final String refNum;
        final String ecrRefNum;
        final int tenderType;
        long cents;
        long returned;
        long tip;

        Entry(String refNum, String ecrRefNum, int tenderType, long cents) {
            this.refNum = refNum;
            this.ecrRefNum = ecrRefNum;
            this.tenderType = tenderType;
            this.cents = cents;
        }
    }

    static final List<Entry> JOURNAL = new ArrayList<>();
    /** Every approved sale by its reference, kept after its batch closes for later returns. */
    static final Map<String, Entry> SALES = new HashMap<>();
    static final Map<String, String> VARIABLES = new HashMap<>();
    /** What the customer enters on the terminal's screen, in turn. */
    public static final java.util.Deque<String> CUSTOMER = new java.util.concurrent.ConcurrentLinkedDeque<>();
    /** The most the terminal approves of one sale or authorisation, in cents (the setting pax.approval.limit). */
    public static long APPROVAL_LIMIT = Long.getLong("pax.approval.limit", 50000L);
    private static int nextRefNum = 1;
    private static int batchNum = 1;

    public PosLink(Context context) {
    }

    public void SetCommSetting(CommSetting setting) {
        commSetting = setting;
    }

    public void CancelTrans() {
    }

    public ProcessTransResult ProcessTrans() {
        if (commSetting == null) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "NO COMM SETTING");
        }
        synchronized (JOURNAL) {
            if (PaymentRequest != null) {
                PaymentResponse = pay(PaymentRequest);
                PaymentRequest = null;
            } else if (ManageRequest != null) {
                ManageResponse = manage(ManageRequest);
                ManageRequest = null;
            } else if (ReportRequest != null) {
                ReportResponse = report(ReportRequest);
                ReportRequest = null;
            } else if (BatchRequest != null) {
                BatchResponse = closeBatch();
                BatchRequest = null;
            } else {
                return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "NO REQUEST");
            }
        }
        return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.OK, "OK");
    }

    private static PaymentResponse pay(PaymentRequest request) {
        PaymentResponse response = new PaymentResponse();
        response.BatchNum = String.valueOf(batchNum);
        if (request.TransType == com.pax.poslink.PaymentRequest.TRANS_VOID) {
            Entry entry = find(request.OrigRefNum, null);
            if (entry == null) return decline(response, RESULT_NOT_FOUND, "ORIGINAL NOT FOUND");
            JOURNAL.remove(entry);
            return approve(response, entry.refNum, entry.cents);
        }
        long cents = parseCents(request.Amount);
        if (request.TransType == com.pax.poslink.PaymentRequest.TRANS_POSTAUTH
                || request.TransType == com.pax.poslink.PaymentRequest.TRANS_ADJUST) {
            Entry entry = find(request.OrigRefNum, null);
            if (entry == null) return decline(response, RESULT_NOT_FOUND, "ORIGINAL NOT FOUND");
            if (request.TransType == com.pax.poslink.PaymentRequest.TRANS_ADJUST) {
                if (cents < 0) return decline(response, RESULT_DECLINED, "INVALID TIP");
                entry.cents += cents - entry.tip;
                entry.tip = cents;
            } else {
                if (cents <= 0 || cents > entry.cents) return decline(response, RESULT_DECLINED, "AMOUNT EXCEEDS AUTHORIZATION");
                entry.cents = cents + entry.tip;
            }
            return approve(response, entry.refNum, cents);
        }
        if (cents <= 0) return decline(response, RESULT_DECLINED, "AMOUNT REQUIRED");
        if (request.TransType == com.pax.poslink.PaymentRequest.TRANS_RETURN && !request.OrigRefNum.isEmpty()) {
            Entry sale = SALES.get(request.OrigRefNum);
            if (sale == null) return decline(response, RESULT_NOT_FOUND, "ORIGINAL NOT FOUND");
            if (cents > sale.cents - sale.returned) return decline(response, RESULT_DECLINED, "AMOUNT EXCEEDS ORIGINAL");
            sale.returned += cents;
        }
        String refNum = String.valueOf(nextRefNum++);
        boolean limited = request.TransType == com.pax.poslink.PaymentRequest.TRANS_SALE
            || request.TransType == com.pax.poslink.PaymentRequest.TRANS_AUTH;
        long approved = limited ? Math.min(cents, APPROVAL_LIMIT) : cents;
        if (request.TransType == com.pax.poslink.PaymentRequest.TRANS_RETURN) {
            JOURNAL.add(new Entry(refNum, request.ECRRefNum, request.TenderType, -cents));
        } else if (request.TransType != com.pax.poslink.PaymentRequest.TRANS_BALANCE) {
            Entry entry = new Entry(refNum, request.ECRRefNum, request.TenderType, approved + parseCents(request.TipAmount));
            JOURNAL.add(entry);
            SALES.put(refNum, entry);
        }
        approve(response, refNum, approved);
        if (approved < cents) response.Message = "PARTIAL APPROVAL";
        return response;
    }

    private static PaymentResponse approve(PaymentResponse response, String refNum, long cents) {
        response.ResultCode = RESULT_OK;
        response.ResultTxt = "OK";
        response.Message = "APPROVED";
        response.HostCode = "00";
        response.HostResponse = "00";
        response.RefNum = refNum;
        response.ApprovedAmount = String.valueOf(cents);
        response.AuthCode = String.format("%06d", (Math.abs((long) refNum.hashCode() * 31 + cents)) % 1000000);
        return response;
    }

    private static PaymentResponse decline(PaymentResponse response, String code, String text) {
        response.ResultCode = code;
        response.ResultTxt = text;
        response.Message = text;
        return response;
    }

    private static ManageResponse manage(ManageRequest request) {
        ManageResponse response = new ManageResponse();
        response.ResultCode = RESULT_OK;
        response.ResultTxt = "OK";
        switch (request.TransType) {
            case com.pax.poslink.ManageRequest.TRANS_SETVAR:
                VARIABLES.put(request.VarName, request.VarValue);
                break;
            case com.pax.poslink.ManageRequest.TRANS_GETVAR:
                response.VarValue = VARIABLES.containsKey(request.VarName) ? VARIABLES.get(request.VarName) : "";
                break;
            case com.pax.poslink.ManageRequest.TRANS_SHOWDIALOG:
                // a dialog without buttons is a message: nothing to press
                if (!request.Button1.isEmpty()) response.ButtonNum = CUSTOMER.isEmpty() ? "1" : CUSTOMER.poll();
                break;
            case com.pax.poslink.ManageRequest.TRANS_INPUTTEXT:
                response.Text = CUSTOMER.isEmpty() ? request.DefaultValue : CUSTOMER.poll();
                break;
        }
        return response;
    }

    private static ReportResponse report(ReportRequest request) {
        ReportResponse response = new ReportResponse();
        if (request.TransType == com.pax.poslink.ReportRequest.TRANS_LOCALDETAILREPORT) {
            Entry entry = find(null, request.ECRRefNum);
            if (entry == null) {
                response.ResultCode = RESULT_NOT_FOUND;
                response.ResultTxt = "NOT FOUND";
                return response;
            }
            response.RefNum = entry.refNum;
            response.ApprovedAmount = String.valueOf(entry.cents);
            response.TotalRecord = "1";
        } else {
            long total = 0;
            for (Entry entry : JOURNAL) total += entry.cents;
            response.ApprovedAmount = String.valueOf(total);
            response.TotalRecord = String.valueOf(JOURNAL.size());
        }
        response.ResultCode = RESULT_OK;
        response.ResultTxt = "OK";
        response.Message = "APPROVED";
        response.HostResponse = "00";
        return response;
    }

    private static BatchResponse closeBatch() {
        BatchResponse response = new BatchResponse();
        long[] counts = new long[6];
        long[] amounts = new long[6];
        for (Entry entry : JOURNAL) {
            int tender = entry.tenderType >= 1 && entry.tenderType <= 5 ? entry.tenderType : 0;
            counts[tender]++;
            amounts[tender] += entry.cents;
        }
        response.ResultCode = RESULT_OK;
        response.ResultTxt = "OK";
        response.Message = "BATCH CLOSED";
        response.BatchNum = String.valueOf(batchNum++);
        response.CreditCount = String.valueOf(counts[com.pax.poslink.PaymentRequest.TENDER_CREDIT]);
        response.CreditAmount = String.valueOf(amounts[com.pax.poslink.PaymentRequest.TENDER_CREDIT]);
        response.DebitCount = String.valueOf(counts[com.pax.poslink.PaymentRequest.TENDER_DEBIT]);
        response.DebitAmount = String.valueOf(amounts[com.pax.poslink.PaymentRequest.TENDER_DEBIT]);
        response.EBTCount = String.valueOf(counts[com.pax.poslink.PaymentRequest.TENDER_EBT]);
        response.EBTAmount = String.valueOf(amounts[com.pax.poslink.PaymentRequest.TENDER_EBT]);
        response.GiftCount = String.valueOf(counts[com.pax.poslink.PaymentRequest.TENDER_GIFT]);
        response.GiftAmount = String.valueOf(amounts[com.pax.poslink.PaymentRequest.TENDER_GIFT]);
        JOURNAL.clear();
        return response;
    }

    private static Entry find(String refNum, String ecrRefNum) {
        for (Iterator<Entry> it = JOURNAL.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if ((refNum != null && refNum.equals(entry.refNum)) || (ecrRefNum != null && ecrRefNum.equals(entry.ecrRefNum))) {
                return entry;
            }
        }
        return null;
    }

    private static long parseCents(String amount) {
        try {
            return amount == null || amount.isEmpty() ? 0 : Long.parseLong(amount.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
