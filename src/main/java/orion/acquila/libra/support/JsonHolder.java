/*
 * Keeps a JSONObject and adds entries to it through fields found by reflection. Each class and
 * field name is decoded one character at a time at run time, from a CharCursor, a StringCrypto
 * chosen per character, and keys derived from the seed providers. The constructor stores the given
 * object into such a field. putValue and putArray first read an object from one resolved field and
 * check whether the record's toString() key is present. Only when the key is absent do they write
 * an empty object, the value or a JSONArray into an object read from another resolved field. probe
 * reflectively calls a static no-argument method and returns its Boolean. Exceptions from every
 * field lookup are caught and ignored.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHolder {

    final JsonStore3 owner;
    private JSONObject json;


    // The JSON object is stored into a field that is resolved by reflection from encoded names.
    public JsonHolder(JsonStore3 owner, JSONObject json) {
        this.owner = owner;
        int seed = StringDecryptor.getSeedInt();
        int mixed = (~seed | 0xa1cbdce9) & (0x5e342316 | seed);
        int keySeed = KeyProvider2.getSeedInt();
        short key = (short) ((~mixed | ~keySeed) & (keySeed | mixed));
        // The decoded class name can hold at most 25 characters, since classChars is filled one
        // slot per cursor step.
        int[] classChars = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            StringCrypto crypto = StringCrypto.select(ch);
            int carry = crypto.decrement(ch);
            // sum starts as key + index, because (key & index) + (key | index) equals their sum.
            // For example, key 6 and index 3 give 2 + 7 = 9.
            int sum = (key & index) + (key | index);
            // This loop adds carry into sum bit by bit. Each pass XORs the two without carries and
            // moves the shared bits left. For 5 + 3 it passes through (6, carry 2), (4, carry 4),
            // (0, carry 8) and (8, carry 0), ending at 8. Each character is therefore
            // increment(decrement(ch) + key + index).
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            classChars[index] = crypto.increment(sum);
            // (index | 1) + (index & 1) equals index + 1. For example, 2 gives 3 + 0 and 3 gives 3
            // + 1.
            index = (index | 1) + (index & 1);
        }
        String className = new String(classChars, 0, index);
        int seed2 = IntScrambler.getSeedInt();
        int mixed2 = (~seed2 | 0xfcfedf46) & (0x30120b9 | seed2);
        int seed3 = SeedMixer.getSeedInt();
        int mixed3 = (~seed3 | 0x8b657476) & (0x749a8b89 | seed3);
        int keySeed2 = KeyProvider2.getSeedInt();
        short base = (short) ((~mixed2 | ~keySeed2) & (keySeed2 | mixed2));
        int keySeed3 = KeyProvider2.getSeedInt();
        short offset = (short) ((~mixed3 | ~keySeed3) & (keySeed3 | mixed3));
        int[] fieldChars = new int[2];
        CharCursor fieldCursor = new CharCursor("");
        int fieldIndex = 0;
        while (fieldCursor.hasNext()) {
            int ch = fieldCursor.nextChar();
            StringCrypto crypto = StringCrypto.select(ch);
            int code = crypto.decrement(ch);
            // sum starts at base, and the two loops add fieldIndex and then code. The stored
            // character is increment(base + fieldIndex + code - offset).
            int sum = base;
            int carry = fieldIndex;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            while (code != 0) {
                int next = sum ^ code;
                code = (code & sum) << 1;
                sum = next;
            }
            fieldChars[fieldIndex] = crypto.increment(sum - offset);
            fieldIndex = (fieldIndex | 1) + (fieldIndex & 1);
        }
        String fieldName = new String(fieldChars, 0, fieldIndex);
        // Any exception is swallowed, including a missing class or field, or a set rejected
        // because this is not an instance of the declaring class. The field is then left
        // unchanged.
        try {
            Field f = Class.forName(className).getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(this, json);
        } catch (Throwable th) {

        }
    }

    /**
     * Returns true when the class cannot be loaded, the method is not found, or the call fails;
     * otherwise it returns the method's own result.
     */
    public static boolean probe() {
        int seed = SeedSource.randomInt();
        String className = ReflectiveRunner2.decodeString("", (short) (~seed & ~0x393d | 0x393d & seed));
        Class<?> target;
        try {
            target = Class.forName(className);
        } catch (Exception e) {
            return true;
        }
        int seed2 = ScrambledRandom.nextInt2();
        short key = (short) ((~seed2 | 0x2d76) & (seed2 | 0xffffd289));
        int[] methodChars = new int[19];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            StringCrypto crypto = StringCrypto.select(ch);
            int code = crypto.decrement(ch);
            // carry and sum both start at key, so this loop doubles it, and the next loop adds
            // index. Each character is decrement(ch) - (2 * key + index). For example, key 3 and
            // index 1 give 6 + 1 = 7.
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            int carry2 = index;
            while (carry2 != 0) {
                int next = sum ^ carry2;
                carry2 = (carry2 & sum) << 1;
                sum = next;
            }
            methodChars[index] = crypto.increment(code - sum);
            // Adds 1 to index with the same carry loop.
            int step = 1;
            while (step != 0) {
                int next = index ^ step;
                step = (index & step) << 1;
                index = next;
            }
        }
        String methodName = new String(methodChars, 0, index);
        try {
            // The method is invoked with a null receiver, so it must be static. A null result
            // fails when it is unboxed for the boolean return, and the catch turns that into true.
            return (Boolean) target.getDeclaredMethod(methodName, new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Adds the record's key only when it is absent, so an existing entry is never overwritten.
     * Whether a fresh empty object or the value itself is written depends on whether value is
     * null.
     */
    public void putValue(Record record, Object value) {
        int seed = StringDecryptor.getSeedInt();
        int mixed = ~seed & 0xa1cb87be | 0x5e347841 & seed;
        int seed2 = SeedMixer.getSeedInt();
        short key = (short) ((~mixed | ~seed2) & (seed2 | mixed));
        int[] classChars = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            StringCrypto crypto = StringCrypto.select(ch);
            // (~index & key | ~key & index) is index ^ key, which is added to the decoded code.
            classChars[index] = crypto.increment((~index & key | ~key & index) + crypto.decrement(ch));
            int step = 1;
            while (step != 0) {
                int next = index ^ step;
                step = (index & step) << 1;
                index = next;
            }
        }
        String className = new String(classChars, 0, index);
        int seed3 = BitSeed.getSeedInt();
        short base = (short) ((~seed3 | 0xffffe6f8) & (seed3 | 0x1907));
        int seed4 = BitSeed.getSeedInt();
        // Each field character below is code - (base + fieldIndex) - offset, with the carry loop
        // doing the addition of fieldIndex.
        short offset = (short) (~seed4 & 0x8d7 | ~0x8d7 & seed4);
        int[] fieldChars = new int[2];
        CharCursor fieldCursor = new CharCursor("");
        int fieldIndex = 0;
        while (fieldCursor.hasNext()) {
            int ch = fieldCursor.nextChar();
            StringCrypto crypto = StringCrypto.select(ch);
            int code = crypto.decrement(ch);
            int sum = base;
            int carry = fieldIndex;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            fieldChars[fieldIndex] = crypto.increment(code - sum - offset);
            fieldIndex++;
        }
        String fieldName = new String(fieldChars, 0, fieldIndex);
        Object stored = null;
        Object target = null;
        try {
            Field f = Class.forName(className).getDeclaredField(fieldName);
            f.setAccessible(true);
            // target is read from this object. If the lookup fails it stays null, and the has()
            // check below throws NullPointerException.
            target = f.get(this);
        } catch (Throwable th) {

        }
        // record.toString() is the JSON key, so two records whose strings are equal share one
        // entry.
        if (!((JSONObject) target).has(record.toString())) {
            // A null value stores a fresh empty JSONObject in place of the null.
            if (value == null) {
                int storeSeed = ModSeed.getSeedInt();
                short storeKey = (short) (~storeSeed & 0x328 | ~0x328 & storeSeed);
                short storeShift = (short) (ModSeed.getSeedInt() ^ 0x5318);
                int[] storeClassChars = new int[25];
                CharCursor storeCursor = new CharCursor("");
                int storeIndex = 0;
                while (storeCursor.hasNext()) {
                    int ch = storeCursor.nextChar();
                    StringCrypto crypto = StringCrypto.select(ch);
                    // Each class-name character is code - (storeKey + storeIndex) + storeShift.
                    storeClassChars[storeIndex] = crypto.increment(crypto.decrement(ch) - (storeKey + storeIndex) + storeShift);
                    storeIndex = (storeIndex | 1) + (storeIndex & 1);
                }
                String storeClassName = new String(storeClassChars, 0, storeIndex);
                int storeSeed2 = BitSeed.getSeedInt();
                short storeBase = (short) ((~storeSeed2 | 0xffffdfb5) & (storeSeed2 | 0x204a));
                int[] storeFieldChars = new int[2];
                CharCursor storeFieldCursor = new CharCursor("");
                int storeFieldIndex = 0;
                while (storeFieldCursor.hasNext()) {
                    int ch = storeFieldCursor.nextChar();
                    StringCrypto crypto = StringCrypto.select(ch);
                    int code = crypto.decrement(ch);
                    // Both loops start from storeBase. The first doubles it and the second adds it
                    // again, so sum ends as 3 * storeBase. Because (total & code) + (code | total)
                    // is total + code, each character is code + 3 * storeBase + storeFieldIndex.
                    int carry = storeBase;
                    int sum = carry;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    int carry2 = storeBase;
                    while (carry2 != 0) {
                        int next = sum ^ carry2;
                        carry2 = (carry2 & sum) << 1;
                        sum = next;
                    }
                    int total = sum + storeFieldIndex;
                    storeFieldChars[storeFieldIndex] = crypto.increment((total & code) + (code | total));
                    storeFieldIndex = (storeFieldIndex | 1) + (storeFieldIndex & 1);
                }
                String storeFieldName = new String(storeFieldChars, 0, storeFieldIndex);
                try {
                    Field f = Class.forName(storeClassName).getDeclaredField(storeFieldName);
                    f.setAccessible(true);
                    stored = f.get(this);
                } catch (Throwable th2) {

                }
                // If stored stayed null after a failed lookup, this put throws
                // NullPointerException, which is not caught here; only JSONException is swallowed.
                try {
                    ((JSONObject) stored).put(record.toString(), new JSONObject());
                } catch (JSONException e) {
                }
            } else {
                int storeSeed = IntScrambler.getSeedInt();
                short storeKey = (short) ((~storeSeed | 0xffff95a7) & (storeSeed | 0x6a58));
                int[] storeClassChars = new int[25];
                CharCursor storeCursor = new CharCursor("");
                int storeIndex = 0;
                while (storeCursor.hasNext()) {
                    int ch = storeCursor.nextChar();
                    StringCrypto crypto = StringCrypto.select(ch);
                    int code = crypto.decrement(ch);
                    // sum ends as 2 * storeKey, so each character is code - (3 * storeKey +
                    // storeIndex).
                    int carry = storeKey;
                    int sum = carry;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    storeClassChars[storeIndex] = crypto.increment(code - (sum + storeKey + storeIndex));
                    storeIndex++;
                }
                String storeClassName = new String(storeClassChars, 0, storeIndex);
                int storeSeed2 = StringDecryptor.getSeedInt();
                // This field name comes from TextDecoder.decode with a key derived from
                // StringDecryptor, not from an inline loop.
                String storeFieldName = TextDecoder.decode("", (short) (~storeSeed2 & 0x76de | ~0x76de & storeSeed2));
                try {
                    Field f = Class.forName(storeClassName).getDeclaredField(storeFieldName);
                    f.setAccessible(true);
                    stored = f.get(this);
                } catch (Throwable th3) {
                }
                // JSONObject.put throws JSONException for non-finite numbers. That is swallowed,
                // so the key then stays absent.
                try {
                    ((JSONObject) stored).put(record.toString(), value);
                } catch (JSONException e2) {
                }
            }
        }
    }

    /**
     * Works like putValue but writes a JSONArray: an empty one when array is null, and otherwise
     * one holding each element in order. Again, the write happens only when the record's key is
     * missing.
     */
    public void putArray(Record record, Object[] array) {
        int seed = BitSeed.getSeedInt();
        short key = (short) ((~seed | 0xffff8d56) & (seed | 0x72a9));
        int[] classChars = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            StringCrypto crypto = StringCrypto.select(ch);
            // index ^ key is subtracted from each decoded code.
            classChars[index] = crypto.increment(crypto.decrement(ch) - (~index & key | ~key & index));
            index++;
        }
        String className = new String(classChars, 0, index);
        int mixed = BitSeed.getSeedInt() ^ 0x67281de1;
        int seed2 = IntScrambler.getSeedInt();
        short base = (short) (mixed & ~seed2 | ~mixed & seed2);
        int[] fieldChars = new int[2];
        CharCursor fieldCursor = new CharCursor("");
        int fieldIndex = 0;
        while (fieldCursor.hasNext()) {
            int ch = fieldCursor.nextChar();
            StringCrypto crypto = StringCrypto.select(ch);
            int code = crypto.decrement(ch);
            short tableKey = KeyTable.keyTable[fieldIndex % KeyTable.keyTable.length];
            int shifted = base + fieldIndex;
            // The subtracted term is tableKey ^ (base + fieldIndex), with KeyTable entries chosen
            // cyclically by the modulo.
            fieldChars[fieldIndex] = crypto.increment(code - (~tableKey & shifted | ~shifted & tableKey));
            fieldIndex = (fieldIndex | 1) + (fieldIndex & 1);
        }
        String fieldName = new String(fieldChars, 0, fieldIndex);
        Object stored = null;
        Object target = null;
        try {
            Field f = Class.forName(className).getDeclaredField(fieldName);
            f.setAccessible(true);
            target = f.get(this);
        } catch (Throwable th) {

        }
        // An existing key leaves the target untouched in both branches below.
        if (!((JSONObject) target).has(record.toString())) {
            JSONArray jArray;
            JSONObject store;
            String recordKey;
            if (array == null) {
                short storeKey = (short) (SeedSource.randomInt() ^ 0xffffe697);
                short storeStep = (short) (SeedSource.randomInt() ^ 0xfffff914);
                int[] storeClassChars = new int[25];
                CharCursor storeCursor = new CharCursor("");
                int storeIndex = 0;
                while (storeCursor.hasNext()) {
                    int ch = storeCursor.nextChar();
                    StringCrypto crypto = StringCrypto.select(ch);
                    int code = crypto.decrement(ch);
                    int scaled = storeIndex * storeStep;
                    // (~scaled | ~storeKey) & (scaled | storeKey) is scaled ^ storeKey, so each
                    // character is code - ((storeIndex * storeStep) ^ storeKey).
                    storeClassChars[storeIndex] = crypto.increment(code - ((~scaled | ~storeKey) & (scaled | storeKey)));
                    storeIndex++;
                }
                String storeClassName = new String(storeClassChars, 0, storeIndex);
                int storeSeed = ScrambledRandom.nextInt2();
                short storeBase = (short) ((~storeSeed | 0x42b0) & (storeSeed | 0xffffbd4f));
                short storeFieldStep = (short) (ScrambledRandom.nextInt2() ^ 0xffffb3c7);
                int[] storeFieldChars = new int[2];
                CharCursor storeFieldCursor = new CharCursor("");
                int storeFieldIndex = 0;
                while (storeFieldCursor.hasNext()) {
                    int ch = storeFieldCursor.nextChar();
                    StringCrypto crypto = StringCrypto.select(ch);
                    int code = crypto.decrement(ch);
                    short tableKey = KeyTable.keyTable[storeFieldIndex % KeyTable.keyTable.length];
                    int scaled = storeFieldIndex * storeFieldStep;
                    // (scaled & storeBase) + (scaled | storeBase) is scaled + storeBase. The
                    // subtracted term XORs that sum with the table entry.
                    int sum = (scaled & storeBase) + (scaled | storeBase);
                    storeFieldChars[storeFieldIndex] = crypto.increment(code - ((~tableKey | ~sum) & (tableKey | sum)));
                    storeFieldIndex++;
                }
                String storeFieldName = new String(storeFieldChars, 0, storeFieldIndex);
                try {
                    Field f = Class.forName(storeClassName).getDeclaredField(storeFieldName);
                    f.setAccessible(true);
                    stored = f.get(this);
                } catch (Throwable th2) {

                }
                store = (JSONObject) stored;
                recordKey = record.toString();
                // With a null array an empty JSONArray is still stored, so the key becomes
                // present.
                jArray = new JSONArray();
            } else {
                jArray = new JSONArray();
                // Elements are appended in their original order. A null array entry is passed to
                // JSONArray.put as it stands.
                for (Object value : array) {
                    jArray.put(value);
                }
                int storeSeed = SeedSource.randomInt();
                short storeKey = (short) ((~storeSeed | 0x70a4) & (storeSeed | 0xffff8f5b));
                int storeSeed2 = SeedSource.randomInt();
                short storeStep = (short) (~storeSeed2 & ~0x1da1 | 0x1da1 & storeSeed2);
                int[] storeClassChars = new int[25];
                CharCursor storeCursor = new CharCursor("");
                int storeIndex = 0;
                while (storeCursor.hasNext()) {
                    int ch = storeCursor.nextChar();
                    StringCrypto crypto = StringCrypto.select(ch);
                    // (storeIndex * storeStep) ^ storeKey is added to each code, then storeIndex
                    // is advanced by 1 with the carry loop.
                    storeClassChars[storeIndex] = crypto.increment((storeIndex * storeStep ^ storeKey) + crypto.decrement(ch));
                    int step = 1;
                    while (step != 0) {
                        int next = storeIndex ^ step;
                        step = (storeIndex & step) << 1;
                        storeIndex = next;
                    }
                }
                String storeClassName = new String(storeClassChars, 0, storeIndex);
                short storeBase = (short) (SeedMixer.getSeedInt() ^ 0xffff9cec);
                int storeSeed3 = SeedMixer.getSeedInt();
                short storeFieldStep = (short) ((~storeSeed3 | 0x42a9) & (storeSeed3 | 0xffffbd56));
                int[] storeFieldChars = new int[2];
                CharCursor storeFieldCursor = new CharCursor("");
                int storeFieldIndex = 0;
                while (storeFieldCursor.hasNext()) {
                    int ch = storeFieldCursor.nextChar();
                    StringCrypto crypto = StringCrypto.select(ch);
                    int code = crypto.decrement(ch);
                    short tableKey = KeyTable.keyTable[storeFieldIndex % KeyTable.keyTable.length];
                    // The first loop doubles storeBase and the second adds storeFieldIndex *
                    // storeFieldStep. Each character is then code + (tableKey ^ sum), written as
                    // the XNOR-complement form below.
                    int carry = storeBase;
                    int sum = carry;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    int carry2 = storeFieldIndex * storeFieldStep;
                    while (carry2 != 0) {
                        int next = sum ^ carry2;
                        carry2 = (carry2 & sum) << 1;
                        sum = next;
                    }
                    storeFieldChars[storeFieldIndex] = crypto.increment(((~tableKey | ~sum) & (tableKey | sum)) + code);
                    int step = 1;
                    while (step != 0) {
                        int next = storeFieldIndex ^ step;
                        step = (storeFieldIndex & step) << 1;
                        storeFieldIndex = next;
                    }
                }
                String storeFieldName = new String(storeFieldChars, 0, storeFieldIndex);
                try {
                    Field f = Class.forName(storeClassName).getDeclaredField(storeFieldName);
                    f.setAccessible(true);
                    stored = f.get(this);
                } catch (Throwable th3) {

                }
                store = (JSONObject) stored;
                recordKey = record.toString();
            }
            try {
                // store is whichever object the chosen branch resolved. If that lookup failed it
                // is null and this put throws NullPointerException; a JSONException is caught and
                // ignored.
                store.put(recordKey, jArray);
            } catch (JSONException e) {
            }
        }
    }
}
