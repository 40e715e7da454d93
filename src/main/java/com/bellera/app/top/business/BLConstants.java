/*
 * Gathers named string constants as public static final String fields, with no methods and no
 * state that can change at run time. Most fields hold a string identical to their own name, but
 * several do not, and a few hold the same string as another field. Code that compares, builds or
 * splits these strings must therefore go by the literal on the right, not by the identifier. Many
 * groups repeat one prefix over a shared set of numeric suffixes. As compile-time constants, the
 * values are fixed into other classes when those are compiled, so a changed literal reaches them
 * only after they are rebuilt.
 */
package com.bellera.app.top.business;

/**
 * Holds only static fields, so callers refer to them through the class name, such as
 * BLConstants.FEE, without creating an instance.
 */
public class BLConstants {

    /**
     * The value equals the name, so BLConstants.FEE.equals("FEE") is true. Most fields below
     * follow the same pattern, and the comments that follow point out where a string differs from
     * its field name.
     */
    public static final String FEE = "FEE";
    public static final String TAX = "TAX";
    public static final String PR = "PR";
    public static final String TIP = "TIP";
    public static final String STAX = "STAX";
    public static final String LTAX = "LTAX";
    /**
     * Name and value differ: the field is C_COPY_CONFIRM but the string is "CC_PC". A text search
     * for "C_COPY_CONFIRM" will not find places that spell the raw string, and the string shares
     * no prefix with C_COPY's "C_COPY".
     */
    public static final String C_COPY_CONFIRM = "CC_PC";
    public static final String SM = "SM";
    public static final String NO_RECEP = "NO_RECEP";
    public static final String TYP_INTG = "TYP_INTG";
    /**
     * The CC_ and CF_ groups reuse the endings PER, AMT and AFT and differ only in their prefix.
     * CC_PER and CF_PER are distinct strings, so a one-letter slip between them still compiles and
     * quietly selects the other string.
     */
    public static final String CC_PER = "CC_PER";
    public static final String CC_AMT = "CC_AMT";
    public static final String CC_AFT = "CC_AFT";
    public static final String CF_AFT = "CF_AFT";
    public static final String CF_PER = "CF_PER";
    public static final String CF_AMT = "CF_AMT";
    /**
     * BRNCH_ID, CLNT_ID, MRCHNT_ID, MER_ID, TER_ID and REG_ID are six distinct strings. MRCHNT_ID
     * and MER_ID look alike but never compare equal. CLNT_SERT_ID, declared much later, is also
     * separate from CLNT_ID.
     */
    public static final String BRNCH_ID = "BRNCH_ID";
    public static final String CLNT_ID = "CLNT_ID";
    public static final String MRCHNT_ID = "MRCHNT_ID";
    public static final String MER_ID = "MER_ID";
    public static final String TER_ID = "TER_ID";
    public static final String REG_ID = "REG_ID";
    public static final String SETL = "SETL";
    public static final String TS_POS = "TS_POS";
    public static final String TS_PAP = "TS_PAP";
    public static final String MER_NAME  = "MER_NAME";
    public static final String DRL_LIMIT = "DRL_LIMIT";
    public static final String DRL = "DRL";
    public static final String DIS = "DIS";
    /**
     * CSH_MSG_IN_CRD and CRD_MSG_IN_CSH use the same three words in swapped order, so they are
     * easy to confuse yet never equal. Each one is also the start of a longer _TBP string declared
     * further down.
     */
    public static final String CSH_MSG_IN_CRD = "CSH_MSG_IN_CRD";
    public static final String CRD_MSG_IN_CSH = "CRD_MSG_IN_CSH";
    public static final String CTX_LT = "CTX_LT";
    /**
     * "DEFAULT_TIMEZONE" ends with the whole TIMEZONE string, so endsWith(TIMEZONE) is true for
     * both fields, while equals tells them apart.
     */
    public static final String DEFAULT_TIMEZONE = "DEFAULT_TIMEZONE";
    public static final String TIMEZONE = "TIMEZONE";
    /**
     * Name and value differ: PASSWORD holds "APN_PWD". A string built from the field name,
     * "PASSWORD", will not match it. APN_NAME further down shares the "APN_" start with this
     * value.
     */
    public static final String PASSWORD = "APN_PWD";
    public static final String USER_NAME = "USER_NAME";
    public static final String DP = "DP";

    public static final String AU_ST = "AU_ST";
    /**
     * FALL_BCK and FAL_CNT spell their first part differently, with two Ls in one and one L in the
     * other. Each value copies its own name letter for letter, so neither spelling can stand in
     * for the other.
     */
    public static final String FALL_BCK = "FALL_BCK";
    public static final String REFUND_PSWD = "REFUND_PSWD";
    public static final String FAL_CNT = "FAL_CNT";
    public static final String AU_SM = "AU_SM";
    public static final String TX_MODE = "TX_MODE";
    public static final String INTEG = "INTEG";
    public static final String FW_NAME = "FW_NAME";
    public static final String FW_SOURCE_NAME = "FW_SOURCE_NAME";
    //APPSIGNATUER
    public static final String APP_SGN = "APP_SGN";
    public static final String AUTH_TOKEN = "AUTH_TOKEN";

    //Tip Configurations
    public static final String TIP_TYP = "TIP_TYP";
    public static final String TIP_LINE = "TIP_LINE";
    public static final String TIP_TAX = "TIP_TAX";
    public static final String MAX_TP = "MAX_TP";
    public static final String MAX_TA = "MAX_TA";

    public static final String BATCH_PSWD = "BATCH_PSWD";
    /**
     * "REWARD_PAY_URL" ends with the PAY_URL string, so an endsWith test on PAY_URL matches both;
     * only equals picks out one of them.
     */
    public static final String REWARD_PAY_URL = "REWARD_PAY_URL";
    public static final String PAY_URL = "PAY_URL";
    /**
     * TAX1_LABL and TAX2_LABL differ only in the digit, and neither starts with the TAX string
     * followed by an underscore. startsWith(TAX) is still true for both, and also for TAX_MCR,
     * TAX_PPR and TAX_ON_FEE declared later.
     */
    public static final String TAX1_LABL = "TAX1_LABL";
    public static final String TAX2_LABL = "TAX2_LABL";
    public static final String QR_CODE = "QR_CODE";
    public static final String MODEL = "MODEL";
    public static final String BUILD = "BUILD";


    public static final String DSL_TIMER = "DSL_TIMER";
    public static final String CUST_LOGO = "CUST_LOGO";
    /**
     * From CASH_PSWD through REPRINT_PSWD, each value repeats its name exactly. The same holds for
     * REFUND_PSWD, BATCH_PSWD and GIFT_PSWD elsewhere. The one field named after a password whose
     * string differs from its name is PASSWORD.
     */
    public static final String CASH_PSWD = "CASH_PSWD";
    public static final String PREAUTH_PSWD = "PREAUTH_PSWD";
    public static final String PRE_SALE_PSWD = "PRE_SALE_PSWD";
    public static final String TIP_ADJUST_PSWD = "TIP_ADJUST_PSWD";
    public static final String VOID_PSWD = "VOID_PSWD";
    public static final String TICKET_PSWD = "TICKET_PSWD";
    public static final String SC_IDL_TIMER = "SC_IDL_TIMER";
    public static final String CARD_SCREEN_TIMER = "CARD_SCREEN_TIMER";
    public static final String UPGRADE_PSWD = "UPGRADE_PSWD";
    public static final String REPORTS_PSWD = "REPORTS_PSWD";
    public static final String REPRINT_PSWD = "REPRINT_PSWD";
    public static final String CNTRY_CDE = "CNTRY_CDE";
    /**
     * ADD_TER_CAP holds "ADD_TER_CAP". The similarly named TER_ADD_CAP_ family below holds strings
     * that begin "TERu_CAP_", so this string is not a prefix of any of them.
     */
    public static final String ADD_TER_CAP = "ADD_TER_CAP";
    public static final String TX_TYP = "TX_TYP";
    /**
     * The TCD_ strings are split between this block and a later one that starts at
     * TCD_ADJUST_PRICE. Check both blocks before adding a TCD_ string so that no value is declared
     * twice.
     */
    public static final String TCD_FTL = "TCD_FTL";
    public static final String TCD_PDC = "TCD_PDC";
    /**
     * TCD_PDC_TXT is distinct from CC_PDC_TXT further down, and the TCD_PDC string is the start of
     * TCD_PDC_TXT's string.
     */
    public static final String TCD_PDC_TXT = "TCD_PDC_TXT";
    public static final String TCD_TDEBC = "TCD_TDEBC";
    public static final String TCD_TDEB_CASH = "TCD_TDEB_CASH";
    public static final String TCD_AFT = "TCD_AFT";
    public static final String TCD_AMT = "TCD_AMT";
    public static final String TCD_PER = "TCD_PER";
    public static final String TCD_SB = "TCD_SB";

