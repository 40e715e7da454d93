package orion.acquila.libra.support;

import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class ParameterResponse {
    public int entrySet() {
        return nextState();
    }

    public AppProfile getAppProfile() {
        return null;
    }

    public int getEnvironmentValue() {
        return nextState();
    }

    public int getKsn() {
        return nextState();
    }

    public ParameterResponse getPermissions() {
        return new ParameterResponse();
    }

    public int getPrimaryValue() {
        return nextState();
    }

    public String getPublicKey() {
        return "";
    }

    public int getSecondaryValue() {
        return nextState();
    }

    public ParameterResponse getSecurityInfo() {
        return new ParameterResponse();
    }

    public int getSoftPosConfig() {
        return nextState();
    }

    public List<Object> getTerminalCurrencies() {
        return null;
    }

    public int hasScaParameters() {
        return nextState();
    }

    public void setPublicKey(String a0) {
    }

    private static int seedState = 0x57b806ab;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
