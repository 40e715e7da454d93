package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPTipType

class MPPredefinedTipDM {
    var tipLabel: String = ""
    /**
     * Nullable despite the 0.0 default, so readers must still handle null.
     */
    var value: Double? = 0.0
    var isCustom: Int? = 0
    var tipType: String = ""
    /**
     * Defaults to PCT when no apply type is set.
     */
    var tipApplyType: MPTipType = MPTipType.PCT
}