    public static final String PIN_BYPS_CR = "PIN_BYPS_CR";
    public static final String PIN_BYPS_DB = "PIN_BYPS_DB";
    /**
     * SPIN is a prefix of SPIN_BY_PASS, SPIN_AUTH and SPIN_MODE. PIN_BYPS_CR and PIN_BYPS_DB above
     * use a different spelling of the bypass word, so neither spelling matches the other.
     */
    public static final String SPIN_BY_PASS = "SPIN_BY_PASS";
    public static final String SPIN_AUTH = "SPIN_AUTH";
    public static final String SPIN = "SPIN";
    /**
     * CONN_TYPE further down holds this same string, "SPIN_MODE". The two fields are therefore
     * equal under equals and share one hashCode. They cannot both appear as case labels in one
     * switch, because Java rejects duplicate case constants.
     */
    public static final String SPIN_MODE = "SPIN_MODE";

    // APPLICATION_IDS
    public static final String AID_31010 = "AID_31010";
    public static final String AID_32010 = "AID_32010";
    public static final String AID_33010 = "AID_33010";
    public static final String AID_41010 = "AID_41010";
    public static final String AID_42203 = "AID_42203";
    public static final String AID_43060 = "AID_43060";
    /**
     * Every field in this class whose name ends in 65101 holds a string ending in 651010. For
     * example, AID_65101 is "AID_651010". A string built as "AID_" plus "65101" will not match it,
     * while "AID_" plus "651010" will.
     */
    public static final String AID_65101 = "AID_651010";
    public static final String AID_980840 = "AID_980840";

    // VERSION
    public static final String VERSION_31010 = "VERSION_31010";
    public static final String VERSION_32010 = "VERSION_32010";
    public static final String VERSION_33010 = "VERSION_33010";
    public static final String VERSION_41010 = "VERSION_41010";
    public static final String VERSION_42203 = "VERSION_42203";
    public static final String VERSION_43060 = "VERSION_43060";
    public static final String VERSION_65101 = "VERSION_651010";
    public static final String VERSION_980840 = "VERSION_980840";

    // F_LIMIT
    public static final String F_LIMIT_31010 = "F_LIMIT_31010";
    public static final String F_LIMIT_32010 = "F_LIMIT_32010";
    public static final String F_LIMIT_33010 = "F_LIMIT_33010";
    public static final String F_LIMIT_41010 = "F_LIMIT_41010";
    public static final String F_LIMIT_42203 = "F_LIMIT_42203";
    public static final String F_LIMIT_43060 = "F_LIMIT_43060";
    public static final String F_LIMIT_65101 = "F_LIMIT_651010";
    public static final String F_LIMIT_980840 = "F_LIMIT_980840";

    // TERM_CAP
    public static final String TER_CAP = "TER_CAP";
    /**
     * This is the first group that lists all fifteen suffixes in one run: the eight from the AID_
     * block followed by 1523010, 1524010, 25010403, 25010701, 25010801, 25010802 and 25010901.
     */
    public static final String TER_C_CAP_31010 = "TER_C_CAP_31010";
    public static final String TER_C_CAP_32010 = "TER_C_CAP_32010";
    public static final String TER_C_CAP_33010 = "TER_C_CAP_33010";
    public static final String TER_C_CAP_41010 = "TER_C_CAP_41010";
    public static final String TER_C_CAP_42203 = "TER_C_CAP_42203";
    public static final String TER_C_CAP_43060 = "TER_C_CAP_43060";
    public static final String TER_C_CAP_65101 = "TER_C_CAP_651010";
    public static final String TER_C_CAP_980840 = "TER_C_CAP_980840";
    public static final String TER_C_CAP_1523010 = "TER_C_CAP_1523010";
    public static final String TER_C_CAP_1524010 = "TER_C_CAP_1524010";
    public static final String TER_C_CAP_25010403 = "TER_C_CAP_25010403";
    public static final String TER_C_CAP_25010701 = "TER_C_CAP_25010701";
    public static final String TER_C_CAP_25010801 = "TER_C_CAP_25010801";
    public static final String TER_C_CAP_25010802 = "TER_C_CAP_25010802";
    public static final String TER_C_CAP_25010901 = "TER_C_CAP_25010901";

    // TERM_TYPE
    public static final String TER_EN_MODE = "TER_EN_MODE";
    public static final String TER_TYPE = "TER_TYPE";
    public static final String TER_CTY_CODE = "TER_CTY_CODE";
    /**
     * The field names say TER_ADD_CAP_, but the strings start with "TERu_CAP_", lower-case u
     * included. For example, TER_ADD_CAP_31010 is "TERu_CAP_31010". Because equals is
     * case-sensitive, neither "TERU_CAP_31010" nor "TER_ADD_CAP_31010" would match it.
     */
    public static final String TER_ADD_CAP_31010 = "TERu_CAP_31010";
    public static final String TER_ADD_CAP_32010 = "TERu_CAP_32010";
    public static final String TER_ADD_CAP_33010 = "TERu_CAP_33010";
    public static final String TER_ADD_CAP_41010 = "TERu_CAP_41010";
    public static final String TER_ADD_CAP_42203 = "TERu_CAP_42203";
    public static final String TER_ADD_CAP_43060 = "TERu_CAP_43060";
    public static final String TER_ADD_CAP_65101 = "TERu_CAP_651010";
    public static final String TER_ADD_CAP_980840 = "TERu_CAP_980840";
    public static final String TER_ADD_CAP_1523010 = "TERu_CAP_1523010";
    public static final String TER_ADD_CAP_1524010 = "TERu_CAP_1524010";
    public static final String TER_ADD_CAP_25010403 = "TERu_CAP_25010403";
    public static final String TER_ADD_CAP_25010701 = "TERu_CAP_25010701";
    public static final String TER_ADD_CAP_25010801 = "TERu_CAP_25010801";
    public static final String TER_ADD_CAP_25010802 = "TERu_CAP_25010802";
    public static final String TER_ADD_CAP_25010901 = "TERu_CAP_25010901";

