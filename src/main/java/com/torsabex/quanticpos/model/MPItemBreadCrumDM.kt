package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.datamodels.MPItemDM

class MPItemBreadCrumDM {
    //Drill Down (Breadcrum) Item IDs
    var catID :  String = ""
    /**
     * Nullable, so an entry may hold only catID and catName.
     */
    var item : MPItemDM ?= null
    var catName : String = ""
}
