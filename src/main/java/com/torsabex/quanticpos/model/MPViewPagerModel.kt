/*
 * Immutable pairing of a base view with its title string.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.base.MPBaseView

data class MPViewPagerModel(val vw: MPBaseView, val title: String)
