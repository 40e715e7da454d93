/*
 * Adapts ResultListener2 events to a single response listener. Each of the three callbacks ends by
 * passing the TransactionResult captured at construction to
 * owner.responseListener.onGetCustomResponse. dispatch sends selector remainders to the matching
 * callback, casting its arguments. appendToField is a standalone reflective helper that grows an
 * array-typed field.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ErrorCallback2 implements ResultListener2 {
    final TransactionCallback7 owner;
    final TransactionResult transactionResult;

    ErrorCallback2(final TransactionCallback7 owner, final TransactionResult transactionResult) {
        this.owner = owner;
        this.transactionResult = transactionResult;
    }

    @Override
    public void onResult(Object result) {
        this.owner.responseListener.onGetCustomResponse(this.transactionResult);
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String errorMessage) {
        SoftPosError softPosTransactionError = new SoftPosError();
        // ResponseErrorParser.toErrorCode turns the code and sub-code pair into the value stored
        // on the error.
        softPosTransactionError.setErrorCode(ResponseErrorParser.toErrorCode(errorCode, subErrorCode));
        TransactionResult transactionResult2 = new TransactionResult();
        transactionResult2.setTransactionError(softPosTransactionError);
        this.owner.responseListener.onGetCustomResponse(this.transactionResult);
    }

    @Override
    public void onInternalError(InternalErrorCodes errorCodes, String errorDetail) {
        SoftPosError softPosTransactionError = new SoftPosError();
        softPosTransactionError.setErrorCode(errorCodes);
        softPosTransactionError.setInternalErrorMessage(errorDetail);
        new TransactionResult().setTransactionError(softPosTransactionError);
        this.owner.responseListener.onGetCustomResponse(this.transactionResult);
    }

    private Object dispatch(int i, Object... args) {
        // Remainder 299 goes to onInternalError, 546 to onResult and 1002 to onError; any other
        // remainder does nothing. A wrong argument type throws ClassCastException, and a null
        // Integer throws NullPointerException when unboxed.
        int op = i % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (op != 299) {
            if (op != 546) {
                if (op == 1002) {
                    int intValue = ((Integer) args[0]).intValue();
                    int intValue2 = ((Integer) args[1]).intValue();
                    String message = (String) args[2];
                    onError(intValue, intValue2, message);
                }
            } else {
                onResult(args[0]);
            }
        } else {
            onInternalError((InternalErrorCodes) args[0], (String) args[1]);
        }
        return null;
    }

    /**
     * Reads the array in field s of o, then builds a new array with the same component type and
     * the combined length. It copies the old elements first and o2 after them, then stores the new
     * array back in the field. For example, 3 old elements plus 2 new ones give length 5, with the
     * new ones at indexes 3 and 4. The field must hold a non-null object array, and elements of o2
     * that do not fit the component type make arraycopy throw ArrayStoreException.
     */
    public static void appendToField(Object o, String s, Object[] o2) throws IllegalAccessException, NoSuchFieldException {
        Field f = StateBox.findField(o, s);
        Object[] o3 = (Object[])f.get(o);
        Object[] o4 = (Object[])Array.newInstance(o3.getClass().getComponentType(), o3.length + o2.length);
        System.arraycopy(o3, 0, o4, 0, o3.length);
        System.arraycopy(o2, 0, o4, o3.length, o2.length);
        f.set(o, o4);
    }

    public Object invoke(int n, Object ... o) {
        return this.dispatch(n, o);
    }
}
