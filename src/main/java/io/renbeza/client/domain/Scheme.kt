package io.renbeza.client.domain

import io.renbeza.client.meta.common.Named
import io.renbeza.client.meta.dispatch.JsonValue
import io.renbeza.client.meta.dispatch.OutputBuilder

/** A card scheme, e.g. Visa, by its numeric id. */
data class Scheme(val id: Int, val name: String)

/** An application identifier read from the card, with the scheme it belongs to. */
data class Aid(val aid: String, val name: String?, val scheme: String) : JsonValue {
    override fun writeJson(out: OutputBuilder<*>) {
        out.write("aid", aid)
        out.write("name", name)
        out.write("scheme", scheme)
    }
}

data class PaymentServiceProvider(val id: String, val name: String)

/** A payment processor, known by name. */
data class PaymentProcessor(override val name: String) : Named {
    override fun toString(): String = name
}

data class Acquirer(val id: String, val name: String, val acquirerStoreId: String?, val processor: PaymentProcessor?) : JsonValue {
    override fun writeJson(out: OutputBuilder<*>) {
        out.write("id", id)
        out.write("name", name)
        out.write("acquirerStoreId", acquirerStoreId)
        out.write("processor", processor)
    }
}

data class Store(val id: String, val name: String, val acquirerStoreId: String? = null) : JsonValue {
    override fun writeJson(out: OutputBuilder<*>) {
        out.write("id", id)
        out.write("name", name)
        out.write("acquirerStoreId", acquirerStoreId)
    }
}

data class Tip(val amount: Amount, val employeeReference: String? = null)

data class CardToken(val token: String, val provider: PaymentServiceProvider)

data class LoyaltyToken(val token: String, val scheme: Scheme?, val aid: Aid, val partialPan: String?) : JsonValue {
    override fun writeJson(out: OutputBuilder<*>) {
        out.write("token", token)
        out.write("scheme", scheme)
        out.write("aid", aid)
        out.write("partialPan", partialPan)
    }
}

data class ReceiptToken(val token: String, val scheme: Scheme?) : JsonValue {
    override fun writeJson(out: OutputBuilder<*>) {
        out.write("token", token)
        out.write("scheme", scheme)
    }
}

/** Dynamic currency conversion of a transaction: the amount charged in the card's currency. */
data class Dcc(val amount: Amount, val rate: String?) : JsonValue {
    override fun writeJson(out: OutputBuilder<*>) {
        out.write("amount", amount)
        out.write("rate", rate)
    }
}

/** A batch of transactions, with the totals the Renbeza app keeps for it. */
data class Batch(
    val batchNumber: String,
    val date: Long,
    val batchType: BatchType,
    val currency: java.util.Currency,
    val amount: Amount,
    val tips: Amount?,
    val surcharges: Amount?
)

enum class BatchType { OPEN, CLOSED }
