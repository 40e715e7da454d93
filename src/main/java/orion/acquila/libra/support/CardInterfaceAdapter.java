/*
 * Moshi adapter that converts CardInterface enums to and from JSON integers. Both annotated
 * methods go through one private dispatcher, which picks a conversion by the remainder of an
 * opcode modulo a seed-derived value. One case maps an integer to an enum by ordinal, and the
 * other returns the enum's value field. A public invoke exposes the same dispatcher. readValue
 * rebuilds a string from code points using a shift that depends on position.
 */
package orion.acquila.libra.support;

import android.widget.EditText;

import com.pelriren.softpos.outcome.CardInterface;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class CardInterfaceAdapter {

    public static String text;
    public static int limit = 42;
    public static int flags = 0;
    public static EditText inputField = null;
    public static String errorMessage = null;

    private Object convertCardInterface(final int type, final Object... args) {
        // Any remainder other than 1 or 2 yields null, and which case the fixed opcodes below
        // reach depends on DispatchSeed.
        switch (type % (DispatchSeed.seed() ^ 0xeaea77f8)) {
            case 1:
                final int value = (int) args[0];
                // Lookup is by ordinal, so a value outside the enum's range throws
                // ArrayIndexOutOfBoundsException.
                return CardInterface.values()[value];
            case 2:
                final CardInterface interface_ = (CardInterface) args[0];
                return interface_.value;
            default:
                return null;
        }
    }

    public static String readValue() {
        int seed = SeedSource.seed();
        short base = (short) ((~seed | 0x2bfdffc6) & (0xd4020039 | seed) ^ DispatchSeed.seed());
        short offset = (short) (DispatchSeed.seed() ^ 0x684e);
        // Holds at most two output code points.
        int[] chars = new int[2];
        CodePointIterator reader = new CodePointIterator("");
        int length = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            int sum = base;
            int carry = length;
            // XOR-and-shifted-carry adder, so sum ends as base plus length; e.g. base 5 and length
            // 3 give 8.
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // Each output is the decoded input minus the position-adjusted base and the fixed
            // offset, re-encoded by the same codec that decoded it.
            chars[length] = codec.encode(decoded - sum - offset);
            length++;
        }
        return new String(chars, 0, length);
    }

    @FromJson
    CardInterface fromJson(final int type) {
        return (CardInterface) this.convertCardInterface(82478, type);
    }

    @ToJson
    int toJson(final CardInterface interface_) {
        return (int) this.convertCardInterface(14774, interface_);
    }

    public Object invoke(final int type, final Object... args) {
        return this.convertCardInterface(type, args);
    }


}
