/*
 * Holds the host name of each server for each environment, the relative path of each web service
 * endpoint, and two authorization header values. The domain constants are resolved once, while the
 * class initializes, through domain(), so the "bellera.hostDomain" system property must be set
 * before ApiPath is first used or it is ignored. Each path getter joins a version segment to a
 * resource name and returns a relative string. Each header getter concatenates six fixed fragments
 * in a set order, passes the result through FormData.formData and puts "api-key " in front.
 */
package com.bellera.app.top.business.webservice;

import com.bellera.app.top.business.crypto.FormData;

public class ApiPath {

    /** The setting "bellera.hostDomain" (host:port) replaces every domain below, e.g. with the loopback host stand-in. */
    private static String domain(String given) {
        // Returns the property when it is non-null and non-empty, otherwise the given host; with
        // the property set, every domain constant below holds that one value, so all environments
        // and services point at a single server.
        String host = System.getProperty("bellera.hostDomain");
        return host != null && !host.isEmpty() ? host : given;
    }

    public static final String PROD_STEAM_DOMAIN = domain("steam.prod-host.example");

    public static final String PROD_PORTAL_DOMAIN = domain("api.prod-host.example");

    public static final String PROD_REWARD_PAY_DOMAIN =domain("gateway.reward-host.example");

    public static final String DEV_STEAM_DOMAIN = domain("steam.dev-host.example");

    public static final String DEV_PORTAL_DOMAIN = domain("api.dev-host.example");

    public static final String UAT_PORTAL_DOMAIN = domain("api.uat-host.example");

    public static final String UAT_STEAM_DOMAIN = domain("steam.uat-host.example");

    public static final String SANDBOX_REWARD_PAY_DOMAIN = domain("sandbox.reward-host.example");

    public static final String PROD_PAYMENT_DOMAIN = domain("payment.prod-host.example");
    public static final String DEV_PAYMENT_DOMAIN = domain("payment.dev-host.example");
    /**
     * UAT has no payment host of its own and reuses the dev payment host, including any hostDomain
     * override already applied to it.
     */
    public static final String UAT_PAYMENT_DOMAIN = DEV_PAYMENT_DOMAIN;

    /**
     * Built anew on each call: the v2 fragments joined by getV2AuthHeader are passed to
     * FormData.formData and prefixed with "api-key " including its trailing space.
     */
    public static String getV2PortalAuthHeader() { return "api-key "+ FormData.formData(ApiPath.getV2AuthHeader());}
    /**
     * Same construction as the v2 header, but from the fragments joined by getV1PortalAuthHeader.
     */
    public static String getV1PRTAuthHeader() { return "api-key "+ FormData.formData(ApiPath.getV1PortalAuthHeader());}

    /**
     * Version segments carry no slashes; each getter inserts the "/" itself, so
     * getUploadTransactionApiPath yields "v2/tx-extn" with no leading slash.
     */
    private static final String v1Path = "v1";
    private static final String v2Path = "v2";
    private static final String v3Path = "v3";

    public static String getDevSteamDomain() {
        return DEV_STEAM_DOMAIN;
    }

    public static String getDevPortalDomain() {
        return DEV_PORTAL_DOMAIN;
    }

    public static String getProdSteamDomain() {
        return PROD_STEAM_DOMAIN;
    }

    public static String getProdPortalDomain() {
        return PROD_PORTAL_DOMAIN;
    }

    public static String getUatSteamDomain() {
        return UAT_STEAM_DOMAIN;
    }

    public static String getUatPortalDomain() {
        return UAT_PORTAL_DOMAIN;
    }

    public static String getProdRewardPayDomain() {
        return PROD_REWARD_PAY_DOMAIN;
    }

    public static String getSandBoxRewardPayDomain() {
        return SANDBOX_REWARD_PAY_DOMAIN;
    }

    public static String getDevPaymentDomain() {
        return DEV_PAYMENT_DOMAIN;
    }
    public static String getProdPaymentDomain() {
        return PROD_PAYMENT_DOMAIN;
    }
    public static String getUatPaymentDomain() {
        return UAT_PAYMENT_DOMAIN;
    }
    // Register-Validate
    public static String getRegisterValidate() {
        return v2Path + "/register-create-validate";
    }

    // Echo Test
    public static String getEchoTestApiPath() {
        return v1Path + "/echo";
    }

    // Params
    public static String getParamApiPath() {
        return v2Path + "/value-json";
    }

    // Txn Details
    public static String getTxnDetailsApiPath() {
        // The trailing slash is part of the returned path, so "v2/txn-details/" and
        // "v2/txn-details" are different URLs; keep the slash as it is here and in the other paths
        // that end with one.
        return v2Path + "/txn-details/";
    }

    // Discovery
    public static String getUpdateLinkApiPath() {
        return v2Path + "/discoveryAPI";
    }

