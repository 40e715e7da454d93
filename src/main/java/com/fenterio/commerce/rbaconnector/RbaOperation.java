/*
 * Exposes the native RBA SDK connector as static Java calls: each public method turns enum
 * arguments into integer codes through RbaIdUtil, calls a private native method and turns the
 * integer result back into an ERROR_ID or other enum. initialize must come before the native
 * calls, because it loads the native libraries that back every native method, checks the native
 * version, registers a JVM shutdown hook and hands the callback objects to native code. Message
 * callbacks pass through MessageNotificationWrapper so native code can report plain integer ids.
 * The only shared Java state is the static shutdownHook reference.
 */
package com.fenterio.commerce.rbaconnector;

import com.fenterio.commerce.PlatformInformation;
import com.ingenico.rba_sdk.Comm_Settings;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;
import com.ingenico.rba_sdk.RBA_API;
import com.ingenico.rba_sdk.RbaIdUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class RbaOperation {

    /**
     * Compared with the first space-separated token of getVersion(); the token "Simulator" is also
     * accepted.
     */
    public static final String RBA_SDK_EXPECTED_VERSION = "5.22.1";

    /**
     * Stays null until initialize passes the version check; once set, later initialize calls do
     * not add a second hook.
     */
    private static Thread shutdownHook;

    // Connection
    public static ERROR_ID connectViaIp(boolean compatibilityMode, String ipAddress, int port, List<RBASdkAttribute> attributes) {

        // The native call returns a raw integer code that is mapped to ERROR_ID here, the same
        // pattern most wrappers below follow.
        return RbaIdUtil.ErrorId.fromInteger(
                connectViaIp_(compatibilityMode, ipAddress, port, attributes)
        );
    }
    public static ERROR_ID connectViaSerial(String portName) {

        return RbaIdUtil.ErrorId.fromInteger(connectViaSerial_(portName));
    }
    public static ERROR_ID disconnect() {

        return RbaIdUtil.ErrorId.fromInteger(disconnect_());
    }
    public static RBA_API.ConnectionStatus getConnectionStatus() {

        return RbaIdUtil.ConnectionStatus.fromInteger(getConnectionStatus_());
    }

    // Query RBA Settings
    public static String getStringParam(PARAMETER_ID paramId) {

        return getStringParam_(
                RbaIdUtil.ParameterId.toInteger(paramId)
        );
    }
    /**
     * Unlike most wrappers, this returns the native integer result as is, without mapping it to
     * ERROR_ID; the caller's stream is handed to native code unchanged.
     */
    public static int getTagParam(MESSAGE_ID tagParam, ByteArrayOutputStream output) {

        return getTagParam_(
                RbaIdUtil.MessageId.toInteger(tagParam),
                output
        );
    }
    public static int resetTagParam(MESSAGE_ID paramId, int value) {

        return resetTagParam_(
                RbaIdUtil.MessageId.toInteger(paramId),
                value
        );
    }

    /**
     * Turns UnsatisfiedLinkError into a false result instead of letting it propagate, so the
     * caller can try another load order; a null logNotification silences the failure message.
     */
    private static boolean loadNativeDynamicLibrary(String libraryName, LogNotification logNotification) {
        boolean isSuccess = true;

        try {
            java.lang.System.loadLibrary(libraryName);
        } catch (java.lang.UnsatisfiedLinkError e) {
            isSuccess = false;

            if (logNotification != null) {
                logNotification.log("Failed to load " + libraryName + " native library: " + e);
            }
        }

        return isSuccess;
    }

    // Optionally log the load errors - only log if we finally cannot load the rbaconnector library
    private static void loadNativeDynamicLibraries(LogNotification logNotification, PlatformInformation platformInformation) {
        // The c++_shared library is loaded first only on Android; a null platformInformation skips
        // it.
        if (platformInformation != null && platformInformation.getPlatform() == PlatformInformation.Platform.ANDROID) {
            loadNativeDynamicLibrary("c++_shared", logNotification);
        }

        loadNativeDynamicLibrary("csdkutility", logNotification);
        // First attempt passes a null logger so an expected failure stays silent; if rbaconnector
        // loads on its own, RBA_SDK is not loaded here at all.
        if (loadNativeDynamicLibrary("rbaconnector", null)) {
            return;
        }

        // Fallback order: RBA_SDK is loaded before the second rbaconnector attempt, and this time
        // failures are logged.
        loadNativeDynamicLibrary("RBA_SDK", logNotification);
        loadNativeDynamicLibrary("rbaconnector", logNotification);
    }

    // Lifecycle
    private static void registerShutdownHookIfNeeded() {
        if (shutdownHook == null) {
            // The hook runs shutdown() when the JVM exits, so native shutdown_ happens even if the
            // caller never calls it.
            shutdownHook = new Thread() { public void run() { shutdown(); } };
            java.lang.Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }

    private static boolean validateRbaSdkVersion(LogNotification logNotification) {
        // getVersion is native, so this only works after the libraries are loaded; for a version
        // string such as "5.22.1 build" the token kept is "5.22.1", and a string without spaces is
        // kept whole.
        String rbaSdkDllVersion = getVersion().split(" ")[0];
        if (!rbaSdkDllVersion.equals(RBA_SDK_EXPECTED_VERSION) && !rbaSdkDllVersion.equals("Simulator")) {

            if (logNotification != null) {
                logNotification.log("ERROR rba-connector-java - Version inconsistency: RBA_SDK.jar version is " +
                        RBA_SDK_EXPECTED_VERSION +
                        ", RBA_SDK native library's version is " +
                        rbaSdkDllVersion);
            }

            return false;
        }

        return true;
    }

    public static ERROR_ID initialize(
            LogNotification logNotification,
            ConnectionNotification connectionNotification,
            MessageNotification messageNotification,
            PlatformInformation platformInformation
    ) {
        // Must run before validateRbaSdkVersion, whose native getVersion call would otherwise
        // throw UnsatisfiedLinkError.
        loadNativeDynamicLibraries(logNotification, platformInformation);

        // check RBA sdk version
        if (!validateRbaSdkVersion(logNotification)) {
            // On a version mismatch no shutdown hook is registered and initialize_ is never
            // called.
            return ERROR_ID.RESULT_ERROR_NOT_AVAILABLE;
        }

        registerShutdownHookIfNeeded();

        // The MessageNotification is wrapped so native code reports integer ids; the log and
        // connection callbacks are passed through directly.
        return RbaIdUtil.ErrorId.fromInteger(
            initialize_(logNotification, connectionNotification, new MessageNotificationWrapper(messageNotification))
        );
    }

    /**
     * Also invoked by the shutdown hook at JVM exit, so it can run after an explicit call too.
     */
    public static ERROR_ID shutdown() {

        return RbaIdUtil.ErrorId.fromInteger(shutdown_());
    }

    public static ERROR_ID connect(Comm_Settings commSettings) {

        return RbaIdUtil.ErrorId.fromInteger(connect_(commSettings));
    }

    // communication
    public static ERROR_ID processMessageWithParameters(MESSAGE_ID id, List<ParamData> params, List<TagParamData> tagParam) {

        return RbaIdUtil.ErrorId.fromInteger(
            processMessageWithParameters_(RbaIdUtil.MessageId.toInteger(id), params, tagParam)
        );
    }
    public static ERROR_ID sendCustomMessage(String message, boolean bPrintTimeline) {

        return RbaIdUtil.ErrorId.fromInteger(sendCustomMessage_(message, bPrintTimeline));
    }

    /**
     * The only wrapper here with no result; the log level is sent as its integer code.
     */
    public static void setDefaultLogLevel(RBA_API.LOG_LEVEL log_level) {
        setDefaultLogLevel_(RbaIdUtil.LogLevel.toInteger(log_level));
    }
    public static ERROR_ID setTimeouts(int command_response_timeout, int reboot_response_timeout, int card_wait_timeout) {

        return RbaIdUtil.ErrorId.fromInteger(setTimeouts_(command_response_timeout, reboot_response_timeout, card_wait_timeout));
    }
    public static ERROR_ID restoreTimeouts() {

        return RbaIdUtil.ErrorId.fromInteger(restoreTimeouts_());
    }
    public static ERROR_ID setProcessMessageSyncMode() {

        return RbaIdUtil.ErrorId.fromInteger(setProcessMessageSyncMode_());
    }

    // Callback interfaces : use the real MESSAGE_ID enum type.
    public interface LogNotification {
        void log(String message);
        void logRawData(byte[] data);
    }

    public interface ConnectionNotification {
        void connected();
        void disconnected();
    }

    public interface MessageNotification {
        void message(MESSAGE_ID id);
    }

    // Default Implementations
    public static class LogNotificationDefault implements LogNotification {
        public void log(String message) {
            java.lang.System.out.println("Java: " + message);
        }

        /**
         * Decodes the bytes as UTF-8 text; any exception, including one from null data, is
         * reported with a fixed message instead of being thrown.
         */
        public void logRawData(byte[] data)  {
            try {
                log(new String(data, "UTF-8"));
            } catch (Exception ex) {
                log("[INGENICO-TRACE] LOGGING:: failed to convert bytes to string");
            }
        }
    }

    public static class ConnectionNotificationDefault implements ConnectionNotification {
        public void connected() {
            java.lang.System.out.println("Java " + getClass().getName() + ".connected()");
        }
        public void disconnected() {
            java.lang.System.out.println("Java " + getClass().getName() + ".disconnected()");
        }
    }

    public static class MessageNotificationDefault implements MessageNotification {
        public void message(MESSAGE_ID id) {
            java.lang.System.out.println("Java " + getClass().getName() + ".message("+id+")");
        }
    }

    // Native functions.
    private static native int connectViaIp_(boolean compatibilityMode, String ipAddress, int port, List<RBASdkAttribute> attributes);
    private static native int connectViaSerial_(String portName);
    private static native int disconnect_();
    private static native int getConnectionStatus_();

    private static native String getStringParam_(int paramId);
    private static native int getTagParam_(int tagParam, ByteArrayOutputStream output);
    private static native int resetTagParam_(int tagParam, int tagId);

    private static native int initialize_(LogNotification log, ConnectionNotification conn, MessageNotificationWrapper msg);
    private static native int shutdown_();

    private static native int connect_(Comm_Settings commsetup);
    private static native int processMessageWithParameters_(int id, List<ParamData> params, List<TagParamData> tagParam);
    private static native int sendCustomMessage_(String message, boolean printTimeline);

    /**
     * Public native method with no Java wrapper, callable directly once the libraries are loaded.
     */
    public static native void saveCurrentTimeouts();
    private static native void setDefaultLogLevel_(int log_level);
    private static native int setTimeouts_(int command_response_timeout, int reboot_response_timeout, int card_wait_timeout);
    private static native int restoreTimeouts_();
    private static native int setProcessMessageSyncMode_();

    // getters
    public static native String getVersion();

    // Receives integer message ids from native code and converts them to MESSAGE_ID.
    private static class MessageNotificationWrapper {
        /**
         * The caller's MessageNotification as given to initialize, with no null check.
         */
        private MessageNotification callback;

        public MessageNotificationWrapper(MessageNotification callback) {
            this.callback = callback;
        }

        /**
         * Maps the integer id back to MESSAGE_ID before forwarding, so listeners only ever see the
         * enum type.
         */
        public void message(int id) {
            callback.message(RbaIdUtil.MessageId.fromInteger(id));
        }
    }
}
