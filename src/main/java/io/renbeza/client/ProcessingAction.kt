package io.renbeza.client

/** An action that wants to know when the Renbeza app starts processing its request. */
interface ProcessingAction {
    fun onProcessing(request: Request, state: String)
}
