/*
 * Reads version strings from a properties resource on the class path, returning "Unknown" for any
 * name it cannot find.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VersionInfo {
    private static final Logger LOG = LoggerFactory.getLogger(VersionInfo.class);

    protected static void loadProperties(Properties props, String propertiesFile) {

        // The resource is loaded through CommerceVersion's class loader. A missing resource leaves
        // props unchanged, and the stream is closed by the try-with-resources block.
        try (InputStream inputStream = CommerceVersion.class.getClassLoader().getResourceAsStream(propertiesFile)) {
            if (inputStream != null) {
                props.load(inputStream);
            }
        } catch (IOException e) {
            // A read failure is only logged, so the caller continues with whatever keys were
            // loaded.
            LOG.info("failed to load jars_version properties", e);
        }
    }

    protected static String getVersion(Properties props, String name) {
        // "Unknown" is returned when props is null or has no value for the name.
        String result = "Unknown";

        if (props != null) {
            String propResult = props.getProperty(name);
            if (propResult != null) {
                result = propResult;
            }
        }

        return result;
    }
}
