package io.renbeza.client.meta.parser.field

/** A field value with the name it is known by. */
class NamedValue(private val name: String?, private val value: Any?) {
    fun name(): String? = name
    fun value(): Any? = value
    override fun toString(): String = "$name=$value"
}
