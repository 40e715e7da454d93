/*
 * Maps ten swiper types to Ints 0 through 9 in rawValue, which here match each entry's ordinal.
 */
package com.torsabex.quanticpos.helpers

// ENUM for Syvivia Swiper Type
public enum class MPSyviviaSwiperType(public val rawValue: Int) {
    UDYNAMO(rawValue = 0),
    IDYNAMO(rawValue = 1),
    DYNAMAX(rawValue = 2),
    EDYNAMO(rawValue = 3),
    USBMSR(rawValue = 4),
    KDYNAMO(rawValue = 5),
    TDYNAMO(rawValue = 6),
    /**
     * NONE has code 7, not 0, so a default of 0 maps to UDYNAMO.
     */
    NONE(rawValue = 7),
    IDYNAMO6(rawValue = 8),
    DYNAFLEX(rawValue = 9),
}
