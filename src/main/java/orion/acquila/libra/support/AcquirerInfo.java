/*
 * Holds an acquirer's id, package name and version, mapped by Moshi to JSON keys of the same
 * names. Each public getter and setter passes a fixed code to one private dispatch method, and
 * setters also pass their value. Dispatch picks a field read or write by the remainder of that
 * code modulo a value derived from PcgRandom.nextInt(), and invoke lets callers pass any code to
 * it.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class AcquirerInfo {
    @Json(name = "acquirerId")
    private long acquirerId;
    @Json(name = "packageName")
    private String packageName;
    @Json(name = "version")
    private String version;

    /**
     * Remainders 1 to 3 return a field, and 4 to 6 assign args[0] to a field and return null. Any
     * other remainder returns null, and setter cases cast args[0], so a value of the wrong type
     * raises ClassCastException.
     */
    private Object dispatch(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {
                return acquirerId;
            }
            case 2: {
                return packageName;
            }
            case 3: {
                return version;
            }
            case 4: {
                this.acquirerId = (Long) args[0];
                return null;
            }
            case 5: {
                this.packageName = (String) args[0];
                return null;
            }
            case 6: {
                this.version = (String) args[0];
                return null;
            }
            default: {
                return null;
            }
        }
    }

    public long getAcquirerId() {
        // If dispatch returns null, unboxing to long throws NullPointerException.
        return (Long) dispatch(73861);
    }

    public void setPackageName(String packageName) {
        dispatch(118181, packageName);
    }

    public void setAcquirerId(long acquirerId) {
        // The long is autoboxed to Long, matching the cast in the setter cases.
        dispatch(62785, acquirerId);
    }

    public String getPackageName() {
        return (String) dispatch(14774);
    }

    public Object invoke(int i, Object... objArr) {
        return dispatch(i, objArr);
    }

    public void setVersion(String version) {
        dispatch(62787, version);
    }

    public String getVersion() {
        return (String) dispatch(11082);
    }


}
