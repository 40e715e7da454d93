/*
 * Device-description bean serialized with Moshi, where each @Json field maps to a JSON key of the
 * same name and the string fields have plain getters and setters. Several setters from
 * DeviceDetails accept a value and discard it. The acquirer id, the safety-net flag, the
 * fingerprint, the manufacturer and the model can also be read or written through dispatch, which
 * chooses a field by an integer code instead of by method.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class DeviceInfo2 implements DeviceDetails {

    @Json(name = "osName")
    private String osName;
    @Json(name = "osVersion")
    private String osVersion;
    @Json(name = "osFmBuild")
    private String osFmBuild;
    @Json(name = "manufacturer")
    private String manufacturer;
    @Json(name = "model")
    private String model;
    @Json(name = "serialNumber")
    private String serialNumber;
    @Json(name = "deviceUniqueId")
    private String deviceUniqueId;
    @Json(name = "imei")
    private String imei;
    @Json(name = "deviceFingerprint")
    private String deviceFingerprint;

    public DeviceInfo2() {
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsFmBuild() {
        return osFmBuild;
    }

    public void setOsFmBuild(String osFmBuild) {
        this.osFmBuild = osFmBuild;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceFingerprint() {
        return this.deviceFingerprint;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }

    @Override
    public String toString() {
        // Concatenates seven fields with no separator, so a null field appears as the text "null";
        // deviceUniqueId, imei and hardwareId are not included.
        return this.osName + this.osVersion + this.osFmBuild +
                this.manufacturer + this.model + this.serialNumber + this.deviceFingerprint;
    }

    /**
     * Discards its argument; the stored acquirerId changes only through dispatch case 5.
     */
    public void setAcquirerId(long a0) {
    }

    public void setAlternateDeviceId(Object a0) {
    }

    /**
     * Discards its argument; the fingerprint that toString and dispatch use is written by
     * setDeviceFingerprint.
     */
    public void setFingerprint(String a0) {
    }

    public void setInstallId(int a0) {
    }

    private String hardwareId;

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setPlatform(String a0) {
    }

    public void setPrimaryDeviceId(Object a0) {
    }

	@Json(name = "acquirerId")
	private long acquirerId;
	@Json(name = "isSafetynetSupported")
	private boolean safetyNetSupported;

	/**
	 * Reads the field through dispatchCall instead of directly and unboxes the returned object as
	 * a Long.
	 */
	public long getAcquirerId() {
		return (Long) dispatchCall(97250);
	}

	public void setSafetyNetSupported(boolean fl) {
		dispatchCall(9857, fl);
	}

	public Object dispatch(int code, Object... args) {
		return dispatchCall(code, args);
	}

	// Field access is selected by the remainder of the code
	private Object dispatchCall(int code, Object... args) {
		// The divisor is recomputed on every call as PcgRandom.nextInt() XOR a constant, so the
		// case a given code reaches depends on that generator's current output. Cases 1–4 return a
		// field. Cases 5–9 store args[0] and return null, and args[0] must be the matching boxed
		// type or the cast throws. Any other remainder also returns null.
		switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
			case 1:
				return this.acquirerId;

			case 2:
				return this.deviceFingerprint;

			case 3:
				return this.manufacturer;

			case 4:
				return this.model;

			case 5:
				this.acquirerId = (Long) args[0];
				return null;

			case 6:
				this.deviceFingerprint = (String) args[0];
				return null;

			case 7:
				this.manufacturer = (String) args[0];
				return null;

			case 8:
				this.model = (String) args[0];
				return null;

			case 9:
				this.safetyNetSupported = (Boolean) args[0];
				return null;
		}
		return null;
	}


}
