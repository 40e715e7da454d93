/*
 * Runnable that, when run, passes a fixed id to dispatch, where only a remainder of 995 notifies
 * InitializeCallbackAdapter that the held task is complete. A static helper XORs two byte arrays
 * in place with a four-byte key derived from a seed string.
 */
package orion.acquila.libra.support;

public final class TaskRunner2 implements Runnable {

    public static volatile EncryptedLogQueue instance;
    public static int maxAttempts = 10;

    public final TransactionListener2 task;

    public TaskRunner2(TransactionListener2 task) {
        this.task = task;
    }

    private Object dispatch(int msg, Object... args) {
        // Every other remainder does nothing and returns null.
        int code = msg % (PcgRandom.nextInt() ^ 0xEAEA77F8);

        switch (code) {
            case 995:
                InitializeCallbackAdapter.notifyComplete(task);
                break;
            default:
                break;
        }

        return null;
    }

    public static void xorDecode(byte[] data, byte[] key, String seed) {
        // The seed string's hash becomes four key bytes that are cycled by index modulo 4.
        int seedHash = PinData.computeHash(seed);
        byte[] keyBytes = DaoQueryTask.intToBytes(seedHash);
        for (int i = 0; i < data.length; i++) {
            // (a & ~b) | (b & ~a) is bitwise XOR, so each data byte is XORed with its key byte;
            // e.g. 0x0F with 0x03 gives 0x0C.
            data[i] = (byte) (data[i] & ~keyBytes[i % 4] | keyBytes[i % 4] & ~data[i]);
        }
        // The key array is XORed with the same four bytes, so both arrays are changed in place.
        for (int j = 0; j < key.length; j++) {
            key[j] = (byte) (key[j] ^ keyBytes[j % 4]);
        }
    }

    public Object invoke(int methodId, Object... args) {
        return dispatch(methodId, args);
    }

    @Override
    public final void run() {
        dispatch(63776);
    }
}
