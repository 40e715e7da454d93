package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class SecureDeviceConfig extends ApiResponse {
    @Json(name = "encryptedURL")
    private String encryptedUrl;
    @Json(name = "pinEnabled")
    private boolean pinEnabled;
    @Json(name = "forcePin")
    private boolean forcePin;

    @Json(name = "partialRefundSupport")
    private boolean partialRefundSupported;
    @Json(name = "partialVoidSupport")
    private boolean partialVoidSupported;
    @Json(name = "issuerIdNumExtendedSupport")
    private boolean issuerIdNumExtendedSupported;
    @Json(name = "mutualSign")
    private String mutualSign;
    @Json(name = "mutualSignData")
    private String mutualSignData;


    public SecureDeviceConfig(String encryptedDeviceId, String MKEK, String MHEK, String MTIK, String MTEK, String MTAK, String MTSK, String MMAMK, String MKIMK, String MTIK_KSN, String MTEK_KSN, String MTAK_KSN, String MTSK_KSN, String MMAMK_KSN, String MKIMK_KSN, String signature, String mutualSign, String mutualSignData) {
        super(encryptedDeviceId, MKEK, MHEK, MTIK, MTEK, MTAK, MTSK, MMAMK, MKIMK, MTIK_KSN, MTEK_KSN, MTAK_KSN, MTSK_KSN, MMAMK_KSN, MKIMK_KSN, signature);
        this.encryptedUrl = encryptedUrl;
        this.mutualSign = mutualSign;
        this.mutualSignData = mutualSignData;
    }

    private Object accessField(int selector, Object... args) {
        int index = selector % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (index) {
            default: return super.dispatchCall(index, args);
            case 1: return DataCodec.parseHexBytes((this.encryptedUrl));
            case 2: return this.mutualSign;
            case 3: return this.mutualSignData;
            case 4: return this.forcePin;
            case 5: return this.issuerIdNumExtendedSupported;
            case 6: return this.partialRefundSupported;
            case 7: return this.partialVoidSupported;
            case 8: return this.pinEnabled;
            case 9: this.issuerIdNumExtendedSupported = (Boolean) args[0]; return null;
        }
    }

    public String getEncryptedUrl() {
        return (String) accessField(75093);

    }
    public boolean isPinEnabled() {
        return (Boolean) accessField(105871);

    }
    public String getMutualSign() {
        return (String) accessField(40626);

    }
    public boolean isForcePin() {
        return (Boolean) accessField(87408);

    }
    @Override
    public Object dispatchCall(int selector, Object... args) {
        return accessField(selector, args);
    }

    public boolean isPartialRefundSupported() {
        return (Boolean) accessField(73864);

    }
    public boolean isIssuerIdNumExtendedSupported() {
        return (Boolean) accessField(9854);

    }
    public void setIssuerIdNumExtendedSupported(boolean issuerIdNumExtendedSupported) {
        accessField(55404, issuerIdNumExtendedSupported);

    }
    public byte[] getMutualSignData() {
        return (byte[]) accessField(67706);

    }
    public boolean isPartialVoidSupported() {
        return (Boolean) accessField(70175);

    }

    public int getConfigKey() {
        return nextState();
    }

    public int getConfigValue() {
        return nextState();
    }

    private String encData;

    public byte[] getEncData() {
        return DataCodec.parseHexBytes(encData);
    }

    private String ksn;

    public byte[] getKsn() {
        return DataCodec.parseHexBytes(ksn);
    }

    public int getRegistrationData() {
        return nextState();
    }

    public int getRegistrationInfo() {
        return nextState();
    }

    public int getResponseCode() {
        return nextState();
    }

    public int getResponseMessage() {
        return nextState();
    }

    public int getTerminalReference() {
        return nextState();
    }

    private static int seedState = 0x5f08fd05;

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
