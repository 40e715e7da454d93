package com.fenterio.commerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implementation of helper functions
 */
public class AndroidSecIFHelper implements ISecIFHelper {
    private static final String PROPERTIES_FILE = "AndSecIF.properties";
    private final static Logger LOG = LoggerFactory.getLogger(AndroidSecIFHelper.class);
    /**
     * Loaded once when the helper is built; each property setter below persists immediately.
     */
    private final AndroidProps properties;

    private Context context;

    /**
     * The context is used only to reach the content resolver for the device id.
     */
    public AndroidSecIFHelper(Context context) {
        this.context = context;
        this.properties = new AndroidProps(new File(context.getFilesDir(), PROPERTIES_FILE).getPath());
    }

    /**
     * Writes only if a change is pending; the setters already save, so this usually does nothing.
     */
    public void save() {
        properties.save();
    }

    /**
     * print a log message at error level
     *
     * @param msg
     */
    @Override
    public void logError(String msg) {
        LOG.error(msg);
    }

    /**
     * print a log message at info level
     *
     * @param msg
     */
    @Override
    public void logInfo(String msg) {
        LOG.info(msg);
    }

    /**
     * print a log message at debug level
     *
     * @param msg
     */
    @Override
    public void logDebug(String msg) {
        LOG.debug(msg);
    }

    /**
     * store and retreive String properties based on key.
     * Actually saved via side-effect.
     *
     * @param key
     */
    @Override
    public String getStringProp(String key) {
        return(properties.getString(key));
    }

    /**
     * Persisted at once through AndroidProps.setString.
     */
    @Override
    public void setStringProp(String key, String value) {
        properties.setString(key, value);
    }

    /**
     * store and retrieve Integer properties based on a key
     * Actually saved via side -effect.
     * @param key
     */
    @Override
    public int getIntProp(String key) {
        return(properties.getInt(key));
    }

    @Override
    public void setIntProp(String key, int value) {
        properties.setInt(key, value);
    }

    /**
     * get a unique hardware id for this device, or "Unknown" if it cannot be read
     */
    @SuppressLint("HardwareIds")
    @Override
    public String getUniqueDeviceID() {
        // Get the Android UniqueHardware ID using the settings secure library
        String id;
        // Any failure, including a null value making trim() throw, gives "Unknown"; otherwise
        // surrounding whitespace is removed.
        try {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).trim();
        } catch (Exception xx) {
            id = "Unknown";
        }
        return id;
    }
}
