/*
 * Carries hex-string key data bound from JSON by Moshi and returns it as byte arrays or strings.
 * Getters for the annotated fields pass a fixed code to select, which reduces it by a modulus
 * taken from SeedProvider at call time. The matching case parses one field with DataCodec, some
 * after dropping a 16-character prefix and the KSN cases after appending a computed suffix. The
 * unannotated fields further down are parsed directly, and invokeStartup is a static method that
 * shares no instance state.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApiResponse {
    /**
     * Moshi matches each JSON key named here; the KSN keys end in "_KSN" while the fields end in
     * "Ksn", so renaming one side alone leaves that field unmapped.
     */
    @Json(name = "encryptedDeviceId")
    private String encryptedDeviceId;

    @Json(name = "mhek")
    private String mhek;

    @Json(name = "mkek")
    private String mkek;

    @Json(name = "mtik")
    private String mtik;

    @Json(name = "mtek")
    private String mtek;

    @Json(name = "mtak")
    private String mtak;

    @Json(name = "mtsk")
    private String mtsk;

    @Json(name = "mmamk")
    private String mmamk;

    @Json(name = "mkimk")
    private String mkimk;

    @Json(name = "mtik_KSN")
    private String mtikKsn;

    @Json(name = "mtek_KSN")
    private String mtekKsn;

    @Json(name = "mtak_KSN")
    private String mtakKsn;

    @Json(name = "mtsk_KSN")
    private String mtskKsn;

    @Json(name = "mmamk_KSN")
    private String mmamkKsn;

    @Json(name = "mkimk_KSN")
    private String mkimkKsn;

    @Json(name = "signature")
    private String signature;


    /**
     * All sixteen parameters are Strings taken by position, so a swapped argument still compiles
     * and lands in the wrong field.
     */
    public ApiResponse(String encryptedDeviceId, String mhek, String mkek, String mtik, String mtek,
                       String mtak, String mtsk, String mmamk, String mkimk, String mtikKsn,
                       String mtekKsn, String mtakKsn, String mtskKsn, String mmamkKsn, String mkimkKsn,
                       String signature) {
        this.encryptedDeviceId = encryptedDeviceId;
        this.mhek = mhek;
        this.mkek = mkek;
        this.mtik = mtik;
        this.mtek = mtek;
        this.mtak = mtak;
        this.mtsk = mtsk;
        this.mmamk = mmamk;
        this.mkimk = mkimk;
        this.mtikKsn = mtikKsn;
        this.mtekKsn = mtekKsn;
        this.mtakKsn = mtakKsn;
        this.mtskKsn = mtskKsn;
        this.mmamkKsn = mmamkKsn;
        this.mkimkKsn = mkimkKsn;
        this.signature = signature;
    }

    // The operation code is reduced by a runtime modulus before dispatching
    private Object select(int i, Object... os) {
        // The getters pass positive codes, so the remainder is non-negative and smaller than the
        // modulus's magnitude; a zero modulus throws ArithmeticException, and any remainder
        // outside 10 to 26 falls through to the null return.
        switch (i % (SeedProvider.nextSeed() ^ 0xeaea77f8)) {
            case 10:
                return DataCodec.parseHexBytes(encryptedDeviceId);
            case 11:
                // Drops the first 16 characters before parsing, so a 48-character value keeps its
                // last 32; a value shorter than 16 throws StringIndexOutOfBoundsException. Cases
                // 12, 13, 15, 17, 19, 21 and 23 do the same.
                return DataCodec.parseHexBytes(mhek.substring(16));
            case 12:
                return DataCodec.parseHexBytes(mkek.substring(16));
            case 13:
                return DataCodec.parseHexBytes(mkimk.substring(16));
            case 14: {
                // The key reduces to seed ^ 0xa1 because 0xffffff5e is the complement of 0xa1;
                // seed 0 gives a key of 0xa1.
                int seed = CodeSource.nextSeed();
                return DataCodec.parseHexBytes(mkimkKsn + ReflectiveKernelTask.decodeString("", (short) ((~seed | 0xffffff5e) & (seed | 0xa1))));
            }
            case 15:
                return DataCodec.parseHexBytes(mmamk.substring(16));
            case 16: {
                // Decode the suffix appended to the KSN
                short key = (short) (ValueSource.nextValue() ^ 0xffffcc67);
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    // Each code point is mapped to a number, lowered by key ^ index and mapped
                    // back, so position 0 shifts by key and position 1 by key ^ 1; more than 8
                    // code points overflow codes.
                    codes[index] = mapper.encode(mapper.decode(code) - (key ^ index));
                    index++;
                }
                // A null mmamkKsn joins as the text "null" before parsing.
                return DataCodec.parseHexBytes(mmamkKsn + new String(codes, 0, index));
            }
            case 17:
                return DataCodec.parseHexBytes(mtak.substring(16));
            case 18: {
                int seed = ValueSource.nextValue();
                // The two constants are complements, so this equals seed ^ 0xffff839e; the cast
                // keeps seed ^ 0x839e, and seed 0 gives -31842.
                short key = (short) ((~seed | 0x7c61) & (seed | 0xffff839e));
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    // Cycles through the table by position, so with 4 entries index 5 uses entry
                    // 1; an empty table makes % throw ArithmeticException.
                    short mask = ShiftTable.values[index % ShiftTable.values.length];
                    codes[index] = mapper.encode(mapper.decode(code) - (mask ^ (key + index)));
                    index++;
                }
                return DataCodec.parseHexBytes(mtakKsn + new String(codes, 0, index));
            }
            case 19:
                return DataCodec.parseHexBytes(mtek.substring(16));
            case 20: {
                int seed = Entropy.nextEntropy();
                // Equals seed ^ 0x6769; step takes the next Entropy value, so swapping these two
                // calls swaps which value becomes key and which becomes step.
                short key = (short) (~seed & 0x6769 | ~0x6769 & seed);
                short step = (short) (Entropy.nextEntropy() ^ 0x3592);
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    codes[index] = mapper.encode(mapper.decode(code) - ((index * step) ^ key));
                    index++;
                }
                return DataCodec.parseHexBytes(mtekKsn + new String(codes, 0, index));
            }
            case 21:
                return DataCodec.parseHexBytes(mtik.substring(16));
            case 22: {
                int seed = SeedProvider.nextSeed();
                // With complementary constants, key reduces to seed ^ 0x6ac5 and step to stepSeed
                // ^ 0x3bec in their low 16 bits.
                short key = (short) ((~seed | 0xffff953a) & (seed | 0x6ac5));
                int stepSeed = SeedProvider.nextSeed();
                short step = (short) ((~stepSeed | 0xffffc413) & (stepSeed | 0x3bec));
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    short mask = ShiftTable.values[index % ShiftTable.values.length];
                    int offset = index * step + key;
                    codes[index] = mapper.encode(mapper.decode(code) - (mask ^ offset));
                    index++;
                }
                return DataCodec.parseHexBytes(mtikKsn + new String(codes, 0, index));
            }
            case 23:
                return DataCodec.parseHexBytes(mtsk.substring(16));
            case 24: {
                short key = (short) (CodeSource.nextSeed() ^ 0x79bb);
                int stepSeed = CodeSource.nextSeed();
                // Reduces to stepSeed ^ 0x6d44 in the low 16 bits.
                short step = (short) ((~stepSeed | 0xffff92bb) & (stepSeed | 0x6d44));
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    // Unlike the other suffix loops, this one adds the position term instead of
                    // subtracting it.
                    codes[index] = mapper.encode((index * step ^ key) + mapper.decode(code));
                    index++;
                }
                return DataCodec.parseHexBytes(mtskKsn + new String(codes, 0, index));
            }
            case 25:
                // Case 25 returns the signature unparsed; case 26 joins mtsk, mtik, mtek and mtak
                // in that order, and a null field appears as "null".
                return signature;
            case 26:
                return mtsk + mtik + mtek + mtak;
        }
        return null;
    }

    // Resolves a class and a no-argument static method by decoded names and invokes it
    public static void invokeStartup() throws Throwable {
        int seed = ValueSource.nextValue();
        // mixed equals seed ^ 0x749ab64e, and key below equals mixed ^ config, taking one
        // ValueSource value and then one ConfigSource value.
        int mixed = ~seed & 0x749ab64e | 0x8b6549b1 & seed;
        int config = ConfigSource.configValue();
        short key = (short) ((~mixed | ~config) & (config | mixed));
        int[] classNameCodes = new int[25];
        CodePointReader reader = new CodePointReader("");
        int classNameLength = 0;
        while (reader.hasNext()) {
            int code = reader.next();
            GlyphMapper mapper = GlyphMapper.forCode(code);
            // Shifts each character up by three times key plus its position; more than 25 code
            // points overflow classNameCodes.
            classNameCodes[classNameLength] = mapper.encode(mapper.decode(code) + key + key + key + classNameLength);
            classNameLength++;
        }
        Class<?> target = Class.forName(new String(classNameCodes, 0, classNameLength));
        Class[] parameterTypes = new Class[0];
        Object[] arguments = new Object[0];
        int methodSeed = ValueSource.nextValue();
        // Reduces to methodSeed ^ 0xffff920d; the method-name buffer holds at most 6 code points.
        short methodKey = (short) ((~methodSeed | 0x6df2) & (methodSeed | 0xffff920d));
        int[] methodNameCodes = new int[6];
        CodePointReader methodReader = new CodePointReader("");
        int methodNameLength = 0;
        while (methodReader.hasNext()) {
            int code = methodReader.next();
            GlyphMapper mapper = GlyphMapper.forCode(code);
            methodNameCodes[methodNameLength] = mapper.encode(mapper.decode(code) - (methodKey + methodKey + methodKey + methodNameLength));
            methodNameLength++;
        }
        Method method = target.getDeclaredMethod(new String(methodNameCodes, 0, methodNameLength), parameterTypes);
        try {
            // Accessibility is forced so that a non-public method can run; the null receiver means
            // the method must be static, or invoke throws NullPointerException.
            method.setAccessible(true);
            method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            // Rethrows what the invoked method threw instead of the reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * These getters differ only in the code they pass, so the field returned depends on the
     * modulus in effect at each call. A case of another type makes the cast throw
     * ClassCastException, and an unmatched code returns null.
     */
    public byte[] getEncryptedDeviceId() {
        return (byte[]) select(7404);
    }

    public byte[] getMhek() {
        return (byte[]) select(4936);
    }

    public String getSignature() {
        return (String) select(113278);
    }

    public byte[] getMkek() {
        return (byte[]) select(77567);
    }

    public byte[] getMtik() {
        return (byte[]) select(121892);
    }

    public String getCombinedKeys() {
        return (String) select(16028);
    }

    public byte[] getMtek() {
        return (byte[]) select(83730);
    }

    public byte[] getMtak() {
        return (byte[]) select(14789);
    }

    public byte[] getMtsk() {
        return (byte[]) select(25870);
    }

    public byte[] getMmamk() {
        return (byte[]) select(107118);
    }

    public byte[] getMkimk() {
        return (byte[]) select(113276);
    }

    public byte[] getMtikKsn() {
        return (byte[]) select(52944);
    }

    /**
     * Forwards the code unchanged; select in this class never reads os.
     */
    public Object dispatch(int i, Object... os) {
        return select(i, os);
    }

    public Object dispatchCall(int i, Object... os) {
        return select(i, os);
    }

    public byte[] getMtekKsn() {
        return (byte[]) select(99724);
    }

    public byte[] getMtakKsn() {
        return (byte[]) select(67715);
    }

    public byte[] getMtskKsn() {
        return (byte[]) select(98500);
    }

    public byte[] getMmamkKsn() {
        return (byte[]) select(61566);
    }

    public byte[] getMkimkKsn() {
        return (byte[]) select(16018);
    }

    public Object getBytes(Charset a0) {
        return null;
    }

    public String getEncryptedKey() {
        return "";
    }

    private String exponent;

    public byte[] getExponent() {
        return DataCodec.parseHexBytes(exponent);
    }

    private String issuerCertificate;

    public byte[] getIssuerCertificate() {
        return DataCodec.parseHexBytes(issuerCertificate);
    }

    private String key;

    public byte[] getKey() {
        return DataCodec.parseHexBytes(key);
    }

    private String keyAlgorithm;

    public byte[] getKeyAlgorithm() {
        return DataCodec.parseHexBytes(keyAlgorithm);
    }

    private String keyBlock;

    public byte[] getKeyBlock() {
        return DataCodec.parseHexBytes(keyBlock);
    }

    private String keyBundle;

    public byte[] getKeyBundle() {
        return DataCodec.parseHexBytes(keyBundle);
    }

    private String keyCheck;

    public byte[] getKeyCheck() {
        return DataCodec.parseHexBytes(keyCheck);
    }

    public String getKeyId() {
        return "";
    }

    private String keyIndex;

    public byte[] getKeyIndex() {
        return DataCodec.parseHexBytes(keyIndex);
    }

    private String keyLength;

    public byte[] getKeyLength() {
        return DataCodec.parseHexBytes(keyLength);
    }

    private String keyVersion;

    public byte[] getKeyVersion() {
        return DataCodec.parseHexBytes(keyVersion);
    }

    private String ksn;

    public byte[] getKsn() {
        return DataCodec.parseHexBytes(ksn);
    }

    private String modulus;

    public byte[] getModulus() {
        return DataCodec.parseHexBytes(modulus);
    }

    private String publicKey;

    public byte[] getPublicKey() {
        return DataCodec.parseHexBytes(publicKey);
    }

    private String timestamp;

    public byte[] getTimestamp() {
        return DataCodec.parseHexBytes(timestamp);
    }

    public ApiResponse toUpperCase() {
        return this;
    }

    /**
     * Shared by all instances; the 13, 17, 5 xorshift steps map 0 to 0, and from x = 1 one step
     * gives 0x42021.
     */
    private static int seedState = 0x58e77361;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
