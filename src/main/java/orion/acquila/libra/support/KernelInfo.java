/*
 * Holds kernel information that Moshi maps from the KernelFormat and PId JSON keys. Its getters
 * and setters route through dispatch2, whose cases read or write the two fields. A token whose
 * remainder matches no case makes getters return null and setters do nothing.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class KernelInfo {
    @Json(name = "KernelFormat")
    private String kernelFormat;
    @Json(name = "PId")
    private String pid;

    /**
     * Cases 1 and 2 read a field and cases 3 and 4 write one from args[0]; the case is picked by
     * the token's remainder against a PcgRandom-derived divisor.
     */
    private Object dispatch2(int token, Object... args) {
        switch (token % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return this.kernelFormat;
            case 2:
                return this.pid;
            case 3:
                this.kernelFormat = (String) args[0];
                return null;
            case 4:
                this.pid = (String) args[0];
                return null;
            default:
                return null;
        }
    }

    public String getKernelFormat() {
        Object result = dispatch2(51703, new Object[0]);
        return (String) result;
    }

    public void setKernelFormat(String kernelFormat) {
        dispatch2(66477, new Object[]{kernelFormat});
    }

    public String getPid() {
        Object result = dispatch2(6157, new Object[0]);
        return (String) result;
    }

    public void setPid(String pid) {
        dispatch2(59092, new Object[]{pid});
    }

    public Object dispatch(int token, Object... args) {
        return dispatch2(token, args);
    }
}
