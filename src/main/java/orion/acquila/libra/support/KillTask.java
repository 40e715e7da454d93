/*
 * Runnable whose run method passes a fixed opcode to dispatchKill, which can end the process whose
 * id PinSessionManager.getLocalPid reports for AppState.appContext. isBitSet is a separate static
 * helper that tests one bit of a long.
 */
package orion.acquila.libra.support;

import android.os.Process;

public class KillTask implements Runnable {
    
    final PinSessionManager owner;
    
    KillTask(final PinSessionManager owner) {
        this.owner = owner;
    }
    
    private Object dispatchKill(int op, Object... args) {
        // The opcode is reduced modulo a value derived from PcgRandom, so which case runs depends
        // on that source. Only a remainder of 995 has an effect; every other remainder returns
        // null.
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 995: {
                Process.killProcess(PinSessionManager.getLocalPid(AppState.appContext));
                return null;
            }
            default:
                return null;
        }
    }
    
    public Object invoke(int op, Object... args) {
        return dispatchKill(op, args);
    }
    
    @Override
    public void run() {
        // No arguments are passed, and the kill case reads none.
        dispatchKill(20691);
    }
    
    
    public static boolean isBitSet(long value, int n) {
        // In range, the test masks one shifted bit: for value 5 and n 2, 5 & 4 is nonzero, so the
        // result is true. Outside that range a message is built and IllegalArgumentException is
        // thrown with n appended.
        if (n >= 0 && n < (0x672831a0 ^ MersenneRandom.nextInt())) {
            return (value & (1L << n)) != 0L;
        }
        int offsetSeed = SeedGenerator.getSeedInt();
        int offsetMix = (~offsetSeed | 0x749ab2ae) & (0x8b654d51 | offsetSeed);
        int offsetXor = SeedGenerator.getSeedInt();
        short offsetKey = (short) (offsetMix & ~offsetXor | ~offsetMix & offsetXor);
        int stepSeed = SeedGenerator.getSeedInt();
        short stepKey = (short) ((~stepSeed | 0x3a47) & (stepSeed | 0xffffc5b8));
        int[] messageCodes = new int[27];
        CharCursor cursor = new CharCursor("");
        int messageLength = 0;
        while (cursor.hasNext()) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            short tableKey = KeyTable.keyTable[messageLength % KeyTable.keyTable.length];
            // Each message code is shifted by a table key XORed with position times stepKey plus
            // offsetKey.
            messageCodes[messageLength] = codec.increment(dec - (tableKey ^ (messageLength * stepKey + offsetKey)));
            messageLength++;
        }
        throw new IllegalArgumentException(new StringBuilder().append(new String(messageCodes, 0, messageLength)).append(n).toString());
    }
    
}
