package com.ingenico.rba_sdk;

/** Stand-in for the Ingenico RBA SDK (com.ingenico.rba_sdk), a device SDK that no registry serves: the members this project calls. */
public class RbaIdUtil {

    /** The SDK's enums travel through the native layer as their position. */
    private static <E extends Enum<E>> E fromPosition(Class<E> type, int value, E fallback) {
        E[] values = type.getEnumConstants();
        return value >= 0 && value < values.length ? values[value] : fallback;
    }

    public static class ErrorId {
        public static ERROR_ID fromInteger(int value) {
            return fromPosition(ERROR_ID.class, value, ERROR_ID.RESULT_ERROR_NOT_AVAILABLE);
        }
    }

    public static class ConnectionStatus {
        public static RBA_API.ConnectionStatus fromInteger(int value) {
            return fromPosition(RBA_API.ConnectionStatus.class, value, RBA_API.ConnectionStatus.DISCONNECTED);
        }
    }

    public static class MessageId {
        public static int toInteger(MESSAGE_ID id) {
            return id.ordinal();
        }

        public static MESSAGE_ID fromInteger(int value) {
            return fromPosition(MESSAGE_ID.class, value, null);
        }
    }

    public static class ParameterId {
        public static int toInteger(PARAMETER_ID id) {
            return id.ordinal();
        }
    }

    public static class LogLevel {
        public static int toInteger(RBA_API.LOG_LEVEL level) {
            return level.ordinal();
        }
    }
}
