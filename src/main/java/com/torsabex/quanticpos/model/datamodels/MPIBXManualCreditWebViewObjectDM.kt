/*
 * Wraps a nullable map of named values, null until assigned.
 */
package com.torsabex.quanticpos.model.datamodels

class MPIBXManualCreditWebViewObjectDM {
    var obj: Map<String, Any>? = null
}
