package io.renbeza.client

/**
 * Something a [Manager] asks the Renbeza app to do. The result arrives in [onSuccess], or the
 * failure in [onFailure], on the main thread.
 */
interface Action<R> {

    fun onSuccess(request: Request, result: R)

    fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {}

    /** Hands a value back to the request that asked for it; null declines. */
    fun interface Callback<T> {
        operator fun invoke(request: Request, value: T?)
    }

    /** How a caller has its action's request processed. */
    interface Caller {
        /** None: the caller processes it; Activity: at once; Wait, ActivityOrWait: at once, and the caller waits for the request. */
        enum class Process { None, Activity, Wait, ActivityOrWait }
    }
}

/** Runs an action's request once it is created, e.g. to process it. */
fun interface RequestHandlerOnRequest {
    fun onRequest(request: Request)
}

/**
 * Creates requests for actions and sends them to the Renbeza app.
 */
interface Manager<A : Action<*>> {

    val disposed: Boolean

    /** Creates the request for [action] and hands it to [onRequest]; nothing is sent before process(). */
    fun requestFor(action: A, onRequest: RequestHandlerOnRequest)
}
