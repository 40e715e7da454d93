/*
 * Describes one Renbeza refund and turns its outcome into a single completion call with either a
 * result map or an MPError. The refund parameters are built when the object is created, and
 * onSuccess and onFailure are the two ways the outcome arrives. Both paths reattach the secondary
 * display before calling completion. Only a COMPLETED refund produces a map, which is logged
 * against reqLogObject before being handed on, while the private helpers flatten nested domain
 * objects into plain maps. A non-completed state is reported as an error without a device log
 * entry.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.OutputUtil
import io.renbeza.client.Request
import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.ReceiptToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Tip
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.transaction.RefundParameters
import io.renbeza.client.transaction.RefundTransaction

/**
 * Callback implementation for Renbeza refund transactions.
 *
 * - On success, a completed transaction is turned into a map of its fields,
 *   logged and passed to the completion.
 * - Any other state, or a failure, is passed to the completion as an error.
 */
class RefundTransactionCallback(
    amount: Long,
    private val currency: String,
    posReferenceNumber: String,
    private val completion: (Any?, MPError?) -> Unit,
    private val reqLogObject: HashMap<String, Any>
) : RefundTransaction {

    /**
     * Built once at construction, so the amount, currency and POS reference are fixed for this
     * instance; the same currency is kept to label every amount in the result map.
     */
    override val parameters: RefundParameters =
        RefundParameters.Builder()
            .amount(DomainUtil.amountOf(amount, currency))
            .posReferenceNumber(posReferenceNumber)
            .build()

    /**
     * Called when the refund request returns a transaction.
     */
    override fun onSuccess(request: Request, result: Transaction) {
        // Reattached before the state check so the display comes back even when the refund did not
        // complete and the method returns early.
        MPRenbezaHelper.reattachSecondaryDisplay()

        // Only COMPLETED counts as success; any other state returned here becomes an error and,
        // unlike onFailure, is not written to the device log.
        if (result.state != TransactionStates.COMPLETED) {
            completion(null, MPError("Refund not completed. State=${result.state.name}"))
            return
        }

        // Values are Any? because many fields are nullable. Every amount is tagged with the
        // constructor's currency, not one read from the result. The whole transaction is also kept
        // as JSON under transactionJson, so some fields appear both as map entries and inside that
        // string.
        val map = hashMapOf<String, Any?>(
            "request" to mapOf(
                "id" to request.id,
                "transactionRequestId" to request.transactionRequestId,
                "state" to request.state.name,
                "code" to request.requestCode
            ),
            "entity" to result.entity.name,
            "origin" to result.origin.name,
            "requestId" to result.requestId,
            "batchNumber" to result.batchNumber,
            "batchType" to result.batchType,
            "auditNumber" to result.auditNumber,
            "terminalId" to result.terminalId,
            "storeId" to result.storeId,
            "store" to storeMap(result.store),
            "acquirer" to acquirerMap(result.acquirer),
            "processor" to result.processor?.name,
            "posReferenceNumber" to result.posReferenceNumber,
            "aid" to aidMap(result.aid),
            "partialPan" to result.partialPan,
            "par" to result.par,
            "amount" to amountMap(result.amount, currency),
            "surchargeMinor" to result.surcharge,
            "amountSurcharge" to DomainUtil.getAmountSurcharge(result)?.let { amountMap(it, currency) },
            "tip" to tipMap(result.tip, currency),
            "amountTip" to DomainUtil.getAmountTip(result)?.let { amountMap(it, currency) },
            "amountSubtotal" to amountMap(DomainUtil.getAmountSubtotal(result), currency),
            "amountAdded" to amountMap(DomainUtil.getAmountAdded(result), currency),
            "amountWithoutTip" to amountMap(DomainUtil.getAmountWithoutTip(result), currency),
            "amountWithoutSurcharge" to amountMap(DomainUtil.getAmountWithoutSurcharge(result), currency),
            "type" to mapOf("name" to result.type.name, "unknown" to result.type.unknown),
            "cvm" to mapOf("name" to result.cvm.name, "unknown" to result.cvm.unknown),
            "state" to mapOf(
                "name" to result.state.name,
                "unknown" to result.state.unknown,
                "final" to result.state.final
            ),
            "scheme" to schemeMap(result.scheme),
            "loyaltyToken" to loyaltyTokenMap(result.loyaltyToken),
            "receiptToken" to receiptTokenMap(result.receiptToken),
            "cardToken" to cardTokenMap(result.cardToken),
            "cardStored" to result.cardStored,
            "dcc" to result.dcc?.let { OutputUtil.toJson(it) },
            "receipt" to receiptMap(result.receipt),
            "transactionJson" to OutputUtil.toJson(result)
        )

        // Logged only on the completed path, linked to reqLogObject and with no error attached.
        MPDeviceLogManager.createTransactionResponseLoging(
            map,
            reqLogObject,
            error = null
        )

        // The same map that was logged is passed on, with a null error.
        completion(map, null)
    }

    // --- Helper functions for consistent sub-model mapping ---

    private fun amountMap(amount: Amount, currency: String): Map<String, Any?> =
        mapOf("value" to amount.value, "currencyCode" to currency)

    /**
     * A null scheme maps to null rather than an empty map, so absent sub-objects stay null in the
     * result; the other nullable helpers follow the same rule.
     */
    private fun schemeMap(scheme: Scheme?): Map<String, Any?>? =
        scheme?.let { mapOf("id" to it.id, "name" to it.name) }

    /**
     * Aid is not nullable here, so this helper always yields a map; its scheme is stored as the
     * raw value, not through schemeMap.
     */
    private fun aidMap(aid: Aid): Map<String, Any?> =
        mapOf("aid" to aid.aid, "name" to aid.name, "scheme" to aid.scheme)

    /**
     * The processor is stored by name only, and is null when the acquirer has none.
     */
    private fun acquirerMap(acquirer: Acquirer?): Map<String, Any?>? =
        acquirer?.let {
            mapOf(
                "id" to it.id,
                "name" to it.name,
                "acquirerStoreId" to it.acquirerStoreId,
                "processor" to it.processor?.name
            )
        }

    /**
     * The tip amount goes through amountMap, so it carries the refund currency as well.
     */
    private fun tipMap(tip: Tip?, currency: String): Map<String, Any?>? =
        tip?.let {
            mapOf(
                "amount" to amountMap(it.amount, currency),
                "employeeReference" to it.employeeReference
            )
        }

    /**
     * Scheme and aid are nested through their own helpers, so the token's scheme may be null but
     * its aid always becomes a map.
     */
    private fun loyaltyTokenMap(token: LoyaltyToken?): Map<String, Any?>? =
        token?.let {
            mapOf(
                "token" to it.token,
                "scheme" to schemeMap(it.scheme),
                "aid" to aidMap(it.aid),
                "partialPan" to it.partialPan
            )
        }

    private fun receiptTokenMap(token: ReceiptToken?): Map<String, Any?>? =
        token?.let { mapOf("token" to it.token, "scheme" to schemeMap(it.scheme)) }

    /**
     * The provider is read without a null check, so each card token entry always has a provider id
     * and name.
     */
    private fun cardTokenMap(token: CardToken?): Map<String, Any?>? =
        token?.let {
            mapOf(
                "token" to it.token,
                "provider" to mapOf("id" to it.provider.id, "name" to it.provider.name)
            )
        }

    private fun storeMap(store: Store?): Map<String, Any?>? =
        store?.let { mapOf("id" to it.id, "name" to it.name) }

    /**
     * The receipt is kept only as one JSON string, not as separate fields.
     */
    private fun receiptMap(receipt: Receipt?): Map<String, Any?>? =
        receipt?.let { mapOf("json" to OutputUtil.toJson(it)) }

    /**
     * Called when refund fails.
     */
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        showLogs("Renbeza", failure.message)
        // The failure message becomes the error text that both the device log and completion
        // receive.
        val err = MPError(failure.message)

        // Here the logged payload is the failure serialized to JSON instead of a field map.
        MPDeviceLogManager.createTransactionResponseLoging(
            OutputUtil.toJson(failure),
            reqLogObject,
            error = err
        )

        // Reattached after logging here, while onSuccess reattaches first; on both paths it
        // happens before completion runs.
        MPRenbezaHelper.reattachSecondaryDisplay()
        completion(null, err)
    }
}
