package orion.acquila.libra.support;

/**
 * Runnable that notifies the result listener and then either reports the last
 * response to the success listener (auto-approved) or stores the authorization data.
 */
public class QRTransactionTask implements Runnable {

    /**
     * Outer callback instance that provides access to the owning transaction object,
     * the result listener and the authorization data.
     */
    final AuthCallback callback;

    /**
     * Creates the task.
     *
     * @param callback callback containing owner transaction and authorization data
     */
    QRTransactionTask(final AuthCallback callback) {
        this.callback = callback;
    }

    private Object dispatch(int op, Object... args) {
        if (op % (((int) 0XEAEA77F8) ^ PcgRandom.nextInt()) == 0X3E3) {
            if (callback.resultListener != null) {
                callback.resultListener.onComplete(null);
            }
            if (TransactionManager2.isAutoApproved(callback.owner)) {
                TransactionManager2.getSuccessListener(callback.owner).onSuccess(TransactionManager2.getLastResponse(callback.owner));
            } else {
                TransactionManager2.getTransactionStore(callback.owner).storeAuthorizationData(callback.authData);
            }
        }
        return null;
    }

    public Object invoke(int op, Object... args) {
        return dispatch(op, args);
    }

    @Override
    public void run() {
        dispatch(68700);
    }

}
