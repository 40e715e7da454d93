/*
 * Carries QR payment state that Moshi maps to and from the JSON keys named in the @Json
 * annotations, and that Android can pass as a Parcel. Every accessor forwards a fixed code to
 * dispatch, which reduces it against a value mixed from PcgRandom.nextInt() and runs the case the
 * remainder picks; invoke exposes that switch for any code. Only qrTransactionId, callState and
 * qrFlowType cross a Parcel, in that order.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.List;

public class QrPaymentData implements Parcelable {
    @Json(name = "pinData")
    private PinData pinData;
    @Json(name = "customData")
    private List<DataField> customData;
    @Json(name = "qrTransactionId")
    private String qrTransactionId;
    /**
     * Stored as a CallStateType ordinal, so reordering that enum's constants changes the number
     * kept here and written to parcels.
     */
    @Json(name = "callState")
    private int callState;
    @Json(name = "qrFlowType")
    private int qrFlowType;

    public static final Parcelable.Creator<QrPaymentData> CREATOR = new DataFieldCreator();

    public QrPaymentData() {
        qrTransactionId = null;
        callState = 0;
        qrFlowType = 0;
    }

    /**
     * Reads the three fields in the order dispatch writes them; pinData and customData stay null
     * after unparcelling.
     */
    protected QrPaymentData(Parcel in) {
        qrTransactionId = in.readString();
        callState = in.readInt();
        qrFlowType = in.readInt();
    }

    private Object dispatch(int code, Object... args)
    {
        // The remainder depends on PcgRandom's state at the time of the call as well as on the
        // code passed in.
        int action = code % (PcgRandom.nextInt() ^ 0xeaea77f8);

        Object result = null;

        switch (action) {
            case 1:
                result = customData;
                break;

            case 2:
                result = qrFlowType;
                break;

            case 3: {
                // A null argument throws NullPointerException at ordinal().
                CallStateType callState = (CallStateType)args[0];
                this.callState = callState.ordinal();
                break;
            }

            case 4: {
                // Stores the caller's list itself, so later changes to that list show through
                // getCustomData.
                List<DataField> customData = (List<DataField>)args[0];
                this.customData = customData;
                break;
            }

            case 5: {
                PinData pinData = (PinData)args[0];
                this.pinData = pinData;
                break;
            }

            case 6: {
                // Unboxing cast: the argument must be an Integer, and null throws
                // NullPointerException.
                int qrFlowType = (int)args[0];
                this.qrFlowType = qrFlowType;
                break;
            }

            case 7: {
                String qrTransactionId = (String)args[0];
                this.qrTransactionId = qrTransactionId;
                break;
            }

            /* writeToParcel() */
            case 1223: {
                Parcel out          = (Parcel)args[0];
                int flags           = (int)args[1];

                // Write order must match the Parcel constructor's read order.
                out.writeString(qrTransactionId);
                out.writeInt(callState);
                out.writeInt(qrFlowType);

                break;
            }

            /* describeContents() */
            case 255: {
                result = 0;
                break;
            }

            default:
        }

        return result;
    }

    public void setCallState(CallStateType callStateType)   { dispatch(67708, callStateType); }
    public void setPinData(PinData pinData) { dispatch(115719, pinData); }

    public List<DataField> getCustomData() {
        return (List<DataField>) dispatch(121870);
    }

    public void setCustomData(List<DataField> customData) {
        dispatch(9852, customData);
    }

    public int getQrFlowType() {
        return (int) dispatch(35701);
    }

    @Override
    public int describeContents() {
        return (int) dispatch(56881);
    }

    public void setQrTransactionId(String qrTransactionId) {
        dispatch(33244, qrTransactionId);
    }

    public void setQrFlowType(int qrFlowType) {
        dispatch(114489, qrFlowType);
    }

    public Object invoke(int code, Object... args) {
        return dispatch(code, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dispatch(60311, dest, flags);
    }


}
