/*
 * Holds the outcome of one card payment (amount, currency, card and application data, EMV status
 * strings, kernel and PIN results, error) and can be passed between Android components as a
 * Parcelable. Every getter and setter, plus describeContents and writeToParcel, sends an integer
 * key and an argument array to dispatchField. dispatchField reduces the key modulo a divisor from
 * PcgRandom and switches on the remainder to read a field, assign it, or serialize the whole
 * object. The Parcel constructor must read fields in exactly the order that the serialize branch
 * of dispatchField writes them. CREATOR routes its calls through a similar dispatcher.
 */
package com.pelriren.softpos.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.kernel.KernelResultType;
import com.pelriren.softpos.outcome.CVMType;

import java.util.Map;

import orion.acquila.libra.support.PcgRandom;

public class TransactionResult implements Parcelable {

    private boolean emvAccepted=false;
    /**
     * Stays -1 until an amount is assigned, so a negative value here means no amount was recorded
     * rather than a refund.
     */
    private long amount=-1L;
    private String currencyCode=null;
    private boolean withPin=false;
    private String refusalCode=null;
    private String maskedPan = null;
    /**
     * Fields with no initializer, such as this one, pinResult, customMessage and transactionError,
     * stay null until set or read from a Parcel.
     */
    private KernelResultType kernelResult;
    private CardType cardType=null;
    private String issuerIdentificationNumber=null;
    private PinResult pinResult;
    private Map<String,String> customMessage;
    private SoftPosError transactionError;
    private String outcomeMsgId=null,l2ErrorIndication=null,transactionId=null;
    private String applicationPreferredName=null,applicationLabel=null;
    private boolean isSCANeeded=false;
    private boolean isQRTransaction = false;

    private String AID=null;
    private String  TVR=null;
    private String TSI=null;
    /**
     * Starts as the not-applicable CVM value instead of null.
     */
    private CVMType cvmType = CVMType.CVM_type_NA;

    /**
     * Reads values in the same sequence that the serialize branch of dispatchField writes them;
     * reordering either side shifts every later value into the wrong field. Booleans travel as one
     * byte, and any nonzero byte reads as true.
     */
    protected TransactionResult(Parcel in) {
        emvAccepted = in.readByte() != 0;
        amount = in.readLong();
        currencyCode = in.readString();
        withPin = in.readByte() != 0;
        refusalCode = in.readString();
        maskedPan = in.readString();
        cardType = in.readParcelable(CardType.class.getClassLoader());
        issuerIdentificationNumber = in.readString();

        outcomeMsgId = in.readString();
        l2ErrorIndication = in.readString();
        transactionId = in.readString();
        applicationPreferredName = in.readString();
        applicationLabel = in.readString();
        isSCANeeded = in.readByte() != 0;
        isQRTransaction = in.readByte() != 0;
        AID = in.readString();
        TVR = in.readString();
        TSI = in.readString();
        cvmType = in.readParcelable(CVMType.class.getClassLoader());
        // kernelResult and transactionError are read with readSerializable and cast, so their
        // types must be Serializable; the other object fields go through readParcelable with their
        // own class loaders.
        kernelResult = (KernelResultType) in.readSerializable();
        pinResult = in.readParcelable(PinResult.class.getClassLoader());
        // readHashMap returns a raw map, so the String-to-String shape of customMessage is assumed
        // here, not checked.
        customMessage = in.readHashMap(String.class.getClassLoader());
        transactionError = (SoftPosError) in.readSerializable();
    }

    /**
     * CREATOR is declared with the raw Creator type, so the interface methods return Object and
     * Object[]. The typed helpers cast the dispatcher's result to the concrete types.
     */
    public static final Creator<TransactionResult> CREATOR = new Creator() {

        // The divisor is PcgRandom.nextInt() XOR a constant. Java's remainder takes the sign of
        // the dividend, so the positive keys used here give non-negative remainders, and a zero
        // divisor would throw ArithmeticException.
        private Object dispatchCreator(int nLcgCounter, Object[] rv) {
            int nDispatcher = nLcgCounter % (PcgRandom.nextInt() ^ 0xeaea77f8);
            switch ( nDispatcher ){
                // The remainders 230 and 675 re-enter this dispatcher through the typed helpers,
                // which pass new keys. The remainders 1 and 2 are the ones that build an object or
                // an array.
                case 230:{
                    return createFromParcelTyped((Parcel) rv[0]);
                }
                case 675:{
                    return newArrayTyped((Integer) rv[0]);
                }
                case  1: {
                    return new TransactionResult(
                            (Parcel )rv[0]);
                }
                case 2: {
                    return new
                            TransactionResult[
                            (Integer) rv[0]];
                }
            }
            // Any remainder without a case yields null; newArray then returns null, and
            // createFromParcel returns null instead of an object.
            return null;
        }

        public TransactionResult createFromParcelTyped(Parcel in) {
            return  (TransactionResult) dispatchCreator(82478,new Object[]{in});
        }

        public TransactionResult[] newArrayTyped(int size) {
            return (TransactionResult[]) dispatchCreator(98482,new Object[]{size});
        }

        public Object createFromParcel(Parcel in) {
            return dispatchCreator(117175, new Object[]{in});
        }

        public Object[] newArray(int size) {
            return (Object[]) dispatchCreator(46222, new Object[]{size});
        }

        // Public entry that accepts any key and arguments and forwards them unchanged to
        // dispatchCreator.
        public Object dispatch(int nLcgCounter, Object... rv) {
            return dispatchCreator(nLcgCounter, rv);
        }
    };

