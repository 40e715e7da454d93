/*
 * Holds a JWT string, a GeoPoint location and a nonce string as a Moshi-mapped value that can be
 * written to an Android Parcel. Every public accessor and writeToParcel pass a fixed op id to
 * accessField. accessField reduces the id modulo a run-time value from PcgRandom and switches on
 * the remainder to read a field, assign a field from args[0], return 0 or write all three fields
 * to a Parcel. checkValidCertificates, setJwsResult and setNonce have empty bodies.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class AttestationData implements Parcelable {

    /**
     * Android uses this creator to rebuild instances that were written to a Parcel.
     */
    public static final Parcelable.Creator<AttestationData> CREATOR = new ParcelCreator();

    @Json(name = "jwt")
    private String jwt;

    @Json(name = "location")
    private GeoPoint location;

    @Json(name = "attestationNonce")
    private String attestationNonce;

    public AttestationData() {
        this.attestationNonce = null;
        this.jwt = null;
        this.location = null;
    }

    /**
     * Reads nonce, jwt, then location, the same order case 1223 writes them; changing one order
     * without the other shifts every value into the wrong field.
     */
    protected AttestationData(Parcel in) {
        attestationNonce = in.readString();
        jwt = in.readString();
        location = (GeoPoint) in.readParcelable(GeoPoint.class.getClassLoader());
    }

    private Object accessField(int opId, Object... args) {
        // Any remainder with no case, including a negative one from a negative divisor, falls to
        // default, returns null and leaves the fields unchanged.
        int index = opId % (PcgRandom.nextInt() ^ 0xEAEA77F8);
        switch (index) {
            case 1:
                return attestationNonce;
            case 2:
                return jwt;
            case 3:
                return location;
            case 4:
                // The setter cases need args[0] to be of the field's type, or the cast throws
                // ClassCastException; calling them with no argument throws
                // ArrayIndexOutOfBoundsException.
                this.attestationNonce = (String) args[0];
                return null;
            case 5:
                this.jwt = (String) args[0];
                return null;
            case 6:
                this.location = (GeoPoint) args[0];
                return null;
            case 255:
                return 0;
            case 1223:
                // Expects args[0] to be the destination Parcel and args[1] an Integer of write
                // flags, which are passed on to the GeoPoint's own parcelling.
                Parcel dest = (Parcel) args[0];
                int flags = (Integer) args[1];
                dest.writeString(attestationNonce);
                dest.writeString(jwt);
                dest.writeParcelable(location, flags);
                return null;
            default:
                return null;
        }
    }

    public void setAttestationNonce(String value) {
        accessField(60323, value);
    }

    public void setJwt(String value) {
        accessField(23394, value);
    }

    public GeoPoint getLocation() {
        return (GeoPoint) accessField(16006);
    }

    @Override
    public int describeContents() {
        // The Integer cast and unboxing succeed only when the dispatch lands on case 255, the one
        // case that returns an Integer.
        return (Integer) accessField(55650);
    }

    public String getJwt() {
        return (String) accessField(120640);
    }

    public Object invoke(int methodId, Object... args) {
        return accessField(methodId, args);
    }

    public void setLocation(GeoPoint value) {
        accessField(62787, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        accessField(17226, dest, flags);
    }

    public String getAttestationNonce() {
        return (String) accessField(64013);
    }

    public void checkValidCertificates() {
    }

    public void setJwsResult(String a0) {
    }

    public void setNonce(String a0) {
    }


}
