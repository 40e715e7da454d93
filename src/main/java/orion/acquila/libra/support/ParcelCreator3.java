/*
 * A Parcelable.Creator for EmvTransactionResult in which every entry point routes through
 * dispatchCreator. Depending on the remainder, it builds a result from a Parcel, allocates an
 * array of the given size, delegates to another entry point, or returns null.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelCreator3 implements Parcelable.Creator {
    private Object dispatchCreator(int method, Object... args) {
        // The divisor is drawn from SeedSource again on every call, so the branch depends on that
        // value as well as on the code. Remainders 230 and 675 forward to the public
        // readFromParcel and createArray, which call back in with their own codes.
        switch (method % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 230:
                return readFromParcel((android.os.Parcel) args[0]);
            case 675:
                return createArray((java.lang.Integer) args[0]);
            case 1:
                final android.os.Parcel in = (android.os.Parcel) args[0];
                return new EmvTransactionResult(in);
            case 2:
                final int size = (java.lang.Integer) args[0];
                return new EmvTransactionResult[size];
            default:
                return null;
        }
    }

    public EmvTransactionResult[] createArray(int size) {
        return (EmvTransactionResult[]) dispatchCreator(32008, size);
    }

    public EmvTransactionResult readFromParcel(android.os.Parcel in) {
        return (EmvTransactionResult) dispatchCreator(7387, in);
    }

    @Override
    public Object createFromParcel(android.os.Parcel in) {
        return dispatchCreator(59318
                ,in);
    }

    @Override
    public Object[] newArray(int size) {
        return (Object[]) dispatchCreator(16678, size);
    }

    public Object dispatchCall(int method, Object... args) {
        return dispatchCreator(method, args);
    }


}
