package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class SessionState2 {
    private byte[] encSessionData;
    private byte[] ksn;

    public byte[] getEncSessionData() {
        return encSessionData;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public int getNextNonce() {
        return nextState();
    }

    public int getNonce() {
        return nextState();
    }

    public int getSessionId() {
        return nextState();
    }

    public void setEncSessionData(byte[] a0) {
    }

    public void setKsn(byte[] a0) {
    }

    public void setNextNonce(long a0) {
    }

    public void setNonce(Long a0) {
    }

    public void setNonce(long a0) {
    }

    public void setSessionId(Long a0) {
    }

    public void setSessionId(long a0) {
    }

    private static int seedState = 0x558e1cc3;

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
