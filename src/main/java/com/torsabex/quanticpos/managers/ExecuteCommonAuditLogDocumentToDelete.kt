/*
 * Hard-deletes common audit log documents in one batch. It returns early without an open database
 * and otherwise passes the current time and 60 to getCommonAuditLogsToDelete.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import java.util.Calendar

internal suspend fun executeCommonAuditLogDocumentToDelete(){
    if(CouchbaseHelper.couchbaseDatabase == null){
        return
    }
    val calendar = Calendar.getInstance()
    val DeletedDocuments = CouchbaseDBHelper9.getCommonAuditLogsToDelete(calendar.timeInMillis, 60)
    CouchbaseDBHelper.hardDeleteDocumentinBatch(DeletedDocuments)
}
