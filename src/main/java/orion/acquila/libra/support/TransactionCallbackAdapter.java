package orion.acquila.libra.support;

import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class TransactionCallbackAdapter implements ResultListener2 {

    final TransactionResultHandler owner;
    final TransactionResult transactionResult;

    TransactionCallbackAdapter(final TransactionResultHandler owner, final TransactionResult transactionResult) {
        this.owner = owner;
        this.transactionResult = transactionResult;
    }

    @Override
    public void onInternalError(InternalErrorCodes errorCode, String internalErrorMessage) {
        handleResult(48308, errorCode, internalErrorMessage);
    }

    @Override
    public void onResponseError(int errorCode, int subErrorCode, String internalMessage) {
        handleResult(85941, errorCode, subErrorCode, internalMessage);
    }

    @Override
    public void onSuccess(Object transactionResult) {
        handleResult(59634, transactionResult);
    }

    public Object dispatch(int op, Object... args) {
        return handleResult(op, args);
    }

    // The operation code selects the branch through a runtime-computed modulus.
    private Object handleResult(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 299: {
                InternalErrorCodes errorCode = (InternalErrorCodes) args[0];
                String internalErrorMessage = (String) args[1];
                SoftPosError softPosError = new SoftPosError();
                softPosError.setErrorCode(errorCode);
                softPosError.setInternalErrorMessage(internalErrorMessage);
                TransactionResult transactionResult = new TransactionResult();
                transactionResult.setTransactionError(softPosError);
                transactionResult.setAmount(TransactionManager2.getAmount(owner.owner));
                transactionResult.setCurrencyCode(TransactionManager2.getCurrencyCode(owner.owner).getCode());
                TransactionManager2.getTransactionListener(owner.owner).onCompleted(transactionResult);
                return null;

            }
            case 546: {
                Object transactionResult = args[0];
                TransactionManager2.getTransactionListener(owner.owner).onCompleted(this.transactionResult);
                return null;

            }
            case 1002: {
                int errorCode = (int) args[0];
                int subErrorCode = (int) args[1];
                String internalMessage = (String) args[2];
                SoftPosError softPosError = new SoftPosError();
                softPosError.setErrorCode(ResponseErrorParser.toErrorCode(errorCode, subErrorCode));
                TransactionResult transactionResult = new TransactionResult();
                transactionResult.setTransactionError(softPosError);
                transactionResult.setCurrencyCode(TransactionManager2.getCurrencyCode(owner.owner).getCode());
                transactionResult.setAmount(TransactionManager2.getAmount(owner.owner));
                TransactionManager2.getTransactionListener(owner.owner).onCompleted(transactionResult);
                return null;

            }
            default:
                return null;
        }
    }


}
