/*
 * Builds request objects from data the terminal has reported. The card-based authorization request
 * is assembled from P50 request parameters and IngenicoVariables. The EMV authorization request,
 * confirmation and preparation objects are built from TLV data read by a TlvResponseBuilder. The
 * card-data steps follow CardDataReader but use the plain variable getters and take the KSN from
 * the mag-swipe info field. Each call reads parameter and TLV values at the moment it runs.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.util.CardUtils;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.ingenico.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RbaRequestMapper {

    private final static Logger logger = LoggerFactory.getLogger(RbaRequestMapper.class);

    /**
     * The shared helper from IngenicoConfigurationHolder, used here only for the EMV key date.
     */
    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();
    /**
     * One builder per mapper; the three EMV methods use it to read their TLV data.
     */
    private final TlvResponseBuilder tlvMapper = new TlvResponseBuilder();

    /**
     * Fills the transaction fields and a complete IngenicoCardData; unlike CardDataReader there is
     * no card-source check, so name and tracks are read on every call.
     */
    public IngenicoAuthorizationRequest buildAuthorizationRequest(IngenicoRbaWrapper wrapper) {
        final String TAG_LOG = "[INGENICO]";
        IngenicoAuthorizationRequest request = new IngenicoAuthorizationRequest();
        request.setAccountDataSource(RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_ACC_DATA_SOURCE));
        request.setTransactionCode(RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_TRANSACTION_CODE));
        request.setTransactionAmount(RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_TRANSACTION_AMOUNT));
        String pinPadSerialNumber = RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_PIN_PAD_SERIAL_NUM);
        logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - P50_REQ_PIN_PAD_SERIAL_NUM: " + pinPadSerialNumber);
        request.setDeviceSerialNumber(pinPadSerialNumber);
        request.setPosTransactionNumber(RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_POS_TRANSACTION_NUM));

        IngenicoCardData cardData = new IngenicoCardData();
        String encryptionTypeCode = IngenicoVariables.getEncryptionTypeCode(wrapper);
        IngenicoCardDataEncryptionType encryptionType = IngenicoCardDataEncryptionType.getEncryptionTypeById(encryptionTypeCode);
        // Same rule as card reads: NONE and UNKNOWN both mean unencrypted, and that gates the KSN
        // extraction below.
        boolean isEncrypted = !(encryptionType == IngenicoCardDataEncryptionType.NONE || encryptionType == IngenicoCardDataEncryptionType.UNKNOWN);
        cardData.setEncrypted(isEncrypted);
        logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - Encryption Type: " + encryptionTypeCode);

        cardData.setPan(IngenicoVariables.getPan(wrapper));
        cardData.setExpirationDate(IngenicoVariables.getExpirationDate(wrapper));
        cardData.setFormatCode(IngenicoVariables.getPaymentType(wrapper));
        cardData.setServiceCode(IngenicoVariables.getServiceCode(wrapper));
        cardData.setTrack1(IngenicoVariables.getTrack1Data(wrapper));
        cardData.setTrack2(IngenicoVariables.getTrack2Data(wrapper));

        String cardholderName = IngenicoVariables.getAccountName(wrapper);
        cardData.setCardholderName(cardholderName);
        // Indexes parts 0 and 1 of the split; a null part leaves the matching name field unset.
        String[] cardholderNames = CardUtils.splitCardholderName(cardholderName);
        String firstName = cardholderNames[0];
        if (firstName != null) {
            cardData.setCardholderFirstName(firstName);
        }
        String lastName = cardholderNames[1];
        if (lastName != null) {
            cardData.setCardholderLastName(lastName);
        }

        if (isEncrypted) {
            // The mag-swipe info field holds both the KSN and the encrypted tracks, and each is
            // extracted from the same string.
            String magSwipeInfo = RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_MAG_SWIPE_INFO);
            logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - P50_REQ_MAG_SWIPE_INFO: " + magSwipeInfo);
            String encryptionKsn = CardUtils.extractKsn(magSwipeInfo);
            logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - P50_REQ_MAG_SWIPE_INFO - KSN: " + encryptionKsn);
            cardData.setEncryptionKsn(encryptionKsn);
            String trackAllEncrypted = CardUtils.extractEncryptedTracks(magSwipeInfo);
            logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - P50_REQ_MAG_SWIPE_INFO - Encrypted Tracks: " + trackAllEncrypted);
            cardData.setTrackAllEncrypted(trackAllEncrypted);
        }

        String emvKeyDate = configurationHelper.getEmvKeyDate(wrapper);
        logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - EMV Key Date: " + emvKeyDate);
        cardData.setEmvKeyDate(emvKeyDate);

        request.setCardData(cardData);
        // The encryption counter is only logged and is never copied into the request.
        logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - P50_REQ_PIN_ENCRYPTION_COUNTER: " + RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_PIN_ENCRYPTION_COUNTER));
        // The PIN block itself is kept out of the log
        String pinEncryptedBlock = RbaOperation.getStringParam(PARAMETER_ID.P50_REQ_PIN_ENCRYPTED_BLOCK);
        // The block value is not stored in the request either; only whether it was non-null is
        // recorded in the log.
        logger.debug(TAG_LOG + " " + "onIngenicoAuthRequest - P50_REQ_PIN_ENCRYPTED_BLOCK present: " + (pinEncryptedBlock != null));

        return request;
    }

    /**
     * Creates the EMV authorization request from the TLV data.
     */
    public IngenicoEmvAuthorizationRequest buildEmvAuthorizationRequest(IngenicoRbaWrapper wrapper, IngenicoTransactionType transactionType) {
        // The caller supplies the transaction type, while the language is taken from the TLV data
        // read next.
        IngenicoEmvAuthorizationRequest emvAuthorizationRequest = new IngenicoEmvAuthorizationRequest(transactionType);
        IngenicoTlvData tlvData = tlvMapper.readAuthorizationRequest(wrapper);
        emvAuthorizationRequest.setTlvData(tlvData);
        // Read from the same TLV object just set, so the language and the TLV data come from one
        // read.
        emvAuthorizationRequest.setTransactionLanguage(tlvData.getTransactionLanguage());
        return emvAuthorizationRequest;
    }

    public IngenicoEmvAuthorizationConfirmation buildEmvAuthorizationConfirmation(IngenicoRbaWrapper wrapper) {
        // The transaction type, confirmation response code and error code are all parsed from
        // non-EMV tags in this single TLV read, each looked up by tag id and converted by its
        // enum's lookup.
        IngenicoTlvData tlvData = tlvMapper.readAuthorizationConfirmation(wrapper);
        IngenicoEmvTransactionType transactionType =
                IngenicoEmvTransactionType.getTransactionTypeById(tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.TRANSACTION_TYPE_NON_EMV.getTagId()));
        IngenicoConfirmationResponseCode responseCode =
                IngenicoConfirmationResponseCode.getByCode(tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId()));
        IngenicoEmvErrorResponseCode errorResponseCode =
                IngenicoEmvErrorResponseCode.getFromCode(tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ERROR_RESPONSE_CODE.getTagId()));
        return new IngenicoEmvAuthorizationConfirmation(transactionType, responseCode, errorResponseCode, tlvData);
    }

    public IngenicoEmvTransactionPreparation buildEmvTransactionPreparation(IngenicoRbaWrapper wrapper) {
        IngenicoEmvTransactionPreparation preparation = new IngenicoEmvTransactionPreparation();
        // Only the TLV data is set; the mapper adds nothing else to the preparation object.
        IngenicoTlvData tlvData = tlvMapper.readPreparationResponse(wrapper);
        preparation.setTlvData(tlvData);
        return preparation;
    }
}
