/*
 * Collects the raw bytes of a card-reader message and turns them into named card fields. Bytes
 * come in whole through setData or in numbered chunks through handleData. Once a message is
 * complete, parseSMSRData cuts it out between the start and end markers, splits it on '|' and
 * picks a format from its first field. Each field getter switches on that format to choose an
 * array position and returns "" when the format has no such field. PAN, name, expiry and service
 * code are read from masked track 2 first, then from masked track 1; many other interface methods
 * return fixed empty or not-available values.
 */
package com.syvivia.mobile.android.mtlib;

import android.util.Log;

/**
 * Implements both the data-holder and the data-handler interface, so the object that receives the
 * device bytes is the same one callers query for fields; all parse state lives in the instance
 * fields below and is replaced on each new message.
 */
public class MTSCRASMSRCardData implements IMTCardData, IMTCardDataHandler {
    private static final String TAG = MTSCRASMSRCardData.class.getSimpleName();

    /**
     * FormatNA is the state after construction or clearData, and after a parse whose first field
     * matches none of the four codes; every field getter then returns "".
     */
    private enum FORMATCODE {
        FormatNA,  // N/A
        FormatM001, // M001 encrypted card data
        FormatQ001, // Q001 Qwantum token
        FormatQ002, // Q002 Qwantum encrypted data buffer
        FormatQ003, // Q003 customer message
    }

    /**
     * A null start marker makes findKey return 0, so by default the report is taken from the first
     * byte of the buffer.
     */
    private static final byte[] SOM_DEFAULT = null;
    /**
     * The default end marker is the single byte 0x0D, searched for as a byte sequence by findKey.
     */
    private static final byte[] EOM_DEFAULT = new byte[] {0x0D};
    private static final byte FS_DEFAULT = 0x7C;

    private static String FORMATCODE_M001 = "M001";
    private static String FORMATCODE_Q001 = "Q001";
    private static String FORMATCODE_Q002 = "Q002";
    private static String FORMATCODE_Q003 = "Q003";
    private static int FORMATCODE_INDEX = 0;

    /**
     * Positions in the '|'-split array for an M001 record; position 0 is always the format code
     * itself, so fields start at 1.
     */
    private static int M001_TRACK1_MASKED_DATA_INDEX = 1;
    private static int M001_TRACK2_MASKED_DATA_INDEX = 2;
    private static int M001_TRACK3_MASKED_DATA_INDEX = 3;
    private static int M001_TRACK1_ENCRYPTED_DATA_INDEX = 4;
    private static int M001_TRACK2_ENCRYPTED_DATA_INDEX = 5;
    private static int M001_TRACK3_ENCRYPTED_DATA_INDEX = 6;
    private static int M001_MP_STATUS = 7;
    private static int M001_ENCRYPTED_MP_DATA = 8;
    private static int M001_ENCRYPTED_SESSION_ID = 9;
    private static int M001_MSR_DUKPT_KEY_SERIAL_NUMBER = 10;
    private static int M001_MSR_DUKPT_KEY_INFO = 11;
    private static int M001_MP_DUKPT_KEY_SERIAL_NUMBER = 12;
    private static int M001_MP_DUKPT_KEY_INFO  = 13;
    private static int M001_DEVICE_SERIAL_NUMBER  = 14;
    private static int M001_MAC_DUKPT_KEY_INFO  = 15;
    private static int M001_MAC_MESSAGE_LENGTH  = 16;
    private static int M001_MAC = 17;

    /**
     * Q001 positions reuse the same numbers as M001 for different fields, so a getter must switch
     * on m_formatCode before choosing an index.
     */
    private static int Q001_TOKEN_DUKPT_KEY_SERIAL_NUMBER = 1;
    private static int Q001_TOKEN_DUKPT_KEY_INFO = 2;
    private static int Q001_QWANTUM_STATUS = 3;
    private static int Q001_QWANTUM_TOKEN = 4;
    private static int Q001_ENCRYPTED_SESSION_ID = 5;
    private static int Q001_QWANTUM_CARD_ID = 6;
    private static int Q001_DEVICE_SERIAL_NUMBER = 7;
    private static int Q001_MAC_DUKPT_KEY_INFO = 8;
    private static int Q001_MAC_MESSAGE_LENGTH = 9;
    private static int Q001_MAC = 10;

