/*
 * Request body that Moshi maps to JSON, with the @Json names setting the keys from application
 * through acquirerId. Every getter and setter passes a fixed opcode to the private dispatch.
 * dispatch picks a field read or write from the remainder of that opcode divided by a value
 * derived from PcgRandom.nextInt(), and invoke exposes the same routing to callers. Setters pass
 * the new value as the only vararg, and getters cast the returned Object back to the field's type.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class PaymentRequest2 {
    @Json(name = "application") private AppInfo appInfo;
    @Json(name = "security") private SecurityState securityInfo;
    @Json(name = "device") private DeviceInfo5 deviceInfo;
    @Json(name = "deviceUniqueId") private String deviceUniqueId;
    @Json(name = "deviceFingerprint") private String deviceFingerprint;
    @Json(name = "location") private GeoPoint location;
    @Json(name = "timestamp") private String timestamp;
    /**
     * A primitive long, so it reads as 0 until set and is never null.
     */
    @Json(name = "acquirerId") private long acquirerId;

    // Routes field access by opcode modulo a runtime key.
    private Object dispatch(int op, Object... args) {
        // With positive opcodes the remainder is never negative. If the runtime divisor is zero, %
        // throws ArithmeticException.
        switch (op % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 1: return acquirerId;
            case 2: return appInfo;
            case 3: return deviceFingerprint;
            case 4: return deviceInfo;
            case 5: return deviceUniqueId;
            case 6: return location;
            case 7: return securityInfo;
            case 8: return timestamp;
            // Write cases read args[0] and cast it, so an empty args throws
            // ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException. The Long
            // cast works because setAcquirerId autoboxes its long.
            case 9: acquirerId = (Long) args[0]; return null;
            case 10: appInfo = (AppInfo) args[0]; return null;
            case 11: deviceFingerprint = (String) args[0]; return null;
            case 12: deviceInfo = (DeviceInfo5) args[0]; return null;
            case 13: deviceUniqueId = (String) args[0]; return null;
            case 14: location = (GeoPoint) args[0]; return null;
            case 15: securityInfo = (SecurityState) args[0]; return null;
            case 16: timestamp = (String) args[0]; return null;
            // Any other remainder, including 0, returns null and leaves every field unchanged.
            default: return null;
        }
    }

    public SecurityState getSecurityInfo() {
        return (SecurityState) dispatch(0xBB90);
    }

    public void setAcquirerId(long acquirerId) {
        dispatch(0x18A57, acquirerId);
    }

    public void setLocation(GeoPoint location) {
        dispatch(0x12EFF, location);
    }

    public void setTimestamp(String timestamp) {
        dispatch(0x2688, timestamp);
    }

    public GeoPoint getLocation() {
        return (GeoPoint) dispatch(0x2B4D);
    }

    public AppInfo getAppInfo() {
        return (AppInfo) dispatch(0x267A);
    }

    public String getDeviceFingerprint() {
        return (String) dispatch(0x9514);
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        dispatch(0xE6DD, deviceUniqueId);
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        dispatch(0x12EFC, deviceFingerprint);
    }

    public Object invoke(int op, Object... args) {
        return dispatch(op, args);
    }

    public void setDeviceInfo(DeviceInfo5 deviceInfo) {
        dispatch(0x34F1, deviceInfo);
    }

    public void setAppInfo(AppInfo appInfo) {
        dispatch(0x34EF, appInfo);
    }

    public long getAcquirerId() {
        // The cast unboxes a Long, so a null result from dispatch would throw NullPointerException
        // here.
        return (long) dispatch(0x9EB0);
    }

    public void setSecurityInfo(SecurityState securityInfo) {
        dispatch(0x16D83, securityInfo);
    }

    public String getTimestamp() {
        return (String) dispatch(0x1813);
    }

    public DeviceInfo5 getDeviceInfo() {
        return (DeviceInfo5) dispatch(0x1BF37);
    }

    public String getDeviceUniqueId() {
        return (String) dispatch(0x6E9E);
    }


}
