/*
 * Wraps a JSONObject that maps keys to JSON arrays and appends values to those arrays. Both the
 * constructor and appendValues reach the wrapped object only by reflection, through class and
 * field names decoded at run time. The constructor stores the object, and appendValues reads it
 * back to create a missing array and append to it. The remaining static helpers test byte
 * patterns, and run forwards to ViewHelper.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session implements Runnable {

    public static String text = "";
    public static double amount = 0.0d;

    /**
     * a + b − (a | b) equals a & b, so this tests whether first & 0xF8 is 0xF0 and third & 0xD0 is
     * 0x90. For a first byte of 0xF3, 0xF3 & 0xF8 gives 0xF0, so it passes. The second byte is
     * never read.
     */
    public static boolean isMarkerAt(byte[] data, int offset) {
        byte first = data[offset];
        if (first + 248 - (first | 0xf8) == 240) {
            byte third = data[offset + 2];
            if (third + 208 - (third | 0xd0) == 144) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void run() {
        ViewHelper.access$58500();
        return;
    }

    public static String token;

    public static boolean matchesAt(byte[] a0, int a1) {
        return false;
    }

    public static boolean matchesHeader(byte[] a0, int a1) {
        return false;
    }

    /**
     * Seeds the xorshift generator below. Its value is nonzero, and xorshift would stay at zero
     * forever if it ever reached zero.
     */
    private static int state = 0x1ff9ec49;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = state;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        state = x;
        return x;
    }

    private JSONObject data;
    final JsonStore2 owner;

    /**
     * The data parameter is not assigned directly; it reaches the field only through the
     * reflective set below. If decoding, the lookup or the set fails, the error is swallowed and
     * the field keeps its default value.
     */
    public Session(final JsonStore2 owner, JSONObject data) {
        this.owner = owner;
        int classSeed = SeedSource.randomInt();
        short classKey = (short) ((~classSeed | 0x55df0386) & (0xaa20fc79 | classSeed) ^ PcgRandom.nextInt());
        int classSeed2 = PcgRandom.nextInt();
        String clazz = SymbolCodec.decode("", classKey,
                (short) ((~classSeed2 | 0xffffad10) & (classSeed2 | 0x52ef)));
        int fieldSeed = MersenneRandom.nextInt();
        short fieldKey = (short) (~fieldSeed & 0x7976 | ~0x7976 & fieldSeed);
        int[] charCodes = new int[2];
        CharCursor cursor = new CharCursor("");
        int count = 0;
        while (cursor.hasNext()) {
            int ch = cursor.next();
            IntCodec codec = IntCodec.select(ch);
            int raw = codec.decrement(ch);
            int key = fieldKey + count;
            // (key & raw) + (raw | key) equals key + raw, so each character is shifted up by the
            // key plus its position.
            charCodes[count] = codec.increment((key & raw) + (raw | key));
            count++;
        }
        String fieldName = new String(charCodes, 0, count);
        // The JSON object is stored through reflection.
        try {
            Field field = Class.forName(clazz).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, data);
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * Compares the first byte, sign-extended, with a value drawn from MersenneRandom, and the
     * second byte with -8, which is 0xF8 as an unsigned byte.
     */
    public static boolean isMagic(byte bytes[], int offset) {
        byte first = bytes[offset];
        int seed = MersenneRandom.nextInt();
        return first == ((~seed | 0x672831c0) & (0x98d7ce3f | seed))
                && bytes[offset + 1] == -8;
    }

    /**
     * Reads the stored JSON object, makes sure it holds an array under c.toString(), then appends
     * each object. Every step's reflective lookup swallows its own errors. A null from the first
     * lookup therefore surfaces as a NullPointerException at the has check, and a null array
     * surfaces at the put loop. A null objects array only creates the empty array, and duplicates
     * are kept, since JSONArray.put always appends.
     */
    public void appendValues(
            final Bridge c,
            final Object[] objects) {
        int seed = SeedGenerator.getSeedInt();
        short offset = (short) (~seed & ~0x2da2 | 0x2da2 & seed);
        short bias = (short) (SeedGenerator.getSeedInt() ^ 0xffff9be4);
        int[] classCodes = new int[25];
        CharCursor classCursor = new CharCursor("");
        int classCount = 0;
        while (classCursor.hasNext()) {
            int ch = classCursor.next();
            IntCodec codec = IntCodec.select(ch);
            int raw = codec.decrement(ch);
            int key = offset + classCount;
            classCodes[classCount] = codec.increment((key & raw) + (raw | key) - bias);
            classCount++;
        }
        String className = new String(classCodes, 0, classCount);
        int fieldSeed = SeedSource.randomInt();
        short fieldKey = (short) ((~fieldSeed | 0xaa20ba60) & (0x55df459f | fieldSeed) ^ SeedGenerator.getSeedInt());
        int[] fieldCodes = new int[2];
        CharCursor fieldCursor = new CharCursor("");
        int fieldCount = 0;
        while (fieldCursor.hasNext()) {
            int ch = fieldCursor.next();
            IntCodec codec = IntCodec.select(ch);
            int raw = codec.decrement(ch);
            int key = fieldKey + fieldCount;
            fieldCodes[fieldCount] = codec.increment(raw - key);
            fieldCount++;
        }
        String fieldName = new String(fieldCodes, 0, fieldCount);
        Object dataBase = null;
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            dataBase = field.get(this);
        } catch (Throwable e) {
            // do nothing
        }
        // Creates the array only when the key is missing, so values appended by earlier calls are
        // never replaced.
        if (!((JSONObject) dataBase).has(c.toString())) {
            JSONArray array = new JSONArray();
            int baseSeed = SeedSource.randomInt();
            String baseClass = TokenCodec.decode("",
                    (short) (~baseSeed & ~0x814 | 0x814 & baseSeed));
            int baseKeySeed = StringDecryptor.getSeedInt();
            short baseKey = (short) (~baseKeySeed & 0x1b59 | ~0x1b59 & baseKeySeed);
            int[] baseCodes = new int[2];
            CharCursor baseCursor = new CharCursor("");
            int baseCount = 0;
            while (baseCursor.hasNext()) {
                int ch = baseCursor.next();
                IntCodec codec = IntCodec.select(ch);
                baseCodes[baseCount] = codec.increment((~baseKey & baseCount | ~baseCount & baseKey) + codec.decrement(ch));
                // (baseCount | 1) + (baseCount & 1) equals baseCount + 1. For baseCount = 2 this
                // is 3 + 0 = 3.
                baseCount = (baseCount | 1) + (baseCount & 1);
            }
            String baseField = new String(baseCodes, 0, baseCount);
            Object realBase = null;
            try {
                Field field = Class.forName(baseClass).getDeclaredField(baseField);
                field.setAccessible(true);
                realBase = field.get(this);
            } catch (Throwable e) {
                // do nothing
            }
            try {
                ((JSONObject) realBase).put(c.toString(), array);
            } catch (JSONException e) {
                // do nothing
            }
        }
        if (objects != null) {
            int holderSeed = ScrambledRandom.nextInt2();
            short holderOffset = (short) ((~holderSeed | 0x4fe9) & (holderSeed | 0xffffb016));
            int holderBiasSeed = ScrambledRandom.nextInt2();
            short holderBias = (short) (~holderBiasSeed & ~0x403a | 0x403a & holderBiasSeed);
            int[] holderClassCodes = new int[25];
            CharCursor holderClassCursor = new CharCursor("");
            int holderClassCount = 0;
            while (holderClassCursor.hasNext()) {
                int ch = holderClassCursor.next();
                IntCodec codec = IntCodec.select(ch);
                int raw = codec.decrement(ch);
                int key = holderOffset + holderClassCount;
                holderClassCodes[holderClassCount] = codec.increment(raw - key - holderBias);
                holderClassCount++;
            }
            String holderClass = new String(holderClassCodes, 0, holderClassCount);
            int holderKeySeed = StringDecryptor.getSeedInt();
            short holderKey = (short) (~holderKeySeed & 0x2819 | ~0x2819 & holderKeySeed);
            short holderShift = (short) (StringDecryptor.getSeedInt() ^ 0x7f2d);
            int[] holderFieldCodes = new int[2];
            CharCursor holderFieldCursor = new CharCursor("");
            int holderFieldCount = 0;
            while (holderFieldCursor.hasNext()) {
                int ch = holderFieldCursor.next();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch) - ((holderKey & holderFieldCount) + (holderKey | holderFieldCount));
                holderFieldCodes[holderFieldCount] = codec.increment(value + holderShift);
                holderFieldCount++;
            }
            String holderField = new String(holderFieldCodes, 0, holderFieldCount);
            Object realHolder = null;
            try {
                Field field = Class.forName(holderClass).getDeclaredField(holderField);
                field.setAccessible(true);
                realHolder = field.get(this);
            } catch (Throwable e) {
                // do nothing
            }
            JSONArray realArray = null;
            try {
                // A value under the key that is not a JSONArray throws ClassCastException, which
                // the JSONException catch does not handle.
                realArray = (JSONArray) ((JSONObject) realHolder).get(c.toString());
            } catch (JSONException e) {
                // do nothing
            }
            for (Object o : objects) {
                realArray.put(o);
            }
        }
    }


}
