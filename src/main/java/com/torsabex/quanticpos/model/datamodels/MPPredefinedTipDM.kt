package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPTipType

/**
 * Callers fill it through the properties and through setTipLabel, setTipType, setValue,
 * setCustom and custom; the setter functions store into the same properties.
 */
class MPPredefinedTipDM {
    @set:JvmName("assignTipLabel")
    var tipLabel: String = ""
    /**
     * Nullable despite the 0.0 default, so readers must still handle null.
     */
    @set:JvmName("assignValue")
    var value: Double? = 0.0
    @set:JvmName("assignIsCustom")
    var isCustom: Int? = 0
    @set:JvmName("assignTipType")
    var tipType: String = ""
    /**
     * Defaults to PCT when no apply type is set.
     */
    var tipApplyType: MPTipType = MPTipType.PCT

    /** The same value as isCustom. */
    var custom: Int?
        @JvmName("customValue") get() = isCustom
        @JvmName("assignCustom") set(v) { isCustom = v }

    fun setTipLabel(label: String?) { tipLabel = label ?: "" }

    fun setTipType(type: String?) { tipType = type ?: "" }

    fun setValue(v: Double?) { value = v }

    fun setCustom(v: Int?) { isCustom = v }

    // The call form the tip prompt reads it by.
    @JvmName("isCustomValue")
    fun isCustom(): Int? = isCustom
}