    // TERM_CL
    public static final String TAC_DEFAULT = "TAC_DEFAULT";
    public static final String TAC_DENIAL = "TAC_DENIAL";
    public static final String TAC_ONLINE = "TAC_ONLINE";
    /**
     * The suffixed TAC_C_ strings are grouped here as DEFAULT, DENIAL, then ONLINE over the eight
     * suffixes. Their seven longer-suffix members, plus the _FO variants, come near the end of the
     * class in the order ONLINE, DENIAL, DEFAULT.
     */
    public static final String TAC_C_DEFAULT_31010 = "TAC_C_DEFAULT_31010";
    public static final String TAC_C_DEFAULT_32010 = "TAC_C_DEFAULT_32010";
    public static final String TAC_C_DEFAULT_33010 = "TAC_C_DEFAULT_33010";
    public static final String TAC_C_DEFAULT_41010 = "TAC_C_DEFAULT_41010";
    public static final String TAC_C_DEFAULT_42203 = "TAC_C_DEFAULT_42203";
    public static final String TAC_C_DEFAULT_43060 = "TAC_C_DEFAULT_43060";
    public static final String TAC_C_DEFAULT_65101 = "TAC_C_DEFAULT_651010";
    public static final String TAC_C_DEFAULT_980840 = "TAC_C_DEFAULT_980840";
    public static final String TAC_C_DENIAL_31010 = "TAC_C_DENIAL_31010";
    public static final String TAC_C_DENIAL_32010 = "TAC_C_DENIAL_32010";
    public static final String TAC_C_DENIAL_33010 = "TAC_C_DENIAL_33010";
    public static final String TAC_C_DENIAL_41010 = "TAC_C_DENIAL_41010";
    public static final String TAC_C_DENIAL_42203 = "TAC_C_DENIAL_42203";
    public static final String TAC_C_DENIAL_43060 = "TAC_C_DENIAL_43060";
    public static final String TAC_C_DENIAL_65101 = "TAC_C_DENIAL_651010";
    public static final String TAC_C_DENIAL_980840 = "TAC_C_DENIAL_980840";
    public static final String TAC_C_ONLINE_31010 = "TAC_C_ONLINE_31010";
    public static final String TAC_C_ONLINE_32010 = "TAC_C_ONLINE_32010";
    public static final String TAC_C_ONLINE_33010 = "TAC_C_ONLINE_33010";
    public static final String TAC_C_ONLINE_41010 = "TAC_C_ONLINE_41010";
    public static final String TAC_C_ONLINE_42203 = "TAC_C_ONLINE_42203";
    public static final String TAC_C_ONLINE_43060 = "TAC_C_ONLINE_43060";
    public static final String TAC_C_ONLINE_65101 = "TAC_C_ONLINE_651010";
    public static final String TAC_C_ONLINE_980840 = "TAC_C_ONLINE_980840";

    // DOL
    public static final String DDOL_31010 = "DDOL_31010";
    public static final String DDOL_32010 = "DDOL_32010";
    public static final String DDOL_33010 = "DDOL_33010";
    public static final String DDOL_41010 = "DDOL_41010";
    public static final String DDOL_42203 = "DDOL_42203";
    public static final String DDOL_43060 = "DDOL_43060";
    public static final String DDOL_65101 = "DDOL_651010";
    public static final String DDOL_980840 = "DDOL_980840";
    public static final String TDOL_31010 = "TDOL_31010";
    public static final String TDOL_32010 = "TDOL_32010";
    public static final String TDOL_33010 = "TDOL_33010";
    public static final String TDOL_41010 = "TDOL_41010";
    public static final String TDOL_42203 = "TDOL_42203";
    public static final String TDOL_43060 = "TDOL_43060";
    public static final String TDOL_65101 = "TDOL_651010";
    public static final String TDOL_980840 = "TDOL_980840";

    // MPASS
    public static final String MPASS_SET = "MPASS_SET";
    public static final String SENS_ID = "SENS_ID";
    public static final String SENS_APIKY = "SENS_APIKY";
    public static final String SENS_PIN = "SENS_PIN";
    public static final String SENS_TAG = "SENS_TAG";
    public static final String SEN_PASS = "SEN_PASS";
    public static final String SEN_PASS_TYP = "SEN_PASS_TYP";
    public static final String SENSEPASS_URL = "SENSEPASS_URL";
    public static final String SOCKET_SENSEPASS_URL = "SOCKET_SENSEPASS_URL";
    public static final String SENSE_PASS_TIMEOUT = "SENSE_PASS_TIMEOUT";

    // TRANSACTION
    public static final String TRANSACTION  = "TRANSACTION";
    /**
     * Unlike the strings around them, the five EMV_ card strings contain spaces and a hyphen. Each
     * is "EMV - " followed by a word in capitals. Since EMV holds just "EMV", startsWith(EMV) is
     * true for all six fields, while equals(EMV) is true only for EMV itself.
     */
    public static final String EMV  = "EMV";
    public static final String EMV_VISA  = "EMV - VISA";
    public static final String EMV_MASTERCARD  = "EMV - MASTERCARD";
    public static final String EMV_AMEX  = "EMV - AMEX";
    public static final String EMV_JCB  = "EMV - JCB";
    public static final String EMV_DISCOVER  = "EMV - DISCOVER";

    public static final String SVC_DBT = "SVC_DBT";
    public static final String AVS  = "AVS";
    public static final String MKE  = "MKE";
    public static final String MISC  = "MISC";
    /**
     * SETL_OPT starts with the SETL string declared near the top, and STTL_TME_OT further down
     * uses yet another spelling that SETL does not prefix.
     */
    public static final String SETL_OPT = "SETL_OPT";
    public static final String AUT_AID_OPTN = "AUT_AID_OPTN";
    public static final String AUT_AID_SEL = "AUT_AID_SEL";
    public static final String HOST_CONFIG = "HOST_CONFIG";
    // FW_UPDATE
    public static final String FWU = "FWU";
    public static final String GPRS_APP_DW = "GPRS_APP_DW";
    public static final String SL = "SL";

    // CONFIGARUTION_CONSTANTS

    public static final String KER_CON = "KER_CON";
    /**
     * HOUR, MINUTE and SECOND hold the lower-case words "hour", "minute" and "second", unlike the
     * upper-case strings around them. Because equals is case-sensitive, "HOUR" does not equal
     * HOUR.
     */
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String SECOND = "second";
    /**
     * The SR_ strings come in pairs ending in C and D: SR_AMT_C and SR_AMT_D, SR_PER_C and
     * SR_PER_D, SR_DL_C and SR_DL_D. The two members of each pair are distinct, and every value
     * repeats its field name.
     */
    public static final String SR_AS_T = "SR_AS_T";
    public static final String SR_SH_DIS = "SR_SH_DIS";
    public static final String SR_TXT_DIS = "SR_TXT_DIS";
    public static final String SR_AMT_C = "SR_AMT_C";
    public static final String SR_AMT_D = "SR_AMT_D";
    public static final String SR_PER_C = "SR_PER_C";
    public static final String SR_PER_D = "SR_PER_D";
    public static final String SR_DF_CUS = "SR_DF_CUS";
    public static final String SR_CUC = "SR_CUC";
    public static final String SR_TX_AMT = "SR_TX_AMT";
    public static final String SR_MCR = "SR_MCR";
    public static final String SR_PPR = "SR_PPR";
    public static final String SR_DL_C = "SR_DL_C";
    public static final String SR_DL_D = "SR_DL_D";
    /**
     * The D_ strings use the endings CR, DDA, D and F. D_AMT_CR and D_AMT_DDA, and likewise
     * D_PER_CR and D_PER_DDA, differ only after the last underscore.
     */
    public static final String D_AFT = "D_AFT";
    public static final String D_AMT_CR = "D_AMT_CR";
    public static final String D_AMT_DDA = "D_AMT_DDA";
    public static final String D_DL_D = "D_DL_D";
    public static final String D_DL_F = "D_DL_F";
    public static final String D_PER_CR = "D_PER_CR";
    public static final String D_PER_DDA = "D_PER_DDA";
    /**
     * CC_PDC is a different string from TCD_PDC. It is also the start of CC_PDC_TXT's string
     * further down.
     */
    public static final String CC_PDC = "CC_PDC";
    public static final String CR_C = "CR_C";
    public static final String MR_C = "MR_C";
    /**
     * CVM_CAP_REQ is not a prefix of CVM_CAP_NO_REQ, since the two part ways after "CVM_CAP_".
     * Both are distinct from the TER_CVM_CAP_ strings declared later.
     */
    public static final String CVM_CAP_REQ = "CVM_CAP_REQ";
    public static final String CVM_CAP_NO_REQ = "CVM_CAP_NO_REQ";
    public static final String CUS_SURV = "CUS_SURV";
    public static final String SS = "SS";
    /**
     * The RP_ strings run from here through RP_TAX_ON_FEE with no gaps. Each value repeats its
     * name.
     */
    public static final String RP_SH_DIS = "RP_SH_DIS";
    public static final String RP_TXT_DIS = "RP_TXT_DIS";
    public static final String RP_AMT = "RP_AMT";
    public static final String RP_PER = "RP_PER";
    public static final String RP_UN = "RP_UN";
    public static final String RP_PWD = "RP_PWD";
    public static final String RP_GT = "RP_GT";
    public static final String RP_AFT = "RP_AFT";
    public static final String RP_DL = "RP_DL";
    public static final String RP_TAX_ON_FEE = "RP_TAX_ON_FEE";
    /**
     * MP_PRPT and MP_AFD belong to this prefix but are declared apart from the rest, after the
     * TAX_ strings. A change to the MP_ set should cover both places.
     */
    public static final String MP_TX_AMT = "MP_TX_AMT";
    public static final String MP_AMT = "MP_AMT";
    public static final String MP_AFT = "MP_AFT";
    public static final String MP_PER = "MP_PER";
    public static final String MP_PPR = "MP_PPR";
    public static final String MP_MCR = "MP_MCR";
    public static final String MP_DL = "MP_DL";
    public static final String MP_DFC = "MP_DFC";
    public static final String MP_TAX_ON_FEE = "MP_TAX_ON_FEE";
    /**
     * The CF_ strings are spread over three places: CF_AFT, CF_PER and CF_AMT near the top, this
     * run, and CF_MPP a few lines down. CF_PRPT and CF_AFD here have MP_ counterparts with the
     * same endings.
     */
    public static final String CF_TX_AMT = "CF_TX_AMT";
    public static final String CF_CUC = "CF_CUC";
    public static final String CF_PPR = "CF_PPR";
    public static final String CF_MCR = "CF_MCR";
    public static final String CF_DL = "CF_DL";
    public static final String CF_DFC = "CF_DFC";
    public static final String CF_TXT_DIS = "CF_TXT_DIS";
    public static final String CF_SH_DIS = "CF_SH_DIS";
    public static final String CF_PRPT = "CF_PRPT";
    public static final String CF_AFD = "CF_AFD";
    public static final String TAX_MCR = "TAX_MCR";
    public static final String TAX_PPR = "TAX_PPR";
    /**
     * TAX_ON_FEE is the tail of RP_TAX_ON_FEE, MP_TAX_ON_FEE, TCD_TAX_ON_FEE and CC_TAX_ON_FEE.
     * endsWith(TAX_ON_FEE) is true for all five strings, while equals matches only this one.
     */
    public static final String TAX_ON_FEE = "TAX_ON_FEE";
    public static final String MP_PRPT = "MP_PRPT";
    public static final String MP_AFD = "MP_AFD";
    public static final String CF_MPP = "CF_MPP";
    /**
     * These two strings extend CRD_MSG_IN_CSH and CSH_MSG_IN_CRD with "_TBP". The shorter strings
     * are prefixes of the longer ones, so only equals separates them.
     */
    public static final String CRD_MSG_IN_CSH_TBP = "CRD_MSG_IN_CSH_TBP";
    public static final String CSH_MSG_IN_CRD_TBP = "CSH_MSG_IN_CRD_TBP";

