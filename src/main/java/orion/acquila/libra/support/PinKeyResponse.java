/*
 * Carries PIN-related key strings bound from JSON by Moshi. Its getters pass fixed codes to
 * select, which reduces each code by the modulus from SeedProvider. Cases 1, 2, 4, 6 and 8 return
 * a raw field string, while cases 3, 5, 7 and 9 append a suffix built from code points to a KSN
 * field and parse the result with DataCodec. A separate group of int getters draws successive
 * values from a static xorshift state shared across instances.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class PinKeyResponse {
    @Json(name = "mhek")
    private String mhek;

    @Json(name = "mppk")
    private String mppk;

    @Json(name = "mppik")
    private String mppik;

    @Json(name = "mpak")
    private String mpak;

    @Json(name = "mpaik")
    private String mpaik;

    @Json(name = "mppk_KSN")
    private String mppkKsn;

    @Json(name = "mppik_KSN")
    private String mppikKsn;

    @Json(name = "mpak_KSN")
    private String mpakKsn;

    @Json(name = "mpaik_KSN")
    private String mpaikKsn;

    public PinKeyResponse(String mhek, String mppk, String mppik, String mpak, String mpaik,
                          String mppkKsn, String mppikKsn, String mpakKsn, String mpaikKsn) {
        this.mhek = mhek;
        this.mppk = mppk;
        this.mppik = mppik;
        this.mpak = mpak;
        this.mpaik = mpaik;
        this.mppkKsn = mppkKsn;
        this.mppikKsn = mppikKsn;
        this.mpakKsn = mpakKsn;
        this.mpaikKsn = mpaikKsn;
    }

    // The operation code is reduced by a runtime modulus before dispatching
    private Object select(int i, Object... os) {
        // A zero modulus throws ArithmeticException; any remainder outside 1 to 9 returns null,
        // which every getter's cast passes through.
        switch (i % (SeedProvider.nextSeed() ^ 0xeaea77f8)) {
            case 1:
                return mhek;
            case 2:
                return mpaik;
            case 3: {
                int seed = SeedSource.randomInt();
                // Complementary constants make this seed ^ 0xffffdfed, so the cast keeps seed ^
                // 0xdfed; seed 0 gives -8211.
                short key = (short) ((~seed | 0x2012) & (seed | 0xffffdfed));
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    // Each position is raised by twice key plus the index, so position 3 gets 2 *
                    // key + 3.
                    codes[index] = mapper.encode(mapper.decode(code) + key + key + index);
                    index++;
                }
                return DataCodec.parseHexBytes(mpaikKsn + new String(codes, 0, index));
            }
            case 4:
                return mpak;
            case 5: {
                int seed = SeedProvider.nextSeed();
                // Reduces to seed ^ 0x2e32, since the constants are complements.
                short key = (short) ((~seed | 0xffffd1cd) & (seed | 0x2e32));
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    codes[index] = mapper.encode(mapper.decode(code) - (key ^ index));
                    index++;
                }
                return DataCodec.parseHexBytes(mpakKsn + new String(codes, 0, index));
            }
            case 6:
                return mppik;
            case 7: {
                short key = (short) (CodeSource.nextSeed() ^ 0x64ec);
                int[] codes = new int[8];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    // The mask cycles through ShiftTable.values by position; an empty table throws
                    // ArithmeticException at %.
                    short mask = ShiftTable.values[index % ShiftTable.values.length];
                    codes[index] = mapper.encode(mapper.decode(code) - (mask ^ (key + index)));
                    index++;
                }
                return DataCodec.parseHexBytes(mppikKsn + new String(codes, 0, index));
            }
            case 8:
                return mppk;
            case 9: {
                // key and step take two successive Entropy values in this order; step reduces to
                // stepSeed ^ 0x4176, and codes holds at most 5 code points.
                short key = (short) (Entropy.nextEntropy() ^ 0x1212);
                int stepSeed = Entropy.nextEntropy();
                short step = (short) (~stepSeed & 0x4176 | ~0x4176 & stepSeed);
                int[] codes = new int[5];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int code = reader.next();
                    GlyphMapper mapper = GlyphMapper.forCode(code);
                    codes[index] = mapper.encode(mapper.decode(code) - ((index * step) ^ key));
                    index++;
                }
                return DataCodec.parseHexBytes(mppkKsn + new String(codes, 0, index));
            }
            default:
                return null;
        }
    }

    /**
     * Every getter forwards a fixed code, so which case answers depends on the modulus at that
     * call; a case that returns a different type than the cast throws ClassCastException.
     */
    public String getMhek() {
        return (String) select(50479);
    }

    public String getMppk() {
        return (String) select(121873);
    }

    public String getMppik() {
        return (String) select(104637);
    }

    public byte[] getMpak() {
        return (byte[]) select(38170);
    }

    public byte[] getMpaik() {
        return (byte[]) select(109562);
    }

    public byte[] getMppkKsn() {
        return (byte[]) select(93561);
    }

    public String getMppikKsn() {
        return (String) select(25857);
    }

    public Object dispatch(int i, Object... os) {
        return select(i, os);
    }

    public String getMpakKsn() {
        return (String) select(92326);
    }

    public byte[] getMpaikKsn() {
        return (byte[]) select(116952);
    }

    /**
     * These nine getters ignore the instance, and each returns the next xorshift value, so
     * repeated calls to one getter, or calls to different ones, advance a single shared sequence.
     */
    public int getAmount() {
        return nextState();
    }

    public int getCurrency() {
        return nextState();
    }

    public int getExpiry() {
        return nextState();
    }

    public int getIv() {
        return nextState();
    }

    public int getKsn() {
        return nextState();
    }

    public int getMerchantId() {
        return nextState();
    }

    public int getPinBlock() {
        return nextState();
    }

    public int getTerminalId() {
        return nextState();
    }

    public int getTrack() {
        return nextState();
    }

    /**
     * The 13, 17, 5 shifts keep 0 fixed; from x = 1 the three steps give 0x2001, then 0x2001, then
     * 0x42021.
     */
    private static int seedState = 0x23d4f2f;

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
