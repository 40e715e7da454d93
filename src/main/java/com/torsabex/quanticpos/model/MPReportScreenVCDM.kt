/*
 * Bundles a report layout association, an HTML response string and an MPReportDateViewDM date
 * range.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc

class MPReportScreenVCDM {
    var layoutAsso:CBReportLayoutAssoc? = null
    var responseHTML:String? = null
    var dateModel:MPReportDateViewDM? = null
}
