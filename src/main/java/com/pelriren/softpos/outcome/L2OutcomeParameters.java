/*
 * Holds the parameters attached to an L2Outcome as a Moshi JSON model. They include card
 * interface, CVM and start types, online response data, data and discretionary records with their
 * lengths, two UI requests, and receipt, restart and removal values. Every accessor passes a fixed
 * code to the private accessField switch. Cases 1 to 16 read a field and cases 17 to 32 write one,
 * chosen by the code's remainder against a divisor computed on each call.
 */
package com.pelriren.softpos.outcome;

import com.squareup.moshi.Json;

import orion.acquila.libra.support.SeedProvider;

public class L2OutcomeParameters {

    // Picks the field accessor from the seed modulo a runtime-derived divisor.
    private Object accessField(int seed, Object... args) {
        // SeedProvider.nextInt() runs on every access; since every code used here is positive and
        // Java's % keeps the dividend's sign, the selected case is never negative.
        switch (seed % (SeedProvider.nextInt() ^ 0xEAEA77F8)) {
            case 1:
                return this.cardInterface;
            case 2:
                return this.cvmType;
            case 3:
                return this.dataRecord;
            case 4:
                // The length fields and removal are boxed here and unboxed by their getters; a
                // getter that lands on a reference case throws ClassCastException instead.
                return Integer.valueOf(this.dataRecordLength);
            case 5:
                return this.discretionaryData;
            case 6:
                return Integer.valueOf(this.discretionaryDataLength);
            case 7:
                return this.fieldOff;
            case 8:
                return this.onlineResponse;
            case 9:
                return Integer.valueOf(this.onlineResponseLength);
            case 10:
                return this.onlineResponseType;
            case 11:
                return Integer.valueOf(this.removal);
            case 12:
                return this.startType;
            case 13:
                return this.uiRequestOnOutCome;
            case 14:
                return this.uiRequestOnRestart;
            case 15:
                // receipt and restart are the only boolean fields and are boxed for the Object
                // return.
                return Boolean.valueOf(this.receipt);
            case 16:
                return Boolean.valueOf(this.restart);
            case 17:
                // Setter cases cast args[0] to the field's type; a value of another type passed
                // through dispatch throws ClassCastException and leaves the field unchanged.
                this.cardInterface = (CardInterface) args[0];
                return null;
            case 18:
                this.cvmType = (CVMType) args[0];
                return null;
            case 19:
                this.dataRecord = (String) args[0];
                return null;
            case 20:
                // Each length is stored on its own: setting dataRecord does not change
                // dataRecordLength, so callers must keep each pair in step themselves.
                this.dataRecordLength = ((Integer) args[0]).intValue();
                return null;
            case 21:
                this.discretionaryData = (String) args[0];
                return null;
            case 22:
                this.discretionaryDataLength = ((Integer) args[0]).intValue();
                return null;
            case 23:
                this.fieldOff = (String) args[0];
                return null;
            case 24:
                this.onlineResponse = (String) args[0];
                return null;
            case 25:
                this.onlineResponseLength = ((Integer) args[0]).intValue();
                return null;
            case 26:
                this.onlineResponseType = (OnlineResponseType) args[0];
                return null;
            case 27:
                this.receipt = ((Boolean) args[0]).booleanValue();
                return null;
            case 28:
                this.removal = ((Integer) args[0]).intValue();
                return null;
            case 29:
                this.restart = ((Boolean) args[0]).booleanValue();
                return null;
            case 30:
                this.startType = (StartType) args[0];
                return null;
            case 31:
                this.uiRequestOnOutCome = (UIRequest) args[0];
                return null;
            case 32:
                this.uiRequestOnRestart = (UIRequest) args[0];
                return null;
            default:
                return null;
        }
    }

    @Json(name = "cardInterface")
    private CardInterface cardInterface;
    @Json(name = "cvmType")
    private CVMType cvmType;
    @Json(name = "dataRecord")
    private String dataRecord;
    @Json(name = "dataRecordLength")
    private int dataRecordLength;
    @Json(name = "discretionaryData")
    private String discretionaryData;
    @Json(name = "discretionaryDataLength")
    private int discretionaryDataLength;
    @Json(name = "fieldOff")
    private String fieldOff;
    @Json(name = "onlineResponse")
    private String onlineResponse;
    @Json(name = "onlineResponseLength")
    private int onlineResponseLength;
    @Json(name = "onlineResponseType")
    private OnlineResponseType onlineResponseType;
    @Json(name = "receipt")
    private boolean receipt;
    @Json(name = "removal")
    private int removal;
    @Json(name = "restart")
    private boolean restart;
    @Json(name = "startType")
    private StartType startType;
    /**
     * The two UIRequest objects are separate, one for the outcome and one for a restart; neither
     * is created here, so each getter may return null.
     */
    @Json(name = "uiRequestOnOutCome")
    private UIRequest uiRequestOnOutCome;
    @Json(name = "uiRequestOnRestart")
    private UIRequest uiRequestOnRestart;

