package io.renbeza.client.meta.core

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ProcessingAction
import java.util.Locale

/**
 * Options of one request: the activity the Renbeza app returns to, locales, compatibility and
 * timeouts (the request [timeout] in seconds, the switch-back timeout in milliseconds).
 */
class RequestOptions {
    var activityToResume: ComponentName? = null
    var token: String? = null
    var posData: PersistableBundle? = null
    var compatibility: ClientCompatibility? = null
    var supportability: ClientCompatibility? = null
    var posLocale: Locale? = null
    var locale: Locale? = null
    var switchBackTimeout: Long? = null
    var timeout: Long? = null
    var skipResume: Boolean? = null

    fun skipResume(): Boolean? = skipResume

    fun displayLocale(): Locale? = locale ?: posLocale

    override fun toString(): String = "RequestOptions(resume=$activityToResume, locale=${displayLocale()}, timeout=$timeout)"
}

/** A request as the header mapping sees it. */
interface ClientRequest {

    fun reference(): String?

    /** The request itself when it is a transaction request, else null. */
    fun transaction(): ClientRequest?

    fun processingAction(): ProcessingAction?

    /** The action type of the request. */
    fun actionType(): Class<*>
}
