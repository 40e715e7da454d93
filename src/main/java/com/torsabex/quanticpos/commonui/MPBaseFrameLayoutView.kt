/*
 * Open FrameLayout, built from a Context alone, for views to extend.
 */
package com.torsabex.quanticpos.commonui

import android.content.Context
import android.widget.FrameLayout

open class MPBaseFrameLayoutView(ctx: Context) : FrameLayout(ctx)
