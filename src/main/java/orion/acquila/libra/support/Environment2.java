package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Environment2 {
    public static boolean isFlagged() {
        return false;
    }

    public String getDeviceHash() {
        return "";
    }

    public long getDeviceId() {
        return (long) nextState();
    }

    public int getEncDeviceId() {
        return nextState();
    }

    public EnvironmentType getEnvironmentType() {
        return null;
    }

    public int getEventPermission() {
        return nextState();
    }

    public int getIdentifier() {
        return nextState();
    }

    public int getLogLevel() {
        return nextState();
    }

    public String getParameterHash() {
        return "";
    }

    public byte[] getSalt() {
        return new byte[0];
    }

    public int getTimeout() {
        return nextState();
    }

    public int getType() {
        return nextState();
    }

    public int getValue() {
        return nextState();
    }

    public boolean isForcePin() {
        return false;
    }

    public boolean isIssuerIdNumExtendedSupported() {
        return false;
    }

    public boolean isOit() {
        return false;
    }

    public boolean isOnlinePinEnabled() {
        return false;
    }

    public boolean isPinEnabled() {
        return false;
    }

    public boolean isPinMandatory() {
        return false;
    }

    public boolean isPinSupported() {
        return false;
    }

    public boolean isSessionRefreshEnabled() {
        return false;
    }

    public void setDeviceHash(String a0) {
    }

    public void setDeviceHash(byte[] a0) {
    }

    public void setDeviceId(String a0) {
    }

    public void setEncData(int a0) {
    }

    public void setEnvironmentType(EnvironmentType a0) {
    }

    public void setForcePin(boolean a0) {
    }

    public void setIssuerIdNumExtendedSupport(boolean a0) {
    }

    public void setKey(int a0) {
    }

    public void setLogLevel(String a0) {
    }

    public void setParameterHashCode(int a0) {
    }

    public void setPinSupport(boolean a0) {
    }

    public void setResponseCode(int a0) {
    }

    public void setResponseMessage(int a0) {
    }

    public void setSessionId(long a0) {
    }

    public void setTerminalReference(int a0) {
    }

    public void setTimeout(long a0) {
    }

    private static int seedState = 0x57c202cf;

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
