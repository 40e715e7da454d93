package io.renbeza.client.meta.merchant

import io.renbeza.client.ClientUtil
import io.renbeza.client.domain.Country

/** The merchant the Renbeza app is set up for. */
data class Merchant(val id: String, val name: String, val country: Country?)

object Merchants {

    /** A merchant the Renbeza app reports before a real one is known. */
    @JvmStatic
    fun isPlaceholder(merchant: Merchant): Boolean = ClientUtil.notAvailable(merchant.id) || merchant.name.isBlank()
}
