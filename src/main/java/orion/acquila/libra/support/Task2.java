/*
 * Wraps a ResultRelay owner and a payload as a Runnable. run and invoke both reach dispatch, which
 * calls ResultRelay.relayResult(owner, payload) only when the op passes a modulus test against
 * PcgRandom.nextInt. label builds a string from a per-character loop keyed by seed values, and
 * configure builds two such strings and passes them to Target3.invokeByName. A private xorshift
 * state shared by every instance advances on each refreshState call.
 */
package orion.acquila.libra.support;

public final class Task2 implements Runnable {

    public final ResultRelay owner;
    public final Object payload;

    public Task2(ResultRelay owner, Object payload) {
        this.owner = owner;
        this.payload = payload;
    }

    public static CardlessTransactionService sharedTask;

    public static String label() {
        int seed = ScrambledRandom.nextInt2();
        int seed1 = SeededRandom.getSeedInt();
        // & binds tighter than ^, and 0xd9f60ca is ~0xf2609f35, so key is (seed ^ 0xd9f60ca) ^
        // SeedSource.randomInt() cut to 16 bits.
        short key = (short) ((~seed | 0xf2609f35) & (0xd9f60ca | seed) ^ SeedSource.randomInt());
        // By the same identity, key1 is (seed1 ^ 0x2bfdfdbe) ^ SeedSource.randomInt() cut to 16
        // bits.
        short key1 = (short) ((~seed1 | 0xd4020241) & (0x2bfdfdbe | seed1) ^ SeedSource.randomInt());
        int[] codes = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // Each code is increment(decrement(ch) - (key + index) - key1); the carry loop adds 1
            // to index, which ends as the string length.
            codes[index] = codec.increment(codec.decrement(ch) - (key + index) - key1);
            int carry = 1;
            while (carry != 0) {
                int partial = index ^ carry;
                carry = (index & carry) << 1;
                index = partial;
            }
        }
        return new String(codes, 0, index);
    }

    public static void configure() {
        int seed = MersenneRandom.nextInt();
        short key = (short) (~seed & 0x3e39 | ~0x3e39 & seed);
        int seed1 = MersenneRandom.nextInt();
        short key1 = (short) (~seed1 & 0x7984 | ~0x7984 & seed1);
        int[] codes = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (true) {
            boolean hasNext = cursor.hasNext();
            // carry is reset to 1 on every pass, so the loop after each character always adds
            // exactly 1 to index.
            int carry = 1;
            if (!hasNext) {
                break;
            }
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int sum = key;
            int addend = index;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = partial;
            }
            int diff = value - sum;
            // diff starts as value - (key + index), and this carry loop adds key1.
            int rest = key1;
            while (rest != 0) {
                int partial = diff ^ rest;
                rest = (diff & rest) << 1;
                diff = partial;
            }
            codes[index] = codec.increment(diff);
            while (carry != 0) {
                int partial = index ^ carry;
                carry = (index & carry) << 1;
                index = partial;
            }
        }
        String targetName = new String(codes, 0, index);
        int seed2 = SeedStream.nextInt3();
        // 0x3014283 is ~0xfcfebd7c, so key2 is (seed2 ^ 0x3014283) ^ PcgRandom.nextInt() cut to 16
        // bits.
        short key2 = (short) ((~seed2 | 0xfcfebd7c) & (0x3014283 | seed2) ^ PcgRandom.nextInt());
        int[] codes1 = new int[2];
        CharCursor cursor1 = new CharCursor("");
        int index1 = 0;
        while (cursor1.hasNext()) {
            int ch = cursor1.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            // sum starts equal to key2, and the two carry loops add key2 twice more, ending at 3 *
            // key2.
            int addend = key2;
            int sum = addend;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = partial;
            }
            int rest = key2;
            while (rest != 0) {
                int partial = sum ^ rest;
                rest = (rest & sum) << 1;
                sum = partial;
            }
            // (a & b) + (a | b) adds, so each code is increment(3 * key2 + index1 + value), and
            // index1 then rises by 1.
            codes1[index1] = codec.increment((sum & index1) + (sum | index1) + value);
            index1 = (index1 | 1) + (index1 & 1);
        }
        Target3.invokeByName(targetName, new String(codes1, 0, index1));
    }

    private Object dispatch(int op, Object... args) {
        // Only an op leaving remainder 995 against PcgRandom.nextInt() ^ 0xeaea77f8 relays owner
        // and payload; args is never read, and null is returned either way.
        if (op % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        ResultRelay.relayResult(owner, payload);
        return null;
    }

    public Object invoke(int op, Object... args) {
        // Lets the caller choose the op, while run always passes 31770.
        return dispatch(op, args);
    }

    @Override
    public final void run() {
        dispatch(31770);
    }

    public int refreshState() {
        return nextState();
    }

    /**
     * Static, so every Task2 instance advances the same sequence from this nonzero start.
     */
    private static int seedState = 0x10423b95;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        // Shifts of 13, 17 and 5 form an invertible map on 32 bits, so a nonzero state never
        // becomes zero.
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
