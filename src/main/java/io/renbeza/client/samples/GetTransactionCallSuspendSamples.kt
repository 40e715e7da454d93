/*
 * Shows two ways to call the transaction manager's suspending lookups for transactions, receipts
 * and batches. The first is `call` on `client.transactionManager`, which reports failure by
 * throwing `FailureException`, and each sample catches it locally. The second is `callCatching` on
 * the client, which returns a value-and-failure outcome that is destructured, or turned into a
 * Kotlin `Result`. Every sample runs inside `client.log.run`, so each bare `invoke` is made on
 * `client.log` with a format string and arguments, and the block's last expression becomes the
 * function's return value. The end-of-day sample chains batch and transaction lookups, sums
 * completed transactions per scheme, and prints its own totals beside the batch's totals.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.chunk
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.isSuccessNull
import io.renbeza.client.toResult
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountOf
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sample implementations of the __suspending__ transaction calls of the transaction manager.
 *
 * @see Client
 */
object GetTransactionCallSuspendSamples {

    // -- Get transaction

    suspend fun getTransactionSample(client: Client, requestId: String): Transaction? = client.log.run {
        // Only `FailureException` is caught, so any other throwable from the call leaves this
        // function.
        try {

            // get the transaction for the `requestId` if it exists

            val transaction: Transaction? = GetTransaction.call(client.transactionManager, requestId)

            // The lookup result is only logged here. The caller still gets the transaction itself,
            // because it is the last expression of the `run` block.
            when {

                // a null transaction means that no transaction exists for the `requestId`

                transaction == null -> invoke("No such transaction: %s", requestId)

                else -> invoke("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)

            }

            // This is the value returned from `run` and so from the function. It is null when no
            // transaction exists.
            transaction

        }
        catch (exception: FailureException) {

            // the transaction could not be retrieved

            invoke(exception, "Could not get transaction: %s", requestId)
            // A failed lookup also returns null, so a caller cannot tell "missing" from "failed"
            // by the return value alone.
            null

        }
    }

    /**
     * Here the client itself is passed, not its transaction manager. Failures come back as a value
     * instead of being thrown, so no try/catch is needed.
     */
    suspend fun getTransactionOutcomeSample(client: Client, requestId: String): Transaction? = client.log.run {

        // the outcome carries either the transaction or the failure of the call

        val (transaction, failure) = GetTransaction.callCatching(client, requestId)

        // The branch looks only at the transaction, so a failure and a genuinely missing
        // transaction both take the first branch.
        when {

            // `failure?.error` is null when the call succeeded without a transaction. The same
            // message is then logged with no error attached, and with the error attached when the
            // call failed.
            transaction == null -> invoke(failure?.error,"No such transaction: %s", requestId)
            else -> invoke("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)

        }

        // As in the throwing variant, a failure and a missing transaction both return null.
        transaction
    }

    /**
     * This is the same lookup as the outcome sample, expressed through the standard `Result` API.
     */
    suspend fun getTransactionResultSample(client: Client, requestId: String): Transaction? = client.log.run {
        // `toResult` turns the outcome into a `Result` holding a nullable transaction. A success
        // can therefore still carry null, which is why the check below separates that case.
        val result: Result<Transaction?> = GetTransaction.callCatching(client, requestId).toResult()

        // success
        val transaction: Transaction? = result.getOrNull()

        // failure
        val exception: Throwable? = result.exceptionOrNull()

        // `getOrNull` gives null both for a failed result and for a successful result holding
        // null. The `isSuccessNull` check below decides which one it was.
        when {

            // For a success holding null, no throwable is passed, so "not found" is logged without
            // an error. Otherwise the failure's exception is attached.
            transaction == null -> invoke(if (result.isSuccessNull) null else exception,"No such transaction: %s", requestId)
            else -> invoke("Got transaction with state: %s -> %s: %s", requestId, transaction.state, transaction)

        }

        // The value from `getOrNull`, so null covers both the missing and the failed case.
        transaction
    }

    // -- Get transaction with receipt

    suspend fun getTransactionWithReceiptSample(client: Client, requestId: String, locale: Locale?): Unit = client.log.run {
        // This function returns Unit, so the outcome is visible only through the log calls.
        try {

            // same as above, but with a locale for the receipt of the transaction

            // the receipt of the returned transaction may be localised in another locale than the requested one,
            // so one has to inspect the locale of the returned receipt

            val transaction: Transaction? = GetTransaction.call(client.transactionManager, requestId, locale)

            // The branches are checked in order: missing transaction, then a receipt in the
            // requested locale, then everything else.
            when {

                // Smart-casting after this branch lets the later branches read `transaction` as
                // non-null.
                transaction == null ->
                    invoke("No such transaction: %s", requestId)

                // The equality also holds when both locales are null, so a receipt without a
                // locale matches a request without one. A transaction with no receipt falls
                // through to the else branch.
                transaction.receipt != null && locale == transaction.receipt?.locale -> {
                    // `receipt!!` relies on the null check in this branch's condition, since
                    // `receipt` is read again rather than smart-cast.
                    invoke("Got transaction with localised receipt: %s -> %s -> %s: %s", requestId, transaction, transaction.receipt!!.locale, transaction.receipt)

                    // print the localised receipt of the transaction

                    invoke(transaction.receipt!!.format())
                }

                else ->
                    invoke("Got transaction with localised receipt in different locale: %s -> %s -> %s: (%s): %s", requestId, transaction, transaction.receipt?.locale ?: null, locale, transaction.receipt)

            }

        }
        catch (exception: FailureException) {

            // the transaction could not be retrieved

            invoke(exception, "Could not get transaction: %s", requestId)

        }
    }

    // -- Get receipt

    suspend fun getReceiptOutcomeSample(client: Client, requestId: String, locale: Locale? = null): Unit = client.log.run {
        // The outcome is destructured through the imported `component1` and `component2`, giving
        // the receipt and the failure.
        val (receipt: Receipt?, failure) = GetReceipt.callCatching(client, requestId, locale)

        // The failure is tested first, so a failed call never reaches the "no such receipt"
        // branch.
        when {

            // `failure` is smart-cast to non-null here, so its `error` is read directly.
            failure != null ->
                invoke(failure.error, "Could not get receipt: %s", requestId)

            // The call succeeded but returned no receipt.
            receipt == null ->
                invoke("No such receipt: %s", requestId)

            // A null `locale` means no preference, so any returned locale is logged as a plain
            // match.
            locale != null && locale != receipt.locale ->
                invoke("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, receipt.locale, locale, receipt)

            else ->
                invoke("Got localised receipt: %s -> %s: %s", requestId, receipt.locale, receipt)

        }
    }

    /**
     * This is the throwing counterpart of the outcome sample above, and its branches mirror it.
     */
    suspend fun getReceiptSample(client: Client, requestId: String, locale: Locale? = null): Unit = client.log.run {
        try {

            // the returned receipt may be localised in another locale than the requested one

            val receipt: Receipt? = GetReceipt.call(client.transactionManager, requestId, locale)

            // Unlike the outcome variant, failures arrive through the catch below, so only the
            // missing case and the locale cases are branched on.
            when {

                receipt == null ->
                    invoke("No such receipt: %s", requestId)

                // The `locale != null` guard keeps a request without a locale from ever being
                // reported as a mismatch.
                locale != null && locale != receipt.locale ->
                    invoke("Got localised receipt in different locale: %s -> %s (%s): %s", requestId, receipt.locale, locale, receipt)

                else ->
                    invoke("Got localised receipt: %s -> %s: %s", requestId, receipt.locale, receipt)

            }

        }
        catch (exception: FailureException) {

            // the receipt could not be retrieved

            invoke(exception, "Could not get receipt: %s", requestId)

        }
    }

    // -- Get transactions

    suspend fun getTransactionsOutcomeSample(client: Client, batchNumber: String? = null, origin: Tier? = null, entity: Entity? = null): Unit = client.log.run {
        // All filters are optional and passed through unchanged, so with every argument null the
        // call runs without these filters.
        val (transactions: List<Transaction>?, failure) = GetTransactions.callCatching(client, batchNumber, origin, entity)

        when {

            // The failure's own `requestId` is logged, not one of this function's parameters.
            failure != null ->
                invoke(failure.error, "Could not get transactions: %s", failure.requestId)

            // A null list and an empty list are reported the same way.
            transactions == null || transactions.isEmpty() ->
                invoke("No transactions")

            else -> invoke("Got %d transaction(s): %s -> %s", transactions.count(), entity ?: origin, transactions)

        }
    }

    /**
     * Here the list type is non-null, so only emptiness needs checking. Failures arrive as
     * exceptions.
     */
    suspend fun getTransactionsSample(client: Client, batchNumber: String? = null, origin: Tier? = null, entity: Entity? = null): Unit = client.log.run {
        try {

            // gets the transactions matching the batch number and the tier or entity

            val transactions: List<Transaction> = GetTransactions.call(client.transactionManager, batchNumber, origin, entity)

            when {

                // `entity ?: origin` logs the entity when both are given, and logs null when
                // neither is.
                transactions.isEmpty() -> invoke("No transactions: %s", entity ?: origin)

                else -> invoke("Got %d transaction(s): %s -> %s", transactions.count(), entity ?: origin, transactions)

            }

        }
        catch (exception: FailureException) {

            // the transactions could not be retrieved

            invoke(exception, "Could not get transactions: %s", entity ?: origin)

        }
    }

    // -- Get batches

    suspend fun getBatchesOutcomeSample(client: Client): Unit = client.log.run {
        // This is the same destructuring pattern as the other outcome samples, with no filter
        // arguments.
        val (batches: List<Batch>?, failure) = GetBatches.callCatching(client)

        when {

            failure != null ->
                invoke(failure.error, "Could not get batches: %s", failure.requestId)

            // A successful but empty batch list and a null list both log "No batches".
            batches == null || batches.isEmpty() ->
                invoke("No batches")

            else -> invoke("Got %d batch(es): %s", batches.count(), batches)

        }
    }

    /**
     * Fetches the batches, then feeds the first batch number into the transactions sample.
     */
    suspend fun getBatchesSample(client: Client): Unit = client.log.run {
        try {

            // Only the transaction manager is passed, so the lookup uses that call's default
            // request parameters.
            val batches: List<Batch> = GetBatches.call(client.transactionManager)

            when {

                // The empty check guards the `batches[0]` access in the other branch.
                batches.isEmpty() -> invoke("No batches")

                else -> {

                    // The follow-up `getTransactionsSample` call passes only the batch number and
                    // catches its own `FailureException`, so a failure there is logged by it and
                    // never reaches the catch below.
                    invoke("Got %d batch(es): %s", batches.count(), batches)

                    // get the transactions of the first batch

                    getTransactionsSample(client, batches[0].batchNumber)

                }

            }
        }
        catch (exception: FailureException) {

            // the batches could not be retrieved

            invoke(exception, "Could not get batches")

        }
    }

    // -- End-of-Day (EOD)

    /**
     * Generates End-of-Day (EOD) report(s) from the batches, one report per batch date, using the transactions of
     * every batch for the given Tier [origin] or Entity [entity].
     *
     * Parameter [endOfDayDate] is an optional filter in the `dd-MM-yyyy` format. If set, only batches of that date are
     * considered. All other batches are filtered out and ignored.
     *
     * If not set, reports are generated for all batches, regardless of their date.
     */
    @Suppress("UnnecessaryVariable")
    suspend fun getEndOfDaySample(client: Client, requestCode: Long? = 42L, endOfDayDate: String? = null, origin: Tier? = null, entity: Entity? = null, locale: Locale = Locale.getDefault()): Unit = client.log.run {
        // Any `FailureException` from the batch lookup or from a later per-batch transaction
        // lookup stops the whole report. Lines already logged stay as they are.
        try {

            // The `locale` changes only how the pattern is rendered. Matching with `endOfDayDate`
            // is plain string equality, so the filter must be written exactly in this two-digit
            // day-month, four-digit year form.
            val format = SimpleDateFormat("dd-MM-yyyy", locale)
            // `requestCode` is passed as given, and is passed again to every transaction lookup
            // below.
            val batches = GetBatches.call(client.transactionManager, requestCode)
            // The chunk is used only to report whether the batch list was capped. It may be null.
            val batchesChunk = batches.chunk()

            // The `when` turns every non-matching batch into null, and `filterNotNull` removes it.
            // `groupBy` then keeps groups in order of first appearance, so if three batches share
            // one formatted date and one has another, this gives two groups and two reports.
            val filtered = batches.map { batch ->

                when (endOfDayDate) {

                    // if no date filter is set, every batch is kept

                    null -> batch

                    // else only batches whose formatted date matches `endOfDayDate` are kept

                    format.format(Date(batch.date)) -> batch

                    else -> null

                }

            }.filterNotNull().groupBy { batch ->

                // group the filtered batches by date, thus one group = one eod report

                format.format(batch.date)

            }

            // This header is printed once for all reports. "any" means no date filter was given.
            invoke("Date:             %s", endOfDayDate ?: "any")

            // clarify if the filter was an entity or origin filter

            when {

                // When both filters are given, only the entity is shown, matching the `entity ?:
                // origin` precedence used in the other samples.
                entity != null -> invoke("Entity:           %s", entity)
                else -> invoke("Origin:           %s", origin ?: "any")

            }

            invoke("Locale:           %s", locale)

            // The count printed is the size of the list received, with "(capped!)" added when the
            // chunk reports a cap.
            when {

                // the returned list of batches may be capped

                batchesChunk != null && batchesChunk.capped -> invoke("All batches:      %d (capped!)", batches.count())

                else -> invoke("All batches:      %d", batches.count())

            }

            // `filtered` is the grouped map, so this counts distinct report dates rather than
            // individual batches.
            invoke("Filtered batches: %d", filtered.count())

            // Each map entry is destructured into the formatted date key and the batches sharing
            // that date.
            filtered.forEach { (date, datedBatches) ->

                val eodDate = date

                invoke("End-of-day report date: %s", eodDate)
                invoke("----------------------------------")

                // Every batch of a date gets its own transaction lookup and its own block of
                // totals, all under that date's heading.
                datedBatches.forEach { batch ->

                    // get all transactions of the batch

                    val transactions = GetTransactions.call(client.transactionManager, batch.batchNumber, origin, entity, requestCode)

                    // When the chunk is non-null, its `end` is printed as the transaction count.
                    // Otherwise the list size is used.
                    val transactionTotal = transactions.chunk()

                    // only completed transactions are part of the report

                    val transactionCompleted = transactions.filter { it.state == TransactionStates.COMPLETED }
                    // Only completed transactions feed the per-scheme sums. Counts printed above
                    // include every state.
                    val transactionCompletedCount = transactionCompleted.count()

                    // default to batch currency

                    val currencyZeroAmount = amountOf(0L, batch.currency)

                    invoke("* Currency:               %s", batch.currency)
                    invoke("- Batch number:           %s", batch.batchNumber)
                    invoke("- Batch type:             %s", batch.batchType)

                    // The capped check runs first. Otherwise the count falls back to the list size
                    // when there is no chunk.
                    when {

                        transactionTotal != null && transactionTotal.capped -> {

                            invoke("- All transactions:       %d (capped!)", transactionTotal.end)

                        }

                        else -> invoke("- All transactions:       %d", transactionTotal?.end ?: transactions.count())

                    }

                    invoke("- Completed transactions: %d", transactionCompletedCount)

                    // This map is created inside the batch loop, so processor totals restart for
                    // every batch.
                    val batchPaymentProcessors = HashMap<PaymentProcessor, Int>()

                    // Each total is a pair of summed amount and transaction count. Both start at
                    // zero in the batch's currency, so a batch with no completed transactions
                    // prints zero totals.
                    var batchPurchaseTotal = Pair(currencyZeroAmount, 0)
                    var batchTipTotal = Pair(currencyZeroAmount, 0)
                    var batchSurchargeTotal = Pair(currencyZeroAmount, 0)
                    var batchRefundTotal = Pair(currencyZeroAmount, 0)
                    var batchUnknownTotal = Pair(currencyZeroAmount, 0)

                    // -- start calculate batch

                    if (transactionCompletedCount > 0) {

                        // the completed transactions are expected to be ordered from newest to oldest

                        invoke("- Min STAN:               %s", transactionCompleted.last().auditNumber)
                        // `first` and `last` are safe here only because the enclosing block
                        // requires at least one completed transaction. With exactly one, min and
                        // max show the same audit number.
                        invoke("- Max STAN:               %s", transactionCompleted.first().auditNumber)

                        // sum every amount, tip and surcharge per scheme, and count the payment processors per scheme

                        val batchPurchaseByScheme = mutableMapOf<String, Pair<Amount, Int>>()
                        // All five maps share one convention: the key is the scheme, and the value
                        // is the summed amount with the number of transactions that contributed to
                        // it.
                        val batchTipByScheme = mutableMapOf<String, Pair<Amount, Int>>()
                        val batchSurchargeByScheme = mutableMapOf<String, Pair<Amount, Int>>()
                        val batchRefundByScheme = mutableMapOf<String, Pair<Amount, Int>>()
                        val batchUnknownByScheme = mutableMapOf<String, Pair<Amount, Int>>()
                        val batchSchemes = mutableSetOf<String>()

                        // This is a nested map from scheme to processor to count, later merged
                        // into `batchPaymentProcessors`.
                        val batchPaymentProcessorsByScheme = mutableMapOf<String, MutableMap<PaymentProcessor, Int>>()

                        transactionCompleted.forEach { transaction ->

                            val transactionAmount = transaction.amount
                            val transactionTipAmount = transaction.tip?.amount
                            // The surcharge is converted with `toLong` and wrapped as an amount in
                            // the transaction's own currency. The tip, by contrast, keeps its own
                            // amount.
                            val transactionSurchargeAmount = transaction.surcharge?.let { amountOf(it.toLong(), transactionAmount.currency) }

                            // map each scheme to its payment processors and their transaction counts

                            val transactionAid = transaction.aid // short for application identifier
                            // Adding to a set keeps each scheme once, in order of first
                            // appearance, and that is the order the schemes are printed in.
                            val transactionScheme = transactionAid.scheme
                            batchSchemes += transactionScheme

                            val transactionPaymentProcessor = transaction.processor

                            // The `?:` may create a new inner map that is not yet stored. The
                            // count for this processor is raised by one, starting at 1 when
                            // absent.
                            val paymentProcessor = (batchPaymentProcessorsByScheme[transactionScheme] ?: mutableMapOf()).also { processors ->

                                processors[transactionPaymentProcessor] = processors[transactionPaymentProcessor]?.plus(1) ?: 1

                            }

                            // This write-back stores a newly created inner map. Without it, the
                            // first transaction of each scheme would be lost.
                            batchPaymentProcessorsByScheme[transactionScheme] = paymentProcessor

                            when (transaction.type) {

                                // purchases

                                TransactionTypes.PURCHASE -> {

                                    // Purchases accumulate per scheme. For example, purchases of
                                    // 10.00 and 2.50 under one scheme end as the pair (12.50, 2).
                                    batchPurchaseByScheme[transactionScheme] =

                                        when(val purchase = batchPurchaseByScheme[transactionScheme]) {

                                            null -> Pair(transactionAmount, 1)
                                            else -> Pair(purchase.first + transactionAmount, purchase.second + 1)

                                        }

                                    // A tip counts only on purchases that carry one, so the tip
                                    // count may be lower than the purchase count.
                                    if (transactionTipAmount != null) {

                                        batchTipByScheme[transactionScheme] =

                                            when(val tip = batchTipByScheme[transactionScheme]) {

                                                null -> Pair(transactionTipAmount, 1)
                                                else -> Pair(tip.first + transactionTipAmount, tip.second + 1)

                                            }

                                    }

                                    // As with tips, only purchases with a surcharge add to the
                                    // surcharge sum and count.
                                    if (transactionSurchargeAmount != null) {

                                        batchSurchargeByScheme[transactionScheme] =

                                            when(val surcharge = batchSurchargeByScheme[transactionScheme]) {

                                                null -> Pair(transactionSurchargeAmount, 1)
                                                else -> Pair(surcharge.first + transactionSurchargeAmount, surcharge.second + 1)

                                            }

                                    }

                                }

                                // refunds

                                TransactionTypes.REFUND -> {

                                    batchRefundByScheme[transactionScheme] =

                                        when (val refund = batchRefundByScheme[transactionScheme]) {

                                            // Refunds are stored negative: the first is negated,
                                            // and later ones are subtracted. Refunds of 5.00 and
                                            // 3.00 give (-8.00, 2), which is later added straight
                                            // to the purchase total.
                                            null -> Pair(transactionAmount.negated(), 1)
                                            else -> Pair(refund.first - transactionAmount, refund.second + 1)

                                        }

                                }

                                // unknowns

                                else -> {

                                    // Any type other than purchase or refund is summed as a
                                    // positive amount under "unknown".
                                    batchUnknownByScheme[transactionScheme] =

                                        when(val unknown = batchUnknownByScheme[transactionScheme]) {

                                            null -> Pair(transactionAmount, 1)
                                            else -> Pair(unknown.first + transactionAmount, unknown.second + 1)

                                        }

                                }

                            }

                        }

                        // This loop prints each scheme's figures and, at the same time, folds them
                        // into the batch totals declared above.
                        batchSchemes.forEach { batchScheme ->

                            invoke("- Scheme:                 %s", batchScheme)

                            // stats of the scheme, accumulated into the batch totals

                            val paymentProcessor = batchPaymentProcessorsByScheme[batchScheme] ?: mutableMapOf()
                            // A scheme with no entry of a given kind falls back to a zero amount
                            // and a zero count.
                            val purchase = batchPurchaseByScheme[batchScheme] ?: Pair(currencyZeroAmount, 0)
                            val tip = batchTipByScheme[batchScheme] ?: Pair(currencyZeroAmount, 0)
                            val surcharge = batchSurchargeByScheme[batchScheme] ?: Pair(currencyZeroAmount, 0)
                            val refund =  batchRefundByScheme[batchScheme] ?: Pair(currencyZeroAmount, 0)
                            val unknown =  batchUnknownByScheme[batchScheme] ?: Pair(currencyZeroAmount, 0)

                            // Unknown amounts are left out here. They are added to the batch total
                            // only in the positive-amount check further down.
                            batchPurchaseTotal =  Pair(batchPurchaseTotal.first + purchase.first,batchPurchaseTotal.second + purchase.second)
                            batchTipTotal = Pair(batchTipTotal.first + tip.first,batchTipTotal.second + tip.second)
                            batchSurchargeTotal = Pair(batchSurchargeTotal.first + surcharge.first, batchSurchargeTotal.second + surcharge.second)
                            batchRefundTotal = Pair(batchRefundTotal.first + refund.first,batchRefundTotal.second + refund.second)

                            // Each scheme's processor counts are added into the batch-wide map and
                            // printed per scheme.
                            paymentProcessor.forEach { (typeProcessor, processorTotalCount) ->

                                batchPaymentProcessors[typeProcessor] = (batchPaymentProcessors[typeProcessor] ?: 0) + processorTotalCount
                                invoke("  Processor:              %s = %d", typeProcessor, processorTotalCount)

                            }

                            // output

                            invoke("  Purchases:              %d = %s", purchase.second, purchase.first.forDisplay(locale))
                            invoke("  Tips:                   %d = %s", tip.second, tip.first.forDisplay(locale))
                            invoke("  Surcharges:             %d = %s", surcharge.second, surcharge.first.forDisplay(locale))
                            invoke("  Refunds:                %d = %s", refund.second, refund.first.forDisplay(locale))

                            // Unknown figures are printed and added to the batch total only when
                            // the summed minor value is above zero. A zero or negative sum is left
                            // out of both.
                            if (unknown.first.minor > 0L) {

                                batchUnknownTotal = Pair(batchUnknownTotal.first + unknown.first,batchUnknownTotal.second + unknown.second)

                                invoke("  Unknowns:               %d = %s", unknown.second, unknown.first.forDisplay(locale))

                            }

                        }

                    }

                    // -- end calculate batch

                    // calculated batch totals, which can be verified against the totals provided by the batch below

                    batchPaymentProcessors.forEach { (typeProcessor, processorTotalCount) ->

                        invoke("= Total processor:        %s = %d", typeProcessor, processorTotalCount)

                    }

                    // These totals cover only the completed transactions fetched for this batch.
                    invoke("= Total purchase:         %d = %s", batchPurchaseTotal.second, batchPurchaseTotal.first.forDisplay(locale))
                    invoke("= Total tips:             %d = %s", batchTipTotal.second, batchTipTotal.first.forDisplay(locale))
                    invoke("= Total surcharges:       %d = %s", batchSurchargeTotal.second, batchSurchargeTotal.first.forDisplay(locale))

                    invoke("= Total refund:           %d = %s", batchRefundTotal.second, batchRefundTotal.first.forDisplay(locale))

                    // This grand total combines purchases with the already negative refunds. Tips,
                    // surcharges and unknowns are not part of it.
                    invoke("= Total:                  %s", (batchPurchaseTotal.first + batchRefundTotal.first).forDisplay(locale))

                    // these are the totals provided by the batch

                    invoke("= Batch total:            %s", batch.amount.forDisplay(locale))
                    // The batch's tips and surcharges may be absent, in which case "none" is
                    // printed.
                    invoke("= Batch tips:             %s", batch.tips?.forDisplay(locale) ?: "none")
                    invoke("= Batch surcharges:       %s", batch.surcharges?.forDisplay(locale) ?: "none")

                    // The same positive check as for each scheme decides whether the unknown total
                    // line appears.
                    if (batchUnknownTotal.first.minor > 0L) {

                        // transactions that are neither purchases nor refunds

                        invoke("= Total unknown:          %d = %s", batchUnknownTotal.second, batchUnknownTotal.first.forDisplay(locale))

                    }

                } // datedBatches

            } // filtered

        }
        catch (exception: FailureException) {

            // This single handler covers the batch lookup and every transaction lookup, so one
            // failure ends all remaining reports.
            invoke(exception, "Could not generate End-of-Day report(s)")

        }
    }

}
