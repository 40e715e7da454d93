/*
 * Holds device details that Moshi maps to JSON under the names in each Json annotation, with plain
 * accessors. The static isRooted resolves a class and a method by names built from encoded input,
 * invokes the method, and returns its Boolean result. Every failure along the way yields true, so
 * true is also the default result.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class DeviceInfo3 {

    @Json(name = "osVersion")
    private String osVersion;

    @Json(name = "osFmBuild")
    private String osFmBuild;

    @Json(name = "uiName")
    private String uiName;

    @Json(name = "uiVersion")
    private String uiVersion;

    @Json(name = "serialNumber")
    private String serialNumber;

    @Json(name = "sdkVersion")
    private String sdkVersion;

    public static boolean isRooted() {
        int seed = SeedSource.get();
        int seed1 = SeedSource.get();
        String className = UuidHolder.decodeString("", (short) (seed ^ 0x4b0), (short) (seed1 ^ 0x63e7));
        Class<?> cls;
        try {
            // A class that cannot be found counts as a positive result rather than an error.
            cls = Class.forName(className);
        } catch (Exception e) {
            return true;
        }
        short key = (short) (MaskSource.get() ^ 0x42a3);
        int[] codePoints = new int[19];
        CodePointReader reader = new CodePointReader("");
        int i = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            // The table entry XORed with (2 * key + i) is added here, not subtracted as in
            // DatabaseLoader2's decoding loops.
            codePoints[i] = codec.fromValue((KeyTable.values[i % KeyTable.values.length] ^ (key + key + i)) + value);
            i++;
        }
        String methodName = new String(codePoints, 0, i);
        try {
            // invoke(null) needs a static no-argument method. A private method fails without
            // setAccessible, and a null or non-Boolean result throws on unboxing or cast, so each
            // of these cases reaches the catch and returns true.
            return (Boolean) cls.getDeclaredMethod(methodName).invoke(null);
        } catch (Exception e) {
            // any failure falls back to the default result
        }
        return true;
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

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