    /**
     * Q002 positions; the device serial, session ID and MAC fields sit at smaller indexes here
     * than in M001 or Q001.
     */
    private static int Q002_TOKEN_DUKPT_KEY_SERIAL_NUMBER = 1;
    private static int Q002_TOKEN_DUKPT_KEY_INFO = 2;
    private static int Q002_ENCRYPTED_SESSION_ID = 3;
    private static int Q002_ENCRYPTED_QWANTUM_DATA_BUFFER = 4;
    private static int Q002_DEVICE_SERIAL_NUMBER  = 5;
    private static int Q002_MAC_DUKPT_KEY_INFO  = 6;
    private static int Q002_MAC_MESSAGE_LENGTH  = 7;
    private static int Q002_MAC = 8;

    /**
     * Q003 carries only a message code and a text after the format code.
     */
    private static int Q003_CUSTOMER_MESSAGE_CODE = 1;
    private static int Q003_CUSTOMER_MESSAGE_TEXT = 2;

    private byte[] mSOM;
    private byte[] mEOM;
    private byte mFS;

    /**
     * Set to true by setData on every call and by handleData only once the declared total length
     * has arrived; cleared only by clearData.
     */
    private boolean m_smsrReady;

    /**
     * Holds the whole message, or in chunked mode the bytes gathered so far; parseSMSRData reads
     * it and getData hands it out as is.
     */
    private byte []     m_smsrData;
    private String      m_smsrString;
    /**
     * Raw first field of the last parse, kept even when it names no known format, so getMessageID
     * can return it.
     */
    private String      m_formatCodeString = "";
    private FORMATCODE  m_formatCode = FORMATCODE.FormatNA;
    /**
     * Null until a parse succeeds; getFieldValue relies on that to return "" before any data
     * arrives.
     */
    private String []   m_smsrArray;

    /**
     * Sets the defaults (no start marker, CR end marker, '|' separator) and the empty parse state,
     * so the getters return "" until data is supplied.
     */
    public MTSCRASMSRCardData() {
        setSOM(SOM_DEFAULT);
        setEOM(EOM_DEFAULT);
        setFS(FS_DEFAULT);
        clearData();
    }

