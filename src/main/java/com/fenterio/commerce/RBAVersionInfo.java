package com.fenterio.commerce;

import java.util.Properties;

/**
 * The versions of the Ingenico RBA SDK and its wrapper, read like the SDK's own version.
 */
class RBAVersionInfo extends VersionInfo {
    private static final Properties properties = new Properties();

    static {
        loadProperties(properties, "core_versioninfo.properties");
    }

    static String getIngenicoRbaVersion() {
        return getVersion(properties, "IngenicoRbaVersion");
    }

    static String getIngenicoRbaWrapperVersion() {
        return getVersion(properties, "IngenicoRbaWrapperVersion");
    }
}
