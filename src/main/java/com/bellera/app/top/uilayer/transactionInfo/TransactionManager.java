/*
 * Loads the terminal's stored TransactionInfo record and answers feature questions from it.
 * getTxnInfo fetches the record through the DAO inside a BackgroundDBTask and hands it to an
 * onTxnInfoListener; callers then pass that record to the other methods. Most checks parse the
 * TX_TYPE, CARD_TYPE or TX_MODE field as a JSON array of string codes and test whether one code is
 * present. setAvailableTxnData and setAvailableTxnMode push their findings into static
 * BaseActivity setters rather than returning them. A null record, or a field that fails to parse,
 * gives false or an empty string, and parse errors are logged.
 */
package com.bellera.app.top.uilayer.transactionInfo;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONArray;

/**
 * Holds no feature state of its own; every check reads only the TransactionInfo passed in, so
 * results change only when a freshly loaded record is supplied.
 */
public class TransactionManager {

    /**
     * Receives the loaded record, or null when nothing usable came back from the DAO.
     */
    public interface onTxnInfoListener {
        void onDataReceive(TransactionInfo txnInfo);
    }

    /**
     * getInstance caches its result in this field, so the cache belongs to whichever object
     * getInstance is called on and is not shared between objects.
     */
    TransactionManager transactionManager;
    /**
     * getTxnInfo casts this to Activity, so it must hold an Activity by the time that method runs
     * or the cast throws ClassCastException.
     */
    Context mContext;

    public TransactionManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The first call creates the cached manager with the context given then. Later calls overwrite
     * this object's mContext but return the same cached manager, whose own context keeps its first
     * value.
     */
    public TransactionManager getInstance(Context mContext) {
        this.mContext = mContext;
        if (transactionManager == null) {
            transactionManager = new TransactionManager(this.mContext);
            return transactionManager;
        } else {
            return transactionManager;
        }
    }

    /**
     * The result comes only through the listener, never as a return value. The mContext parameter
     * is not read; the task takes this.mContext instead.
     */
    public void getTxnInfo(Context mContext, final DAO dao, final onTxnInfoListener listener) {
        // The task is bound to the stored context, not to the one passed in
        final BackgroundDBTask task = new BackgroundDBTask((Activity) this.mContext) {

            @Override
            public Object doInBackground() {
                // Whatever the DAO returns here is passed unchanged to onPostExecute, where its
                // type is checked.
                return dao.getTransactionInfo();
            }

            @Override
            public void onPostExecute(Object object) {
                // Logs before any type check, so a missing record appears in the log as
                // "object:::null".
                Utils.logPrint('I', "object:::" + object);
                // A null result and a result of the wrong type both reach the listener as null, so
                // the listener cannot tell the two cases apart.
                if (object != null) {
                    if (object instanceof TransactionInfo) {
                        final TransactionInfo
                                txnInfo = (TransactionInfo) object;
                        listener.onDataReceive(txnInfo);
                    } else {
                        listener.onDataReceive(null);
                    }
                } else {
                    listener.onDataReceive(null);
                }
            }

        };
        task.execute();
    }


    /**
     * Returns the raw TX_TYPE text without parsing it; an empty string stands for a missing
     * record.
     */
    public String getEnabledTxns(TransactionInfo transactionInfo){
        if(transactionInfo!=null){
            return transactionInfo.getTX_TYPE();
        }
        return "";
    }

    /**
     * Same as getEnabledTxns, but for the raw CARD_TYPE text.
     */
    public String getEnabledCardTypes(TransactionInfo transactionInfo){
        if(transactionInfo!=null){
            return transactionInfo.getCARD_TYPE();
        }else{
            return "";
        }
    }

    /**
     * True when TX_TYPE contains the code "6". Matching uses Object.equals against a String, so
     * only string elements match: ["1","6"] finds "6" at i=1 and returns true, while the numeric
     * array [1,6] returns false.
     */
    public boolean isTipAdjustEnabled(TransactionInfo transactionInfo) {
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                // A null, empty or non-array TX_TYPE throws inside this try; the catch logs the
                // error and control falls through to the final return false.
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("6")) {
                        isEnabled = true;
                        break;

                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        // Reached only after an exception has been caught above.
        return false;
    }

