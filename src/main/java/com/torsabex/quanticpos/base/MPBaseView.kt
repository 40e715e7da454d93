package com.torsabex.quanticpos.base

import android.content.Context
import android.widget.FrameLayout

/**
 * An open FrameLayout subtype that adds no behaviour of its own.
 */
open class MPBaseView(ctx: Context): FrameLayout(ctx)
