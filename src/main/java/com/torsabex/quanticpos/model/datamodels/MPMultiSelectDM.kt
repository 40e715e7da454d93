/*
 * Holds one option row of a multi-select list, along with its flags.
 */
package com.torsabex.quanticpos.model.datamodels

class MPMultiSelectDM {
    var previousBooleanValue: Boolean = false
    var name: String = ""
    var subTitle: String = ""
    var identifier: String = ""
    var superIdentifier: String = ""
    var isSelected: Boolean = false
    var showSkip: Boolean = false
    var isInactive: Boolean = false
    /** isInactive under the name the lists use. */
    var inactive: Boolean
        /**
         * Renamed because this setter would clash with setInactive, the setter Kotlin generates
         * for isInactive.
         */
        @JvmName("inactiveValue") get() = isInactive
        @JvmName("setInactiveValue") set(value) { isInactive = value }
    /**
     * This is the only flag that defaults to true.
     */
    var showCheckBox: Boolean = true
    var type: String = ""
}
