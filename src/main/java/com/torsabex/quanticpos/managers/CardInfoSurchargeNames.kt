package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPRewardPayModel

// The BIN-lookup steps under the names the lookup files call them by.
typealias CardInfoSurchargeApplyNew = CardInfoSurchargeApply
typealias CardInfoSurchargeEnterCard = CardInfoSurchargeListener
typealias CardInfoSurchargeResultError = CardInfoSurchargeOldError
typealias CardInfoSurchargeMessage = CardInfoSurchargeReset

/** The token request failed: no surcharge, not cancelled. */
internal fun reportBinLookUpError(rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit) =
    declineCardInfoSurcharge(rewardModel, completionHandler)

internal fun applySurchargeResult(rewardModel: MPRewardPayModel, surcharge: Boolean, responseStr: String, completionHandler: (MPRewardPayModel) -> Unit) =
    applyCardInfoSurcharge(rewardModel, surcharge, responseStr, completionHandler)

/** The lookup answered without a surcharge flag. */
internal fun notifyCompletion(rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit) =
    declineCardInfoSurcharge(rewardModel, completionHandler)

internal fun notifyError(result: UseCaseResult<*>, rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit) =
    CardInfoSurchargeOldError(result, rewardModel, completionHandler).invoke()
