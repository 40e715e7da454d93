/*
 * Request body serialised with Moshi under the JSON keys nonce and safetynetSupported. Every
 * getter and setter routes through accessState with a selector, and the branch taken is that
 * selector modulo a value derived from PcgRandom.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class SafetyNetRequest {

    @Json(name = "nonce")
    String nonce;
    @Json(name = "safetynetSupported")
    boolean safetyNetSupported;

    public SafetyNetRequest(String nonce) {
        this.nonce = nonce;
    }

    private Object accessState(int selector, Object... args) {
        // Cases 1 and 2 read the nonce and the flag, 3 and 4 write them from args[0]; any other
        // remainder returns null.
        switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return nonce;
            case 2:
                return safetyNetSupported;
            case 3:
                this.nonce = ((String) args[0]);
                return null;
            case 4:
                this.safetyNetSupported = ((Boolean) args[0]);
                return null;
            default:
                break;
        }
        return null;
    }

    public void setSafetyNetSupported(boolean safetyNetSupported) {
        accessState(118180, safetyNetSupported);
    }

    public String getNonce() {
        java.lang.Object obj = accessState(93557);
        return (java.lang.String)obj;
    }

    public boolean isSafetyNetSupported() {
        // If the selector does not land on case 2, the null result makes the Boolean unboxing
        // throw NullPointerException.
        java.lang.Object obj = accessState(59090);
        return (java.lang.Boolean)obj;
    }

    public void setNonce(String nonce) {
        accessState(45550, nonce);
    }

    public java.lang.Object dispatch(int selector, Object... args) {
        return accessState(selector, args);
    }


}
