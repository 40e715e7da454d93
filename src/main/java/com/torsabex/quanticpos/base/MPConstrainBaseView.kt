/*
 * Supplies a final ConstraintLayout subtype with no behaviour of its own.
 */
package com.torsabex.quanticpos.base

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout

class MPConstrainBaseView(ctx: Context): ConstraintLayout(ctx)