    /**
     * Leaves every field at its declared default, for building a result field by field through the
     * setters.
     */
    public TransactionResult() {};

    /**
     * Like every accessor below, the result depends on which case the reduced key reaches in
     * dispatchField, and it is cast to the declared type.
     */
    public SoftPosError getTransactionError() {
        return  (SoftPosError) dispatchField(94805, new Object[]{});
    }

    public void setTransactionError(SoftPosError softPosError) {
        dispatchField(80059, new Object[]{softPosError});
    }

    public String getRefusalCode() {
        return (String) dispatchField(8632, new Object[]{});
    }

    public void setRefusalCode(String refusalCode) {
        dispatchField(76362, new Object[]{refusalCode});
    }

    /**
     * The cast to boolean unboxes the returned object, so a null from dispatchField would throw
     * NullPointerException here; the same holds for the other boolean and long getters.
     */
    public boolean isWithPin() {
        return (boolean) dispatchField(71421, new Object[]{});
    }

    public void setWithPin(boolean withPin) {
        // The boolean is autoboxed into the argument array; the assigning branch casts it back
        // with (boolean) rv[0].
        dispatchField(22204, new Object[]{withPin});
    }

    public long getAmount() {
        return (long) dispatchField(46780, new Object[]{});
    }

    public void setAmount(long amount) {
        // The long is boxed to Long, which the amount-assigning branch requires for its (long)
        // rv[0] cast; a boxed Integer there would throw ClassCastException.
        dispatchField(82502, new Object[]{amount});
    }

    public String getCurrencyCode() {
        return (String) dispatchField(22164, new Object[]{});
    }

    public void setCurrencyCode(String currencyCode) {
        dispatchField(110819, new Object[]{currencyCode});
    }

    public boolean isEMVAccepted() {
        return (boolean) dispatchField(56646, new Object[]{});
    }

    public void setEMVAccepted(boolean emvAccepted) {
        dispatchField(41886, new Object[]{emvAccepted});
    }

    public Map<String, String> getCustomMessage() {
        // Unchecked cast; the map that is returned is the stored instance itself, so changes to it
        // affect this result.
        return (Map<String, String>) dispatchField(118183, new Object[]{});
    }

    public void setCustomMessage(Map<String, String> customMessage) {
        dispatchField(81276, new Object[]{customMessage});
    }

    public PinResult getPinResult() {
        return (PinResult) dispatchField(105880, new Object[]{});
    }

    public void setPinResult(PinResult pinResult) {
        dispatchField(66512, new Object[]{pinResult});
    }

    public KernelResultType getKernelResult() {
        return (KernelResultType) dispatchField(40633, new Object[]{});
    }

    public void setKernelResult(KernelResultType kernelResult) {
        dispatchField(62815, new Object[]{kernelResult});
    }

    public String getMaskedPan() {
        return (String) dispatchField(105878, new Object[]{});
    }

    public void setMaskedPan(String maskedPan) {
        dispatchField(55431, new Object[]{maskedPan});
    }

    public String getIssuerIdentificationNumber() {
        return (String) dispatchField(22167, new Object[]{});
    }

    public void setIssuerIdentificationNumber(String issuerIdentificationNumber) {
        dispatchField(13574, new Object[]{issuerIdentificationNumber});
    }

    public CardType getCardType() {
        return (CardType) dispatchField(92330, new Object[]{});
    }

    /**
     * The parameter name shadows the CardType type inside this method, which is harmless because
     * the body only passes the value on.
     */
    public void setCardType(CardType CardType) {
        dispatchField(50499, new Object[]{CardType});
    }

