/*
 * Carries a settlement result both as a Moshi JSON model and as an Android Parcelable. It holds
 * sale, void and refund counts and amounts as strings, a batch number, a nullable result flag and
 * a message. Field access, describeContents and writeToParcel all go through the private
 * accessField switch with fixed codes, and CREATOR routes its own entry points into a second
 * switch the same way. The parcel layout written by case 1223 must match the order the protected
 * Parcel constructor reads.
 */
package com.pelriren.softpos.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import orion.acquila.libra.support.SeedProvider;

public class SettleResponse implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; case 1 calls the Parcel
     * constructor and case 2 allocates an array of the requested length.
     */
    public static final Creator<SettleResponse> CREATOR = new Creator() {

        // Picks the creator action from the code modulo a runtime-derived divisor.
        private Object accessField(int code, Object... args) {
            switch (code % (SeedProvider.nextInt() ^ 0xEAEA77F8)) {
                case 1:
                    return new SettleResponse((Parcel) args[0]);
                case 2:
                    return new SettleResponse[((Integer) args[0]).intValue()];
                // Cases 230 and 675 go back out through the public fromParcel and createArray,
                // which call accessField again with their own codes.
                case 230:
                    return fromParcel((Parcel) args[0]);
                case 675:
                    return createArray(((Integer) args[0]).intValue());
                default:
                    return null;
            }
        }

        public SettleResponse fromParcel(Parcel parcel) {
            return (SettleResponse) accessField(107098, parcel);
        }

        public SettleResponse[] createArray(int i) {
            return (SettleResponse[]) accessField(81248, i);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return accessField(6385, parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return (Object[]) accessField(22833, i);
        }

        public Object dispatch(int code, Object... args) {
            return accessField(code, args);
        }
    };

    // Picks the field accessor from the code modulo a runtime-derived divisor.
    private Object accessField(int code, Object... args) {
        // Every code used in this class is positive, and Java's % takes the dividend's sign, so
        // reason is never negative.
        int reason = code % (SeedProvider.nextInt() ^ 0xEAEA77F8);
        switch (reason) {
            case 1:
                return this.batchNumber;
            case 2:
                return this.settlementRefundAmount;
            case 3:
                return this.settlementRefundCount;
            case 4:
                return this.settlementResult;
            case 5:
                return this.settlementResultMessage;
            case 6:
                return this.settlementSaleAmount;
            case 7:
                return this.settlementSaleCount;
            case 8:
                return this.settlementVoidAmount;
            case 9:
                return this.settlementVoidCount;
            case 10:
                this.batchNumber = (String) args[0];
                return null;
            case 11:
                this.settlementRefundAmount = (String) args[0];
                return null;
            case 12:
                this.settlementRefundCount = (String) args[0];
                return null;
            case 13:
                // A null Boolean is stored as null, and the parcel format keeps that through its
                // presence byte.
                this.settlementResult = (Boolean) args[0];
                return null;
            case 14:
                this.settlementResultMessage = (String) args[0];
                return null;
            case 15:
                this.settlementSaleAmount = (String) args[0];
                return null;
            case 16:
                this.settlementSaleCount = (String) args[0];
                return null;
            case 17:
                this.settlementVoidAmount = (String) args[0];
                return null;
            case 18:
                this.settlementVoidCount = (String) args[0];
                return null;
            // describeContents reports 0, meaning no file descriptors or other special objects are
            // written into the parcel.
            case 255:
                return 0;
            case 1223:
                // args carries the destination Parcel first and the boxed flags from writeToParcel
                // second.
                Parcel parcel = (Parcel) args[0];
                ((Integer) args[1]).intValue();
                // Presence byte, followed by the value byte when present.
                parcel.writeByte((byte) (this.settlementResult != null ? 1 : 0));
                // Example: null writes the single byte 0, true writes 1 then 1, and false writes 1
                // then 0.
                if (this.settlementResult != null) {
                    parcel.writeByte((byte) (this.settlementResult ? 1 : 0));
                }
                // The eight strings follow in this fixed order, and writeString accepts null;
                // moving any write without matching the constructor shifts every later field on
                // read.
                parcel.writeString(this.settlementResultMessage);
                parcel.writeString(this.settlementSaleCount);
                parcel.writeString(this.settlementSaleAmount);
                parcel.writeString(this.settlementVoidCount);
                parcel.writeString(this.settlementVoidAmount);
                parcel.writeString(this.batchNumber);
                parcel.writeString(this.settlementRefundCount);
                parcel.writeString(this.settlementRefundAmount);
                return null;
            default:
                return null;
        }
    }

    /**
     * Amounts and counts are kept as strings exactly as they come from JSON; nothing here parses
     * or checks them.
     */
    @Json(name = "batchNumber")
    private String batchNumber;
    @Json(name = "settlementRefundAmount")
    private String settlementRefundAmount;
    @Json(name = "settlementRefundCount")
    private String settlementRefundCount;
    @Json(name = "settlementResult")
    private Boolean settlementResult;
    @Json(name = "settlementResultMessage")
    private String settlementResultMessage;
    @Json(name = "settlementSaleAmount")
    private String settlementSaleAmount;
    @Json(name = "settlementSaleCount")
    private String settlementSaleCount;
    @Json(name = "settlementVoidAmount")
    private String settlementVoidAmount;
    @Json(name = "settlementVoidCount")
    private String settlementVoidCount;

    @Override
    public int describeContents() {
        // Unboxes the switch result; any case other than 255 yields null or a non-Integer and
        // makes this throw.
        return ((Integer) accessField(101197)).intValue();
    }

    /**
     * Exposes accessField as it is, so a caller must pass a code whose remainder picks the
     * intended case, with args matching that case's cast.
     */
    public Object dispatch(int code, Object... args) {
        return accessField(code, args);
    }

    public String getBatchNumber() {
        return (String) accessField(62782);
    }

    public void setBatchNumber(String batchNumber) {
        accessField(61560, batchNumber);
    }

    public String getSettlementRefundAmount() {
        return (String) accessField(32008);
    }

    public void setSettlementRefundAmount(String settlementRefundAmount) {
        accessField(29555, settlementRefundAmount);
    }

    public String getSettlementRefundCount() {
        return (String) accessField(23392);
    }

    public void setSettlementRefundCount(String settlementRefundCount) {
        accessField(38173, settlementRefundCount);
    }

    /**
     * Returns the boxed Boolean, which is null when the flag was absent from the JSON or the
     * parcel.
     */
    public Boolean getSettlementResult() {
        return (Boolean) accessField(29548);
    }

    public void setSettlementResult(Boolean settlementResult) {
        accessField(60332, settlementResult);
    }

    public String getSettlementResultMessage() {
        return (String) accessField(2467);
    }

    public void setSettlementResultMessage(String settlementResultMessage) {
        accessField(115728, settlementResultMessage);
    }

    public String getSettlementSaleAmount() {
        return (String) accessField(100948);
    }

    public void setSettlementSaleAmount(String settlementSaleAmount) {
        accessField(2477, settlementSaleAmount);
    }

    public String getSettlementSaleCount() {
        return (String) accessField(2469);
    }

    public void setSettlementSaleCount(String settlementSaleCount) {
        accessField(32022, settlementSaleCount);
    }

    public String getSettlementVoidAmount() {
        return (String) accessField(27090);
    }

    public void setSettlementVoidAmount(String settlementVoidAmount) {
        accessField(87418, settlementVoidAmount);
    }

    public String getSettlementVoidCount() {
        return (String) accessField(7395);
    }

    public void setSettlementVoidCount(String settlementVoidCount) {
        accessField(81264, settlementVoidCount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Packs dest and flags into args for case 1223, which does the writing.
        accessField(22150, dest, flags);
    }

    public SettleResponse() {
    }

    protected SettleResponse(Parcel in) {
        // Reads the presence byte first: 0 leaves the flag null, otherwise a second byte is read
        // and any non-zero value means true.
        this.settlementResult = in.readByte() == 0 ? null : Boolean.valueOf(in.readByte() != 0);
        // The remaining reads follow the write order of case 1223 exactly.
        this.settlementResultMessage = in.readString();
        this.settlementSaleCount = in.readString();
        this.settlementSaleAmount = in.readString();
        this.settlementVoidCount = in.readString();
        this.settlementVoidAmount = in.readString();
        this.batchNumber = in.readString();
        this.settlementRefundCount = in.readString();
        this.settlementRefundAmount = in.readString();
    }


}
