package orion.acquila.libra.support;

/* The step a QR payment request has reached. */
public enum CallStateType {
    PIN_INPUT, STARTED
}
