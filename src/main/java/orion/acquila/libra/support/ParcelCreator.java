/*
 * Parcelable.Creator for AttestationData. createFromParcel, newArray and two typed helpers each
 * pass a numeric code to dispatchCall, which picks a case by the code's remainder against a
 * divisor from PcgRandom at run time and returns null for codes that match no case. Results are
 * cast by the callers, so a null or a mismatched type reaches them unchanged.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return dispatchCall(19926, in);
    }

    public AttestationData[] newAttestationDataArray(int size) {
        return (AttestationData[]) dispatchCall(83710, size);
    }

    @Override
    public Object[] newArray(int size) {
        return (Object[]) dispatchCall(3137, size);
    }

    public AttestationData readFromParcel(Parcel parcel) {
        return (AttestationData) dispatchCall(82478, parcel);
    }

    private Object dispatchCall(int c, Object... v) {
        Object result = null;
        switch (c % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                result = new AttestationData((Parcel)v[0]); 
                break;
            case 2:
                result = new AttestationData[(int)v[0]]; 
                break;
            case 230:
                result = readFromParcel((Parcel)v[0]); 
                break;
            case 675:
                result = newAttestationDataArray((int)v[0]); 
                break;
        }
        return result;
    }

    public Object invokeOp(int c, Object... v) {

        return dispatchCall(c, v);
    }


}
