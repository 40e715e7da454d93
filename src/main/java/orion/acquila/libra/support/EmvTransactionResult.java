package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.List;

public class EmvTransactionResult implements Parcelable {
    public static final Creator<EmvTransactionResult> CREATOR = new ParcelCreator3();
    @Json(name = "mti") private String messageType = null;
    @Json(name = "isSCA") private boolean sca = false;
    @Json(name = "scaType") private int scaType = 0;
    @Json(name = "emvElements") private List<DataField> emvElements = null;

    public EmvTransactionResult() {
    }

    protected EmvTransactionResult(Parcel in) {
        messageType = in.readString();
        sca = in.readByte() != 0;
        scaType = in.readInt();
    }

    private Object route(int op, Object... args) {
        switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return emvElements;
            case 2:
                return messageType;
            case 3:
                return scaType;
            case 4:
                return sca;
            case 5:
                EmvTransactionResult.this.emvElements = (List<DataField>) args[0];
                return null;
            case 6:
                EmvTransactionResult.this.messageType = (String) args[0];
                return null;
            case 7:
                EmvTransactionResult.this.sca = (Boolean) args[0];
                return null;
            case 8:
                EmvTransactionResult.this.scaType = (Integer) args[0];
                return null;
            case 1223:
                Parcel parcel = (Parcel) args[0];
                int i = (int) args[1];
                parcel.writeString(messageType);
                parcel.writeByte((byte) (sca ? 1 : 0));
                parcel.writeInt(scaType);
                return null;
            case 255:
                return 0;
            default:
                return null;
        }
    }

    public void setSca(boolean sca) {
        route(52940, sca);
    }

    public int getScaType() {
        return (int) route(87404);
    }

    public List<DataField> getEmvElements() {
        return (List<DataField>) route(51703);
    }

    public String getMessageType() {
        return (String) route(94789);
    }

    @Override
    public int describeContents() {
        return (int) route(29799);
    }

    public void setEmvElements(List<DataField> emvElements) {
        route(104640, emvElements);
    }

    public boolean isSca() {
        return (boolean) route(50475);
    }

    public Object dispatch(int op, Object... args) {
        return route(op, args);
    }

    public void setMessageType(String messageType) {
        route(75097, messageType);
    }

    public void setScaType(int scaType) {
        route(65251, scaType);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        route(6147, parcel, i);
    }


}
