/*
 * Mutable description of a request, holding URL, method, optional header and body maps and an
 * optional rule.
 */
package com.torsabex.quanticpos.model.datamodels

class MPBackgroundExecutionPayLoad
{
    var requestURL      = ""
    var serviceMethod   = ""
    var requestHeaders  : Map<String, Any>?  = null
    var requestBody     : Map<String, Any?>?  = null
    var rule            : MPBackgroundExecutionRule? = null
}
