package com.jalvonor.valorvp500sdk

/**
 * The card data the reader has found: entry mode, track 2, expiry, and any tag by number.
 */
class EmvSearchCallback(reader: CardDataReader) {
    val posEntryMode: Int = reader.getType()
    val track2: String? = reader.readTrack2()
    val expiryDate: String = reader.readExpiry()
    val tagData = TagData(reader.dataProvider)

    class TagData(private val provider: DataProvider) {
        fun getTagValue(tag: Int): ByteArray? = provider.getData2(tag)
    }
}
