/*
 * Loads a terminal's parameter download, a JSON document, into the local database, the shared
 * preferences and static BaseActivity state. A caller enters through insertParamInfo, which hands
 * off to deleteAllParamsInit. There a background task wipes the parameter tables, several
 * preferences and the BaseActivity globals, then insertParamData starts a second background task
 * that runs insertData. insertData parses the JSON once and fills each table from its own section,
 * writing preferences and BaseActivity values along the way. It reports the outcome through the
 * SplashCallBack and SplashManager, and on failure through an SOS event. The other public helpers
 * stand alone: a synchronous table wipe, a stored-parameters check, two asset readers and a
 * host-to-IP lookup.
 */
package com.bellera.app.top.business;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.AidTable;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.Misc;
import com.bellera.app.top.business.models.ParamInfo;
import com.bellera.app.top.business.models.ScreenTimerBuffer;
import com.bellera.app.top.business.models.TerminalConfig;
import com.bellera.app.top.business.models.parameters.APNData;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Fee;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Settlement;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.ServerSocketClass;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.splash.SplashCallBack;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All methods are static, so callers use them without an instance. The delete-then-insert sequence
 * works only through the DAO, Activity and callback passed in on each call, not through fields of
 * this class.
 */
public class BLParam {

    public static MyApplication appState;
    /**
     * Entry point for a fresh parameter set. It does no work itself: apiId and apiName go into the
     * positions that deleteAllParamsInit names respCode and duration, and from there travel
     * unchanged into insertParamData and insertData, where they are named apiId and apiName again.
     * The whole operation is asynchronous, so this returns before anything is deleted or inserted.
     * The result arrives later through spCallBack.
     */
    public static void insertParamInfo(final DAO dao, final Activity activity, final Context context, final String parameterInfoResponse,final String apiId, final String apiName, final SplashCallBack spCallBack){
        deleteAllParamsInit(dao,activity, context, parameterInfoResponse, apiId, apiName,spCallBack);
    }

    /**
     * Clears the old parameters before a new set is written. The two phases are separate
     * background tasks, and insertParamData is only started from onPostExecute. The deletes in
     * doInBackground have therefore returned before any insert begins, so new rows are never
     * removed by this wipe. respCode and duration carry the caller's API id and name, whatever
     * their names suggest.
     */
    public static void deleteAllParamsInit(final  DAO dao, final Activity activity, final Context context, final String parameterInfoResponse, final String respCode, final String duration, final SplashCallBack callBack){
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                CommonAppPreference appPreference = new CommonAppPreference(context);
                // The device profile is removed here but not in deleteAllParams. Once this delete
                // succeeds, the profile count in insertData reads zero, so the plain insert branch
                // for the DP section is the one taken rather than the replace branch.
                dao.deleteAllDeviceProfile();
                dao.deleteAllReceipt();
                dao.deleteAllFee();
                dao.deleteAllTip();
                dao.deleteAllSettlement();
                dao.deleteAllTransactionInfo();
                dao.deleteAllHostConfig();
                dao.deleteValueAdd();
                dao.deleteIntegData();
                dao.deleteScreenTimerData();
                dao.deleteMiscInfo();
                dao.deleteAllAidTable();
                dao.deleteAllTerminalConfig();
                dao.deleteAllAPNData();

                // The stored raw parameter string is only dropped on the pin-pad master. This
                // matches insertData, which only writes a new ParamInfo row on the master; on
                // other devices any existing row is left in place.
                if(Utils.isPinPadMaster(Utils.getModel(), context)) {
                    dao.deleteParamInfo();
                }

                // clear preference values
                appPreference.clearPreferenceValue("sosType");
                appPreference.clearPreferenceValue("hostTxnUrl");
                appPreference.clearPreferenceValue("hostTxnPort");
                appPreference.clearPreferenceValue("saveTagForEachTxn");
                appPreference.clearPreferenceValue("trueCashDiscount");
                // insertData writes trueCashDiscount and calculatorEnabled back only from the fee
                // type 8 branch. Clearing them here means that after a load with any other fee
                // type, or with no fee section, both read as unset.
                appPreference.clearPreferenceValue("calculatorEnabled");
                // Clear global variable
                clearGlobalTxnDetails();

                // The misc row count is handed to onPostExecute, where it only decides how soon
                // the insert starts. None of the delete calls above return anything that is
                // checked.
                return dao.getMiscCount();
            }