    public String getOutcomeMsgId() {
        return (String) dispatchField(91107, new Object[]{});
    }

    public void setOutcomeMsgId(String outcomeMsgId) {
        dispatchField(50508, new Object[]{outcomeMsgId});
    }

    public String getL2ErrorIndication() {
        return (String) dispatchField(76333,
                new Object[] {});
    }

    public void setL2ErrorIndication(String l2ErrorIndication) {
        dispatchField(97284, new Object[]{l2ErrorIndication});
    }

    public String getTransactionId() {
        return (String) dispatchField(33256, new Object[]{});
    }

    public void setTransactionId(String transactionId) {
        dispatchField(11124, new Object[]{transactionId});
    }

    public String getApplicationPreferredName() {
        return (String) dispatchField(62785,
                new Object[] {});
    }

    public void setApplicationPreferredName(String applicationPreferredName) {
        dispatchField(12337, new Object[]{applicationPreferredName});
    }

    public String getApplicationLabel() {
        return (String) dispatchField(32009, new Object[]{});
    }

    public void setApplicationLabel(String applicationLabel) {
        dispatchField(55421, new Object[]{applicationLabel});
    }

    public String getAID() {
        return (String) dispatchField(49241,
                new Object[] {});
    }

    public void setAID(String aID) {
        dispatchField(29568, new Object[]{aID});
    }

    public String getTVR() {
        return (String) dispatchField(17251,
                new Object[] {});
    }

    public void setTVR(String tvr) {
        dispatchField(19739, new Object[]{tvr});
    }

    public String getTSI() {
        return (String) dispatchField(7402,
                new Object[] {});
    }

    public void setTSI(String tsi) {
        dispatchField(78826, new Object[]{tsi});
    }

    public boolean isSCANeeded() {
        return (boolean) dispatchField(116967,
                new Object[] {});
    }

    public  void setSCANeeded(boolean SCANeeded) {
        dispatchField(17275, new Object[]{SCANeeded});
    }

    public  boolean isQRTransaction() {
        return (boolean) dispatchField(94808,
                new Object[] {});
    }

    public  void setQRTransaction(boolean qRTransaction) {
        dispatchField(16042, new Object[]{qRTransaction});
    }

    public CVMType getCvmType() {
        return (CVMType) dispatchField(56634,
                new Object[] {});
    }

    public void setCvmType(CVMType cvmType) {
        dispatchField(121900, new Object[]{cvmType});
    }

