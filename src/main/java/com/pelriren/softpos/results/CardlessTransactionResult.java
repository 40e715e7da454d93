/*
 * Parcelable result of a transaction made without a card, holding a refusal code, a transaction id
 * and a map of custom messages. Both the CREATOR and the instance route their work through private
 * dispatchers that pick a case from the remainder of a fixed id. Only refusalCode and
 * transactionId make up the parcel form, written and read in that order. A result rebuilt from a
 * parcel therefore has customMessage null.
 */
package com.pelriren.softpos.results;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import orion.acquila.libra.support.PcgRandom;

public class CardlessTransactionResult implements Parcelable {
    public static final Creator<CardlessTransactionResult> CREATOR = new Creator() {
        // Creates results or arrays, chosen by the remainder of the id.
        private Object creatorDispatch(int id, Object... args) {
            // Cases 1 and 2 build a result from a parcel or an array of the given length. Cases
            // 230 and 675 call the typed public methods, which re-enter this dispatcher with their
            // own ids. Any other remainder returns null.
            switch (id % (PcgRandom.dispatchKey() ^ 0xeaea77f8)) {
                case 1:
                    return new CardlessTransactionResult((Parcel) args[0]);
                case 2:
                    return new CardlessTransactionResult[((Integer) args[0]).intValue()];
                case 230:
                    return createResultFromParcel((Parcel) args[0]);
                case 675:
                    return newResultArray(((Integer) args[0]).intValue());
                default:
                    return null;
            }
        }

        public CardlessTransactionResult createResultFromParcel(Parcel parcel) {
            // The cast to CardlessTransactionResult holds only when the remainder selects a case
            // that yields a result.
            return (CardlessTransactionResult) creatorDispatch(99712, parcel);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return creatorDispatch(29774, parcel);
        }

        public CardlessTransactionResult[] newResultArray(int size) {
            return (CardlessTransactionResult[]) creatorDispatch(98482, Integer.valueOf(size));
        }

        @Override
        public Object[] newArray(int size) {
            // Returns null when the id's remainder misses the array-building cases.
            return (Object[]) creatorDispatch(51146, Integer.valueOf(size));
        }

        public Object invokeCreatorDispatch(int id, Object... args) {
            return creatorDispatch(id, args);
        }
    };
    private String refusalCode;
    private String transactionId;
    private Map<String, String> customMessage;

    /**
     * The read order must match the write order in the parcel case of fieldAccess: refusalCode
     * first, then transactionId.
     */
    protected CardlessTransactionResult(Parcel parcel) {
        this.refusalCode = parcel.readString();
        this.transactionId = parcel.readString();
    }

    // Reads or writes a field, or parcels the result, chosen by the remainder of the id.
    private Object fieldAccess(int id, Object... args) {
        // Remainders 1–3 read a field and 4–6 store args[0]. Remainder 255 supplies
        // describeContents and 1223 writes the parcel.
        switch (id % (PcgRandom.dispatchKey() ^ 0xeaea77f8)) {
            case 1:
                return this.customMessage;
            case 2:
                return this.refusalCode;
            case 3:
                return this.transactionId;
            case 4:
                this.customMessage = (Map) args[0];
                return null;
            case 5:
                this.refusalCode = (String) args[0];
                return null;
            case 6:
                this.transactionId = (String) args[0];
                return null;
            case 255:
                // Zero tells Parcelable that the parcel form holds no special objects such as file
                // descriptors.
                return 0;
            case 1223:
                // args[0] is the target parcel and args[1] the boxed flags. The flags are unboxed
                // but do not change what is written.
                Parcel parcel = (Parcel) args[0];
                ((Integer) args[1]).intValue();
                parcel.writeString(this.refusalCode);
                parcel.writeString(this.transactionId);
                return null;
            default:
                return null;
        }
    }

    public Object invokeFieldAccess(int id, Object... args) {
        return fieldAccess(id, args);
    }

    public Map<String, String> getCustomMessage() {
        return (Map) fieldAccess(51703);
    }

    public void setCustomMessage(Map<String, String> customMessage) {
        fieldAccess(108332, customMessage);
    }

    public String getRefusalCode() {
        return (String) fieldAccess(105868);
    }

    public void setRefusalCode(String refusalCode) {
        fieldAccess(1236, refusalCode);
    }

    public String getTransactionId() {
        return (String) fieldAccess(60322);
    }

    public void setTransactionId(String transactionId) {
        fieldAccess(103410, transactionId);
    }

    /**
     * Both string fields start null. customMessage is left null by default.
     */
    public CardlessTransactionResult() {
        this.refusalCode = null;
        this.transactionId = null;
    }

    @Override
    public int describeContents() {
        // The dispatcher returns a boxed Integer, which is unboxed here.
        return ((Integer) fieldAccess(65498)).intValue();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Boxes the flags so they fit the dispatcher's Object varargs.
        fieldAccess(33229, parcel, Integer.valueOf(flags));
    }


}
