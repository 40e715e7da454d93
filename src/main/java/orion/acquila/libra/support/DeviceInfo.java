package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DeviceInfo {
    public static DeviceInfo getInstance() {
        return new DeviceInfo();
    }

    public String getAppVersionName() {
        return "";
    }
}
