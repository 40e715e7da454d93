package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

public class KeyVersionTask implements Runnable {

    final /* synthetic */ StringDecoder3 owner;

    KeyVersionTask(final StringDecoder3 owner) {
        this.owner = owner;

    }

    private Object fetchKeyVersion(int selector, Object... args) {
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) return null;
        // decode the log message
        int seed = SeedGenerator.getSeedInt();
        short messageKey = (short) ((~seed | 0x5d05) & (seed | 0xffffa2fa));
        int[] messageChars = new int[27];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            final int encoded = cursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            messageChars[length] = codec.increment(codec.decrement(encoded) - (messageKey + messageKey + length));
            length++;
        }
        SoftPosLogger.d(new java.lang.String(messageChars, 0, length));
        PinSdkHolder.access$60000(owner.sdkHolder).getKeyVersion(new PinSdkCallback(this), owner.keyVersionRequest);
        return null;
    }

    public Object dispatchCall(int selector, Object... args) {
        return fetchKeyVersion(selector, args);
    }

    @Override
    public void run() {
        fetchKeyVersion((int) (72393));
    }


}
