package com.torsabex.quanticpos.helpers

import android.graphics.Paint
import android.text.TextPaint

import com.google.gson.Gson

/**
 * These are single shared instances. Paint and TextPaint are mutable, so any change is seen by
 * every user.
 */
object MPGlobals {
    var paint: Paint = Paint()
    var textPaint: TextPaint = TextPaint()
    var mpJsonParser = Gson()
}
