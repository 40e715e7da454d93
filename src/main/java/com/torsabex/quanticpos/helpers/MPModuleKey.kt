/*
 * Enumerates 24 module keys, each constant carrying its exact string form in rawValue.
 */
package com.torsabex.quanticpos.helpers

// ENUM for Modules
public enum class MPModuleKey(public val rawValue: String) {
    NONE(rawValue = "none"),
    /**
     * Enum.valueOf works on constant names such as DIGITAL_SIGNAGE, not on rawValue strings such
     * as digitalsignage, so turning a received string into an entry needs a search over entries by
     * rawValue.
     */
    DIGITAL_SIGNAGE(rawValue = "digitalsignage"),
    RESERVATION(rawValue = "reservationModule"),
    GIFT_CARD_MODULE(rawValue = "giftCardModule"),
    POINTY(rawValue = "pointy"),
    DOORDASH_DRIVE(rawValue = "doordashDrive"),
    CDS(rawValue = "cdsModule"),
    SHOPIFY(rawValue = "shopify"),
    QBO(rawValue = "qbo"),
    CHOWLY(rawValue = "chowly"),
    ANALYTICS(rawValue = "analytics"),
    LOYALTY(rawValue = "loyaltyModule"),
    KDS(rawValue = "kdsModule"),
    ECOMM(rawValue = "ecomModule"),
    WAITLIST(rawValue = "waitlistModule"),
    ECOMM_EXPRESS(rawValue = "ecomExpressModule"),
    ECOMM_ENTERPRIZE(rawValue = "ecomEnterpriseModule"),
    CORE_POS_MODULE(rawValue = "codePOSModule"),
    ADVANCE_RESERVATION_MODULE(rawValue = "advancedReservationModule"),
    INVENTORY_MODULE(rawValue = "inventoryModule"),
    CITYCHEERS_MODULE(rawValue = "cityCheer"),
    STREAM_MODULE(rawValue = "stream"),
    COMO_MODULE(rawValue = "como"),
    /**
     * rawValue case is mixed across entries (skanData, cityCheer, qbo), so string comparisons must
     * be case-exact.
     */
    SKANDATA_MODULE(rawValue = "skanData"),
}
