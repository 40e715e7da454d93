package com.bellera.app.top.uilayer.spin;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.utility.Utils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class turns the current transaction held in BaseActivity, plus the data in spinBuffer, into
 * receipt markup.
 */
public class LocalSpinConnector {

    /**
     * This is shared static state read by getReceipt for refId and extReceiptData. While it is
     * null, no receipt is built.
     */
    public static JSONObject spinBuffer;

    // Builds the merchant or customer receipt markup and returns it percent-encoded as "Merchant=..." or "Customer=..."
    private static String getReceipt(boolean isMerchant) throws JSONException {
        // With no spinBuffer this stays empty, and the method returns "" with no "Merchant=" or
        // "Customer=" prefix.
        String receiptString = "";
        if (spinBuffer != null) {
            // This falls back to the device clock. It is replaced by the transaction's own date
            // and time further down when those are set.
            String date = Utils.getCurrentDate().replace("-", "/");
            String time = Utils.getCurrentTime();
            String header1 = "";
            String header2 = "";
            String header3 = "";
            String header4 = "";
            String footer1 = "";
            String transTitle = BaseActivity.getTransactionTitle();
            String traceNo = BaseActivity.getInvoiceNumber();
            String batchNo = BaseActivity.getBatchNumber();
            String cardType = BaseActivity.getCardType();
            String pan = BaseActivity.getCardMaskPan();
            String rrn = BaseActivity.getRRNCode();
            String refId = "";
            if (spinBuffer != null && spinBuffer.has(SpinConstants.refId)) {
                refId = spinBuffer.getString(SpinConstants.refId);
            }
            // This string is inserted verbatim, so it must already be formatted for display.
            String totalAmount = BaseActivity.getSummedAmount();

            String maskedPan = "";
            String appCode = "";
            String status_CODE = "";
            String entryMode = "";

            String ebtType = "";

            if (Utils.checkStringValue(pan)) {
                maskedPan = Utils.maskNumber(pan);
            }
            // Only response codes "00" and "85" count as approved, matched case-insensitively. Any
            // other code, including a null or empty one, prints "Canceled".
            if (Utils.checkStringValue(BaseActivity.getRSPCode()) && (BaseActivity.getRSPCode().equalsIgnoreCase("00") || BaseActivity.getRSPCode().equalsIgnoreCase("85"))) {
                status_CODE = "APPROVED";
            } else {
                status_CODE = "Canceled";
            }
            if (Utils.checkStringValue(BaseActivity.getTransactionMode())) {
                // Integer.parseInt throws NumberFormatException for a non-numeric mode. The
                // exception is unchecked, so it leaves this method uncaught. Codes outside 1 to 4
                // leave entryMode empty, and the receipt prints a blank right column.
                switch (Integer.parseInt(BaseActivity.getTransactionMode())) {
                    case 1:
                        entryMode = "Swipe";
                        break;
                    case 2:
                        entryMode = "Chip";
                        break;
                    case 3:
                        entryMode = "Contactless";
                        break;
                    case 4:
                        entryMode = "Manual";
                        break;
                }
            }

            // The default is two literal double-quote characters, so with no signature the tag
            // becomes <IMG src=""/>. It is replaced only when a signature path exists and pin pad
            // mode is on.
            String encodedSign = "\"\"";
            if (Utils.checkStringValue(BaseActivity.getCurrentDate()))
                date = BaseActivity.getCurrentDate().replace("-", "/");
            if (Utils.checkStringValue(BaseActivity.getCurrentTime()))
                time = BaseActivity.getCurrentTime();
            if (Utils.checkStringValue(BaseActivity.getAppCode()))
                appCode = BaseActivity.getAppCode();


            if (Utils.checkStringValue(BaseActivity.gethName()))
                footer1 = (BaseActivity.gethName());
            if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getPinPadMode()) {
                encodedSign = SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
            }
            Utils.logPrint('I', "encodedSign:::" + encodedSign);
            if (Utils.checkStringValue(BaseActivity.getHeader1())) {
                header1 = (BaseActivity.getHeader1());
            }
            if (Utils.checkStringValue(BaseActivity.getHeader2())) {
                header2 = (BaseActivity.getHeader2());
            }
            if (Utils.checkStringValue(BaseActivity.getHeader3())) {
                header3 = (BaseActivity.getHeader3());
            }
            if (Utils.checkStringValue(BaseActivity.getHeader4())) {
                header4 = (BaseActivity.getHeader4());
            }

            String merchantReceiptMobileData = "";
            String customerReceiptMobileData = "";

            if (isMerchant)
                receiptString = "Merchant";
            else receiptString = "Customer";

            // The header lines appear only when non-empty. Only header1 adds the leading break and
            // only header4 adds the trailing one. With header1 empty, the receipt starts with no
            // blank line.
            merchantReceiptMobileData = (Utils.checkStringValue(header1)) ? "<BR/><B><C>" + header1 + "</C></B>" : merchantReceiptMobileData;
            merchantReceiptMobileData = ((Utils.checkStringValue(header2)) ? merchantReceiptMobileData + "<B><C>" + header2 + "</C></B>" : merchantReceiptMobileData);
            merchantReceiptMobileData = (Utils.checkStringValue(header3)) ? merchantReceiptMobileData + "<B><C>" + header3 + "</C></B>" : merchantReceiptMobileData;
            merchantReceiptMobileData = (Utils.checkStringValue(header4)) ? merchantReceiptMobileData + "<B><C>" + header4 + "</C></B><BR/>" : merchantReceiptMobileData;
            // both copies share the same header lines
            customerReceiptMobileData = merchantReceiptMobileData;
            merchantReceiptMobileData = merchantReceiptMobileData + "<IMG src=" + encodedSign + "/><BR/>" +
                    "<L>" + date + "</L>" + "<R>" + time + "</R><BR/>" + "<BR/>" +
                    "<B><C>" + transTitle.toUpperCase() + "</C></B><BR/><BR/>" +
                    "<L>Trans Number:</L><R>" + traceNo + "</R><BR/>" +
                    "<L>Batch #:</L><R>" + batchNo + "</R><BR/><BR/>" +
                    "<L>" + cardType + "</L>" + "<R>" + entryMode + "</R><BR/>" +
                    "<L>" + maskedPan + "</L>" + "<R>**/**</R><BR/>" +
                    "<L>Reference Id:</L><R>" + refId + "</R><BR/><BR/>";

            customerReceiptMobileData = customerReceiptMobileData + "<IMG src=" + encodedSign + "/><BR/>" +
                    "<L>" + date + "</L>" + "<R>" + time + "</R><BR/>" + "<BR/>" +
                    "<B><C>" + transTitle.toUpperCase() + "</C></B><BR/><BR/>" +
                    "<L>Trans Number:</L><R>" + traceNo + "</R><BR/>" +
                    "<L>Batch #:</L><R>" + batchNo + "</R><BR/><BR/>" +
                    "<L>" + cardType + "</L>" + "<R>" + entryMode + "</R><BR/>" +
                    "<L>" + maskedPan + "</L>" + "<R>**/**</R><BR/>" +
                    "<L>Reference Id:</L><R>" + refId + "</R><BR/><BR/>";

            // Only transaction type 3 adds a Benefit line. A title of "EBT CASH", in any case,
            // gives Cash, and every other title gives Food.
            if (BaseActivity.getTransactionType() == 3) {
                if (BaseActivity.getTransactionTitle().equalsIgnoreCase("EBT CASH")) {
                    ebtType = "Cash";
                } else ebtType = "Food";

                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Benefit:</L><R>" + ebtType + "</R><BR/>";

                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Benefit:</L><R>" + ebtType + "</R><BR/>";

            }
            // The base amount line shows the actual amount plus the base fee, summed as doubles
            // before formatting. For example, "10.00" and 0.35 give prepareDisplayAmount(10.35).
            if (Utils.isValidAmount(BaseActivity.getActualAmount())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Base Amount:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Base Amount:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee()))) + "</R><BR/>";
            }
            // The tip line adds the tip fee in the same way. For example, "2.00" and 0.10 are
            // shown as 2.10.
            if (Utils.isValidAmount(BaseActivity.getTipAmount())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Tip:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Tip:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee()))) + "</R><BR/>";
            }

            if (Utils.isValidAmount(BaseActivity.getFeeAmount())) {
                // The fee label falls back to "Fee" when no custom label is set.
                if (Utils.checkStringValue(BaseActivity.getFeeLabel())) {
                    merchantReceiptMobileData = merchantReceiptMobileData +
                            "<L>" + BaseActivity.getFeeLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                    customerReceiptMobileData = customerReceiptMobileData +
                            "<L>" + BaseActivity.getFeeLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                } else {
                    merchantReceiptMobileData = merchantReceiptMobileData +
                            "<L>Fee:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                    customerReceiptMobileData = customerReceiptMobileData +
                            "<L>Fee:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                }
            }

            if (Utils.isValidAmount(BaseActivity.getCashAdvance())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Cash Back:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getCashAdvance())) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Cash Back:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getCashAdvance())) + "</R><BR/>";
            }

            // The state tax line includes its fee. Unlike the fee line, its label has no fallback,
            // so an empty label prints a bare ":".
            if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>" + BaseActivity.getStateTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>" + BaseActivity.getStateTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee()))) + "</R><BR/>";
            }

            if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>" + BaseActivity.getLocalTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>" + BaseActivity.getLocalTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee()))) + "</R><BR/>";
            }
            // The discount is printed with a literal minus sign before the formatted amount. The
            // stored value is therefore expected to be positive.
            if (Utils.isValidAmount(BaseActivity.getDiscValue())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>" + BaseActivity.getDiscLabel() + ":</L><R>-" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getDiscValue())) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>" + BaseActivity.getDiscLabel() + ":</L><R>-" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getDiscValue())) + "</R><BR/>";
            }
            // The total is printed as getSummedAmount returns it. It is not recomputed from the
            // amount lines above, so it can differ from their sum.
            merchantReceiptMobileData = merchantReceiptMobileData +
                    "<L>Total:</L><R>" + totalAmount + "</R><BR/><BR/>" +
                    "<L>Resp:</L><R>" + status_CODE + "</R><BR/>" +
                    "<L>Code:</L><R>" + appCode + "</R><BR/>" +
                    "<L>Ref #:</L><R>" + rrn + "</R><BR/>";
            customerReceiptMobileData = customerReceiptMobileData +
                    "<L>Total:</L><R>" + totalAmount + "</R><BR/><BR/>" +
                    "<L>Resp:</L><R>" + status_CODE + "</R><BR/>" +
                    "<L>Code:</L><R>" + appCode + "</R><BR/>" +
                    "<L>Ref #:</L><R>" + rrn + "</R><BR/>";
            // The TransId line ends in a double break. The lone break in the else branch keeps the
            // following block from running straight onto the Ref # line.
            if (Utils.checkStringValue(BaseActivity.getHostTxnId())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>TransId #:</L><R>" + BaseActivity.getHostTxnId() + "</R><BR/><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>TransId #:</L><R>" + BaseActivity.getHostTxnId() + "</R><BR/><BR/>";
            } else {
                merchantReceiptMobileData = merchantReceiptMobileData + "<BR/>";
                customerReceiptMobileData = customerReceiptMobileData + "<BR/>";

            }

            if (Utils.checkStringValue(BaseActivity.getApplication_Name())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>App Name:</L><R>" + BaseActivity.getApplication_Name() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>App Name:</L><R>" + BaseActivity.getApplication_Name() + "</R><BR/>";
            }
            if (Utils.checkStringValue(BaseActivity.getAid())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>AID:</L><R>" + BaseActivity.getAid() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>AID:</L><R>" + BaseActivity.getAid() + "</R><BR/>";
            }

            if (Utils.checkStringValue(BaseActivity.getTvr())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>TVR:</L><R>" + BaseActivity.getTvr() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>TVR:</L><R>" + BaseActivity.getTvr() + "</R><BR/>";
            }
            if (Utils.checkStringValue(BaseActivity.getTsi())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>TSI:</L><R>" + BaseActivity.getTsi() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>TSI:</L><R>" + BaseActivity.getTsi() + "</R><BR/>";
            }

            // Only the merchant copy carries the cardholder acknowledgement and the footer1 line.
            // &apos; is an entity so the apostrophe stays inside the markup rather than as a raw
            // quote.
            merchantReceiptMobileData = merchantReceiptMobileData +
                    "<C>Cardholder acknowledges</C><BR/>" +
                    "<C>receipt of goods and</C><BR/>" +
                    "<C>obligations set forth</C><BR/>" +
                    "<C>by the cardholder&apos;s</C><BR/>" +
                    "<C>agreement with issuer.</C><BR/><BR/>" +
                    "<B><C>" + footer1 + "</C></B><BR/><BR/>" +
                    "<B><C>Merchant Copy</C></B><BR/>";


            customerReceiptMobileData = customerReceiptMobileData +
                    "<BR/><B><C>Customer Copy</C></B><BR/>";
            // The external receipt text is appended after the copy label on both copies, followed
            // by two breaks. It is added only when the key is present and its value is non-empty.
            if (spinBuffer != null && spinBuffer.has(SpinConstants.extReceiptData) &&
                    Utils.checkStringValue(spinBuffer.getString(SpinConstants.extReceiptData))) {
                merchantReceiptMobileData = merchantReceiptMobileData + spinBuffer.getString(SpinConstants.extReceiptData);
                customerReceiptMobileData = customerReceiptMobileData + spinBuffer.getString(SpinConstants.extReceiptData);

                merchantReceiptMobileData = merchantReceiptMobileData + ("<BR/><BR/>");
                customerReceiptMobileData = customerReceiptMobileData + ("<BR/><BR/>");
            }

            // Both copies are built, but only the requested one is encoded and returned.
            // Percent-encoding keeps characters such as "=" in "src=" from being read as the
            // key/value separator.
            if (isMerchant)
                receiptString = receiptString + "=" + Utils.percentEncoding(merchantReceiptMobileData);
            else
                receiptString = receiptString + "=" + Utils.percentEncoding(customerReceiptMobileData);
        }
        return receiptString;
    }
}
