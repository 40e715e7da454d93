/*
 * Holds an encrypted request body whose four fields map, through Moshi, to the JSON names data,
 * attestData, pinData and macKSN. The setters and Parcelable methods forward integer keys to
 * route, whose switch picks a branch after the key is reduced by a PcgRandom-derived modulus. Only
 * data and macKSN cross a Parcel, written and read in that same order.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class EncryptedPayload implements Parcelable {

    @Json(name = "data")
    private String data = null;

    @Json(name= "attestData")
    private EncryptedRequest attestData;

    @Json(name ="pinData")
    private PinData pinData;

    @Json(name = "macKSN")
    private String macKSN = null;

    public EncryptedPayload() {}

    /**
     * Reads in the same order the write branch uses; attestData and pinData stay null after
     * unparcelling.
     */
    protected EncryptedPayload(Parcel in) {
        data = in.readString();
        macKSN = in.readString();
    }

    // The dispatch key is reduced modulo a value derived from PcgRandom.
    private Object route(int i,Object...args) {
        switch (i%(PcgRandom.nextInt() ^ 0xeaea77f8)){
            case 1:
                attestData = (EncryptedRequest)args[0];
                return null;
            case 2:
                this.data=(String)args[0];
                return null;
            case 3:
                this.macKSN = (String)args[0];
                return null;
            case 4:
                this.pinData = (PinData)args[0];
                return null;

            // Writes data, then macKSN; this order must match the Parcel constructor, or the two
            // strings swap.
            case 1223:
                Parcel dest = (Parcel)args[0];
                int flags = (Integer)args[1];

                dest.writeString(data);
                dest.writeString(macKSN);
                return null;

            case 255:
                return 0;

        }
        return null;
    }
    public void setMacKSN(String macKSN) { route(20930,macKSN); }
    public void setPinData(PinData pinData) { route(84943,pinData); }
    public Object dispatch(int i,Object...args) { return route(i,args); }
    public void setAttestData(EncryptedRequest attestData) { route(97250,attestData); }
    public void setData(String data) { route(3695,data); }

    @Override
    public void writeToParcel(Parcel dest, int flags) { route(17226,dest,flags); }

    @Override
    public int describeContents() {
        return (Integer) route(122124);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<EncryptedPayload> CREATOR = new ParcelCreator2();


}
