package orion.acquila.libra.support;

/* The host call that failed, which OnlineResponseHandler retries. */
public enum ErrorType {
    KEY_RESPONSE, RESPONSE, REVERSAL, STRING_REQUEST, TRANSACTION, ERROR, SEND_TC, SETTLE
}
