package io.renbeza.client

import io.renbeza.client.meta.core.RequestOptions

/**
 * One request of an action to the Renbeza app.
 */
interface Request {

    val id: String

    /** The id of the transaction the request makes or refers to, null for config requests. */
    val transactionRequestId: String?

    val state: RequestState

    val requestCode: Long?

    val options: RequestOptions

    /** Sends the request; false when it was already sent or has ended. */
    fun process(): Boolean

    /** Ends the request with the given code and reason; false when it had already ended. */
    fun abort(code: Int, reason: String): Boolean
}
