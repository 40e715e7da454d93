package orion.acquila.libra.support;

/* The registered terminal's environment: what registration returns and SessionManager keeps. */
public class Environment2 {
    private long sessionId;
    private long deviceId;
    private String deviceHash;
    private byte[] encDeviceId;
    private byte[] salt;
    private String identifier;
    private EnvironmentType environmentType;
    private VersionParser logLevel;
    private int parameterHashCode;
    private int eventPermission;
    private int terminalReference;
    private int responseCode;
    private int responseMessage;
    private boolean forcePin;
    private boolean pinSupport;
    private boolean issuerIdNumExtendedSupport;

    public static boolean isFlagged() {
        return false;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public byte[] getEncDeviceId() {
        return encDeviceId;
    }

    public EnvironmentType getEnvironmentType() {
        return environmentType;
    }

    public int getEventPermission() {
        return eventPermission;
    }

    public String getIdentifier() {
        return identifier;
    }

    public VersionParser getLogLevel() {
        return logLevel;
    }

    public String getParameterHash() {
        return parameterHashCode == 0 ? null : Integer.toHexString(parameterHashCode);
    }

    public byte[] getSalt() {
        return salt;
    }

    public long getTimeout() {
        return sessionId;
    }

    public EnvironmentType getType() {
        return environmentType;
    }

    public int getValue() {
        return terminalReference;
    }

    public boolean isForcePin() {
        return forcePin;
    }

    public boolean isIssuerIdNumExtendedSupported() {
        return issuerIdNumExtendedSupport;
    }

    public boolean isOit() {
        return environmentType == EnvironmentType.DEFAULT;
    }

    public boolean isOnlinePinEnabled() {
        return pinSupport;
    }

    public boolean isPinEnabled() {
        return pinSupport;
    }

    public boolean isPinMandatory() {
        return forcePin;
    }

    public boolean isPinSupported() {
        return pinSupport;
    }

    public boolean isSessionRefreshEnabled() {
        return sessionId != 0;
    }

    public void setDeviceHash(String deviceHash) {
        this.deviceHash = deviceHash;
    }

    public void setDeviceHash(byte[] deviceHash) {
        this.deviceHash = new ByteArrayHolder(deviceHash).encode();
    }

    public void setDeviceId(String deviceId) {
        this.identifier = deviceId;
    }

    public void setEncData(byte[] encDeviceId) {
        this.encDeviceId = encDeviceId;
    }

    public void setEnvironmentType(EnvironmentType environmentType) {
        this.environmentType = environmentType;
    }

    public void setForcePin(boolean forcePin) {
        this.forcePin = forcePin;
    }

    public void setIssuerIdNumExtendedSupport(boolean issuerIdNumExtendedSupport) {
        this.issuerIdNumExtendedSupport = issuerIdNumExtendedSupport;
    }

    public void setKey(byte[] salt) {
        this.salt = salt;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = VersionParser.parse(logLevel);
    }

    public void setLogLevel(VersionParser logLevel) {
        this.logLevel = logLevel;
    }

    public void setParameterHashCode(int parameterHashCode) {
        this.parameterHashCode = parameterHashCode;
    }

    public void setPinSupport(boolean pinSupport) {
        this.pinSupport = pinSupport;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(int responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
        this.deviceId = sessionId;
    }

    public void setTerminalReference(int terminalReference) {
        this.terminalReference = terminalReference;
    }

    public void setTimeout(long deviceId) {
        this.sessionId = deviceId;
        this.deviceId = deviceId;
    }
}
