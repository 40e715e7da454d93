/*
 * Carries three string fields of a transaction message, mapped to JSON keys through Moshi's @Json
 * annotations. Every getter and setter routes through accessField with a fixed id. accessField
 * takes the id modulo a value derived from PcgRandom.nextInt(): results 1 to 3 read mti,
 * transactionId and transactionMti, and 4 to 6 write them from args[0]. Any other result returns
 * null with no effect.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class TransactionMessage {

    @Json(name = "mti")
    private String mti;

    @Json(name = "transactionMti")
    private String transactionMti;

    @Json(name = "transactionId")
    private String transactionId;

    /**
     * Write cases read args[0] and cast it to String, so a write id needs at least one argument.
     * Read cases ignore args.
     */
    private Object accessField(int id, Object... args) {
        switch (id % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {
                return this.mti;
            }
            case 2: {
                return this.transactionId;
            }
            case 3: {
                return this.transactionMti;
            }
            case 4: {
                this.mti = (String) args[0];
                return null;
            }
            case 5: {
                this.transactionId = (String) args[0];
                return null;
            }
            case 6: {
                this.transactionMti = (String) args[0];
                return null;
            }
            default: {
                return null;
            }
        }
    }

    public String getTransactionId() {
        return (String) accessField(67707);
    }

    public void setTransactionId(String transactionId) {
        accessField(116950, transactionId);
    }

    public String getMti() {
        return (String) accessField(84940);
    }

    public void setMti(String mti) {
        accessField(41858, mti);
    }

    public void setTransactionMti(String transactionMti) {
        accessField(75097, transactionMti);
    }

    public String getTransactionMti() {
        return (String) accessField(61553);
    }

    /**
     * Exposes the raw id, so a caller can reach any case, including ones that store args[0].
     */
    public Object dispatch(int id, Object... args) {
        return accessField(id, args);
    }


}
