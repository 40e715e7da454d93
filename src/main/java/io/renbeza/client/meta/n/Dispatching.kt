package io.renbeza.client.meta.n

import io.renbeza.client.meta.util.isDisposed

/** Whether callbacks of this action or request can no longer be delivered here: it was disposed. */
fun Any.isDirectDispatch(default: Boolean): Boolean = isDisposed(this, default)