    /**
     * FW_AC_TIMOUT holds "FW_GPRS_TIMOUT", the same string as the next field. The two names are
     * equal under equals and share one hashCode, and they cannot both be case labels in one
     * switch.
     */
    public static final String FW_AC_TIMOUT  = "FW_GPRS_TIMOUT";
    public static final String FW_GPRS_TIMOUT  = "FW_GPRS_TIMOUT";
    public static final String FW_WI_TIMOUT = "FW_WI_TIMOUT";
    public static final String COM_TIMOUT = "COM_TIMOUT";
    /**
     * Each PAGO_ string repeats its name. PAGO_MRCHNT_ID is distinct from MRCHNT_ID, although it
     * ends with that string. CRYPTO_PAGO further down holds a string that ends in PAGO rather than
     * starting with it.
     */
    public static final String PAGO_ASSET = "PAGO_ASSET";
    public static final String PAGO_STORE_ID = "PAGO_STORE_ID";
    public static final String PAGO_API_KEY = "PAGO_API_KEY";
    public static final String PAGO_URL = "PAGO_URL";
    public static final String PAGO_TYP = "PAGO_TYP";
    public static final String PAGO_POS_ID = "PAGO_POS_ID";
    public static final String PAGO_MRCHNT_ID = "PAGO_MRCHNT_ID";
    /**
     * PORTAL_, TXN_ and STEAM_ each have separate _URL, _IP and _PORT strings, declared in
     * different places: PORTAL_URL here, the others below.
     */
    public static final String PORTAL_URL = "PORTAL_URL";

    public static final String MCVV = "MCVV";
    public static final String APN_NAME = "APN_NAME";
    public static final String SET_APN_DET = "SET_APN_DET";
    /**
     * Holds "SPIN_MODE", not "CONN_TYPE", which is the same string as SPIN_MODE above.
     */
    public static final String CONN_TYPE = "SPIN_MODE";
    /**
     * The three SPIN_PROXY_ fields drop SPIN_ from their values. SPIN_PROXY_URL is "PROXY_URL" and
     * SPIN_PROXY_PORT is "PROXY_PORT". SPIN_PROXY_HB is "HB_INTR", a string that shares no text
     * with its field name.
     */
    public static final String SPIN_PROXY_URL = "PROXY_URL";
    public static final String SPIN_PROXY_HB = "HB_INTR";
    public static final String SPIN_PROXY_PORT = "PROXY_PORT";
    public static final String PORTAL_IP = "PORTAL_IP";
    public static final String PORTAL_PORT = "PORTAL_PORT";
    public static final String TXN_URL = "TXN_URL";
    public static final String TXN_IP = "TXN_IP";
    public static final String TXN_PORT = "TXN_PORT";
    /**
     * FW_CON_TIMER and APP_DOWNLOAD_TIMER join DSL_TIMER, SC_IDL_TIMER and CARD_SCREEN_TIMER above
     * as strings ending in _TIMER. Each of these values repeats its name.
     */
    public static final String FW_CON_TIMER = "FW_CON_TIMER";
    public static final String APP_DOWNLOAD_TIMER = "APP_DOWNLOAD_TIMER";
    public static final String VAL_ADD = "VAL_ADD";
    /**
     * The field names stop at C_F_LIMI_, but every string here is spelled "C_F_LIMIT_". For
     * example, C_F_LIMI_31010 is "C_F_LIMIT_31010". All fifteen suffixes appear in this run, with
     * 65101 again mapped to 651010.
     */
    public static final String C_F_LIMI_31010 = "C_F_LIMIT_31010";
    public static final String C_F_LIMI_32010 = "C_F_LIMIT_32010";
    public static final String C_F_LIMI_33010 = "C_F_LIMIT_33010";
    public static final String C_F_LIMI_41010 = "C_F_LIMIT_41010";
    public static final String C_F_LIMI_42203 = "C_F_LIMIT_42203";
    public static final String C_F_LIMI_43060 = "C_F_LIMIT_43060";
    public static final String C_F_LIMI_65101 = "C_F_LIMIT_651010";
    public static final String C_F_LIMI_980840 = "C_F_LIMIT_980840";
    public static final String C_F_LIMI_1523010 = "C_F_LIMIT_1523010";
    public static final String C_F_LIMI_1524010 = "C_F_LIMIT_1524010";
    public static final String C_F_LIMI_25010403 = "C_F_LIMIT_25010403";
    public static final String C_F_LIMI_25010701 = "C_F_LIMIT_25010701";
    public static final String C_F_LIMI_25010801 = "C_F_LIMIT_25010801";
    public static final String C_F_LIMI_25010802 = "C_F_LIMIT_25010802";
    public static final String C_F_LIMI_25010901 = "C_F_LIMIT_25010901";
    /**
     * CUS_TIP ends with the TIP string but is a separate value from it, and also from the TIP_
     * strings.
     */
    public static final String CUS_TIP = "CUS_TIP";

    public static final String RECEIPT = "RECEIPT";
    public static final String SUR_Q = "SUR_Q";
    public static final String PINPAD = "PINPAD";
    public static final String KEY_IN = "KEY_IN";
    public static final String RM = "RM";

    // Capk update
    public static final String CAPK = "CAPK";

    // QR Code
    public static final String QR_TME_OT = "QR_TME_OT";
    public static final String STTL_TME_OT = "STTL_TME_OT";

