package com.fenterio.commerce;

import deckard.content.Platform;

/**
 * Used by the client to create/cache a representation of credentials (merchant ID, user ID, pin, vendor info, etc.).
 */
class MerchantSession {

    /**
     * The merchant ID.
     */
    private ECCSensitiveData merchantId;

    /**
     * The user ID.
     */
    private ECCSensitiveData userId;

    /**
     * The PIN.
     */
    private ECCSensitiveData pin;

    /**
     * The vendor ID.
     */
    private ECCSensitiveData vendorId;

    /**
     * The vendor app name.
     */
    private ECCSensitiveData vendorAppName;

    /**
     * The vendor app version.
     */
    private ECCSensitiveData vendorAppVersion;

    // Mobile info.
    private Platform platform;
    /**
     * The mobile fields are not constructor arguments. They stay null until their setters are
     * called.
     */
    private String platformVersion;
    private String mobileId;

    private String terminalName;

    /**
     * Constructor.
     * @param mid The merchant ID.
     * @param uid The user ID.
     * @param mpin The PIN.
     * @param vid The vendor ID.
     * @param van The vendor app name.
     * @param vav The vendor app version.
     */
    public MerchantSession(ECCSensitiveData mid, ECCSensitiveData uid, ECCSensitiveData mpin, ECCSensitiveData vid, 
                           ECCSensitiveData van, ECCSensitiveData vav) {
        // The references are stored as given and nothing is checked here. TransactionFactory
        // rejects null or zero-length credentials and vendor values before it builds a request.
        merchantId = mid;
        userId = uid;
        pin = mpin;
        vendorId = vid;
        vendorAppName = van;
        vendorAppVersion = vav;
    }

    public ECCSensitiveData getVendorId() {
        return vendorId;
    }

    public ECCSensitiveData getVendorAppName() {
        return vendorAppName;
    }

    public ECCSensitiveData getVendorAppVersion() {
        return vendorAppVersion;
    }

    public ECCSensitiveData getMerchantId() {
        return merchantId;
    }

    public ECCSensitiveData getUserId() {
        return userId;
    }

    public ECCSensitiveData getPin() {
        return pin;
    }

    /**
     * Maps the platform to a fixed code. An unset platform, or any platform other than ANDROID or
     * WINDOWS, gives "NOMOB".
     */
    public String getPlatformId() {
        if (platform == null) {
            return "NOMOB";
        }
        switch (platform) {
            case ANDROID:
                return "ANDROID2";
            case WINDOWS:
                return "WIN8";
            default:
                return "NOMOB";
        }
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String value) {
        mobileId = value;
    }
}
