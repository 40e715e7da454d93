/*
 * Keeps a JSONObject reached through reflection, with the class and field names computed at run
 * time from seeded random sources. The constructor creates an empty JSONObject and stores it
 * through that lookup. storeList reads it back the same way and, only when it lacks a key equal to
 * transactionType.toString(), puts either an empty JSONArray or an array of the given integers
 * under that key. Every reflective lookup catches and discards any Throwable.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore implements OperationObserver {

    private JSONObject json;

    public JsonStore() {
        JSONObject value = new JSONObject();
        // Both keys are XORed with SeededRandom's seed and cut to short, so only their low 16 bits
        // reach the decoding loop.
        int classKey = SeedSource.randomInt() ^ 0xAA20E0A7;
        int fieldKey = ScrambledRandom.nextInt2() ^ 0xF260D5E1;
        short classStep = (short) (classKey ^ SeededRandom.getSeedInt());
        short classOffset = (short) (fieldKey ^ SeededRandom.getSeedInt());
        String classDecoded;
        {
            // The buffer holds at most 25 characters; longer decoded text would throw
            // ArrayIndexOutOfBoundsException.
            int[] chars = new int[25];
            CharCursor it = new CharCursor("");
            int i = 0;
            // For each character an IntCodec is picked, the value is decremented, shifted down by
            // the step plus the position plus the offset, then re-incremented; i doubles as the
            // length passed to new String.
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                int d = k.decrement(ch);
                chars[i] = k.increment(d - (classStep + i) - classOffset);
                i++;
            }
            classDecoded = new String(chars, 0, i);
        }
        String keyDecoded;
        {
            short step = (short) (SeedSource.randomInt() ^ 0xFFFF9519);
            short offset = (short) (SeedSource.randomInt() ^ 0xFFFFE8E1);
            // The field name is decoded into a two-slot buffer with its own step and offset, added
            // rather than subtracted.
            int[] chars = new int[2];
            CharCursor it = new CharCursor("");
            int i = 0;
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                int d = k.decrement(ch);
                chars[i] = k.increment(d - (step + i) + offset);
                i++;
            }
            keyDecoded = new String(chars, 0, i);
        }

        // The new object is stored through a reflectively resolved field.
        try {
            // A missing class, missing field or incompatible field type is swallowed here, so
            // construction always completes, whether or not the object was stored.
            Field field = Class.forName(classDecoded).getDeclaredField(keyDecoded);
            field.setAccessible(true);
            field.set(this, value);
        } catch (Throwable t) {
        }
    }

    /**
     * Support is decided entirely by LicenseVerifier.isLicensed.
     */
    public static boolean isSupported() {
        return LicenseVerifier.isLicensed();
    }

    public void storeList(Target2 transactionType, List<Integer> quickTypes) {
        // Each character is shifted up by three times this step plus its position, e.g. step 4 at
        // position 1 adds 13.
        short step = (short) ((PcgRandom.nextInt() ^ 0xEAEA1DD4) ^ SeededRandom.getSeedInt());
        String classDecoded;
        {
            int[] chars = new int[25];
            CharCursor it = new CharCursor("");
            int i = 0;
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                int d = k.decrement(ch);
                chars[i] = k.increment(step + step + step + i + d);
                i++;
            }
            classDecoded = new String(chars, 0, i);
        }
        String keyDecoded;
        {
            // Here the shift is subtracted: three times keyStep plus the position.
            short keyStep = (short) (StringDecryptor.getSeedInt() ^ 0x32A5);
            int[] chars = new int[2];
            CharCursor it = new CharCursor("");
            int i = 0;
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                int d = k.decrement(ch);
                chars[i] = k.increment(d - (keyStep + keyStep + keyStep + i));
                i++;
            }
            keyDecoded = new String(chars, 0, i);
        }

        Object store = null;
        Object current = null;
        try {
            Field field = Class.forName(classDecoded).getDeclaredField(keyDecoded);
            field.setAccessible(true);
            // current stays null if the lookup fails.
            current = field.get(this);
        } catch (Throwable t) {
        }

        // An existing key is never overwritten, so a second call with the same transaction type
        // changes nothing.
        if (!((JSONObject) current).has(transactionType.toString())) {

            // A null list records the type with an empty array.
            if (quickTypes == null) {
                String classKey3 = SimpleDecoder.decode("", (short) (MersenneRandom.nextInt() ^ 0xF7));
                String keyDecoded3;
                {
                    short step3 = (short) (ScrambledRandom.nextInt2() ^ 0xFFFFD999);
                    int[] chars = new int[2];
                    CharCursor it = new CharCursor("");
                    int i = 0;
                    while (it.hasNext()) {
                        int ch = it.nextChar();
                        IntCodec k = IntCodec.select(ch);
                        int d = k.decrement(ch);
                        // The shift for each position is the position XORed with step3, so it
                        // changes with every character.
                        chars[i] = k.increment(d - (i ^ step3));
                        i++;
                    }
                    keyDecoded3 = new String(chars, 0, i);
                }
                try {
                    Field field = Class.forName(classKey3).getDeclaredField(keyDecoded3);
                    field.setAccessible(true);
                    store = field.get(this);
                } catch (Throwable t) {
                }
                // A JSONException from put is ignored and the key is left out.
                try {
                    ((JSONObject) store).put(transactionType.toString(), new JSONArray());
                } catch (JSONException e) {
                }
            } else {
                // Copies the integers in the list's iteration order, keeping duplicates.
                JSONArray jsonArray = new JSONArray();
                for (Integer e : quickTypes) {
                    jsonArray.put(e);
                }

                String classKey3;
                {
                    short step3 = (short) (MersenneRandom.nextInt() ^ 0x2D53);
                    int[] chars = new int[25];
                    CharCursor it = new CharCursor("");
                    int i = 0;
                    while (it.hasNext()) {
                        int ch = it.nextChar();
                        IntCodec k = IntCodec.select(ch);
                        int d = k.decrement(ch);
                        // The shift mixes a KeyTable entry, cycled by position modulo the table
                        // length, with step3 plus the position.
                        chars[i] = k.increment(d - (KeyTable.keyTable[i % KeyTable.keyTable.length] ^ (step3 + i)));
                        i++;
                    }
                    classKey3 = new String(chars, 0, i);
                }
                String keyDecoded4;
                {
                    short xorKey4 = (short) (SeedSource.randomInt() ^ 0xFFFF8A6D);
                    short factor4 = (short) (SeedSource.randomInt() ^ 0xFFFF9310);
                    int[] chars = new int[2];
                    CharCursor it = new CharCursor("");
                    int i = 0;
                    while (it.hasNext()) {
                        int ch = it.nextChar();
                        IntCodec k = IntCodec.select(ch);
                        int d = k.decrement(ch);
                        // Multiplication binds before XOR, so with factor4 3, xorKey4 1 and
                        // position 2 the shift is 6 XOR 1, which is 7.
                        chars[i] = k.increment(d - (i * factor4 ^ xorKey4));
                        i++;
                    }
                    keyDecoded4 = new String(chars, 0, i);
                }
                try {
                    Field field = Class.forName(classKey3).getDeclaredField(keyDecoded4);
                    field.setAccessible(true);
                    store = field.get(this);
                } catch (Throwable t) {
                }
                // The array is put on the object read by this second lookup.
                try {
                    ((JSONObject) store).put(transactionType.toString(), jsonArray);
                } catch (JSONException e) {
                }
            }

        }

    }

}
