package orion.acquila.libra.support;

public class SessionData {

    public int status = 1;
    private byte[] nonce;
    private byte[] ksn;
    private byte[] sessionId;
    private byte[] encSessionData;
    private byte[] nextNonce;

    private Object route(int op, Object... args) {
        switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return encSessionData;
            case 2:
                return ksn;
            case 3:
                return nextNonce;
            case 4:
                return nonce;
            case 5:
                return sessionId;
            case 6:
                SessionData.this.encSessionData = (byte[]) args[0];
                return null;
            case 7:
                SessionData.this.ksn = (byte[]) args[0];
                return null;
            case 8:
                SessionData.this.nextNonce = (byte[]) args[0];
                return null;
            case 9:
                SessionData.this.nonce = (byte[]) args[0];
                return null;
            case 10:
                SessionData.this.sessionId = (byte[]) args[0];
                return null;
            default:
                return null;
        }
    }

    public byte[] getKsn() {
        return (byte[]) route(49242);
    }

    public byte[] getEncSessionData() {
        return (byte[]) route(8618);
    }

    public void setEncSessionData(byte[] encSessionData) {
        route(16009, encSessionData);
    }

    public void setNonce(byte[] nonce) {
        route(114492, nonce);
    }

    public void setNextNonce(byte[] nextNonce) {
        route(60327, nextNonce);
    }

    public byte[] getNonce() {
        return (byte[]) route(22162);
    }

    public Object dispatch(int op, Object... args) {
        return route(op, args);
    }

    public void setKsn(byte[] ksn) {
        route(99718, ksn);
    }

    public byte[] getNextNonce() {
        return (byte[]) route(39395);
    }

    public void setSessionId(byte[] sessionId) {
        route(30785, sessionId);
    }

    public byte[] getSessionId() {
        return (byte[]) route(19701);
    }


}
