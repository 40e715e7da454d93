/*
 * Casts the result to Success and reads its "status" entry as an Int, using 0 when conversion
 * yields null.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToInt

suspend fun handleOrderNotificationSuccess(result: UseCaseResult<HashMap<String, Any>>) {
    val data = (result as UseCaseResult.Success).data
    val value = data["status"].fromAnyToInt() ?: 0

}
