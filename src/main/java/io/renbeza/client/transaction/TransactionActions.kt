package io.renbeza.client.transaction

import io.renbeza.client.Entity
import io.renbeza.client.Tier
import io.renbeza.client.TransactionAction
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import java.util.Locale

interface PaymentTransaction : TransactionAction<Transaction> {
    val parameters: PurchaseParameters
}

interface RefundTransaction : TransactionAction<Transaction> {
    val parameters: RefundParameters
}

/** Looks up the transaction of a request id; the result is null when there is none. */
interface GetTransaction : TransactionAction<Transaction?> {
    val requestId: String
    val locale: Locale? get() = null

    companion object
}

interface GetTransactions : TransactionAction<List<Transaction>> {
    val batchNumber: String? get() = null
    val origin: Tier? get() = null
    val entity: Entity? get() = null

    companion object
}

interface GetBatches : TransactionAction<List<Batch>> {
    companion object
}

interface GetReceipt : TransactionAction<Receipt?> {
    val requestId: String
    val locale: Locale? get() = null

    companion object
}

class PurchaseParameters private constructor(val amount: Amount, val tipping: Tipping) {

    class Builder {
        private var amount: Amount? = null
        private var tipping: Tipping = Tipping.off()

        fun amount(amount: Amount) = apply { this.amount = amount }

        fun tipping(tipping: Tipping) = apply { this.tipping = tipping }

        fun build() = PurchaseParameters(requireNotNull(amount) { "amount" }, tipping)
    }
}

/** A refund of [amount]; the POS reference number links it to the purchase it refunds. */
class RefundParameters private constructor(val amount: Amount, val posReferenceNumber: String?) {

    class Builder {
        private var amount: Amount? = null
        private var posReferenceNumber: String? = null

        fun amount(amount: Amount) = apply { this.amount = amount }

        fun posReferenceNumber(posReferenceNumber: String?) = apply { this.posReferenceNumber = posReferenceNumber }

        fun build() = RefundParameters(requireNotNull(amount) { "amount" }, posReferenceNumber)
    }
}

enum class TippingVariant { TIP_BEFORE_TAP }

object TippingVariants {
    @JvmField
    val TIP_BEFORE_TAP = TippingVariant.TIP_BEFORE_TAP
}

/**
 * How the Renbeza app offers a tip: none, or the POS's percentages (each a share of [scale], so
 * 15.0 of 100.0 is 15%) shown before the card is tapped.
 */
class Tipping(val variant: TippingVariant?, val scale: Double, val percentages: List<Double>) {

    companion object {
        @JvmStatic
        fun off() = Tipping(null, 0.0, emptyList())
    }
}

fun posAppTippingOptionsOf(variant: TippingVariant, scale: Double, percentages: List<Double>): Tipping =
    Tipping(variant, scale, percentages.toList())
