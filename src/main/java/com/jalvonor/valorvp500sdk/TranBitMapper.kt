/*
 * Decides which numbered message fields a transaction sends to the host. getAllowedBits picks a
 * candidate field list by transaction code, with variants for refundMode 1 and for manual-entry
 * reversals, and rewrites the code of a flagged reversal on the input object itself. filterBits
 * calls it, then keeps or drops each candidate according to transaction code, transaction mode,
 * entry mode and which track, key serial, PIN, chip and clerk data are present. The result lists
 * field numbers in candidate order, and both methods must apply the same reversal exemption list
 * to agree on the code.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Vo.TranInputVo

/**
 * Holds no state but a log tag, so both functions can be called in any order, keeping in mind that
 * getAllowedBits changes the tranCode of the object it is given.
 */
object TranBitMapper {
    /**
     * Used only as the tag for debug log lines.
     */
    private val className = this::class.java.simpleName

    /**
     * Returns the candidate fields from getAllowedBits that survive the per-field rules below. For
     * example, a sale in swipe mode with track2 and its key serial present drops fields 2 (track
     * data present), 14 (swipe mode) and 35 (key serial present) and keeps 46 (track2 and key
     * serial both present).
     */
    fun filterBits(objInputVo: TranInputVo): List<Int> {
        // A null reversalTran is treated as not a reversal, as in getAllowedBits.
        val reversal = objInputVo.reversalTran
        // Working copy of the code; it may become the reversal code below while the field rules
        // still see the other inputs unchanged.
        var iTranCode = objInputVo.tranCode
        val iTranMode = objInputVo.tranMode
        val tranBit = ArrayList<Int>()

        // bits that are sent to the host
        val payBit = ArrayList<Int>()

        // Only whether these are null matters to the rules; their contents are never read here.
        val autanaTrack1 = objInputVo.track1
        val autanaTrack2 = objInputVo.track2
        val autanaKsn = objInputVo.track2Ksn
        val posEntryMode = objInputVo.posEntryMode

        // a reversal of any other transaction code is filtered as a reversal
        if (reversal == 1) {
            // These exemptions must match the ones in getAllowedBits, or the candidate list and
            // the field rules would be chosen for different codes.
            if (iTranCode != Transaction_constants.voidTran
                && iTranCode != 18
                && iTranCode != Transaction_constants.ticket
                && iTranCode != 21
                && iTranCode != Transaction_constants.tipAdjustment
            ) {
                iTranCode = Transaction_constants.reversal
            }
        }
        // Called after tranCode was read above, because this call may overwrite
        // objInputVo.tranCode with the reversal code.
        val set = getAllowedBits(objInputVo)

        // Logs the number of candidates, not how many will be sent.
        AppLogger().logDebug(className, "tranbit--->" + set.size)
        AppLogger().logDebug(className, "iTranCode--->$iTranCode")

        if ((objInputVo.posEntryMode == Paymentmode().MANUAL_CP
                    || objInputVo.posEntryMode == Paymentmode().MANUAL_CNP) && objInputVo.cvv != null
        ) {
            // the comparison result is not used
            objInputVo.cvv.equals("")
        }

        // Each candidate is judged on its own, and a field missing from every branch of the when
        // below is always kept.
        for (iTranBit in set) {
            AppLogger().logDebug(className, "iTranBit--->$iTranBit")
            var isFieldSendToHost = true
            when (iTranBit) {
                // For these codes the field is dropped in cash mode or whenever either track is
                // present; any other code keeps it.
                2 -> if (iTranCode == Transaction_constants.sale || iTranCode == Transaction_constants.refund
                    || iTranCode == Transaction_constants.balanceInquiry || iTranCode == Transaction_constants.withdrawal
                    || iTranCode == Transaction_constants.cashAdvance || iTranCode == Transaction_constants.ticket
                    || iTranCode == Transaction_constants.ebtPurchase || iTranCode == Transaction_constants.giftActivation
                    || iTranCode == Transaction_constants.giftReload || iTranCode == Transaction_constants.giftAddValue
                ) {
                    if (iTranMode == Transaction_constants.cashTran || autanaTrack2 != null || autanaTrack1 != null)
                        isFieldSendToHost = false
                }

                // A flagged reversal never drops the field through the track test, nor do the two
                // EBT voucher codes, but the listed modes drop it in every case.
                14 -> if (iTranMode == Transaction_constants.cashTran || iTranMode == Transaction_constants.swipe
                    || iTranMode == Transaction_constants.tap || iTranMode == Transaction_constants.giftCard
                    || (reversal != 1 && iTranCode != Transaction_constants.ebtVoucherSale
                            && iTranCode != Transaction_constants.ebtVoucherReturn
                            && (autanaTrack2 != null || autanaTrack1 != null))
                ) {
                    isFieldSendToHost = false
                }

                // A key serial drops the field for every code. Without one, a sale with entry mode
                // 5 keeps it only if track2 is present, while entry modes 1 and 2 keep it only for
                // gift-card mode with track2.
                35 -> if (autanaKsn != null) {
                    isFieldSendToHost = false
                } else if (iTranCode == Transaction_constants.sale || iTranCode == Transaction_constants.refund
                    || iTranCode == Transaction_constants.balanceInquiry || iTranCode == Transaction_constants.withdrawal
                    || iTranCode == Transaction_constants.cashAdvance || iTranCode == Transaction_constants.ebtPurchase
                    || iTranCode == Transaction_constants.giftActivation || iTranCode == Transaction_constants.giftReload
                    || iTranCode == Transaction_constants.giftAddValue
                ) {
                    if (posEntryMode != 2 && posEntryMode != 1) {
                        isFieldSendToHost = (autanaTrack2 != null)
                    } else {
                        isFieldSendToHost = (iTranMode == Transaction_constants.giftCard && autanaTrack2 != null)
                    }
                } else if (iTranCode == Transaction_constants.voidTran || iTranCode == 18
                    || iTranCode == Transaction_constants.tipAdjustment || iTranCode == Transaction_constants.ebtVoucherSale
                    || iTranCode == Transaction_constants.ebtVoucherReturn
                    || (if (iTranCode == Transaction_constants.ticket) autanaTrack2 == null else iTranCode == Transaction_constants.reversal)
                ) {
                    isFieldSendToHost = false
                }

                // Fields 37 and 38 are dropped for the reversal code and kept for the other codes.
                37, 38 -> if (iTranCode == Transaction_constants.reversal && iTranCode != Transaction_constants.tipAdjustment
                    && iTranCode != Transaction_constants.ticket
                ) {
                    isFieldSendToHost = false
                }

                41, 42 -> if (iTranMode == Transaction_constants.giftCard) {
                    isFieldSendToHost = false
                }

                // For these codes the field goes out only when no cash or gift mode applies, the
                // entry mode is neither 1 nor 2, and track1 is present.
                45 -> if (iTranCode == Transaction_constants.sale || iTranCode == Transaction_constants.refund
                    || iTranCode == Transaction_constants.balanceInquiry || iTranCode == Transaction_constants.withdrawal
                    || iTranCode == Transaction_constants.cashAdvance || iTranCode == Transaction_constants.ebtPurchase
                ) {
                    if (iTranMode == Transaction_constants.cashTran || iTranMode == Transaction_constants.giftCard) {
                        isFieldSendToHost = false
                    } else if (posEntryMode == 2) {
                        isFieldSendToHost = false
                    } else if (posEntryMode == 1) {
                        isFieldSendToHost = false
                    } else
                        isFieldSendToHost = (autanaTrack1 != null)
                } else if (iTranCode == Transaction_constants.voidTran || iTranCode == 18
                    || iTranCode == Transaction_constants.tipAdjustment || iTranCode == Transaction_constants.reversal
                    || iTranCode == Transaction_constants.ebtVoucherSale || iTranCode == Transaction_constants.ebtVoucherReturn
                    || iTranCode == Transaction_constants.ticket
                ) {
                    isFieldSendToHost = false
                } else if ((autanaTrack2 != null && autanaKsn != null) || iTranMode == Transaction_constants.giftCard) {
                    isFieldSendToHost = false
                }

                // Only these codes can send the field, and only when track2 and its key serial are
                // both present; a reversal drops it even though its non-manual list includes it.
                46 -> if (iTranCode == Transaction_constants.sale || iTranCode == Transaction_constants.refund
                    || iTranCode == Transaction_constants.balanceInquiry || iTranCode == Transaction_constants.withdrawal
                    || iTranCode == Transaction_constants.cashAdvance || iTranCode == Transaction_constants.ebtPurchase
                    || iTranCode == Transaction_constants.giftActivation || iTranCode == Transaction_constants.giftReload
                    || iTranCode == Transaction_constants.giftAddValue
                ) {
                    isFieldSendToHost = (autanaTrack2 != null && autanaKsn != null)
                } else
                    isFieldSendToHost = false

                // Field 52 needs a PIN block and field 53 needs the PIN key serial; each is
                // checked apart from the other.
                52, 53 -> if (objInputVo.pinBlock == null && iTranBit == 52) {
                    isFieldSendToHost = false
                } else if (objInputVo.pinBlocKsn == null && iTranBit == 53) {
                    isFieldSendToHost = false
                } else
                    isFieldSendToHost = true

                // Dropped only for a gift-card sale.
                54 -> if (iTranMode == Transaction_constants.giftCard && iTranCode == Transaction_constants.sale) {
                    isFieldSendToHost = false
                } else
                    isFieldSendToHost = true

                // Only EMV and contactless EMV entries can send this field, and only when DE55Data
                // is set.
                55 -> if (posEntryMode == Paymentmode().EMV || posEntryMode == Paymentmode().CLESS_EMV) {
                    // Even for chip entries, these codes never send the field.
                    if (iTranCode == Transaction_constants.voidTran || iTranCode == 18
                        || iTranCode == Transaction_constants.tipAdjustment || iTranCode == Transaction_constants.ebtVoucherSale
                        || iTranCode == Transaction_constants.ebtVoucherReturn || iTranCode == Transaction_constants.ticket
                    )
                        isFieldSendToHost = false
                    else
                        isFieldSendToHost = objInputVo.DE55Data != null
                } else
                    isFieldSendToHost = false

                // These codes always send the field, including the literal code 54 that also has
                // its own candidate list.
                60 -> if (iTranCode == Transaction_constants.tipAdjustment || iTranCode == Transaction_constants.ticket
                    || iTranCode == Transaction_constants.voidTran || iTranCode == Transaction_constants.reversal
                    || iTranCode == Transaction_constants.fetchTxn || iTranCode == Transaction_constants.fetchBaRpt
                    || iTranCode == Transaction_constants.fetchDeRpt || iTranCode == 54
                ) {
                    isFieldSendToHost = true
                } else if (iTranCode == Transaction_constants.sale || iTranCode == Transaction_constants.refund) {
                    // A sale or refund sends it only if at least one clerk or label value is set;
                    // with all five null it is dropped.
                    if (objInputVo.clerkId == null && objInputVo.clerkName == null && objInputVo.vasLabel1 == null && objInputVo.vasLabel2 == null && objInputVo.vasLabel3 == null) {
                        isFieldSendToHost = false
                    } else
                        isFieldSendToHost = true
                } else
                    isFieldSendToHost = false

                // Dropped only for a void in cash mode.
                62 -> if (iTranMode == Transaction_constants.cashTran && iTranCode == Transaction_constants.voidTran) {
                    isFieldSendToHost = false
                }

                // Sent only for batch upload; any other code that lists 63 drops it.
                63 -> if (iTranCode == Transaction_constants.batchUpload) {
                    isFieldSendToHost = true
                } else
                    isFieldSendToHost = false

                else -> {
                }
            }

            if (isFieldSendToHost)
                payBit.add(iTranBit)
        }

        return payBit
    }

