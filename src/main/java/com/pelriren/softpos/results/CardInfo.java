/*
 * Holds what was read from a card: masked PAN, issuer identification number, preferred name and
 * label of the application, card type and AID. Every getter and setter passes a fixed id to one
 * private dispatcher, and the remainder of that id selects which field is read or written.
 * invokeFieldAccess exposes the same dispatcher to other code. The constructor starts every string
 * field as "" and the card type as CardType.None, so no field starts out null.
 */
package com.pelriren.softpos.results;

import com.pelriren.softpos.constants.CardType;

import orion.acquila.libra.support.PcgRandom;

public class CardInfo {

    private String maskedPan;
    private String issuerIdentificationNumber;
    private String applicationPreferredName;
    private String applicationLabel;
    private CardType cardType;
    private String AID;

    // Reads or writes a field, chosen by the remainder of the id.
    private Object fieldAccess(int id, Object... args) {
        // The divisor is worked out on each call from PcgRandom.dispatchKey() XOR a constant.
        // Remainders 1–6 return a field. Remainders 7–12 cast args[0] to that field's type and
        // store it, so a wrong argument type throws ClassCastException. Any other remainder does
        // nothing and returns null.
        switch (id % (PcgRandom.dispatchKey() ^ 0xeaea77f8)) {
            case 1:
                return this.AID;
            case 2:
                return this.applicationLabel;
            case 3:
                return this.applicationPreferredName;
            case 4:
                return this.cardType;
            case 5:
                return this.issuerIdentificationNumber;
            case 6:
                return this.maskedPan;
            case 7:
                this.AID = (String) args[0];
                return null;
            case 8:
                this.applicationLabel = (String) args[0];
                return null;
            case 9:
                this.applicationPreferredName = (String) args[0];
                return null;
            case 10:
                this.cardType = (CardType) args[0];
                return null;
            case 11:
                this.issuerIdentificationNumber = (String) args[0];
                return null;
            case 12:
                this.maskedPan = (String) args[0];
                return null;
            default:
                return null;
        }
    }

    /**
     * Hands the id and arguments to the dispatcher unchanged, so callers can read or write fields
     * by id instead of through the accessors.
     */
    public Object invokeFieldAccess(int id, Object... args) {
        return fieldAccess(id, args);
    }

    public CardInfo() {
        this.maskedPan = "";
        this.issuerIdentificationNumber = "";
        this.applicationPreferredName = "";
        this.applicationLabel = "";
        this.cardType = CardType.None;
        this.AID = "";
    }

    public String getMaskedPan() {
        // The dispatcher's result is cast to String. A remainder outside the handled cases gives
        // null rather than the field.
        return (String) fieldAccess(110796);
    }

    public void setMaskedPan(String maskedPan) {
        // A write case returns null, and setters discard it.
        fieldAccess(110802, maskedPan);
    }

    public String getIssuerIdentificationNumber() {
        return (String) fieldAccess(33242);
    }

    public void setIssuerIdentificationNumber(String issuerIdentificationNumber) {
        fieldAccess(78795, issuerIdentificationNumber);
    }

    public String getApplicationPreferredName() {
        return (String) fieldAccess(41857);
    }

    public void setApplicationPreferredName(String applicationPreferredName) {
        fieldAccess(83717, applicationPreferredName);
    }

    public String getApplicationLabel() {
        return (String) fieldAccess(107099);
    }

    public void setApplicationLabel(String applicationLabel) {
        fieldAccess(92333, applicationLabel);
    }

    public CardType getCardType() {
        return (CardType) fieldAccess(70171);
    }

    public void setCardType(CardType cardType) {
        fieldAccess(4934, cardType);
    }

    public String getAID() {
        return (String) fieldAccess(18466);
    }

    public void setAID(String AID) {
        fieldAccess(49247, AID);
    }


}
