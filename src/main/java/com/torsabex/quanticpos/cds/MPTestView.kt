/*
 * A bare MPBaseView whose only setup is a white background.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.graphics.Color
import com.torsabex.quanticpos.base.MPBaseView

class MPTestView(private val ctx: Context) : MPBaseView(ctx) {
    init {
        setBackgroundColor(Color.WHITE)
    }
}
