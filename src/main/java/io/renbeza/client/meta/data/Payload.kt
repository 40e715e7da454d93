package io.renbeza.client.meta.data

import android.os.PersistableBundle

/** The body of an answer of the Renbeza app: its result or failure bundle, and any extras. */
class Payload(val result: PersistableBundle?, val failure: PersistableBundle?, val extras: PersistableBundle? = null)
