/*
 * Moshi-mapped holder of one kernel format string, read and written through accessField with fixed
 * op ids.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class KernelConfig4 {

    @Json(name = "KernelFormat")
    private String kernelFormat;

    /**
     * Only remainders 1 and 2 touch the field; every other remainder returns null and stores
     * nothing.
     */
    private Object accessField(int opId, Object... args) {
        int index = opId % (PcgRandom.nextInt() ^ 0xEAEA77F8);
        switch (index) {
            case 1:
                return kernelFormat;
            case 2:
                this.kernelFormat = (String) args[0];
                return null;
            default:
                return null;
        }
    }

    public void setKernelFormat(String value) {
        accessField(24622, value);
    }


    public String getKernelFormat() {
        return (String) accessField(48010);
    }

    public Object invoke(int methodId, Object... args) {
        return accessField(methodId, args);
    }


}
