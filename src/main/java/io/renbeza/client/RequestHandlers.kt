package io.renbeza.client

import android.os.Handler
import io.renbeza.client.meta.core.RequestOptions
import java.util.Locale

/** Told when a request is aborted: whether the abort was granted, the failure and its details. */
fun interface RequestHandlerOnAbort {

    fun onAbort(request: Request, aborted: Aborted, failure: Failure?, details: String?)

    /** How an abort was granted: at once, or once the Renbeza app let the request go. */
    enum class Aborted { GRANTED_QUICK, GRANTED, DENIED }
}

/** Told once a request (or an action that got no request) is over, with what it produced. */
fun interface RequestHandlerOnFinal {
    fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?)
}

/** Sets the options of a request before it is processed. */
fun interface RequestHandlerOnRequestOptions {
    fun onRequestOptions(request: Request, options: RequestOptions)
}

/** Told of the request made for a caller, or of the failure that kept it from being made. */
fun interface CallerCallback<R> {
    operator fun invoke(request: R?, failure: Failure?)
}

/** An action that names the handler its callbacks run on, and whether runs are named after them. */
interface Handled {
    val handler: Handler?
    val threadNaming: Boolean?
}

/** A request that has ended, with its failure if it failed. */
interface Processed {
    val id: String
    val state: RequestState
    val failure: Failure?
}

/** An action that stands for another one; bit 1 of [invalid] marks a broken type invariant. */
interface ActionDelegate<R> : Action<R> {
    val invalid: Int
}

/** The language of the locale, null without a locale or language. */
fun Locale?.languageOrNull(): String? = this?.language?.takeIf { it.isNotEmpty() }

/** The languages of the locales the Renbeza app supports. */
fun io.renbeza.client.meta.core.Capabilities.supportedLanguages(): List<String> = locales.map { it.language }
