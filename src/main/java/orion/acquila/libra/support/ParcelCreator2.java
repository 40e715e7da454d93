/*
 * Implements Parcelable.Creator by routing every creator call through invoke with a fixed
 * operation code. invoke takes the remainder of that code divided by a value from
 * PcgRandom.nextInt(), so the member that runs depends on the generator's state. Remainders 1 and
 * 2 build an EncryptedPayload from a parcel or an array of the requested size. Any unlisted
 * remainder returns null.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator implementation for EncryptedPayload.
 */
class ParcelCreator2 implements Parcelable.Creator {

    public EncryptedPayload readFromParcel(Parcel in) {

        return (EncryptedPayload) invoke(27083, in);
    }

    public EncryptedPayload[] newPayloadArray(int i) {
        return (EncryptedPayload[]) invoke(77555, i);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {

        return invoke(71628, parcel);
    }

    @Override
    public Object[] newArray(int i) {

        return (Object[]) invoke(69611, i);
    }

    // Dispatches an operation code, reduced modulo a runtime key, to the matching member.
    public Object invoke(int initialOP, Object... args) {
        // Java's % keeps the sign of initialOP and throws ArithmeticException if the divisor is
        // zero.
        int switchDisc = (initialOP % (PcgRandom.nextInt() ^ 0xeaea77f8));
        switch (switchDisc) {
            case 230:
                return readFromParcel((Parcel) args[0]);
            case 675:
                return newPayloadArray((int) args[0]);

            case 2:
                return new EncryptedPayload[(int) args[0]];

            case 1:
                return new EncryptedPayload((Parcel) args[0]);
        }
        return null;
    }


}
