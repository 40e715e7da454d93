package orion.acquila.libra.support;

import com.pelriren.softpos.model.AppProfile;
import com.pelriren.softpos.model.entity.TerminalCurrency;
import java.util.List;
import java.util.Map;

/* The host's answer to a parameter request: keys, permissions, currencies and the SCA parameters. */
public class ParameterResponse {
    private String publicKey;
    private String ksn;
    private int environmentValue;
    private int softPosConfig;
    private Map<String, Boolean> permissions;
    private AppProfile appProfile;
    private List<TerminalCurrency> terminalCurrencies;
    private SecurityInfo securityInfo;

    /* The SCA parameters: terminal configurations and entry-point parameters. */
    public static class SecurityInfo {
        private List<TerminalConfig2> primaryValue;
        private List<TransactionParams> secondaryValue;

        public List<TerminalConfig2> getPrimaryValue() {
            return primaryValue;
        }

        public List<TransactionParams> getSecondaryValue() {
            return secondaryValue;
        }
    }

    public AppProfile getAppProfile() {
        return appProfile;
    }

    public int getEnvironmentValue() {
        return environmentValue;
    }

    public String getKsn() {
        return ksn;
    }

    public Map<String, Boolean> getPermissions() {
        return permissions;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public SecurityInfo getSecurityInfo() {
        return securityInfo;
    }

    public int getSoftPosConfig() {
        return softPosConfig;
    }

    public List<TerminalCurrency> getTerminalCurrencies() {
        return terminalCurrencies;
    }

    public boolean hasScaParameters() {
        return securityInfo != null;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