    /**
     * Builds the code-to-fields table on every call, so the replacements made below for refundMode
     * and reversal never carry over to another call.
     */
    fun getAllowedBits(objInputVo: TranInputVo): List<Int> {
        var tranCode = objInputVo.tranCode
        // Each assignment to an existing key replaces the earlier list, which the refundMode and
        // reversal branches rely on.
        val integerIntegerMap = LinkedHashMap<Int, List<Int>>()
        integerIntegerMap[Transaction_constants.refund] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            35, 45, 46, 48, 52, 53, 54, 55, 60, 61)

        integerIntegerMap[Transaction_constants.manualSale] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            35, 45, 46, 48, 52, 53, 54, 55, 60, 61)

        integerIntegerMap[Transaction_constants.voidTran] = listOf(3, 4, 11, 12, 13, 22, 24, 25, 37, 38,
            41, 42, 48, 54, 55, 60, 61, 62)

        integerIntegerMap[Transaction_constants.sale] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            35, 45, 46, 48, 52, 53, 54, 55, 60, 61)

        integerIntegerMap[Transaction_constants.ticket] = listOf(3, 4, 11, 12, 13, 22, 24, 25, 37, 38,
            45, 48, 52, 53, 54, 55, 60, 61)

        integerIntegerMap[Transaction_constants.balanceInquiry] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            35, 45, 46, 48, 52, 53, 54, 55, 60, 61)

        integerIntegerMap[Transaction_constants.withdrawal] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            45, 48, 52, 53, 54, 55, 60, 61)

        integerIntegerMap[Transaction_constants.cashAdvance] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            45, 48, 52, 53, 54, 55, 60, 61)

        integerIntegerMap[Transaction_constants.batchUpload] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            35, 45, 46, 48, 52, 53, 54, 55, 60, 61, 63)

        integerIntegerMap[Transaction_constants.checkVersion] = listOf(3, 4, 11, 12, 13, 48, 52, 61, 63)

        integerIntegerMap[Transaction_constants.tipAdjustment] = listOf(3, 4, 11, 12, 13, 22, 24, 25, 37, 38,
            41, 42, 48, 60, 61)

        // Manual-entry reversals carry fields 2 and 14 but not 46, while other reversals carry 46
        // instead.
        if (objInputVo.posEntryMode == Paymentmode().MANUAL_CP || objInputVo.posEntryMode == Paymentmode().MANUAL_CNP) {
            integerIntegerMap[Transaction_constants.reversal] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
                37, 38, 48, 54, 55, 60, 61)
        } else {
            integerIntegerMap[Transaction_constants.reversal] = listOf(3, 4, 11, 12, 13, 22, 24, 25, 37, 38,
                46, 48, 54, 55, 60, 61)
        }

        integerIntegerMap[Transaction_constants.ebtBalance] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            48, 51, 54, 60, 61)
        integerIntegerMap[Transaction_constants.recharge] = listOf(2, 3, 4, 11, 12, 13, 14, 22, 24, 25,
            35, 46, 45, 48, 52, 53, 54, 55, 60, 61, 63)

        integerIntegerMap[Transaction_constants.cashierId] = listOf(3, 4, 11, 12, 13, 48, 60, 61)

        integerIntegerMap[Transaction_constants.preAuthIncrement] = listOf(3, 4, 11, 12, 13, 48, 61)

        integerIntegerMap[Transaction_constants.preAuthComplete] = listOf(3, 4, 11, 12, 13, 48, 52, 61)

        integerIntegerMap[Transaction_constants.batchReport] = listOf(3, 4, 11, 12, 13, 48, 60, 61, 62)

        integerIntegerMap[Transaction_constants.ebtVoid] = listOf(3, 4, 11, 12, 13, 48, 60, 61, 62)

        integerIntegerMap[Transaction_constants.giftActivation] = listOf(2, 3, 11, 12, 13, 22, 24, 25,
            35, 46, 48, 61)

        integerIntegerMap[Transaction_constants.giftReload] = listOf(2, 3, 11, 12, 13, 22, 24, 25,
            35, 46, 48, 61)

        integerIntegerMap[Transaction_constants.giftAddValue] = listOf(2, 3, 4, 11, 12, 13, 22, 24, 25,
            35, 46, 48, 61)

        integerIntegerMap[Transaction_constants.settlement] = listOf(3, 4, 11, 12, 13, 48, 54, 61)

        integerIntegerMap[54] = listOf(3, 4, 11, 12, 13, 48, 60, 61, 62)

        // Both flags are nullable, so each is compared against null before being tested for 1.
        val refundMode = objInputVo.refundMode
        val reversalTran = objInputVo.reversalTran
        // A refundMode of 1 replaces the refund list with a reference-based set: 37 and
        // 38 are added, and track and PIN fields are removed.
        if (refundMode != null && refundMode == 1)
            // This runs before the reversal check, so a flagged refund becomes a reversal and
            // takes the reversal list rather than this one.
            integerIntegerMap[Transaction_constants.refund] = listOf(3, 4, 11, 12, 13, 22, 24, 25, 37, 38,
                48, 60, 61, 62)
        // Same exemptions as in filterBits; codes void, 18, ticket, 21 and tip adjustment keep
        // their own lists when flagged.
        if (reversalTran != null && reversalTran == 1 && objInputVo.tranCode != Transaction_constants.voidTran && objInputVo.tranCode != 18 && objInputVo.tranCode != Transaction_constants.ticket && objInputVo.tranCode != 21 && objInputVo.tranCode != Transaction_constants.tipAdjustment) {
            tranCode = Transaction_constants.reversal
            // Writes the new code back to the caller's object, so a later call sees the reversal
            // code directly, even if the flag is cleared.
            objInputVo.tranCode = tranCode
        }

        if (tranCode == Transaction_constants.reversal) {
            if (refundMode != null && refundMode == 1)
                // A reversal with refundMode 1 uses the same fourteen reference-based fields as a
                // refundMode 1 refund.
                integerIntegerMap[Transaction_constants.reversal] = listOf(
                    3,
                    4,
                    11,
                    12,
                    13,
                    22,
                    24,
                    25,
                    37,
                    38,
                    48,
                    60,
                    61,
                    62
                )
        }

        val set = integerIntegerMap[tranCode]

        // A code with no entry in the table makes this throw a NullPointerException instead of
        // returning an empty list.
        return set!!
    }

}
