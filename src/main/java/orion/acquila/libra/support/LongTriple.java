/*
 * Holds three longs, converts them to and from delimited text, and provides a multi-pattern byte
 * search. The string constructor is lenient: it splits on a decoded delimiter and sets each
 * missing or unparsable field to zero. toString joins the fields with a separately decoded
 * separator. findFirstMatch scans loaded bytes once, keeping for each needle the length of the
 * prefix matched so far.
 */
package orion.acquila.libra.support;

import java.io.IOException;
import java.util.regex.Pattern;

public class LongTriple {
    
    public final long base;
    public final long offset;
    public final long size; 
    
    public LongTriple(long base, long offset, long size) {
        this.base = base;
        this.offset = offset;
        this.size = size;
    }
    
    
    public LongTriple(String decodedLine) {
        int delimiterMix = SeedGenerator.getSeedInt() ^ 0x749a9709;
        int delimiterSeed = SeedStream.nextInt3();
        short delimiterKey = (short) (delimiterMix & ~delimiterSeed | ~delimiterMix & delimiterSeed);
        int[] delimiterCodes = new int[1];
        CharCursor cursor = new CharCursor("");
        int delimiterLength = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            delimiterCodes[delimiterLength] = codec.increment(dec - (delimiterKey + delimiterKey + delimiterLength));
            delimiterLength++;
        }
        // Pattern.quote makes the delimiter match literally, so regex metacharacters in it lose
        // their meaning.
        String[] parts = decodedLine.split(Pattern.quote(new String(delimiterCodes, 0, delimiterLength)));
        // A line with only two fields leaves size at 0, and a field such as "x" sets that field to
        // 0 instead of throwing.
        long base = 0, offset = 0, size = 0;
        if (parts.length >= 1) {
            try {
                base = Long.parseLong(parts[0]);
            } catch (NumberFormatException e) {
                base = 0;
            }
        }
        if (parts.length >= 2) {
            try {
                offset = Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                offset = 0;
            }
        }
        if (parts.length >= 3) {
            try {
                size = Long.parseLong(parts[2]);
            } catch (NumberFormatException e) {
                size = 0;
            }
        }
        this.base = base;
        this.offset = offset;
        this.size = size;
    }
    
    /**
     * tables[j][k] gives the prefix length to resume from after a mismatch with k+1 bytes matched.
     * For needle ABAB with table 0,0,1,2, matching ABA and then reading C falls back to 1, then 0,
     * then moves on. The result is the index of the first needle completed, with the lower index
     * winning on the same byte, or -1 when none completes.
     */
    public static int findFirstMatch(long offset, DigestKey[] needles, int[][] tables, long sigLenLong) {
        int[] pos = new int[needles.length];
        byte[] haystack;
        // The length is narrowed to int for the read, and a failed read is reported as no match.
        try { haystack = PinCallbacks.loadEncryptedData(offset, (int) sigLenLong); }
        catch (IOException e) { return -1; }
        for (int i = 0; i < haystack.length; i++) {
            byte b = haystack[i];
            for (int j = 0; j < needles.length; j++) {
                byte[] nb = needles[j].bytes;
                if (b == nb[pos[j]]) {
                    pos[j]++;
                    if (pos[j] == needles[j].bytes.length) return j;
                } else if (pos[j] != 0) {
                    // fall back along the prefix table and retry the same needle
                    pos[j] = tables[j][pos[j] - 1];
                    // Decrementing j cancels the loop's j++, so the same byte is compared again
                    // against the shorter prefix.
                    j--;
                }
            }
        }
        return -1;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder().append(base);
        int separatorMix = PcgRandom.nextInt() ^ 0xeaea13be;
        int separatorSeed = PcgRandom.nextInt();
        // The form (~a | ~b) & (b | a) is a ^ b, so the key is two PcgRandom values XORed with
        // 0xeaea13be.
        short separatorKey = (short) ((~separatorMix | ~separatorSeed) & (separatorSeed | separatorMix));
        int[] separatorCodes = new int[1];
        CharCursor cursor = new CharCursor("");
        int separatorLength = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            separatorCodes[separatorLength] = codec.increment((separatorKey ^ separatorLength) + dec);
            separatorLength++;
        }
        String separator = new String(separatorCodes, 0, separatorLength);
        return builder.append(separator).append(offset).append(separator).append(size).toString();
    }
    
}
