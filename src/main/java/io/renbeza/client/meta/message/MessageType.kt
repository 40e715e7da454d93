package io.renbeza.client.meta.message

import io.renbeza.client.Action
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction

/** The type of a request message, with the action type it carries and its kind. */
enum class MessageType(val action: Class<out Action<*>>, val kind: Int) {
    LOGIN(LoginRenbeza::class.java, MessageKinds.configKind),
    LOGIN_AT(LoginAtRenbeza::class.java, MessageKinds.configKind),
    CONFIGURE(ConfigureRenbeza::class.java, MessageKinds.configKind),
    CONFIGURE_AT(ConfigureAtRenbeza::class.java, MessageKinds.configKind),
    RELEASE(ReleaseRenbeza::class.java, MessageKinds.configKind),
    LAUNCH(LaunchRenbeza::class.java, MessageKinds.configKind),
    PURCHASE(PaymentTransaction::class.java, MessageKinds.transactionKind),
    REFUND(RefundTransaction::class.java, MessageKinds.transactionKind),
    GET_TRANSACTION(GetTransaction::class.java, MessageKinds.supportabilityKind),
    GET_TRANSACTIONS(GetTransactions::class.java, MessageKinds.supportabilityKind),
    GET_BATCHES(GetBatches::class.java, MessageKinds.supportabilityKind),
    GET_RECEIPT(GetReceipt::class.java, MessageKinds.supportabilityKind);

    companion object {
        /** The type of an action, null for an action of no known type. */
        @JvmStatic
        fun of(action: Action<*>): MessageType? = values().firstOrNull { it.action.isInstance(action) }
    }
}

/** Kinds of messages: config, transactions, and lookups that support them. */
object MessageKinds {
    const val configKind = 1
    const val transactionKind = 2
    const val supportabilityKind = 3
}
