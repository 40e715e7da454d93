/*
 * Maps the device's preferred ABI to an AbiType, and as a Runnable passes a stored Error to
 * ErrorHandler. detectAbi reads the first entry of Build.SUPPORTED_ABIS and picks a case by its
 * hash. It confirms the match against a name rebuilt from encoded characters and sorts the ABI
 * into an x86 or an ARM family. Process bitness from is64Bit then picks the 32- or 64-bit member
 * of that family. run has no link to detection beyond sharing the class.
 */
package orion.acquila.libra.support;

import android.os.Build;

/**
 * Reads Build.SUPPORTED_ABIS and normalizes the primary ABI into the logical {@link
 * AbiType}.
 */
public final class AbiDetector implements Runnable {

    /**
     * Set once by the constructor and handed unchanged to ErrorHandler each time run executes.
     */
    public final Error error;

    public AbiDetector(Error error) {
        this.error = error;
    }

    /**
     * Map Build.SUPPORTED_ABIS to a logical AbiType. Returns UNKNOWN when the primary ABI is not
     * recognized.
     */
    public static AbiType detectAbi() {
        boolean is64 = is64Bit();
        String[] abis = Build.SUPPORTED_ABIS;
        // Values 0 and 1 lead to the x86 family, 2 and 3 to the ARM family, and -1 to UNKNOWN. The
        // second hash case keeps the initial 0 when its equals check succeeds.
        int group = 0;
        // Only the first, most preferred ABI is examined, so any further supported ABIs never
        // affect the result.
        String abi = abis[0];
        // The hash only narrows the candidate, and each case re-checks with equals because
        // distinct strings can share a hash code. A failed check sets -1, the same as an unmatched
        // hash.
        switch (abi.hashCode()) {
            case -806050265: {
                short key = (short) (XorShift64.nextInt() ^ 0x8c2);
                int[] codes = new int[6];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // Each character is shifted back by an amount mixing its position with the
                    // key. The result is written into a fixed-size array, so the rebuilt name can
                    // be at most six characters.
                    codes[length] = codec.increment(codec.decrement(ch) - (length ^ key));
                    length++;
                }
                if (abi.equals(new String(codes, 0, length))) {
                    group = 1;
                    break;
                }
                group = -1;
                break;
            }
            case 117110: {
                int base = XorShift128Plus.nextInt();
                if (abi.equals(TextDecoder.decode("", (short) (base ^ 0x7744)))) {
                    break;
                }
                group = -1;
                break;
            }
            case 145444210: {
                short key = (short) (XorShift128Plus.nextInt() ^ 0x28f2);
                int[] codes = new int[11];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    codes[length] = codec.increment(codec.decrement(ch) - (key + key + key + length));
                    length++;
                }
                if (abi.equals(new String(codes, 0, length))) {
                    group = 2;
                    break;
                }
                group = -1;
                break;
            }
            case 1431565292: {
                int base = WellRandom.nextInt();
                int mixed = base ^ 0x55df2b7c;
                int offset = LcgRandom.nextInt();
                short key = (short) (mixed ^ offset);
                int[] codes = new int[9];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    codes[length] = codec.increment(key + key + key + length + value);
                    length++;
                }
                if (abi.equals(new String(codes, 0, length))) {
                    group = 3;
                    break;
                }
                group = -1;
                break;
            }
            default:
                group = -1;
                break;
        }
        // Worked cases: group 2 in a 64-bit process returns ARM64, group 3 in a 32-bit process
        // returns ARM32, group 0 in a 32-bit process returns X86, and -1 returns UNKNOWN whatever
        // the bitness.
        if (group != 0 && group != 1) {
            if (group != 2 && group != 3) {
                return AbiType.UNKNOWN;
            }
            if (is64) {
                return AbiType.ARM64;
            }
            return AbiType.ARM32;
        }
        if (is64) {
            return AbiType.X86_64;
        }
        return AbiType.X86;
    }

    /**
     * Reports the bitness of the running process, not of the hardware, so a 32-bit process on a
     * 64-bit device yields false and picks X86 or ARM32.
     */
    public static boolean is64Bit() {
        return android.os.Process.is64Bit();
    }

    /**
     * Entry point used when scheduled on a Handler; passes the wrapped error on to ErrorHandler.
     */
    @Override
    public final void run() {
        ErrorHandler.access$55600(error);
    }
}
