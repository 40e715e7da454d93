package com.fenterio.commerce;

import com.fenterio.commerce.common.ECLServerType;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The gateway addresses for each environment. Transactions go to the primary endpoint, account
 * set-up and information to the secondary one. The system property
 * {@value #GATEWAY_URL_PROPERTY} replaces the environment's base address, e.g. with a gateway on
 * this machine.
 */
final class ConvergeEndpoints {

    static final String GATEWAY_URL_PROPERTY = "commerce.gateway.url";

    private static final String PRODUCTION_BASE = "https://www.payment.example";
    private static final String DEMO_BASE = "https://www.payment-sandbox.example";
    private static final String PRIMARY_PATH = "/transaction";
    private static final String SECONDARY_PATH = "/account";

    private ConvergeEndpoints() {
    }

    private static String base(ECLServerType serverType) {
        String configured = System.getProperty(GATEWAY_URL_PROPERTY);
        if (configured != null && !configured.trim().isEmpty()) {
            return configured.trim().replaceAll("/+$", "");
        }
        return serverType == ECLServerType.PROD ? PRODUCTION_BASE : DEMO_BASE;
    }

    static URL getPrimaryUrl(ECLServerType serverType) throws MalformedURLException {
        return new URL(base(serverType) + PRIMARY_PATH);
    }

    static URL getSecondaryUrl(ECLServerType serverType) throws MalformedURLException {
        return new URL(base(serverType) + SECONDARY_PATH);
    }

    /** Production is reached over the public internet and verified as such. */
    static boolean isExternal(ECLServerType serverType) {
        return serverType == ECLServerType.PROD;
    }
}