    // divide_payment

    public static final String SPLIT_PAYMENT_OPTIONS = "SPLIT_PAYMENT_OPTIONS";

    //GIFT MASSGES___GIFT_DETAILS
    public static final String GIFT_HOST_TYP  = "GIFT_HOST_TYP";
    public static final String GIFT_PSWD = "GIFT_PSWD";
    public static final String GIFT_HOST = "GIFT_HOST";
    /**
     * Case varies here. F1 and F2 hold "f1" and "f2", and H1 to H4 hold lower-case "h1" to "h4",
     * while S1 to S4 keep upper-case "S1" to "S4". Because matches are case-sensitive, "F1" equals
     * neither F1 nor F2.
     */
    public static final String F1 = "f1";
    public static final String F2 = "f2";
    public static final String F_TYP = "F_TYP";
    public static final String H1 = "h1";
    public static final String H2 = "h2";
    public static final String H3 = "h3";
    public static final String H4 = "h4";
    public static final String S1 = "S1";
    public static final String S2 = "S2";
    public static final String S3 = "S3";
    public static final String S4 = "S4";
    /**
     * These three field names are lower-case and equal their values exactly. Any other casing,
     * such as "KEY", does not match key.
     */
    public static final String rid = "rid";
    public static final String idx = "idx";
    public static final String key = "key";

    public static final String TSYS = "TSYS";
    public static final String FISERV_NORTH = "FISERV_NORTH";
    /**
     * This field's string drops a letter that its name has. FISERV_OMAHA_NAME below separates the
     * words with a space instead of an underscore. As a result, neither string equals the other or
     * the field name.
     */
    public static final String FISERV_OMAHA = "FISERV_OMHA";

    public static final String FISERV_OMAHA_NAME = "FISERV OMAHA";
    /**
     * The STS_, EG_ and FF_ subgroups each have their own ID, TID and MID strings, and EG_ and FF_
     * add LC, with FF_ also adding PW and UN. The top-level GIFT_HOST_ID and GIFT_HOST_TID are
     * separate from all of them.
     */
    public static final String GIFT_HOST_STS_ID   = "GIFT_HOST_STS_ID";
    public static final String GIFT_HOST_STS_TID   = "GIFT_HOST_STS_TID";
    public static final String GIFT_HOST_STS_MID  = "GIFT_HOST_STS_MID";
    public static final String GIFT_HOST_ID  = "GIFT_HOST_ID";
    public static final String GIFT_HOST_TID = "GIFT_HOST_TID";
    public static final String GIFT_HOST_CLIENT_KEY   = "GIFT_HOST_CLIENT_KEY";
    public static final String GIFT_HOST_EG_LC  = "GIFT_HOST_EG_LC";
    public static final String GIFT_HOST_EG_MID  = "GIFT_HOST_EG_MID";
    public static final String GIFT_HOST_EG_TID  = "GIFT_HOST_EG_TID";
    public static final String GIFT_HOST_EG_ID   = "GIFT_HOST_EG_ID";
    public static final String GIFT_HOST_FF_PW  = "GIFT_HOST_FF_PW";
    public static final String GIFT_HOST_FF_UN  = "GIFT_HOST_FF_UN";
    public static final String GIFT_HOST_FF_MID    = "GIFT_HOST_FF_MID";
    public static final String GIFT_HOST_FF_LC   = "GIFT_HOST_FF_LC";
    public static final String GIFT_HOST_FF_TID   = "GIFT_HOST_FF_TID";
    public static final String GIFT_HOST_FF_ID   = "GIFT_HOST_FF_ID";

    /**
     * RKL is a prefix of RKL_TYP and of the three RKL_GROUP_SL strings. AUTO_RKL, declared further
     * down, ends with RKL instead.
     */
    public static final String RKL = "RKL";
    public static final String RKL_TYP = "RKL_TYP";
    public static final String RKL_GROUP_SL = "RKL_GROUP_SL";
    public static final String RKL_GROUP_SL_TXT = "RKL_GROUP_SL_TXT";
    public static final String RKL_GROUP_SL_TYP = "RKL_GROUP_SL_TYP";
    public static final String CDCE_LT = "CDCE_LT";
    /**
     * Only the eight shorter suffixes are here. The seven longer C_TXN_LIMIT_ strings come after
     * the F_LIMIT_ strings near the end of the class.
     */
    public static final String C_TXN_LIMIT_31010 = "C_TXN_LIMIT_31010";
    public static final String C_TXN_LIMIT_32010 = "C_TXN_LIMIT_32010";
    public static final String C_TXN_LIMIT_33010 = "C_TXN_LIMIT_33010";
    public static final String C_TXN_LIMIT_41010 = "C_TXN_LIMIT_41010";
    public static final String C_TXN_LIMIT_42203 = "C_TXN_LIMIT_42203";
    public static final String C_TXN_LIMIT_43060 = "C_TXN_LIMIT_43060";
    public static final String C_TXN_LIMIT_65101 = "C_TXN_LIMIT_651010";
    public static final String C_TXN_LIMIT_980840 = "C_TXN_LIMIT_980840";
    /**
     * C_COPY holds "C_COPY". The similarly named C_COPY_CONFIRM holds "CC_PC", so the two values
     * share no common prefix.
     */
    public static final String C_COPY = "C_COPY";
    public static final String PRE_SALE_TICKET = "PRE_SALE_TICKET";
    public static final String SOS_TYP = "SOS_TYP";
    public static final String RT = "RT";
    /**
     * CRD_TYP is a prefix of both CRD_TYP_PIN and CRD_TYP_CSH_BAK, so only equals tells the three
     * apart.
     */
    public static final String CRD_SCH = "CRD_SCH";
    public static final String CRD_TYP = "CRD_TYP";
    public static final String CRD_TYP_PIN = "CRD_TYP_PIN";
    public static final String CRD_TYP_CSH_BAK = "CRD_TYP_CSH_BAK";
    /**
     * The CC_ strings here have TCD_ twins with the same endings: ADJUST_PRICE,
     * PWD_PR_ADJUST_OPTION and PDC_TXT. The same holds for FTL, SB and TAX_ON_FEE a few lines
     * down.
     */
    public static final String CC_ADJUST_PRICE = "CC_ADJUST_PRICE";
    public static final String CC_PDC_TXT = "CC_PDC_TXT";
    public static final String CC_PWD_PR_ADJUST_OPTION = "CC_PWD_PR_ADJUST_OPTION";
    public static final String TCD_ADJUST_PRICE = "TCD_ADJUST_PRICE";
    public static final String TCD_PWD_PR_ADJUST_OPTION = "TCD_PWD_PR_ADJUST_OPTION";
    public static final String TCD_CALCULATOR = "TCD_CALCULATOR";
    public static final String TCD_MSRP = "TCD_MSRP";
    public static final String TCD_AET = "TCD_AET";
    public static final String TCD_SKIP_ITEM = "TCD_SKIP_ITEM";
    public static final String TCD_TAX_ON_FEE = "TCD_TAX_ON_FEE";
    public static final String TCD_SD = "TCD_SD";
    public static final String TCD_PIL = "TCD_PIL";
    /**
     * TCD_SAV_MSG is the start of TCD_SAV_MSG_LABEL. Both differ from SAVE_MSG_LABEL and
     * PRINT_SAVE_MSG declared later, which spell the word out in full.
     */
    public static final String TCD_SAV_MSG= "TCD_SAV_MSG";
    public static final String TCD_SAV_MSG_LABEL = "TCD_SAV_MSG_LABEL";
    /**
     * C_NON_DCE_LT and CDCE_LT above both end in "DCE_LT" but are distinct strings. CTX_LT near
     * the top is separate again.
     */
    public static final String C_NON_DCE_LT = "C_NON_DCE_LT";
    public static final String TCD_MSRP_LABEL = "TCD_MSRP_LABEL";
    public static final String LFDC = "LFDC";
    public static final String LFDC_C = "LFDC_C";

    public static final String CC_FTL = "CC_FTL";
    public static final String CC_SB = "CC_SB";
    public static final String CC_TAX_ON_FEE = "CC_TAX_ON_FEE";

