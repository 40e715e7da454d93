/*
 * Parcelable outcome of a PIN entry: whether the PIN was received, whether the PIN app timed out
 * or was cancelled, and an error. Its accessors, describeContents and writeToParcel pass fixed ids
 * to one dispatcher that picks a case from the id's remainder. The CREATOR does the same for
 * unparceling and array creation. The parcel form is two flag bytes followed by the serialized
 * error, and the Parcel constructor reads them back in that order.
 */
package com.pelriren.softpos.results;

import android.os.Parcel;
import android.os.Parcelable;

import orion.acquila.libra.support.PcgRandom;

public class PinResult implements Parcelable {
    public static final Creator<PinResult> CREATOR = new Creator() {
        // Creates results or arrays, chosen by the remainder of the id.
        private Object creatorDispatch(int id, Object... args) {
            // Cases 1 and 2 build a result from a parcel or an array of the given length. Cases
            // 230 and 675 go through the typed methods, which dispatch again with their own ids.
            switch (id % (PcgRandom.dispatchKey() ^ 0xeaea77f8)) {
                case 1:
                    return new PinResult((Parcel) args[0]);
                case 2:
                    return new PinResult[((Integer) args[0]).intValue()];
                case 230:
                    return createResultFromParcel((Parcel) args[0]);
                case 675:
                    return newResultArray(((Integer) args[0]).intValue());
                default:
                    return null;
            }
        }

        public PinResult createResultFromParcel(Parcel parcel) {
            return (PinResult) creatorDispatch(19697, parcel);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            // Android calls this when unparceling. A remainder outside the handled cases yields
            // null.
            return creatorDispatch(98710, parcel);
        }

        public PinResult[] newResultArray(int size) {
            return (PinResult[]) creatorDispatch(70169, Integer.valueOf(size));
        }

        @Override
        public Object[] newArray(int size) {
            return (Object[]) creatorDispatch(51146, Integer.valueOf(size));
        }

        public Object invokeCreatorDispatch(int id, Object... args) {
            return creatorDispatch(id, args);
        }
    };
    private boolean pinAppTimeoutOrCancelled;
    private boolean pinReceived;
    private SoftPosError pinError;

    protected PinResult(Parcel parcel) {
        // The order must match writeToParcel: pinReceived, then pinAppTimeoutOrCancelled, each one
        // byte where non-zero means true, then pinError.
        this.pinReceived = parcel.readByte() != 0;
        this.pinAppTimeoutOrCancelled = parcel.readByte() != 0;
        // A null pinError written by writeSerializable comes back as null. The cast requires the
        // stored object to be a SoftPosError.
        this.pinError = (SoftPosError) parcel.readSerializable();
    }

    // Reads or writes a field, or parcels the result, chosen by the remainder of the id.
    private Object fieldAccess(int id, Object... args) {
        // Remainders 1–3 return pinError or a boxed flag. Remainders 4–6 unbox or cast args[0] and
        // store it, so a setter passing the wrong type throws ClassCastException. Remainder 255
        // serves describeContents and 1223 writes the parcel.
        switch (id % (PcgRandom.dispatchKey() ^ 0xeaea77f8)) {
            case 1:
                return this.pinError;
            case 2:
                return Boolean.valueOf(this.pinAppTimeoutOrCancelled);
            case 3:
                return Boolean.valueOf(this.pinReceived);
            case 4:
                this.pinAppTimeoutOrCancelled = ((Boolean) args[0]).booleanValue();
                return null;
            case 5:
                this.pinError = (SoftPosError) args[0];
                return null;
            case 6:
                this.pinReceived = ((Boolean) args[0]).booleanValue();
                return null;
            case 255:
                // Zero declares that the parcel form holds no file descriptors.
                return 0;
            case 1223:
                Parcel parcel = (Parcel) args[0];
                ((Integer) args[1]).intValue();
                // Writes one byte per flag, 1 for true and 0 for false, then pinError, matching the
                // reads in the Parcel constructor.
                parcel.writeByte((byte) (this.pinReceived ? 1 : 0));
                parcel.writeByte((byte) (this.pinAppTimeoutOrCancelled ? 1 : 0));
                // SoftPosError is passed to writeSerializable, so it must be Serializable. Its
                // whole object graph is written.
                parcel.writeSerializable(this.pinError);
                return null;
            default:
                return null;
        }
    }

    public Object invokeFieldAccess(int id, Object... args) {
        return fieldAccess(id, args);
    }

    public SoftPosError getPinError() {
        return (SoftPosError) fieldAccess(18466);
    }

    public void setPinError(SoftPosError pinError) {
        fieldAccess(16008, pinError);
    }

    public boolean isPinReceived() {
        // The boxed Boolean from the dispatcher is unboxed. A null result would throw
        // NullPointerException.
        return ((Boolean) fieldAccess(60322)).booleanValue();
    }

    public void setPinReceived(boolean pinReceived) {
        // The flag is boxed so it fits the dispatcher's Object varargs.
        fieldAccess(103410, Boolean.valueOf(pinReceived));
    }

    /**
     * Leaves both flags false and pinError null, by Java defaults.
     */
    public PinResult() {
    }

    /**
     * Sets all three fields at once, for example true, false and null for a PIN taken without
     * error.
     */
    public PinResult(boolean pinReceived, boolean pinAppTimeoutOrCancelled, SoftPosError pinError) {
        this.pinReceived = pinReceived;
        this.pinAppTimeoutOrCancelled = pinAppTimeoutOrCancelled;
        this.pinError = pinError;
    }

    public boolean isPinAppTimeoutOrCancelled() {
        return ((Boolean) fieldAccess(6157)).booleanValue();
    }

    public void setPinAppTimeoutOrCancelled(boolean pinAppTimeoutOrCancelled) {
        fieldAccess(120642, Boolean.valueOf(pinAppTimeoutOrCancelled));
    }

    @Override
    public int describeContents() {
        // The dispatcher's boxed result is unboxed to the int the Parcelable contract expects.
        return ((Integer) fieldAccess(111045)).intValue();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Passes the flags boxed. The write case unboxes them but writes the same bytes whatever
        // their value.
        fieldAccess(19688, parcel, Integer.valueOf(flags));
    }


}
