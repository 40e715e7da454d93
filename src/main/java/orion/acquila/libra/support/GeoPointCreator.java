package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

/* State that the SoftPOS support code reads and writes. */
public class GeoPointCreator implements Parcelable.Creator<GeoPoint> {
    public GeoPoint createFromParcel(Parcel a0) {
        return null;
    }

    public GeoPoint[] newArray(int a0) {
        return new GeoPoint[0];
    }
}
