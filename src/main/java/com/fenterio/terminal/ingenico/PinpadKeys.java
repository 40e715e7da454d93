/*
 * Reads the tags that the RBA SDK holds for an EMV message into an IngenicoTlvData, splitting
 * Ingenico-specific tags from standard EMV tags by ID. Each public reader then replaces raw
 * sensitive values (the encrypted track tag and EMV tag 99) with separate KSN, track and PIN-block
 * fields, and stamps the configured EMV key date. mergeTlvData combines the results of successive
 * messages into a new object in which later values win.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.util.CardUtils;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.TextUtils;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinpadKeys {
    private static final Logger LOG = LoggerFactory.getLogger(PinpadKeys.class);
    /**
     * Turns the decoded tag 99 text into a KSN and PIN data pair.
     */
    private final IngenicoPinDataBuilder pinBlockDecryptor;
    /**
     * Taken once from the holder at construction; it supplies the EMV key date set on every
     * result.
     */
    private final IngenicoConfigurationHelper configHelper;

    public PinpadKeys() {
        this.pinBlockDecryptor = new IngenicoPinDataBuilder();
        this.configHelper = IngenicoConfigurationHolder.getConfigurationHelper();
    }

    /**
     * Runs the same three steps as the other two readers, differing only in message ID: read the
     * tags, decode the sensitive ones, then set the key date.
     */
    public IngenicoTlvData readPreparationResponse(final IngenicoRbaWrapper rbaWrapper) {
        IngenicoTlvData ingenicoTlvData = readTags(MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE);
        decodeSensitiveTags(rbaWrapper, ingenicoTlvData);

        String keyDate = configHelper.getEmvKeyDate(rbaWrapper);
        ingenicoTlvData.setEmvKeyDate(keyDate);

        return ingenicoTlvData;
    }

    public IngenicoTlvData readAuthorizationRequest(final IngenicoRbaWrapper rbaWrapper) {
        IngenicoTlvData ingenicoTlvData = readTags(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST);
        decodeSensitiveTags(rbaWrapper, ingenicoTlvData);

        String keyDate = configHelper.getEmvKeyDate(rbaWrapper);
        ingenicoTlvData.setEmvKeyDate(keyDate);

        return ingenicoTlvData;
    }

    public IngenicoTlvData readAuthorizationConfirmation(final IngenicoRbaWrapper rbaWrapper) {
        IngenicoTlvData ingenicoTlvData = readTags(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION);
        decodeSensitiveTags(rbaWrapper, ingenicoTlvData);

        String keyDate = configHelper.getEmvKeyDate(rbaWrapper);
        ingenicoTlvData.setEmvKeyDate(keyDate);

        return ingenicoTlvData;
    }

    /**
     * Pulls tags one at a time until getTagParam returns zero or less; each value arrives as bytes
     * in the buffer and is stored as a hex string.
     */
    private IngenicoTlvData readTags(final MESSAGE_ID emvMessageId) {
        IngenicoTlvData ingenicoTlvData = new IngenicoTlvData();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int tagId = RbaOperation.getTagParam(emvMessageId, buffer);
        // The tag ID is masked to 16 bits and rendered by Integer.toHexString in lowercase with no
        // leading zeros. For example, 0x9F02 becomes "9f02" and 0x99 becomes "99", the key later
        // checked for the PIN block.
        while (tagId > 0) {
            // Keep everything in hex format, limited to the lower 16 bits of the tag ID.
            String tagIdString = Integer.toHexString(tagId & 0xFFFF);

            String value = HexDataUtil.byteArrayToHexString(buffer.toByteArray());
            if (IngenicoNonEmvTag.isKnownTagId(tagIdString)) {
                ingenicoTlvData.putNonEmvTagValue(tagIdString, value);
                LOG.debug("EMV MessageID [{}] Ingenico TLV Tag [{}]", emvMessageId.name(), tagIdString);
            } else {
                ingenicoTlvData.putEmvTagValue(tagIdString, value);
                LOG.debug("EMV MessageID [{}] Standard TLV Tag [{}]", emvMessageId.name(), tagIdString);
            }

            // A fresh buffer per tag keeps one tag's bytes from being prefixed to the next value.
            buffer = new ByteArrayOutputStream();
            tagId = RbaOperation.getTagParam(emvMessageId, buffer);
        }

        // Runs once the loop ends, whether or not any tag was read.
        RbaOperation.resetTagParam(emvMessageId, -1);

        return ingenicoTlvData;
    }

    /**
     * Both sensitive tags are decoded from hex back to bytes and read as UTF-8 text before being
     * parsed.
     */
    private void decodeSensitiveTags(final IngenicoRbaWrapper wrapper, final IngenicoTlvData ingTlvData) {
        // Non EMV Tag with card KSN and Track data
        if (ingTlvData.getNonEmvTags().contains(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId())) {
            String ksnTrackDataTag = ingTlvData.getNonEmvTagValue(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId());
            byte[] bytes = HexDataUtil.hexStringToByteArray(ksnTrackDataTag);
            String ksnTrackDataString = new String(bytes, TextUtils.UTF8_CHARSET);
            // The track tag itself stays in the non-EMV map alongside the extracted KSN and
            // encrypted track.
            ingTlvData.setEncryptionKsn(CardUtils.extractKsn(ksnTrackDataString));
            ingTlvData.setTrackAllEncrypted(CardUtils.extractEncryptedTrack(ksnTrackDataString));
        }

        // EMV Tag 99 with PIN-block
        if (ingTlvData.getEmvTags().contains("99")) {
            String encryptedPinBlockTag = ingTlvData.getEmvTagValue("99");
            // A blank tag 99 is left in the map untouched.
            if (encryptedPinBlockTag != null && !encryptedPinBlockTag.trim().isEmpty()) {
                byte[] bytes = HexDataUtil.hexStringToByteArray(encryptedPinBlockTag);
                String encryptedPinBlockString = new String(bytes, TextUtils.UTF8_CHARSET);

                IngenicoPinData pinData = pinBlockDecryptor.parsePinData(wrapper, encryptedPinBlockString);
                ingTlvData.setEncryptedPinBlockKsn(pinData.getKsn());
                ingTlvData.setEncryptedPinBlock(pinData.getPinData());
                // Tag 99 is removed only after its KSN and PIN data are stored, so callers find
                // the PIN block in those fields instead of in tag 99.
                ingTlvData.removeEmvTagValue("99");
            }
        }
    }

    /**
     * Builds a new object and adds nothing to either input. A null input is skipped, so two nulls
     * give an empty result. A tag in newTags overwrites the same ID: allTags 9f02="0100" merged
     * with newTags 9f02="0200" gives "0200". A debug line is logged only when the two values
     * differ ignoring case.
     */
    public IngenicoTlvData mergeTlvData(final IngenicoTlvData allTags, final IngenicoTlvData newTags) {
        IngenicoTlvData result = new IngenicoTlvData();

        // add all the allTags first
        if (allTags != null) {
            for (final String tagId : allTags.getEmvTags()) {
                result.putEmvTagValue(tagId, allTags.getEmvTagValue(tagId));
            }
            for (final String tagId : allTags.getNonEmvTags()) {
                result.putNonEmvTagValue(tagId, allTags.getNonEmvTagValue(tagId));
            }
        }

        // then add the new tags, overriding values from allTags
        if (newTags != null) {
            for (final String tagId : newTags.getEmvTags()) {
                if (result.getEmvTags().contains(tagId)) {
                    String existingValue = result.getEmvTagValue(tagId);
                    String newValue = newTags.getEmvTagValue(tagId);
                    if (!existingValue.equalsIgnoreCase(newValue)) {
                        LOG.debug("TLV Merge will overwrite value of tag [" + tagId + "]");
                    }
                }

                result.putEmvTagValue(tagId, newTags.getEmvTagValue(tagId));
            }
            for (final String tagId : newTags.getNonEmvTags()) {
                if (result.getNonEmvTags().contains(tagId.toUpperCase())) {
                    String existingValue = result.getNonEmvTagValue(tagId);
                    String newValue = newTags.getNonEmvTagValue(tagId);
                    if (!existingValue.equalsIgnoreCase(newValue)) {
                        LOG.debug("TLV Merge will overwrite value of tag [" + tagId + "]");
                    }
                }

                result.putNonEmvTagValue(tagId, newTags.getNonEmvTagValue(tagId));
            }
        }

        return result;
    }
}