    public static final String AUTO_RKL = "AUTO_RKL";

    /**
     * VALUE_n holds the decimal digits of n as text, so VALUE_12 is "12". Because these are
     * strings, VALUE_12.equals("012") is false. An int must be turned into text with
     * String.valueOf, or the string parsed with Integer.parseInt, before the two can be compared.
     */
    public static final String VALUE_0 = "0";
    public static final String VALUE_1 = "1";
    public static final String VALUE_2 = "2";
    public static final String VALUE_3 = "3";
    public static final String VALUE_4 = "4";
    public static final String VALUE_5 = "5";
    public static final String VALUE_6 = "6";
    public static final String VALUE_7 = "7";
    public static final String VALUE_8 = "8";
    public static final String VALUE_9 = "9";
    public static final String VALUE_10 = "10";
    public static final String VALUE_11 = "11";
    public static final String VALUE_12 = "12";
    public static final String VALUE_13 = "13";
    public static final String VALUE_14 = "14";
    public static final String VALUE_15 = "15";
    public static final String VALUE_16 = "16";
    public static final String VALUE_17 = "17";
    public static final String VALUE_PRINT = "PRINT";
    /**
     * VALUE_EMAIL is lower-case "email" while its neighbours are upper-case, so a check against
     * "EMAIL" fails. VALUE_PRINT's "PRINT" is also the tail of "NO_PRINT", which makes
     * endsWith(VALUE_PRINT) true for both.
     */
    public static final String VALUE_EMAIL = "email";
    public static final String VALUE_NO_PRINT = "NO_PRINT";
    public static final String VALUE_SMS = "SMS";
    /**
     * These three hold "0", "1" and "2", the same strings as VALUE_0, VALUE_1 and VALUE_2. A value
     * read back cannot show by itself which set it came from, and the two sets cannot share one
     * switch without repeating a case label.
     */
    public static final String TAG_ALPHA_NUMERIC_KEY = "0";
    public static final String TAG_NUMBER_KEY = "1";
    public static final String TAG_TEXT_BOARD = "2";


    /**
     * TER_RISK_, TER_CVM_CAP_ and TER_NOCVM_CAP_ exist only for the suffixes 41010, 42203 and
     * 43060. No such field is declared for the other twelve suffixes.
     */
    public static final String TER_RISK_41010 = "TER_RISK_41010";
    public static final String TER_RISK_42203 = "TER_RISK_42203";
    public static final String TER_RISK_43060 = "TER_RISK_43060";
    public static final String TER_CVM_CAP_41010 = "TER_CVM_CAP_41010";
    public static final String TER_CVM_CAP_42203 = "TER_CVM_CAP_42203";
    public static final String TER_CVM_CAP_43060 = "TER_CVM_CAP_43060";
    public static final String TER_NOCVM_CAP_41010 = "TER_NOCVM_CAP_41010";
    public static final String TER_NOCVM_CAP_42203 = "TER_NOCVM_CAP_42203";
    public static final String TER_NOCVM_CAP_43060 = "TER_NOCVM_CAP_43060";


    // TERMINAL CAPABILITY
    public static final String TERM_CAP = "TERM_CAP";

    public static final String CRYPTO_PAGO = "CRYPTO_PAGO";
    public static final String PAP_RCPT_URL = "PAP_RCPT_URL";
    public static final String PAP_RCPT_TITL = "PAP_RCPT_TITL";
    public static final String PAP_RCPT_MSG = "PAP_RCPT_MSG";
    /**
     * PRINT_SAVE_MSG, SAVE_MSG_LABEL and SAVE_TAG_EACH_TXN all contain SAVE, but only the last two
     * start with it. Each repeats its own name.
     */
    public static final String PRINT_SAVE_MSG = "PRINT_SAVE_MSG";
    public static final String SAVE_MSG_LABEL = "SAVE_MSG_LABEL";
    public static final String SAVE_TAG_EACH_TXN = "SAVE_TAG_EACH_TXN";
    public static final String STEAM_URL = "STEAM_URL";
    public static final String STEAM_IP = "STEAM_IP";
    public static final String STEAM_PORT = "STEAM_PORT";
    public static final String WARN_MSG = "WARN_MSG";
    /**
     * The TAG_ strings come in three triples, each with a main string, a _KEY string and an _OPT
     * string: LABL, INVOICE and TABLE. TAG_INVOICE_NO and TAG_TABLE_ID carry an extra ending that
     * TAG_LABL lacks.
     */
    public static final String TAG_LABL = "TAG_LABL";
    public static final String TAG_LABL_KEY = "TAG_LABL_KEY";
    public static final String TAG_INVOICE_NO = "TAG_INVOICE_NO";
    public static final String TAG_INVOICE_KEY = "TAG_INVOICE_KEY";

    public static final String TAG_TABLE_ID = "TAG_TABLE_ID";
    public static final String TAG_TABLE_KEY = "TAG_TABLE_KEY";

    public static final String TAG_TABLE_OPT = "TAG_TABLE_OPT";
    public static final String TAG_LABL_OPT = "TAG_LABL_OPT";
    public static final String TAG_INVOICE_OPT = "TAG_INVOICE_OPT";
    public static final String TAG_TX = "TAG_TX";
    public static final String SHOW_TXN_APPROVAL = "SHOW_TXN_APPROVAL";

    public static final String CLNT_SERT_ID = "CLNT_SERT_ID";

    /**
     * Three pairs of code and exponent strings use different spellings: TXN_REF_CUY_ and TXN_CUY_
     * with CODE, and CRNCY_ with CDE. TXN_CUY_CODE is not a prefix of TXN_REF_CUY_CODE.
     */
    public static final String TXN_REF_CUY_CODE = "TXN_REF_CUY_CODE";
    public static final String TXN_REF_CUY_EXP = "TXN_REF_CUY_EXP";
    public static final String TXN_CUY_CODE = "TXN_CUY_CODE";
    public static final String TXN_CUY_EXP = "TXN_CUY_EXP";

    public static final String CRNCY_CDE = "CRNCY_CDE";
    public static final String CRNCY_EXP = "CRNCY_EXP";
    public static final String LOGO_URL = "LOGO_URL";
    public static final String TPN = "TPN";

    public static final String PROCESSOR = "PROCESSOR";
    public static final String P2P_ENC = "P2P_ENC";


    /**
     * Three of these values use a shorter stem than their names. KERNAL_CONFIG_41010, _42203 and
     * _43060 hold "KER_CONFIG_41010" and so on, while the other five hold "KERNAL_CONFIG_"
     * strings, such as "KERNAL_CONFIG_31010".
     */
    public static final String KERNAL_CONFIG_31010 = "KERNAL_CONFIG_31010";
    public static final String KERNAL_CONFIG_32010 = "KERNAL_CONFIG_32010";
    public static final String KERNAL_CONFIG_33010 = "KERNAL_CONFIG_33010";
    public static final String KERNAL_CONFIG_41010 = "KER_CONFIG_41010";
    public static final String KERNAL_CONFIG_42203 = "KER_CONFIG_42203";
    public static final String KERNAL_CONFIG_43060 = "KER_CONFIG_43060";
    public static final String KERNAL_CONFIG_65101 = "KERNAL_CONFIG_651010";
    public static final String KERNAL_CONFIG_980840 = "KERNAL_CONFIG_980840";

    public static final String TRW_TIME = "TRW_TIME";

    public static final String MER_CAT_CODE = "MER_CAT_CODE";
    /**
     * P_PROMO_ID ends with the PROMO_ID string, so endsWith(PROMO_ID) matches both fields, while
     * equals separates them.
     */
    public static final String PROMO_ID = "PROMO_ID";
    public static final String P_PROMO_ID = "P_PROMO_ID";
    /**
     * Hash and Expoent are mixed-case and equal their values exactly, so any other spelling or
     * casing, such as "hash", does not match.
     */
    public static final String Hash = "Hash";
    public static final String Expoent = "Expoent";


