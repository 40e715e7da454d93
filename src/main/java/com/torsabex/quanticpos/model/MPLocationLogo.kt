/*
 * Pairs nullable logo and mid strings, both null unless set.
 */
package com.torsabex.quanticpos.model

data class MPLocationLogo(
    var logo : String? = null,
    var mid : String? = null
)