    /**
     * Looks for code "1" in CARD_TYPE. Codes are read per field, so "1" here has no link to "1" in
     * TX_TYPE or TX_MODE.
     */
    public boolean isCreditEnabled(TransactionInfo transactionInfo) {
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getCARD_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object cardType = jsonArray.get(i);
                    if (cardType.equals("1")) {
                        isEnabled = true;
                        break;

                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * Looks for code "2" in CARD_TYPE, the same code that setAvailableTxnData keys on when it
     * applies PIN and cash-back settings.
     */
    public boolean isDebitEnabled(TransactionInfo transactionInfo) {
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getCARD_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object cardType = jsonArray.get(i);
                    if (cardType.equals("2")) {
                        isEnabled = true;
                        break;

                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * Looks for code "4" in CARD_TYPE; parse failures give false, as in the other card checks.
     */
    public boolean isCashEnabled(TransactionInfo transactionInfo) {
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getCARD_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object cardType = jsonArray.get(i);
                    if (cardType.equals("4")) {
                        isEnabled = true;
                        break;

                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * Looks for code "3" in CARD_TYPE.
     */
    public boolean isEBTEnabled(TransactionInfo transactionInfo) {
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getCARD_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object cardType = jsonArray.get(i);
                    if (cardType.equals("3")) {
                        isEnabled = true;
                        break;

                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * Looks for code "5" in CARD_TYPE.
     */
    public boolean isGiftEnabled(TransactionInfo transactionInfo) {
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getCARD_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object cardType = jsonArray.get(i);
                    if (cardType.equals("5")) {
                        isEnabled = true;
                        break;

                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }


    /**
     * Calls the BaseActivity setters only when CARD_TYPE contains "2"; otherwise nothing is
     * called, and values set by an earlier call stay in place. A duplicate "2" makes the setters
     * run twice with the same values.
     */
    public void setAvailableTxnData(TransactionInfo transactionInfo){
        if(transactionInfo!=null) {
            try{
                String txn = transactionInfo.getCARD_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object cardType = jsonArray.get(i);
                    if (cardType.equals("2") ) {
                        BaseActivity.setPinModeFromParam(transactionInfo.getCRD_TYP_PIN());
                        // Cash-back is on only when CRD_TYP_CSH_BAK passes Utils.checkStringValue
                        // and equals "1". The check runs first, so equals is reached only for
                        // values it accepts.
                        BaseActivity.setCashBackEnabled((Utils.checkStringValue(transactionInfo.getCRD_TYP_CSH_BAK()) && transactionInfo.getCRD_TYP_CSH_BAK().equals("1")?true:false));
                    }
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * Maps TX_MODE codes to entry modes: "1" swipe, "2" chip, "3" tap and "4" manual. For example,
     * ["2","3"] enables chip and tap. Setters are only ever called with true, so a mode enabled by
     * an earlier call is never switched off here, and unknown codes are ignored.
     */
    public void setAvailableTxnMode(TransactionInfo transactionInfo){
        if(transactionInfo!=null) {
            try{
                String txn = transactionInfo.getTX_MODE();
                // Skips parsing for values Utils.checkStringValue rejects, leaving every
                // entry-mode flag as it was.
                if(Utils.checkStringValue(txn)) {
                    JSONArray jsonArray = new JSONArray(txn);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.get(i).equals("1")) {
                            BaseActivity.setSwipeEnabled(true);
                        } else if (jsonArray.get(i).equals("2")) {
                            BaseActivity.setChipEnabled(true);
                        } else if (jsonArray.get(i).equals("3")) {
                            BaseActivity.setTapEnabled(true);
                        } else if (jsonArray.get(i).equals("4")) {
                            BaseActivity.setManualEntry(true);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * True when TX_MODE has at least one of swipe "1", chip "2" or tap "3". Manual "4" does not
     * count: ["4"] leaves the counter at 0 and returns false, while ["4","1"] counts 1 and returns
     * true.
     */
    public boolean isDebitRelevantCardEntryMode(TransactionInfo transactionInfo){
        boolean isrelevant=false;
        if(transactionInfo!=null) {
            try{
                String txn = transactionInfo.getTX_MODE();
                // This method has no checkStringValue guard, so an empty or unparseable TX_MODE
                // goes through the catch and returns false.
                JSONArray jsonArray = new JSONArray(txn);
                int  relevantCounter=0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.get(i).equals("1")) {
                        ++relevantCounter;
                    } else if (jsonArray.get(i).equals("2")) {
                        ++relevantCounter;
                    } else if (jsonArray.get(i).equals("3")) {
                        ++relevantCounter;
                    }
                }
                if(relevantCounter>0){
                    isrelevant= true;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
        return isrelevant;
    }


    /**
     * True only when debit is enabled but none of swipe, chip or tap is configured. For example,
     * CARD_TYPE ["2"] with TX_MODE ["4"] gives true. Because of the && short-circuit, TX_MODE is
     * not parsed at all when debit is off.
     */
    public boolean debitEnabledAndCheckingRelevantCardEntryMode(TransactionInfo transactionInfo){
        boolean isDebitEnabled=isDebitEnabled(transactionInfo);
        boolean isDebitRelevantCardEntryMode=isDebitEnabled && isDebitRelevantCardEntryMode(transactionInfo);
        if(isDebitEnabled && !isDebitRelevantCardEntryMode){
            return true;
        }else{
            return false;
        }
    }

    /**
     * menu must match one of the case labels exactly, including case and spaces. Any other label
     * leaves the result false. A null menu makes the String switch throw NullPointerException.
     */
    public boolean menuPasswordProtectionAvailable(TransactionInfo transactionInfo,String menu){
        boolean isProtection=false;
        if(transactionInfo!=null) {
                // This switch has no try block, so an exception thrown while reading a flag here
                // reaches the caller instead of being logged.
                switch (menu){
                    case "VOID":isProtection= transactionInfo.getVOID_PSWD().equalsIgnoreCase("1"); //1 -> true,0 -> false
                        break;
                    case "REFUND":isProtection= transactionInfo.getREFUND_PSWD().equalsIgnoreCase("1");
                        break;
                    case "TIP ADJUST":isProtection= transactionInfo.getTIP_ADJUST_PSWD().equalsIgnoreCase("1");
                        break;
                    case "PRE-SALE":isProtection= transactionInfo.getPRE_SALE_PSWD().equalsIgnoreCase("1");
                        break;
                    case "PRE-AUTH":isProtection= transactionInfo.getPREAUTH_PSWD().equalsIgnoreCase("1");
                        break;
                    case "TICKET":isProtection= transactionInfo.getTICKET_PSWD().equalsIgnoreCase("1");
                        break;
                    case "REPRINT":isProtection= transactionInfo.getREPRINT_PSWD().equalsIgnoreCase("1");
                        break;
                    case "BATCH":isProtection= transactionInfo.getBATCH_PSWD().equalsIgnoreCase("1");
                        break;
                    case "REPORT":isProtection= transactionInfo.getREPORTS_PSWD().equalsIgnoreCase("1");
                        break;
                    case "GIFT":isProtection= transactionInfo.getGIFT_PSWD().equalsIgnoreCase("1");
                        break;
                    case "UPGRADE APP":isProtection= transactionInfo.getUPGRADE_PSWD().equalsIgnoreCase("1");
                        break;
                }

        }
        return isProtection;
    }

    /**
     * Looks for code "7" in TX_TYPE.
     */
    public boolean isPartialApprovalEnabled(TransactionInfo transactionInfo){
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("7")) {
                        isEnabled = true;
                        break;
                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * Looks for code "8" in TX_TYPE.
     */
    public boolean isPreSaleEnabled(TransactionInfo transactionInfo){
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("8")) {
                        isEnabled = true;
                        break;
                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * Looks for "11" in TX_TYPE. Whole strings are compared, so an array holding "1" does not
     * match here, and "11" does not satisfy the sale check for "1".
     */
    public boolean isSentPaymentLinkEnabled(TransactionInfo transactionInfo){
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("11")) {
                        isEnabled = true;
                        break;
                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * KEY_IN is a single flag, not a JSON array; only "1" enables it, and a null value is tested
     * before equalsIgnoreCase is called.
     */
    public boolean isKeyInEnabled(TransactionInfo transactionInfo){
        if (transactionInfo != null) {
            try {
                if(transactionInfo.getKEY_IN()!=null && transactionInfo.getKEY_IN().equalsIgnoreCase("1")){
                    return true;
                }{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }

    /*Start->->Administrative Transaction Enabled Check->*/
    public boolean isAdministrativeTxnEnabled(TransactionInfo transactionInfo){
        // Looks for code "12" in TX_TYPE, using the same string-only matching as the other TX_TYPE
        // checks.
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("12")) {
                        isEnabled = true;
                        break;
                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }
    /*End->->Administrative Transaction Enabled Check->*/

    /*Start->->VOID POS Transaction Enabled Check->*/
    public boolean isVoidPosTxnEnabled(TransactionInfo transactionInfo){
        // Looks for code "9" in TX_TYPE.
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("9")) {
                        isEnabled = true;
                        break;
                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }
    /*End->->Void POS Transaction Enabled Check->*/

    /*Start->->Refund POS Transaction Enabled Check->*/
    public boolean isRefundPosTxnEnabled(TransactionInfo transactionInfo){
        // Looks for code "10" in TX_TYPE; because whole strings are compared, "1" and "10" never
        // match each other.
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("10")) {
                        isEnabled = true;
                        break;
                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }
    /*End->->Refund POS Transaction Enabled Check->*/

    /*Start->->Sale POS Transaction Enabled Check->*/
    public boolean isSalePosTxnEnabled(TransactionInfo transactionInfo){
        // Looks for code "1" in TX_TYPE. This is independent of code "1" in CARD_TYPE, which
        // isCreditEnabled reads.
        if (transactionInfo != null) {
            try {
                String txn = transactionInfo.getTX_TYPE();
                JSONArray jsonArray = new JSONArray(txn);
                boolean isEnabled = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    final Object txMode = jsonArray.get(i);
                    if (txMode.equals("1")) {
                        isEnabled = true;
                        break;
                    }
                }
                if (isEnabled) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }else{
            return false;
        }
        return false;
    }
    /*End->->Sale POS Transaction Enabled Check->*/

    public String getMKEStatus(TransactionInfo transactionInfo){
        // Returns an empty string for every input, including a null record, without reading any
        // field.
        return "";
    }
}
