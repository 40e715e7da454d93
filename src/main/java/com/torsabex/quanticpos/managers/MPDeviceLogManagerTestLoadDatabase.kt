/*
 * Tallies the stored documents by docType and logs the result. One query over the Couchbase
 * collection feeds a linear grouping into TestModel entries. Those entries are then sorted by
 * count and written out as JSON, followed by the total number of rows read.
 */
package com.torsabex.quanticpos.managers

import com.couchbase.lite.DataSource
import com.couchbase.lite.Expression
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.model.TestModel

fun testLoadDatabase() {

    showLogs("arrayCBModel", "testloadstarted")

    val collection = CouchbaseHelper.couchbaseDatabase!!

    val queryBuilderRecipet =
        QueryBuilder.select(SelectResult.all()).from(DataSource.collection(collection))
            .where(Expression.property("docType").isValued())
    val arrayCBModel: ArrayList<TestModel> = ArrayList()
    var index = 0

    // count documents per docType
    for (result in queryBuilderRecipet.execute().allResults()) {
        // Each row of a SelectResult.all() query comes back nested under the collection's name, so
        // the document's own fields are read from that inner map.
        val modelMap = (result.toMap()[collection.name]) as HashMap<String, Any?>
        val docType = modelMap["docType"] as? String
        var isModelExists = false
        for (modelIndex in arrayCBModel.indices) {
            if (arrayCBModel[modelIndex].docType == docType) {
                isModelExists = true
                break
            }
        }

        if (isModelExists) {

            arrayCBModel.first { it.docType == docType }.count++
        } else {
            val testModel = TestModel()
            testModel.docType = docType ?: ""
            // commChannel is taken only from the first document seen for each docType; later
            // documents of that type only raise the count.
            testModel.commChannel = modelMap["commChannel"] as? String
            testModel.count = testModel.count + 1
            arrayCBModel.add(testModel)
        }
        index += 1
    }

    // Example: counts 3, 7 and 1 come out as 7, 3, 1, so the most common docType is logged first.
    arrayCBModel.sortByDescending { it.count }

    val jsonString = arrayCBModel.toJsonString()

    showLogs("arrayCBModel", jsonString ?: "")
    // index is raised once for every row, so it equals the sum of all the per-type counts.
    showLogs("arrayCBModel", index.toString())


}
