package com.fenterio.commerce;

import java.util.Date;
import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;

/**
 * Card data a reader read from a magnetic stripe (or a contactless card acting as one), with the
 * encrypted tracks and what the gateway needs to decrypt them.
 */
public class ECLMagStripeCardData {
    private ECLAccountType accountType;
    public ECLAccountType getAccountType() { return accountType; }
    private ECLCardType cardType;
    public ECLCardType getCardType() { return cardType; }
    private ECLCardEntryType source;
    public ECLCardEntryType getSource() { return source; }
    private Date expirationDate;
    public Date getExpirationDate() { return expirationDate; }
    private String encryptedTrack1Data;
    public String getEncryptedTrack1Data() { return encryptedTrack1Data; }
    private String encryptedTrack2Data;
    public String getEncryptedTrack2Data() { return encryptedTrack2Data; }
    private String ksn;
    public String getKsn() { return ksn; }
    private String firstName;
    public String getFirstName() { return firstName; }
    private String lastName;
    public String getLastName() { return lastName; }
    private String encryptedCombineTrack1Data;
    public String getEncryptedCombineTrack1Data() { return encryptedCombineTrack1Data; }
    // Unspecified until the reader says which format its track data has.
    private ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.UNSPECIFIED;
    public ECLTrackDataFormat getTrackDataFormat() { return trackDataFormat; }
    private ECLPosEntryCapability posEntryCapability;
    public ECLPosEntryCapability getPosEntryCapability() { return posEntryCapability; }
    private ECLPosEntryMode posEntryMode;
    public ECLPosEntryMode getPosEntryMode() { return posEntryMode; }
    private ECLCardReaderPin cardReaderPin;
    public ECLCardReaderPin getCardReaderPin() { return cardReaderPin; }
    private boolean fallback;
    public boolean getFallback() { return fallback; }
    private ECLCardEncryptionFormat cardEncryptionFormat;
    public void setCardEncryptionFormat(ECLCardEncryptionFormat eCLCardEncryptionFormat) { this.cardEncryptionFormat = eCLCardEncryptionFormat; }
    public void setTrackDataFormat(ECLTrackDataFormat eCLTrackDataFormat) { this.trackDataFormat = eCLTrackDataFormat; }
    public void setFallback(boolean fallback) { this.fallback = fallback; }
    public void setEncryptedCombineTrack1Data(String encryptedCombineTrack1Data) { this.encryptedCombineTrack1Data = encryptedCombineTrack1Data; }
    public void setEncryptedTrack1Data(String encryptedTrack1Data) { this.encryptedTrack1Data = encryptedTrack1Data; }
    public void setEncryptedTrack2Data(String encryptedTrack2Data) { this.encryptedTrack2Data = encryptedTrack2Data; }
    /** The expiry as the track holds it, YYMM; anything else leaves no expiry. */
    public void setExpirationDate(String yymm) {
        this.expirationDate = null;
        if (yymm != null && yymm.matches("\\d{4}")) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyMM");
            format.setLenient(false);
            try {
                this.expirationDate = format.parse(yymm);
            } catch (java.text.ParseException e) {
                this.expirationDate = null;
            }
        }
    }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setKsn(String ksn) { this.ksn = ksn; }
    private String maskedPan;
    public void setMaskedPan(String maskedPan) { this.maskedPan = maskedPan; }
    private String serviceCode;
    public void setServiceCode(String serviceCode) { this.serviceCode = serviceCode; }
    private String formatCode;
    public void setFormatCode(String formatCode) { this.formatCode = formatCode; }
    public void setAccountType(ECLAccountType eCLAccountType) { this.accountType = eCLAccountType; }
    public String getMaskedPan() { return maskedPan; }
    public void setCardType(ECLCardType eCLCardType) { this.cardType = eCLCardType; }
    public void setSource(ECLCardEntryType eCLCardEntryType) { this.source = eCLCardEntryType; }
    private ECLTriState cardPresent;

    /** Card data from a reader: how it was read, what the terminal can read, and whether the card was there. */
    public ECLMagStripeCardData(ECLCardEntryType source, ECLPosEntryCapability posEntryCapability, ECLPosEntryMode posEntryMode, ECLTriState cardPresent) {
        this.source = source;
        this.posEntryCapability = posEntryCapability;
        this.posEntryMode = posEntryMode;
        this.cardPresent = cardPresent;
    }

    public ECLTriState getCardPresent() {
        return cardPresent;
    }
    public void setCardReaderPin(ECLCardReaderPin eCLCardReaderPin) { this.cardReaderPin = eCLCardReaderPin; }
}
