package com.torsabex.quanticpos.helpers

// MPSNBC Text Color
enum class MPSNBCTextColor(val rawValue: Int) {
    Black(0),
    Red(1)
}
