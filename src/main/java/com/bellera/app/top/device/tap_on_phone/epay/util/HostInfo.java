package com.bellera.app.top.device.tap_on_phone.epay.util;

import com.bellera.app.top.business.webservice.ApiPath;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces.Environment;

/**
 * Hosts of the hosted payment page for an environment: the payment host of ApiPath serves both
 * the page request and the payment status query.
 */
public class HostInfo {

    private final String baseUrl;

    public HostInfo(Environment environment) {
        String domain;
        if (environment == Environment.PROD) {
            domain = ApiPath.getProdPaymentDomain();
        } else if (environment == Environment.DEV) {
            domain = ApiPath.getDevPaymentDomain();
        } else {
            domain = ApiPath.getUatPaymentDomain();
        }
        baseUrl = "https://" + domain + "/";
    }

    public String getHppDataApiBaseURL() {
        return baseUrl;
    }

    public String getHPP_DATA_API_PATH() {
        return ApiPath.getExternalPaymentTransaction();
    }

    public String getHppResultApiBaseURL() {
        return baseUrl;
    }

    public String getQPS_API_PATH() {
        return ApiPath.getQueryPaymentStatus();
    }

    public String getQPS_AUTH_HEADER() {
        return ApiPath.getV1PRTAuthHeader();
    }
}
