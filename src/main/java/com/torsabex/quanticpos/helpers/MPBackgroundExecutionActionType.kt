/*
 * Holds the one background execution action and its string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPBackgroundExecutionActionType(val rawValue: String) {
    GIFTCARD_ISSUE_RELOAD("giftCardIssueReload")
}
