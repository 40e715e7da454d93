package orion.acquila.libra.support;

/* Posted by ResultRelay: hands a host error (code, sub-code, message) on. */
public class ErrorCodeNotifier implements Runnable {
    final ResultRelay owner;
    final int errorCode;
    final int subErrorCode;
    final String message;

    public ErrorCodeNotifier(ResultRelay owner, int errorCode, int subErrorCode, String message) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.message = message;
    }

    @Override
    public void run() {
        ResultRelay.relayErrorCode(owner, errorCode, subErrorCode, message);
    }
}
