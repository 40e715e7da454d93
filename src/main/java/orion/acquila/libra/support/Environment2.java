package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public interface Environment2 {
    public static boolean isFlagged() {
        return false;
    }

    String getDeviceHash();

    long getDeviceId();

    int getEncDeviceId();

    EnvironmentType getEnvironmentType();

    int getEventPermission();

    int getIdentifier();

    int getLogLevel();

    String getParameterHash();

    byte[] getSalt();

    int getTimeout();

    int getType();

    int getValue();

    boolean isForcePin();

    boolean isIssuerIdNumExtendedSupported();

    boolean isOit();

    boolean isOnlinePinEnabled();

    boolean isPinEnabled();

    boolean isPinMandatory();

    boolean isPinSupported();

    boolean isSessionRefreshEnabled();

    void setDeviceHash(String a0);

    void setDeviceHash(byte[] a0);

    void setDeviceId(String a0);

    void setEncData(int a0);

    void setEnvironmentType(EnvironmentType a0);

    void setForcePin(boolean a0);

    void setIssuerIdNumExtendedSupport(boolean a0);

    void setKey(int a0);

    void setLogLevel(String a0);

    void setParameterHashCode(int a0);

    void setPinSupport(boolean a0);

    void setResponseCode(int a0);

    void setResponseMessage(int a0);

    void setSessionId(long a0);

    void setTerminalReference(int a0);

    void setTimeout(long a0);
}
