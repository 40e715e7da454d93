/*
 * Builds the card-payment messages a terminal sends to its host, plus a receipt document, and
 * parses magnetic-stripe track text for the PAN, expiry, service-code flags and cardholder name.
 * Most request builders read the current transaction from static getters and setters on
 * BaseActivity, so the screens must fill those values before calling them. Some builders also
 * write values back, such as the trace number, fallback state, PIN mode and batch number, which
 * later builds then read. Each JSON builder catches every exception and returns whatever it had
 * built up to that point, so callers always get a non-null object.
 */
package com.bellera.app.top.business;

import android.content.Context;

import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper class of static methods. Everything it shares lives in BaseActivity, Constants
 * and the stored preferences.
 */
public class BLTransaction {

    /**
     * Returns the text before the first separator of the track, trimmed; a null or empty track
     * gives an empty string. When Constants.SWIPE_MODE is "1" the separator is '=', so
     * "4111...=2612..." yields "4111...".
     */
    public static String BLGetPan(String Track2) {
        String cardPAN = "";
        if (Utils.checkStringValue(Track2)) {
            String[] track2SepData = null;
            String M_EncTrackSep_data = "";
            // SWIPE_MODE picks which track layout the reader produced, so the same global switch
            // also drives BLExpireDate, BLChkExpireDate and the EMV field in BLFrameReqTxn.
            boolean isLatestTrackDataPattern = Constants.SWIPE_MODE.equalsIgnoreCase("1");
            if (isLatestTrackDataPattern) {
                track2SepData = Track2.split("=");
            } else {
                M_EncTrackSep_data = Track2;
                track2SepData = M_EncTrackSep_data.split("");
            }
            // Index 0 always exists after a split, so this line cannot go out of range even when
            // no separator is found; the whole track is returned then.
            cardPAN = track2SepData[0];
            cardPAN = cardPAN.replace("", "").trim();
            cardPAN = cardPAN.replace("", "").trim();

        }

        return cardPAN;
    }

    /**
     * Reports whether the service-code digit at index 4 of the data after '=' is 2 or 6, the
     * values this code treats as a chip card read by swipe. The track must contain '=', or the
     * index 1 lookup throws.
     */
    public static boolean BLChkChipCardSwipe(String Track2) {

        boolean isChipCardSwiped = false;
        String serviceCode = "";
        String[] track2SepData = Track2.split("=");

        String[] track2Data = track2SepData[1].split("");
        // Index 4 of the post-'=' data is the first element after the four expiry digits.
        serviceCode = track2Data[4];

        if (serviceCode.equalsIgnoreCase("2") || serviceCode.equalsIgnoreCase("6")) {
            isChipCardSwiped = true;
        }

        return isChipCardSwiped;

    }

    /**
     * Same parsing as BLChkChipCardSwipe, but it tests index 6 and returns true for 0, 5, 6 or 7.
     * getPinBlock applies the identical test and returns 1 or 0 instead of a boolean.
     */
    public static boolean BLChkPinSupport(String Track2) {

        boolean isPinSupport = false;
        String serviceCode = "";
        String[] track2SepData = Track2.split("=");

        String[] track2Data = track2SepData[1].split("");
        serviceCode = track2Data[6];

        if (serviceCode.equalsIgnoreCase("0") || serviceCode.equalsIgnoreCase("5") || serviceCode.equalsIgnoreCase("6") || serviceCode.equalsIgnoreCase("7")) {
            isPinSupport = true;
        }

        return isPinSupport;

    }

    /**
     * Returns the four characters after the separator rearranged, with the characters at positions
     * 2–3 first and those at 0–1 after them, so post-separator data "2612..." gives "1226". The
     * result is empty when the track is empty, has no second field, or that field is shorter than
     * four characters.
     */
    public static String BLExpireDate(String Track2) {

        Utils.logPrint('E', "BLTransaction track 29");

        String cardExpire = "";
        if (Utils.checkStringValue(Track2)) {
            String[] track2SepData = null;
            boolean isLatestTrackDataPattern = Constants.SWIPE_MODE.equalsIgnoreCase("1");

            if (isLatestTrackDataPattern) {
                track2SepData = Track2.split("=");
            } else {
                track2SepData = Track2.split("");
            }
            // These length guards make this the only track parser here that returns empty instead
            // of throwing on short or separator-less input.
            if (track2SepData.length > 1) {
                Utils.logPrint('E', "BLTransaction track length:::"+ track2SepData.length);
                char[] track2Data = track2SepData[1].toCharArray();
                Utils.logPrint('E', "BLTransaction track length:::"+ track2Data.length);
                if (track2Data.length > 3) {

                    String month = track2Data[0] + "" + track2Data[1] + "";
                    String year = track2Data[2] + "" + track2Data[3] + "";
                    cardExpire = year + month;
                }
            }
        }

        return cardExpire;

    }

    /**
     * Treats the first two characters after the separator as a two-digit year and the next two as
     * a month, then compares them with the device clock. A card stays valid through its whole
     * expiry month. Non-numeric digits make parseInt throw, and a track without a second field
     * throws on index 1.
     */
    public static boolean BLChkExpireDate(String Track2) {

        boolean isValidDate = false;

        String[] track2SepData = null;
        boolean isLatestTrackDataPattern = Constants.SWIPE_MODE.equalsIgnoreCase("1");
        if (isLatestTrackDataPattern) {
            track2SepData = Track2.split("=");
        } else {
            track2SepData = Track2.split("");
        }
        // The service code is read here but never used in the decision below.
        String[] track2Data = track2SepData[1].split("");
        String serviceCode = track2Data[6];
        String expYear = track2Data[0] + "" + track2Data[1] + "";
        String expMonth = track2Data[2] + "" + track2Data[3] + "";

        // substring(2) keeps the last two digits of the four-digit calendar year so it compares
        // with the two-digit track year.
        int currentYear = Integer.parseInt(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2));
        int expectedYear = Integer.parseInt(expYear);
        // Calendar.MONTH is zero-based, so adding 1 gives 1–12 to match the card's month digits.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int expectedMonth = Integer.parseInt(expMonth);

