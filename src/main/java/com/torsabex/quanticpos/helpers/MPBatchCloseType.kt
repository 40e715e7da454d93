/*
 * Lists batch close modes as plain constants with no rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPBatchCloseType {
    MANUAL, AUTO, ONE_SHOT, BATCH_ENQUIRY,BATCH_REPORT,OPEN_PRE_AUTH
}
