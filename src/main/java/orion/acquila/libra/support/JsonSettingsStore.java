/*
 * Keeps a JSONObject of per-key entries in a field that is located by reflection, using class and
 * field names built at run time. The object is read back the same way for get-or-create access and
 * for JSON text output. Both constructors build one object, either empty or parsed from text with
 * a fallback to empty, and assign it through that reflective field. loadResponse and toString then
 * fetch it again by their own lookups. Each name is built by walking code points through
 * CharMapper, shifting each index by a key-derived amount and mapping it back. buildPacket shares
 * no state with the rest and only frames a CommandBuffer.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSettingsStore implements OperationObserver {
    private JSONObject data;

    public JsonSettingsStore() {
        JSONObject created = new JSONObject();

        // the owning class and field are named by encoded strings; the field is set reflectively
        short classSeed = (short) (PcgRandom.nextInt() ^ 0xeaea2b95 ^ ScrambleKey.next());
        // Built class names are limited to 25 code points. The loop indexes this array without a
        // bound check, and an overflow throws outside the try below, so the exception escapes the
        // constructor.
        int[] classChars = new int[25];
        CodePointReader classReader = new CodePointReader("");
        int classLen = 0;
        while (classReader.hasNext()) {
            int cp = classReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            // The per-position mask cycles through XorTable.keys by classLen modulo the table
            // length. It is mixed with twice the seed plus the position, then added to the mapped
            // index.
            short mask = XorTable.keys[classLen % XorTable.keys.length];
            classChars[classLen] = mapper.fromIndex((mask ^ (classSeed + classSeed + classLen)) + offset);
            classLen++;
        }
        String className = new String(classChars, 0, classLen);

        short fieldSeed = (short) (RoundKey.next() ^ 0x30d);
        short fieldShift = (short) (RoundKey.next() ^ 0x1761);
        // Field names get two slots, and a longer name overflows in the same way.
        int[] fieldChars = new int[2];
        CodePointReader fieldReader = new CodePointReader("");
        int fieldLen = 0;
        while (fieldReader.hasNext()) {
            int cp = fieldReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            fieldChars[fieldLen] = mapper.fromIndex(fieldSeed + fieldLen + offset + fieldShift);
            fieldLen++;
        }
        String fieldName = new String(fieldChars, 0, fieldLen);

        // Any failure, from a missing class or field to denied access, is swallowed. The object is
        // then not stored, and the target field keeps its default value.
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, created);
        } catch (Throwable e) {
        }
    }

    public JsonSettingsStore(String jsonStr) {
        JSONObject parsed;
        try {
            // Malformed JSON falls back to an empty object, so bad text yields an empty store
            // rather than an exception.
            parsed = new JSONObject(jsonStr);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }

        short classSeed = (short) (NoiseKey.next() ^ 0xffffb8f3);
        int[] classChars = new int[25];
        CodePointReader classReader = new CodePointReader("");
        int classLen = 0;
        while (classReader.hasNext()) {
            int cp = classReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            // Unlike the first constructor, this name uses no table mask: each index is shifted by
            // the seed plus the position.
            classChars[classLen] = mapper.fromIndex(classSeed + classLen + offset);
            classLen++;
        }
        String className = new String(classChars, 0, classLen);

        short fieldSeed = (short) (MixKey.next() ^ 0x209d);
        short fieldShift = (short) (MixKey.next() ^ 0x3f89);
        int[] fieldChars = new int[2];
        CodePointReader fieldReader = new CodePointReader("");
        int fieldLen = 0;
        while (fieldReader.hasNext()) {
            int cp = fieldReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            // Here the second key is subtracted, where the first constructor adds it.
            fieldChars[fieldLen] = mapper.fromIndex(fieldSeed + fieldLen + offset - fieldShift);
            fieldLen++;
        }
        String fieldName = new String(fieldChars, 0, fieldLen);

        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, parsed);
        } catch (Throwable e) {
        }
    }

    // frame: 0x02, length (2 bytes), command, options, payload, checksum (2 bytes), 0x03
    public static byte[] buildPacket(CommandBuffer buffer) {
        // Eight bytes of framing surround the payload: the start marker, two length bytes,
        // command, options, two checksum bytes and the end marker. An empty payload gives an
        // 8-byte packet.
        byte[] packet = new byte[buffer.getLength() + 8];
        // The length field counts the command and options bytes plus the payload: a 4-byte payload
        // gives len 6 in a 12-byte packet.
        char len = (char) (buffer.getLength() + 2);

        packet[0] = 2;
        packet[1] = FirstByte.of(len);
        packet[2] = SecondByte.of(len);
        packet[3] = buffer.getCommand().getCode();
        packet[4] = buffer.getOptions().getFlags();

        int idx = 5;
        if (buffer.getLength() > 0) {
            BufferWriter.writeBytes(packet, idx, buffer.getBuffer(), buffer.getLength());
            // The char cast keeps the index within 16 bits. With a 4-byte payload, idx moves from
            // 5 to 9.
            idx = (char) (idx + buffer.getLength());
        }

        // Start 3 and count len end exactly at idx, so the range passed covers command, options
        // and payload, which is indexes 3 to 8 in the 4-byte example.
        char crc = Crc16.checksum(packet, 3, len);
        packet[idx] = FirstByte.of(crc);
        packet[(char) (idx + 1)] = SecondByte.of(crc);
        packet[(char) (idx + 2)] = 3;

        return packet;
    }

    /**
     * Returns a JsonStore2 over the entry stored under key.toString(), first adding an empty entry
     * when the key is absent. A JSONException on the final read returns null.
     */
    public JsonStore2 loadResponse(ResourceKey key) {
        short firstClassSeed = (short) (PcgRandom.nextInt() ^ 0x4ac0);
        int[] firstClassChars = new int[25];
        CodePointReader firstClassReader = new CodePointReader("");
        int firstClassLen = 0;
        while (firstClassReader.hasNext()) {
            int cp = firstClassReader.next();
            CharMapper mapper = CharMapper.of(cp);
            firstClassChars[firstClassLen] = mapper.fromIndex(mapper.toIndex(cp) - (firstClassSeed + firstClassLen));
            firstClassLen++;
        }
        String firstClassName = new String(firstClassChars, 0, firstClassLen);

        short firstFieldSeed = (short) (RoundKey.next() ^ 0xa1cbe6ac ^ ShiftKey.next());
        int[] firstFieldChars = new int[2];
        CodePointReader firstFieldReader = new CodePointReader("");
        int firstFieldLen = 0;
        while (firstFieldReader.hasNext()) {
            int cp = firstFieldReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            firstFieldChars[firstFieldLen] = mapper.fromIndex(offset - (firstFieldSeed + firstFieldSeed + firstFieldLen));
            firstFieldLen++;
        }
        String firstFieldName = new String(firstFieldChars, 0, firstFieldLen);

        Object bucket = null;
        try {
            Field bucketField = Class.forName(firstClassName).getDeclaredField(firstFieldName);
            bucketField.setAccessible(true);
            bucket = bucketField.get(this);
        } catch (Throwable e) {
        }

        // Presence is tested on the object from the first lookup, but a missing entry is inserted
        // into the object from the second lookup. The read below sees the new entry only when
        // these lookups resolve to the same object.
        if (!((JSONObject) bucket).has(key.toString())) {
            JSONObject entry = new JSONObject();

            short classSeed = (short) (NoiseKey.next() ^ 0xfffff371);
            int[] classChars = new int[25];
            CodePointReader classReader = new CodePointReader("");
            int classLen = 0;
            while (classReader.hasNext()) {
                int cp = classReader.next();
                CharMapper mapper = CharMapper.of(cp);
                int offset = mapper.toIndex(cp);
                // This name mixes the seed and the position with XOR rather than with addition.
                classChars[classLen] = mapper.fromIndex((classSeed ^ classLen) + offset);
                classLen++;
            }
            String className = new String(classChars, 0, classLen);

            short fieldSeed = (short) (RoundKey.next() ^ 0x7628);
            short fieldShift = (short) (RoundKey.next() ^ 0x32ba);
            int[] fieldChars = new int[2];
            CodePointReader fieldReader = new CodePointReader("");
            int fieldLen = 0;
            while (fieldReader.hasNext()) {
                int cp = fieldReader.next();
                CharMapper mapper = CharMapper.of(cp);
                fieldChars[fieldLen] = mapper.fromIndex(mapper.toIndex(cp) - (fieldSeed + fieldLen) - fieldShift);
                fieldLen++;
            }
            String fieldName = new String(fieldChars, 0, fieldLen);

            Object target = null;
            try {
                Field bucketField = Class.forName(className).getDeclaredField(fieldName);
                bucketField.setAccessible(true);
                target = bucketField.get(this);
            } catch (Throwable e) {
            }
            // A JSONException from put is ignored and leaves the key absent, so the final get
            // throws and null is returned.
            try {
                ((JSONObject) target).put(key.toString(), entry);
            } catch (JSONException e) {
            }
        }

        // This class name comes from StringDecoder.decode with two keys, not from a CharMapper
        // loop.
        String lastClassName = StringDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x4713),
                (short) (PcgRandom.nextInt() ^ 0x7426));

        short lastFieldSeed = (short) ~(SeedGenerator.getSeedInt() ^ 0x6d3a);
        int[] lastFieldChars = new int[2];
        CodePointReader lastFieldReader = new CodePointReader("");
        int lastFieldLen = 0;
        while (lastFieldReader.hasNext()) {
            int cp = lastFieldReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            lastFieldChars[lastFieldLen] = mapper.fromIndex(lastFieldSeed + lastFieldSeed + lastFieldSeed + lastFieldLen + offset);
            lastFieldLen++;
        }
        String lastFieldName = new String(lastFieldChars, 0, lastFieldLen);

        Object source = null;
        try {
            Field bucketField = Class.forName(lastClassName).getDeclaredField(lastFieldName);
            bucketField.setAccessible(true);
            source = bucketField.get(this);
        } catch (Throwable e) {
        }
        try {
            // Reads from the object found by a third lookup. A get for a key that object lacks
            // throws JSONException, which makes the method return null.
            JSONObject entry = (JSONObject) ((JSONObject) source).get(key.toString());
            return new JsonStore2(this, entry);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        short classSeed = (short) (ScrambleKey.next() ^ 0x3014456 ^ OffsetKey.next());
        int[] classChars = new int[25];
        CodePointReader classReader = new CodePointReader("");
        int classLen = 0;
        while (classReader.hasNext()) {
            int cp = classReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            classChars[classLen] = mapper.fromIndex(offset - (classSeed + classSeed + classSeed + classLen));
            classLen++;
        }
        String className = new String(classChars, 0, classLen);

        short fieldSeed = (short) (MixKey.next() ^ 0xd4020ab2 ^ MixKey.next());
        int[] fieldChars = new int[2];
        CodePointReader fieldReader = new CodePointReader("");
        int fieldLen = 0;
        while (fieldReader.hasNext()) {
            int cp = fieldReader.next();
            CharMapper mapper = CharMapper.of(cp);
            int offset = mapper.toIndex(cp);
            fieldChars[fieldLen] = mapper.fromIndex(fieldSeed + fieldSeed + fieldLen + offset);
            fieldLen++;
        }
        String fieldName = new String(fieldChars, 0, fieldLen);

        Object bucket = null;
        try {
            Field bucketField = Class.forName(className).getDeclaredField(fieldName);
            bucketField.setAccessible(true);
            bucket = bucketField.get(this);
        } catch (Throwable e) {
        }
        // Returns the JSON text of the object found reflectively. If that lookup fails, bucket
        // stays null and this call throws NullPointerException.
        return ((JSONObject) bucket).toString();
    }
}
