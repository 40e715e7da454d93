package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

/* State that the SoftPOS support code reads and writes. */
public class TransactionData2Creator implements Parcelable.Creator<TransactionData2> {
    public TransactionData2 createFromParcel(Parcel a0) {
        return null;
    }

    public TransactionData2[] newArray(int a0) {
        return new TransactionData2[0];
    }
}
