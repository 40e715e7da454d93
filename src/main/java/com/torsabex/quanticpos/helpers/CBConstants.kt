package com.torsabex.quanticpos.helpers

import java.util.Locale

/**
 * Server addresses and limits the data layer and the screens share. The addresses are settings:
 * the back-office set-up assigns them.
 */
object CBConstants {

    /** The portal's base address, ending in a slash. */
    var webServiceBaseURL: String = "https://portal.company.example/"

    /** The merchant portal of a white-label partner; the portal's address when there is none. */
    var customPortalURL: String = webServiceBaseURL
        @JvmName("customPortalURLValue") get

    fun getCustomPortalURL(): String = customPortalURL

    /** The payment web services' base address. */
    var servicesURL: String = "https://services.company.example/"

    /**
     * The node SSO service (launch codes). Before any login it is the setting quanticpos.nodesso.url
     * (a JVM system property), so a run can point it at a server on this machine; the login answer
     * replaces it.
     */
    var nodeSSOAPIURL: String = System.getProperty("quanticpos.nodesso.url") ?: "https://auth.company.example/"

    /** The white-label partner's name, shown as "Powered by …". */
    var currentWhiteLabel: String = ""
    val poweredByText: String get() = currentWhiteLabel

    /** Dates in documents and reports are written in US English. */
    var mpDateLocale: Locale = Locale.US

    /** Orders older than this many days are not shown on the POS. */
    var orderSummaryDaysLimit: Int = 30

    /** More guests than this need a confirmation. */
    const val MAX_GUEST_COUNT = 50

    /** The amount a bar tab pre-authorizes. */
    var tabAmount: Double = 50.0

    /** HTTP codes after which a payment request is kept to be sent again when offline. */
    val RETRY_CODES: List<Int> = listOf(408, 500, 502, 503, 504)
}
