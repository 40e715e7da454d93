/*
 * Mutable holder that Moshi maps to and from a JSON object with KernelId, KernelFormat and TLV
 * keys, each kept as a plain string with a getter and setter. A key missing from the JSON leaves
 * its field at the Java default of null.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class KernelConfig6 {

    @Json(name = "KernelId")
    private String kernelId;

    @Json(name = "KernelFormat")
    private String kernelFormat;

    @Json(name = "TLV")
    private String tlv;

    public String getTlv() {
        return tlv;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }

    public String getKernelId() {
        return kernelId;
    }

    public void setKernelId(String kernelId) {
        this.kernelId = kernelId;
    }

    public String getKernelFormat() {
        return kernelFormat;
    }

    public void setKernelFormat(String kernelFormat) {
        this.kernelFormat = kernelFormat;
    }

}
