package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

/* State that the SoftPOS support code reads and writes. */
public class CertificatesCreator implements Parcelable.Creator<Certificates> {
    public Certificates createFromParcel(Parcel a0) {
        return null;
    }

    public Certificates[] newArray(int a0) {
        return new Certificates[0];
    }
}
