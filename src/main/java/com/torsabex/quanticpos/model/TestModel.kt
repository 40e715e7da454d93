/*
 * Mutable holder of a count, a document type and a nullable channel.
 */
package com.torsabex.quanticpos.model

class TestModel {
    var count = 0
    var docType = ""
    var commChannel: String? = ""


}
