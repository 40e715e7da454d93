/*
 * Holds an optional latitude and longitude, bound by Moshi to the JSON keys latitude and
 * longitude, and carries them across Android Parcels. The accessors and both Parcelable methods
 * pass a fixed selector to route, which reduces it modulo a value derived from SeedAlpha and runs
 * the matching switch case to read a field, assign one or write the parcel. Parceling writes
 * latitude and then longitude, each as a presence byte followed by its double only when present,
 * and the Parcel constructor reads that same sequence back, so the two must change together.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

/**
 * Any selector that reaches no listed case returns null, so a getter then yields null and a setter
 * changes nothing.
 */
public class GeoPoint implements Parcelable{private Object route(int selector, Object... args){switch(selector % (SeedAlpha.value() ^ 0xeaea77f8)) {
case 1: return this.latitude;
case 2: return this.longitude;
case 3: this.latitude = ((Double) (args[0])); return null;
case 4: this.longitude = ((Double) (args[0])); return null;
case 255: return 0;
// For a coordinate of 3.5 this writes byte 1 and then the double 3.5; for null it writes only byte
// 0, so the parcel length depends on which coordinates are set.
case 1223: android.os.Parcel parcel = ((android.os.Parcel) (args[0])); int flags = ((int) (args[1])); if(this.latitude == null){
                parcel.writeByte(((byte) (0)));
            }
            else{
                parcel.writeByte(((byte) (1)));
                parcel.writeDouble(this.latitude.doubleValue());
            }
             if(this.longitude == null){
                parcel.writeByte(((byte) (0)));
            }
            else{
                parcel.writeByte(((byte) (1)));
                parcel.writeDouble(this.longitude.doubleValue());
            }
             return null;
}
return null;
}
public Object dispatch(int selector, Object... args){return this.route(selector, args);}
@Json(name = "latitude")
    private Double latitude = null;
    @Json(name = "longitude")
    private Double longitude = null;

    public Double getLatitude() {
        return (Double) this.route(86171, new Object[0]);
    }

    public void setLongitude(Double value) {
        this.route(94791, new Object[]{value});
    }

    public void setLatitude(Double value) {
        this.route(77556, new Object[]{value});
    }

    protected GeoPoint(Parcel input) {

        if (input.readByte() == 0) {
            this.latitude = null;
        } else {
            this.latitude = input.readDouble();
        }

        if (input.readByte() == 0) {
            this.longitude = null;
        } else {
            this.longitude = input.readDouble();
        }



    }

    @Override
    public int describeContents() {
        return (Integer) this.route(60574, new Object[0]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.route(28305, new Object[]{dest, flags});
    }

    public GeoPoint() {
    }

    public Double getLongitude() {
        return (Double) this.route(87403, new Object[0]);
    }

    public static final Creator<GeoPoint> CREATOR = new GeoPointCreator();
}
