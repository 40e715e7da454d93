package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class DeviceInfo2 {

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
        return this.osName + this.osVersion + this.osFmBuild +
                this.manufacturer + this.model + this.serialNumber + this.deviceFingerprint;
    }

}
