/*
 * Carries a transaction ID and a tag that Moshi maps to the JSON names transactionId and tcTag,
 * with each accessor routed through one selector-driven method. A static helper reads a static Map
 * field from a given class, found under one of two decoded field names, and returns its key set.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TransactionInfo2 {
    @Json(name = "transactionId")
    private String transactionId;

    @Json(name = "tcTag")
    private String tcTag;

    public String getTcTag() {
        return (String) invoke(99713, new Object[0]);
    }

    public void setTransactionId(String str) {
        invoke(18469, str);
    }

    public void setTcTag(String str) {
        invoke(20930, str);
    }

    // Dispatches by the remainder of the selector.
    private Object invoke(int i, Object... objArr) {
        // Remainders 1 and 2 read a field, 3 and 4 write objArr[0] into one; any other remainder
        // does nothing and returns null, so a setter that misses leaves its field unchanged.
        switch (i % (SaltSource.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return tcTag;
            case 2:
                return transactionId;
            case 3:
                tcTag = (String) objArr[0];
                return null;
            case 4:
                transactionId = (String) objArr[0];
                return null;
            default:
                return null;
        }
    }

    public Object dispatch(int i, Object... objArr) {
        return invoke(i, objArr);
    }

    public String getTransactionId() {
        return (String) invoke(25852, new Object[0]);
    }

    public static Set getStaticMapKeys(Class cls) throws IllegalAccessException {
        // Decodes the first candidate field name.
        int seed = SeedGenerator.getSeedInt() ^ 0xa1cbc2e0;
        int mask = MaskSource.nextInt();
        // (~s | ~m) & (m | s) is s XOR m, so the base is the seed XOR the mask.
        short base = (short) ((~seed | ~mask) & (mask | seed));
        short step = (short) (MaskSource.nextInt() ^ 0xffff97e1);
        int[] firstCodePoints = new int[22];
        CharStream firstStream = new CharStream("");
        int firstLength = 0;
        while (firstStream.hasMore()) {
            int codePoint = firstStream.nextCodePoint();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            short key = KeyTable.keyTable[firstLength % KeyTable.keyTable.length];
            int offset = base + base + firstLength * step;
            firstCodePoints[firstLength] = codec.encode((key ^ offset) + decoded);
            firstLength++;
        }
        String str = new String(firstCodePoints, 0, firstLength);

        // Decodes the second candidate field name.
        short secondBase = (short) (SaltSource.nextInt() ^ 0xeaea2061 ^ KeySource.nextInt());
        int[] secondCodePoints = new int[21];
        CharStream secondStream = new CharStream("");
        int secondLength = 0;
        while (secondStream.hasMore()) {
            int codePoint = secondStream.nextCodePoint();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            short key = KeyTable.keyTable[secondLength % KeyTable.keyTable.length];
            int offset = secondBase + secondBase + secondLength;
            secondCodePoints[secondLength] = codec.encode((key ^ offset) + decoded);
            secondLength++;
        }
        String str2 = new String(secondCodePoints, 0, secondLength);

        Field field = null;
        // The first name that exists on the class wins; a missing name just moves on to the next
        // candidate.
        for (String str3 : Arrays.asList(new String[]{str, str2})) {
            try {
                field = cls.getDeclaredField(str3);
                break;
            } catch (NoSuchFieldException unused) {
                // try the next candidate name
            }
        }
        if (field == null) {
            // Neither name exists, so the call fails with an exception that has no message.
            throw new IllegalArgumentException();
        }
        field.setAccessible(true);
        // For a static field the argument to get is ignored, which is why passing the Field itself
        // works; an instance field would throw here.
        Map map = (Map) field.get(field);
        // A null map gives a new empty set; otherwise the Map's key set, which by contract is a
        // view backed by that map.
        return map != null ? map.keySet() : new HashSet();
    }


}