    /**
     * Exposes accessField as it is, so a caller must pass a code whose remainder picks the
     * intended case, with args matching that case's cast.
     */
    public Object dispatch(int seed, Object... args) {
        return accessField(seed, args);
    }

    public CVMType getCvmType() {
        return (CVMType) accessField(114485);
    }

    public void setCvmType(CVMType cvmType) {
        accessField(91112, cvmType);
    }

    public boolean isRestart() {
        // Unboxes the restart flag; it throws if the switch returns null or a non-Boolean.
        return ((Boolean) accessField(112037)).booleanValue();
    }

    public void setRestart(boolean restart) {
        accessField(116974, Boolean.valueOf(restart));
    }

    public StartType getStartType() {
        return (StartType) accessField(62793);
    }

    public void setStartType(StartType startType) {
        accessField(67735, startType);
    }

    public UIRequest getUiRequestOnOutCome() {
        return (UIRequest) accessField(3706);
    }

    public void setUiRequestOnOutCome(UIRequest uiRequestOnOutCome) {
        accessField(118207, uiRequestOnOutCome);
    }

    public String getDataRecord() {
        return (String) accessField(75094);
    }

    public void setDataRecord(String dataRecord) {
        accessField(82496, dataRecord);
    }

    public int getDataRecordLength() {
        // Returns the record length only when the switch lands on case 4; any other case makes the
        // unboxing throw.
        return ((Integer) accessField(29548)).intValue();
    }

    public void setDataRecordLength(int dataRecordLength) {
        accessField(22178, Integer.valueOf(dataRecordLength));
    }

    public String getDiscretionaryData() {
        return (String) accessField(36935);
    }

    public void setDiscretionaryData(String discretionaryData) {
        accessField(105887, discretionaryData);
    }

    public int getDiscretionaryDataLength() {
        return ((Integer) accessField(72635)).intValue();
    }

    public void setDiscretionaryDataLength(int discretionaryDataLength) {
        accessField(65265, Integer.valueOf(discretionaryDataLength));
    }

    public String getFieldOff() {
        return (String) accessField(82484);
    }

    public void setFieldOff(String fieldOff) {
        accessField(77576, fieldOff);
    }

    public CardInterface getCardInterface() {
        return (CardInterface) accessField(2463);
    }

    public void setCardInterface(CardInterface cardInterface) {
        accessField(22175, cardInterface);
    }

    public UIRequest getUiRequestOnRestart() {
        return (UIRequest) accessField(44330);
    }

    public void setUiRequestOnRestart(UIRequest uiRequestOnRestart) {
        accessField(33269, uiRequestOnRestart);
    }

    public String getOnlineResponse() {
        return (String) accessField(67713);
    }

    public void setOnlineResponse(String onlineResponse) {
        accessField(30799, onlineResponse);
    }

    public int getOnlineResponseLength() {
        return ((Integer) accessField(64021)).intValue();
    }

    public void setOnlineResponseLength(int onlineResponseLength) {
        accessField(6180, Integer.valueOf(onlineResponseLength));
    }

    public OnlineResponseType getOnlineResponseType() {
        // Returns null until an online response type has been set, since the field has no default.
        return (OnlineResponseType) accessField(61560);
    }

    public void setOnlineResponseType(OnlineResponseType onlineResponseType) {
        accessField(88658, onlineResponseType);
    }

    public boolean isReceipt() {
        return ((Boolean) accessField(76337)).booleanValue();
    }

    public void setReceipt(boolean receipt) {
        accessField(71425, Boolean.valueOf(receipt));
    }

    public int getRemoval() {
        // removal is a plain int, so this returns 0 until a value is set.
        return ((Integer) accessField(72640)).intValue();
    }

    public void setRemoval(int removal) {
        accessField(70195, Integer.valueOf(removal));
    }


}
