/*
 * Moshi-mapped terminal profile; each field binds to the JSON key in its @Json annotation. Every
 * getter and setter passes a code to handle, whose switch picks a case from code modulo a
 * PcgRandom-derived value. Getter cases return a field, setter cases assign args[0] and return
 * null, and unmatched remainders return null and change nothing.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.model.AppProfile;
import com.pelriren.softpos.model.entity.TerminalCurrency;
import com.squareup.moshi.Json;

import java.util.List;
import java.util.Map;

public class TerminalProfile {
    @Json(name = "tapConfig")
    private String tapConfig;
    @Json(name = "signature")
    private String signature;
    @Json(name = "appProfile")
    private AppProfile appProfile;
    @Json(name = "multiCurrencies")
    private List<TerminalCurrency> multiCurrencies;
    @Json(name = "scaSupported")
    private boolean scaSupported;
    @Json(name = "sha")
    private String sha;
    @Json(name = "parameter")
    private EmvProfile parameter;
    /**
     * Boolean object, so it stays null until assigned, unlike the primitive scaSupported.
     */
    @Json(name = "standaloneAllowed")
    private Boolean standaloneAllowed;
    @Json(name = "permissions")
    private Map<String, Boolean> permissions;

    private Object handle(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                return null;
            case 1:
                return appProfile;
            case 2:
                // Cases 2 and 8 both return multiCurrencies, and cases 6 and 11 both return
                // standaloneAllowed.
                return multiCurrencies;
            case 3:
                return parameter;
            case 4:
                return sha;
            case 5:
                return signature;
            case 6:
                return standaloneAllowed;
            case 7:
                return tapConfig;
            case 8:
                return multiCurrencies;
            case 9:
                return permissions;
            case 10:
                // The primitive field is boxed to Boolean here.
                return scaSupported;
            case 11:
                return standaloneAllowed;
            case 12:
                appProfile = (AppProfile) args[0];
                break;
            case 13:
                parameter = (EmvProfile) args[0];
                break;
            case 14:
                // Unboxing a null args[0] throws NullPointerException.
                scaSupported = (Boolean) args[0];
                break;
            case 15:
                sha = (String) args[0];
                break;
            case 16:
                signature = (String) args[0];
                break;
            case 17:
                standaloneAllowed = (Boolean) args[0];
                break;
            case 18:
                tapConfig = (String) args[0];
                break;
            case 19:
                // Unchecked cast: the list's element type is not checked on assignment, so a wrong
                // element type fails only when an element is read.
                multiCurrencies = (List<TerminalCurrency>) args[0];
                break;
            case 20:
                permissions = (Map<String, Boolean>) args[0];
                break;
        }
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return handle(code, args);
    }

    public boolean isScaSupported() {
        // Unboxes the result, so a code that reaches a null-returning case throws
        // NullPointerException.
        return (Boolean)handle(98490);
    }

    public void setMultiCurrencies(List<TerminalCurrency> multiCurrencies) {
        handle(64031, multiCurrencies);
    }

    public void setSignature(String signature) {
        handle(45563, signature);
    }

    public String getTapConfig() {
        return (String)handle(18469);
    }

    public EmvProfile getParameter() {
        return (EmvProfile)handle(12313);
    }

    public List<TerminalCurrency> getMultiCurrencies() {
        return (List<TerminalCurrency>)handle(22166);
    }

    public void setAppProfile(AppProfile appProfile) {
        handle(22170, appProfile);
    }

    public void setPermissions(Map<String, Boolean> permissions) {
        handle(72649, permissions);
    }

    public List<TerminalCurrency> getCurrencies() {
        return (List<TerminalCurrency>)handle(52935);
    }

    public void setSha(String sha) {
        handle(76337, sha);
    }

    public void setScaSupported(boolean scaSupported) {
        handle(94801, scaSupported);
    }

    public String getSignature() {
        return (String)handle(107104);
    }

    public Boolean getStandaloneAllowed() {
        // Returns the Boolean wrapper, so null is possible.
        return (Boolean)handle(33248);
    }

    public void setTapConfig(String tapConfig) {
        handle(94805, tapConfig);
    }

    public Boolean isStandaloneAllowed() {
        return (Boolean)handle(66480);
    }

    public void setStandaloneAllowed(Boolean standaloneAllowed) {
        handle(78801, standaloneAllowed);
    }

    public Map<String, Boolean> getPermissions() {
        return (Map<String, Boolean>)handle(23398);
    }

    public void setParameter(EmvProfile parameter) {
        handle(87414, parameter);
    }

    public String getSha() {
        return (String)handle(88637);
    }

    public AppProfile getAppProfile() {
        return (AppProfile)handle(34469);
    }


}