        // A later year is valid in any month. In the same year, the current month must not be past
        // the expiry month; for example, current month 5 against expiry month 05 is still valid.
        if (expectedYear > currentYear) {
            isValidDate = true;
        } else if (expectedYear == currentYear) {
            if (currentMonth <= expectedMonth) {
                isValidDate = true;

            }
        }

        return isValidDate;

    }

    /**
     * Builds the receipt as JSON text from BaseActivity's card, result and host values, then
     * re-serialises it through JSONObject into compact form. Any parse failure returns an empty
     * string, so callers must treat "" as "no receipt".
     */
    public static String BLFrameTxn(String amount, DAO dbLocal, int txnCount) {

        // Fills in the shared date and time only when they are empty, so a value set earlier in
        // the flow wins. BLFrameReqTxn reads these same fields for its datetime.
        if (!Utils.checkStringValue(BaseActivity.getCurrentDate())) {
            BaseActivity.setCurrentDate(Utils.getCurrentDate());
        }

        if (!Utils.checkStringValue(BaseActivity.getCurrentTime())) {
            BaseActivity.setCurrentTime(Utils.getCurrentTime());
        }

        // Every spliced value goes through Utils.getStringFormate, because the template inserts
        // values without adding quotes of its own; the final parse succeeds only if each formatted
        // value is a valid JSON token.
        String amnt = Utils.getStringFormate(amount);

        String deviceModel = "";
        // The device name field depends on whether Utils recognises the running model as a
        // WizarPOS unit.
        if (Utils.isWizorPOSModel(Utils.getModel()))
            deviceModel = Utils. getStringFormate("WIZAR");
        else
            deviceModel = Utils.getStringFormate("");

        // Date and time are joined and stripped of '-' and ':' into one digit string before
        // formatting.
        String dateTime = Utils.getStringFormate((BaseActivity.getCurrentDate() + BaseActivity.getCurrentTime()).replace("-", "").replace(":", "").trim());

        String cardType = Utils.getStringFormate(BaseActivity.getCardType());
        String maskPan = Utils.getStringFormate(BaseActivity.getCardMaskPan());
        String expdate = Utils.getStringFormate(BaseActivity.getCardExpiryDate());
        String taxMode = Utils.getStringFormate(BaseActivity.getTaxMode());
        String appcode = Utils.getStringFormate(BaseActivity.getAppCode());
        String rspcode = Utils.getStringFormate(BaseActivity.getRSPCode());
        String rrnCode = Utils.getStringFormate(BaseActivity.getRRNCode());
        String txnType = Utils.getStringFormate(BaseActivity.getTransactionTitle());

        String txnID = Utils.getStringFormate(BaseActivity.getTransactionID());

        // The invoice and batch come from Utils using txnCount. The pin field is the integer form
        // of BaseActivity's PIN mode, or 0 when that is empty; a non-numeric PIN mode throws
        // inside the try below and yields "".
        String strPrintTxn = "{\n" +
                "        \"logo\": [{\n" +
                "                        \"path\": \"logo.bmp\"\n" +
                "                }],\n" +
                "        \"header\":       [{\n" +
                "                        \"data\": \"Sample Store" + "\"\n" +
                "                }, {\n" +
                "                        \"data\": \"100 Example Street" + "\"\n" +
                "                }],\n" +
                "        \"datetime\":   " + dateTime + ",\n" +
                "        \"label\":       " + cardType + ",\n" +
                "        \"maskpan\":      " + maskPan + ",\n" +
                "        \"expdate\":      " + expdate + ",\n" +
                "        \"appMode\":      1" + ",\n" +
                "        \"mode\": " + 1 + ",\n" +
                "        \"amt\":   " + amnt + "" + taxMode + ",\n" +
                "        \"appCode\":      " + appcode + ",\n" +
                "        \"rspcode\":      " + rspcode + "" + rrnCode + "" + txnID + ",\n" +
                "        \"title\":       " + txnType + ",\n" +
                "        \"invoice\":      " + Utils.getInvoice(txnCount) + ",\n" +
                "        \"batch\":        " + Utils.getBatch(txnCount) + ",\n" +
                "        \"claimer\":      [\"Cardholder acknowledges receipt of goods and obligations set forth by the cardholder's agreement with issuer.\", 32],\n" +
                "        \"signaturepath\":     " + Utils.getStringFormate(BaseActivity.getSignatureBitmapName()) + ",\n" +
                "        \"signLine\":     " + Utils.getStringFormate(BaseActivity.getSignatureLine()) + ",\n" +
                "        \"pin\":  " + (Utils.checkStringValue(BaseActivity.getPinMode()) ? Integer.parseInt(BaseActivity.getPinMode()) : 0) + ",\n" +
                "        \"hName\":        " + Utils.getStringFormate(BaseActivity.gethName()) + ",\n" +
                "        \"Devicename\":" + " " + deviceModel + ",\n" +
                "        \"printCopy\":    " + 1 + "\n" +
                "}";

        // Parsing checks the hand-built text and removes the template's spacing; toString emits
        // compact JSON.
        try {
            JSONObject jj = new JSONObject(strPrintTxn);
            strPrintTxn = jj.toString();
            strPrintTxn = strPrintTxn.replaceAll("", "");
        } catch (JSONException e) {
            strPrintTxn = "";
        } catch (Exception e) {
            strPrintTxn = "";
        }

        return strPrintTxn;
    }

    /**
     * Returns the second '^'-delimited field of track 1 with every '/' removed and whitespace
     * trimmed; "B...^LAST/FIRST^..." gives "LASTFIRST". A null, empty or single-field track gives
     * "".
     */
    public static String BLGetHName(String Track1) {
        String cardHName = "";
        Utils.logPrint('I', "BLTransaction BLGetHName Track1");
        if (Utils.checkStringValue(Track1)) {
            // '^' is a regex anchor, so it is escaped for split to treat it as a literal
            // separator.
            String[] track1SepData = Track1.split("\\^");
            if (track1SepData.length > 1) {
                cardHName = (track1SepData[1]).replace("/", "").trim();
            }
        }
        return cardHName;
    }

    /**
     * Builds the online authorisation request from BaseActivity state. It adds header fields, an
     * optional gift block, an amount block in whole cents, a card block and a profile id. It also
     * mutates shared state: trace number, PIN mode, fallback and condition code, and the
     * contactless flag. An exception stops building midway, and the partial object is still
     * returned.
     */
    public static JSONObject BLFrameReqTxn(DeviceDetails deviceDetails, BatchNumber batchNumber, int txnCount, Context context, DeviceProfile deviceProfile) {

        JSONObject jsonObj = new JSONObject();
        try {
            Utils.logPrint('I',"txnDateTime::::" + BaseActivity.getCurrentDate().replace("-", "") + BaseActivity.getCurrentTime().replace(":", ""));
            Utils.logPrint('I',BaseActivity.getTransactionType() + "");
            Utils.logPrint('I',"batch--" + Utils.getBatchNumber(batchNumber));
            Utils.logPrint('I',BaseActivity.getFeeAmount() + "");


            jsonObj.put("", BaseActivity.getTxnCode());
            jsonObj.put("", BaseActivity.getTransactionType());
            // A non-zero trace number from an earlier attempt is reused. Otherwise txnCount + 1 is
            // used and stored, so a retry of the same transaction keeps the same trace number.
            if (BaseActivity.getTraceNum() != 0) {
                jsonObj.put("traceno", BaseActivity.getTraceNum());
            } else {
                jsonObj.put("traceno", txnCount + 1);
                BaseActivity.setTraceNum(txnCount + 1);
            }

            // batchNumber is only checked for null. When it is present, the batch comes from
            // BaseActivity with "1" as the default; a non-numeric stored batch throws and aborts
            // the remaining fields.
            jsonObj.put("batchno", batchNumber != null ? Integer.parseInt(Utils.checkStringValue(BaseActivity.getBatchNumber()) ? BaseActivity.getBatchNumber() : "1") : 1);
            // getTpn is called twice, once to test for a value and once to insert it, so the field
            // is omitted when no value comes back.
            if(Utils.checkStringValue(AmountManager.getInstance().getTpn(context, deviceProfile))){
                jsonObj.put("", AmountManager.getInstance().getTpn(context, deviceProfile));
            }
            jsonObj.put("device_no", deviceDetails.getDeviceSerialNum());
            // Same digit-only date-time form as the receipt, built from BaseActivity's date and
            // time fields.
            jsonObj.put("datetime", BaseActivity.getCurrentDate().replaceAll("-", "").trim() + BaseActivity.getCurrentTime().replaceAll(":", "").trim());

            JSONObject gitfTag = null;

            // Gift fields are copied from BaseActivity's gift host settings. The two identifier
            // fields are always present (possibly empty); the others are added only when
            // non-empty.
            if (BaseActivity.isGiftMode()) {

                gitfTag = new JSONObject();
                String issId = "", issIdentifier = "";
                if (Utils.checkStringValue(BaseActivity.getGiftHostId()))
                    issId = BaseActivity.getGiftHostId();

                if (Utils.checkStringValue(BaseActivity.getGiftHostTid()))
                    issIdentifier = BaseActivity.getGiftHostTid();

                gitfTag.put("", issId);
                gitfTag.put("iss_identifier", issIdentifier);
                if (Utils.checkStringValue(BaseActivity.getGiftHostClientKey()))
                    gitfTag.put("iss_clientkey", BaseActivity.getGiftHostClientKey());
                if (Utils.checkStringValue(BaseActivity.getGiftHostMid()))
                    gitfTag.put("", BaseActivity.getGiftHostMid());
                if (Utils.checkStringValue(BaseActivity.getGiftAuthId()))
                    gitfTag.put("clerk_id", BaseActivity.getGiftAuthId());
                if (Utils.checkStringValue(BaseActivity.getGiftHostUserName()))
                    gitfTag.put("iss_username", BaseActivity.getGiftHostUserName());
                if (Utils.checkStringValue(BaseActivity.getGiftHostPwd()))
                    gitfTag.put("iss_userpwd", BaseActivity.getGiftHostPwd());
                if (Utils.checkStringValue(BaseActivity.getGiftHostLocation()))
                    gitfTag.put("iss_location", BaseActivity.getGiftHostLocation());

                jsonObj.put("gift", gitfTag);
            }


            JSONObject amount = new JSONObject();

            long txnAmount = 0;
            double dblAmount = 0.00;

            // Loyalty gift transactions send the summed amount as text with the dollar sign and
            // decimal point removed ("$12.34" becomes "1234") and get no currency code.
            if (BaseActivity.isGiftMode() && BaseActivity.getGiftModeName().equalsIgnoreCase("LOYALTY")) {

                if (Utils.checkStringValue(BaseActivity.getSummedAmount()))
                    amount.put("", BaseActivity.getSummedAmount()
                            .replace(Constants.DOLLAR_SIGN, "").replace(".", ""));
            } else {
                // Both branches parse the summed amount the same way; txnCode 2 only skips the
                // debug logging.
                if (BaseActivity.getTxnCode() == 2) {
                    if (Utils.checkStringValue(BaseActivity.getSummedAmount()))
                        dblAmount = Double.parseDouble(BaseActivity.getSummedAmount()
                                .replace(Constants.DOLLAR_SIGN, ""));
                } else {
                    Utils.logPrint('E',"sumAmount:::" + BaseActivity.getSummedAmount());
                    Utils.logPrint('E',"ActualAmount:::" + BaseActivity.getActualAmount());
                    if (Utils.checkStringValue(BaseActivity.getSummedAmount()))
                        dblAmount = Double.parseDouble(BaseActivity.getSummedAmount()
                                .replace(Constants.DOLLAR_SIGN, ""));
                }
                // Converts dollars to cents with rounding, so 10.5 becomes 1050; an empty summed
                // amount leaves dblAmount at 0 and sends "0".
                txnAmount = Math.round(dblAmount * 100.0);
                Utils.logPrint('I',dblAmount + "rounded amt " + txnAmount);

                amount.put("", txnAmount + "");
                amount.put("txn_currency", "840");
            }

            Utils.logPrint('I',"BaseActivity.getTipAmount():::" + BaseActivity.getTipAmount());
            // The tip is converted to cents the same way as the main amount, and only when a tip
            // string is present.
            if (Utils.checkStringValue(BaseActivity.getTipAmount())) {
                long tmpTip = Math.round(Double.parseDouble(BaseActivity.getTipAmount()
                        .replace(Constants.DOLLAR_SIGN, "")) * 100.0);
                amount.put("", tmpTip + "");
            }

            // isFee records whether any fee went into the amount block. It then controls the
            // treat-debit-as-cash entries and the profile id chosen below.
            boolean isFee = false;
            if (Utils.isValidAmount(BaseActivity.getFeeAmount())) {
                isFee = true;
                double tmpFeeAmnt = Double.parseDouble(BaseActivity.getFeeAmount().replace(Constants.DOLLAR_SIGN, ""));
                long tmpFee = Math.round(tmpFeeAmnt * 100.0);
                FeeManager feeManager = new FeeManager();
                // The fee type from FeeManager decides where the fee goes. Type 2 sends a
                // "Sub_Charge" entry except when the transaction type is 2. Type 3 also adds a
                // discount for transaction types 3 and 4. Any other or empty type falls to the
                // last branch.
                if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("1")) {
                    amount.put("", tmpFee + "");
                } else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("2")) {
                    if (BaseActivity.getTransactionType() == 2) {
                        amount.put("", tmpFee + "");
                    } else {
                        amount.put("Sub_Charge", tmpFee + "");
                    }
                }
                else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("3")) {
                    // Under fee type 3 the fee is always added, and the discount follows only when
                    // a valid discount value is present.
                    amount.put("", tmpFee + "");
                    if (BaseActivity.getTransactionType() == 3 || BaseActivity.getTransactionType() == 4) {

                        if (Utils.isValidAmount(BaseActivity.getDiscValue())) {
                            long discValue = Math.round(Double.parseDouble(BaseActivity.getDiscValue()
                                    .replace(Constants.DOLLAR_SIGN, "")) * 100.0);
                            if (Utils.isValidAmount(BaseActivity.getDiscValue()))
                                amount.put("", discValue + "");
                        }
                    }
                } else {
                    amount.put("", tmpFee + "");
                }
            } else {

                // With no single fee amount, each separate fee component (base, tip, local tax,
                // state tax) is added in cents when valid, and each one sets isFee.
                if (Utils.isValidAmount(BaseActivity.getBaseFee())) {

                    double tmpbaseFee = Utils.getDoubleValue(BaseActivity.getBaseFee());
                    long baseFee = Math.round(tmpbaseFee * 100.0);
                    amount.put("", baseFee + "");
                    isFee = true;
                }

                if (Utils.isValidAmount(BaseActivity.getTipFee())) {
                    double tipFee = Utils.getDoubleValue(BaseActivity.getTipFee());
                    long baseFee = Math.round(tipFee * 100.0);
                    amount.put("", baseFee + "");
                    isFee = true;
                }

                if (Utils.isValidAmount(BaseActivity.getLocalTaxFee())) {
                    double localTaxFee = Utils.getDoubleValue(BaseActivity.getLocalTaxFee());
                    long baseFee = Math.round(localTaxFee * 100.0);
                    amount.put("", baseFee + "");
                    isFee = true;
                }

                if (Utils.isValidAmount(BaseActivity.getStateTaxFee())) {
                    double stateTaxFee = Utils.getDoubleValue(BaseActivity.getStateTaxFee());
                    long baseFee = Math.round(stateTaxFee * 100.0);
                    amount.put("", baseFee + "");
                    isFee = true;
                }

            }

            // Runs only when a fee was added and debit is being treated as cash.
            if (isFee && BaseActivity.isTreatDebitAsCash()) {
                amount.put("", "");
                amount.put("", "");
            }


            // Cash advance and the two taxes are added after the fees in the same cents form, each
            // only when present or valid.
            if (Utils.checkStringValue(BaseActivity.getCashAdvance())) {
                long tmpCashAdv = Math.round(Double.parseDouble(BaseActivity.getCashAdvance()
                        .replace(Constants.DOLLAR_SIGN, "")) * 100.0);
                amount.put("", tmpCashAdv + "");
            }

            if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                long localTax = Math.round(Double.parseDouble(BaseActivity.getLocalTax()
                        .replace(Constants.DOLLAR_SIGN, "")) * 100.0);
                amount.put("", localTax + "");
            }

            if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                long stateTax = Math.round(Double.parseDouble(BaseActivity.getStateTax()
                        .replace(Constants.DOLLAR_SIGN, "")) * 100.0);
                amount.put("", stateTax + "");
            }
            // The amount block is attached even when empty, for example when a loyalty transaction
            // has no summed amount.
            jsonObj.put("amount", amount);


            JSONObject cardTag = new JSONObject();

            // For txnCode 2, 5 or 6, the RRN goes at the top level and the card block stays empty;
            // every other code fills the card block from the captured card data.
            if (BaseActivity.getTxnCode() == 2 || BaseActivity.getTxnCode() == 5 || BaseActivity.getTxnCode() == 6) {
                jsonObj.put("", BaseActivity.getRRNCode());
            } else {
                cardTag.put("cardholder_address", BaseActivity.getCardAddress());
                cardTag.put("cardholder_zip", BaseActivity.getCardZipcode());

                // The PIN block is sent only together with its key serial number; either one alone
                // sends neither.
                if (Utils.checkStringValue(BaseActivity.getPin()) && Utils.checkStringValue(BaseActivity.getPinKsn())) {
                    cardTag.put("pinblock", BaseActivity.getPin());
                    cardTag.put("", BaseActivity.getPinKsn());
                }

                // The EMV data field is skipped for swipe modes "1" and "4".
                if (!Constants.SWIPE_MODE.equals("1") && !Constants.SWIPE_MODE.equals("4")) {
                    cardTag.put("", BaseActivity.getEmvF_55());
                }
                // A non-empty TxnConstant.PIN forces PIN mode "1" in shared state, so the
                // onlinepin flag below and later receipts see it.
                if (!TxnConstant.PIN.isEmpty())
                    BaseActivity.setPinMode("1");
                if (!(BaseActivity.getPinMode() == null) && !(BaseActivity.getPinMode().isEmpty()))
                    cardTag.put("onlinepin", Integer.parseInt(BaseActivity.getPinMode()));

                // Card data is chosen in this order: encrypted track 2 with its key serial number,
                // then encrypted PAN with its key serial number plus expiry and CVV, then plain
                // track 2, then the masked PAN with expiry and CVV. Only the first available form
                // is sent.
                if (Utils.checkStringValue(BaseActivity.getEncryptTrack2()) && Utils.checkStringValue(BaseActivity.getKSNTrack2())) {
                    cardTag.put("enc_track2", BaseActivity.getEncryptTrack2());
                    cardTag.put("track2_ksn", BaseActivity.getKSNTrack2());
                }
                else if(Utils.checkStringValue(BaseActivity.getEncryptPan()) && Utils.checkStringValue(BaseActivity.getKSNPan())) {
                    cardTag.put("", BaseActivity.getEncryptPan());
                    cardTag.put("", BaseActivity.getKSNPan());
                    cardTag.put("expire_date", BaseActivity.getCardExpiryDate());
                    cardTag.put("", BaseActivity.getCvv());
                }
                else {
                    if (Utils.checkStringValue(BaseActivity.getTrack2Data())) {
                        cardTag.put("track2",
                                BaseActivity.getTrack2Data().replaceAll("", ""));
                    } else {
                        if (Utils.checkStringValue(BaseActivity.getCardMaskPan())) {
                            cardTag.put("",
                                    Utils.checkStringValue(BaseActivity.getCardMaskPan()) ?
                                            BaseActivity.getCardMaskPan().replaceAll("", "") : "");
                            cardTag.put("expire_date",
                                    BaseActivity.getCardExpiryDate());
                            cardTag.put("", BaseActivity.getCvv());
                        }
                    }
                }
                // Only transaction mode "1" carries fallback details. For any other mode, the
                // condition code resets to "0" and fallback 0 is sent.
                if (BaseActivity.getTransactionMode().equalsIgnoreCase("1")) {

                    // Fallback 2 is sent once as 1 and stored as 1, so the next request for the
                    // same card enters the chip-status branch below.
                    if (BaseActivity.getFallback() == 2) {
                        BaseActivity.setFallback(1);
                        cardTag.put("fallback", 1);
                        cardTag.putOpt("fallback_reason", "");
                    } else {
                        Utils.logPrint('I',"fallback" + BaseActivity.getFallback());
                        Utils.logPrint('I',"condition code" + BaseActivity.getConditioncode());
                        // With fallback 1, the condition code steps "0"→status "01", then
                        // "1"→"02", then stays at "2"→"02" on each further request. A null code
                        // counts as "0". The stored code advances on each call, so calling this
                        // builder again changes the output.
                        if (BaseActivity.getFallback() == 1) {
                            if (BaseActivity.getConditioncode() == null)
                                BaseActivity.setConditioncode("0");
                            if (BaseActivity.getConditioncode().equalsIgnoreCase("0")) {
                                cardTag.put("Chip_last_status", "01");
                                BaseActivity.setConditioncode("1");
                            } else if (BaseActivity.getConditioncode().equalsIgnoreCase("1")) {
                                cardTag.put("Chip_last_status", "02");
                                BaseActivity.setConditioncode("2");
                            } else if (BaseActivity.getConditioncode().equalsIgnoreCase("2")) {
                                BaseActivity.setConditioncode("2");
                                cardTag.put("Chip_last_status", "02");
                            }
                            cardTag.putOpt("fallback_reason", "");

                            cardTag.put("fallback", BaseActivity.getFallback());
                        } else {
                            cardTag.put("fallback", BaseActivity.getFallback());
                        }
                    }
                } else {
                    // Clears the condition code, so a later fallback sequence starts again from
                    // status "01".
                    BaseActivity.setConditioncode("0");
                    cardTag.put("fallback", 0);
                }

                // Contactless is cleared globally and contactless_mode is always sent as 1
                // whenever the card block is filled.
                Constants.mAG_Contactless = false;
                cardTag.put("contactless_mode", 1);

                // The transaction mode must be numeric; otherwise parseInt throws and the profile
                // id and card block are never attached.
                cardTag.put("entry_mode", Integer.parseInt(BaseActivity.getTransactionMode()));
                // The card-not-present flag is sent only for entry mode "4" and only when its
                // value is 1.
                if (BaseActivity.getTransactionMode().equalsIgnoreCase("4")) {
                    if (BaseActivity.getCardPresent() == 1) {
                        cardTag.put("CardNPresent", BaseActivity.getCardPresent());
                    }
                }


                // For gift txnCode 25, the previous card's masked PAN is also sent when available.
                if (BaseActivity.isGiftMode() && BaseActivity.getTxnCode()== 25 && Utils.checkStringValue(BaseActivity.getOldCardMaskPan())) {
                    cardTag.put("", BaseActivity.getOldCardMaskPan());
                }
            }

            // Profile id by txnCode: 1, 9 and 23 use getProfileID; 3 and 24 use "02"; 4 uses "01"
            // when fees are enabled and "02" otherwise. Any other code uses "02" in gift mode and
            // an empty string outside it.
            if (BaseActivity.getTxnCode() == 1 || BaseActivity.getTxnCode() == 9) {
                jsonObj.put("profileId", getProfileID(isFee));
            } else if (BaseActivity.getTxnCode() == 3) {
                jsonObj.put("profileId", "02");
            }
            else if (BaseActivity.getTxnCode() == 4) {
                String profileId;
                if(BaseActivity.getFeeEnabled()){
                    profileId = "01";
                }else {
                    profileId = "02";
                }
                jsonObj.put("profileId", profileId);
            }
            else if (BaseActivity.getTxnCode() == 23) {
                jsonObj.put("profileId", getProfileID(isFee));
            }
            else if (BaseActivity.getTxnCode() == 24) {
                jsonObj.put("profileId", "02");
            }
            else {
                if (BaseActivity.isGiftMode()) {
                    jsonObj.put("profileId", "02");
                }else {
                    jsonObj.put("profileId", "");
                }
            }


            // The card block is attached for every code, including the empty one for RRN-based
            // codes.
            jsonObj.put("card", cardTag);

            // A non-empty SPIN reference id is forwarded as external_rrn.
            if (Utils.checkStringValue(BaseActivity.getSpinRefId())) {
                jsonObj.put("external_rrn", BaseActivity.getSpinRefId());
            }

        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        return jsonObj;
    }

    /**
     * Returns "01" when fees are enabled and a fee was added, or when SPIN mode is on and the fee
     * amount is valid; otherwise "02". Because && binds tighter than ||, each pair is tested as a
     * unit.
     */
    private static String getProfileID(boolean isFeeConfigSet) {
        if(BaseActivity.getFeeEnabled() && isFeeConfigSet || (BaseActivity.getSpinMode()) && (Utils.isValidAmount(BaseActivity.getFeeAmount()))) {
            return  "01";
        } else {
            return "02";
        }

    }

    /**
     * Builds a reversal request from a stored Reversal record instead of the live BaseActivity
     * fields. It uses the record's codes, trace number, time, amounts, fees, gift issuer data,
     * RRN, profile id and entry mode. Only the batch number comes from shared state, and a missing
     * batch number is stored back as "1".
     */
    public static JSONObject BLFrameReversalReq(Context context, DeviceDetails deviceDetails, DAO dbLocal, int txnCount, Reversal reversal, DeviceProfile deviceProfile) {

        JSONObject jsonObj = new JSONObject();
        Utils.logPrint('I',"reversal.txnDateTime::::" + reversal.txnDateTime);
        try {

            jsonObj.put("", reversal.getTxnCode());
            jsonObj.put("", reversal.getTxnType());
            jsonObj.put("traceno", reversal.getTraceNo());

            // Setting "1" here changes BaseActivity's batch for later callers too, not only for
            // this request.
            if (BaseActivity.getBatchNumber() == null) {
                BaseActivity.setBatchNumber("1");
            }

            jsonObj.put("batchno", Integer.parseInt(Utils.getBatchNumber(BaseActivity.getBatchNumber())));
            if(Utils.checkStringValue(AmountManager.getInstance().getTpn(context, deviceProfile))){
                jsonObj.put("", AmountManager.getInstance().getTpn(context, deviceProfile));
            }

            jsonObj.put("device_no", deviceDetails.getDeviceSerialNum());
            // The stored date-time has '-', ':' and spaces removed, so "YYYY-MM-DD hh:mm:ss"
            // becomes 14 digits.
            jsonObj.put("datetime", reversal.txnDateTime.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", ""));

            JSONObject amount = new JSONObject();

            // The amount and tip are converted to cents as in BLFrameReqTxn; a "$" prefix is
            // stripped first.
            if (Utils.checkStringValue(reversal.amount)) {
                double totalAmount = Double.parseDouble(reversal.amount.replace(Constants.DOLLAR_SIGN, ""));
                Utils.logPrint('I',"amount:::" + totalAmount);
                long amnt = Math.round(totalAmount * 100.0);
                Utils.logPrint('I',"amnt:::" + amnt);
                amount.put("", amnt + "");
            }
            if (Utils.checkStringValue(reversal.tipAmount)) {
                long tmpTip = Math.round(Double.parseDouble(reversal.tipAmount
                        .replace(Constants.DOLLAR_SIGN, "")) * 100.0);
                amount.put("", tmpTip + "");
            }

            // The fee placement mirrors BLFrameReqTxn but uses the record's transaction type and
            // discount. For fee type 2, the "Sub_Charge" entry is added only when FeeManager
            // reports the surcharge label for credit.
            if (Utils.isValidAmount(reversal.getFeeAmount())) {
                double tmpFeeAmnt = Double.parseDouble(reversal.getFeeAmount().replace(Constants.DOLLAR_SIGN, ""));
                long tmpFee = Math.round(tmpFeeAmnt * 100.0);
                FeeManager feeManager = new FeeManager();
                if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("1")) {
                    amount.put("", tmpFee + "");
                } else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("2")) {
                    if (reversal.getTxnType() == 2) {
                        amount.put("", tmpFee + "");
                    } else {
                        if (feeManager.showSurChargeLabelForCredit())
                            amount.put("Sub_Charge", tmpFee + "");
                    }
                }

                else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("3")) {
                    amount.put("", tmpFee + "");
                    if (reversal.getTxnType() == 3 || reversal.getTxnType() == 4) {

                        if (Utils.isValidAmount(reversal.getDiscValue())) {
                            long discValue = Math.round(Double.parseDouble(reversal.getDiscValue().
                                    replace(Constants.DOLLAR_SIGN, "")) * 100.0);
                            if (Utils.isValidAmount(reversal.getDiscValue()))
                                amount.put("", discValue + "");
                        }
                    }
                } else {
                    amount.put("", tmpFee + "");
                }
            } else {

                // The separate fee components are added when valid; unlike the request builder, no
                // flag tracks them here.
                if (Utils.isValidAmount(reversal.getBaseFee())) {
                    double tmpbaseFee = Utils.getDoubleValue(reversal.getBaseFee());
                    long baseFee = Math.round(tmpbaseFee * 100.0);
                    amount.put("", baseFee + "");
                }

                if (Utils.isValidAmount(reversal.getTipFee())) {
                    double tipFee = Utils.getDoubleValue(reversal.getTipFee());
                    long baseFee = Math.round(tipFee * 100.0);
                    amount.put("", baseFee + "");
                }

                if (Utils.isValidAmount(reversal.getLocalTaxFee())) {
                    double localTaxFee = Utils.getDoubleValue(reversal.getLocalTaxFee());
                    long baseFee = Math.round(localTaxFee * 100.0);
                    amount.put("", baseFee + "");
                }

                if (Utils.isValidAmount(reversal.getStateTaxFee())) {
                    double stateTaxFee = Utils.getDoubleValue(reversal.getStateTaxFee());
                    long baseFee = Math.round(stateTaxFee * 100.0);
                    amount.put("", baseFee + "");
                }
            }

            // The currency code is added unconditionally, including for gift reversals.
            amount.put("txn_currency", "840");

            // The gift block is rebuilt from the issuer fields saved on the record. The two
            // identifier fields are always sent, the others only when non-empty.
            if (reversal.isGiftMode()) {

                JSONObject gitfTag = new JSONObject();
                String issId = "", issIdentifier = "";
                if (Utils.checkStringValue(reversal.getIss_id()))
                    issId = reversal.getIss_id();

                if (Utils.checkStringValue(reversal.getIss_identifier()))
                    issIdentifier = reversal.getIss_identifier();

                gitfTag.put("", issId);
                gitfTag.put("iss_identifier", issIdentifier);
                if (Utils.checkStringValue(reversal.getIss_mid()))
                    gitfTag.put("", reversal.getIss_mid());
                if (Utils.checkStringValue(reversal.getClerk_id()))
                    gitfTag.put("clerk_id", reversal.getClerk_id());
                if (Utils.checkStringValue(reversal.getClerk_key()))
                    gitfTag.put("clerk_key", reversal.getClerk_key());


                // The user name and password are sent only when the issuer id equals this literal.
                if (issId.equalsIgnoreCase("0003")) {
                    if (Utils.checkStringValue(reversal.getIss_username()))
                        gitfTag.put("iss_username", reversal.getIss_username());

                    if (Utils.checkStringValue(reversal.getIss_userpwd()))
                        gitfTag.put("iss_userpwd", reversal.getIss_userpwd());
                }
                if (Utils.checkStringValue(reversal.getIss_location()))
                    gitfTag.put("iss_location", reversal.getIss_location());

                jsonObj.put("gift", gitfTag);
            }

            jsonObj.put("amount", amount);

            JSONObject cardTag = new JSONObject();
            // As in the request builder, RRN-based codes 2, 5 and 6 carry the RRN at the top
            // level.
            if (reversal.txnCode == 2 || reversal.txnCode == 5 || reversal.txnCode == 6) {
                jsonObj.put("", reversal.rrnCode);
            }

            // The profile id is the one saved with the record, not recomputed through
            // getProfileID.
            jsonObj.put("profileId", reversal.getProfileId());

            // The card block holds only the entry mode, and only when the record has one; a
            // non-numeric mode throws and the card block is not attached.
            if (Utils.checkStringValue(reversal.getTransactionMode())) {
                cardTag.put("entry_mode", Integer.parseInt(reversal.getTransactionMode()));
            }


            jsonObj.put("card", cardTag);

        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        return jsonObj;
    }


    /**
     * Builds a settlement request for the current txnCode. It carries a model-derived device name,
     * trace number txnCount + 1, the given batch, the TPN when available, the serial number and
     * the device clock's date-time.
     */
    public static JSONObject BLFrameSettlementTxn(Context context, int txnCount, String batchNum, DeviceDetails deviceDetails, DeviceProfile deviceProfile) {
        JSONObject jsonObj = new JSONObject();
        String deviceName = "";
        try {
            deviceName = deviceDetails.deviceModelName;
            // Known WizarPOS and Tordedex models are mapped to fixed names; other model names pass
            // through unchanged.
            if (Utils.checkStringValue(deviceName)) {
                if (Utils.isWizorPOSModel(deviceName))
                    deviceName = "WIZAR";
                else if (Utils.isTordedexPOSModel(deviceName))
                    deviceName = "";
            }
            jsonObj.put("", BaseActivity.getTxnCode());
            jsonObj.put("Devicename", deviceName);
            // Unlike BLFrameReqTxn, this trace number is not stored back into BaseActivity.
            jsonObj.put("traceno", txnCount + 1);
            // The batch is sent as the caller's string, not parsed to an integer as in the other
            // builders.
            jsonObj.put("batchno", batchNum);
            if(Utils.checkStringValue(AmountManager.getInstance().getTpn(context, deviceProfile))){
                jsonObj.put("", AmountManager.getInstance().getTpn(context, deviceProfile));
            }
            jsonObj.put("device_no", deviceDetails.getDeviceSerialNum());
            // Uses the live clock rather than BaseActivity's date and time, digits only.
            jsonObj.put("datetime", (Utils.getCurrentDate() + Utils.getCurrentTime()).replace("-", "").replace(":", ""));

        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        return jsonObj;
    }

    /**
     * Builds a status query for the last transaction from values stored in CommonAppPreference.
     * Type and trace number default to 1, and the date-time defaults to empty; the device number
     * is read from the model.
     */
    public static JSONObject BLFrameStatusCheckTxn(Context context, CommonAppPreference appPreference, DeviceProfile deviceProfile) {

        JSONObject jsonObj = new JSONObject();
        try {

            // A fixed code is always sent for this request.
            int LastTxn = 13;
            jsonObj.put("", LastTxn);

            // These preference keys must match whatever code saves the last transaction; a missing
            // key silently falls back to the default of 1.
            int LastTxnType = appPreference.getInt("lastTxnType", 1);
            jsonObj.put("", LastTxnType);

            int LastTraceno = appPreference.getInt("lastTxnTraceNo", 1);
            jsonObj.put("traceno", LastTraceno);
            if(Utils.checkStringValue(AmountManager.getInstance().getTpn(context, deviceProfile))){
                jsonObj.put("", AmountManager.getInstance().getTpn(context, deviceProfile));
            }
            jsonObj.put("device_no", Utils.getDeviceSerialNumber(Utils.getModel()));

            // The stored date-time is reduced to digits by removing '-', ':' and spaces, as in the
            // reversal builder.
            String LastDateTime = appPreference.getString("lastTxnDateTime", "");
            LastDateTime = LastDateTime.replace("-", "");
            LastDateTime = LastDateTime.replace(":", "");
            LastDateTime = LastDateTime.replace(" ", "");
            jsonObj.put("datetime", LastDateTime);


        } catch (JSONException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

        return jsonObj;
    }

    /**
     * Returns 1 when index 6 of the data after '=' is 0, 5, 6 or 7, and 0 otherwise, matching
     * BLChkPinSupport. A track without '=' throws.
     */
    public static int getPinBlock(String track2) {
        String serviceCode = track2.split("=")[1];
        serviceCode = serviceCode.split("")[6];
        int pinRequired = 0;
        Utils.logPrint('E',"BLTransaction service code track2");
        Utils.logPrint('E',"BLTransaction service code::" + serviceCode);
        if (serviceCode.equalsIgnoreCase("0") || serviceCode.equalsIgnoreCase("5") || serviceCode.equalsIgnoreCase("6") || serviceCode.equalsIgnoreCase("7")) {
            pinRequired = 1;
        }
        return pinRequired;
    }

    /**
     * Returns one of two fixed constants: the larger by default, the smaller when BaseActivity's
     * stored model info is a WizarPOS model.
     */
    public static long getSec() {
        long TimeOut = 18000000L;
        // The check uses BaseActivity's stored model info, while the log line reads the model live
        // from Utils.
        if (Utils.isWizorPOSModel(BaseActivity.getDeviceModelInfo())) {
            Utils.logPrint('E',"Utils.getDeviceModelShortName"+Utils.getDeviceModelShortName(Utils.getModel()));
            TimeOut = 7680000L;
        }

        return TimeOut;
    }
}
