package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum SyncAction {
    TERMINAL_UPDATE,
    CERTIFICATE_SYNC,
    UNREGISTER,
    SESSION_REFRESH,
    REFLECTIVE_START,
    ACQUIRER_CONFIG,
    CHECK_STATUS;
}
