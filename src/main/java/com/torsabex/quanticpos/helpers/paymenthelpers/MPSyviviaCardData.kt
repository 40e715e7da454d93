/*
 * Plain mutable record of a single card read. Numeric fields default to 0, text fields to empty
 * strings and entryMethod to "swipe". MPSyviviaManager builds a fresh instance for each EMV result
 * and stores the hex TLV payload and the EMV entry method in it. It then fills cardName,
 * cardLast4, cardExpDate and cardTypeName from parsed tags and hands the record on to the
 * completion block.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

class MPSyviviaCardData {
    var batteryLevel: Int = 0
    var swipeCount: Int = 0
    var cardType: Int = 0
    var magnePrintLength: Int = 0
    var cardPANLength: Int = 0
    var cardIIN: String = ""
    var cardExpDate: String = ""
    var deviceSerialNumberSyviVia: String = ""
    var cardServiceCode: String = ""
    var devicePartNumber: String = ""

    var cardData: String = ""
    var cardLast4: String = ""

    var cardName: String = ""
    var cardLastName: String = ""
    var cardMiddleName: String = ""
    var cardFirstName: String = ""
    var cardExpDateMonth: String = ""
    var cardExpDateYear: String = ""
    var cardPAN: String = ""
    var maskedPAN: String = ""

    var deviceSerialNumber: String = ""
    var encrypedSessionID: String = ""
    var deviceKSN: String = ""
    var deviceFirmware: String = ""
    var deviceName: String = ""
    var deviceCaps: String = ""
    var deviceStatus: String = ""
    var tlvVersion: String = ""
    var capMSR: String = ""
    var capTracks: String = ""
    var capMagStripeEncryption: String = ""
    var maskedTracks: String = ""
    /**
     * On the manager's EMV paths this receives the whole hex-encoded TLV payload rather than the
     * data of a single track.
     */
    var encryptedTrack1: String = ""
    var encryptedTrack2: String = ""
    var encryptedTrack3: String = ""
    var encryptionStatus: String = ""
    var maskedTrack1: String = ""
    var maskedTrack2: String = ""
    var maskedTrack3: String = ""
    var trackDecodeStatus: String = ""
    var encryptedMagneprint: String = ""
    var magneprintStatus: String = ""
    var cardStatus: String = ""
    var additionalInfoTrack1: String = ""
    var additionalInfoTrack2: String = ""
    var responseType: String = ""
    var firmware: String = ""
    var tagValue: String = ""
    var responseData: String = ""
    var track1DecodeStatus: String = ""
    var track2DecodeStatus: String = ""
    var track3DecodeStatus: String = ""
    /**
     * The default stands for a swipe; the manager's EMV paths overwrite it with
     * MPSyviviaEntryMethod.EMV.rawValue.
     */
    var entryMethod: String = "swipe"
    var cardTypeName: String = ""
    var encryptionType: String = ""
    var arqc: String = ""
}
