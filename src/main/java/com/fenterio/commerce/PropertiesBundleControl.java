/*
 * Loads properties resource bundles as UTF-8 text instead of using the platform's default
 * properties decoding. On reload it opens the resource URL through a performance-instrumented
 * connection with caching disabled, so edited files are reread. Otherwise it reads the resource as
 * a stream through the class loader of LocaleStrings.
 */
package com.fenterio.commerce;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class PropertiesBundleControl extends ResourceBundle.Control {

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {
        // For example, base name "strings" with the French locale becomes "strings_fr", then
        // "strings_fr.properties".
        String bundleName = toBundleName(baseName, locale);
        String resourceName = toResourceName(bundleName, "properties");
        PropertyResourceBundle bundle = null;
        InputStream stream = null;

        if(reload) {
            URL url = loader.getResource(resourceName);

            if(url != null) {
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                if(connection != null) {
                    connection.setUseCaches(false);
                    stream = connection.getInputStream();
                }
            }
        } else {
            // This path uses the LocaleStrings class loader, not the loader argument. Resources
            // are therefore resolved from that class's loader.
            stream = LocaleStrings.class.getClassLoader().getResourceAsStream(resourceName);
        }

        // A null stream leaves bundle null, which tells ResourceBundle this locale has no bundle
        // so it falls back to a parent locale.
        if(stream != null) {
            try {
                Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                bundle = new PropertyResourceBundle(reader);
            } finally {
                // Closing the stream in finally releases it even if parsing fails. The reader
                // wraps this same stream, so it needs no separate close.
                stream.close();
            }
        }

        return bundle;
    }
}