            @Override
            public void onPostExecute(Object result) {
                // Every branch ends in insertParamData, so the insert runs on each path and only
                // its start time differs. A count of 0 starts it at once. A non-zero count, or a
                // result that is not an Integer such as null, waits 1000 * 2 + 200 = 2200 ms: a
                // misc count of 3, for example, schedules the insert 2200 ms after this callback.
                if(result instanceof Integer){
                    if((int)result == 0){
                        insertParamData(dao, activity, context, parameterInfoResponse, respCode, duration,callBack);
                    }else{
                        // new Handler() with no argument binds to the Looper of the thread
                        // executing onPostExecute. The delayed Runnable is therefore posted back
                        // to that same thread, which then starts the second background task.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                insertParamData(dao, activity, context, parameterInfoResponse, respCode, duration,callBack);
                            }
                        }, 1000 * 2 + 200);
                    }
                }else{
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            insertParamData(dao, activity, context, parameterInfoResponse, respCode, duration,callBack);
                        }
                    }, 1000 * 2 + 200);
                }

            }
        }.execute();
    }
    /**
     * Resets each transaction-related static in BaseActivity to null, and the debit-as-cash flag
     * to false, so nothing from the previous parameter set survives the reload. It is called from
     * doInBackground, so it runs on the task's worker thread. Headers 1 to 4 and the device TPN
     * are not reset here; insertData overwrites the headers only when it inserts a receipt
     * section.
     */
    private static void clearGlobalTxnDetails(){
        BaseActivity.setScreenTimerObject(null);
        BaseActivity.setHostConfig(null);
        BaseActivity.setGiftHostId(null);
        BaseActivity.setGiftHostTid(null);
        BaseActivity.setGiftHostClientKey(null);
        BaseActivity.setGiftHostMid(null);
        BaseActivity.setGiftHostUserName(null);
        BaseActivity.setGiftHostPwd(null);
        BaseActivity.setGiftHostLocation(null);
        BaseActivity.setTipObject(null);
        BaseActivity.setReceiptObject(null);
        BaseActivity.setPrintSaveMsgEnabled(null);
        BaseActivity.setSaveMsgLabel(null);
        BaseActivity.setTagLabel1(null);
        BaseActivity.setTagLabel2(null);
        BaseActivity.setTagLabel3(null);
        BaseActivity.setTagValue1(null);
        BaseActivity.setTagValue2(null);
        BaseActivity.setTagValue3(null);
        BaseActivity.setCust1(null);
        BaseActivity.setCust2(null);
        BaseActivity.setCust3(null);
        BaseActivity.setCust1Value(null);
        BaseActivity.setCust2Value(null);
        BaseActivity.setCust3Value(null);
        // insertData sets this flag again only in the fee type 8 branch, from TCD_TDEB_CASH equal
        // to 1, so every other fee configuration leaves it false after a reload.
        BaseActivity.setTreatDebitAsCash(false);
    }

    /**
     * Synchronous wipe that runs on the caller's thread. Compared with deleteAllParamsInit, it
     * also clears pre-sale tickets and the rows behind deleteTxnSendSosAll, but it keeps the
     * device profile and the stored param string. It leaves preferences and BaseActivity statics
     * unchanged and re-inserts nothing afterwards.
     */
    public static void deleteAllParams(final DAO dao) {
        dao.deleteAllReceipt();
        dao.deleteAllFee();
        dao.deleteAllTip();
        dao.deleteAllSettlement();
        dao.deleteAllTransactionInfo();
        dao.deleteAllHostConfig();
        dao.deleteValueAdd();
        dao.deleteIntegData();
        dao.deleteScreenTimerData();
        dao.deleteMiscInfo();
        dao.deletePreSaleTickets();
        dao.deleteTxnSendSosAll();
        dao.deleteAllAidTable();
        dao.deleteAllTerminalConfig();
        dao.deleteAllAPNData();
    }


    /**
     * Second half of the reload. It wraps insertData in its own background task. Each outcome,
     * success or failure, is reported from inside insertData, which is why doInBackground returns
     * null and onPostExecute has nothing to do.
     */
    private static void insertParamData(final DAO dao, final Activity activity, final Context context, final String parameterInfoResponse, final String apiId, final String apiName, final SplashCallBack spCallBack){
        // database work runs in the background task so the UI thread is not blocked
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                // insertData catches the exceptions raised while it parses and stores the
                // response. A malformed response therefore turns into an SOS event and a status
                // string on spCallBack rather than an exception inside this task.
                insertData(activity,context, dao, parameterInfoResponse, apiId, apiName, spCallBack);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
            }
        }.execute();
    }

    /**
     * Answers whether any parameter data is stored by checking eight tables: receipt, fee, tip,
     * settlement, transaction info, host config, value add and integration. One non-empty table is
     * enough, so a device holding only a receipt row counts as having parameters. Device profile,
     * screen timer, misc, AID and terminal config rows are not consulted. The || chain stops at
     * the first count above zero, so later tables are not queried.
     */
    public static boolean getParamAvailableFlag(DAO dao){
        return dao.getReceiptCount() > 0 || dao.getFeeCount() > 0 || dao.getTipCount() > 0 || dao.getSettlementCount() > 0 || dao.getTransactionInfoCount() > 0
                || dao.getHostConfigCount() > 0 || dao.getValueAddCount() > 0|| dao.getIntegDataCount() > 0;
    }

    /**
     * Parses the response once into objParam and fills each table from its own top-level section.
     * Most sections are written only when their table is empty and the section exists, so a
     * section missing from the response leaves its table empty after the init wipe. Order matters
     * in two places. The EMV block sets processorName before the scheme sections read it. Every
     * table is written before the callback and status update at the end. A parse or database
     * failure jumps straight to the catch blocks, skipping every later section.
     */
    private static void insertData(Activity activity, Context context, DAO dao, String parameterInfoResponse, String apiId, String apiName, SplashCallBack spCallBack){

        Receipt receiptObject;
        Tip tipObject;
        Fee feeObject;
        TransactionInfo transactionInfoObject;
        Settlement settlementObject;
        HostConfig hostConfigObject;
        ValueAdd valueAddObject;
        Integration integObject;
        Misc miscObject;
        ScreenTimer screenTimerObject;
        JSONObject objParam;
        // Set to true only by the TRANSACTION section when P2P_ENC is 1, and read only by the
        // closing log line.
        boolean p2pIsEnabled = false;
        try {
            Utils.logPrint('E', "Started to insert Data:::");
            CommonAppPreference appPreference = new CommonAppPreference(activity.getApplicationContext());

            // A response that is not a JSON object throws here, before any table is touched, and
            // ends in the generic catch that reports the parameter init failure.
            objParam = new JSONObject(parameterInfoResponse);

            // Header values go both into the receipt row and into BaseActivity statics, so code
            // reading BaseActivity gets the new headers without a database query. optString yields
            // an empty string for a missing key, so absent headers are stored as empty rather than
            // null.
            if (dao.getReceiptCount() == 0 && objParam.has("RECEIPT")) {
                JSONObject obj_receipt = objParam.getJSONObject("RECEIPT");
                receiptObject = new Receipt();
                receiptObject.setHEADER1(obj_receipt.optString("h1"));
                receiptObject.setHEADER2(obj_receipt.optString("h2"));
                receiptObject.setHEADER3(obj_receipt.optString("h3"));
                receiptObject.setHEADER4(obj_receipt.optString("h4"));
                BaseActivity.setHeader1(obj_receipt.optString("h1"));
                BaseActivity.setHeader2(obj_receipt.optString("h2"));
                BaseActivity.setHeader3(obj_receipt.optString("h3"));
                BaseActivity.setHeader4(obj_receipt.optString("h4"));
                // MR_C and CR_C pass through BLUtils converters before storage; DIS and the flags
                // below are copied as given.
                receiptObject.setMERCHANT_COPY(BLUtils.getMerchantCopy(obj_receipt.optString("MR_C")));
                receiptObject.setCUSTOMER_COPY(BLUtils.getCustomerCopy(obj_receipt.optString("CR_C")));
                receiptObject.setDisclaimer(obj_receipt.optString("DIS"));
                receiptObject.setFOOTER1((obj_receipt.has("f1")? obj_receipt.optString("f1") : ""));
                receiptObject.setFOOTER2((obj_receipt.has("f2")? obj_receipt.optString("f2") : ""));
                receiptObject.setNo_Receipt_FLAG(obj_receipt.optString("NO_RECEP"));
                receiptObject.setCUSTOMER_COPY_FLAG(obj_receipt.optString("C_COPY"));
                receiptObject.setC_COPY_CONFIRM(obj_receipt.optString("CC_PC"));
                dao.insertReceipt(receiptObject);
            }
            // TIP and TAX are stored as given, but their dependent fields are filled only when the
            // flag is exactly 1. For example, TIP = 0 with TAX = 1 stores a row holding the tip
            // flag plus the tax rates, labels and removal options, with every tip limit and
            // suggestion left unset. The tip row is inserted whatever the flags are.
            if (dao.getTipCount() == 0 && objParam.has("TIP_TAX")) {
                JSONObject obj_tip_tax = objParam.getJSONObject("TIP_TAX");
                tipObject = new Tip();
                tipObject.setTIP(obj_tip_tax.optString("TIP"));
                if(obj_tip_tax.has("TIP") && obj_tip_tax.optString("TIP").equals("1")) {
                    tipObject.setTIP_TYP(obj_tip_tax.optString("TIP_TYP"));
                    tipObject.setTIP_SUG_PAP(obj_tip_tax.optString("TS_PAP"));
                    tipObject.setTIP_SUG_POS(obj_tip_tax.optString("TS_POS"));
                    tipObject.setTIP_PER(obj_tip_tax.optString("MAX_TP"));
                    tipObject.setTIP_AMOUNT(obj_tip_tax.optString("MAX_TA"));

                    // Suggestions S1 to S4 are read when either TS_PAP or TS_POS is 1. With both
                    // absent or 0, the suggestions stay unset even though tipping is enabled.
                    if ((obj_tip_tax.has("TS_PAP") && obj_tip_tax.optString("TS_PAP").equals("1"))
                            || (obj_tip_tax.has("TS_POS") && obj_tip_tax.optString("TS_POS").equals("1"))) {
                        tipObject.setSUG_1(obj_tip_tax.optString("S1"));
                        tipObject.setSUG_2(obj_tip_tax.optString("S2"));
                        tipObject.setSUG_3(obj_tip_tax.optString("S3"));
                        tipObject.setSUG_4(obj_tip_tax.optString("S4"));
                    }

                    if(obj_tip_tax.has("CUS_TIP")) {
                        tipObject.setCUS_TIP(obj_tip_tax.optString("CUS_TIP"));
                    }
                    if(obj_tip_tax.has("TIP_LINE")) {
                        tipObject.setTIP_LINE(obj_tip_tax.optString("TIP_LINE"));
                    }
                }
                tipObject.setTAX(obj_tip_tax.optString("TAX"));
                if(obj_tip_tax.has("TAX") && obj_tip_tax.optString("TAX").equals("1")){
                    tipObject.setSTATE_TAX(obj_tip_tax.optString("STAX"));
                    tipObject.setLOCAL_TAX(obj_tip_tax.optString("LTAX"));
                    tipObject.setTAX1_LABL(obj_tip_tax.optString("TAX1_LABL"));
                    tipObject.setTAX2_LABL(obj_tip_tax.optString("TAX2_LABL"));
                    tipObject.setMERCH_CAN_RM_TAX(obj_tip_tax.optString("TAX_MCR"));
                    tipObject.setPSWD_PRT_RM_OPTION(obj_tip_tax.optString("TAX_PPR"));
                }
                dao.insertTip(tipObject);
            }

            // Copies the transaction section field by field into one TransactionInfo row,
            // including the per-feature passwords. The P2P flag is derived only after P2P_ENC has
            // been set on the object. The save-message settings also go into BaseActivity statics
            // alongside the row.
            if (dao.getTransactionInfoCount() == 0 && objParam.has("TRANSACTION")) {
                JSONObject obj_transaction_info = objParam.getJSONObject("TRANSACTION");
                transactionInfoObject = new TransactionInfo();
                transactionInfoObject.setTX_TYPE(obj_transaction_info.optString("TX_TYP"));
                transactionInfoObject.setTX_MODE(obj_transaction_info.optString("TX_MODE"));
                transactionInfoObject.setAVS(obj_transaction_info.optString("AVS"));
                transactionInfoObject.setCARD_TYPE(obj_transaction_info.optString("CRD_TYP"));
                transactionInfoObject.setCARD_SCHEME(obj_transaction_info.optString("CRD_SCH"));
                transactionInfoObject.setKEY_IN(obj_transaction_info.optString("KEY_IN"));
                transactionInfoObject.setMCVV(obj_transaction_info.optString("MCVV"));
                transactionInfoObject.setSIG_LINE(obj_transaction_info.optString("SL"));
                transactionInfoObject.setSIG_SCREEN(obj_transaction_info.optString("SS"));
                transactionInfoObject.setCRD_TYP_CSH_BAK(obj_transaction_info.optString("CRD_TYP_CSH_BAK"));
                transactionInfoObject.setCRD_TYP_PIN(obj_transaction_info.optString("CRD_TYP_PIN"));
                transactionInfoObject.setPIN_BYPS_DB(obj_transaction_info.optString("PIN_BYPS_DB"));
                transactionInfoObject.setCARD_NO_4_DIGITS(obj_transaction_info.optString("LFDC"));
                transactionInfoObject.setCARD_NO_4_DIGITS_COUNT(obj_transaction_info.optString("LFDC_C"));
                transactionInfoObject.setP2P_ENC(obj_transaction_info.optString("P2P_ENC"));
                transactionInfoObject.setREFUND_PSWD(obj_transaction_info.optString("REFUND_PSWD"));
                transactionInfoObject.setREPRINT_PSWD(obj_transaction_info.optString("REPRINT_PSWD"));
                transactionInfoObject.setREPORTS_PSWD(obj_transaction_info.optString("REPORTS_PSWD"));
                transactionInfoObject.setUPGRADE_PSWD(obj_transaction_info.optString("UPGRADE_PSWD"));
                transactionInfoObject.setTICKET_PSWD(obj_transaction_info.optString("TICKET_PSWD"));
                transactionInfoObject.setBATCH_PSWD(obj_transaction_info.optString("BATCH_PSWD"));
                transactionInfoObject.setPRE_SALE_PSWD(obj_transaction_info.optString("PRE_SALE_PSWD"));
                transactionInfoObject.setPREAUTH_PSWD(obj_transaction_info.optString("PREAUTH_PSWD"));
                transactionInfoObject.setVOID_PSWD(obj_transaction_info.optString("VOID_PSWD"));
                transactionInfoObject.setTIP_ADJUST_PSWD(obj_transaction_info.optString("TIP_ADJUST_PSWD"));
                transactionInfoObject.setGIFT_PSWD(obj_transaction_info.optString("GIFT_PSWD"));
                // Utils.checkStringValue must pass before the case-insensitive comparison with 1,
                // so an empty P2P_ENC leaves p2pIsEnabled false.
                p2pIsEnabled = Utils.checkStringValue(transactionInfoObject.getP2P_ENC()) && transactionInfoObject.getP2P_ENC().equalsIgnoreCase("1");
                transactionInfoObject.setPRINT_SAVE_MSG(obj_transaction_info.optString("PRINT_SAVE_MSG"));
                transactionInfoObject.setSAVE_MSG_LABEL(obj_transaction_info.optString("SAVE_MSG_LABEL"));
                transactionInfoObject.setSHOW_TXN_APPROVAL(obj_transaction_info.optString("SHOW_TXN_APPROVAL"));
                BaseActivity.setPrintSaveMsgEnabled(transactionInfoObject.getPRINT_SAVE_MSG());
                BaseActivity.setSaveMsgLabel(transactionInfoObject.getSAVE_MSG_LABEL());
                dao.insertTransactionInfo(transactionInfoObject);
                // isHSMServerUP becomes true whenever a transaction section is stored. It is left
                // untouched when the section is missing or the table already had a row.
                appPreference.putBoolean("isHSMServerUP", true);
            }
            // A settlement row is created only when SETL_OPT exists; a SETL section without it
            // inserts nothing. Detail fields nest three flags deep: SETL_OPT = 1 adds SM, SM = 2
            // adds AU_SM, and AU_SM = 1 adds the automatic settlement, print report, time and
            // minute fields. For example, SETL_OPT = 1 with SM = 1 stores only the option and the
            // mode.
            if (dao.getSettlementCount() == 0 && objParam.has("SETL")) {
                JSONObject obj_settlement = objParam.getJSONObject("SETL");
                if(obj_settlement.has("SETL_OPT")) {
                    settlementObject = new Settlement();
                    settlementObject.setSETTLEMENT_OPTION(obj_settlement.optString("SETL_OPT"));

                    if(obj_settlement.getString("SETL_OPT").equalsIgnoreCase("1")){
                        settlementObject.setSETTLEMENT_MODE(obj_settlement.optString("SM"));
                        if(obj_settlement.has("SM") && obj_settlement.optString("SM").equals("2")){
                            settlementObject.setAUTO_SETTLEMENT_MODE(obj_settlement.optString("AU_SM"));
                            if(obj_settlement.has("AU_SM") && obj_settlement.optString("AU_SM").equals("1")){
                                settlementObject.setAUTOMATIC_SETTLEMENT(obj_settlement.optString("AU_ST"));
                                settlementObject.setPRINT_REPORT(obj_settlement.optString("PR"));
                                settlementObject.setSETTLEMENT_TIMES(obj_settlement.optString("RT"));
                                settlementObject.setSETTLEMENT_MIN(obj_settlement.optString("RM"));
                            }
                        }
                    }
                    dao.insertSettlement(settlementObject);
                }
            }
            // Reset to false on every run, before the fee section is read, whether or not a
            // settlement row was stored.
            appPreference.putBoolean("AUTO_SETTLEMENT_INIT", false);
            // FEE is stored as given; F_TYP and its dependent fields are read only when FEE is 1.
            // F_TYP chooses which key set fills the row, and several types share columns: types 1,
            // 4, 5, 6, 7 and 8 all write FEE_PER and FEE_AMOUNT from their own prefixed keys. The
            // checks cover types 1 through 8, so any other type stores only FEE and F_TYP.
            if (dao.getFeeCount() == 0 && objParam.has("FEE")) {
                JSONObject obj_fee = objParam.getJSONObject("FEE");
                feeObject = new Fee();
                feeObject.setFEE(obj_fee.optString("FEE"));
                if(obj_fee.has("FEE") && obj_fee.optString("FEE").equals("1")) {
                    feeObject.setFEE_TYPE(obj_fee.optString("F_TYP"));
                    if(obj_fee.has("F_TYP") && obj_fee.optString("F_TYP").equals("1")){
                        feeObject.setFEE_PER(obj_fee.optString("CF_PER"));
                        feeObject.setFEE_AMOUNT(obj_fee.optString("CF_AMT"));
                        feeObject.setTX_AMT_PER(obj_fee.optString("CF_TX_AMT"));
                        feeObject.setDISPLAY_LABEL(obj_fee.optString("CF_DL"));
                        feeObject.setDISCLOSE_FEE_CUS(obj_fee.optString("CF_DFC"));
                        feeObject.setAPPLY_FEE_TIP(obj_fee.optString("CF_AFT"));
                        feeObject.setMERCH_CAN_RM_FEE(obj_fee.optString("CF_MCR"));
                        feeObject.setAPPLY_FEE_DEBIT_CRD(obj_fee.optString("CF_AFD"));
                        feeObject.setPASSWORD_PRT_RM_OPTION(obj_fee.optString("CF_PPR"));
                        feeObject.setTAX_ON_FEE(obj_fee.optString("TAX_ON_FEE"));
                        feeObject.setCSH_MSG_IN_CRD(obj_fee.optString("CSH_MSG_IN_CRD"));
                        feeObject.setCRD_MSG_IN_CSH(obj_fee.optString("CRD_MSG_IN_CSH"));
                        feeObject.setCF_PRPT(obj_fee.optString("CF_PRPT"));
                    }else if(obj_fee.has("F_TYP") && obj_fee.optString("F_TYP").equals("2")){
                        feeObject.setSUR_FEE_PER(obj_fee.optString("SR_PER_C"));
                        feeObject.setSUR_AMOUNT(obj_fee.optString("SR_AMT_C"));
                        feeObject.setSR_TX_AMT(obj_fee.optString("SR_TX_AMT"));
                        feeObject.setSUR_DISPLAY_LABEL_CREDIT(obj_fee.optString("SR_DL_C"));
                        feeObject.setSUR_DISCLOSE_FEE_CUS(obj_fee.optString("SR_DF_CUS"));
                        feeObject.setAPPLY_SUR_TIP(obj_fee.optString("SR_AS_T"));
                        feeObject.setSUR_MERCH_CAN_RM_FEE(obj_fee.optString("SR_MCR"));
                        feeObject.setSUR_PASSWORD_PRT_RM_OPTION(obj_fee.optString("SR_PPR"));
                        feeObject.setSUR_DEBIT_FEE_PER(obj_fee.optString("SR_PER_D"));
                        feeObject.setSUR_DEBIT_AMOUNT(obj_fee.optString("SR_AMT_D"));
                        feeObject.setSUR_DISPLAY_LABEL_DEBIT(obj_fee.optString("SR_DL_D"));
                    }else if(obj_fee.has("F_TYP") && obj_fee.optString("F_TYP").equals("3")) {
                        feeObject.setD_PER_CR(obj_fee.optString("D_PER_CR"));
                        feeObject.setD_AMT_CR(obj_fee.optString("D_AMT_CR"));
                        feeObject.setD_DL_F(obj_fee.optString("D_DL_F"));
                        feeObject.setD_DL_D(obj_fee.optString("D_DL_D"));
                        feeObject.setSVC_DBT(obj_fee.optString("SVC_DBT"));
                        feeObject.setD_AFT(obj_fee.optString("D_AFT"));
                        feeObject.setD_PER_DDA(obj_fee.optString("D_PER_DDA"));
                        feeObject.setD_AMT_DDA(obj_fee.optString("D_AMT_DDA"));
                    }else if(obj_fee.has("F_TYP") && (obj_fee.optString("F_TYP").equals("4") || obj_fee.optString("F_TYP").equals("7"))){
                        feeObject.setFEE_PER(obj_fee.optString("CC_PER"));
                        feeObject.setFEE_AMOUNT(obj_fee.optString("CC_AMT"));
                        feeObject.setAPPLY_FEE_TIP(obj_fee.optString("CC_AFT"));
                        feeObject.setCCC_FEE_TIP_LINE(obj_fee.optString("CC_FTL"));
                        feeObject.setTAX_ON_FEE(obj_fee.optString("CC_TAX_ON_FEE"));
                        feeObject.setCC_SB(obj_fee.optString("CC_SB"));
                        feeObject.setCC_PDC(obj_fee.optString("CC_PDC"));
                        feeObject.setCC_PDC_TXT(obj_fee.optString("CC_PDC_TXT"));
                        feeObject.setADJUST_PRICE(obj_fee.optString("CC_ADJUST_PRICE"));
                        feeObject.setPWD_PR_ADJUST_OPTION(obj_fee.optString("CC_PWD_PR_ADJUST_OPTION"));
                    }else if(obj_fee.has("F_TYP") && obj_fee.optString("F_TYP").equals("8")){
                        feeObject.setFEE_PER(obj_fee.optString("TCD_PER"));
                        feeObject.setFEE_AMOUNT(obj_fee.optString("TCD_AMT"));
                        feeObject.setTCD_SD(obj_fee.optString("TCD_SD"));
                        feeObject.setAPPLY_FEE_TIP(obj_fee.optString("TCD_AFT"));
                        feeObject.setCCC_FEE_TIP_LINE(obj_fee.optString("TCD_FTL"));
                        feeObject.setTAX_ON_FEE(obj_fee.optString("TCD_TAX_ON_FEE"));
                        feeObject.setCC_SB(obj_fee.optString("TCD_SB"));
                        feeObject.setCC_PDC(obj_fee.optString("TCD_PDC"));
                        feeObject.setCC_PDC_TXT(obj_fee.optString("TCD_PDC_TXT"));
                        feeObject.setTCD_CALCULATOR(obj_fee.optString("TCD_CALCULATOR"));
                        feeObject.setTCD_MSRP(obj_fee.optString("TCD_MSRP"));
                        feeObject.setTCD_MSRP_LABEL(obj_fee.optString("TCD_MSRP_LABEL"));
                        feeObject.setTCD_TDEB_CASH(obj_fee.optString("TCD_TDEB_CASH"));
                        feeObject.setADJUST_PRICE(obj_fee.optString("TCD_ADJUST_PRICE"));
                        feeObject.setPWD_PR_ADJUST_OPTION(obj_fee.optString("TCD_PWD_PR_ADJUST_OPTION"));
                        feeObject.setTCD_SAV_MSG(obj_fee.optString("TCD_SAV_MSG"));
                        feeObject.setTCD_SAV_MSG_LABEL(obj_fee.optString("TCD_SAV_MSG_LABEL"));
                        feeObject.setTCD_SKIP_ITEM(obj_fee.optString("TCD_SKIP_ITEM"));
                        feeObject.setTCD_PIL(obj_fee.optString("TCD_PIL"));
                        feeObject.setTCD_AET(obj_fee.optString("TCD_AET"));
                        // saving into global data
                        BaseActivity.setTreatDebitAsCash(feeObject.getTCD_TDEB_CASH().equalsIgnoreCase("1"));
                        // FEE_TYPE was set from F_TYP at the start of this block, the same value
                        // that selected this branch. calculatorEnabled follows TCD_CALCULATOR = 1.
                        // For every other fee type, both preferences stay as the init wipe left
                        // them.
                        appPreference.putBoolean("trueCashDiscount", feeObject.getFEE_TYPE().equalsIgnoreCase("8"));
                        appPreference.putBoolean("calculatorEnabled", feeObject.getTCD_CALCULATOR().equalsIgnoreCase("1"));
                    }else if(obj_fee.has("F_TYP") && obj_fee.optString("F_TYP").equals("5")){
                        feeObject.setFEE_PER(obj_fee.optString("RP_PER"));
                        feeObject.setFEE_AMOUNT(obj_fee.optString("RP_AMT"));
                        feeObject.setDISPLAY_LABEL(obj_fee.optString("RP_DL"));
                        feeObject.setAPPLY_FEE_TIP(obj_fee.optString("RP_AFT"));
                        feeObject.setTAX_ON_FEE(obj_fee.optString("RP_TAX_ON_FEE"));
                        feeObject.setRP_SH_DIS(obj_fee.optString("RP_SH_DIS"));
                        feeObject.setRP_DIS_TXT(obj_fee.optString("RP_TXT_DIS"));
                        feeObject.setRP_UN(obj_fee.optString("RP_UN"));
                        feeObject.setRP_PWD(obj_fee.optString("RP_PWD"));
                        feeObject.setRP_GT(obj_fee.optString("RP_GT"));
                    }else if(obj_fee.has("F_TYP") && obj_fee.optString("F_TYP").equals("6")){
                        feeObject.setFEE_PER(obj_fee.optString("MP_PER"));
                        feeObject.setFEE_AMOUNT(obj_fee.optString("MP_AMT"));
                        feeObject.setTX_AMT_PER(obj_fee.optString("MP_TX_AMT"));
                        feeObject.setDISPLAY_LABEL(obj_fee.optString("MP_DL"));
                        feeObject.setDISCLOSE_FEE_CUS(obj_fee.optString("MP_DFC"));
                        feeObject.setAPPLY_FEE_TIP(obj_fee.optString("MP_AFT"));
                        feeObject.setMERCH_CAN_RM_FEE(obj_fee.optString("MP_MCR"));
                        feeObject.setAPPLY_FEE_DEBIT_CRD(obj_fee.optString("MP_AFD"));
                        feeObject.setPASSWORD_PRT_RM_OPTION(obj_fee.optString("MP_PPR"));
                        feeObject.setTAX_ON_FEE(obj_fee.optString("MP_TAX_ON_FEE"));
                        feeObject.setCSH_MSG_IN_CRD(obj_fee.optString("CSH_MSG_IN_CRD_TBP"));
                        feeObject.setCRD_MSG_IN_CSH(obj_fee.optString("CRD_MSG_IN_CSH_TBP"));
                        feeObject.setCF_PRPT(obj_fee.optString("MP_PRPT"));
                    }
                }
                // The row is inserted even when FEE is not 1, so a disabled fee still leaves one
                // row holding the flag.
                dao.insertFee(feeObject);
            }
            // With an empty device profile table, the DP section is stored as given. When a
            // profile already exists, it is replaced only if the new DP carries all four of TPN,
            // APP_SGN, MODEL and BUILD; a partial DP leaves the old row in place.
            if (dao.getDeviceProfileCount() == 0 && objParam.has("DP")) {
                JSONObject obj_device_profile = objParam.getJSONObject("DP");
                insertDeviceProfileData(obj_device_profile, dao);
                // On a pin-pad slave the DP TPN is also kept as masterTPN. getString is used, so a
                // DP without TPN throws a JSONException here after the profile row has already
                // been written, and control moves to the generic catch.
                if(Utils.isPinPadSlave(activity)) {
                    // saving master tpn in preference
                    CommonAppPreference preference = new CommonAppPreference(activity);
                    preference.putString("masterTPN", obj_device_profile.getString("TPN"));
                }
            }else if(objParam.has("DP")){
                JSONObject obj_device_profile = objParam.getJSONObject("DP");
                if (obj_device_profile.has("TPN") && obj_device_profile.has("APP_SGN") && obj_device_profile.has("MODEL") &&
                        obj_device_profile.has("BUILD")) {
                    dao.deleteAllDeviceProfile();
                    insertDeviceProfileData(obj_device_profile, dao);
                    if(Utils.isPinPadSlave(activity)) {
                        // saving master tpn in preference
                        CommonAppPreference preference = new CommonAppPreference(activity);
                        preference.putString("masterTPN", obj_device_profile.getString("TPN"));
                    }
                }
            }

            // Host names become IP addresses through getIp while the row is built. That performs
            // DNS lookups on this background thread, and a host that does not resolve stores an
            // empty IP string. The URL and port strings themselves are stored exactly as received.
            if (dao.getHostConfigCount() == 0 && objParam.has("HOST_CONFIG")) {
                JSONObject obj_host_config = objParam.getJSONObject("HOST_CONFIG");
                hostConfigObject = new HostConfig();
                hostConfigObject.setTxn_url(obj_host_config.optString("TXN_URL"));
                hostConfigObject.setTxn_port(obj_host_config.optString("TXN_PORT"));
                hostConfigObject.setStream_url(obj_host_config.optString("STEAM_URL"));
                hostConfigObject.setStream_port(obj_host_config.optString("STEAM_PORT"));
                hostConfigObject.setPortal_url(obj_host_config.optString("PORTAL_URL"));
                hostConfigObject.setPortal_port(obj_host_config.optString("PORTAL_PORT"));
                hostConfigObject.setTxn_ip(getIp(hostConfigObject.getTxn_url()));
                hostConfigObject.setStream_ip(getIp(hostConfigObject.getStream_url()));
                hostConfigObject.setPortal_ip(getIp(hostConfigObject.getPortal_url()));
                hostConfigObject.setSENSEPASS_URL(obj_host_config.optString("SENSEPASS_URL"));
                hostConfigObject.setSOCKET_SENSEPASS_URL(obj_host_config.optString("SOCKET_SENSEPASS_URL"));
                hostConfigObject.setPAGO_URL(obj_host_config.optString("PAGO_URL"));
                hostConfigObject.setPAY_URL(obj_host_config.optString("PAY_URL"));
                hostConfigObject.setREWARD_PAY_URL(obj_host_config.optString("REWARD_PAY_URL"));
                dao.insertHostConfig(hostConfigObject);
            }

            // VAL_ADD is tested through optJSONObject rather than has, so a missing section and a
            // non-object value both leave the table empty without raising an error.
            if (dao.getValueAddCount() == 0 ){
                JSONObject obj_value_add = objParam.optJSONObject("VAL_ADD");
                if(obj_value_add != null){
                    valueAddObject = new ValueAdd();
                    valueAddObject.setCUS_SURV(obj_value_add.optString("CUS_SURV"));
                    valueAddObject.setSUR_Q(obj_value_add.optString("SUR_Q"));
                    valueAddObject.setTAG_TX(obj_value_add.optString("TAG_TX"));
                    valueAddObject.setTAG_LABL(obj_value_add.optString("TAG_LABL"));
                    valueAddObject.setTAG_TABLE_ID(obj_value_add.optString("TAG_TABLE_ID"));
                    valueAddObject.setTAG_INVOICE_NO(obj_value_add.optString("TAG_INVOICE_NO"));
                    valueAddObject.setTAG_LABL_OPT(obj_value_add.optString("TAG_LABL_OPT"));
                    valueAddObject.setTAG_LABL_KEY(obj_value_add.optString("TAG_LABL_KEY"));
                    valueAddObject.setTAG_TABLE_OPT(obj_value_add.optString("TAG_TABLE_OPT"));
                    valueAddObject.setTAG_TABLE_KEY(obj_value_add.optString("TAG_TABLE_KEY"));
                    valueAddObject.setTAG_INVOICE_OPT(obj_value_add.optString("TAG_INVOICE_OPT"));
                    valueAddObject.setTAG_INVOICE_KEY(obj_value_add.optString("TAG_INVOICE_KEY"));
                    valueAddObject.setSAVE_TAG_EACH_TXN(obj_value_add.optString("SAVE_TAG_EACH_TXN"));
                    valueAddObject.setSPLIT_OPTION(obj_value_add.optString("SPLIT_PAYMENT_OPTIONS"));
                    dao.insertValueAdd(valueAddObject);
                }
            }

            // INTEG is checked with has and then optJSONObject, so a value that is not an object
            // is skipped without error. Proxy settings and feature flags default to an empty
            // string when their key is absent. Each feature block (SEN_PASS, CRYPTO_PAGO,
            // GIFT_HOST) reads its detail keys only when its flag is exactly 1.
            if (dao.getIntegDataCount() == 0 && objParam.has("INTEG")) {
                JSONObject obj_integ_data = objParam.optJSONObject("INTEG");
                if(obj_integ_data != null) {
                    integObject = new Integration();
                    integObject.setTYP_INTG(obj_integ_data.optString("TYP_INTG"));
                    integObject.setSPIN_MODE(obj_integ_data.optString("SPIN_MODE"));
                    integObject.setSPIN_BY_PASS(obj_integ_data.optString("SPIN_BY_PASS"));
                    integObject.setSPIN_PROXY_URL(obj_integ_data.has("PROXY_URL") ? obj_integ_data.optString("PROXY_URL") : "");
                    integObject.setSPIN_PROXY_PORT(obj_integ_data.has("PROXY_PORT") ? obj_integ_data.optString("PROXY_PORT") : "");
                    integObject.setSPIN_PROXY_HB(obj_integ_data.has("HB_INTR") ? obj_integ_data.optString("HB_INTR") : "");
                    integObject.setSPIN_MODE(obj_integ_data.optString("SPIN_MODE"));
                    integObject.setREG_ID(obj_integ_data.optString("REG_ID"));
                    integObject.setSPIN_AUTH(obj_integ_data.optString("SPIN_AUTH"));
                    integObject.setSEN_PASS(obj_integ_data.has("SEN_PASS") ? obj_integ_data.optString("SEN_PASS") : "");
                    // SEN_PASS_TYP is stored for any SEN_PASS = 1. Client, merchant, branch and
                    // timeout values are read only when SEN_PASS_TYP is 1 as well.
                    if(obj_integ_data.has("SEN_PASS") &&  obj_integ_data.optString("SEN_PASS").equals("1")) {
                        integObject.setSEN_PASS_TYP(obj_integ_data.optString("SEN_PASS_TYP"));
                        if( obj_integ_data.has("SEN_PASS_TYP") && obj_integ_data.optString("SEN_PASS_TYP").equals("1")){
                            integObject.setCLNT_ID(obj_integ_data.optString("CLNT_ID"));
                            integObject.setCLNT_SERT_ID(obj_integ_data.optString("CLNT_SERT_ID"));
                            integObject.setMRCHNT_ID(obj_integ_data.optString("MRCHNT_ID"));
                            integObject.setBRNCH_ID(obj_integ_data.optString("BRNCH_ID"));
                            integObject.setSENSE_PASS_TIMEOUT(obj_integ_data.optString("SENSE_PASS_TIMEOUT"));
                        }
                    }
                    integObject.setCRYPTO_PAGO(obj_integ_data.has("CRYPTO_PAGO") ? obj_integ_data.optString("CRYPTO_PAGO") : "");
                    if(obj_integ_data.has("CRYPTO_PAGO") && obj_integ_data.optString("CRYPTO_PAGO").equals("1")) {
                        integObject.setPAGO_TYP(obj_integ_data.optString("PAGO_TYP"));
                        if(obj_integ_data.has("PAGO_TYP") && obj_integ_data.optString("PAGO_TYP").equals("1")){
                            integObject.setPAGO_STORE_ID(obj_integ_data.optString("PAGO_STORE_ID"));
                            // optInt turns a missing or non-numeric PAGO_ASSET into 0.
                            integObject.setPAGO_ASSET(obj_integ_data.optInt("PAGO_ASSET"));
                            integObject.setPAGO_MRCHNT_ID(obj_integ_data.optString("PAGO_MRCHNT_ID"));
                            integObject.setPAGO_POS_ID(obj_integ_data.optString("PAGO_POS_ID"));
                            integObject.setPAGO_API_KEY(obj_integ_data.optString("PAGO_API_KEY"));
                        }
                    }
                    // GIFT_HOST_TYP selects which prefixed key set fills the common gift host
                    // columns. Type 1 reads the plain TID, ID and CLIENT_KEY keys. Type 2 reads
                    // the STS keys. Type 3 reads the FF keys, the only set with a user name,
                    // password and location. Type 5 reads the EG keys: ID, TID, MID and location.
                    // Any other type stores only the flag and the type.
                    integObject.setGIFT_HOST(obj_integ_data.has("GIFT_HOST") ? obj_integ_data.optString("GIFT_HOST") : "");
                    if(obj_integ_data.has("GIFT_HOST") &&  obj_integ_data.optString("GIFT_HOST").equals("1")) {
                        integObject.setGIFT_HOST_TYP(obj_integ_data.optString("GIFT_HOST_TYP"));
                        if(obj_integ_data.has("GIFT_HOST_TYP") &&  obj_integ_data.optString("GIFT_HOST_TYP").equals("1")){
                            integObject.setGIFT_HOST_TID(obj_integ_data.optString("GIFT_HOST_TID"));
                            integObject.setGIFT_HOST_ID(obj_integ_data.optString("GIFT_HOST_ID"));
                            integObject.setGIFT_HOST_CLIENT_KEY(obj_integ_data.optString("GIFT_HOST_CLIENT_KEY"));
                        }else if(obj_integ_data.has("GIFT_HOST_TYP") &&  obj_integ_data.optString("GIFT_HOST_TYP").equals("2")){
                            integObject.setGIFT_HOST_TID(obj_integ_data.optString("GIFT_HOST_STS_TID"));
                            integObject.setGIFT_HOST_ID(obj_integ_data.optString("GIFT_HOST_STS_ID"));
                            integObject.setGIFT_HOST_MID(obj_integ_data.optString("GIFT_HOST_STS_MID"));
                        }else if(obj_integ_data.has("GIFT_HOST_TYP") &&  obj_integ_data.optString("GIFT_HOST_TYP").equals("3")){
                            integObject.setGIFT_HOST_TID(obj_integ_data.optString("GIFT_HOST_FF_TID"));
                            integObject.setGIFT_HOST_ID(obj_integ_data.optString("GIFT_HOST_FF_ID"));
                            integObject.setGIFT_HOST_MID(obj_integ_data.optString("GIFT_HOST_FF_MID"));
                            integObject.setGIFT_HOST_UN(obj_integ_data.optString("GIFT_HOST_FF_UN"));
                            integObject.setGIFT_HOST_PW(obj_integ_data.optString("GIFT_HOST_FF_PW"));
                            integObject.setGIFT_HOST_LC(obj_integ_data.optString("GIFT_HOST_FF_LC"));
                        }else if(obj_integ_data.has("GIFT_HOST_TYP") &&  obj_integ_data.optString("GIFT_HOST_TYP").equals("5")){
                            integObject.setGIFT_HOST_ID(obj_integ_data.optString("GIFT_HOST_EG_ID"));
                            integObject.setGIFT_HOST_TID(obj_integ_data.optString("GIFT_HOST_EG_TID"));
                            integObject.setGIFT_HOST_MID(obj_integ_data.optString("GIFT_HOST_EG_MID"));
                            integObject.setGIFT_HOST_LC(obj_integ_data.optString("GIFT_HOST_EG_LC"));
                        }
                    }

                    // QR_CODE and AUTH_TOKEN are set only when present, so an absent key leaves
                    // whatever the model holds by default rather than an empty string.
                    if(obj_integ_data.has("QR_CODE")) {
                        integObject.setQR_CODE(obj_integ_data.optString("QR_CODE"));
                    }
                    if(obj_integ_data.has("AUTH_TOKEN")) {
                        integObject.setAUTH_TOKEN(obj_integ_data.optString("AUTH_TOKEN"));
                    }

                    dao.insertIntegData(integObject);

                    // saving integration settings in preference
                    appPreference.putString("TYP_INTG", obj_integ_data.optString("TYP_INTG"));
                    appPreference.putString("SPIN_MODE", obj_integ_data.optString("SPIN_MODE"));
                    // optString returns an empty string for an absent PROXY_URL, PROXY_PORT or
                    // HB_INTR, so these preference values match the empty defaults stored in the
                    // row.
                    appPreference.putString("SPIN_PROXY_URL", obj_integ_data.optString("PROXY_URL"));
                    appPreference.putString("SPIN_PROXY_PORT", obj_integ_data.optString("PROXY_PORT"));
                    appPreference.putString("SPIN_BY_PASS", obj_integ_data.optString("SPIN_BY_PASS"));
                    appPreference.putString("SPIN_PROXY_HB", obj_integ_data.optString("HB_INTR"));
                    appPreference.putString("REG_ID", obj_integ_data.optString("REG_ID"));

                    Utils.logPrint('I', "Spin mode" + obj_integ_data.optString("SPIN_MODE"));
                    Utils.logPrint('I', "master socket" + ServerSocketClass.ss);
                    // closing the socket once it is updated
                    if(obj_integ_data.optString("SPIN_MODE").equalsIgnoreCase("1") || obj_integ_data.optString("SPIN_MODE").equalsIgnoreCase("2")){
                        Utils.logPrint('I', "master SPIN_MODE" + obj_integ_data.optString("SPIN_MODE"));
                        try {
                            // Both sockets are closed inside one try. If ss is null or its close
                            // throws, s is not closed, and the exception is ignored either way.
                            // The two static references are then set to null whether or not the
                            // closes succeeded.
                            ServerSocketClass.ss.close();
                            ServerSocketClass.s.close();
                        } catch (Exception ignored) {}
                        ServerSocketClass.ss = null;
                        ServerSocketClass.s = null;
                    }
                }
            }

            // MISC timers are read through optInt, so a missing or non-numeric timer is stored as
            // 0. The block runs only when the screen timer table is empty and MISC is an object,
            // and the APN handling below sits inside it too.
            if(dao.getScreenTimerDataCount() == 0 && objParam.has("MISC")) {
                JSONObject obj_misc = objParam.optJSONObject("MISC");
                if (obj_misc != null){
                    screenTimerObject = new ScreenTimer();
                    screenTimerObject.setIDLE_SCREEN_TIMER(obj_misc.optInt("SC_IDL_TIMER"));
                    screenTimerObject.setCOMMNICATION_TIME_OUT(obj_misc.optInt("COM_TIMOUT"));
                    screenTimerObject.setTRANSACTION_TIME_OUT(obj_misc.optInt("TRW_TIME"));
                    screenTimerObject.setPOPUP_TIME_OUT(obj_misc.optInt("WARN_MSG"));
                    screenTimerObject.setSLEEP_TIME(obj_misc.optInt("DSL_TIMER"));
                    screenTimerObject.setAPP_DOWNLOAD_TIMER(obj_misc.optInt("APP_DOWNLOAD_TIMER"));
                    // CARD_SCREEN_TIMER has a floor of 60. Values of 60 or more are kept, and
                    // anything smaller, including the 0 that optInt gives for a missing key,
                    // becomes 60. For example, 45 stores 60 and 90 stores 90.
                    if(!(obj_misc.optInt("CARD_SCREEN_TIMER")  < 60)) {
                        screenTimerObject.setCARD_SCREEN_TIMER(obj_misc.optInt("CARD_SCREEN_TIMER"));
                    }else{
                        screenTimerObject.setCARD_SCREEN_TIMER(60);
                    }
                    // RKL_GROUP_SL_TYP picks one of two fields: 1 stores RKL_GROUP_SL, 2 stores
                    // RKL_GROUP_SL_TXT, and any other value, including empty, stores neither.
                    screenTimerObject.setRKL_GROUP_SL_TYP(obj_misc.optString("RKL_GROUP_SL_TYP"));
                    if(Utils.checkStringValue(screenTimerObject.getRKL_GROUP_SL_TYP()) && screenTimerObject.getRKL_GROUP_SL_TYP().equalsIgnoreCase("1")){
                        screenTimerObject.setRKL_GROUP_SL(obj_misc.optString("RKL_GROUP_SL"));
                    }else if(Utils.checkStringValue(screenTimerObject.getRKL_GROUP_SL_TYP()) && screenTimerObject.getRKL_GROUP_SL_TYP().equalsIgnoreCase("2")){
                        screenTimerObject.setRKL_GROUP_SL_TXT(obj_misc.optString("RKL_GROUP_SL_TXT"));
                    }
                    screenTimerObject.setRKL_TYP(obj_misc.has("RKL_TYP") ? obj_misc.optString("RKL_TYP") : "");
                    screenTimerObject.setAUTO_RKL(obj_misc.has("AUTO_RKL") ? obj_misc.optString("AUTO_RKL") : "");
                    screenTimerObject.setSTTL_TME_OT(obj_misc.optInt("STTL_TME_OT"));
                    screenTimerObject.setSOS_TYP(obj_misc.optString("SOS_TYP"));
                    screenTimerObject.setGPRS_APP_DW(obj_misc.optString("GPRS_APP_DW"));
                    screenTimerObject.setCUST_LOGO(obj_misc.optString("CUST_LOGO"));
                    screenTimerObject.setQR_TME_OT(obj_misc.optInt("QR_TME_OT"));
                    // LOGO_URL is read only when CUST_LOGO is 1, so with the flag at 0 the URL
                    // stays unset even if the response carries one.
                    if(Utils.checkStringValue(screenTimerObject.getCUST_LOGO()) && screenTimerObject.getCUST_LOGO().equalsIgnoreCase("1")) {
                        screenTimerObject.setLOGO_URL(obj_misc.optString("LOGO_URL"));
                    }
                    screenTimerObject.setTIMEZONE(obj_misc.optString("TIMEZONE"));
                    screenTimerObject.setDEFAULT_TIMEZONE(obj_misc.optString("DEFAULT_TIMEZONE"));
                    screenTimerObject.setPAP_RCPT_TITL(obj_misc.has("PAP_RCPT_TITL") ? obj_misc.optString("PAP_RCPT_TITL") : "");
                    screenTimerObject.setPAP_RCPT_MSG(obj_misc.has("PAP_RCPT_MSG") ? obj_misc.optString("PAP_RCPT_MSG") : "");
                    screenTimerObject.setPAP_RCPT_URL(obj_misc.has("PAP_RCPT_URL") ? obj_misc.optString("PAP_RCPT_URL") : "");
                    screenTimerObject.setPROMO_ID(obj_misc.has("PROMO_ID") ? obj_misc.optString("PROMO_ID") : "");
                    screenTimerObject.setP_PROMO_ID(obj_misc.has("P_PROMO_ID") ? obj_misc.optString("P_PROMO_ID") : "");

                    screenTimerObject.setFWU(obj_misc.has("FWU") ? obj_misc.optString("FWU") : "");
                    screenTimerObject.setFW_NAME(obj_misc.has("FW_NAME") ? obj_misc.optString("FW_NAME") : "");
                    screenTimerObject.setFW_WI_TIMOUT(obj_misc.optInt("FW_WI_TIMOUT"));
                    screenTimerObject.setFW_CON_TIMER(obj_misc.optInt("FW_CON_TIMER"));
                    screenTimerObject.setFW_GPRS_TIMOUT(obj_misc.optInt("FW_GPRS_TIMOUT"));
                    screenTimerObject.setFW_AC_TIMOUT(obj_misc.optInt("FW_GPRS_TIMOUT"));
                    screenTimerObject.setFW_SOURCE_NAME(obj_misc.has("FW_SOURCE_NAME") ? obj_misc.optString("FW_SOURCE_NAME") : "");
                    screenTimerObject.setM_PASS_SET(obj_misc.optInt("MPASS_SET"));
                    dao.insertScreenTimerData(screenTimerObject);
                    ScreenTimerBuffer screenTimerBuffer = new ScreenTimerBuffer();
                    screenTimerBuffer.setScreenTimeOut(obj_misc.optInt("SC_IDL_TIMER"));
                    screenTimerBuffer.setScreenPopOut(obj_misc.optInt("WARN_MSG"));
                    screenTimerBuffer.setSleepTime(obj_misc.optInt("DSL_TIMER"));
                    screenTimerBuffer.setAppDownloadTime(obj_misc.optInt("APP_DOWNLOAD_TIMER"));
                    screenTimerBuffer.setSettlementTimeout(obj_misc.optInt("STTL_TME_OT"));
                    if(!(obj_misc.optInt("CARD_SCREEN_TIMER")  < 60)) {
                        screenTimerBuffer.setCardScreenTimer(obj_misc.optInt("CARD_SCREEN_TIMER"));
                    }else{
                        screenTimerBuffer.setCardScreenTimer(60);
                    }
                    screenTimerBuffer.setFwDownloadTimeWifi(obj_misc.optInt("FW_WI_TIMOUT"));
                    screenTimerBuffer.setFwConfigTimeWifi(obj_misc.optInt("FW_CON_TIMER"));
                    screenTimerBuffer.setWifiAutoConfigTimer(obj_misc.optInt("FW_GPRS_TIMOUT"));
                    // APN data has three outcomes. SET_APN_DET present and equal to 1 inserts a
                    // row from APN_NAME, USER_NAME and APN_PWD. The key present with any other
                    // value leaves the APN table as it is. The key absent clears the table.
                    if(obj_misc.has("SET_APN_DET")){
                        String setAPNDetails = obj_misc.optString("SET_APN_DET");
                        if(Utils.checkStringValue(setAPNDetails) && setAPNDetails.equalsIgnoreCase("1")){
                            APNData apn = new APNData();
                            apn.setAPNName(obj_misc.optString("APN_NAME"));
                            apn.setUser_Name(obj_misc.optString("USER_NAME"));
                            apn.setPassword(obj_misc.optString("APN_PWD"));
                            dao.insertAPNData(apn);
                        }
                    }else{
                        dao.deleteAllAPNData();
                    }
                }
            }
            // Only the pin-pad master keeps the raw response together with its checksum from
            // CryptClass.fileToMD5. This pairs with deleteAllParamsInit, which clears the previous
            // copy only on the master.
            if(Utils.isPinPadMaster(Utils.getModel(), context)) {
                String mdChecksum = CryptClass.fileToMD5(parameterInfoResponse);
                ParamInfo paramInfo = new ParamInfo();
                paramInfo.setParamData(parameterInfoResponse);
                paramInfo.setParamCheckSum(mdChecksum);
                dao.insertParamString(paramInfo);
            }
            // Collects AID rows from every scheme section so that they are written in one
            // insertAidList call near the end; nothing is inserted while the list is being built.
            List<AidTable> aidAllList = new ArrayList<>();
            int miscCount = dao.getMiscCount();
            // Default processor name for the scheme sections when the EMV block is skipped or
            // carries no PROCESSOR. The EMV block overwrites it only with a non-empty PROCESSOR
            // value.
            String processorName = "TSYS";
            // The EMV section is read only when the misc table is empty. It yields a terminal
            // config row, created only when TER_TYPE is non-empty, and a misc row that follows
            // whenever EMV is an object. TER_CAP feeds both the terminal config and the misc
            // TERMINAL_CAPABILITY field.
            if(miscCount == 0 && objParam.has("EMV")) {
                JSONObject obj_emv = objParam.optJSONObject("EMV");
                if (obj_emv != null) {
                    if(obj_emv.optString("TER_TYPE") != null && !obj_emv.optString("TER_TYPE").isEmpty()){
                        TerminalConfig terminalConfig = new TerminalConfig();
                        terminalConfig.setTER_TYPE(obj_emv.optString("TER_TYPE"));
                        terminalConfig.setTER_EN_MODE(obj_emv.optString("TER_EN_MODE"));
                        terminalConfig.setTER_CTY_CODE(obj_emv.optString("TER_CTY_CODE"));
                        terminalConfig.setTXN_CUY_CODE(obj_emv.optString("TXN_CUY_CODE"));
                        terminalConfig.setTXN_CUY_EXP(obj_emv.optString("TXN_CUY_EXP"));
                        terminalConfig.setTXN_REF_CUY_CODE(obj_emv.optString("TXN_REF_CUY_CODE"));
                        terminalConfig.setTXN_REF_CUY_EXP(obj_emv.optString("TXN_REF_CUY_EXP"));
                        terminalConfig.setTER_CAP(obj_emv.optString("TER_CAP"));
                        terminalConfig.setADD_TER_CAP(obj_emv.optString("ADD_TER_CAP"));
                        terminalConfig.setMER_CAT_CODE(obj_emv.optString("MER_CAT_CODE"));
                        terminalConfig.setMER_NAME(obj_emv.optString("MER_NAME"));
                        terminalConfig.setMER_ID(obj_emv.optString("MER_ID"));
                        terminalConfig.setTER_ID(obj_emv.optString("TER_ID"));
                        dao.insertTerminalConfig(terminalConfig);
                    }

                    miscObject = new Misc();
                    miscObject.setCTX_LT(obj_emv.optString("CTX_LT"));
                    miscObject.setC_NON_DCE_LT(obj_emv.optString("C_NON_DCE_LT"));
                    miscObject.setCDCE_LT(obj_emv.optString("CDCE_LT"));
                    miscObject.setFALL_BCK(obj_emv.optString("FALL_BCK"));
                    miscObject.setFAL_CNT(obj_emv.optString("FAL_CNT"));
                    miscObject.setPIN_BYPS_CR(obj_emv.optString("PIN_BYPS_CR"));
                    miscObject.setCNTRY_CDE(obj_emv.optString("CNTRY_CDE"));
                    miscObject.setCRNCY_CDE(obj_emv.optString("CRNCY_CDE"));
                    miscObject.setCRNCY_EXP(obj_emv.optString("CRNCY_EXP"));
                    miscObject.setCAPK(obj_emv.optString("CAPK"));
                    miscObject.setTERMINAL_CAPABILITY(obj_emv.optString("TER_CAP"));
                    miscObject.setKERNAL_CONFIG(obj_emv.optString("KER_CON"));
                    miscObject.setCVM_CAP_CVM_REQ(obj_emv.optString("CVM_CAP_REQ"));
                    miscObject.setCVM_CAP_NO_CVM_REQ(obj_emv.optString("CVM_CAP_NO_REQ"));
                    miscObject.setTAC_DEFAULT(obj_emv.optString("TAC_DEFAULT"));
                    miscObject.setTAC_DENIAL(obj_emv.optString("TAC_DENIAL"));
                    miscObject.setTAC_ONLINE(obj_emv.optString("TAC_ONLINE"));
                    miscObject.setDRL(obj_emv.optString("DRL"));
                    miscObject.setDRL_LIMIT(obj_emv.optString("DRL_LIMIT"));
                    miscObject.setUSER_NAME(obj_emv.optString("USER_NAME"));
                    miscObject.setPASSWORD(obj_emv.optString("APN_PWD"));
                    // A non-empty PROCESSOR is stored and also becomes processorName. An empty
                    // one, or any exception while reading it, stores the default name and leaves
                    // processorName at its default.
                    try {
                        if (obj_emv.optString("PROCESSOR") != null && !obj_emv.optString("PROCESSOR").isEmpty()) {
                            String processorValue = obj_emv.optString("PROCESSOR");
                            miscObject.setPROCESSOR(obj_emv.optString("PROCESSOR"));
                            processorName = processorValue;
                        } else {
                            miscObject.setPROCESSOR("TSYS");
                        }
                    }catch (Exception e){
                        miscObject.setPROCESSOR("TSYS");
                    }
                    // An empty AUT_AID_SEL, which includes an absent key, stores 0 and leaves the
                    // US debit flag unset. Otherwise the value is stored and AUT_AID_OPTN sets the
                    // debit flag: 1 stores 1, and anything else, including absent, stores 0.
                    if(obj_emv.optString("AUT_AID_SEL") != null) {
                        if (obj_emv.optString("AUT_AID_SEL").isEmpty()) {
                            miscObject.setAUT_AID_SEL("0");
                        } else {
                            Utils.logPrint('I', "auto us debit" + obj_emv.optString("AUT_AID_OPTN"));
                            miscObject.setAUT_AID_SEL(obj_emv.optString("AUT_AID_SEL"));
                            if (obj_emv.optString("AUT_AID_OPTN").equalsIgnoreCase("1")) {
                                miscObject.setAUT_AID_SEL_US_DEBIT("1");
                            } else {
                                Utils.logPrint('I', "scheme debit");
                                miscObject.setAUT_AID_SEL_US_DEBIT("0");
                            }
                        }
                    }else{
                        miscObject.setAUT_AID_SEL("0");
                    }
                    // The misc row is the one whose count deleteAllParamsInit returns and which
                    // gates this EMV block on the next load.
                    dao.insertMisc(miscObject);
                }
            }

            // Each scheme section flattens several AIDs into suffixed keys: an AID_<suffix> value
            // plus VERSION_, DDOL_, TDOL_, TAC and limit keys sharing that suffix. A row is built
            // for a suffix only when its AID value is non-empty, so a section can list any subset.
            // These sections are read without checking existing AID row counts.
            if(objParam.has("EMV - VISA")){
                JSONObject obj_emv = objParam.optJSONObject("EMV - VISA");
                if (obj_emv != null) {
                    if(obj_emv.optString("AID_31010") != null && !obj_emv.optString("AID_31010").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_31010"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_31010"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_31010"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_31010"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_31010"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_31010"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_31010"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_31010"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_31010"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_31010"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_31010"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_31010"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_31010"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_31010"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_31010"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_31010"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_31010"));
                        aidAllList.add(aidTable);
                    }

                    if(obj_emv.optString("AID_32010") != null && !obj_emv.optString("AID_32010").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_32010"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_32010"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_32010"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_32010"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_32010"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_32010"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_32010"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_32010"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_32010"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_32010"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_32010"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_32010"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_32010"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_32010"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_32010"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_32010"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_32010"));
                        aidAllList.add(aidTable);
                    }

                    if(obj_emv.optString("AID_980840") != null && !obj_emv.optString("AID_980840").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_980840"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_980840"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_980840"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_980840"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_980840"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_980840"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_980840"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_980840"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_980840"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_980840"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_980840"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_980840"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_980840"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_980840"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_980840"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_980840"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_980840"));
                        aidAllList.add(aidTable);
                    }

                    if(obj_emv.optString("AID_33010") != null && !obj_emv.optString("AID_33010").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_33010"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_33010"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_33010"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_33010"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_33010"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_33010"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_33010"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_33010"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_33010"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_33010"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_33010"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_33010"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_33010"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_33010"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_33010"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_33010"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_33010"));
                        aidAllList.add(aidTable);
                    }
                }
            }

            // This section adds terminal risk, kernel config and two CVM capability fields to each
            // row. It also drops any AID whose value equals REMOVE-AID, ignoring case, so that
            // marker never reaches the table.
            if(objParam.has("EMV - MASTERCARD")) {
                JSONObject obj_emv = objParam.optJSONObject("EMV - MASTERCARD");
                if (obj_emv != null) {
                    if(obj_emv.optString("AID_41010") != null && !obj_emv.optString("AID_41010").isEmpty() && !obj_emv.optString("AID_41010").equalsIgnoreCase("REMOVE-AID") ) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_41010"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_41010"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_41010"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_41010"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_41010"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_41010"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_41010"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_41010"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_41010"));
                        aidTable.setTER_RISK(obj_emv.optString("TER_RISK_41010"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_41010"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_41010"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_41010"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_41010"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_41010"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_41010"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_41010"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_41010"));
                        aidTable.setKERNAL_CONFIG(obj_emv.optString("KER_CONFIG_41010"));
                        aidTable.setNO_CVM_CAPABILITIES(obj_emv.optString("TER_NOCVM_CAP_41010"));
                        aidTable.setCVM_CAPABILITIES(obj_emv.optString("TER_CVM_CAP_41010"));
                        aidAllList.add(aidTable);
                    }

                    if(obj_emv.optString("AID_43060") != null && !obj_emv.optString("AID_43060").isEmpty() && !obj_emv.optString("AID_43060").equalsIgnoreCase("REMOVE-AID") ) {
                        Utils.logPrint('I', "aid----"+obj_emv.optString("AID_43060"));
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_43060"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_43060"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_43060"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_43060"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_43060"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_43060"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_43060"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_43060"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_43060"));
                        aidTable.setTER_RISK(obj_emv.optString("TER_RISK_43060"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_43060"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_43060"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_43060"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_43060"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_43060"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_43060"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_43060"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_43060"));
                        aidTable.setKERNAL_CONFIG(obj_emv.optString("KER_CONFIG_43060"));
                        aidTable.setNO_CVM_CAPABILITIES(obj_emv.optString("TER_NOCVM_CAP_43060"));
                        aidTable.setCVM_CAPABILITIES(obj_emv.optString("TER_CVM_CAP_43060"));
                        aidAllList.add(aidTable);
                    }

                    if(obj_emv.optString("AID_42203") != null && !obj_emv.optString("AID_42203").isEmpty() && !obj_emv.optString("AID_42203").equalsIgnoreCase("REMOVE-AID") ) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_42203"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_42203"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_42203"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_42203"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_42203"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_42203"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_42203"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_42203"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_42203"));
                        aidTable.setTER_RISK(obj_emv.optString("TER_RISK_42203"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_42203"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_42203"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_42203"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_42203"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_42203"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_42203"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_42203"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_42203"));
                        aidTable.setKERNAL_CONFIG(obj_emv.optString("KER_CONFIG_42203"));
                        aidTable.setNO_CVM_CAPABILITIES(obj_emv.optString("TER_NOCVM_CAP_42203"));
                        aidTable.setCVM_CAPABILITIES(obj_emv.optString("TER_CVM_CAP_42203"));
                        aidAllList.add(aidTable);
                    }
                }
            }

            // Rows here carry the same field set as the first scheme section: no terminal risk,
            // kernel config or CVM capability values and no REMOVE-AID check.
            if(objParam.has("EMV - DISCOVER")) {
                JSONObject obj_emv = objParam.optJSONObject("EMV - DISCOVER");
                if(obj_emv != null){
                    if (obj_emv.optString("AID_1523010") != null && !obj_emv.optString("AID_1523010").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_1523010"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_1523010"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_1523010"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_1523010"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_1523010"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_1523010"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_1523010"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_1523010"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_1523010"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_1523010"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_1523010"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_1523010"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_1523010"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_1523010"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_1523010"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_1523010"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_1523010"));
                        aidAllList.add(aidTable);
                    }

                    if (obj_emv.optString("AID_1524010") != null && !obj_emv.optString("AID_1524010").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_1524010"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_1524010"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_1524010"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_1524010"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_1524010"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_1524010"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_1524010"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_1524010"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_1524010"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_1524010"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_1524010"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_1524010"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_1524010"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_1524010"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_1524010"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_1524010"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_1524010"));
                        aidAllList.add(aidTable);
                    }
                }
            }

            // processorName from the EMV block selects the TAC values for each AID here. The base
            // TAC keys are read first, then replaced by the _FO suffixed keys when processorName
            // matches the value compared below, ignoring case. The non-TAC fields come from the
            // base keys either way.
            if(objParam.has("EMV - AMEX")){
                JSONObject obj_emv = objParam.optJSONObject("EMV - AMEX");
                if (obj_emv != null) {
                    if (obj_emv.optString("AID_25010403") != null && !obj_emv.optString("AID_25010403").isEmpty()){
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_25010403"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_25010403"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_25010403"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_25010403"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010403"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010403"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010403"));
                        // If the EMV block was skipped because misc rows already existed,
                        // processorName is still the default, so the base TAC values are kept.
                        if(Utils.checkStringValue(processorName) && processorName.equalsIgnoreCase("FISERV_OMHA")){
                            aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010403_FO"));
                            aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010403_FO"));
                            aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010403_FO"));
                        }
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_25010403"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_25010403"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_25010403"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_25010403"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_25010403"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_25010403"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_25010403"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_25010403"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_25010403"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_25010403"));
                        aidAllList.add(aidTable);
                    }

                    if (obj_emv.optString("AID_25010701") != null && !obj_emv.optString("AID_25010701").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_25010701"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_25010701"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_25010701"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_25010701"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010701"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010701"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010701"));
                        if(Utils.checkStringValue(processorName) && processorName.equalsIgnoreCase("FISERV_OMHA")){
                            aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010701_FO"));
                            aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010701_FO"));
                            aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010701_FO"));
                        }
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_25010701"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_25010701"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_25010701"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_25010701"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_25010701"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_25010701"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_25010701"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_25010701"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_25010701"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_25010701"));
                        aidAllList.add(aidTable);
                    }
                    if (obj_emv.optString("AID_25010901") != null && !obj_emv.optString("AID_25010901").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_25010901"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_25010901"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_25010901"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_25010901"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010901"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010901"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010901"));
                        if(Utils.checkStringValue(processorName) && processorName.equalsIgnoreCase("FISERV_OMHA")){
                            aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010901_FO"));
                            aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010901_FO"));
                            aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010901_FO"));
                        }
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_25010901"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_25010901"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_25010901"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_25010901"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_25010901"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_25010901"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_25010901"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_25010901"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_25010901"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_25010901"));
                        aidAllList.add(aidTable);
                    }
                    if (obj_emv.optString("AID_25010802") != null && !obj_emv.optString("AID_25010802").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_25010802"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_25010802"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_25010802"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_25010802"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010802"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010802"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010802"));
                        if(Utils.checkStringValue(processorName) && processorName.equalsIgnoreCase("FISERV_OMHA")){
                            aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010802_FO"));
                            aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010802_FO"));
                            aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010802_FO"));
                        }
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_25010802"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_25010802"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_25010802"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_25010802"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_25010802"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_25010802"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_25010802"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_25010802"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_25010802"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_25010802"));
                        aidAllList.add(aidTable);
                    }
                    if (obj_emv.optString("AID_25010801") != null && !obj_emv.optString("AID_25010801").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_25010801"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_25010801"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_25010801"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_25010801"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010801"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010801"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010801"));
                        if(Utils.checkStringValue(processorName) && processorName.equalsIgnoreCase("FISERV_OMHA")){
                            aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_25010801_FO"));
                            aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_25010801_FO"));
                            aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_25010801_FO"));
                        }
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_25010801"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_25010801"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_25010801"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_25010801"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_25010801"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_25010801"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_25010801"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_25010801"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_25010801"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_25010801"));
                        aidAllList.add(aidTable);
                    }
                }
            }

            if(objParam.has("EMV - JCB")){
                JSONObject obj_emv = objParam.optJSONObject("EMV - JCB");
                if(obj_emv != null){
                    if(obj_emv.optString("AID_651010") != null && !obj_emv.optString("AID_651010").isEmpty()) {
                        AidTable aidTable = new AidTable();
                        aidTable.setAID(obj_emv.optString("AID_651010"));
                        aidTable.setVERSION(obj_emv.optString("VERSION_651010"));
                        aidTable.setDDOL(obj_emv.optString("DDOL_651010"));
                        aidTable.setTDOL(obj_emv.optString("TDOL_651010"));
                        aidTable.setTAC_C_DENIAL(obj_emv.optString("TAC_C_DENIAL_651010"));
                        aidTable.setTAC_C_ONLINE(obj_emv.optString("TAC_C_ONLINE_651010"));
                        aidTable.setTAC_C_DEFAULT(obj_emv.optString("TAC_C_DEFAULT_651010"));
                        aidTable.setTER_CAP(obj_emv.optString("TER_C_CAP_651010"));
                        aidTable.setADD_TER_CAP(obj_emv.optString("TERu_CAP_651010"));
                        aidTable.setTH_HOLD(obj_emv.optString("TH_HOLD_651010"));
                        aidTable.setT_PERCEN(obj_emv.optString("T_PERCEN_651010"));
                        aidTable.setM_T_PERCEN(obj_emv.optString("M_T_PERCEN_651010"));
                        aidTable.setF_LIMIT(obj_emv.optString("F_LIMIT_651010"));
                        aidTable.setC_F_LIMI(obj_emv.optString("C_F_LIMIT_651010"));
                        aidTable.setCVM_LIMIT(obj_emv.optString("CVM_LIMIT_651010"));
                        aidTable.setC_TXN_LIMIT(obj_emv.optString("C_TXN_LIMIT_651010"));
                        aidTable.setD_TXN_LIMIT(obj_emv.optString("D_TXN_LIMIT_651010"));

                        aidAllList.add(aidTable);
                    }
                }
            }

            // Skipped when no scheme section produced a row, so an empty list never reaches the
            // DAO.
            if(aidAllList.size() > 0){
                dao.insertAidList(aidAllList);
            }

            // A pin-pad slave reports progress through LocalSpinConnector once every table has
            // been written.
            if(Utils.isPinPadSlave(activity)) {
                LocalSpinConnector connector = new LocalSpinConnector();
                connector.sendInterimResponse(activity, "Parameters initialized.");
            }
            // With a callback, the outcome is judged by Utils.getTemplateParam on the raw
            // response, giving Success or Failure Template; the tables stay written either way.
            // Without a callback, the BaseActivity device TPN is refreshed from the stored profile
            // instead.
            if(spCallBack != null){
                // the response carries passwords and keys, so only its arrival is logged
                Utils.logPrint('I',"json response received");
                if(Utils.getTemplateParam(parameterInfoResponse)){
                    spCallBack.getStatus("Success");
                }else{
                    spCallBack.getStatus("Failure Template");
                }
            }else{
                BaseActivity.setDeviceTPNNumber(dao.getDeviceProfile().getTPN());
            }
            String message;
            // The plain message needs both apiId and apiName to pass Utils.checkStringValue.
            // Otherwise the PinPad: prefix marks the status, the same split the failure messages
            // use.
            if(Utils.checkStringValue(apiId) && Utils.checkStringValue(apiName)){
                message = "Param downloaded successfully";
            }else{
                message = "PinPad:Param downloaded successfully";
            }
            // getStatus on the callback has already been called by this point, so SplashManager
            // records the API outcome after the listener has been told.
            SplashManager.getInstance().updateAPIStatus(activity, dao, apiId,message, apiName, "", "PARAM");
            Utils.logPrint('E',"p2pIsEnabled "+p2pIsEnabled);
        }catch(SQLiteDatabaseCorruptException ex) {
            Utils.logPrint('E',Utils.stackTraceToString(ex));
            sendErrorSosAndUpdateDB(apiId, apiName, parameterInfoResponse, ex.toString(), activity, dao,spCallBack);
        }catch(SQLiteException es) {
            Utils.logPrint('E',Utils.stackTraceToString(es));
            sendErrorSosAndUpdateDB(apiId, apiName, parameterInfoResponse, es.toString(), activity, dao,spCallBack);
        }catch(Exception ex) {
            Utils.logPrint('E',Utils.stackTraceToString(ex));
            JSONObject errorObject = new JSONObject();
            String message;
            if(Utils.checkStringValue(apiId) && Utils.checkStringValue(apiName)){
                message = "Param download failed";
            }else{
                message = "PinPad:Param download failed";
            }
            try {
                errorObject.put("ResponseData", parameterInfoResponse);
                errorObject.put("Error", ex.toString());
                errorObject.put("Message", message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(Utils.isLogRequired()) {
                AsosManager.getInstance().sendSos(activity, dao, "PARAM_INIT_FAIL", errorObject);
            }
            SplashManager.getInstance().updateAPIStatus(activity, dao, apiId,message, apiName, "", "PARAM");
            if(spCallBack != null){
                spCallBack.getStatus(activity.getResources().getString(R.string.param_init_failed));
            }
        }
    }

    /**
     * Shared reporter for the two SQLite failure paths. It picks the same plain or PinPad: message
     * as insertData and appends the retry notice text to the Message field only. It then sends a
     * PARAM_INIT_FAIL SOS unconditionally and gives the callback a fixed reinitialization-failed
     * status. It writes nothing to the database itself.
     */
    private static void sendErrorSosAndUpdateDB(String apiId, String apiName, String parameterInfoResponse, String error, Activity activity, DAO dao, SplashCallBack spCallBack){
        JSONObject errorObject = new JSONObject();
        String message;
        if(Utils.checkStringValue(apiId) && Utils.checkStringValue(apiName)){
            message = "Param download failed";
        }else{
            message = "PinPad:Param download failed";
        }
        try {
            errorObject.put("ResponseData", parameterInfoResponse);
            errorObject.put("Error", error);
            errorObject.put("Message", message.concat(" Going to retry param initialization in 5s delay."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsosManager.getInstance().sendSos(activity, dao, "PARAM_INIT_FAIL", errorObject);
        if(spCallBack != null) {
            spCallBack.getStatus("Parameter reinitialization failed");
        }
    }

    /**
     * Shared by the fresh-insert and replace branches of insertData, so both write the same four
     * fields. Missing keys become empty strings through optString.
     */
    private static void insertDeviceProfileData(JSONObject obj_device_profile, DAO dao) throws Exception{
        DeviceProfile deviceProfileObject = new DeviceProfile();
        deviceProfileObject.setTPN(obj_device_profile.optString("TPN"));
        deviceProfileObject.setAPP_SGN(obj_device_profile.optString("APP_SGN"));
        deviceProfileObject.setMODEL(obj_device_profile.optString("MODEL"));
        deviceProfileObject.setBUILD(obj_device_profile.optString("BUILD"));
        dao.insertDeviceProfile(deviceProfileObject);
    }

    /**
     * Reads the bundled paramV1.json asset into a UTF-8 string and returns null when the asset
     * cannot be opened or read. The buffer is sized from available() and filled by a single read
     * call.
     */
    public static String getJsonFromAssets(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("paramV1.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
            return json;
        } catch (IOException ex) {
            Utils.logPrint('E',Utils.stackTraceToString(ex));
            return null;
        }
    }

    /**
     * Same read pattern as getJsonFromAssets, for the top_demo_videos.json asset, returning null
     * on IOException.
     */
    public static String getDemoVideoJsonFromAssets(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("top_demo_videos.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
            return json;
        } catch (IOException ex) {
            Utils.logPrint('E',Utils.stackTraceToString(ex));
            return null;
        }
    }

    public static String getIp(String url){
        String ipAddress = "";
        try {
            URL webAddress = new URL("https://"+url+"/");
            InetAddress addressInfo = InetAddress.getByName(webAddress.getHost());
            ipAddress = addressInfo.getHostAddress();
        } catch (UnknownHostException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        } catch (MalformedURLException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        return ipAddress;
    }
}
