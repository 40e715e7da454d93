/*
 * Loads a version properties resource once, when the class initializes, and returns the commerce
 * SDK version stored there under a fixed key.
 */
package com.fenterio.commerce;

import java.util.Properties;

class CommerceVersion extends VersionInfo {

    private static final Properties properties = new Properties();
    static {
        loadProperties(properties, "core_versioninfo.properties");
    }

    private static final String versionKey = "CommerceSDKVersion";

    static String getCommerceVersion() {
        return getVersion(properties, versionKey);
    }
}
