/*
 * Turns on file-based logging by delegating to CouchbaseHelper.enableFileBasedLogging.
 */
package com.torsabex.quanticpos.couchbase

suspend fun replicatorEnableFileLogging()
{
    CouchbaseHelper.enableFileBasedLogging()
}
