package io.renbeza.client.meta.mapping

import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Entity
import io.renbeza.client.Tier
import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Cvms
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Tip
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.meta.codec.BundleParseException
import io.renbeza.client.meta.codec.Compatibility
import io.renbeza.client.meta.codec.ProtocolVersion
import io.renbeza.client.meta.core.Terminal
import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.merchant.Merchant
import io.renbeza.client.meta.message.keys.BodyKeys as K
import io.renbeza.client.meta.message.keys.HeaderKeys
import java.util.Currency
import java.util.Locale

/**
 * Reads the parts of the Renbeza app's answers: schemes, merchant, terminal and store of its
 * configuration, and the transactions, batches and receipts of its results.
 */
object BundleParsers {

    @JvmStatic
    fun compatibilityMode(compatibility: ClientCompatibility?): Compatibility? = when (compatibility) {
        ClientCompatibility.FULL -> Compatibility.FULL
        ClientCompatibility.PARTIAL -> Compatibility.PARTIAL
        else -> null
    }

    @JvmStatic
    fun parseScheme(bundle: PersistableBundle?, protocol: ProtocolVersion, log: Logger?): Scheme? {
        bundle ?: return null
        return Scheme(required(bundle, K.ID, protocol) { getInt(it, -1).takeIf { v -> v >= 0 } }, bundle.getString(K.NAME) ?: "N/A")
    }

    @JvmStatic
    fun parseMerchant(bundle: PersistableBundle?, protocol: ProtocolVersion, log: Logger?): Merchant? {
        bundle ?: return null
        val country = bundle.getString(K.COUNTRY)?.let { alpha2 ->
            Country(alpha2, Locale("", alpha2).isO3Country, 0, bundle.getString(K.LOCALE) ?: "en")
        }
        return Merchant(required(bundle, K.ID, protocol) { getString(it) }, bundle.getString(K.NAME) ?: "", country)
    }

    @JvmStatic
    fun parseTerminal(bundle: PersistableBundle?, protocol: ProtocolVersion, log: Logger?): Terminal? {
        bundle ?: return null
        return Terminal(required(bundle, K.CONFIG_ID, protocol) { getString(it) }, bundle.getString(K.TERMINAL_ID))
    }

    /**
     * The configured store of the configuration bundle, with flag 0x200 when its currency is not
     * among [currencies].
     */
    @JvmStatic
    fun parseStore(config: PersistableBundle, protocol: ProtocolVersion, merchant: Merchant?, currencies: List<Currency>, log: Logger?): Pair<Store, Int>? {
        val bundle = config.getPersistableBundle(HeaderKeys.Config.STORE.key) ?: return null
        val store = parseStoreOf(bundle, protocol)
        val currency = bundle.getString(K.CURRENCY)?.let { Currencies.get(it) }
        return store to (if (currency != null && currency !in currencies) 0x200 else 0)
    }

    @JvmStatic
    fun parseStoreOf(bundle: PersistableBundle, protocol: ProtocolVersion): Store =
        Store(required(bundle, K.ID, protocol) { getString(it) }, bundle.getString(K.NAME) ?: "N/A", bundle.getString(K.ACQUIRER_STORE_ID))

    @JvmStatic
    fun parseTransaction(bundle: PersistableBundle, protocol: ProtocolVersion): Transaction {
        val currency = Currencies.of(required(bundle, K.CURRENCY, protocol) { getString(it) })
        fun amount(key: String): Amount? = if (bundle.containsKey(key)) Amount(bundle.getLong(key), currency) else null
        return Transaction().apply {
            requestId = required(bundle, K.REQUEST_ID, protocol) { getString(it) }
            type = TransactionTypes.of(required(bundle, K.TYPE, protocol) { getString(it) })
            state = TransactionStates.of(required(bundle, K.STATE, protocol) { getString(it) })
            amount = amount(K.AMOUNT) ?: throw BundleParseException(protocol, bundle, K.AMOUNT, null)
            tip = amount(K.TIP)?.let { Tip(it, bundle.getString(K.TIP_EMPLOYEE)) }
            surcharge = if (bundle.containsKey(K.SURCHARGE)) bundle.getLong(K.SURCHARGE) else null
            entity = bundle.getString(K.ENTITY)?.let { EnumParser.parse(it, Entity::class.java) } ?: Entity.POS
            origin = bundle.getString(K.ORIGIN)?.let { EnumParser.parse(it, Tier::class.java) } ?: Tier.REMOTE
            batchNumber = bundle.getString(K.BATCH_NUMBER)
            batchType = bundle.getString(K.BATCH_TYPE)?.let { EnumParser.parse(it, BatchType::class.java) }
            auditNumber = bundle.getString(K.AUDIT_NUMBER)
            terminalId = bundle.getString(K.TERMINAL_ID)
            storeId = bundle.getString(K.STORE_ID)
            store = storeId?.let { Store(it, bundle.getString(K.STORE_NAME) ?: "N/A") }
            processor = bundle.getString(K.PROCESSOR)?.let { PaymentProcessor(it) }
            acquirer = bundle.getString(K.ACQUIRER_ID)?.let {
                Acquirer(it, bundle.getString(K.ACQUIRER_NAME) ?: "N/A", bundle.getString(K.ACQUIRER_STORE_ID), processor)
            }
            posReferenceNumber = bundle.getString(K.POS_REFERENCE_NUMBER)
            val schemeName = bundle.getString(K.SCHEME) ?: "N/A"
            aid = Aid(bundle.getString(K.AID) ?: "N/A", bundle.getString(K.AID_NAME), schemeName)
            scheme = if (bundle.containsKey(K.SCHEME_ID)) Scheme(bundle.getInt(K.SCHEME_ID), schemeName) else null
            partialPan = bundle.getString(K.PARTIAL_PAN)
            par = bundle.getString(K.PAR)
            cvm = bundle.getString(K.CVM)?.let { Cvms.of(it) } ?: Cvms.NONE
            date = bundle.getLong(K.DATE)
            receipt = bundle.getPersistableBundle(K.RECEIPT)?.let { parseReceipt(it) }
        }
    }

    @JvmStatic
    fun parseBatch(bundle: PersistableBundle, protocol: ProtocolVersion): Batch {
        val currency = Currencies.of(required(bundle, K.CURRENCY, protocol) { getString(it) })
        fun amount(key: String): Amount? = if (bundle.containsKey(key)) Amount(bundle.getLong(key), currency) else null
        return Batch(
            required(bundle, K.BATCH_NUMBER, protocol) { getString(it) },
            bundle.getLong(K.DATE),
            bundle.getString(K.BATCH_TYPE)?.let { EnumParser.parse(it, BatchType::class.java) } ?: BatchType.OPEN,
            currency,
            amount(K.AMOUNT) ?: Amount(0L, currency),
            amount(K.TIPS),
            amount(K.SURCHARGES)
        )
    }

    @JvmStatic
    fun parseReceipt(bundle: PersistableBundle): Receipt =
        Receipt(bundle.getString(K.LOCALE)?.let { Locale.forLanguageTag(it) }, bundle.getStringArray(K.LINES)?.filterNotNull() ?: emptyList())

    private fun <T> required(bundle: PersistableBundle, key: String, protocol: ProtocolVersion, read: PersistableBundle.(String) -> T?): T =
        bundle.read(key) ?: throw BundleParseException(protocol, bundle, key, null)
}
