/*
 * Parcelable.Creator that rebuilds TransactionData2 instances from a Parcel and allocates typed
 * TransactionData2 arrays for Android unparcelling.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

class TransactionDataCreator implements Parcelable.Creator {
    @Override
    public TransactionData2 createFromParcel(Parcel parcel) {
        return new TransactionData2(parcel);
    }

    @Override
    public TransactionData2[] newArray(int size) {
        return new TransactionData2[size];
    }
}
