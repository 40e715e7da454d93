package io.renbeza.client.meta.messages.keys.page

import io.renbeza.client.meta.codec.key2

/** The keys of the page info of a chunked list. */
object PageInfoKeys {
    @JvmField val chunk = key2<Int>("pi.chunk")
    @JvmField val start = key2<Int>("pi.start")
    @JvmField val total = key2<Int>("pi.total")
    @JvmField val last = key2<Boolean>("pi.last")
    @JvmField val capped = key2<Boolean>("pi.capped")
    @JvmField val valid = key2<Boolean>("pi.valid")
    @JvmField val type = key2<Int>("pi.type")
}
