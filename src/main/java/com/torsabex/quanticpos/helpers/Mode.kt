/*
 * Four-way choice among width, height, both or neither, with no values.
 */
package com.torsabex.quanticpos.helpers

enum class Mode {
    Width, Height, Both, None
}
