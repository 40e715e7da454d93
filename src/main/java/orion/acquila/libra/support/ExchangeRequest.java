/*
 * Moshi-serialized request body with three string fields whose JSON names match the field names.
 * Each setter forwards its value to dispatch with a fixed opcode. The remainder of that opcode
 * against PcgRandom.nextInt() XOR a constant picks which field, if any, receives the value.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class ExchangeRequest {
    private Object dispatch(int opcode, Object... args) {
        Object __idx = opcode;
        Object __mod = PcgRandom.nextInt() ^ 0xeaea77f8;
        // Remainders 1, 2 and 3 assign args[0] to clientExchangeKey, pkFingerprint and
        // pinAppVersion respectively; any other remainder stores nothing and returns null.
        int __r = ((Number) __idx).intValue() % ((Number) __mod).intValue();
        if (__r == 1) {
            this.clientExchangeKey = (String) args[0];
            return null;
        }
        if (__r == 2) {
            this.pkFingerprint = (String) args[0];
            return null;
        }
        if (__r == 3) {
            this.pinAppVersion = (String) args[0];
            return null;
        }
        return null;
    }

    @Json(name = "clientExchangeKey")
    private String clientExchangeKey;

    @Json(name = "pkFingerprint")
    private String pkFingerprint;

    @Json(name = "pinAppVersion")
    private String pinAppVersion;


    public void setPinAppVersion(String pinAppVersion) {
        this.dispatch(102176, pinAppVersion);
    }

    public void setClientExchangeKey(String clientExchangeKey) {
        this.dispatch(97250, clientExchangeKey);
    }

    public void setPkFingerprint(String pkFingerprint) {
        this.dispatch(62783, pkFingerprint);
    }

    public Object invoke(int opcode, Object... args) {
        return this.dispatch(opcode, args);
    }


}
