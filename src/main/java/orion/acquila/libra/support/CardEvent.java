package orion.acquila.libra.support;

/* The host call that failed, under the name some callers use (see ErrorType). */
public class CardEvent {
    public static final ErrorType ERROR = ErrorType.ERROR;
    public static final ErrorType SEND_TC = ErrorType.SEND_TC;
    public static final ErrorType SETTLE = ErrorType.SETTLE;
    public static final ErrorType TRANSACTION = ErrorType.TRANSACTION;
}
