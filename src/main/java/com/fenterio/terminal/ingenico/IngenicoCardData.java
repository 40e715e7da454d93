/*
 * Serializable mutable holder for one card read: the entry source, raw and encrypted track data,
 * parsed cardholder fields, and encryption details such as the key serial number and format. The
 * constructor sets the source to UNKNOWN, encrypted and fallback to false, and the format to
 * generic TDES; every other field starts null. The fallback and trackDataSet flags only ever move
 * to true. A package-level helper, splitOnChar, splits a string on one literal character.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;

import java.io.Serializable;

public class IngenicoCardData implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -7834638675904743964L;

    private IngenicoCardSource cardSource;

    private String track1;
    private String track2;
    private String track1Encrypted;
    private String track2Encrypted;

    private String pan;
    private String cardholderName;
    private String cardholderFirstName;
    private String cardholderLastName;
    private String expirationDate;
    private String emvKeyDate;

    private String trackAllEncrypted;
    private String encryptionKsn;
    private boolean encrypted;
    private boolean fallback;
    private ECLCardEncryptionFormat cardEncryptionFormat;
    
    private String formatCode;
    private String serviceCode;
    /**
     * Set only by setTrackAllEncrypted and never cleared.
     */
    private boolean trackDataSet;

    public IngenicoCardData() {
    	this.cardSource = IngenicoCardSource.UNKNOWN;
    	this.encrypted = false;
    	this.fallback = false;
    	this.cardEncryptionFormat = ECLCardEncryptionFormat.INGENICO_GENERIC_TDES;
    }
    
    public boolean isEncrypted() {
        return encrypted;
    }
    
    public void setEncrypted(boolean value) {
    	this.encrypted = value;
    }
    
    public boolean isFallback() {
    	return fallback;
    }
    
    /**
     * Takes no argument and offers no way to clear the flag.
     */
    public void setFallback() {
    	this.fallback = true;
    }

    public IngenicoCardSource getCardSource() {
        return cardSource;
    }

    public void setCardSource(IngenicoCardSource cardSource) {
        this.cardSource = cardSource;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(final String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(final String track2) {
        this.track2 = track2;
    }

    public String getTrack1encrypted() {
        return track1Encrypted;
    }

    public void setTrack1encrypted(final String track1Encrypted) {
        this.track1Encrypted = track1Encrypted;
    }

    public String getTrack2encrypted() {
        return track2Encrypted;
    }

    public void setTrack2encrypted(final String track2Encrypted) {
        this.track2Encrypted = track2Encrypted;
    }

    public String getTrackAllEncrypted() {
        return trackAllEncrypted;
    }
    
    public boolean isTrackDataSet() {
    	return this.trackDataSet;
    }

    /**
     * The flag is set even for a null or empty value, so isTrackDataSet reports that this setter
     * ran, not that data is present.
     */
    public void setTrackAllEncrypted(final String trackAllEncrypted) {
    	this.trackDataSet = true;
        this.trackAllEncrypted = trackAllEncrypted;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(final String pan) {
        this.pan = pan;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(final String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	public String getCardholderFirstName() {
        return cardholderFirstName;
    }

    public void setCardholderFirstName(String cardholderFirstName) {
		this.cardholderFirstName = cardholderFirstName;
	}

	public String getCardholderLastName() {
        return cardholderLastName;
    }

    public void setCardholderLastName(String cardholderLastName) {
		this.cardholderLastName = cardholderLastName;
	}

	public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(final String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getEncryptionKsn() {
        return encryptionKsn;
    }

    public void setEncryptionKsn(final String encryptionKsn) {
        this.encryptionKsn = encryptionKsn;
    }

    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
    }
    
    public String getFormatCode() {
    	return formatCode;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(final String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

	public ECLCardEncryptionFormat getCardEncryptionFormat() {
		return cardEncryptionFormat;
	}

	public void setCardEncryptionFormat(ECLCardEncryptionFormat cardEncryptionFormat) {
		this.cardEncryptionFormat = cardEncryptionFormat;
	}

    /**
     * Unlike String.split, this treats the separator literally, not as a regex, and keeps every
     * empty field, trailing ones included. For example, "A^B^^" split on '^' counts 3 separators
     * and returns ["A", "B", "", ""]. An empty input returns one empty string, and null throws
     * NullPointerException.
     */
    static String[] splitOnChar(String splitString, char separator) {
        int sepCount = 0;
        for (int i=0; i<splitString.length(); i++) {
            if (splitString.charAt(i) == separator) {
                sepCount++;
            }
        }
        // The first pass counted separators, so sepCount+1 buffers hold exactly every field, and
        // the index below never overruns.
        StringBuffer[] splits = new StringBuffer[sepCount+1];
        for (int i=0; i<splits.length; i++) {
            splits[i] = new StringBuffer();
        }
        int splitIndex = 0;
        for (int i=0; i<splitString.length(); i++) {
            char c = splitString.charAt(i);
            if (c == separator) {
                // A separator only advances to the next buffer, so two adjacent separators leave
                // an empty field between them.
                splitIndex++;
                continue;
            }
            splits[splitIndex].append(c);
        }
        String[] ret = new String[splits.length];
        for (int i=0; i<splits.length; i++) {
            ret[i] = splits[i].toString();
        }
        return ret;
    }
}
