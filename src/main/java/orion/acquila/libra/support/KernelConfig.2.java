package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class KernelConfig {

    @Json(name = "RID")
    private String rid;
    @Json(name = "KeyIndex")
    private String keyIndex;
    @Json(name = "KernelFormat")
    private String kernelFormat;

    public String getKeyIndex() {
        return keyIndex;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rId) {
        this.rid = rId;
    }

    public void setKeyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKernelFormat(String kernelFormat) {
        this.kernelFormat = kernelFormat;
    }

    public String getKernelFormat() {
        return kernelFormat;
    }

}
