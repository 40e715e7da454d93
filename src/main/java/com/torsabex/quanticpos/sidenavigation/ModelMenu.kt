package com.torsabex.quanticpos.sidenavigation

import com.torsabex.quanticpos.helpers.MPScreenType

data class ModelMenu(
    val name : String?=null,
    val icon : String ?=null,
    val type : MPScreenType,
    val priv : String ?=null,
    val privType : Int ?= null,
    val subMenu : ArrayList<ModelMenu> ?=null,
    var menuName : String ?=null,
    var menuObject : Any ?=null
)
