package com.torsabex.quanticpos.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a field take only numbers from min to max: an edit whose result falls outside is refused.
 * An empty field and a lone "." or "-" are let through so that typing can go on.
 */
class InputFilterMinMax(private val min: Double, private val max: Double) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty() || result == "." || result == "-") return null
        val value = result.toDoubleOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
