package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class AppInfo {
    public AppInfo getSdkInfo() {
        return new AppInfo();
    }

    public void setPinSdkVersion(String a0) {
    }
}
