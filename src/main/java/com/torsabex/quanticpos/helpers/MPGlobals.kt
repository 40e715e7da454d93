package com.torsabex.quanticpos.helpers

import android.content.Intent
import android.graphics.Paint
import android.text.TextPaint

import com.torsabex.quanticpos.views.MPOrderScreen

import com.google.gson.Gson

/**
 * These are single shared instances. Paint and TextPaint are mutable, so any change is seen by
 * every user.
 */
object MPGlobals {
    var paint: Paint = Paint()
    var textPaint: TextPaint = TextPaint()
    var mpJsonParser = Gson()

    /** No cloud plan for this account (no credentials): the app goes back to its login screen. */
    fun goToCloudPlanActivity() {
        val context = MPGlobalCache.globalContext
        context.startActivity(
            Intent(context, MPOrderScreen::class.java).putExtra("screen_type", "login_screen")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
