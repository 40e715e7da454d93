/*
 * Moshi bean for PIN-related data, with plain accessors. getBytes turns the hex text in pinBlock
 * into raw bytes. hash computes a polynomial string hash whose multiplier comes from decoded
 * input. computeHash ignores its argument and returns the next value of a static xorshift
 * sequence, so its result depends only on how many calls came before.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class PinData {

    @Json(name = "pinMac")
    private String pinMac;

    @Json(name = "pinBlock")
    private String pinBlock;

    @Json(name = "dummyPanIndex")
    private int dummyPanIndex;

    @Json(name = "ipekPekKsn")
    private String ipekPekKsn;

    @Json(name = "ipekPekMacKsn")
    private String ipekPekMacKsn;

    @Json(name = "additionalValue")
    private String additionalValue;

    public static int hash(String s) {
        int seed = SaltSource.get();
        // The multiplier is the parsed integer times 14 minus 11; a non-numeric decoded string
        // throws NumberFormatException.
        long mult = Integer.parseInt(ReflectiveRunner2.decodeString("", (short) ~(seed ^ 0x2747))) * 14 - 11;
        long hash = 0;
        for (int i = 0; i < s.length(); i++) {
            // Truncating to int at each step keeps the running hash within 32 bits.
            hash = (int) (mult * hash + s.charAt(i));
        }
        return (int) hash;
    }

    public byte[] getBytes() {
        if (pinBlock == null) {
            // A null block yields an empty array, not null.
            return new byte[0];
        }
        // Each pair of hex digits becomes one byte; an odd trailing digit is dropped. For example,
        // "0AFF" gives 10 and then -1, because 255 wraps on the byte cast.
        byte[] bytes = new byte[pinBlock.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(pinBlock.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public String getPinMac() {
        return pinMac;
    }

    public void setPinMac(String pinMac) {
        this.pinMac = pinMac;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public int getDummyPanIndex() {
        return dummyPanIndex;
    }

    public void setDummyPanIndex(int dummyPanIndex) {
        this.dummyPanIndex = dummyPanIndex;
    }

    public String getIpekPekKsn() {
        return ipekPekKsn;
    }

    public void setIpekPekKsn(String ipekPekKsn) {
        this.ipekPekKsn = ipekPekKsn;
    }

    public String getIpekPekMacKsn() {
        return ipekPekMacKsn;
    }

    public void setIpekPekMacKsn(String ipekPekMacKsn) {
        this.ipekPekMacKsn = ipekPekMacKsn;
    }

    public String getAdditionalValue() {
        return additionalValue;
    }

    public void setAdditionalValue(String additionalValue) {
        this.additionalValue = additionalValue;
    }

    /**
     * The argument is unused; each call advances the shared state.
     */
    public static int computeHash(String a0) {
        return nextState();
    }

    /**
     * Static state shared by all callers; a nonzero xorshift state never becomes zero.
     */
    private static int seedState = 0x1bc52237;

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
