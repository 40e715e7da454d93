package com.torsabex.quanticpos.base

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * An open ConstraintLayout subtype that adds no behaviour of its own; its children are placed by
 * MPUtility.getConstraintLayoutParam.
 */
open class MPBaseView(ctx: Context): ConstraintLayout(ctx)