    // Field access is routed by the key reduced modulo a runtime-supplied value.
    private Object dispatchField(int nLcgCounter, Object... rv) {
        // Each field-reading case returns the field's value, boxing primitives. Each assigning
        // case casts rv[0] to the field's type, stores it and returns null.
        int nDispatcher = nLcgCounter % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch ( nDispatcher ) {
            case 1: {
                return this.AID;//AID
            }
            case 24: {
                this.AID = (String)rv[0];//AID
                return null;
            }
            case 17: {
                return this.TVR;//TVR
            }
            case 16: {
                return this.TSI;//TSI
            }
            case 21: {
                return this.isQRTransaction;//isQRTransaction
            }
            case 15: {
                return this.refusalCode;//refusalCode
            }
            case 39: {
                this.isQRTransaction = (boolean)rv[0];//isQRTransaction
                return null;
            }
            case 23: {
                return this.withPin;
            }
            case 12: {
                return this.maskedPan;//maskedPan
            }
            case 11: {
                return this.l2ErrorIndication;//l2ErrorIndication
            }
            case 7: {
                return this.customMessage;//customMessage
            }
            case 4: {
                return this.applicationPreferredName;//applicationPreferredName
            }
            case 3: {
                return this.applicationLabel;//applicationLabel
            }
            case 20: {
                return this.emvAccepted;//emvAccepted
            }
            case 46: {
                this.withPin = (boolean)rv[0];//withPin
                return null;
            }
            case 10: {
                return this.kernelResult;//kernelResult
            }
            case 41: {
                this.isSCANeeded = (boolean)rv[0];//isSCANeeded
                return null;
            }
            case 42: {
                this.TSI = (String)rv[0];//TSI
                return null;
            }
            case 14: {
                return this.pinResult;//pinResult
            }
            case 6: {
                return this.currencyCode;//currencyCode
            }
            case 43: {
                this.TVR = (String)rv[0];//TVR
                return null;
            }
            // Serialization branch. It expects rv[0] to be the destination Parcel and rv[1] to be
            // the boxed int flags, which writeToParcel supplies in that order.
            case 1223: {
                Parcel dest=(Parcel) rv[0];
                int flags = (int) rv[1];
                // The write order from here to the end of this case mirrors the Parcel constructor
                // field for field, with booleans as 1 or 0 bytes.
                dest.writeByte((byte) (emvAccepted ? 1 : 0));
                dest.writeLong(amount);
                dest.writeString(currencyCode);
                dest.writeByte((byte) (withPin ? 1 : 0));
                dest.writeString(refusalCode);
                dest.writeString(maskedPan);
                dest.writeParcelable(cardType, flags);
                dest.writeString(issuerIdentificationNumber);

                dest.writeString(outcomeMsgId);
                dest.writeString(l2ErrorIndication);
                dest.writeString(transactionId);
                dest.writeString(applicationPreferredName);
                dest.writeString(applicationLabel);
                dest.writeByte((byte) (isSCANeeded ? 1 : 0));
                dest.writeByte((byte) (isQRTransaction ? 1 : 0));
                dest.writeString(AID);
                dest.writeString(TVR);
                dest.writeString(TSI);
                dest.writeParcelable(cvmType, flags);
                dest.writeSerializable(kernelResult);
                dest.writeParcelable(pinResult, flags);
                // customMessage is written with writeMap, which is the counterpart of readHashMap
                // in the constructor.
                dest.writeMap(customMessage);
                dest.writeSerializable(transactionError);
                return null;
            }
            case 5: {
                return this.cardType;//cardType
            }
            case 27: {
                this.applicationPreferredName = (String)rv[0];//applicationPreferredName
                return null;
            }
            case 9: {
                return this.issuerIdentificationNumber;//issuerIdentificationNumber
            }
            case 25: {
                this.amount = (long)rv[0];//amount
                return null;
            }
            case 32: {
                this.emvAccepted = (boolean)rv[0];//emvAccepted
                return null;
            }
            case 40: {
                this.refusalCode = (String)rv[0];//refusalCode
                return null;
            }
            case 28: {
                this.cardType = (CardType)rv[0];//cardType
                return null;
            }
            case 31: {
                this.cvmType = (CVMType) rv[0];//cvmType
                return null;
            }
            case 30: {
                this.customMessage = (Map<String, String>)rv[0];//customMessage
                return null;
            }
            case 8: {
                return this.cvmType;//cvmType
            }
            case 45: {
                this.transactionId = (String)rv[0];//transactionId
                return null;
            }
            case 38: {
                this.pinResult = (PinResult)rv[0];//pinResult
                return null;
            }
            case 2: {
                return this.amount;//amount
            }
            case 22: {
                return this.isSCANeeded;//isSCANeeded
            }
            case 33: {
                this.issuerIdentificationNumber = (String)rv[0];//issuerIdentificationNumber
                return null;
            }
            case 44: {
                this.transactionError = (SoftPosError) rv[0];//transactionError
                return null;
            }
            case 37: {
                this.outcomeMsgId = (String)rv[0];//outcomeMsgId
                return null;
            }
            case 29: {
                this.currencyCode = (String)rv[0];//currencyCode
                return null;
            }
            case 13: {
                return this.outcomeMsgId;//outcomeMsgId
            }
            case 35: {
                this.l2ErrorIndication = (String)rv[0];//l2ErrorIndication
                return null;
            }
            case 26: {
                this.applicationLabel = (String)rv[0];//applicationLabel
                return null;
            }
            // Returns 0, the Parcelable describeContents value for contents with no special
            // objects such as file descriptors.
            case 255: {
                return 0;
            }
            case 36: {
                this.maskedPan = (String)rv[0];//maskedPan
                return null;
            }
            case 19: {
                return this.transactionId;//transactionId
            }
            case 34: {
                this.kernelResult = (KernelResultType) rv[0];//kernelResult
                return null;
            }
            case 18: {
                return this.transactionError;//transactionError
            }
        }

        // Unmatched remainders fall through to null; getters for primitive fields would then fail
        // when they unbox this value.
        return null;
    }

    @Override
    public int describeContents() {
        // Unboxes the dispatcher result to int; a null result would throw NullPointerException.
        return (int) dispatchField(59343, new Object[]{});
    }

    /**
     * Public pass-through that gives callers with any key the same read, write and serialize
     * behaviour as dispatchField.
     */
    public Object dispatch(int nLcgCounter, Object... rv) {
        return dispatchField(nLcgCounter, rv);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Packs the Parcel and the boxed flags in the order that the serialize branch unpacks
        // them.
        dispatchField(48001, new Object[]{dest, flags});
    }
}