    /**
     * Unlike every other AID_ field, this string is "REMOVE-AID", with a hyphen and the words in
     * reverse order. A startsWith("AID_") test therefore passes over it.
     */
    public static final String AID_REMOVE = "REMOVE-AID";
    /**
     * These are the seven longer suffixes. Together with the eight above, they give AID_ all
     * fifteen, and none of them is subject to the 65101-to-651010 change.
     */
    public static final String AID_1523010 = "AID_1523010";
    public static final String AID_1524010 = "AID_1524010";
    public static final String AID_25010403 = "AID_25010403";
    public static final String AID_25010701= "AID_25010701";
    public static final String AID_25010801 = "AID_25010801";
    public static final String AID_25010802 = "AID_25010802";
    public static final String AID_25010901 = "AID_25010901";

    /**
     * CVM_LIMIT_, M_T_PERCEN_, T_PERCEN_, TH_HOLD_ and D_TXN_LIMIT_ each list the seven longer
     * suffixes first and then the eight shorter ones, with 65101 again mapped to 651010.
     */
    public static final String CVM_LIMIT_1523010 = "CVM_LIMIT_1523010";
    public static final String CVM_LIMIT_1524010 = "CVM_LIMIT_1524010";
    public static final String CVM_LIMIT_25010403 = "CVM_LIMIT_25010403";
    public static final String CVM_LIMIT_25010701 = "CVM_LIMIT_25010701";
    public static final String CVM_LIMIT_25010801 = "CVM_LIMIT_25010801";
    public static final String CVM_LIMIT_25010802 = "CVM_LIMIT_25010802";
    public static final String CVM_LIMIT_25010901 = "CVM_LIMIT_25010901";
    public static final String CVM_LIMIT_31010 = "CVM_LIMIT_31010";
    public static final String CVM_LIMIT_32010 = "CVM_LIMIT_32010";
    public static final String CVM_LIMIT_33010 = "CVM_LIMIT_33010";
    public static final String CVM_LIMIT_41010 = "CVM_LIMIT_41010";
    public static final String CVM_LIMIT_42203 = "CVM_LIMIT_42203";
    public static final String CVM_LIMIT_43060 = "CVM_LIMIT_43060";
    public static final String CVM_LIMIT_65101 = "CVM_LIMIT_651010";
    public static final String CVM_LIMIT_980840 = "CVM_LIMIT_980840";

    /**
     * All seven longer-suffix KERNAL_CONFIG_ strings keep the full "KERNAL_CONFIG_" stem, unlike
     * three of the shorter ones declared earlier.
     */
    public static final String KERNAL_CONFIG_1523010 = "KERNAL_CONFIG_1523010";
    public static final String KERNAL_CONFIG_1524010 = "KERNAL_CONFIG_1524010";
    public static final String KERNAL_CONFIG_25010403 = "KERNAL_CONFIG_25010403";
    public static final String KERNAL_CONFIG_25010701 = "KERNAL_CONFIG_25010701";
    public static final String KERNAL_CONFIG_25010801 = "KERNAL_CONFIG_25010801";
    public static final String KERNAL_CONFIG_25010802 = "KERNAL_CONFIG_25010802";
    public static final String KERNAL_CONFIG_25010901 = "KERNAL_CONFIG_25010901";


    public static final String VERSION_1523010 = "VERSION_1523010";
    public static final String VERSION_1524010 = "VERSION_1524010";
    public static final String VERSION_25010403 = "VERSION_25010403";
    public static final String VERSION_25010701 = "VERSION_25010701";
    public static final String VERSION_25010801 = "VERSION_25010801";
    public static final String VERSION_25010802 = "VERSION_25010802";
    public static final String VERSION_25010901 = "VERSION_25010901";


    /**
     * F_LIMIT_ and C_TXN_LIMIT_ each finish their fifteen suffixes here. This run holds the longer
     * ones, and the shorter ones are declared higher up.
     */
    public static final String F_LIMIT_1523010 = "F_LIMIT_1523010";
    public static final String F_LIMIT_1524010 = "F_LIMIT_1524010";
    public static final String F_LIMIT_25010403 = "F_LIMIT_25010403";
    public static final String F_LIMIT_25010701 = "F_LIMIT_25010701";
    public static final String F_LIMIT_25010801 = "F_LIMIT_25010801";
    public static final String F_LIMIT_25010802 = "F_LIMIT_25010802";
    public static final String F_LIMIT_25010901 = "F_LIMIT_25010901";
    public static final String C_TXN_LIMIT_1523010 = "C_TXN_LIMIT_1523010";
    public static final String C_TXN_LIMIT_1524010 = "C_TXN_LIMIT_1524010";
    public static final String C_TXN_LIMIT_25010403 = "C_TXN_LIMIT_25010403";
    public static final String C_TXN_LIMIT_25010701 = "C_TXN_LIMIT_25010701";
    public static final String C_TXN_LIMIT_25010801 = "C_TXN_LIMIT_25010801";
    public static final String C_TXN_LIMIT_25010802 = "C_TXN_LIMIT_25010802";
    public static final String C_TXN_LIMIT_25010901 = "C_TXN_LIMIT_25010901";
    public static final String M_T_PERCEN_1523010 = "M_T_PERCEN_1523010";
    public static final String M_T_PERCEN_1524010 = "M_T_PERCEN_1524010";
    public static final String M_T_PERCEN_25010403 = "M_T_PERCEN_25010403";
    public static final String M_T_PERCEN_25010701 = "M_T_PERCEN_25010701";
    public static final String M_T_PERCEN_25010801 = "M_T_PERCEN_25010801";
    public static final String M_T_PERCEN_25010802 = "M_T_PERCEN_25010802";
    public static final String M_T_PERCEN_25010901 = "M_T_PERCEN_25010901";
    public static final String M_T_PERCEN_31010 = "M_T_PERCEN_31010";
    public static final String M_T_PERCEN_32010 = "M_T_PERCEN_32010";
    public static final String M_T_PERCEN_33010 = "M_T_PERCEN_33010";
    public static final String M_T_PERCEN_41010 = "M_T_PERCEN_41010";
    public static final String M_T_PERCEN_42203 = "M_T_PERCEN_42203";
    public static final String M_T_PERCEN_43060 = "M_T_PERCEN_43060";
    public static final String M_T_PERCEN_65101 = "M_T_PERCEN_651010";
    public static final String M_T_PERCEN_980840 = "M_T_PERCEN_980840";

    /**
     * Each T_PERCEN_ string is the tail of its M_T_PERCEN_ twin, so
     * "M_T_PERCEN_31010".endsWith(T_PERCEN_31010) is true. Only equals keeps the two apart.
     */
    public static final String T_PERCEN_1523010 = "T_PERCEN_1523010";
    public static final String T_PERCEN_1524010 = "T_PERCEN_1524010";
    public static final String T_PERCEN_25010403 = "T_PERCEN_25010403";
    public static final String T_PERCEN_25010701 = "T_PERCEN_25010701";
    public static final String T_PERCEN_25010801 = "T_PERCEN_25010801";
    public static final String T_PERCEN_25010802 = "T_PERCEN_25010802";
    public static final String T_PERCEN_25010901 = "T_PERCEN_25010901";
    public static final String T_PERCEN_31010 = "T_PERCEN_31010";
    public static final String T_PERCEN_32010 = "T_PERCEN_32010";
    public static final String T_PERCEN_33010 = "T_PERCEN_33010";
    public static final String T_PERCEN_41010 = "T_PERCEN_41010";
    public static final String T_PERCEN_42203 = "T_PERCEN_42203";
    public static final String T_PERCEN_43060 = "T_PERCEN_43060";
    public static final String T_PERCEN_65101 = "T_PERCEN_651010";
    public static final String T_PERCEN_980840 = "T_PERCEN_980840";

