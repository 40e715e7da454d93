/*
 * Holds one card range record whose eight string fields Moshi fills from the JSON keys named in
 * the @Json annotations. Each getter and setter calls fieldAccess with its own fixed code. The
 * remainder of that code, divided by a value derived from SeedSource.randomInt(), picks which
 * field is read or written. The mapping therefore holds only while that value matches what the
 * codes expect. dispatch lets outside callers run the same switch with any code, and the static
 * copyBytes helper goes through copyBytesImpl in the same way.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class CardRangeConfig {

    public static void copyBytes(byte[] dest, byte[] src, int count) {
        // The copy runs only when 112039 leaves remainder 18 against the SeedSource-derived
        // divisor; otherwise dest is left unchanged.
        copyBytesImpl(112039, dest, src, count);
    }

    @Json(name = "KernelId")
    private String kernelId;
    @Json(name = "BINLow")
    private String rangeLow;
    @Json(name = "BINHigh")
    private String binHigh;
    @Json(name = "PANLength")
    private String panLength;
    @Json(name = "CardIssTabID")
    private String cardIssTabId;
    @Json(name = "CardTabID")
    private String cardTabId;
    @Json(name = "CardFlag1")
    private String cardFlag1;
    @Json(name = "CardFlag2")
    private String cardFlag2;

    /**
     * Cases 1 to 8 return a field, cases 9 to 16 store args[0] into a field, and any other
     * remainder does nothing; stores and unmatched codes return null. A store with an empty args
     * array throws ArrayIndexOutOfBoundsException, a non-String argument throws
     * ClassCastException, and a zero divisor throws ArithmeticException.
     */
    private Object fieldAccess(int opCode, Object... args) {
        switch (opCode % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 1: return this.binHigh;
            case 2: return this.cardFlag1;
            case 3: return this.cardFlag2;
            case 4: return this.cardIssTabId;
            case 5: return this.cardTabId;
            case 6: return this.kernelId;
            case 7: return this.panLength;
            case 8: return this.rangeLow;
            case 9: this.binHigh = ((String) args[0]); break;
            case 10: this.cardFlag1 = ((String) args[0]); break;
            case 11: this.cardFlag2 = ((String) args[0]); break;
            case 12: this.cardIssTabId = ((String) args[0]); break;
            case 13: this.cardTabId = ((String) args[0]); break;
            case 14: this.kernelId = ((String) args[0]); break;
            case 15: this.panLength = ((String) args[0]); break;
            case 16: this.rangeLow = ((String) args[0]); break;
        }
        return null;
    }

    public void setBinHigh(String binHigh) {
        this.fieldAccess(77562, binHigh);
    }

    public String getCardFlag2() {
        // The cast also accepts null, so an unmatched code yields null rather than an error.
        return (String) this.fieldAccess(72632);
    }

    public String getRangeLow() {
        return (String) this.fieldAccess(119415);
    }

    public String getCardTabId() {
        return (String) this.fieldAccess(93561);
    }

    public String getCardFlag1() {
        return (String) this.fieldAccess(96020);
    }

    public void setRangeLow(String rangeLow) {
        this.fieldAccess(39408, rangeLow);
    }

    public String getPanLength() {
        return (String) this.fieldAccess(78791);
    }

    public void setPanLength(String panLength) {
        this.fieldAccess(87416, panLength);
    }

    public void setCardFlag1(String cardFlag1) {
        this.fieldAccess(39402, cardFlag1);
    }

    public String getKernelId() {
        return (String) this.fieldAccess(94793);
    }

    public String getBinHigh() {
        return (String) this.fieldAccess(97250);
    }

    public void setCardTabId(String cardTabId) {
        this.fieldAccess(102186, cardTabId);
    }

    public String getCardIssTabId() {
        return (String) this.fieldAccess(48013);
    }

    public Object dispatch(int id, Object... args) {
        return this.fieldAccess(id, args);
    }

    public void setKernelId(String kernelId) {
        this.fieldAccess(48023, kernelId);
    }

    public void setCardIssTabId(String cardIssTabId) {
        this.fieldAccess(115726, cardIssTabId);
    }

    public void setCardFlag2(String cardFlag2) {
        this.fieldAccess(4935, cardFlag2);
    }

    public static Object copyBytesImpl(int opCode, Object... args) {
        if (opCode % (SeedSource.randomInt() ^ 0xeaea77f8) == 18) {
            byte[] d = (byte[]) args[0];
            byte[] s = (byte[]) args[1];
            int count = ((Integer) args[2]).intValue();
            // The step (i | 1) + (i & 1) always equals i + 1: for i = 4 it gives 5 + 0, and for i
            // = 5 it gives 5 + 1. Bytes 0 to count - 1 are therefore copied in order. A count of 0
            // or less copies nothing, and a count beyond either array's length throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < count; i = (i | 1) + (i & 1)) {
                d[i] = s[i];
            }
        }
        return null;
    }


}
