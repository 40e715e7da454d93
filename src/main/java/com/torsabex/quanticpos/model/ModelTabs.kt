package com.torsabex.quanticpos.model

import androidx.fragment.app.Fragment

/**
 * A page of a view pager: its fragment and the title of its tab.
 */
class ModelTabs(
    var title: String = "",
    var fragment: Fragment? = null
)
