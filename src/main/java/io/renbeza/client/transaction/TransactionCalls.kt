package io.renbeza.client.transaction

import io.renbeza.client.Awaiting
import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Outcome
import io.renbeza.client.Tier
import io.renbeza.client.TransactionManager
import io.renbeza.client.await
import io.renbeza.client.catching
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import java.util.Locale

// Suspending forms of the lookups: call throws FailureException, callCatching returns the failure
// in the outcome.

suspend fun GetTransaction.Companion.call(manager: TransactionManager, requestId: String, locale: Locale? = null, requestCode: Long? = null): Transaction? =
    manager.await(requestCode) { continuation ->
        object : Awaiting<Transaction?>(continuation), GetTransaction {
            override val requestId = requestId
            override val locale = locale
        }
    }

suspend fun GetTransaction.Companion.callCatching(client: Client, requestId: String, locale: Locale? = null): Outcome<Transaction?> =
    catching { call(client.transactionManager, requestId, locale) }

suspend fun GetTransactions.Companion.call(
    manager: TransactionManager,
    batchNumber: String? = null,
    origin: Tier? = null,
    entity: Entity? = null,
    requestCode: Long? = null
): List<Transaction> =
    manager.await(requestCode) { continuation ->
        object : Awaiting<List<Transaction>>(continuation), GetTransactions {
            override val batchNumber = batchNumber
            override val origin = origin
            override val entity = entity
        }
    }

suspend fun GetTransactions.Companion.callCatching(client: Client, batchNumber: String? = null, origin: Tier? = null, entity: Entity? = null): Outcome<List<Transaction>> =
    catching { call(client.transactionManager, batchNumber, origin, entity) }

suspend fun GetBatches.Companion.call(manager: TransactionManager, requestCode: Long? = null): List<Batch> =
    manager.await(requestCode) { continuation -> object : Awaiting<List<Batch>>(continuation), GetBatches {} }

suspend fun GetBatches.Companion.callCatching(client: Client): Outcome<List<Batch>> =
    catching { call(client.transactionManager) }

suspend fun GetReceipt.Companion.call(manager: TransactionManager, requestId: String, locale: Locale? = null): Receipt? =
    manager.await(null) { continuation ->
        object : Awaiting<Receipt?>(continuation), GetReceipt {
            override val requestId = requestId
            override val locale = locale
        }
    }

suspend fun GetReceipt.Companion.callCatching(client: Client, requestId: String, locale: Locale? = null): Outcome<Receipt?> =
    catching { call(client.transactionManager, requestId, locale) }
