package io.renbeza.client.meta.support

import android.os.Handler

/** The callbacks of a dispatcher, run on [handler]. */
class CallbackQueue(val handler: Handler)

/** The registry a dispatcher is kept in; nothing looks into it yet. */
class Registry
