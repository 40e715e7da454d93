package io.renbeza.client.domain

import io.renbeza.client.RenbezaKey
import java.util.Currency

/**
 * Factories and derived amounts of the domain types. A transaction's amount is the total charged;
 * the tip and the surcharge are parts of it.
 */
object DomainUtil {

    @JvmStatic
    fun amountOf(minor: Long, currency: String): Amount = Amount(minor, Currencies.of(currency))

    @JvmStatic
    fun amountOf(minor: Long, currency: Currency): Amount = Amount(minor, currency)

    @JvmStatic
    fun usernamePasswordOf(username: CharArray, password: CharArray, key: RenbezaKey?): RenbezaCredentials =
        RenbezaCredentials(username, password, key)

    @JvmStatic
    fun getAmountSurcharge(transaction: Transaction): Amount? =
        transaction.surcharge?.let { Amount(it, transaction.amount.currency) }

    @JvmStatic
    fun getAmountTip(transaction: Transaction): Amount? = transaction.tip?.amount

    /** Tip plus surcharge, zero when there is neither. */
    @JvmStatic
    fun getAmountAdded(transaction: Transaction): Amount {
        val zero = Amount(0L, transaction.amount.currency)
        return (getAmountTip(transaction) ?: zero) + (getAmountSurcharge(transaction) ?: zero)
    }

    /** The amount less tip and surcharge. */
    @JvmStatic
    fun getAmountSubtotal(transaction: Transaction): Amount = transaction.amount - getAmountAdded(transaction)

    @JvmStatic
    fun getAmountWithoutTip(transaction: Transaction): Amount =
        getAmountTip(transaction)?.let { transaction.amount - it } ?: transaction.amount

    @JvmStatic
    fun getAmountWithoutSurcharge(transaction: Transaction): Amount =
        getAmountSurcharge(transaction)?.let { transaction.amount - it } ?: transaction.amount
}

fun amountOf(minor: Long, currency: Currency): Amount = DomainUtil.amountOf(minor, currency)

fun amountOf(minor: Long, currency: String): Amount = DomainUtil.amountOf(minor, currency)

val Transaction.amountSurcharge: Amount? get() = DomainUtil.getAmountSurcharge(this)
val Transaction.amountTip: Amount? get() = DomainUtil.getAmountTip(this)
val Transaction.amountAdded: Amount get() = DomainUtil.getAmountAdded(this)
val Transaction.amountSubtotal: Amount get() = DomainUtil.getAmountSubtotal(this)
val Transaction.amountWithoutTip: Amount get() = DomainUtil.getAmountWithoutTip(this)
val Transaction.amountWithoutSurcharge: Amount get() = DomainUtil.getAmountWithoutSurcharge(this)
