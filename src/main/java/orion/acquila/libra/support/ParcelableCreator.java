package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelableCreator implements Parcelable.Creator {

    private Object dispatchParcel(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 675: {
                int size = (int) args[0];
                return newCertificatesArray(size);

            }
            case 230: {
                Parcel in = (Parcel) args[0];
                return readCertificates(in);

            }
            case 2: {
                int size = (int) args[0];
                return new Certificates[size];

            }
            case 1: {
                Parcel in = (Parcel) args[0];
                return new Certificates(in);

            }
            default:
                return null;
        }
    }

    public Certificates readCertificates(Parcel in) {
        return (Certificates) dispatchParcel(17235, in);
    }

    public Certificates[] newCertificatesArray(int size) {
        return (Certificates[]) dispatchParcel(70169, size);
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return dispatchParcel(43315, source);
    }

    @Override
    public Object[] newArray(int size) {
        return (Object[]) dispatchParcel(76997, size);
    }

    public Object dispatch(int op, Object... args) {
        return dispatchParcel(op, args);
    }


}