    // File Download
    public static String getFileDownloadApiPath() {
        return v2Path + "/applicationFileDownload";
    }

    // Update Status
    public static String getUpdateAppStatusApiPath() {
        return v2Path + "/download-update";
    }

    //Grouping Batch
    public static String getGroupingBatchApiPath() {
        return v2Path + "/open-batch-filter/";
    }

    //Open Batch Details
    public static String getOpenBatchDetailsApiPath() {
        return v2Path + "/open-batch-test/";
    }

    // Batch Details
    public static String getBatchDetailsFilterApiPath() {
        return v2Path + "/batch-details-filter/";
    }
    //Tipped Batch
    public static String getTippedBatchApiPath() {
        // The only endpoint on the v3 segment; the other batch endpoints use v2.
        return v3Path + "/batch-tipped-report/";
    }

    //upload txn
    public static String getUploadTransactionApiPath() {
        return v2Path + "/tx-extn";
    }
    // Pre Sale api
    public static String getPreSaleApiPath(){
        return v2Path+"/presale-txn";
    }

    // Update Pre Sale api
    public static String getUpdatePreSale(){
        return v2Path+"/updatePresale";
    }

    // Gift transaction
    public static String getUploadGiftTransactionApiPath() {
        return v2Path + "/tx-alter-extn";
    }

    // Alternate Transaction
    public static String getUploadAlternativeTxnApiPath() {
        return v2Path + "/alternative-payments-pos";
    }

    // Send Device Alerts
    public static String getSendDeviceAlertsApiPath() {
        return v2Path + "/send-device-alert";
    }

    // Create support ticket
    public static String getCreateSupportTicketApiPath() {
        return v1Path + "/create-ticket";
    }

    // Send reprint SMS or Email
    public static String getSendReprintSmsOrEmailApiPath() {
        return v2Path + "/resend-ereceipt/";
    }
    public static String getGetAllInvoicePos() {
        return v2Path + "/getAllInvoice-pos";
    }
    public static String getUpdateInvoice() { return v2Path + "/updateInvoice-java"; }
    public static String getIposTransact() { return v1Path + "/iposTransact"; }
    public static String getGenerateAuthTokenApiPath() { return v2Path + "/generateAuthToken"; }
    public static String getQueryPaymentStatus() { return v1Path + "/queryPaymentStatus"; }
    public static String getSendPaymentLink() { return v1Path + "/sendPaymentLink"; }
    public static String getExternalPaymentTransaction() { return v1Path + "/external-payment-transaction"; }
    public static String getProcessIosTxn() {
        return  v1Path+"/process-ios-transaction";    }

    // Fragments joined by createAuthData for the v2 auth header
    private static final String FINAL_PHASE_SIX = "wscGhhc2rf";
    private static final String DATA_CHUNK_FIVE = "asUtMg==tt";
    private static final String HEADER_PIECE_THREE = "cv9rZW4tvb";
    private static final String KEY_COMPONENT_FOUR = "fvbXA9VGtg";
    private static final String AUTH_FRAGMENT_ONE = "FHFsLVRlOF";
    private static final String SECRET_SEGMENT_TWO = "ffcG9ydGgg";

    // Fragments joined by createAuthData for the v1 auth header
    private static final String PART_A = "weFsLVRlrg";
    private static final String PART_B = "tucG9ydGed";
    private static final String PART_C = "ku9rZW4tgb";
    private static final String PART_D = "sdbXA9VGyj";
    private static final String PART_E = "wdUtMQ==tg";
    private static final String PART_F = "etcGhhc2nn";

    /**
     * Appends the chunks in argument order with no separator, so six ten-character fragments give
     * a sixty-character string; with no arguments it returns an empty string.
     */
    private  static String createAuthData(String... chunks) {
        StringBuilder result = new StringBuilder();
        for (String chunk : chunks) {
            result.append(chunk);
        }
        return result.toString();
    }

    /**
     * Joins starting with AUTH_FRAGMENT_ONE and ending with FINAL_PHASE_SIX; this argument order,
     * not field declaration order, defines the value, and swapping any two arguments changes the
     * header.
     */
    public static String getV2AuthHeader() {
        return createAuthData(
                AUTH_FRAGMENT_ONE,
                SECRET_SEGMENT_TWO,
                HEADER_PIECE_THREE,
                KEY_COMPONENT_FOUR,
                DATA_CHUNK_FIVE,
                FINAL_PHASE_SIX
        );
    }

    /**
     * Joins PART_A through PART_F in letter order, which here matches declaration order; the
     * result feeds getV1PRTAuthHeader.
     */
    public static String getV1PortalAuthHeader() {
        return createAuthData(
                PART_A,
                PART_B,
                PART_C,
                PART_D,
                PART_E,
                PART_F
        );
    }
}