    /**
     * Returns the index of the first place key occurs in data, -1 when data is null or empty or
     * the key is absent, and 0 when the key is null; a zero-length key also matches at 0.
     */
    private int findKey(byte[] data, byte[] key) {
        if (data == null || data.length <= 0) return -1;
        if (key == null) return 0;

        int dataLength = data.length;
        int keyLength = key.length;

        // The bound dataLength + 1 - keyLength keeps data[dataIdx + keyIdx] in range; a key longer
        // than the data makes the loop run zero times and yields -1.
        for (int dataIdx = 0; dataIdx < (dataLength + 1 - keyLength); dataIdx++) {
            boolean found = true;
            for (int keyIdx = 0; keyIdx < keyLength; keyIdx++) {
                if (data[dataIdx + keyIdx] != key[keyIdx]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return dataIdx;
            }
        }
        return -1;
    }

    @Override
    public void setSOM(byte[] SOM) {
        mSOM = SOM;
    }

    @Override
    public void setEOM(byte[] EOM) {
        mEOM = EOM;
    }

    @Override
    public void setFS(byte FS) {
        mFS = FS;
    }

    @Override
    public void clearData() {
        m_smsrData = null;
        m_smsrString = "";
        m_smsrArray = null;
        m_smsrReady = false;
        m_formatCodeString = "";
        m_formatCode = FORMATCODE.FormatNA;
    }

    @Override
    public boolean isDataReady() {
        return m_smsrReady;
    }

    /**
     * Needs m_smsrData to be set; it fills m_smsrString, m_smsrArray, m_formatCodeString and
     * m_formatCode, which all getters read.
     */
    protected void parseSMSRData() {
        if (m_smsrData == null) return;
        int smsrDataLength = m_smsrData.length;
        // Input under 3 bytes returns here, and the array and format from any earlier parse are
        // left as they were.
        if (smsrDataLength < 3) return;

        // find start and end of message
        int SOMIdx = findKey(m_smsrData, mSOM);
        int EOMIdx = findKey(m_smsrData, mEOM);
        // Markers are used only if both are found with the end after the start; with the default
        // null start marker SOMIdx is 0, so an end byte at index 0 fails this test and the whole
        // buffer is used.
        if (SOMIdx >= 0 && EOMIdx >= 0 && EOMIdx > SOMIdx) {
            int reportIdx = SOMIdx;
            if (mSOM != null) {
                reportIdx += mSOM.length;
            }
            int reportLength = EOMIdx - reportIdx;
            // For the bytes "M001|A|B" followed by 0x0D, SOMIdx is 0 and EOMIdx is 8, so reportIdx
            // is 0, reportLength is 8 and the string is "M001|A|B"; the bytes are decoded with the
            // platform default charset.
            m_smsrString = new String(m_smsrData, reportIdx, reportLength);
        } else {
            // Without a usable end marker the whole buffer, including any trailing bytes, becomes
            // the report string.
            m_smsrString = new String(m_smsrData, 0, smsrDataLength);
        }

        // parse string
        m_smsrArray = m_smsrString.split("\\|");
        // A string made only of '|' splits to an empty array, and this guard keeps it from being
        // indexed at position 0.
        if(m_smsrArray.length > 0) {
            m_formatCode = FORMATCODE.FormatNA;
            m_formatCodeString = m_smsrArray[FORMATCODE_INDEX];
            // Matching ignores case, so "m001" also selects FormatM001.
            if(m_formatCodeString.equalsIgnoreCase(FORMATCODE_M001)){
                m_formatCode = FORMATCODE.FormatM001;
            }
            else if(m_formatCodeString.equalsIgnoreCase(FORMATCODE_Q001)){
                m_formatCode = FORMATCODE.FormatQ001;
            }
            else if(m_formatCodeString.equalsIgnoreCase(FORMATCODE_Q002)){
                m_formatCode = FORMATCODE.FormatQ002;
            }
            else if(m_formatCodeString.equalsIgnoreCase(FORMATCODE_Q003)){
                m_formatCode = FORMATCODE.FormatQ003;
            }
        }
    }

    @Override
    public void setData(byte[] bytes) {
        m_smsrData = null;
        // The ready flag is raised even for null or empty input, which leaves m_smsrData null and
        // the earlier parse state untouched.
        m_smsrReady = true;
        if (bytes != null && bytes.length > 0) {
            int len = bytes.length;
            m_smsrData = new byte[len];
            // Copying means later changes to the caller's array do not reach the stored message.
            System.arraycopy(bytes, 0, m_smsrData, 0, len);
            parseSMSRData();
        }
    }

    @Override
    public void handleData(byte[] bytes) {
        int totalLength = 0;

        if (bytes != null && bytes.length > 0) {
            int dataLen = bytes.length;
            // payloadLen excludes the 7 header bytes, so a chunk of 7 bytes or fewer carries no
            // payload and fails the guard below.
            int payloadLen = dataLen - 7;
            int tagLen = bytes[0];
            // The declared length in bytes[0] must not exceed payload plus 6; a chunk that fails
            // this leaves totalLength at 0, so the completion check at the end does nothing.
            if (payloadLen > 0 && payloadLen + 6 >= tagLen) {
                // Big-endian 16-bit offset; only the low byte is masked to unsigned, the high byte
                // is used as a signed value.
                int offset = (bytes[1] << 8) + (bytes[2] & 0x000000FF);
                byte block = bytes[3];
                byte status = bytes[4];
                totalLength = (bytes[5] << 8) + (bytes[6] & 0x000000FF);

                Log.i(TAG, "** totalLength=" + totalLength);
                Log.i(TAG, "** offset=" + offset);
                Log.i(TAG, "** dataLen=" + dataLen);
                Log.i(TAG, "** payloadLen=" + payloadLen);

                // Offset 0 always starts a new buffer and discards any partial message gathered
                // before.
                if (offset == 0) {
                    //first block
                    m_smsrData = new byte[payloadLen];
                    System.arraycopy(bytes, 7, m_smsrData, 0, payloadLen);
                } else if (m_smsrData != null) {
                    // A chunk is appended only when its offset equals the bytes held so far; a
                    // gap, repeat or out-of-order chunk is ignored, and so is any nonzero offset
                    // before a first block.
                    if (offset == m_smsrData.length) {
                        //existing blocks
                        int smsrDataLength = m_smsrData.length;
                        int newLength = smsrDataLength + payloadLen;
                        byte[] newData = new byte[newLength];
                        System.arraycopy(m_smsrData, 0, newData, 0, smsrDataLength);
                        System.arraycopy(bytes, 7, newData, smsrDataLength, payloadLen);
                        m_smsrData = newData;
                        Log.i(TAG, "** smsrDataLength=" + m_smsrData.length);
                    }
                }

            }
        }

        // Uses the total from the current chunk; a buffer longer than the total is still parsed as
        // a whole, with the end marker deciding where the report stops.
        if (totalLength > 0 && m_smsrData != null && m_smsrData.length >= totalLength) {
            m_smsrReady = true;
            parseSMSRData();
        }
    }

    @Override
    public byte[] getData() {
        return m_smsrData;
    }

    @Override
    public void clearBuffers() {
        clearData();
    }

    @Override
    public void setDataThreshold(int threshold) {

    }

    /**
     * Returns "" when the index is past the end of the array; before any parse the array is null,
     * and the exception from reading its length is caught so the result is still "".
     */
    protected String getFieldValue(int fieldIndex) {
        String value = "";
        try{
            if(m_smsrArray.length > fieldIndex){
                value = m_smsrArray[fieldIndex];
            }
        }
        catch(Exception e){

        }
        return value;
    }

    @Override
    public String getMaskedTracks() {
        // The three masked tracks are joined with no separator; for any format other than M001 the
        // result is "".
        return getTrack1Masked() + getTrack2Masked() + getTrack3Masked();
    }

    /**
     * Track getters return the encrypted track fields (positions 4 to 6) only for M001; every
     * other format gives "".
     */
    @Override
    public String getTrack1() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_TRACK1_ENCRYPTED_DATA_INDEX);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getTrack2() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_TRACK2_ENCRYPTED_DATA_INDEX);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getTrack3() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_TRACK3_ENCRYPTED_DATA_INDEX);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getTrack1Masked() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_TRACK1_MASKED_DATA_INDEX);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getTrack2Masked() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_TRACK2_MASKED_DATA_INDEX);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getTrack3Masked() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_TRACK3_MASKED_DATA_INDEX);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getMagnePrint() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_ENCRYPTED_MP_DATA);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getMagnePrintStatus() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MP_STATUS);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getDeviceSerial() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_DEVICE_SERIAL_NUMBER);
                break;
            }
            case FormatQ001:
            {
                data = getFieldValue(Q001_DEVICE_SERIAL_NUMBER);
                break;
            }
            case FormatQ002:
            {
                data = getFieldValue(Q002_DEVICE_SERIAL_NUMBER);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getSessionID() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_ENCRYPTED_SESSION_ID);
                break;
            }
            case FormatQ001:
            {
                data = getFieldValue(Q001_ENCRYPTED_SESSION_ID);
                break;
            }
            case FormatQ002:
            {
                data = getFieldValue(Q002_ENCRYPTED_SESSION_ID);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getKSN() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MSR_DUKPT_KEY_SERIAL_NUMBER);
                break;
            }
        }
        return  data;
    }

    @Override
    public long getBatteryLevel() {
        return MTDeviceConstants.BATTERY_LEVEL_NA;
    }

    @Override
    public long getSwipeCount() {
        return MTDeviceConstants.SWIPE_COUNT_NA;
    }

    @Override
    public String getFirmware() {
        return "";
    }

    @Override
    public String getSyviViaDeviceSerial() {
        return "";
    }

    @Override
    public String getDeviceName() {
        return "";
    }

    @Override
    public String getResponseType() {
        return "";
    }

    @Override
    public String getDeviceConfig(String key) {
        return "";
    }

    @Override
    public String getTagValue(String tagName, String format) {
        return "";
    }

    @Override
    public String getHashCode() {
        return "";
    }

    @Override
    public String getCardExpDate() {
        String cardExpDate = "";
        String additionaInfo = getAdditionalInfo();
        // Additional info is either 7 characters or "", so this test passes only when a full
        // 7-character block was found.
        if (additionaInfo.length() > 6) {
            cardExpDate = additionaInfo.substring(0, 4);
        }
        return cardExpDate;
    }

    @Override
    public String getCardIIN() {
        String cardIIN = "";
        String cardPAN = getMaskedPAN();
        if (cardPAN.length() >= 6) {
            cardIIN = cardPAN.substring(0, 6);
        }
        return cardIIN;
    }

    @Override
    public String getCardLast4() {
        String cardLast4 = "";
        String cardPAN = getMaskedPAN();
        if (cardPAN.length() >= 4) {
            cardLast4 = cardPAN.substring(cardPAN.length() - 4);
        }
        return cardLast4;
    }

    @Override
    public String getCardName() {
        String cardName = "";
        cardName = getNameFromMaskedTrack1();
        return cardName;
    }

    @Override
    public String getCardPAN() {
        String cardPAN = "";
        cardPAN = getMaskedPAN();
        return cardPAN;
    }

    @Override
    public int getCardPANLength() {
        int cardPANLength = 0;
        String cardPAN = getMaskedPAN();
        if (cardPAN.length() >= 3) {
            cardPANLength = cardPAN.length();
        }
        return cardPANLength;
    }

    @Override
    public String getCardServiceCode() {
        String cardServiceCode = "";
        String additionaInfo = getAdditionalInfo();
        if (additionaInfo.length() > 6) {
            cardServiceCode = additionaInfo.substring(4);
        }
        return cardServiceCode;
    }

    @Override
    public long getCardDataCRC() {
        return 0;
    }

    @Override
    public String getCardStatus() {
        return "";
    }

    @Override
    public int getDataFieldCount() {
        return 0;
    }

    @Override
    public String getEncryptionStatus() {
        return "";
    }

    @Override
    public String getTrackDecodeStatus() {
        String trackDecodeStatus = "";
        try {
            String track1 = getTrack1();
            String track2 = getTrack2();
            String track3 = getTrack3();

            String track1DecodeStatus = "00";
            String track2DecodeStatus = "00";
            String track3DecodeStatus = "00";

            if(track1.equalsIgnoreCase("%E?"))
            {
                track1DecodeStatus = "01";
            }
            else if(track1.equalsIgnoreCase(""))
            {
                track1DecodeStatus = "00";
            }

            if(track2.equalsIgnoreCase(";E?"))
            {
                track2DecodeStatus = "01";
            }
            else if(track2.equalsIgnoreCase(""))
            {
                track2DecodeStatus = "00";
            }

            // Track 3 counts as "01" for either a '+' or a ';' start character before "E?".
            if(track3.equalsIgnoreCase("+E?") ||
               track3.equalsIgnoreCase(";E?") )
            {
                track3DecodeStatus = "01";
            }
            else if(track3.equalsIgnoreCase(""))
            {
                track3DecodeStatus = "00";
            }

            trackDecodeStatus = track1DecodeStatus + track2DecodeStatus + track3DecodeStatus;
        } catch (Exception e) {}

        return trackDecodeStatus;
    }

    @Override
    public String getCapMSR() {
        return "";
    }

    @Override
    public String getCapTracks() {
        return "";
    }

    @Override
    public String getCapMagStripeEncryption() {
        return "";
    }

    @Override
    public String getCapMagnePrint() {
        return "";
    }

    @Override
    public String getCapMagnePrintEncryption() {
        return "";
    }

    @Override
    public String getCapMagneSafe20Encryption() {
        return "";
    }

    /**
     * Track 2 is tried first; a result that is empty or only whitespace falls back to track 1.
     */
    private String getMaskedPAN() {
        String pan = "";
        pan = getPANFromMaskedTrack2();
        if (pan.trim().length() == 0) {
            pan = getPANFromMaskedTrack1();
        }
        return pan;
    }

    /**
     * Returns the text between the first and second '^' of masked track 1; with
     * "%B1234********5678^NAME^2512101?" that is "NAME", and with fewer than two '^' it is "".
     */
    private String getNameFromMaskedTrack1() {
        String nameFromMaskedTrack1 = "";
        try {
            String cardTrack1Masked = getTrack1Masked();
            int index1 = -1;
            int index2 = -1;
            if (cardTrack1Masked.length() > 0) {
                index1 = cardTrack1Masked.indexOf("^");
                if (index1 != -1) {
                    index2 = cardTrack1Masked.indexOf("^", index1 + 1);
                }
                if (index1 != -1 && index2 != -1) {
                    nameFromMaskedTrack1 = cardTrack1Masked.substring(index1 + 1, index2);
                }
            }
        } catch (Exception e) {}
        return nameFromMaskedTrack1;
    }

    /**
     * Reads the masked PAN from track 1 as the text between the '%' and the first '^'.
     */
    private String getPANFromMaskedTrack1() {
        String panFromMaskedTrack1 = "";
        try {
            String cardTrack1Masked = getTrack1Masked();
            int index1 = -1;
            int index2 = -1;
            if (cardTrack1Masked.length() > 0) {
                index1 = cardTrack1Masked.indexOf("%");
                index2 = cardTrack1Masked.indexOf("^");
                if (index1 != -1 && index2 != -1) {
                    // The start is index1 + 2, skipping the '%' and the character after it; in
                    // "%B1234********5678^NAME^2512101?" that gives substring(2, 18) =
                    // "1234********5678", and a '^' before that start throws, so the catch returns
                    // "".
                    panFromMaskedTrack1 = cardTrack1Masked.substring(index1 + 2, index2);
                }
            }
        } catch (Exception e) {}
        return panFromMaskedTrack1;
    }

    /**
     * Reads the masked PAN from track 2 as the text between the first ';' and the first '='; in
     * ";1234********5678=2512101?" that is substring(1, 17) = "1234********5678".
     */
    private String getPANFromMaskedTrack2() {
        String panFromMaskedTrack2 = "";
        try {
            String cardTrack2Masked = getTrack2Masked();
            int index1 = -1;
            int index2 = -1;
            if (cardTrack2Masked.length() > 0) {
                index1 = cardTrack2Masked.indexOf(";");
                index2 = cardTrack2Masked.indexOf("=");
                if (index1 != -1 && index2 != -1) {
                    panFromMaskedTrack2 = cardTrack2Masked.substring(index1 + 1, index2);
                }
            }
        } catch (Exception e) {}
        return panFromMaskedTrack2;
    }

    /**
     * Gives the 7 characters after the PAN block, from track 2 if it has them, otherwise from
     * track 1; both sources return either exactly 7 characters or "".
     */
    private String getAdditionalInfo() {
        String additionalInfo = "";
        additionalInfo = getAdditionalInfoFromMaskedTrack2();
        if (additionalInfo.trim().length() == 0) {
            additionalInfo = getAdditionalInfoFromMaskedTrack1();
        }
        return additionalInfo;
    }

    private String getAdditionalInfoFromMaskedTrack1() {
        String additionalInfoFromMaskedTrack1 = "";
        try {
            String cardTrack1Masked = getTrack1Masked();
            if (cardTrack1Masked.length() > 0) {
                // Split on '^'; for "%B1234********5678^NAME^2512101?" fields[2] is "2512101?",
                // whose first 7 characters are "2512101".
                String fields[] = cardTrack1Masked.split("\\^");
                if (fields != null) {
                    int fieldCount = fields.length;
                    if (fieldCount > 2) {
                        String fieldLast = fields[2];
                        // The 7 characters come from fields[2]; a fields[2] shorter than 7
                        // yields "".
                        if (fieldLast.length() >= 7) {
                            additionalInfoFromMaskedTrack1 = fields[2].substring(0, 7);
                        }
                    }
                }

            }
        } catch (Exception e) {}
        return additionalInfoFromMaskedTrack1;
    }

    /**
     * Takes the 7 characters right after the first '='.
     */
    private String getAdditionalInfoFromMaskedTrack2() {
        String additionalInfoFromMaskedTrack2 = "";
        try {
            String cardTrack2Masked = getTrack2Masked();
            int index1 = -1;
            if (cardTrack2Masked.length() > 0) {
                index1 = cardTrack2Masked.indexOf("=");
                if (index1 != -1) {
                    // With '=' at 17 in ";1234********5678=2512101?" this is substring(18, 25) =
                    // "2512101"; fewer than 7 characters after '=' throws, the catch returns "",
                    // and getAdditionalInfo then tries track 1.
                    additionalInfoFromMaskedTrack2 = cardTrack2Masked.substring(index1 + 1, index1 + 8);
                }
            }
        } catch (Exception e) {}
        return additionalInfoFromMaskedTrack2;
    }

    private String DFM_vFixCheckDigit(byte[] pbBuf, int uiBufLen, byte uiDigitIdx) {
        byte ucNum;
        byte ucSum;
        byte ucTemp;

        //--- Calculate check digit, and sum all numbers ---
        ucSum = 0;
        ucNum = (byte)(pbBuf[uiBufLen - 1] - '0');
        ucSum += ucNum;

        for (int uiNumIdx = uiBufLen - 2 ; uiNumIdx >= 0; ) {
            ucNum = (byte)((pbBuf[uiNumIdx] - '0') * 2);
            if (ucNum > 9) {
                ucNum -= 10;
                ucSum++;
            }
            ucSum += ucNum;
            uiNumIdx--;
            if (uiNumIdx >= 0) {
                ucSum += (pbBuf[uiNumIdx] - '0');
                uiNumIdx--;
            }
        }
        ucSum %= 10;
        //--- Get check digit ---
        ucTemp = 0;
        if (ucSum != 0) {
            ucTemp = (byte)(10 - ucSum);
            if ( ((uiBufLen - 1) - uiDigitIdx) % 2 > 0) {
                if(ucTemp % 2 > 0) {
                    ucTemp = (byte)((ucTemp + 9) / 2);
                } else {
                    ucTemp = (byte)(ucTemp / 2);
                }
            }
        }
        if (ucTemp != 0) {
            pbBuf[uiDigitIdx] = (byte)(ucTemp + '0');
        }
        return MTParser.getTextString(pbBuf, 0, pbBuf.length);
    }

    @Override
    public String getTLVPayload() {
        return MTPayloadBuilder.buildTLVPayload(this);
    }

    @Override
    public String getMessageID() {
        return m_formatCodeString;
    }

    @Override
    public boolean isQwantumCard() {
        boolean result = false;
        if (m_formatCode == FORMATCODE.FormatQ001)
        {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isQwantumBuffer() {
        boolean result = false;
        if (m_formatCode == FORMATCODE.FormatQ002)
        {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isCustomerMessage() {
        boolean result = false;
        if (m_formatCode == FORMATCODE.FormatQ003)
        {
            result = true;
        }
        return result;
    }

    @Override
    public String getMSRDUKPTKeySerialNumber() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MSR_DUKPT_KEY_SERIAL_NUMBER);
                break;
            }
        }
        return data;
    }

    @Override
    public String getMSRDUKPTKeyInfo() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MSR_DUKPT_KEY_INFO);
                break;
            }
        }
        return data;
    }

    @Override
    public String getMPDUKPTKeySerialNumber() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MP_DUKPT_KEY_SERIAL_NUMBER);
                break;
            }
        }
        return data;
    }

    @Override
    public String getMPDUKPTKeyInfo() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MP_DUKPT_KEY_INFO);
                break;
            }
        }
        return data;
    }

    @Override
    public String getTokenDUKPTKeySerialNumber() {
        String data = "";
        switch(m_formatCode){
            case FormatQ001:
            {
                data = getFieldValue(Q001_TOKEN_DUKPT_KEY_SERIAL_NUMBER);
                break;
            }
            case FormatQ002:
            {
                data = getFieldValue(Q002_TOKEN_DUKPT_KEY_SERIAL_NUMBER);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getTokenDUKPTKeyInfo() {
        String data = "";
        switch(m_formatCode){
            case FormatQ001:
            {
                data = getFieldValue(Q001_TOKEN_DUKPT_KEY_INFO);
                break;
            }
            case FormatQ002:
            {
                data = getFieldValue(Q002_TOKEN_DUKPT_KEY_INFO);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getQwantumStatus() {
        String data = "";
        switch(m_formatCode){
            case FormatQ001:
            {
                data = getFieldValue(Q001_QWANTUM_STATUS);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getQwantumToken() {
        String data = "";
        switch(m_formatCode){
            case FormatQ001:
            {
                data = getFieldValue(Q001_QWANTUM_TOKEN);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getQwantumCardID() {
        String data = "";
        switch(m_formatCode){
            case FormatQ001:
            {
                data = getFieldValue(Q001_QWANTUM_CARD_ID);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getEncryptedQwantumDataBuffer() {
        String data = "";
        switch(m_formatCode){
            case FormatQ002:
            {
                data = getFieldValue(Q002_ENCRYPTED_QWANTUM_DATA_BUFFER);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getMACDUKPTKeyInfo() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MAC_DUKPT_KEY_INFO);
                break;
            }
            case FormatQ001:
            {
                data = getFieldValue(Q001_MAC_DUKPT_KEY_INFO);
                break;
            }
            case FormatQ002:
            {
                data = getFieldValue(Q002_MAC_DUKPT_KEY_INFO);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getMACMessageLength() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MAC_MESSAGE_LENGTH);
                break;
            }
            case FormatQ001:
            {
                data = getFieldValue(Q001_MAC_MESSAGE_LENGTH);
                break;
            }
            case FormatQ002:
            {
                data = getFieldValue(Q002_MAC_MESSAGE_LENGTH);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getMAC() {
        String data = "";
        switch(m_formatCode){
            case FormatM001:
            {
                data = getFieldValue(M001_MAC);
                break;
            }
            case FormatQ001:
            {
                data = getFieldValue(Q001_MAC);
                break;
            }
            case FormatQ002:
            {
                data = getFieldValue(Q002_MAC);
                break;
            }
        }
        return  data;
    }

    @Override
    public String getCustomerMessageCode() {
        String data = "";
        switch(m_formatCode){
            case FormatQ003:
            {
                data = getFieldValue(Q003_CUSTOMER_MESSAGE_CODE);
                break;
            }
        }
        return data;
    }

    @Override
    public String getCustomerMessageText() {
        String data = "";
        switch(m_formatCode){
            case FormatQ003:
            {
                data = getFieldValue(Q003_CUSTOMER_MESSAGE_TEXT);
                break;
            }
        }
        return  data;
    }

    @Override
    public void setConfiguration(String configuration) {

    }

    @Override
    public String getTLVVersion() {
        return "";
    }
}
