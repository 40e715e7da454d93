/*
 * Describes one side-navigation entry, which can nest further entries through subMenuList.
 */
package com.torsabex.quanticpos.sidenavigation

import com.torsabex.quanticpos.helpers.MPScreenType

data class ModelMenu(
    val title : String?=null,
    val icon : String ?=null,
    val screenType : MPScreenType,
    val priv : String ?=null,
    val privType : Int ?= null,
    val subMenuList : ArrayList<ModelMenu> ?=null,
    var sectionName : String ?=null,
    var reportAssocId : Any ?=null,
    val preferenceValue : Int ?= null
) {
    val name = title
    val type = screenType
    val subMenu = subMenuList
    /**
     * These copies are taken once at construction, so later writes to sectionName or reportAssocId
     * leave menuName and menuObject unchanged.
     */
    val menuName = sectionName
    val menuObject = reportAssocId
}
