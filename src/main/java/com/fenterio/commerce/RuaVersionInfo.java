package com.fenterio.commerce;

import java.util.Properties;

/**
 * The versions of the Roam reader API and its wrapper, read like the SDK's own version.
 */
class RuaVersionInfo extends VersionInfo {
    private static final Properties properties = new Properties();

    static {
        loadProperties(properties, "core_versioninfo.properties");
    }

    static String getRuaVersion() {
        return getVersion(properties, "RuaVersion");
    }

    static String getRuaWrapperVersion() {
        return getVersion(properties, "RuaWrapperVersion");
    }
}
