/*
 * Defines the Room database for 34 entity tables: it creates them, checks their shape on open,
 * drops them and empties them, and it hands out one shared DAO. createOpenHelper wires a
 * RoomOpenHelper delegate whose callbacks Room drives in lifecycle order. createAllTables runs on
 * a fresh file, onPreMigrate and dropAllTables run around migrations, onValidateSchema compares
 * every table with its expected columns, and onOpen attaches the connection and starts
 * invalidation tracking. The CREATE, DROP and DELETE sequences, the validation blocks and the
 * invalidation tracker all name the same 34 tables, so adding or renaming a table means changing
 * every one of them. The DAO is built on first request and cached in a volatile field shared
 * across threads.
 */
package com.bellera.app.top.utility.local_db;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class. Every table name, column name, type and nullability below must match
 * the entity classes exactly, because onValidateSchema compares the open file against these
 * literals and fails the open on any difference. The annotation silences unchecked and deprecation
 * warnings raised by the Room API calls made here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO returned by dao(); it stays null until the first call. It is volatile so that the
  // unlocked null check in dao() sees a fully constructed DAO_Impl published by another thread,
  // never a reference whose constructor has not finished.
  private volatile DAO _dAO;

  // Room calls this while building the database to get the helper that owns the SQLite file. The
  // helper does not open the file yet; the first getWritableDatabase or getReadableDatabase opens
  // it, and the callback built here then decides whether to create, migrate or only validate.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate reports schema version 223, which RoomOpenHelper compares with the file's
    // stored version to choose between creating the tables and running migrations. The two strings
    // passed after this anonymous class are the hashes RoomOpenHelper checks against the value
    // stored in room_master_table. If neither hash matches on open, the open fails instead of
    // running against a schema this class does not describe.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(223) {
      // Runs on a brand-new file, and again after dropAllTables during a destructive fallback.
      // Every statement uses IF NOT EXISTS, so a table that is already present is skipped rather
      // than raising an error. A skipped table keeps its old shape, and onValidateSchema is what
      // then catches any difference.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Transaction has 113 columns and an AUTOINCREMENT id, so SQLite never reuses an id after
        // rows are deleted; it keeps the high-water mark in sqlite_sequence. The table name is an
        // SQL keyword, so every statement in this class wraps it in backticks, and without them
        // the statement is a syntax error. Twenty-three flag and counter columns are INTEGER NOT
        // NULL and need a value on every insert. All amounts are nullable TEXT, so ordering them
        // in SQL is lexical: '10.00' sorts before '9.00' unless CAST is applied.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Transaction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` TEXT, `sumAmount` TEXT, `invoice` TEXT, `batchNo` TEXT, `performedBy` TEXT, `cardMaskPan` TEXT, `cardno` TEXT, `oldCardMaskPan` TEXT, `txnId` TEXT, `txnData` TEXT, `cardType` TEXT, `isVoided` INTEGER NOT NULL, `cardHolderName` TEXT, `transactionMode` TEXT, `signatureUrl` TEXT, `txName` TEXT, `responseCode` TEXT, `rrnCode` TEXT, `tipAmount` TEXT, `adjustedTip` TEXT, `currentAdjustedTip` TEXT, `previousAdjustedTip` TEXT, `feeAmount` TEXT, `conditionCode` TEXT, `feeLabel` TEXT, `application_name` TEXT, `pin` TEXT, `emv_F55` TEXT, `aid` TEXT, `tvr` TEXT, `tsi` TEXT, `tc` TEXT, `pinMode` INTEGER NOT NULL, `txnDateTime` TEXT, `isLocalTransaction` INTEGER NOT NULL, `isPreAuthTransaction` INTEGER NOT NULL, `appCode` TEXT, `isTransactionCompleted` INTEGER NOT NULL, `isISOTipAdjusted` INTEGER NOT NULL, `tipAdjustTxnStatus` INTEGER NOT NULL, `localResponse` INTEGER NOT NULL, `isTransactionUploaded` INTEGER NOT NULL, `phNo` TEXT, `email` TEXT, `retryCount` TEXT, `CashAdvanceAmnt` TEXT, `txnStartTimeInMillis` INTEGER NOT NULL, `txnEndTimeInMillis` INTEGER NOT NULL, `tagLabel` TEXT, `tagValue` TEXT, `tagLabel2` TEXT, `tagValue2` TEXT, `tagLabel3` TEXT, `tagValue3` TEXT, `spinRefId` TEXT, `networkMode` TEXT, `host_txn_id` TEXT, `feeMode` TEXT, `customFee` TEXT, `Cash_msg` TEXT, `surCharge` TEXT, `DTI` TEXT, `discount` TEXT, `surveyQuest` TEXT, `surveyAns` TEXT, `txnType` INTEGER NOT NULL, `localTax` TEXT, `stateTax` TEXT, `localTaxLabel` TEXT, `stateTaxLabel` TEXT, `txnCode` INTEGER NOT NULL, `RspMsg` TEXT, `discountLabel` TEXT, `tipLine` TEXT, `pinPadRefId` INTEGER NOT NULL, `profileId` TEXT, `profileName` TEXT, `TraceNo` INTEGER NOT NULL, `isGift` INTEGER NOT NULL, `giftBalanceAmount` TEXT, `ebtCashBalance` TEXT, `transactionType` TEXT, `dueAmount` TEXT, `approvedAmount` TEXT, `emvTags` TEXT, `txnIntegMode` INTEGER NOT NULL, `externalRrn` TEXT, `signatureLine` TEXT, `signUploadReqFlag` INTEGER NOT NULL, `treatDebitAsCashApplied` INTEGER NOT NULL, `printSaveMsg` TEXT, `msrpLabel` TEXT, `msrpAmount` TEXT, `feeType` TEXT, `itemsList` TEXT, `itemsListTotalData` TEXT, `cashDiscountValue` TEXT, `HCN` TEXT, `mid` TEXT, `tid` TEXT, `crData` TEXT, `lastFourDigits` TEXT, `cvmStatus` TEXT, `description` TEXT, `refundPolicy1` TEXT, `refundPolicy2` TEXT, `voidFlag` TEXT, `isSelected` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `imageStatus` TEXT, `allowTipAdjust` INTEGER NOT NULL)");
        // In DeviceDetails the id is INTEGER NOT NULL with a separate PRIMARY KEY clause and no
        // AUTOINCREMENT, so the inserted row must carry its own id, and a second insert with the
        // same id is a primary-key conflict. Five of the 11 column names contain spaces, such as
        // `Device Serial Number`, and they only parse because of the backticks. devPrinterName and
        // isPrinterPresent are the only NOT NULL value columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceDetails` (`id` INTEGER NOT NULL, `Device Manufacturer` TEXT, `deviceManufacturerSHORT` TEXT, `Device Model Name` TEXT, `Device Sub Model` TEXT, `deviceModelSHORT` TEXT, `Device Serial Number` TEXT, `devPrinterName` INTEGER NOT NULL, `Device Android OS Version` TEXT, `buildNumber` TEXT, `isPrinterPresent` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Receipt has 13 columns, and every one except the key is nullable TEXT. Even the *_FLAG
        // columns hold strings rather than 0 or 1 integers, so a check on them compares text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Receipt` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `HEADER1` TEXT, `HEADER2` TEXT, `HEADER3` TEXT, `HEADER4` TEXT, `MERCHANT_COPY` TEXT, `CUSTOMER_COPY` TEXT, `disclaimer` TEXT, `FOOTER1` TEXT, `FOOTER2` TEXT, `C_COPY_CONFIRM` TEXT, `No_Receipt_FLAG` TEXT, `CUSTOMER_COPY_FLAG` TEXT)");
        // Tip has 20 nullable TEXT columns behind an AUTOINCREMENT key. Percentages and amounts
        // such as TIP_PER and TIP_AMOUNT are stored exactly as written, with TEXT affinity rather
        // than a numeric one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Tip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TIP` TEXT, `CUS_TIP` TEXT, `TIP_TYP` TEXT, `TIP_SUG_PAP` TEXT, `TIP_SUG_POS` TEXT, `SUG_1` TEXT, `SUG_2` TEXT, `SUG_3` TEXT, `SUG_4` TEXT, `TIP_PER` TEXT, `TIP_AMOUNT` TEXT, `TAX` TEXT, `STATE_TAX` TEXT, `TAX1_LABL` TEXT, `TAX2_LABL` TEXT, `TIP_LINE` TEXT, `MERCH_CAN_RM_TAX` TEXT, `PSWD_PRT_RM_OPTION` TEXT, `LOCAL_TAX` TEXT)");
        // Settlement has 8 nullable TEXT columns. `AUTO SETTLEMENT_MODE` contains a space, so
        // every statement naming it, here or in any hand-written query, must quote it with
        // backticks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Settlement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SETTLEMENT_MODE` TEXT, `AUTO SETTLEMENT_MODE` TEXT, `AUTOMATIC_SETTLEMENT` TEXT, `PRINT_REPORT` TEXT, `SETTLEMENT_TIMES` TEXT, `SETTLEMENT_MIN` TEXT, `SETTLEMENT_OPTION` TEXT)");
        // TransactionInfo has 31 nullable TEXT columns with an AUTOINCREMENT id. Only the key is
        // NOT NULL, so a row inserted with every other field unset is legal and reads back as
        // nulls.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TransactionInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TX_TYPE` TEXT, `AVS` TEXT, `CARD_TYPE` TEXT, `CARD_SCHEME` TEXT, `MCVV` TEXT, `SIG_LINE` TEXT, `EXP_VALID` TEXT, `TX_MODE` TEXT, `CRD_TYP_CSH_BAK` TEXT, `CRD_TYP_PIN` TEXT, `PIN_BYPS_DB` TEXT, `P2P_ENC` TEXT, `REFUND_PSWD` TEXT, `VOID_PSWD` TEXT, `PREAUTH_PSWD` TEXT, `TICKET_PSWD` TEXT, `UPGRADE_PSWD` TEXT, `REPRINT_PSWD` TEXT, `BATCH_PSWD` TEXT, `REPORTS_PSWD` TEXT, `TIP_ADJUST_PSWD` TEXT, `PRE_SALE_PSWD` TEXT, `GIFT_PSWD` TEXT, `PRINT_SAVE_MSG` TEXT, `SAVE_MSG_LABEL` TEXT, `CARD_NO_4_DIGITS` TEXT, `SIG_SCREEN` TEXT, `SHOW_TXN_APPROVAL` TEXT, `KEY_IN` TEXT, `CARD_NO_4_DIGITS_COUNT` TEXT)");
        // Fee is the widest settings table at 57 columns, and every one except the key is nullable
        // TEXT. A new column must be added here, to the 57-entry validation map and to the entity
        // together. Files created earlier still hold the old table because IF NOT EXISTS skips it,
        // so they also need a migration to a version above 223.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Fee` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FEE` TEXT, `FEE_TYPE` TEXT, `FEE_PER` TEXT, `FEE_AMOUNT` TEXT, `TX_AMT_PER` TEXT, `DISPLAY_LABEL` TEXT, `DISCLOSE_FEE_CUS` TEXT, `APPLY_FEE_TIP` TEXT, `CCC_FEE_TIP_LINE` TEXT, `MERCH_CAN_RM_FEE` TEXT, `APPLY_FEE_DEBIT_CRD` TEXT, `PASSWORD_PRT_RM_OPTION` TEXT, `MOP_BASED_PRICING` TEXT, `RP_SH_DIS` TEXT, `RP_DIS_TXT` TEXT, `SUR_FEE_PER` TEXT, `SUR_AMOUNT` TEXT, `SR_TX_AMT` TEXT, `SUR_DISPLAY_LABEL_CREDIT` TEXT, `SUR_DISCLOSE_FEE_CUS` TEXT, `APPLY_SUR_TIP` TEXT, `SUR_MERCH_CAN_RM_FEE` TEXT, `SUR_PASSWORD_PRT_RM_OPTION` TEXT, `SUR_DEBIT_FEE_PER` TEXT, `SUR_DEBIT_AMOUNT` TEXT, `SUR_DISPLAY_LABEL_DEBIT` TEXT, `D_PER_CR` TEXT, `D_AMT_CR` TEXT, `D_DL_F` TEXT, `D_DL_D` TEXT, `SVC_DBT` TEXT, `D_AFT` TEXT, `D_PER_DDA` TEXT, `D_AMT_DDA` TEXT, `TAX_ON_FEE` TEXT, `CC_SB` TEXT, `RP_UN` TEXT, `RP_PWD` TEXT, `RP_GT` TEXT, `CC_PDC` TEXT, `CC_PDC_TXT` TEXT, `CSH_MSG_IN_CRD` TEXT, `CRD_MSG_IN_CSH` TEXT, `TCD_CALCULATOR` TEXT, `TCD_MSRP` TEXT, `TCD_MSRP_LABEL` TEXT, `TCD_TDEB_CASH` TEXT, `TCD_SAV_MSG` TEXT, `TCD_SAV_MSG_LABEL` TEXT, `TCD_SKIP_ITEM` TEXT, `TCD_SD` TEXT, `TCD_PIL` TEXT, `TCD_AET` TEXT, `ADJUST_PRICE` TEXT, `PWD_PR_ADJUST_OPTION` TEXT, `CF_PRPT` TEXT)");
        // DeviceProfile has the key plus four nullable TEXT columns, TPN, APP_SGN, MODEL and
        // BUILD. The AUTOINCREMENT key means nothing in the schema limits the table to a single
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TPN` TEXT, `APP_SGN` TEXT, `MODEL` TEXT, `BUILD` TEXT)");
        // In HostConfig, hosts, IP addresses and ports are all nullable TEXT across its 15
        // columns. A port read from here is a string that must be parsed before use, and the
        // schema allows it to be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HostConfig` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TXN_URL` TEXT, `TXN_PORT` TEXT, `STEAM_URL` TEXT, `STEAM_PORT` TEXT, `PORTAL_URL` TEXT, `PORTAL_PORT` TEXT, `TXN_IP` TEXT, `STREAM_IP` TEXT, `PORTAL_IP` TEXT, `SENSEPASS_URL` TEXT, `SOCKET_SENSEPASS_URL` TEXT, `PAGO_URL` TEXT, `PAY_URL` TEXT, `REWARD_PAY_URL` TEXT)");
        // ValueAdd has 15 nullable TEXT columns. The *_OPT and *_KEY columns are strings, not
        // integer flags, so the schema accepts any text in them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ValueAdd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CUS_SURV` TEXT, `SUR_Q` TEXT, `TAG_TX` TEXT, `TAG_LABL` TEXT, `TAG_TABLE_ID` TEXT, `TAG_INVOICE_NO` TEXT, `TAG_LABL_OPT` TEXT, `TAG_TABLE_OPT` TEXT, `TAG_INVOICE_OPT` TEXT, `SAVE_TAG_EACH_TXN` TEXT, `TAG_LABL_KEY` TEXT, `TAG_TABLE_KEY` TEXT, `TAG_INVOICE_KEY` TEXT, `SPLIT_OPTION` TEXT)");
        // Reversal has 65 columns overlapping Transaction, but several names differ in case or
        // spelling, such as TxnCode against txnCode, traceNo against TraceNo and emailId against
        // email. SQLite ignores case in column names, but validation compares the names read back
        // from the file as exact strings. Eighteen INTEGER columns are NOT NULL, including
        // success, which Transaction does not have.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Reversal` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` TEXT, `sumAmount` TEXT, `invoice` TEXT, `cardMaskPan` TEXT, `txnId` TEXT, `cardType` TEXT, `isVoided` INTEGER NOT NULL, `cardHolderName` TEXT, `transactionMode` TEXT, `signaturePath` TEXT, `transactionTitle` TEXT, `responseCode` TEXT, `rrnCode` TEXT, `tipAmount` TEXT, `adjustedTip` TEXT, `feeAmount` TEXT, `feeLabel` TEXT, `application_name` TEXT, `emv_F55` TEXT, `aid` TEXT, `tvr` TEXT, `tsi` TEXT, `tc` TEXT, `pinMode` INTEGER NOT NULL, `txnDateTime` TEXT, `isLocalTransaction` INTEGER NOT NULL, `isPreAuthTransaction` INTEGER NOT NULL, `isTransactionCompleted` INTEGER NOT NULL, `isISOTipAdjusted` INTEGER NOT NULL, `tipAdjustTxnStatus` INTEGER NOT NULL, `localResponse` INTEGER NOT NULL, `isTransactionUploaded` INTEGER NOT NULL, `phNo` TEXT, `emailId` TEXT, `retryCount` TEXT, `CashAdvanceAmnt` TEXT, `TxnCode` INTEGER NOT NULL, `TxnType` INTEGER NOT NULL, `traceNo` INTEGER NOT NULL, `localTax` TEXT, `stateTax` TEXT, `discValue` TEXT, `discLabel` TEXT, `baseFee` TEXT, `tipFee` TEXT, `localTaxFee` TEXT, `stateTaxFee` TEXT, `isGiftMode` INTEGER NOT NULL, `profileId` TEXT, `iss_id` TEXT, `iss_identifier` TEXT, `iss_mid` TEXT, `clerk_id` TEXT, `clerk_key` TEXT, `iss_username` TEXT, `iss_userpwd` TEXT, `iss_location` TEXT, `partialApprovalVoid` TEXT, `batchNo` TEXT, `isSelected` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `success` INTEGER NOT NULL, `allowTipAdjust` INTEGER NOT NULL)");
        // In MyPreference the id is supplied with the row (NOT NULL, no AUTOINCREMENT).
        // keyboardBeep and transactionBeep are INTEGER but nullable, so a stored null is different
        // from 0. `Menu Password Reset` is the only NOT NULL value column, and two of the names
        // contain spaces that need quoting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyPreference` (`id` INTEGER NOT NULL, `keyboardBeep` INTEGER, `transactionBeep` INTEGER, `Menu Password` TEXT, `Menu Password Reset` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // BatchNumber is a key plus a nullable TEXT batchNumber. Nothing in the schema limits it
        // to one row, so code reading it has to decide which row counts as current.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BatchNumber` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `batchNumber` TEXT)");
        // In Alltransactioninvoice, invoice is nullable TEXT and traceNum is INTEGER NOT NULL, so
        // an insert without a trace number is rejected. There is no UNIQUE constraint, so a
        // repeated invoice string is stored as a separate row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Alltransactioninvoice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice` TEXT, `traceNum` INTEGER NOT NULL)");
        // AutoSettlementInfo has 11 columns. The schedule parts taskHour, taskMint and taskSec are
        // TEXT, while isScheduled, readyToFire, Fired and retryCount are INTEGER NOT NULL.
        // retryCount is an integer here but TEXT in Transaction, Reversal and WalletTransaction,
        // so the same column name does not carry the same type across tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AutoSettlementInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT, `taskHour` TEXT, `taskMint` TEXT, `taskSec` TEXT, `isScheduled` INTEGER NOT NULL, `readyToFire` INTEGER NOT NULL, `Fired` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `retryMint` TEXT, `status` TEXT)");
        // Integration has 38 columns: the key, PAGO_ASSET as the only INTEGER NOT NULL value, and
        // 36 nullable TEXT columns. Any of those 36 may be absent without breaking the schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Integration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TYP_INTG` TEXT, `SPIN_MODE` TEXT, `SPIN_BY_PASS` TEXT, `REG_ID` TEXT, `SPIN_AUTH` TEXT, `SEN_PASS` TEXT, `SEN_PASS_TYP` TEXT, `SENS_ID` TEXT, `SENS_PIN` TEXT, `SENS_APIKY` TEXT, `SENS_TAG` TEXT, `CLNT_ID` TEXT, `CLNT_SERT_ID` TEXT, `MRCHNT_ID` TEXT, `BRNCH_ID` TEXT, `SPIN_PROXY_URL` TEXT, `SPIN_PROXY_PORT` TEXT, `SPIN_PROXY_HB` TEXT, `GIFT_HOST_TYP` TEXT, `GIFT_HOST` TEXT, `GIFT_HOST_TID` TEXT, `GIFT_HOST_CLIENT_KEY` TEXT, `GIFT_HOST_ID` TEXT, `GIFT_HOST_MID` TEXT, `GIFT_HOST_UN` TEXT, `GIFT_HOST_PW` TEXT, `GIFT_HOST_LC` TEXT, `CRYPTO_PAGO` TEXT, `PAGO_TYP` TEXT, `PAGO_POS_ID` TEXT, `PAGO_MRCHNT_ID` TEXT, `PAGO_STORE_ID` TEXT, `PAGO_ASSET` INTEGER NOT NULL, `PAGO_API_KEY` TEXT, `AUTH_TOKEN` TEXT, `QR_CODE` TEXT, `SENSE_PASS_TIMEOUT` TEXT)");
        // AsosLogs has four columns: the key plus eventType, networkDownTime and logInfo, all
        // nullable TEXT. networkDownTime is text, so the schema enforces no time format on it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AsosLogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventType` TEXT, `networkDownTime` TEXT, `logInfo` TEXT)");
        // LastTxnTable is a 45-column transaction record with five NOT NULL integers: txnCode,
        // isVoided, pinMode, isLocalTransaction and isTransactionCompleted. Its Discount column
        // starts with a capital letter where Transaction uses discount, and validation keeps that
        // case exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LastTxnTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` TEXT, `sumAmount` TEXT, `invoice` TEXT, `cardType` TEXT, `batchNumber` TEXT, `tipAmount` TEXT, `adjustedTip` TEXT, `CashAdvanceAmnt` TEXT, `feeAmount` TEXT, `Discount` TEXT, `feeLabel` TEXT, `cardMaskPan` TEXT, `cardHolderName` TEXT, `txnCode` INTEGER NOT NULL, `txnId` TEXT, `isVoided` INTEGER NOT NULL, `transactionMode` TEXT, `signaturePath` TEXT, `transactionTitle` TEXT, `responseCode` TEXT, `rrnCode` TEXT, `application_name` TEXT, `pin` TEXT, `emv_F55` TEXT, `aid` TEXT, `tvr` TEXT, `tsi` TEXT, `tc` TEXT, `pinMode` INTEGER NOT NULL, `txnDateTime` TEXT, `isLocalTransaction` INTEGER NOT NULL, `appCode` TEXT, `spinRefId` TEXT, `host_txn_id` TEXT, `feeMode` TEXT, `customFee` TEXT, `surCharge` TEXT, `DTI` TEXT, `surveyQuest` TEXT, `surveyAns` TEXT, `displayMsg` TEXT, `isTransactionCompleted` INTEGER NOT NULL, `approvedAmnt` TEXT, `HCN` TEXT)");
        // WalletTransaction has 65 columns, nine of them INTEGER NOT NULL. These include
        // walletMode, pinpad and spin and the two millisecond timestamps, which must always be
        // set. The amount and fee columns, including TxAmountFee and GTaxFee, are nullable TEXT
        // like those in the other transaction tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WalletTransaction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` TEXT, `sumAmount` TEXT, `credit_msg` TEXT, `invoice` TEXT, `batchNumber` TEXT, `txnData` TEXT, `isVoided` INTEGER NOT NULL, `transactionTitle` TEXT, `responseCode` TEXT, `tipAmount` TEXT, `feeAmount` TEXT, `feeLabel` TEXT, `walletTxnData` TEXT, `txnDateTime` TEXT, `isTransactionUploaded` INTEGER NOT NULL, `phNo` TEXT, `email` TEXT, `retryCount` TEXT, `txnStartTimeInMillis` INTEGER NOT NULL, `txnEndTimeInMillis` INTEGER NOT NULL, `tagLabel` TEXT, `tagValue` TEXT, `tagLabel2` TEXT, `tagValue2` TEXT, `tagLabel3` TEXT, `tagValue3` TEXT, `spinRefId` TEXT, `networkMode` TEXT, `surveyQuest` TEXT, `surveyAns` TEXT, `localTax` TEXT, `stateTax` TEXT, `localTaxLabel` TEXT, `stateTaxLabel` TEXT, `txnConfirmationId` TEXT, `walletMode` INTEGER NOT NULL, `walletPaymentMethod` TEXT, `walletTransactionNumber` TEXT, `discount` TEXT, `discountLabel` TEXT, `tpn` TEXT, `transactionType` TEXT, `pinpad` INTEGER NOT NULL, `spin` INTEGER NOT NULL, `sourceType` TEXT, `destType` TEXT, `deviceId` TEXT, `txnIntegMode` INTEGER NOT NULL, `pagoWalletFlashMessage` TEXT, `pagoConfirmationCode` TEXT, `pagoMerchantTransactionId` TEXT, `pagoCommittedTransactionId` TEXT, `saveMsgLabel` TEXT, `msrpLabel` TEXT, `msrpAmount` TEXT, `feeType` TEXT, `TxAmountFee` TEXT, `TipAmountFee` TEXT, `LTaxFee` TEXT, `GTaxFee` TEXT, `itemsList` TEXT, `itemsListTotalData` TEXT, `cashDiscountValue` TEXT, `isSelected` INTEGER NOT NULL)");
        // ParamInfo keeps paramData and paramCheckSum as two nullable TEXT columns in the same
        // row. The schema does not check that one agrees with the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ParamInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `paramData` TEXT, `paramCheckSum` TEXT)");
        // ScreenTimer has 34 columns: 14 INTEGER NOT NULL timer and flag values, 19 nullable TEXT
        // settings and the key. Its timers are integers, while Misc stores similar settings such
        // as COM_TIMOUT as TEXT, so the two tables need different handling when read.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScreenTimer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `IDLE_SCREEN_TIMER` INTEGER NOT NULL, `COMMNICATION_TIME_OUT` INTEGER NOT NULL, `TRANSACTION_TIME_OUT` INTEGER NOT NULL, `POPUP_TIME_OUT` INTEGER NOT NULL, `SLEEP_TIME` INTEGER NOT NULL, `APP_DOWNLOAD_TIMER` INTEGER NOT NULL, `CARD_SCREEN_TIMER` INTEGER NOT NULL, `RKL_GROUP_SL` TEXT, `STTL_TME_OT` INTEGER NOT NULL, `AUTO_RKL` TEXT, `RKL_TYP` TEXT, `RKL_GROUP_SL_TYP` TEXT, `RKL_GROUP_SL_TXT` TEXT, `SOS_TYP` TEXT, `GPRS_APP_DW` TEXT, `CUST_LOGO` TEXT, `LOGO_URL` TEXT, `DEFAULT_TIMEZONE` TEXT, `TIMEZONE` TEXT, `PAP_RCPT_TITL` TEXT, `PAP_RCPT_MSG` TEXT, `PAP_RCPT_URL` TEXT, `PROMO_ID` TEXT, `P_PROMO_ID` TEXT, `FWU` TEXT, `FW_NAME` TEXT, `FW_CON_TIMER` INTEGER NOT NULL, `FW_WI_TIMOUT` INTEGER NOT NULL, `FW_GPRS_TIMOUT` INTEGER NOT NULL, `FW_AC_TIMOUT` INTEGER NOT NULL, `FW_SOURCE_NAME` TEXT, `QR_TME_OT` INTEGER NOT NULL, `MPASS_SET` INTEGER NOT NULL)");
        // Misc has 30 nullable TEXT columns. Even values that look numeric, such as timers, limits
        // and counts, are text, so the schema accepts any string or null for them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Misc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SC_IDL_TIMER` TEXT, `COM_TIMOUT` TEXT, `TRW_TIME` TEXT, `WARN_MSG` TEXT, `DSL_TIMER` TEXT, `CTX_LT` TEXT, `C_NON_DCE_LT` TEXT, `CDCE_LT` TEXT, `FALL_BCK` TEXT, `FAL_CNT` TEXT, `PIN_BYPS_CR` TEXT, `CNTRY_CDE` TEXT, `CRNCY_CDE` TEXT, `CRNCY_EXP` TEXT, `CAPK` TEXT, `AUT_AID_SEL` TEXT, `AUT_AID_SEL_US_DEBIT` TEXT, `TERMINAL_CAPABILITY` TEXT, `KERNAL_CONFIG` TEXT, `CVM_CAP_CVM_REQ` TEXT, `CVM_CAP_NO_CVM_REQ` TEXT, `TAC_DENIAL` TEXT, `TAC_DEFAULT` TEXT, `TAC_ONLINE` TEXT, `DRL` TEXT, `DRL_LIMIT` TEXT, `PROCESSOR` TEXT, `USER_NAME` TEXT, `PASSWORD` TEXT)");
        // AppTrack has 10 nullable TEXT columns. createdDateAndTime and updatedDateAndTime are
        // strings, so sorting by them in SQL is only chronological if every writer uses a
        // fixed-width format with the largest unit first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppTrack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `logId` TEXT, `eventType` TEXT, `flowLogs` TEXT, `systemLogs` TEXT, `logCat` TEXT, `createdDateAndTime` TEXT, `updatedDateAndTime` TEXT, `status` TEXT, `txnId` TEXT)");
        // In WizarEmvParam the id is supplied with the row rather than auto-incremented, as in
        // DeviceDetails. credit_init and debit_init are INTEGER NOT NULL and must be present on
        // every insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WizarEmvParam` (`id` INTEGER NOT NULL, `credit_init` INTEGER NOT NULL, `debit_init` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // TrancNum is a key plus traceNum INTEGER NOT NULL. Only the AUTOINCREMENT id is advanced
        // by SQLite itself; traceNum holds whatever value is written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrancNum` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `traceNum` INTEGER NOT NULL)");
        // PreSaleTicket has 37 columns. transactionType is INTEGER but nullable, unlike most
        // integers in this schema, and isPreSale and isSendPaymentLink are the only NOT NULL value
        // columns. mobileNumber and mobileNo are separate columns and may hold different values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PreSaleTicket` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `merchantId` TEXT, `transactionId` TEXT, `amount` TEXT, `tpn` TEXT, `refCode` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `tagLabel1` TEXT, `tagLabel2` TEXT, `tagLabel3` TEXT, `tagValue1` TEXT, `tagValue2` TEXT, `tagValue3` TEXT, `txnTittle` TEXT, `responseCode` TEXT, `responseMessage` TEXT, `errResponseCode` TEXT, `errResponseMessage` TEXT, `transactionReferenceId` TEXT, `transactionType` INTEGER, `transactionNumber` TEXT, `batchNumber` TEXT, `cardType` TEXT, `cardLast4Digit` TEXT, `tips` TEXT, `customFee` TEXT, `localTax` TEXT, `stateTax` TEXT, `totalAmount` TEXT, `responseApprovalCode` TEXT, `rrn` TEXT, `mobileNumber` TEXT, `emailID` TEXT, `isPreSale` INTEGER NOT NULL, `isSendPaymentLink` INTEGER NOT NULL, `mobileNo` TEXT)");
        // TxnSendSos has four columns: the AUTOINCREMENT key and amount, txnId and event, all
        // nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TxnSendSos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` TEXT, `txnId` TEXT, `event` TEXT)");
        // ReprintReceipt pairs isReprintReceipt (INTEGER NOT NULL) with a nullable txnId. Nothing
        // makes txnId unique, so several rows may name the same transaction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReprintReceipt` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isReprintReceipt` INTEGER NOT NULL, `txnId` TEXT)");
        // SyncDateTime is a key plus scheduleTime INTEGER NOT NULL. Because scheduleTime is an
        // integer, SQL comparisons on it are numeric rather than textual.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncDateTime` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scheduleTime` INTEGER NOT NULL)");
        // AidTable has 22 nullable TEXT columns. Limits and percentages such as CVM_LIMIT and
        // T_PERCEN are text, and no constraint stops two rows from carrying the same AID value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AidTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `AID` TEXT, `VERSION` TEXT, `DDOL` TEXT, `TDOL` TEXT, `TAC_C_DENIAL` TEXT, `TAC_C_ONLINE` TEXT, `TAC_C_DEFAULT` TEXT, `TER_CAP` TEXT, `ADD_TER_CAP` TEXT, `TH_HOLD` TEXT, `T_PERCEN` TEXT, `M_T_PERCEN` TEXT, `F_LIMIT` TEXT, `C_F_LIMI` TEXT, `CVM_LIMIT` TEXT, `C_TXN_LIMIT` TEXT, `D_TXN_LIMIT` TEXT, `KERNAL_CONFIG` TEXT, `TER_RISK` TEXT, `CVM_CAPABILITIES` TEXT, `NO_CVM_CAPABILITIES` TEXT)");
        // TerminalConfig has 14 nullable TEXT columns with an AUTOINCREMENT key. Codes and
        // identifiers such as TER_ID are kept as strings, so leading zeros written as text are
        // preserved.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TerminalConfig` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TER_TYPE` TEXT, `TER_EN_MODE` TEXT, `TER_CTY_CODE` TEXT, `TXN_CUY_CODE` TEXT, `TXN_CUY_EXP` TEXT, `TXN_REF_CUY_CODE` TEXT, `TXN_REF_CUY_EXP` TEXT, `TER_CAP` TEXT, `ADD_TER_CAP` TEXT, `MER_CAT_CODE` TEXT, `MER_NAME` TEXT, `MER_ID` TEXT, `TER_ID` TEXT)");
        // SendPaymentLink has 37 columns. The first 32 match PreSaleTicket by name and type, and
        // it then adds mobileNo, email, invoiceNumber, status and expiresOn. status here is
        // nullable TEXT, unlike the INTEGER NOT NULL status in Transaction and Reversal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SendPaymentLink` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `merchantId` TEXT, `transactionId` TEXT, `amount` TEXT, `tpn` TEXT, `refCode` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `tagLabel1` TEXT, `tagLabel2` TEXT, `tagLabel3` TEXT, `tagValue1` TEXT, `tagValue2` TEXT, `tagValue3` TEXT, `txnTittle` TEXT, `responseCode` TEXT, `responseMessage` TEXT, `errResponseCode` TEXT, `errResponseMessage` TEXT, `transactionReferenceId` TEXT, `transactionType` INTEGER, `transactionNumber` TEXT, `batchNumber` TEXT, `cardType` TEXT, `cardLast4Digit` TEXT, `tips` TEXT, `customFee` TEXT, `localTax` TEXT, `stateTax` TEXT, `totalAmount` TEXT, `responseApprovalCode` TEXT, `rrn` TEXT, `mobileNo` TEXT, `email` TEXT, `invoiceNumber` TEXT, `status` TEXT, `expiresOn` TEXT)");
        // APNData has 7 nullable TEXT columns with an AUTOINCREMENT key. USER_NAME and PASSWORD
        // repeat names used in Misc, but they are separate columns in separate tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `APNData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SET_APN_DET` TEXT, `OPER_NAME` TEXT, `APN_NAME` TEXT, `APN_SET_STATUS` TEXT, `USER_NAME` TEXT, `PASSWORD` TEXT)");
        // UserSdk is the only table whose key is named uid instead of id, so any query on it must
        // use uid. The session fields and ecomAuthToken are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserSdk` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT, `session_expire_time` TEXT, `session_date` TEXT, `ecomAuthToken` TEXT)");
        // This is Room's bookkeeping table. It is not listed in dropAllTables, clearAllTables or
        // the invalidation tracker, so it survives all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into the fixed row with id 42. INSERT OR REPLACE overwrites an
        // earlier row instead of failing, so rerunning createAllTables after a destructive drop
        // still leaves exactly one hash. The string must equal the first hash passed to
        // RoomOpenHelper below, or the next open fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85d1ec955fe67164c3f328a34dcaa932')");
      }

      // Drops the 34 entity tables when Room falls back to destructive migration;
      // room_master_table is left in place. After the drops, every registered callback is told
      // through onDestructiveMigration, and Room then rebuilds the tables through createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run on a partially built file without error, and the backticks are
        // needed for the same keyword reason as in the CREATE statement.
        _db.execSQL("DROP TABLE IF EXISTS `Transaction`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `Receipt`");
        _db.execSQL("DROP TABLE IF EXISTS `Tip`");
        _db.execSQL("DROP TABLE IF EXISTS `Settlement`");
        _db.execSQL("DROP TABLE IF EXISTS `TransactionInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Fee`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceProfile`");
        _db.execSQL("DROP TABLE IF EXISTS `HostConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `ValueAdd`");
        _db.execSQL("DROP TABLE IF EXISTS `Reversal`");
        _db.execSQL("DROP TABLE IF EXISTS `MyPreference`");
        _db.execSQL("DROP TABLE IF EXISTS `BatchNumber`");
        _db.execSQL("DROP TABLE IF EXISTS `Alltransactioninvoice`");
        _db.execSQL("DROP TABLE IF EXISTS `AutoSettlementInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Integration`");
        _db.execSQL("DROP TABLE IF EXISTS `AsosLogs`");
        _db.execSQL("DROP TABLE IF EXISTS `LastTxnTable`");
        _db.execSQL("DROP TABLE IF EXISTS `WalletTransaction`");
        _db.execSQL("DROP TABLE IF EXISTS `ParamInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `ScreenTimer`");
        _db.execSQL("DROP TABLE IF EXISTS `Misc`");
        _db.execSQL("DROP TABLE IF EXISTS `AppTrack`");
        _db.execSQL("DROP TABLE IF EXISTS `WizarEmvParam`");
        _db.execSQL("DROP TABLE IF EXISTS `TrancNum`");
        _db.execSQL("DROP TABLE IF EXISTS `PreSaleTicket`");
        _db.execSQL("DROP TABLE IF EXISTS `TxnSendSos`");
        _db.execSQL("DROP TABLE IF EXISTS `ReprintReceipt`");
        _db.execSQL("DROP TABLE IF EXISTS `SyncDateTime`");
        _db.execSQL("DROP TABLE IF EXISTS `AidTable`");
        _db.execSQL("DROP TABLE IF EXISTS `TerminalConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `SendPaymentLink`");
        _db.execSQL("DROP TABLE IF EXISTS `APNData`");
        // Last of the 34 drops; a table added to createAllTables but not here would survive a
        // destructive fallback with its old rows and shape.
        _db.execSQL("DROP TABLE IF EXISTS `UserSdk`");
        // mCallbacks may be null when no callback was registered on the builder, so it is checked
        // before the loop. The index loop visits callbacks in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each callback receives the same handle the tables were just dropped on, so any work
            // it does lands on the emptied database.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a new file. It only forwards the event, in registration
      // order, with the open handle, which callbacks may use to insert starting rows.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Same null guard and ordering as in dropAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on each successful open after creation or migration. The order inside matters because
      // callbacks may query the database straight away.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the handle first, so RoomDatabase methods used by the tracker and by callbacks
        // refer to this connection.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection before any callback runs, so the
        // tracker is ready when callbacks first touch the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run last, with the database already attached and tracked.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before migrations run. It removes the sync triggers Room keeps for full-text-search
      // tables; none of the 34 tables created here is such a table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares each table in the open file with the expected shape, in the same order as
      // createAllTables, and stops at the first difference. For each table it builds a column map,
      // empty foreign-key and index sets and a TableInfo, reads the live TableInfo from the
      // database and compares the two with equals. A failing result carries the entity class name
      // and both descriptions, which Room reports as an error when opening.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns of Transaction, keyed by exact column name. HashMap(113) rounds up to a
        // 128-bucket table with a 96-entry resize threshold, so the 113 puts trigger one resize;
        // this costs a little time and does not change the result.
        final HashMap<String, TableInfo.Column> _columnsTransaction = new HashMap<String, TableInfo.Column>(113);
        // The Column arguments are name, SQL type, notNull, primary-key position, default value
        // and origin. id is notNull with position 1 as the only key column, and every other column
        // has position 0. The null default matches the CREATE statement, which has no DEFAULT
        // clauses.
        _columnsTransaction.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("sumAmount", new TableInfo.Column("sumAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("invoice", new TableInfo.Column("invoice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("batchNo", new TableInfo.Column("batchNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("performedBy", new TableInfo.Column("performedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("cardMaskPan", new TableInfo.Column("cardMaskPan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("cardno", new TableInfo.Column("cardno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("oldCardMaskPan", new TableInfo.Column("oldCardMaskPan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnId", new TableInfo.Column("txnId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnData", new TableInfo.Column("txnData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull true mirrors INTEGER NOT NULL in the CREATE statement; changing either side
        // alone makes equals fail on this column.
        _columnsTransaction.put("isVoided", new TableInfo.Column("isVoided", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("cardHolderName", new TableInfo.Column("cardHolderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("transactionMode", new TableInfo.Column("transactionMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("signatureUrl", new TableInfo.Column("signatureUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txName", new TableInfo.Column("txName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("responseCode", new TableInfo.Column("responseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("rrnCode", new TableInfo.Column("rrnCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tipAmount", new TableInfo.Column("tipAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("adjustedTip", new TableInfo.Column("adjustedTip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("currentAdjustedTip", new TableInfo.Column("currentAdjustedTip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("previousAdjustedTip", new TableInfo.Column("previousAdjustedTip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("feeAmount", new TableInfo.Column("feeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("conditionCode", new TableInfo.Column("conditionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("feeLabel", new TableInfo.Column("feeLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("application_name", new TableInfo.Column("application_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("emv_F55", new TableInfo.Column("emv_F55", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("aid", new TableInfo.Column("aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tvr", new TableInfo.Column("tvr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tsi", new TableInfo.Column("tsi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tc", new TableInfo.Column("tc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("pinMode", new TableInfo.Column("pinMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnDateTime", new TableInfo.Column("txnDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("isLocalTransaction", new TableInfo.Column("isLocalTransaction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("isPreAuthTransaction", new TableInfo.Column("isPreAuthTransaction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("appCode", new TableInfo.Column("appCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("isTransactionCompleted", new TableInfo.Column("isTransactionCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("isISOTipAdjusted", new TableInfo.Column("isISOTipAdjusted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tipAdjustTxnStatus", new TableInfo.Column("tipAdjustTxnStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("localResponse", new TableInfo.Column("localResponse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("isTransactionUploaded", new TableInfo.Column("isTransactionUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("phNo", new TableInfo.Column("phNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("retryCount", new TableInfo.Column("retryCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("CashAdvanceAmnt", new TableInfo.Column("CashAdvanceAmnt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnStartTimeInMillis", new TableInfo.Column("txnStartTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnEndTimeInMillis", new TableInfo.Column("txnEndTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tagLabel", new TableInfo.Column("tagLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tagValue", new TableInfo.Column("tagValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tagLabel2", new TableInfo.Column("tagLabel2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tagValue2", new TableInfo.Column("tagValue2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tagLabel3", new TableInfo.Column("tagLabel3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tagValue3", new TableInfo.Column("tagValue3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("spinRefId", new TableInfo.Column("spinRefId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("networkMode", new TableInfo.Column("networkMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("host_txn_id", new TableInfo.Column("host_txn_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("feeMode", new TableInfo.Column("feeMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("customFee", new TableInfo.Column("customFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("Cash_msg", new TableInfo.Column("Cash_msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("surCharge", new TableInfo.Column("surCharge", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("DTI", new TableInfo.Column("DTI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("discount", new TableInfo.Column("discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("surveyQuest", new TableInfo.Column("surveyQuest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("surveyAns", new TableInfo.Column("surveyAns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnType", new TableInfo.Column("txnType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("localTax", new TableInfo.Column("localTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("stateTax", new TableInfo.Column("stateTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("localTaxLabel", new TableInfo.Column("localTaxLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("stateTaxLabel", new TableInfo.Column("stateTaxLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnCode", new TableInfo.Column("txnCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("RspMsg", new TableInfo.Column("RspMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("discountLabel", new TableInfo.Column("discountLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tipLine", new TableInfo.Column("tipLine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("pinPadRefId", new TableInfo.Column("pinPadRefId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("profileId", new TableInfo.Column("profileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("profileName", new TableInfo.Column("profileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TraceNo keeps its capital T here; Reversal names its column traceNo, and each table is
        // matched against its own spelling.
        _columnsTransaction.put("TraceNo", new TableInfo.Column("TraceNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("isGift", new TableInfo.Column("isGift", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("giftBalanceAmount", new TableInfo.Column("giftBalanceAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("ebtCashBalance", new TableInfo.Column("ebtCashBalance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("transactionType", new TableInfo.Column("transactionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("dueAmount", new TableInfo.Column("dueAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("approvedAmount", new TableInfo.Column("approvedAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("emvTags", new TableInfo.Column("emvTags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("txnIntegMode", new TableInfo.Column("txnIntegMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("externalRrn", new TableInfo.Column("externalRrn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("signatureLine", new TableInfo.Column("signatureLine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("signUploadReqFlag", new TableInfo.Column("signUploadReqFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("treatDebitAsCashApplied", new TableInfo.Column("treatDebitAsCashApplied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("printSaveMsg", new TableInfo.Column("printSaveMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("msrpLabel", new TableInfo.Column("msrpLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("msrpAmount", new TableInfo.Column("msrpAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("feeType", new TableInfo.Column("feeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("itemsList", new TableInfo.Column("itemsList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("itemsListTotalData", new TableInfo.Column("itemsListTotalData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("cashDiscountValue", new TableInfo.Column("cashDiscountValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("HCN", new TableInfo.Column("HCN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("mid", new TableInfo.Column("mid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("tid", new TableInfo.Column("tid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("crData", new TableInfo.Column("crData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("lastFourDigits", new TableInfo.Column("lastFourDigits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("cvmStatus", new TableInfo.Column("cvmStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("refundPolicy1", new TableInfo.Column("refundPolicy1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("refundPolicy2", new TableInfo.Column("refundPolicy2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("voidFlag", new TableInfo.Column("voidFlag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("imageStatus", new TableInfo.Column("imageStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransaction.put("allowTipAdjust", new TableInfo.Column("allowTipAdjust", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that Transaction is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransaction = new HashSet<TableInfo.Index>(0);
        // Bundles the name, columns, foreign keys and indices into the expected description that
        // equals compares.
        final TableInfo _infoTransaction = new TableInfo("Transaction", _columnsTransaction, _foreignKeysTransaction, _indicesTransaction);
        // Reads the live shape from the open database. For a table that does not exist, the result
        // has no columns, so the comparison below fails and the Found section of the message is
        // empty.
        final TableInfo _existingTransaction = TableInfo.read(_db, "Transaction");
        // A difference in a column's name, type affinity, nullability or key position, or an extra
        // or missing column, makes equals false.
        if (! _infoTransaction.equals(_existingTransaction)) {
          // Returns at the first mismatch, so later tables are not checked on this open. The
          // message names the entity class and prints the expected and found descriptions for
          // side-by-side reading.
          return new RoomOpenHelper.ValidationResult(false, "Transaction(com.bellera.app.top.business.models.Transaction).\n"
                  + " Expected:\n" + _infoTransaction + "\n"
                  + " Found:\n" + _existingTransaction);
        }
        // Eleven expected columns for DeviceDetails. The keys include the names with spaces
        // exactly as created, such as "Device Android OS Version". notNull is true for id,
        // devPrinterName and isPrinterPresent. HashMap(11) fits without resizing, since a
        // 16-bucket table resizes only after 12 entries.
        final HashMap<String, TableInfo.Column> _columnsDeviceDetails = new HashMap<String, TableInfo.Column>(11);
        _columnsDeviceDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The map key and the Column name both keep the space; the name read back from the file
        // must match character for character.
        _columnsDeviceDetails.put("Device Manufacturer", new TableInfo.Column("Device Manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("deviceManufacturerSHORT", new TableInfo.Column("deviceManufacturerSHORT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("Device Model Name", new TableInfo.Column("Device Model Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("Device Sub Model", new TableInfo.Column("Device Sub Model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("deviceModelSHORT", new TableInfo.Column("deviceModelSHORT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("Device Serial Number", new TableInfo.Column("Device Serial Number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("devPrinterName", new TableInfo.Column("devPrinterName", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("Device Android OS Version", new TableInfo.Column("Device Android OS Version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("buildNumber", new TableInfo.Column("buildNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceDetails.put("isPrinterPresent", new TableInfo.Column("isPrinterPresent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceDetails = new TableInfo("DeviceDetails", _columnsDeviceDetails, _foreignKeysDeviceDetails, _indicesDeviceDetails);
        final TableInfo _existingDeviceDetails = TableInfo.read(_db, "DeviceDetails");
        if (! _infoDeviceDetails.equals(_existingDeviceDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceDetails(com.bellera.app.top.business.models.DeviceDetails).\n"
                  + " Expected:\n" + _infoDeviceDetails + "\n"
                  + " Found:\n" + _existingDeviceDetails);
        }
        // Thirteen expected columns for Receipt, all with notNull false except the id at key
        // position 1. HashMap(13) gives 16 buckets with a threshold of 12, so the thirteenth put
        // resizes once.
        final HashMap<String, TableInfo.Column> _columnsReceipt = new HashMap<String, TableInfo.Column>(13);
        _columnsReceipt.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("HEADER1", new TableInfo.Column("HEADER1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("HEADER2", new TableInfo.Column("HEADER2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("HEADER3", new TableInfo.Column("HEADER3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("HEADER4", new TableInfo.Column("HEADER4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("MERCHANT_COPY", new TableInfo.Column("MERCHANT_COPY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("CUSTOMER_COPY", new TableInfo.Column("CUSTOMER_COPY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("disclaimer", new TableInfo.Column("disclaimer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("FOOTER1", new TableInfo.Column("FOOTER1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("FOOTER2", new TableInfo.Column("FOOTER2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("C_COPY_CONFIRM", new TableInfo.Column("C_COPY_CONFIRM", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("No_Receipt_FLAG", new TableInfo.Column("No_Receipt_FLAG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceipt.put("CUSTOMER_COPY_FLAG", new TableInfo.Column("CUSTOMER_COPY_FLAG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceipt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceipt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceipt = new TableInfo("Receipt", _columnsReceipt, _foreignKeysReceipt, _indicesReceipt);
        final TableInfo _existingReceipt = TableInfo.read(_db, "Receipt");
        if (! _infoReceipt.equals(_existingReceipt)) {
          return new RoomOpenHelper.ValidationResult(false, "Receipt(com.bellera.app.top.business.models.parameters.Receipt).\n"
                  + " Expected:\n" + _infoReceipt + "\n"
                  + " Found:\n" + _existingReceipt);
        }
        // Twenty expected columns for Tip, each TEXT and nullable apart from the id. HashMap(20)
        // gives 32 buckets and a 24-entry threshold, so all 20 fit without resizing.
        final HashMap<String, TableInfo.Column> _columnsTip = new HashMap<String, TableInfo.Column>(20);
        _columnsTip.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TIP", new TableInfo.Column("TIP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("CUS_TIP", new TableInfo.Column("CUS_TIP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TIP_TYP", new TableInfo.Column("TIP_TYP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TIP_SUG_PAP", new TableInfo.Column("TIP_SUG_PAP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TIP_SUG_POS", new TableInfo.Column("TIP_SUG_POS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("SUG_1", new TableInfo.Column("SUG_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("SUG_2", new TableInfo.Column("SUG_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("SUG_3", new TableInfo.Column("SUG_3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("SUG_4", new TableInfo.Column("SUG_4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TIP_PER", new TableInfo.Column("TIP_PER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TIP_AMOUNT", new TableInfo.Column("TIP_AMOUNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TAX", new TableInfo.Column("TAX", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("STATE_TAX", new TableInfo.Column("STATE_TAX", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TAX1_LABL", new TableInfo.Column("TAX1_LABL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TAX2_LABL", new TableInfo.Column("TAX2_LABL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("TIP_LINE", new TableInfo.Column("TIP_LINE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("MERCH_CAN_RM_TAX", new TableInfo.Column("MERCH_CAN_RM_TAX", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("PSWD_PRT_RM_OPTION", new TableInfo.Column("PSWD_PRT_RM_OPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTip.put("LOCAL_TAX", new TableInfo.Column("LOCAL_TAX", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTip = new TableInfo("Tip", _columnsTip, _foreignKeysTip, _indicesTip);
        final TableInfo _existingTip = TableInfo.read(_db, "Tip");
        if (! _infoTip.equals(_existingTip)) {
          return new RoomOpenHelper.ValidationResult(false, "Tip(com.bellera.app.top.business.models.parameters.Tip).\n"
                  + " Expected:\n" + _infoTip + "\n"
                  + " Found:\n" + _existingTip);
        }
        // Eight expected columns for Settlement. None is notNull apart from the key, so validation
        // also fails if the file has a NOT NULL constraint on any of them.
        final HashMap<String, TableInfo.Column> _columnsSettlement = new HashMap<String, TableInfo.Column>(8);
        _columnsSettlement.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettlement.put("SETTLEMENT_MODE", new TableInfo.Column("SETTLEMENT_MODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Keyed with its space, to match the name the CREATE statement produced.
        _columnsSettlement.put("AUTO SETTLEMENT_MODE", new TableInfo.Column("AUTO SETTLEMENT_MODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettlement.put("AUTOMATIC_SETTLEMENT", new TableInfo.Column("AUTOMATIC_SETTLEMENT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettlement.put("PRINT_REPORT", new TableInfo.Column("PRINT_REPORT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettlement.put("SETTLEMENT_TIMES", new TableInfo.Column("SETTLEMENT_TIMES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettlement.put("SETTLEMENT_MIN", new TableInfo.Column("SETTLEMENT_MIN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettlement.put("SETTLEMENT_OPTION", new TableInfo.Column("SETTLEMENT_OPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettlement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettlement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettlement = new TableInfo("Settlement", _columnsSettlement, _foreignKeysSettlement, _indicesSettlement);
        final TableInfo _existingSettlement = TableInfo.read(_db, "Settlement");
        if (! _infoSettlement.equals(_existingSettlement)) {
          return new RoomOpenHelper.ValidationResult(false, "Settlement(com.bellera.app.top.business.models.parameters.Settlement).\n"
                  + " Expected:\n" + _infoSettlement + "\n"
                  + " Found:\n" + _existingSettlement);
        }
        // Thirty-one expected columns for TransactionInfo, none notNull besides the key. A
        // capacity of 31 rounds to 32 buckets with a threshold of 24, so the map resizes once
        // after the 24th put.
        final HashMap<String, TableInfo.Column> _columnsTransactionInfo = new HashMap<String, TableInfo.Column>(31);
        _columnsTransactionInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("TX_TYPE", new TableInfo.Column("TX_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("AVS", new TableInfo.Column("AVS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("CARD_TYPE", new TableInfo.Column("CARD_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("CARD_SCHEME", new TableInfo.Column("CARD_SCHEME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("MCVV", new TableInfo.Column("MCVV", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("SIG_LINE", new TableInfo.Column("SIG_LINE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("EXP_VALID", new TableInfo.Column("EXP_VALID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("TX_MODE", new TableInfo.Column("TX_MODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("CRD_TYP_CSH_BAK", new TableInfo.Column("CRD_TYP_CSH_BAK", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("CRD_TYP_PIN", new TableInfo.Column("CRD_TYP_PIN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("PIN_BYPS_DB", new TableInfo.Column("PIN_BYPS_DB", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("P2P_ENC", new TableInfo.Column("P2P_ENC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("REFUND_PSWD", new TableInfo.Column("REFUND_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("VOID_PSWD", new TableInfo.Column("VOID_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("PREAUTH_PSWD", new TableInfo.Column("PREAUTH_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("TICKET_PSWD", new TableInfo.Column("TICKET_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("UPGRADE_PSWD", new TableInfo.Column("UPGRADE_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("REPRINT_PSWD", new TableInfo.Column("REPRINT_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("BATCH_PSWD", new TableInfo.Column("BATCH_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("REPORTS_PSWD", new TableInfo.Column("REPORTS_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("TIP_ADJUST_PSWD", new TableInfo.Column("TIP_ADJUST_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("PRE_SALE_PSWD", new TableInfo.Column("PRE_SALE_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("GIFT_PSWD", new TableInfo.Column("GIFT_PSWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("PRINT_SAVE_MSG", new TableInfo.Column("PRINT_SAVE_MSG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("SAVE_MSG_LABEL", new TableInfo.Column("SAVE_MSG_LABEL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("CARD_NO_4_DIGITS", new TableInfo.Column("CARD_NO_4_DIGITS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("SIG_SCREEN", new TableInfo.Column("SIG_SCREEN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("SHOW_TXN_APPROVAL", new TableInfo.Column("SHOW_TXN_APPROVAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("KEY_IN", new TableInfo.Column("KEY_IN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionInfo.put("CARD_NO_4_DIGITS_COUNT", new TableInfo.Column("CARD_NO_4_DIGITS_COUNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionInfo = new TableInfo("TransactionInfo", _columnsTransactionInfo, _foreignKeysTransactionInfo, _indicesTransactionInfo);
        final TableInfo _existingTransactionInfo = TableInfo.read(_db, "TransactionInfo");
        if (! _infoTransactionInfo.equals(_existingTransactionInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TransactionInfo(com.bellera.app.top.business.models.parameters.TransactionInfo).\n"
                  + " Expected:\n" + _infoTransactionInfo + "\n"
                  + " Found:\n" + _existingTransactionInfo);
        }
        // Fifty-seven expected columns for Fee, one for each column in its CREATE statement. A
        // field added to the entity without being added here and in createAllTables makes the two
        // descriptions differ and the open fail. HashMap(57) gives 64 buckets with a 48-entry
        // threshold, so it resizes once.
        final HashMap<String, TableInfo.Column> _columnsFee = new HashMap<String, TableInfo.Column>(57);
        _columnsFee.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("FEE", new TableInfo.Column("FEE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("FEE_TYPE", new TableInfo.Column("FEE_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("FEE_PER", new TableInfo.Column("FEE_PER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("FEE_AMOUNT", new TableInfo.Column("FEE_AMOUNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TX_AMT_PER", new TableInfo.Column("TX_AMT_PER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("DISPLAY_LABEL", new TableInfo.Column("DISPLAY_LABEL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("DISCLOSE_FEE_CUS", new TableInfo.Column("DISCLOSE_FEE_CUS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("APPLY_FEE_TIP", new TableInfo.Column("APPLY_FEE_TIP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("CCC_FEE_TIP_LINE", new TableInfo.Column("CCC_FEE_TIP_LINE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("MERCH_CAN_RM_FEE", new TableInfo.Column("MERCH_CAN_RM_FEE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("APPLY_FEE_DEBIT_CRD", new TableInfo.Column("APPLY_FEE_DEBIT_CRD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("PASSWORD_PRT_RM_OPTION", new TableInfo.Column("PASSWORD_PRT_RM_OPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("MOP_BASED_PRICING", new TableInfo.Column("MOP_BASED_PRICING", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("RP_SH_DIS", new TableInfo.Column("RP_SH_DIS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("RP_DIS_TXT", new TableInfo.Column("RP_DIS_TXT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_FEE_PER", new TableInfo.Column("SUR_FEE_PER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_AMOUNT", new TableInfo.Column("SUR_AMOUNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SR_TX_AMT", new TableInfo.Column("SR_TX_AMT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_DISPLAY_LABEL_CREDIT", new TableInfo.Column("SUR_DISPLAY_LABEL_CREDIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_DISCLOSE_FEE_CUS", new TableInfo.Column("SUR_DISCLOSE_FEE_CUS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("APPLY_SUR_TIP", new TableInfo.Column("APPLY_SUR_TIP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_MERCH_CAN_RM_FEE", new TableInfo.Column("SUR_MERCH_CAN_RM_FEE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_PASSWORD_PRT_RM_OPTION", new TableInfo.Column("SUR_PASSWORD_PRT_RM_OPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_DEBIT_FEE_PER", new TableInfo.Column("SUR_DEBIT_FEE_PER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_DEBIT_AMOUNT", new TableInfo.Column("SUR_DEBIT_AMOUNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SUR_DISPLAY_LABEL_DEBIT", new TableInfo.Column("SUR_DISPLAY_LABEL_DEBIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("D_PER_CR", new TableInfo.Column("D_PER_CR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("D_AMT_CR", new TableInfo.Column("D_AMT_CR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("D_DL_F", new TableInfo.Column("D_DL_F", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("D_DL_D", new TableInfo.Column("D_DL_D", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("SVC_DBT", new TableInfo.Column("SVC_DBT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("D_AFT", new TableInfo.Column("D_AFT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("D_PER_DDA", new TableInfo.Column("D_PER_DDA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("D_AMT_DDA", new TableInfo.Column("D_AMT_DDA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TAX_ON_FEE", new TableInfo.Column("TAX_ON_FEE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("CC_SB", new TableInfo.Column("CC_SB", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("RP_UN", new TableInfo.Column("RP_UN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("RP_PWD", new TableInfo.Column("RP_PWD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("RP_GT", new TableInfo.Column("RP_GT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("CC_PDC", new TableInfo.Column("CC_PDC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("CC_PDC_TXT", new TableInfo.Column("CC_PDC_TXT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("CSH_MSG_IN_CRD", new TableInfo.Column("CSH_MSG_IN_CRD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("CRD_MSG_IN_CSH", new TableInfo.Column("CRD_MSG_IN_CSH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_CALCULATOR", new TableInfo.Column("TCD_CALCULATOR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_MSRP", new TableInfo.Column("TCD_MSRP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_MSRP_LABEL", new TableInfo.Column("TCD_MSRP_LABEL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_TDEB_CASH", new TableInfo.Column("TCD_TDEB_CASH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_SAV_MSG", new TableInfo.Column("TCD_SAV_MSG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_SAV_MSG_LABEL", new TableInfo.Column("TCD_SAV_MSG_LABEL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_SKIP_ITEM", new TableInfo.Column("TCD_SKIP_ITEM", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_SD", new TableInfo.Column("TCD_SD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_PIL", new TableInfo.Column("TCD_PIL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("TCD_AET", new TableInfo.Column("TCD_AET", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("ADJUST_PRICE", new TableInfo.Column("ADJUST_PRICE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("PWD_PR_ADJUST_OPTION", new TableInfo.Column("PWD_PR_ADJUST_OPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFee.put("CF_PRPT", new TableInfo.Column("CF_PRPT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFee = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFee = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFee = new TableInfo("Fee", _columnsFee, _foreignKeysFee, _indicesFee);
        final TableInfo _existingFee = TableInfo.read(_db, "Fee");
        if (! _infoFee.equals(_existingFee)) {
          return new RoomOpenHelper.ValidationResult(false, "Fee(com.bellera.app.top.business.models.parameters.Fee).\n"
                  + " Expected:\n" + _infoFee + "\n"
                  + " Found:\n" + _existingFee);
        }
        // Five expected columns for DeviceProfile: the INTEGER key and four nullable TEXT fields.
        final HashMap<String, TableInfo.Column> _columnsDeviceProfile = new HashMap<String, TableInfo.Column>(5);
        _columnsDeviceProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProfile.put("TPN", new TableInfo.Column("TPN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProfile.put("APP_SGN", new TableInfo.Column("APP_SGN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProfile.put("MODEL", new TableInfo.Column("MODEL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProfile.put("BUILD", new TableInfo.Column("BUILD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceProfile = new TableInfo("DeviceProfile", _columnsDeviceProfile, _foreignKeysDeviceProfile, _indicesDeviceProfile);
        final TableInfo _existingDeviceProfile = TableInfo.read(_db, "DeviceProfile");
        if (! _infoDeviceProfile.equals(_existingDeviceProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceProfile(com.bellera.app.top.business.models.parameters.DeviceProfile).\n"
                  + " Expected:\n" + _infoDeviceProfile + "\n"
                  + " Found:\n" + _existingDeviceProfile);
        }
        // Fifteen expected columns for HostConfig, all TEXT except the INTEGER key, so the ports
        // are expected as text. HashMap(15) gives 16 buckets with a threshold of 12, so it resizes
        // once.
        final HashMap<String, TableInfo.Column> _columnsHostConfig = new HashMap<String, TableInfo.Column>(15);
        _columnsHostConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("TXN_URL", new TableInfo.Column("TXN_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("TXN_PORT", new TableInfo.Column("TXN_PORT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("STEAM_URL", new TableInfo.Column("STEAM_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("STEAM_PORT", new TableInfo.Column("STEAM_PORT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("PORTAL_URL", new TableInfo.Column("PORTAL_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("PORTAL_PORT", new TableInfo.Column("PORTAL_PORT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("TXN_IP", new TableInfo.Column("TXN_IP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("STREAM_IP", new TableInfo.Column("STREAM_IP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("PORTAL_IP", new TableInfo.Column("PORTAL_IP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("SENSEPASS_URL", new TableInfo.Column("SENSEPASS_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("SOCKET_SENSEPASS_URL", new TableInfo.Column("SOCKET_SENSEPASS_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("PAGO_URL", new TableInfo.Column("PAGO_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("PAY_URL", new TableInfo.Column("PAY_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHostConfig.put("REWARD_PAY_URL", new TableInfo.Column("REWARD_PAY_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHostConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHostConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHostConfig = new TableInfo("HostConfig", _columnsHostConfig, _foreignKeysHostConfig, _indicesHostConfig);
        final TableInfo _existingHostConfig = TableInfo.read(_db, "HostConfig");
        if (! _infoHostConfig.equals(_existingHostConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "HostConfig(com.bellera.app.top.business.models.parameters.HostConfig).\n"
                  + " Expected:\n" + _infoHostConfig + "\n"
                  + " Found:\n" + _existingHostConfig);
        }
        // Fifteen expected columns for ValueAdd, all nullable TEXT apart from the key. Names such
        // as TAG_LABL and TAG_LABL_OPT are distinct keys, and both must exist in the file.
        final HashMap<String, TableInfo.Column> _columnsValueAdd = new HashMap<String, TableInfo.Column>(15);
        _columnsValueAdd.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("CUS_SURV", new TableInfo.Column("CUS_SURV", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("SUR_Q", new TableInfo.Column("SUR_Q", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_TX", new TableInfo.Column("TAG_TX", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_LABL", new TableInfo.Column("TAG_LABL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_TABLE_ID", new TableInfo.Column("TAG_TABLE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_INVOICE_NO", new TableInfo.Column("TAG_INVOICE_NO", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_LABL_OPT", new TableInfo.Column("TAG_LABL_OPT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_TABLE_OPT", new TableInfo.Column("TAG_TABLE_OPT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_INVOICE_OPT", new TableInfo.Column("TAG_INVOICE_OPT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("SAVE_TAG_EACH_TXN", new TableInfo.Column("SAVE_TAG_EACH_TXN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_LABL_KEY", new TableInfo.Column("TAG_LABL_KEY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_TABLE_KEY", new TableInfo.Column("TAG_TABLE_KEY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("TAG_INVOICE_KEY", new TableInfo.Column("TAG_INVOICE_KEY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsValueAdd.put("SPLIT_OPTION", new TableInfo.Column("SPLIT_OPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysValueAdd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesValueAdd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoValueAdd = new TableInfo("ValueAdd", _columnsValueAdd, _foreignKeysValueAdd, _indicesValueAdd);
        final TableInfo _existingValueAdd = TableInfo.read(_db, "ValueAdd");
        if (! _infoValueAdd.equals(_existingValueAdd)) {
          return new RoomOpenHelper.ValidationResult(false, "ValueAdd(com.bellera.app.top.business.models.parameters.ValueAdd).\n"
                  + " Expected:\n" + _infoValueAdd + "\n"
                  + " Found:\n" + _existingValueAdd);
        }
        // Sixty-five expected columns for Reversal, eighteen of them notNull integers. The keys
        // keep the mixed casing of the statement, such as TxnCode, TxnType and traceNo, because
        // the live names are compared as exact strings. HashMap(65) gives 128 buckets with a
        // 96-entry threshold, so there is no resize.
        final HashMap<String, TableInfo.Column> _columnsReversal = new HashMap<String, TableInfo.Column>(65);
        _columnsReversal.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("sumAmount", new TableInfo.Column("sumAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("invoice", new TableInfo.Column("invoice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("cardMaskPan", new TableInfo.Column("cardMaskPan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("txnId", new TableInfo.Column("txnId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isVoided", new TableInfo.Column("isVoided", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("cardHolderName", new TableInfo.Column("cardHolderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("transactionMode", new TableInfo.Column("transactionMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("signaturePath", new TableInfo.Column("signaturePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("transactionTitle", new TableInfo.Column("transactionTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("responseCode", new TableInfo.Column("responseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("rrnCode", new TableInfo.Column("rrnCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("tipAmount", new TableInfo.Column("tipAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("adjustedTip", new TableInfo.Column("adjustedTip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("feeAmount", new TableInfo.Column("feeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("feeLabel", new TableInfo.Column("feeLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("application_name", new TableInfo.Column("application_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("emv_F55", new TableInfo.Column("emv_F55", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("aid", new TableInfo.Column("aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("tvr", new TableInfo.Column("tvr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("tsi", new TableInfo.Column("tsi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("tc", new TableInfo.Column("tc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("pinMode", new TableInfo.Column("pinMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("txnDateTime", new TableInfo.Column("txnDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isLocalTransaction", new TableInfo.Column("isLocalTransaction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isPreAuthTransaction", new TableInfo.Column("isPreAuthTransaction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isTransactionCompleted", new TableInfo.Column("isTransactionCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isISOTipAdjusted", new TableInfo.Column("isISOTipAdjusted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("tipAdjustTxnStatus", new TableInfo.Column("tipAdjustTxnStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("localResponse", new TableInfo.Column("localResponse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isTransactionUploaded", new TableInfo.Column("isTransactionUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("phNo", new TableInfo.Column("phNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("emailId", new TableInfo.Column("emailId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("retryCount", new TableInfo.Column("retryCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("CashAdvanceAmnt", new TableInfo.Column("CashAdvanceAmnt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TxnCode starts with a capital letter here, while Transaction and LastTxnTable use
        // txnCode.
        _columnsReversal.put("TxnCode", new TableInfo.Column("TxnCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("TxnType", new TableInfo.Column("TxnType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("traceNo", new TableInfo.Column("traceNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("localTax", new TableInfo.Column("localTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("stateTax", new TableInfo.Column("stateTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("discValue", new TableInfo.Column("discValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("discLabel", new TableInfo.Column("discLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("baseFee", new TableInfo.Column("baseFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("tipFee", new TableInfo.Column("tipFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("localTaxFee", new TableInfo.Column("localTaxFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("stateTaxFee", new TableInfo.Column("stateTaxFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isGiftMode", new TableInfo.Column("isGiftMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("profileId", new TableInfo.Column("profileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("iss_id", new TableInfo.Column("iss_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("iss_identifier", new TableInfo.Column("iss_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("iss_mid", new TableInfo.Column("iss_mid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("clerk_id", new TableInfo.Column("clerk_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("clerk_key", new TableInfo.Column("clerk_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("iss_username", new TableInfo.Column("iss_username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("iss_userpwd", new TableInfo.Column("iss_userpwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("iss_location", new TableInfo.Column("iss_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("partialApprovalVoid", new TableInfo.Column("partialApprovalVoid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("batchNo", new TableInfo.Column("batchNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("success", new TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReversal.put("allowTipAdjust", new TableInfo.Column("allowTipAdjust", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReversal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReversal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReversal = new TableInfo("Reversal", _columnsReversal, _foreignKeysReversal, _indicesReversal);
        final TableInfo _existingReversal = TableInfo.read(_db, "Reversal");
        if (! _infoReversal.equals(_existingReversal)) {
          return new RoomOpenHelper.ValidationResult(false, "Reversal(com.bellera.app.top.business.models.Reversal).\n"
                  + " Expected:\n" + _infoReversal + "\n"
                  + " Found:\n" + _existingReversal);
        }
        // Five expected columns for MyPreference. The key is id at position 1 even though the
        // CREATE statement uses a separate PRIMARY KEY clause, since both forms read back the same
        // way.
        final HashMap<String, TableInfo.Column> _columnsMyPreference = new HashMap<String, TableInfo.Column>(5);
        _columnsMyPreference.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false for an INTEGER column: one of the few nullable integers in this schema,
        // matching the plain INTEGER in the CREATE statement.
        _columnsMyPreference.put("keyboardBeep", new TableInfo.Column("keyboardBeep", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyPreference.put("transactionBeep", new TableInfo.Column("transactionBeep", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyPreference.put("Menu Password", new TableInfo.Column("Menu Password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyPreference.put("Menu Password Reset", new TableInfo.Column("Menu Password Reset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyPreference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyPreference = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyPreference = new TableInfo("MyPreference", _columnsMyPreference, _foreignKeysMyPreference, _indicesMyPreference);
        final TableInfo _existingMyPreference = TableInfo.read(_db, "MyPreference");
        if (! _infoMyPreference.equals(_existingMyPreference)) {
          return new RoomOpenHelper.ValidationResult(false, "MyPreference(com.bellera.app.top.business.models.MyPreference).\n"
                  + " Expected:\n" + _infoMyPreference + "\n"
                  + " Found:\n" + _existingMyPreference);
        }
        // Two expected columns for BatchNumber: the key and a nullable batchNumber.
        final HashMap<String, TableInfo.Column> _columnsBatchNumber = new HashMap<String, TableInfo.Column>(2);
        _columnsBatchNumber.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatchNumber = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatchNumber = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBatchNumber = new TableInfo("BatchNumber", _columnsBatchNumber, _foreignKeysBatchNumber, _indicesBatchNumber);
        final TableInfo _existingBatchNumber = TableInfo.read(_db, "BatchNumber");
        if (! _infoBatchNumber.equals(_existingBatchNumber)) {
          return new RoomOpenHelper.ValidationResult(false, "BatchNumber(com.bellera.app.top.business.models.BatchNumber).\n"
                  + " Expected:\n" + _infoBatchNumber + "\n"
                  + " Found:\n" + _existingBatchNumber);
        }
        // Three expected columns for Alltransactioninvoice. traceNum must read back as a notNull
        // INTEGER and invoice as nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsAlltransactioninvoice = new HashMap<String, TableInfo.Column>(3);
        _columnsAlltransactioninvoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlltransactioninvoice.put("invoice", new TableInfo.Column("invoice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlltransactioninvoice.put("traceNum", new TableInfo.Column("traceNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlltransactioninvoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlltransactioninvoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlltransactioninvoice = new TableInfo("Alltransactioninvoice", _columnsAlltransactioninvoice, _foreignKeysAlltransactioninvoice, _indicesAlltransactioninvoice);
        final TableInfo _existingAlltransactioninvoice = TableInfo.read(_db, "Alltransactioninvoice");
        if (! _infoAlltransactioninvoice.equals(_existingAlltransactioninvoice)) {
          return new RoomOpenHelper.ValidationResult(false, "Alltransactioninvoice(com.bellera.app.top.business.models.Alltransactioninvoice).\n"
                  + " Expected:\n" + _infoAlltransactioninvoice + "\n"
                  + " Found:\n" + _existingAlltransactioninvoice);
        }
        // Eleven expected columns for AutoSettlementInfo. Fired keeps its capital F, and
        // retryCount is a notNull INTEGER here although it is TEXT in the transaction tables.
        final HashMap<String, TableInfo.Column> _columnsAutoSettlementInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsAutoSettlementInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("taskHour", new TableInfo.Column("taskHour", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("taskMint", new TableInfo.Column("taskMint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("taskSec", new TableInfo.Column("taskSec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("isScheduled", new TableInfo.Column("isScheduled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("readyToFire", new TableInfo.Column("readyToFire", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("Fired", new TableInfo.Column("Fired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("retryMint", new TableInfo.Column("retryMint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSettlementInfo.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoSettlementInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoSettlementInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutoSettlementInfo = new TableInfo("AutoSettlementInfo", _columnsAutoSettlementInfo, _foreignKeysAutoSettlementInfo, _indicesAutoSettlementInfo);
        final TableInfo _existingAutoSettlementInfo = TableInfo.read(_db, "AutoSettlementInfo");
        if (! _infoAutoSettlementInfo.equals(_existingAutoSettlementInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "AutoSettlementInfo(com.bellera.app.top.business.models.AutoSettlementInfo).\n"
                  + " Expected:\n" + _infoAutoSettlementInfo + "\n"
                  + " Found:\n" + _existingAutoSettlementInfo);
        }
        // Thirty-eight expected columns for Integration, where only PAGO_ASSET is notNull besides
        // the key. HashMap(38) gives 64 buckets with a threshold of 48, so there is no resize.
        final HashMap<String, TableInfo.Column> _columnsIntegration = new HashMap<String, TableInfo.Column>(38);
        _columnsIntegration.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("TYP_INTG", new TableInfo.Column("TYP_INTG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SPIN_MODE", new TableInfo.Column("SPIN_MODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SPIN_BY_PASS", new TableInfo.Column("SPIN_BY_PASS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("REG_ID", new TableInfo.Column("REG_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SPIN_AUTH", new TableInfo.Column("SPIN_AUTH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SEN_PASS", new TableInfo.Column("SEN_PASS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SEN_PASS_TYP", new TableInfo.Column("SEN_PASS_TYP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SENS_ID", new TableInfo.Column("SENS_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SENS_PIN", new TableInfo.Column("SENS_PIN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SENS_APIKY", new TableInfo.Column("SENS_APIKY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SENS_TAG", new TableInfo.Column("SENS_TAG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("CLNT_ID", new TableInfo.Column("CLNT_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("CLNT_SERT_ID", new TableInfo.Column("CLNT_SERT_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("MRCHNT_ID", new TableInfo.Column("MRCHNT_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("BRNCH_ID", new TableInfo.Column("BRNCH_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SPIN_PROXY_URL", new TableInfo.Column("SPIN_PROXY_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SPIN_PROXY_PORT", new TableInfo.Column("SPIN_PROXY_PORT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SPIN_PROXY_HB", new TableInfo.Column("SPIN_PROXY_HB", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_TYP", new TableInfo.Column("GIFT_HOST_TYP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST", new TableInfo.Column("GIFT_HOST", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_TID", new TableInfo.Column("GIFT_HOST_TID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_CLIENT_KEY", new TableInfo.Column("GIFT_HOST_CLIENT_KEY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_ID", new TableInfo.Column("GIFT_HOST_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_MID", new TableInfo.Column("GIFT_HOST_MID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_UN", new TableInfo.Column("GIFT_HOST_UN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_PW", new TableInfo.Column("GIFT_HOST_PW", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("GIFT_HOST_LC", new TableInfo.Column("GIFT_HOST_LC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("CRYPTO_PAGO", new TableInfo.Column("CRYPTO_PAGO", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("PAGO_TYP", new TableInfo.Column("PAGO_TYP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("PAGO_POS_ID", new TableInfo.Column("PAGO_POS_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("PAGO_MRCHNT_ID", new TableInfo.Column("PAGO_MRCHNT_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("PAGO_STORE_ID", new TableInfo.Column("PAGO_STORE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only notNull INTEGER value column in Integration; declaring it as TEXT or nullable
        // in the file fails validation.
        _columnsIntegration.put("PAGO_ASSET", new TableInfo.Column("PAGO_ASSET", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("PAGO_API_KEY", new TableInfo.Column("PAGO_API_KEY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("AUTH_TOKEN", new TableInfo.Column("AUTH_TOKEN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("QR_CODE", new TableInfo.Column("QR_CODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIntegration.put("SENSE_PASS_TIMEOUT", new TableInfo.Column("SENSE_PASS_TIMEOUT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntegration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntegration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIntegration = new TableInfo("Integration", _columnsIntegration, _foreignKeysIntegration, _indicesIntegration);
        final TableInfo _existingIntegration = TableInfo.read(_db, "Integration");
        if (! _infoIntegration.equals(_existingIntegration)) {
          return new RoomOpenHelper.ValidationResult(false, "Integration(com.bellera.app.top.business.models.Integration).\n"
                  + " Expected:\n" + _infoIntegration + "\n"
                  + " Found:\n" + _existingIntegration);
        }
        // Four expected columns for AsosLogs: the key and three nullable TEXT fields.
        final HashMap<String, TableInfo.Column> _columnsAsosLogs = new HashMap<String, TableInfo.Column>(4);
        _columnsAsosLogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsosLogs.put("eventType", new TableInfo.Column("eventType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsosLogs.put("networkDownTime", new TableInfo.Column("networkDownTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAsosLogs.put("logInfo", new TableInfo.Column("logInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAsosLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAsosLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAsosLogs = new TableInfo("AsosLogs", _columnsAsosLogs, _foreignKeysAsosLogs, _indicesAsosLogs);
        final TableInfo _existingAsosLogs = TableInfo.read(_db, "AsosLogs");
        if (! _infoAsosLogs.equals(_existingAsosLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "AsosLogs(com.bellera.app.top.business.models.AsosLogs).\n"
                  + " Expected:\n" + _infoAsosLogs + "\n"
                  + " Found:\n" + _existingAsosLogs);
        }
        // Forty-five expected columns for LastTxnTable, five of them notNull integer flags and
        // every other value column nullable. HashMap(45) gives 64 buckets with a threshold of 48,
        // so there is no resize.
        final HashMap<String, TableInfo.Column> _columnsLastTxnTable = new HashMap<String, TableInfo.Column>(45);
        _columnsLastTxnTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("sumAmount", new TableInfo.Column("sumAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("invoice", new TableInfo.Column("invoice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("tipAmount", new TableInfo.Column("tipAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("adjustedTip", new TableInfo.Column("adjustedTip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("CashAdvanceAmnt", new TableInfo.Column("CashAdvanceAmnt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("feeAmount", new TableInfo.Column("feeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Capital D, matching LastTxnTable's own CREATE statement rather than the lower-case
        // discount of Transaction and WalletTransaction.
        _columnsLastTxnTable.put("Discount", new TableInfo.Column("Discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("feeLabel", new TableInfo.Column("feeLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("cardMaskPan", new TableInfo.Column("cardMaskPan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("cardHolderName", new TableInfo.Column("cardHolderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("txnCode", new TableInfo.Column("txnCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("txnId", new TableInfo.Column("txnId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("isVoided", new TableInfo.Column("isVoided", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("transactionMode", new TableInfo.Column("transactionMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("signaturePath", new TableInfo.Column("signaturePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("transactionTitle", new TableInfo.Column("transactionTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("responseCode", new TableInfo.Column("responseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("rrnCode", new TableInfo.Column("rrnCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("application_name", new TableInfo.Column("application_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("emv_F55", new TableInfo.Column("emv_F55", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("aid", new TableInfo.Column("aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("tvr", new TableInfo.Column("tvr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("tsi", new TableInfo.Column("tsi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("tc", new TableInfo.Column("tc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("pinMode", new TableInfo.Column("pinMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("txnDateTime", new TableInfo.Column("txnDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("isLocalTransaction", new TableInfo.Column("isLocalTransaction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("appCode", new TableInfo.Column("appCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("spinRefId", new TableInfo.Column("spinRefId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("host_txn_id", new TableInfo.Column("host_txn_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("feeMode", new TableInfo.Column("feeMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("customFee", new TableInfo.Column("customFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("surCharge", new TableInfo.Column("surCharge", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("DTI", new TableInfo.Column("DTI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("surveyQuest", new TableInfo.Column("surveyQuest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("surveyAns", new TableInfo.Column("surveyAns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("displayMsg", new TableInfo.Column("displayMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("isTransactionCompleted", new TableInfo.Column("isTransactionCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("approvedAmnt", new TableInfo.Column("approvedAmnt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastTxnTable.put("HCN", new TableInfo.Column("HCN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastTxnTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastTxnTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastTxnTable = new TableInfo("LastTxnTable", _columnsLastTxnTable, _foreignKeysLastTxnTable, _indicesLastTxnTable);
        final TableInfo _existingLastTxnTable = TableInfo.read(_db, "LastTxnTable");
        if (! _infoLastTxnTable.equals(_existingLastTxnTable)) {
          return new RoomOpenHelper.ValidationResult(false, "LastTxnTable(com.bellera.app.top.business.models.LastTxnTable).\n"
                  + " Expected:\n" + _infoLastTxnTable + "\n"
                  + " Found:\n" + _existingLastTxnTable);
        }
        // Sixty-five expected columns for WalletTransaction, nine of them notNull integers. The
        // capitalised keys TxAmountFee, TipAmountFee, LTaxFee and GTaxFee must match the live
        // names exactly.
        final HashMap<String, TableInfo.Column> _columnsWalletTransaction = new HashMap<String, TableInfo.Column>(65);
        _columnsWalletTransaction.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("sumAmount", new TableInfo.Column("sumAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("credit_msg", new TableInfo.Column("credit_msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("invoice", new TableInfo.Column("invoice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("txnData", new TableInfo.Column("txnData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("isVoided", new TableInfo.Column("isVoided", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("transactionTitle", new TableInfo.Column("transactionTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("responseCode", new TableInfo.Column("responseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tipAmount", new TableInfo.Column("tipAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("feeAmount", new TableInfo.Column("feeAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("feeLabel", new TableInfo.Column("feeLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("walletTxnData", new TableInfo.Column("walletTxnData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("txnDateTime", new TableInfo.Column("txnDateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("isTransactionUploaded", new TableInfo.Column("isTransactionUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("phNo", new TableInfo.Column("phNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("retryCount", new TableInfo.Column("retryCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("txnStartTimeInMillis", new TableInfo.Column("txnStartTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("txnEndTimeInMillis", new TableInfo.Column("txnEndTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tagLabel", new TableInfo.Column("tagLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tagValue", new TableInfo.Column("tagValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tagLabel2", new TableInfo.Column("tagLabel2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tagValue2", new TableInfo.Column("tagValue2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tagLabel3", new TableInfo.Column("tagLabel3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tagValue3", new TableInfo.Column("tagValue3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("spinRefId", new TableInfo.Column("spinRefId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("networkMode", new TableInfo.Column("networkMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("surveyQuest", new TableInfo.Column("surveyQuest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("surveyAns", new TableInfo.Column("surveyAns", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("localTax", new TableInfo.Column("localTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("stateTax", new TableInfo.Column("stateTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("localTaxLabel", new TableInfo.Column("localTaxLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("stateTaxLabel", new TableInfo.Column("stateTaxLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("txnConfirmationId", new TableInfo.Column("txnConfirmationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("walletMode", new TableInfo.Column("walletMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("walletPaymentMethod", new TableInfo.Column("walletPaymentMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("walletTransactionNumber", new TableInfo.Column("walletTransactionNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("discount", new TableInfo.Column("discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("discountLabel", new TableInfo.Column("discountLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("tpn", new TableInfo.Column("tpn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("transactionType", new TableInfo.Column("transactionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("pinpad", new TableInfo.Column("pinpad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("spin", new TableInfo.Column("spin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("sourceType", new TableInfo.Column("sourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("destType", new TableInfo.Column("destType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("txnIntegMode", new TableInfo.Column("txnIntegMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("pagoWalletFlashMessage", new TableInfo.Column("pagoWalletFlashMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("pagoConfirmationCode", new TableInfo.Column("pagoConfirmationCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("pagoMerchantTransactionId", new TableInfo.Column("pagoMerchantTransactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("pagoCommittedTransactionId", new TableInfo.Column("pagoCommittedTransactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("saveMsgLabel", new TableInfo.Column("saveMsgLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("msrpLabel", new TableInfo.Column("msrpLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("msrpAmount", new TableInfo.Column("msrpAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("feeType", new TableInfo.Column("feeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("TxAmountFee", new TableInfo.Column("TxAmountFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("TipAmountFee", new TableInfo.Column("TipAmountFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("LTaxFee", new TableInfo.Column("LTaxFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("GTaxFee", new TableInfo.Column("GTaxFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("itemsList", new TableInfo.Column("itemsList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("itemsListTotalData", new TableInfo.Column("itemsListTotalData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("cashDiscountValue", new TableInfo.Column("cashDiscountValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWalletTransaction.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWalletTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWalletTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWalletTransaction = new TableInfo("WalletTransaction", _columnsWalletTransaction, _foreignKeysWalletTransaction, _indicesWalletTransaction);
        final TableInfo _existingWalletTransaction = TableInfo.read(_db, "WalletTransaction");
        if (! _infoWalletTransaction.equals(_existingWalletTransaction)) {
          return new RoomOpenHelper.ValidationResult(false, "WalletTransaction(com.bellera.app.top.business.models.WalletTransaction).\n"
                  + " Expected:\n" + _infoWalletTransaction + "\n"
                  + " Found:\n" + _existingWalletTransaction);
        }
        // Three expected columns for ParamInfo. paramData and paramCheckSum are both nullable
        // TEXT, so the schema allows a row holding only one of them.
        final HashMap<String, TableInfo.Column> _columnsParamInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsParamInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParamInfo.put("paramData", new TableInfo.Column("paramData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParamInfo.put("paramCheckSum", new TableInfo.Column("paramCheckSum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParamInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParamInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParamInfo = new TableInfo("ParamInfo", _columnsParamInfo, _foreignKeysParamInfo, _indicesParamInfo);
        final TableInfo _existingParamInfo = TableInfo.read(_db, "ParamInfo");
        if (! _infoParamInfo.equals(_existingParamInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ParamInfo(com.bellera.app.top.business.models.ParamInfo).\n"
                  + " Expected:\n" + _infoParamInfo + "\n"
                  + " Found:\n" + _existingParamInfo);
        }
        // Thirty-four expected columns for ScreenTimer, fourteen of them notNull INTEGER. A timer
        // column found as TEXT in the file differs in type affinity and fails the table.
        // HashMap(34) gives 64 buckets with a threshold of 48.
        final HashMap<String, TableInfo.Column> _columnsScreenTimer = new HashMap<String, TableInfo.Column>(34);
        _columnsScreenTimer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("IDLE_SCREEN_TIMER", new TableInfo.Column("IDLE_SCREEN_TIMER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("COMMNICATION_TIME_OUT", new TableInfo.Column("COMMNICATION_TIME_OUT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("TRANSACTION_TIME_OUT", new TableInfo.Column("TRANSACTION_TIME_OUT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("POPUP_TIME_OUT", new TableInfo.Column("POPUP_TIME_OUT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("SLEEP_TIME", new TableInfo.Column("SLEEP_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("APP_DOWNLOAD_TIMER", new TableInfo.Column("APP_DOWNLOAD_TIMER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("CARD_SCREEN_TIMER", new TableInfo.Column("CARD_SCREEN_TIMER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("RKL_GROUP_SL", new TableInfo.Column("RKL_GROUP_SL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("STTL_TME_OT", new TableInfo.Column("STTL_TME_OT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("AUTO_RKL", new TableInfo.Column("AUTO_RKL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("RKL_TYP", new TableInfo.Column("RKL_TYP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("RKL_GROUP_SL_TYP", new TableInfo.Column("RKL_GROUP_SL_TYP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("RKL_GROUP_SL_TXT", new TableInfo.Column("RKL_GROUP_SL_TXT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("SOS_TYP", new TableInfo.Column("SOS_TYP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("GPRS_APP_DW", new TableInfo.Column("GPRS_APP_DW", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("CUST_LOGO", new TableInfo.Column("CUST_LOGO", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("LOGO_URL", new TableInfo.Column("LOGO_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("DEFAULT_TIMEZONE", new TableInfo.Column("DEFAULT_TIMEZONE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("TIMEZONE", new TableInfo.Column("TIMEZONE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("PAP_RCPT_TITL", new TableInfo.Column("PAP_RCPT_TITL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("PAP_RCPT_MSG", new TableInfo.Column("PAP_RCPT_MSG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("PAP_RCPT_URL", new TableInfo.Column("PAP_RCPT_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("PROMO_ID", new TableInfo.Column("PROMO_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("P_PROMO_ID", new TableInfo.Column("P_PROMO_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("FWU", new TableInfo.Column("FWU", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("FW_NAME", new TableInfo.Column("FW_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("FW_CON_TIMER", new TableInfo.Column("FW_CON_TIMER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("FW_WI_TIMOUT", new TableInfo.Column("FW_WI_TIMOUT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("FW_GPRS_TIMOUT", new TableInfo.Column("FW_GPRS_TIMOUT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("FW_AC_TIMOUT", new TableInfo.Column("FW_AC_TIMOUT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("FW_SOURCE_NAME", new TableInfo.Column("FW_SOURCE_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("QR_TME_OT", new TableInfo.Column("QR_TME_OT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenTimer.put("MPASS_SET", new TableInfo.Column("MPASS_SET", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScreenTimer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScreenTimer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScreenTimer = new TableInfo("ScreenTimer", _columnsScreenTimer, _foreignKeysScreenTimer, _indicesScreenTimer);
        final TableInfo _existingScreenTimer = TableInfo.read(_db, "ScreenTimer");
        if (! _infoScreenTimer.equals(_existingScreenTimer)) {
          return new RoomOpenHelper.ValidationResult(false, "ScreenTimer(com.bellera.app.top.business.models.parameters.ScreenTimer).\n"
                  + " Expected:\n" + _infoScreenTimer + "\n"
                  + " Found:\n" + _existingScreenTimer);
        }
        // Thirty expected columns for Misc, all nullable TEXT except the key. USER_NAME and
        // PASSWORD here are checked only against Misc, separately from the same names in APNData.
        final HashMap<String, TableInfo.Column> _columnsMisc = new HashMap<String, TableInfo.Column>(30);
        _columnsMisc.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("SC_IDL_TIMER", new TableInfo.Column("SC_IDL_TIMER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("COM_TIMOUT", new TableInfo.Column("COM_TIMOUT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("TRW_TIME", new TableInfo.Column("TRW_TIME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("WARN_MSG", new TableInfo.Column("WARN_MSG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("DSL_TIMER", new TableInfo.Column("DSL_TIMER", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CTX_LT", new TableInfo.Column("CTX_LT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("C_NON_DCE_LT", new TableInfo.Column("C_NON_DCE_LT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CDCE_LT", new TableInfo.Column("CDCE_LT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("FALL_BCK", new TableInfo.Column("FALL_BCK", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("FAL_CNT", new TableInfo.Column("FAL_CNT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("PIN_BYPS_CR", new TableInfo.Column("PIN_BYPS_CR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CNTRY_CDE", new TableInfo.Column("CNTRY_CDE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CRNCY_CDE", new TableInfo.Column("CRNCY_CDE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CRNCY_EXP", new TableInfo.Column("CRNCY_EXP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CAPK", new TableInfo.Column("CAPK", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("AUT_AID_SEL", new TableInfo.Column("AUT_AID_SEL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("AUT_AID_SEL_US_DEBIT", new TableInfo.Column("AUT_AID_SEL_US_DEBIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("TERMINAL_CAPABILITY", new TableInfo.Column("TERMINAL_CAPABILITY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("KERNAL_CONFIG", new TableInfo.Column("KERNAL_CONFIG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CVM_CAP_CVM_REQ", new TableInfo.Column("CVM_CAP_CVM_REQ", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("CVM_CAP_NO_CVM_REQ", new TableInfo.Column("CVM_CAP_NO_CVM_REQ", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("TAC_DENIAL", new TableInfo.Column("TAC_DENIAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("TAC_DEFAULT", new TableInfo.Column("TAC_DEFAULT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("TAC_ONLINE", new TableInfo.Column("TAC_ONLINE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("DRL", new TableInfo.Column("DRL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("DRL_LIMIT", new TableInfo.Column("DRL_LIMIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("PROCESSOR", new TableInfo.Column("PROCESSOR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("USER_NAME", new TableInfo.Column("USER_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMisc.put("PASSWORD", new TableInfo.Column("PASSWORD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMisc = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMisc = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMisc = new TableInfo("Misc", _columnsMisc, _foreignKeysMisc, _indicesMisc);
        final TableInfo _existingMisc = TableInfo.read(_db, "Misc");
        if (! _infoMisc.equals(_existingMisc)) {
          return new RoomOpenHelper.ValidationResult(false, "Misc(com.bellera.app.top.business.models.Misc).\n"
                  + " Expected:\n" + _infoMisc + "\n"
                  + " Found:\n" + _existingMisc);
        }
        // Ten expected columns for AppTrack. Every value column is nullable TEXT, including the
        // two date-time strings and status.
        final HashMap<String, TableInfo.Column> _columnsAppTrack = new HashMap<String, TableInfo.Column>(10);
        _columnsAppTrack.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("logId", new TableInfo.Column("logId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("eventType", new TableInfo.Column("eventType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("flowLogs", new TableInfo.Column("flowLogs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("systemLogs", new TableInfo.Column("systemLogs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("logCat", new TableInfo.Column("logCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("createdDateAndTime", new TableInfo.Column("createdDateAndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("updatedDateAndTime", new TableInfo.Column("updatedDateAndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppTrack.put("txnId", new TableInfo.Column("txnId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppTrack = new TableInfo("AppTrack", _columnsAppTrack, _foreignKeysAppTrack, _indicesAppTrack);
        final TableInfo _existingAppTrack = TableInfo.read(_db, "AppTrack");
        if (! _infoAppTrack.equals(_existingAppTrack)) {
          return new RoomOpenHelper.ValidationResult(false, "AppTrack(com.bellera.app.top.business.models.AppTrack).\n"
                  + " Expected:\n" + _infoAppTrack + "\n"
                  + " Found:\n" + _existingAppTrack);
        }
        // Three expected columns for WizarEmvParam. credit_init and debit_init are notNull
        // INTEGER, and the key is supplied with the row yet still reads back at position 1.
        final HashMap<String, TableInfo.Column> _columnsWizarEmvParam = new HashMap<String, TableInfo.Column>(3);
        _columnsWizarEmvParam.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWizarEmvParam.put("credit_init", new TableInfo.Column("credit_init", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWizarEmvParam.put("debit_init", new TableInfo.Column("debit_init", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWizarEmvParam = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWizarEmvParam = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWizarEmvParam = new TableInfo("WizarEmvParam", _columnsWizarEmvParam, _foreignKeysWizarEmvParam, _indicesWizarEmvParam);
        final TableInfo _existingWizarEmvParam = TableInfo.read(_db, "WizarEmvParam");
        if (! _infoWizarEmvParam.equals(_existingWizarEmvParam)) {
          return new RoomOpenHelper.ValidationResult(false, "WizarEmvParam(com.bellera.app.top.business.models.WizarEmvParam).\n"
                  + " Expected:\n" + _infoWizarEmvParam + "\n"
                  + " Found:\n" + _existingWizarEmvParam);
        }
        // Two expected columns for TrancNum: the AUTOINCREMENT key and a notNull INTEGER traceNum.
        final HashMap<String, TableInfo.Column> _columnsTrancNum = new HashMap<String, TableInfo.Column>(2);
        _columnsTrancNum.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrancNum.put("traceNum", new TableInfo.Column("traceNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrancNum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrancNum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrancNum = new TableInfo("TrancNum", _columnsTrancNum, _foreignKeysTrancNum, _indicesTrancNum);
        final TableInfo _existingTrancNum = TableInfo.read(_db, "TrancNum");
        if (! _infoTrancNum.equals(_existingTrancNum)) {
          return new RoomOpenHelper.ValidationResult(false, "TrancNum(com.bellera.app.top.business.models.TrancNum).\n"
                  + " Expected:\n" + _infoTrancNum + "\n"
                  + " Found:\n" + _existingTrancNum);
        }
        // Thirty-seven expected columns for PreSaleTicket. isPreSale and isSendPaymentLink are
        // notNull, and mobileNumber and mobileNo are separate keys that must both be present.
        final HashMap<String, TableInfo.Column> _columnsPreSaleTicket = new HashMap<String, TableInfo.Column>(37);
        _columnsPreSaleTicket.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("merchantId", new TableInfo.Column("merchantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("transactionId", new TableInfo.Column("transactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tpn", new TableInfo.Column("tpn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("refCode", new TableInfo.Column("refCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tagLabel1", new TableInfo.Column("tagLabel1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tagLabel2", new TableInfo.Column("tagLabel2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tagLabel3", new TableInfo.Column("tagLabel3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tagValue1", new TableInfo.Column("tagValue1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tagValue2", new TableInfo.Column("tagValue2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tagValue3", new TableInfo.Column("tagValue3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("txnTittle", new TableInfo.Column("txnTittle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("responseCode", new TableInfo.Column("responseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("responseMessage", new TableInfo.Column("responseMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("errResponseCode", new TableInfo.Column("errResponseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("errResponseMessage", new TableInfo.Column("errResponseMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("transactionReferenceId", new TableInfo.Column("transactionReferenceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER with notNull false, unlike most integers here; if the file had it as NOT NULL,
        // this table would fail validation.
        _columnsPreSaleTicket.put("transactionType", new TableInfo.Column("transactionType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("transactionNumber", new TableInfo.Column("transactionNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("cardLast4Digit", new TableInfo.Column("cardLast4Digit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("tips", new TableInfo.Column("tips", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("customFee", new TableInfo.Column("customFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("localTax", new TableInfo.Column("localTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("stateTax", new TableInfo.Column("stateTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("totalAmount", new TableInfo.Column("totalAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("responseApprovalCode", new TableInfo.Column("responseApprovalCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("rrn", new TableInfo.Column("rrn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("mobileNumber", new TableInfo.Column("mobileNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("emailID", new TableInfo.Column("emailID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("isPreSale", new TableInfo.Column("isPreSale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("isSendPaymentLink", new TableInfo.Column("isSendPaymentLink", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreSaleTicket.put("mobileNo", new TableInfo.Column("mobileNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreSaleTicket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreSaleTicket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPreSaleTicket = new TableInfo("PreSaleTicket", _columnsPreSaleTicket, _foreignKeysPreSaleTicket, _indicesPreSaleTicket);
        final TableInfo _existingPreSaleTicket = TableInfo.read(_db, "PreSaleTicket");
        if (! _infoPreSaleTicket.equals(_existingPreSaleTicket)) {
          return new RoomOpenHelper.ValidationResult(false, "PreSaleTicket(com.bellera.app.top.business.models.PreSaleTicket).\n"
                  + " Expected:\n" + _infoPreSaleTicket + "\n"
                  + " Found:\n" + _existingPreSaleTicket);
        }
        // Four expected columns for TxnSendSos, all value columns nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsTxnSendSos = new HashMap<String, TableInfo.Column>(4);
        _columnsTxnSendSos.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTxnSendSos.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTxnSendSos.put("txnId", new TableInfo.Column("txnId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTxnSendSos.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTxnSendSos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTxnSendSos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTxnSendSos = new TableInfo("TxnSendSos", _columnsTxnSendSos, _foreignKeysTxnSendSos, _indicesTxnSendSos);
        final TableInfo _existingTxnSendSos = TableInfo.read(_db, "TxnSendSos");
        if (! _infoTxnSendSos.equals(_existingTxnSendSos)) {
          return new RoomOpenHelper.ValidationResult(false, "TxnSendSos(com.bellera.app.top.business.models.TxnSendSos).\n"
                  + " Expected:\n" + _infoTxnSendSos + "\n"
                  + " Found:\n" + _existingTxnSendSos);
        }
        // Three expected columns for ReprintReceipt: isReprintReceipt is a notNull INTEGER and
        // txnId is nullable TEXT. The failure message names the entity class from the uilayer
        // package.
        final HashMap<String, TableInfo.Column> _columnsReprintReceipt = new HashMap<String, TableInfo.Column>(3);
        _columnsReprintReceipt.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReprintReceipt.put("isReprintReceipt", new TableInfo.Column("isReprintReceipt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReprintReceipt.put("txnId", new TableInfo.Column("txnId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReprintReceipt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReprintReceipt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReprintReceipt = new TableInfo("ReprintReceipt", _columnsReprintReceipt, _foreignKeysReprintReceipt, _indicesReprintReceipt);
        final TableInfo _existingReprintReceipt = TableInfo.read(_db, "ReprintReceipt");
        if (! _infoReprintReceipt.equals(_existingReprintReceipt)) {
          return new RoomOpenHelper.ValidationResult(false, "ReprintReceipt(com.bellera.app.top.uilayer.ReprintReceipt).\n"
                  + " Expected:\n" + _infoReprintReceipt + "\n"
                  + " Found:\n" + _existingReprintReceipt);
        }
        // Two expected columns for SyncDateTime: the key and a notNull INTEGER scheduleTime.
        final HashMap<String, TableInfo.Column> _columnsSyncDateTime = new HashMap<String, TableInfo.Column>(2);
        _columnsSyncDateTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncDateTime.put("scheduleTime", new TableInfo.Column("scheduleTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncDateTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncDateTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncDateTime = new TableInfo("SyncDateTime", _columnsSyncDateTime, _foreignKeysSyncDateTime, _indicesSyncDateTime);
        final TableInfo _existingSyncDateTime = TableInfo.read(_db, "SyncDateTime");
        if (! _infoSyncDateTime.equals(_existingSyncDateTime)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncDateTime(com.bellera.app.top.business.models.SyncDateTime).\n"
                  + " Expected:\n" + _infoSyncDateTime + "\n"
                  + " Found:\n" + _existingSyncDateTime);
        }
        // Twenty-two expected columns for AidTable, all nullable TEXT besides the key.
        // KERNAL_CONFIG also appears in Misc, but each table is checked on its own. HashMap(22)
        // gives 32 buckets with a threshold of 24, so there is no resize.
        final HashMap<String, TableInfo.Column> _columnsAidTable = new HashMap<String, TableInfo.Column>(22);
        _columnsAidTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("AID", new TableInfo.Column("AID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("VERSION", new TableInfo.Column("VERSION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("DDOL", new TableInfo.Column("DDOL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("TDOL", new TableInfo.Column("TDOL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("TAC_C_DENIAL", new TableInfo.Column("TAC_C_DENIAL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("TAC_C_ONLINE", new TableInfo.Column("TAC_C_ONLINE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("TAC_C_DEFAULT", new TableInfo.Column("TAC_C_DEFAULT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("TER_CAP", new TableInfo.Column("TER_CAP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("ADD_TER_CAP", new TableInfo.Column("ADD_TER_CAP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("TH_HOLD", new TableInfo.Column("TH_HOLD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("T_PERCEN", new TableInfo.Column("T_PERCEN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("M_T_PERCEN", new TableInfo.Column("M_T_PERCEN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("F_LIMIT", new TableInfo.Column("F_LIMIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("C_F_LIMI", new TableInfo.Column("C_F_LIMI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("CVM_LIMIT", new TableInfo.Column("CVM_LIMIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("C_TXN_LIMIT", new TableInfo.Column("C_TXN_LIMIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("D_TXN_LIMIT", new TableInfo.Column("D_TXN_LIMIT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("KERNAL_CONFIG", new TableInfo.Column("KERNAL_CONFIG", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("TER_RISK", new TableInfo.Column("TER_RISK", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("CVM_CAPABILITIES", new TableInfo.Column("CVM_CAPABILITIES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAidTable.put("NO_CVM_CAPABILITIES", new TableInfo.Column("NO_CVM_CAPABILITIES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAidTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAidTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAidTable = new TableInfo("AidTable", _columnsAidTable, _foreignKeysAidTable, _indicesAidTable);
        final TableInfo _existingAidTable = TableInfo.read(_db, "AidTable");
        if (! _infoAidTable.equals(_existingAidTable)) {
          return new RoomOpenHelper.ValidationResult(false, "AidTable(com.bellera.app.top.business.models.AidTable).\n"
                  + " Expected:\n" + _infoAidTable + "\n"
                  + " Found:\n" + _existingAidTable);
        }
        // Fourteen expected columns for TerminalConfig, all nullable TEXT besides the key.
        // HashMap(14) gives 16 buckets with a threshold of 12, so it resizes once.
        final HashMap<String, TableInfo.Column> _columnsTerminalConfig = new HashMap<String, TableInfo.Column>(14);
        _columnsTerminalConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TER_TYPE", new TableInfo.Column("TER_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TER_EN_MODE", new TableInfo.Column("TER_EN_MODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TER_CTY_CODE", new TableInfo.Column("TER_CTY_CODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TXN_CUY_CODE", new TableInfo.Column("TXN_CUY_CODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TXN_CUY_EXP", new TableInfo.Column("TXN_CUY_EXP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TXN_REF_CUY_CODE", new TableInfo.Column("TXN_REF_CUY_CODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TXN_REF_CUY_EXP", new TableInfo.Column("TXN_REF_CUY_EXP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TER_CAP", new TableInfo.Column("TER_CAP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("ADD_TER_CAP", new TableInfo.Column("ADD_TER_CAP", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("MER_CAT_CODE", new TableInfo.Column("MER_CAT_CODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("MER_NAME", new TableInfo.Column("MER_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("MER_ID", new TableInfo.Column("MER_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerminalConfig.put("TER_ID", new TableInfo.Column("TER_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTerminalConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTerminalConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTerminalConfig = new TableInfo("TerminalConfig", _columnsTerminalConfig, _foreignKeysTerminalConfig, _indicesTerminalConfig);
        final TableInfo _existingTerminalConfig = TableInfo.read(_db, "TerminalConfig");
        if (! _infoTerminalConfig.equals(_existingTerminalConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "TerminalConfig(com.bellera.app.top.business.models.TerminalConfig).\n"
                  + " Expected:\n" + _infoTerminalConfig + "\n"
                  + " Found:\n" + _existingTerminalConfig);
        }
        // Thirty-seven expected columns for SendPaymentLink. Like PreSaleTicket it expects
        // transactionType as a nullable INTEGER, and it expects status as nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsSendPaymentLink = new HashMap<String, TableInfo.Column>(37);
        _columnsSendPaymentLink.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("merchantId", new TableInfo.Column("merchantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("transactionId", new TableInfo.Column("transactionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tpn", new TableInfo.Column("tpn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("refCode", new TableInfo.Column("refCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tagLabel1", new TableInfo.Column("tagLabel1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tagLabel2", new TableInfo.Column("tagLabel2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tagLabel3", new TableInfo.Column("tagLabel3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tagValue1", new TableInfo.Column("tagValue1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tagValue2", new TableInfo.Column("tagValue2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tagValue3", new TableInfo.Column("tagValue3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("txnTittle", new TableInfo.Column("txnTittle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("responseCode", new TableInfo.Column("responseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("responseMessage", new TableInfo.Column("responseMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("errResponseCode", new TableInfo.Column("errResponseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("errResponseMessage", new TableInfo.Column("errResponseMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("transactionReferenceId", new TableInfo.Column("transactionReferenceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Same nullable INTEGER rule as in PreSaleTicket; the two tables are validated
        // independently, so changing one does not affect the other.
        _columnsSendPaymentLink.put("transactionType", new TableInfo.Column("transactionType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("transactionNumber", new TableInfo.Column("transactionNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("cardLast4Digit", new TableInfo.Column("cardLast4Digit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("tips", new TableInfo.Column("tips", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("customFee", new TableInfo.Column("customFee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("localTax", new TableInfo.Column("localTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("stateTax", new TableInfo.Column("stateTax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("totalAmount", new TableInfo.Column("totalAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("responseApprovalCode", new TableInfo.Column("responseApprovalCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("rrn", new TableInfo.Column("rrn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("mobileNo", new TableInfo.Column("mobileNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("invoiceNumber", new TableInfo.Column("invoiceNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendPaymentLink.put("expiresOn", new TableInfo.Column("expiresOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSendPaymentLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSendPaymentLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSendPaymentLink = new TableInfo("SendPaymentLink", _columnsSendPaymentLink, _foreignKeysSendPaymentLink, _indicesSendPaymentLink);
        final TableInfo _existingSendPaymentLink = TableInfo.read(_db, "SendPaymentLink");
        if (! _infoSendPaymentLink.equals(_existingSendPaymentLink)) {
          return new RoomOpenHelper.ValidationResult(false, "SendPaymentLink(com.bellera.app.top.business.models.SendPaymentLink).\n"
                  + " Expected:\n" + _infoSendPaymentLink + "\n"
                  + " Found:\n" + _existingSendPaymentLink);
        }
        // Seven expected columns for APNData, all nullable TEXT besides the key.
        final HashMap<String, TableInfo.Column> _columnsAPNData = new HashMap<String, TableInfo.Column>(7);
        _columnsAPNData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPNData.put("SET_APN_DET", new TableInfo.Column("SET_APN_DET", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPNData.put("OPER_NAME", new TableInfo.Column("OPER_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPNData.put("APN_NAME", new TableInfo.Column("APN_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPNData.put("APN_SET_STATUS", new TableInfo.Column("APN_SET_STATUS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPNData.put("USER_NAME", new TableInfo.Column("USER_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPNData.put("PASSWORD", new TableInfo.Column("PASSWORD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAPNData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAPNData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPNData = new TableInfo("APNData", _columnsAPNData, _foreignKeysAPNData, _indicesAPNData);
        final TableInfo _existingAPNData = TableInfo.read(_db, "APNData");
        if (! _infoAPNData.equals(_existingAPNData)) {
          return new RoomOpenHelper.ValidationResult(false, "APNData(com.bellera.app.top.business.models.parameters.APNData).\n"
                  + " Expected:\n" + _infoAPNData + "\n"
                  + " Found:\n" + _existingAPNData);
        }
        // Five expected columns for UserSdk, keyed by uid rather than id. uid carries primary-key
        // position 1, so a table keyed by any other column fails validation.
        final HashMap<String, TableInfo.Column> _columnsUserSdk = new HashMap<String, TableInfo.Column>(5);
        _columnsUserSdk.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSdk.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSdk.put("session_expire_time", new TableInfo.Column("session_expire_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSdk.put("session_date", new TableInfo.Column("session_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSdk.put("ecomAuthToken", new TableInfo.Column("ecomAuthToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSdk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserSdk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserSdk = new TableInfo("UserSdk", _columnsUserSdk, _foreignKeysUserSdk, _indicesUserSdk);
        final TableInfo _existingUserSdk = TableInfo.read(_db, "UserSdk");
        if (! _infoUserSdk.equals(_existingUserSdk)) {
          return new RoomOpenHelper.ValidationResult(false, "UserSdk(com.bellera.app.top.business.models.UserSdk).\n"
                  + " Expected:\n" + _infoUserSdk + "\n"
                  + " Found:\n" + _existingUserSdk);
        }
        // Reached only when all 34 tables matched; a passing result with no message lets the open
        // proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Empty: nothing runs after migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "85d1ec955fe67164c3f328a34dcaa932", "e0f7b6e49ab2c9aa722cbea6726ee727");
    // Builds the helper configuration from the context and database name supplied by Room and
    // attaches the callback above, so every open goes through the create, migrate and validate
    // steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the SQLite helper implementation can be
    // swapped there without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }


  // Lists the 34 tables whose writes Room watches so that observers of queries on them are
  // notified. A table left off this list would not trigger those notifications.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because none of the tables is a full-text-search table with shadow tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no views.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Transaction", "DeviceDetails", "Receipt",
        "Tip", "Settlement", "TransactionInfo", "Fee", "DeviceProfile", "HostConfig", "ValueAdd", "Reversal",
        "MyPreference", "BatchNumber", "Alltransactioninvoice", "AutoSettlementInfo", "Integration", "AsosLogs",
        "LastTxnTable", "WalletTransaction", "ParamInfo", "ScreenTimer", "Misc", "AppTrack", "WizarEmvParam",
        "TrancNum", "PreSaleTicket", "TxnSendSos", "ReprintReceipt", "SyncDateTime", "AidTable", "TerminalConfig",
        "SendPaymentLink", "APNData", "UserSdk");
  }

  // Empties every entity table inside one transaction and then compacts the file. The DELETEs keep
  // the tables themselves and room_master_table, so the schema and identity hash are untouched.
  // AUTOINCREMENT counters in sqlite_sequence are not reset, so new ids continue from the old
  // maximum; for example, after clearing a Transaction table whose last id was 500, the next
  // insert gets 501.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Opens or reuses the writable connection. If the database has not been opened yet, this
    // triggers creation, migration and validation first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All 34 DELETEs commit together or not at all. If an exception is thrown before
      // setTransactionSuccessful, endTransaction in the finally rolls every table back.
      super.beginTransaction();
      // Backticks are needed again because Transaction is an SQL keyword. DELETE without WHERE
      // removes all rows but keeps the table.
      _db.execSQL("DELETE FROM `Transaction`");
      _db.execSQL("DELETE FROM `DeviceDetails`");
      _db.execSQL("DELETE FROM `Receipt`");
      _db.execSQL("DELETE FROM `Tip`");
      _db.execSQL("DELETE FROM `Settlement`");
      _db.execSQL("DELETE FROM `TransactionInfo`");
      _db.execSQL("DELETE FROM `Fee`");
      _db.execSQL("DELETE FROM `DeviceProfile`");
      _db.execSQL("DELETE FROM `HostConfig`");
      _db.execSQL("DELETE FROM `ValueAdd`");
      _db.execSQL("DELETE FROM `Reversal`");
      _db.execSQL("DELETE FROM `MyPreference`");
      _db.execSQL("DELETE FROM `BatchNumber`");
      _db.execSQL("DELETE FROM `Alltransactioninvoice`");
      _db.execSQL("DELETE FROM `AutoSettlementInfo`");
      _db.execSQL("DELETE FROM `Integration`");
      _db.execSQL("DELETE FROM `AsosLogs`");
      _db.execSQL("DELETE FROM `LastTxnTable`");
      _db.execSQL("DELETE FROM `WalletTransaction`");
      _db.execSQL("DELETE FROM `ParamInfo`");
      _db.execSQL("DELETE FROM `ScreenTimer`");
      _db.execSQL("DELETE FROM `Misc`");
      _db.execSQL("DELETE FROM `AppTrack`");
      _db.execSQL("DELETE FROM `WizarEmvParam`");
      _db.execSQL("DELETE FROM `TrancNum`");
      _db.execSQL("DELETE FROM `PreSaleTicket`");
      _db.execSQL("DELETE FROM `TxnSendSos`");
      _db.execSQL("DELETE FROM `ReprintReceipt`");
      _db.execSQL("DELETE FROM `SyncDateTime`");
      _db.execSQL("DELETE FROM `AidTable`");
      _db.execSQL("DELETE FROM `TerminalConfig`");
      _db.execSQL("DELETE FROM `SendPaymentLink`");
      _db.execSQL("DELETE FROM `APNData`");
      // Last of the 34 deletes; a table added to the schema but not here would keep its rows after
      // a clear.
      _db.execSQL("DELETE FROM `UserSdk`");
      // Marks the work for commit; it takes effect only when endTransaction runs in the finally.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back; either way the steps below still run, even while an exception is
      // propagating.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deleted pages are written into the main
      // file before compaction. The returned cursor is closed at once because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped while an outer transaction is
      // still active on this connection, for example when clearAllTables runs inside a caller's
      // transaction.
      if (!_db.inTransaction()) {
        // Rebuilds the file and releases the freed pages, so the file shrinks after the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which type converters each DAO needs, so Room can match them against converters
  // supplied to the builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // DAO is the only DAO registered, and its converter list comes from DAO_Impl.
    _typeConvertersMap.put(DAO.class, DAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared, so the returned set is always empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecSet;
  }

  // Returns an empty list whatever map is passed, so every schema change beyond version 223 has to
  // come from migrations or a destructive fallback set on the builder.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns the one DAO for this database, creating it on first use with double-checked locking.
  // The fast path skips the lock once _dAO is set, and the second check inside the lock stops two
  // racing threads from each building a DAO_Impl. For example, threads A and B both see null; A
  // takes the lock and builds the DAO, then B enters, finds it set and returns A's instance.
  @Override
  public DAO dao() {
    // Unlocked read of the volatile field; once it is non-null, every later call returns here
    // without synchronising.
    if (_dAO != null) {
      return _dAO;
    } else {
      // Locks on the database object itself, so any other code synchronising on this instance
      // waits while the DAO is built.
      synchronized(this) {
        // Rechecked under the lock, because another thread may have created the DAO after this
        // thread's first check.
        if(_dAO == null) {
          // The DAO_Impl receives this database, and it is assigned to the volatile field only
          // after its constructor returns.
          _dAO = new DAO_Impl(this);
        }
        // Returning inside the lock gives the caller the published instance, whichever thread
        // created it.
        return _dAO;
      }
    }
  }

}
