/*
 * Builds an IngenicoCardData record for a completed card read, pulling values from the terminal
 * through IngenicoVariables, RbaOperation response parameters and the shared configuration helper.
 * For contact and proximity chip sources it sets only the source and the EMV key date. For every
 * other source it also reads the encryption type, PAN, expiry, format and service codes and both
 * tracks, plus the cardholder name unless the source is manual entry. When the data is encrypted,
 * the track 3 field is split into a KSN and the encrypted tracks.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.util.CardUtils;
import com.ingenico.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardDataReader {

    private final static Logger logger = LoggerFactory.getLogger(CardDataReader.class);
    /**
     * Taken from the process-wide holder, so every reader uses the same
     * IngenicoConfigurationHelper instance.
     */
    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();

    public IngenicoCardData readCardData(IngenicoRbaWrapper wrapper, IngenicoCardSource cardSource) {
        final String TAG_LOG = "[INGENICO]";

        IngenicoCardData cardData = new IngenicoCardData();
        cardData.setCardSource(cardSource);
        logger.debug(TAG_LOG + " " + "onIngenicoCardReadDataAvailable - card source: " + cardSource.name());

        // Chip reads skip this whole block, so their track, PAN and name fields stay unset in the
        // returned object.
        if (cardSource != IngenicoCardSource.CHIP_CONTACT && cardSource != IngenicoCardSource.CHIP_PROXIMITY) {
            String encryptionTypeCode = IngenicoVariables.getEncryptionTypeCodeOnDemand(wrapper);
            IngenicoCardDataEncryptionType encryptionType = IngenicoCardDataEncryptionType.getEncryptionTypeById(encryptionTypeCode);
            // NONE and UNKNOWN both count as unencrypted, so a code that maps to UNKNOWN also
            // skips the KSN extraction below.
            boolean isEncrypted = !(encryptionType == IngenicoCardDataEncryptionType.NONE || encryptionType == IngenicoCardDataEncryptionType.UNKNOWN);
            cardData.setEncrypted(isEncrypted);
            logger.debug(TAG_LOG + " " + "getCardDataForCardReadRequest - " + "Encryption Type: " + encryptionTypeCode);

            cardData.setPan(IngenicoVariables.getPanOnDemand(wrapper));
            cardData.setExpirationDate(IngenicoVariables.getExpirationDateOnDemand(wrapper));
            cardData.setFormatCode(IngenicoVariables.getPaymentType(wrapper));
            cardData.setServiceCode(IngenicoVariables.getServiceCodeOnDemand(wrapper));
            // The tracks come straight from the card-read response parameters, not from the
            // on-demand variable getters used for the other fields.
            cardData.setTrack1(RbaOperation.getStringParam(PARAMETER_ID.P23_RES_TRACK1));
            cardData.setTrack2(RbaOperation.getStringParam(PARAMETER_ID.P23_RES_TRACK2));

            // Manual entry skips the name lookup, so its name fields stay unset.
            if (cardSource != IngenicoCardSource.MANUAL_ENTRY) {
                String cardholderName = IngenicoVariables.getAccountNameOnDemand(wrapper);
                cardData.setCardholderName(cardholderName);
                // The split result is indexed at 0 and 1, so it must hold at least two elements; a
                // null part leaves that name setter uncalled.
                String[] cardholderNames = CardUtils.splitCardholderName(cardholderName);
                String firstName = cardholderNames[0];
                if (firstName != null)
                    cardData.setCardholderFirstName(firstName);

                String lastName = cardholderNames[1];
                if (lastName != null)
                    cardData.setCardholderLastName(lastName);
            }

            if (isEncrypted) {
                // One track 3 field carries both the KSN and the encrypted tracks, and CardUtils
                // extracts each from the same string.
                String track3KsnField = RbaOperation.getStringParam(PARAMETER_ID.P23_RES_TRACK3);
                logger.debug(TAG_LOG + " " + "getCardDataForCardReadRequest - P23_RES_TRACK3: " + track3KsnField);
                String encryptionKsn = CardUtils.extractKsn(track3KsnField);
                logger.debug(TAG_LOG + " " + "getCardDataForCardReadRequest - P23_RES_TRACK3 - KSN: " + encryptionKsn);
                cardData.setEncryptionKsn(encryptionKsn);
                String trackAllEncrypted = CardUtils.extractEncryptedTracks(track3KsnField);
                logger.debug(TAG_LOG + " " + "getCardDataForCardReadRequest - P23_RES_TRACK3 - Encrypted Tracks: " + trackAllEncrypted);
                cardData.setTrackAllEncrypted(trackAllEncrypted);
            }
        }

        // Runs for every card source, chip reads included.
        String emvKeyDate = configurationHelper.getEmvKeyDate(wrapper);
        logger.debug(TAG_LOG + " " + "getCardDataForCardReadRequest - EMV Key Date: " + emvKeyDate);
        cardData.setEmvKeyDate(emvKeyDate);

        return cardData;
    }
}
