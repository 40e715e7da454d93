/*
 * As a Runnable, forwards every field of a PinKeyResponse plus the owner's session key to the
 * owner's PIN manager to complete a key exchange, with a PinCallbackHandler receiving the outcome.
 * A static helper reads an int from a byte array of one exact length, least significant byte
 * first.
 */
package orion.acquila.libra.support;

public class PinKeyTask implements Runnable {
    final PinSessionManager owner;
    final PinKeyResponse pinKeyResponse;

    PinKeyTask(final PinSessionManager owner, final PinKeyResponse pinKeyResponse){
        this.owner = owner;
        this.pinKeyResponse = pinKeyResponse;
    }

    @Override
    public void run() {
        dispatch(61314);
    }

    /**
     * For a matching length, bytes are read from the start index down to zero, so input[0] becomes
     * the low byte: with a start index of 1, {0x01, 0x02} gives 0x0201. Any other length throws an
     * Exception carrying decoded text.
     */
    public static int decodeLength(byte[] input, boolean swap) throws Exception {
        int length = input.length;
        int seed = LengthSeed.seed();
        int result = 0;

        if (length == (seed ^ 0xf260ef59)) {
            for (int i = SeedSource.randomInt() ^ 0xaa20dd50; i >= 0; i--) {
                result = result << 8 | (input[i] & 0xff);
            }

            return swap ? TransactionResultHandler.swapIntHalves(result) : result;
        }

        short mask = (short) (SaltSeed.seed() ^ 0xfcfe8ebf ^ SeedSource.randomInt());
        String encoded = "";

        CharCursor cursor = new CharCursor(encoded);
        int x = 0;
        int[] chars = new int[23];
        while (cursor.hasNext()) {
            int raw = cursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            chars[x] = codec.increment((mask ^ x) + codec.decrement(raw));
            // Adds one whatever the parity: 2 becomes 3 + 0, and 3 becomes 3 + 1.
            x = (x|1) + (x&1);
        }

        throw new Exception(new String(chars, 0, x));
    }

    public Object invokeDispatch(int action, Object... args) {
        return dispatch(action, args);
    }

    // The selector is reduced by a runtime key to pick the branch
    private Object dispatch(int action, Object... args) {
        // Only a selector that reduces to 995 triggers the call; the handler wraps this task so it
        // can reach it.
        if (action % (DispatchSeed.seed() ^ 0xeaea77f8) != 995) {
            return null;
        }

        PinSessionManager.getPinManager(owner).completeRKI_V2(new PinCallbackHandler(this), pinKeyResponse.getPinBlock(), pinKeyResponse.getKsn(), pinKeyResponse.getIv(),
                pinKeyResponse.getTrack(), pinKeyResponse.getExpiry(), pinKeyResponse.getAmount(), pinKeyResponse.getCurrency(),
                pinKeyResponse.getMerchantId(), pinKeyResponse.getTerminalId(), PinSessionManager.getSessionKey(owner));

        return (Object) null;
    }
}
