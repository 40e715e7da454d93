package orion.acquila.libra.support;

/* The QR flow a remote QR request asks for; its ordinal is the flow type sent to the host. */
public enum QrStatus {
    STANDARD,
    PREDEFINED
}
