/*
 * Parses one encoded text record into ten final fields inside its constructor. The text is split
 * on a decoded separator, and empty segments are dropped. The first segment holds two hex numbers
 * and the second a four-character flag string; a timestamp, a label, a count and optional trailing
 * text follow. Missing segments or malformed numbers make the constructor throw rather than fall
 * back to defaults.
 */
package orion.acquila.libra.support;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EncodedRecord {

    public final long mask;
    public final long seed;
    public final boolean rFlag;
    public final boolean bFlag;
    public final boolean tFlag;
    public final boolean enabled;
    public final long timestamp;
    public final String label;
    public final long count;
    public final String extra;

    public EncodedRecord(String encoded) {
        String separator = StringDecodingProvider.decodeString("", (short) (PcgRandom.nextInt() ^ 0x2192));
        // String.split treats the separator as a regular expression, and removeAll drops every
        // empty piece, so an empty field shifts every later field down by one index.
        List<String> parts = new ArrayList<>(Arrays.asList(encoded.split(separator)));
        parts.removeAll(Collections.singleton(""));
        String header = parts.get(0);
        int headerSeed = SeedGenerator.getSeedInt();
        short headerKey = (short) ((~headerSeed | 0x9ea) & (headerSeed | 0xfffff615));
        int[] headerCodes = new int[1];
        CharCursor headerCursor = new CharCursor("");
        int headerLength = 0;
        while (headerCursor.hasNext()) {
            int code = headerCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            headerCodes[headerLength] = codec.increment(headerKey + headerKey + headerLength + codec.decrement(code));
            headerLength++;
        }
        String[] headerParts = header.split(new String(headerCodes, 0, headerLength));
        // BigInteger accepts hex of any length, but longValue keeps only the low 64 bits, so
        // "ffffffffffffffff" gives -1.
        this.mask = new BigInteger(headerParts[0], 16).longValue();
        this.seed = new BigInteger(headerParts[1], 16).longValue();
        String flags = parts.get(1);
        this.rFlag = flags.charAt(0) == 'r';
        int bFlagSeed = ScrambledRandom.nextInt2();
        // The constant is seed ^ 0xf260ef2a; the char is compared as an int, so the flag holds
        // only when its code point equals that value.
        this.bFlag = flags.charAt(1) == ((~bFlagSeed | 0xd9f10d5) & (0xf260ef2a | bFlagSeed));
        this.tFlag = flags.charAt(2) == (MersenneRandom.nextInt() ^ 0x67283198);
        int enabledSeed = SeedStream.nextInt3();
        // Unlike the other flags, enabled is true when the character differs from the derived
        // value.
        this.enabled = flags.charAt(3) != ((~enabledSeed | 0xfcfe9ebc) & (0x3016143 | enabledSeed));
        int radixSeed = SeededRandom.getSeedInt();
        // The radix is seed ^ 0xd4024724; the text must hold only digits valid for that radix, or
        // NumberFormatException is thrown.
        this.timestamp = new BigInteger(parts.get(2), (~radixSeed | 0x2bfdb8db) & (0xd4024724 | radixSeed)).longValue();
        this.label = parts.get(3);
        // Long.parseLong rejects non-decimal text, so a malformed count aborts construction.
        this.count = Long.parseLong(parts.get(4));
        // With five parts or fewer, extra stays empty; otherwise it starts with the sixth part.
        StringBuilder extraBuilder = new StringBuilder(parts.size() > 5 ? parts.get(5) : "");
        int sizeSeed = SeedGenerator.getSeedInt();
        // The threshold is seed ^ 0x749adbca, and the loop start below is seed ^ 0x672831e6.
        if (parts.size() > (~sizeSeed & 0x749adbca | 0x8b652435 & sizeSeed)) {
            int startSeed = MersenneRandom.nextInt();
            // the trailing parts were split apart by the separator; join them back
            for (int i = (~startSeed | 0x98d7ce19) & (0x672831e6 | startSeed); i < parts.size(); i++) {
                extraBuilder.append(separator).append(parts.get(i));
            }
        }

        this.extra = extraBuilder.toString();
    }

}