    public static final String TH_HOLD_1523010 = "TH_HOLD_1523010";
    public static final String TH_HOLD_1524010 = "TH_HOLD_1524010";
    public static final String TH_HOLD_25010403 = "TH_HOLD_25010403";
    public static final String TH_HOLD_25010701 = "TH_HOLD_25010701";
    public static final String TH_HOLD_25010801 = "TH_HOLD_25010801";
    public static final String TH_HOLD_25010802 = "TH_HOLD_25010802";
    public static final String TH_HOLD_25010901 = "TH_HOLD_25010901";
    public static final String TH_HOLD_31010 = "TH_HOLD_31010";
    public static final String TH_HOLD_32010 = "TH_HOLD_32010";
    public static final String TH_HOLD_33010 = "TH_HOLD_33010";
    public static final String TH_HOLD_41010 = "TH_HOLD_41010";
    public static final String TH_HOLD_42203 = "TH_HOLD_42203";
    public static final String TH_HOLD_43060 = "TH_HOLD_43060";
    public static final String TH_HOLD_65101 = "TH_HOLD_651010";
    public static final String TH_HOLD_980840 = "TH_HOLD_980840";

    /**
     * D_TXN_LIMIT_ is distinct from C_TXN_LIMIT_ for every suffix, since the two differ only in
     * their first letter.
     */
    public static final String D_TXN_LIMIT_1523010 = "D_TXN_LIMIT_1523010";
    public static final String D_TXN_LIMIT_1524010 = "D_TXN_LIMIT_1524010";
    public static final String D_TXN_LIMIT_25010403 = "D_TXN_LIMIT_25010403";
    public static final String D_TXN_LIMIT_25010701 = "D_TXN_LIMIT_25010701";
    public static final String D_TXN_LIMIT_25010801 = "D_TXN_LIMIT_25010801";
    public static final String D_TXN_LIMIT_25010802 = "D_TXN_LIMIT_25010802";
    public static final String D_TXN_LIMIT_25010901 = "D_TXN_LIMIT_25010901";
    public static final String D_TXN_LIMIT_31010 = "D_TXN_LIMIT_31010";
    public static final String D_TXN_LIMIT_32010 = "D_TXN_LIMIT_32010";
    public static final String D_TXN_LIMIT_33010 = "D_TXN_LIMIT_33010";
    public static final String D_TXN_LIMIT_41010 = "D_TXN_LIMIT_41010";
    public static final String D_TXN_LIMIT_42203 = "D_TXN_LIMIT_42203";
    public static final String D_TXN_LIMIT_43060 = "D_TXN_LIMIT_43060";
    public static final String D_TXN_LIMIT_65101 = "D_TXN_LIMIT_651010";
    public static final String D_TXN_LIMIT_980840 = "D_TXN_LIMIT_980840";


    /**
     * These complete the DDOL_ and TDOL_ families with the seven longer suffixes; the shorter ones
     * sit in the DOL block higher up.
     */
    public static final String DDOL_1523010 = "DDOL_1523010";
    public static final String DDOL_1524010 = "DDOL_1524010";
    public static final String DDOL_25010403 = "DDOL_25010403";
    public static final String DDOL_25010701= "DDOL_25010701";
    public static final String DDOL_25010801 = "DDOL_25010801";
    public static final String DDOL_25010802 = "DDOL_25010802";
    public static final String DDOL_25010901 = "DDOL_25010901";

    public static final String TDOL_1523010 = "TDOL_1523010";
    public static final String TDOL_1524010 = "TDOL_1524010";
    public static final String TDOL_25010403 = "TDOL_25010403";
    public static final String TDOL_25010701= "TDOL_25010701";
    public static final String TDOL_25010801 = "TDOL_25010801";
    public static final String TDOL_25010802 = "TDOL_25010802";
    public static final String TDOL_25010901 = "TDOL_25010901";

    /**
     * These complete the three TAC_C_ families with the longer suffixes. The order here is ONLINE,
     * DENIAL, DEFAULT, the reverse of the block higher up.
     */
    public static final String TAC_C_ONLINE_1523010 = "TAC_C_ONLINE_1523010";
    public static final String TAC_C_ONLINE_1524010 = "TAC_C_ONLINE_1524010";
    public static final String TAC_C_ONLINE_25010403 = "TAC_C_ONLINE_25010403";
    public static final String TAC_C_ONLINE_25010701= "TAC_C_ONLINE_25010701";
    public static final String TAC_C_ONLINE_25010801 = "TAC_C_ONLINE_25010801";
    public static final String TAC_C_ONLINE_25010802 = "TAC_C_ONLINE_25010802";
    public static final String TAC_C_ONLINE_25010901 = "TAC_C_ONLINE_25010901";

    public static final String TAC_C_DENIAL_1523010 = "TAC_C_DENIAL_1523010";
    public static final String TAC_C_DENIAL_1524010 = "TAC_C_DENIAL_1524010";
    public static final String TAC_C_DENIAL_25010403 = "TAC_C_DENIAL_25010403";
    public static final String TAC_C_DENIAL_25010701= "TAC_C_DENIAL_25010701";
    public static final String TAC_C_DENIAL_25010801 = "TAC_C_DENIAL_25010801";
    public static final String TAC_C_DENIAL_25010802 = "TAC_C_DENIAL_25010802";
    public static final String TAC_C_DENIAL_25010901 = "TAC_C_DENIAL_25010901";

    public static final String TAC_C_DEFAULT_1523010 = "TAC_C_DEFAULT_1523010";
    public static final String TAC_C_DEFAULT_1524010 = "TAC_C_DEFAULT_1524010";
    public static final String TAC_C_DEFAULT_25010403 = "TAC_C_DEFAULT_25010403";
    public static final String TAC_C_DEFAULT_25010701= "TAC_C_DEFAULT_25010701";
    public static final String TAC_C_DEFAULT_25010801 = "TAC_C_DEFAULT_25010801";
    public static final String TAC_C_DEFAULT_25010802 = "TAC_C_DEFAULT_25010802";
    public static final String TAC_C_DEFAULT_25010901 = "TAC_C_DEFAULT_25010901";

    /**
     * The _FO variants exist only for the five suffixes beginning 250, not for 1523010, 1524010 or
     * the eight shorter ones. Each _FO string starts with the full plain string, so
     * startsWith(TAC_C_DEFAULT_25010403) also matches "TAC_C_DEFAULT_25010403_FO".
     */
    public static final String TAC_C_DEFAULT_25010403_FO = "TAC_C_DEFAULT_25010403_FO";
    public static final String TAC_C_DEFAULT_25010701_FO= "TAC_C_DEFAULT_25010701_FO";
    public static final String TAC_C_DEFAULT_25010801_FO = "TAC_C_DEFAULT_25010801_FO";
    public static final String TAC_C_DEFAULT_25010802_FO = "TAC_C_DEFAULT_25010802_FO";
    public static final String TAC_C_DEFAULT_25010901_FO = "TAC_C_DEFAULT_25010901_FO";

    /**
     * The ONLINE _FO strings cover the same five suffixes as the DEFAULT ones. Each string is its
     * plain TAC_C_ONLINE_ twin with "_FO" added.
     */
    public static final String TAC_C_ONLINE_25010403_FO = "TAC_C_ONLINE_25010403_FO";
    public static final String TAC_C_ONLINE_25010701_FO= "TAC_C_ONLINE_25010701_FO";
    public static final String TAC_C_ONLINE_25010801_FO = "TAC_C_ONLINE_25010801_FO";
    public static final String TAC_C_ONLINE_25010802_FO = "TAC_C_ONLINE_25010802_FO";
    public static final String TAC_C_ONLINE_25010901_FO = "TAC_C_ONLINE_25010901_FO";

    /**
     * The DENIAL _FO strings finish the set, again for the same five suffixes, each formed by
     * adding "_FO" to its plain twin.
     */
    public static final String TAC_C_DENIAL_25010403_FO = "TAC_C_DENIAL_25010403_FO";
    public static final String TAC_C_DENIAL_25010701_FO= "TAC_C_DENIAL_25010701_FO";
    public static final String TAC_C_DENIAL_25010801_FO = "TAC_C_DENIAL_25010801_FO";
    public static final String TAC_C_DENIAL_25010802_FO = "TAC_C_DENIAL_25010802_FO";
    public static final String TAC_C_DENIAL_25010901_FO = "TAC_C_DENIAL_25010901_FO";

}
