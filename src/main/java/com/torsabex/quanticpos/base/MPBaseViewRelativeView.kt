/*
 * Supplies an open RelativeLayout subtype that adds no behaviour of its own.
 */
package com.torsabex.quanticpos.base

import android.content.Context
import android.widget.RelativeLayout

open class MPBaseViewRelativeView(ctx: Context): RelativeLayout(ctx)
