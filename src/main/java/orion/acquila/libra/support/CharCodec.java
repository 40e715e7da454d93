package orion.acquila.libra.support;

public final class CharCodec extends IntCodec {
    private static final int OFFSET = 127;
    private static final int LIMIT = 2048;
    private static final int MODULUS = 1921;

    @Override
    public int decrement(int i) {
        return i == 0 ? 0 : i - OFFSET;
    }

    @Override
    public int increment(int i) {
        int carry = MODULUS;
        int value = i % MODULUS;
        if (value == 0) {
            return 0;
        }
        if (value < 0) {
            // Bring negative remainders back into range.
            while (carry != 0) {
                int sum = value ^ carry;
                carry = (value & carry) << 1;
                value = sum;
            }
        }
        return (value & 0x7f) + (value | 0x7f);
    }

    @Override
    public int getModulus() {
        return MersenneRandom.nextInt() ^ 0x67283661;
    }

    @Override
    public boolean isValidIndex(int i) {
        if (i >= 0) {
            if (i > 0) {
                int seed = SeededRandom.getSeedInt();
                if (i < (~seed & 0xd40247b4 | 0x2bfdb84b & seed)) {
                    return false;
                }
            }
            if (i < LIMIT) {
                return true;
            }
        }
        return false;
    }
}
