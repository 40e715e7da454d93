package io.renbeza.client.meta.messages.keys.request

import android.os.PersistableBundle
import io.renbeza.client.meta.codec.key2

/** The keys of a request id bundle. */
object RequestIdKeys {
    @JvmField val source = key2<String>("source")
    @JvmField val code = key2<Int>("code")
    @JvmField val id = key2<String>("id")
    @JvmField val label = key2<String>("label")
    @JvmField val timestamp = key2<Long>("timestamp")
    @JvmField val pageInfo = key2<PersistableBundle>("pageInfo")
    @JvmField val elapsed = key2<Long>("elapsed")
    @JvmField val timeout = key2<Long>("timeout")
    @JvmField val compatibility = key2<String>("compatibility")
}
