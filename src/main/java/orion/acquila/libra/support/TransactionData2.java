/*
 * Parcelable holder for a transaction's merchant id, STAN, terminal id, date and time, with Moshi
 * JSON key mapping. Getters, setters, describeContents and writeToParcel pass a fixed code to one
 * dispatch method. Dispatch picks a field read, a field write, a parcel write or the constant 0 by
 * the code's remainder modulo a PcgRandom-derived value. Fields are written to the parcel as
 * terminalId, merchantId, stan, transactionDate, transactionTime, and the Parcel constructor reads
 * them back in the same order.
 */
package orion.acquila.libra.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class TransactionData2 implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<TransactionData2> CREATOR = new TransactionData2Creator();

    @Json(name = "merchantId")
    private String merchantId = null;

    @Json(name = "stan")
    private String stan = null;

    @Json(name = "terminalId")
    private String terminalId = null;

    @Json(name = "transactionDate")
    private String transactionDate = null;

    @Json(name = "transactionTime")
    private String transactionTime = null;

    private Object dispatch(int code, Object... args) {
        // Remainders 1 to 5 read a field and 6 to 10 assign args[0] as a String. 1223 writes all
        // five fields to args[0] cast to Parcel, 255 returns 0, and any other remainder returns
        // null.
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {
                return merchantId;
            }
            case 2: {
                return stan;
            }
            case 3: {
                return terminalId;
            }
            case 4: {
                return transactionDate;
            }
            case 5: {
                return transactionTime;
            }
            case 6: {
                merchantId = (String) args[0];
                return null;
            }
            case 7: {
                stan = (String) args[0];
                return null;
            }
            case 8: {
                terminalId = (String) args[0];
                return null;
            }
            case 9: {
                transactionDate = (String) args[0];
                return null;
            }
            case 10: {
                transactionTime = (String) args[0];
                return null;
            }
            case 1223: {
                // The write order must match the Parcel constructor, or fields come back swapped.
                Parcel parcel = (Parcel) args[0];
                parcel.writeString(terminalId);
                parcel.writeString(merchantId);
                parcel.writeString(stan);
                parcel.writeString(transactionDate);
                parcel.writeString(transactionTime);
                return null;
            }
            case 255: {
                return 0;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Parameters start with terminalId, matching the parcel order rather than the field
     * declaration order.
     */
    public TransactionData2(String terminalId, String merchantId, String stan, String transactionDate, String transactionTime) {
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.stan = stan;
        this.transactionDate = transactionDate;
        this.transactionTime = transactionTime;
    }

    public TransactionData2() {
    }

    protected TransactionData2(Parcel parcel) {
        this.terminalId = parcel.readString();
        this.merchantId = parcel.readString();
        this.stan = parcel.readString();
        this.transactionDate = parcel.readString();
        this.transactionTime = parcel.readString();
    }

    public void setTransactionTime(String transactionTime) {
        dispatch(55405, transactionTime);
    }

    public String getTransactionDate() {
        return (String) dispatch(19700);
    }

    public void setTransactionDate(String transactionDate) {
        dispatch(102182, transactionDate);
    }

    public String getTerminalId() {
        return (String) dispatch(93559);
    }

    public void setStan(String stan) {
        dispatch(115721, stan);
    }

    @Override
    public int describeContents() {
        // A null from dispatch would throw NullPointerException when unboxed to int.
        return (Integer) dispatch(99966);
    }

    public String getStan() {
        return (String) dispatch(29546);
    }

    public void setMerchantId(String merchantId) {
        dispatch(30781, merchantId);
    }

    public Object invoke(int i, Object... objArr) {
        return dispatch(i, objArr);
    }

    public String getTransactionTime() {
        return (String) dispatch(97254);
    }

    public void setTerminalId(String terminalId) {
        dispatch(77561, terminalId);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is passed too, and case 1223 ignores it.
        dispatch(83700, parcel, i);
    }

    public String getMerchantId() {
        return (String) dispatch(22159);
    }


}
