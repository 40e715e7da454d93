package com.syvivia.mobile.android.mtlib;

/** Stand-in for the card reader SDK's card-data reading side (no registry serves the SDK). */
public interface IMTCardData {
    String getMaskedTracks();

    String getTrack1();

    String getTrack2();

    String getTrack3();

    String getTrack1Masked();

    String getTrack2Masked();

    String getTrack3Masked();

    String getMagnePrint();

    String getMagnePrintStatus();

    String getDeviceSerial();

    String getSessionID();

    String getKSN();

    long getBatteryLevel();

    long getSwipeCount();

    String getFirmware();

    String getSyviViaDeviceSerial();

    String getDeviceName();

    String getResponseType();

    String getDeviceConfig(String key);

    String getTagValue(String tagName, String format);

    String getHashCode();

    String getCardExpDate();

    String getCardIIN();

    String getCardLast4();

    String getCardName();

    String getCardPAN();

    int getCardPANLength();

    String getCardServiceCode();

    long getCardDataCRC();

    String getCardStatus();

    int getDataFieldCount();

    String getEncryptionStatus();

    String getTrackDecodeStatus();

    String getCapMSR();

    String getCapTracks();

    String getCapMagStripeEncryption();

    String getCapMagnePrint();

    String getCapMagnePrintEncryption();

    String getCapMagneSafe20Encryption();

    String getTLVPayload();

    String getMessageID();

    boolean isQwantumCard();

    boolean isQwantumBuffer();

    boolean isCustomerMessage();

    String getMSRDUKPTKeySerialNumber();

    String getMSRDUKPTKeyInfo();

    String getMPDUKPTKeySerialNumber();

    String getMPDUKPTKeyInfo();

    String getTokenDUKPTKeySerialNumber();

    String getTokenDUKPTKeyInfo();

    String getQwantumStatus();

    String getQwantumToken();

    String getQwantumCardID();

    String getEncryptedQwantumDataBuffer();

    String getMACDUKPTKeyInfo();

    String getMACMessageLength();

    String getMAC();

    String getCustomerMessageCode();

    String getCustomerMessageText();

    void setConfiguration(String configuration);

    String getTLVVersion();
}
