package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Constants.Paymentmode
import com.newland.sdk.emvl3.api.common.util.BytesUtils

/**
 * Reads the card's data elements through the kernel's data provider.
 */
class CardDataReader(val dataProvider: DataProvider) {

    /** Track 2 equivalent data (tag 57) as hex digits, without the trailing F pad. */
    fun readTrack2(): String? = dataProvider.getData2(0x57)?.let { BytesUtils.bcdToString(it).trimEnd('F') }

    /** Application expiration date (tag 5F24), YYMMDD, or "" when the card has none. */
    fun readExpiry(): String = dataProvider.getData2(0x5F24)?.let { BytesUtils.bcdToString(it) } ?: ""

    /** Entry mode from the POS entry mode (tag 9F39): 07 contactless, 05 chip. */
    fun getType(): Int = when (dataProvider.getData2(0x9F39)?.let { BytesUtils.bcdToString(it) }) {
        "07" -> Paymentmode().CLESS_EMV
        "05" -> Paymentmode().EMV
        else -> 0
    }
}
