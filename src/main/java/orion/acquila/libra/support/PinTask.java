/*
 * Holds the parts of one PIN step and, when run with its fixed selector, hands them to
 * TransactionManager2.processPinData. The static resolveTarget separately reads a byte buffer
 * according to its ABI and computes an address. For the x86 forms it checks for a call opcode and
 * adds a read value to base. For the ARM forms it checks a marker and reads a value at a derived
 * offset. Every case that does not match returns 0.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.TransactionListener;

public class PinTask implements Runnable {
    final TransactionManager2 transactionManager;
    final PinData pinData;
    final TransactionListener transactionListener;

    PinTask(TransactionManager2 transactionManager, PinData pinData, TransactionListener transactionListener) {
        this.transactionManager = transactionManager;
        this.pinData = pinData;
        this.transactionListener = transactionListener;
    }

    public static long resolveTarget(byte[] bytes, long base, AbiType elfAbiVersion, boolean isLittleEndian) {
        long length = 4L;
        // A null elfAbiVersion throws NullPointerException here. The case labels name AbiType's
        // constants, not the int fields of the same names below, because enum switch labels
        // resolve in the enum.
        switch (elfAbiVersion) {
            case X86:
                {
                    // Expects a relative call opcode (0xE8).
                    if (bytes[SeedGenerator.getSeedInt() ^ 0x749adbec] != -24) {
                        break;
                    }
                    long elfHeaderSize = ByteValueReader.readLongValue(bytes, PcgRandom.nextInt() ^ 0xeaea7316, elfAbiVersion, isLittleEndian);
                    // The result is a seed-derived start plus base plus length 4 plus the read
                    // value, with each addition done by the XOR-carry loops.
                    long sum = MersenneRandom.nextLong() ^ 0x791eca80672831c1L;
                    while (base != 0L) {
                        long partial = sum ^ base;
                        base = (base & sum) << 1;
                        sum = partial;
                    }
                    while (length != 0L) {
                        long partial = sum ^ length;
                        length = (length & sum) << 1;
                        sum = partial;
                    }
                    return (sum & elfHeaderSize) + (elfHeaderSize | sum);
                }
            case X86_64:
                {
                    int seed = PcgRandom.nextInt();
                    byte opcode = bytes[~seed & 0xeaea7371 | 0x15158c8e & seed];
                    if (opcode == -24) {
                        // Reads at fixed offset 71 with AbiType.X86 rather than elfAbiVersion.
                        long elfHeaderSize = ByteValueReader.readLongValue(bytes, 71, AbiType.X86, isLittleEndian);
                        long seedLong = ScrambledRandom.nextLong2();
                        long sum = (~seedLong | 0x86c8bd950d9f10e4L) & (0x7937426af260ef1bL | seedLong);
                        while (base != 0L) {
                            long partial = sum ^ base;
                            base = (base & sum) << 1;
                            sum = partial;
                        }
                        // Adds 1 here and 4 on the following lines, so the result is seed-derived
                        // start + base + 5 + read value.
                        long step = 1L;
                        while (step != 0L) {
                            long partial = sum ^ step;
                            step = (step & sum) << 1;
                            sum = partial;
                        }
                        long adjusted = (sum & 4L) + (sum | 4L);
                        return (adjusted & elfHeaderSize) + (elfHeaderSize | adjusted);
                    }
                    // An opcode of 0xFF (-1 as a signed byte) takes this form: it needs bytes[71]
                    // to match, then returns the value at 78 without adding base.
                    if (opcode == -1 && bytes[71] == (SeedGenerator.getSeedInt() ^ 0x749adbd9)) {
                        return ByteValueReader.readLongValue(bytes, 78, elfAbiVersion, isLittleEndian);
                    }
                    break;
                }
            case ARM:
                if (Session.matchesAt(bytes, 13)) {
                    int seed = SeededRandom.getSeedInt();
                    byte offset = bytes[(~seed | 0x2bfdb8c4) & (0xd402473b | seed)];
                    // (offset & 0xf) + (offset | 0xf) is offset + 15. offset is a signed byte, so
                    // 5 reads at 20, and a byte of 0x80 or more gives a negative position.
                    return ByteValueReader.readLongValue(bytes, (offset & 0xf) + (offset | 0xf), elfAbiVersion, isLittleEndian);
                }
                break;
            case ARM64:
                {
                    int start = 64;
                    if (SecurityUploadTask.isValidMarkerAt(bytes, 64)) {
                        int headerLength = SignedHeader.readLength(bytes, 64, isLittleEndian);
                        // The result is 64 + base + headerLength, with headerLength widened to
                        // long.
                        long sum = 64L;
                        while (base != 0L) {
                            long partial = sum ^ base;
                            base = (base & sum) << 1;
                            sum = partial;
                        }
                        return sum + headerLength;
                    }
                    if (KeySet.isTagged(bytes, 64)) {
                        int blockOffset = ByteReader2.blockOffset(bytes, 64, isLittleEndian);
                        // Adds 64 to blockOffset and reads the value there; base is not used on
                        // this path.
                        while (start != 0) {
                            int partial = blockOffset ^ start;
                            start = (start & blockOffset) << 1;
                            blockOffset = partial;
                        }
                        return ByteValueReader.readLongValue(bytes, blockOffset, elfAbiVersion, isLittleEndian);
                    }
                    break;
                }
            default:
                break;
        }
        return 0L;
    }

    private Object handle(int selector, Object... args) {
        // Only the matching selector runs the task.
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        TransactionManager2.processPinData(transactionManager, pinData, transactionListener);
        return null;
    }

    public Object dispatch(int selector, Object... args) {
        return handle(selector, args);
    }

    @Override
    public void run() {
        handle(84703);
    }

    /**
     * Static initializers run in text order, so seedState is still 0 when these run. Xorshift maps
     * 0 to 0, so all four fields start at 0, and seedState gets its literal only afterwards.
     * Moving these declarations changes their values.
     */
    public static int ARM = nextState();
    public static int ARM64 = nextState();
    public static int X86 = nextState();
    public static int X86_64 = nextState();

    private static int seedState = 0x64480a71;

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
