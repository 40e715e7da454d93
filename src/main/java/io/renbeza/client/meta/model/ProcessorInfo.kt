package io.renbeza.client.meta.model

import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Scheme

/** A processor of a terminal, with the acquirer's ids for it. */
data class ProcessorInfo(
    val id: String?,
    val processor: PaymentProcessor,
    val name: String?,
    val acquirerTerminalId: String?,
    val acquirerStoreId: String?
)

data class SchemeToken(val token: String, val scheme: Scheme?)
