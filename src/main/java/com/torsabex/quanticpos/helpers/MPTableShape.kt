/*
 * Names table shapes, each paired with a fixed camel-case raw string; NONE holds "none".
 */
package com.torsabex.quanticpos.helpers

enum class MPTableShape(val rawValue: String) {
    NONE("none"),
    RECTANGLE("rectangle"),
    CIRCLE("circle"),
    VERTICLERECTANGLE("verticleRectangle"),
    TRIANGLE("triangle"),
    RIGHTANGLE("rightangle"),
    PENTAGON("pentagon"),
    OCTAGON("octagon"),
    SQUARE("square"),
}
