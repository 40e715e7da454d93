package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.util.List;

public class SdkConfig2 {
    @Json(name = "logLevel")
    private String logLevel;

    @Json(name = "customUIIndex")
    private int customUIIndex;

    @Json(name = "certificationHash")
    private List<String> certificationHash;

	private Object handleCall(int id, Object... args) {
		int selector = id % (PcgRandom.nextInt() ^ 0xEAEA77F8);
		switch (selector) {
		case 1:
			return this.certificationHash;
		case 2:
			return this.customUIIndex;
		case 3:
			return this.logLevel;
		}
		return null;
	}

    public String getLogLevel() {
        return (String) handleCall(113255);
    }

    public List<String> getCertificationHash() {
        return (List<String>) handleCall(51703);
    }

    public Object dispatchCall(int id, Object... args) {
        return handleCall(id, args);
    }
    public int getCustomUIIndex() {
        return (int) handleCall(82479);
    }
}
