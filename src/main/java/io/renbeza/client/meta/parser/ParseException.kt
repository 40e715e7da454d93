package io.renbeza.client.meta.parser

import io.renbeza.client.meta.template.Block
import io.renbeza.client.meta.template.Group
import io.renbeza.client.meta.template.Node
import io.renbeza.client.meta.template.Trait
import java.util.Locale

/**
 * A template row could not be parsed: [line] (1-based) at [start], in [node], optionally at a
 * [trait], expecting one of [expected].
 */
class ParseException(
    message: String,
    val input: CharSequence,
    val line: Int,
    val start: Int,
    val node: Node?,
    val trait: Trait? = null,
    vararg val expected: Char
) : Exception("$message at $line:$start" + (if (expected.isEmpty()) "" else ", expected one of '${String(expected)}'") + ": $input")

/** A state a block of a template requires of the data. */
open class BlockState(val name: String) {
    override fun toString(): String = name
}

/** A state a block may have, not required. */
class OptionalState(name: String) : BlockState(name)

/** The margin of a template of fixed width. */
sealed class Margin {
    abstract fun value(): Int?

    class Dynamic(private val width: () -> Int?) : Margin() {
        override fun value(): Int? = width()
    }
}

/** How the parser builds the template tree. */
internal object Protocol {

    fun addChild(parent: Group, child: Node) {
        parent.children.add(child)
    }

    fun addBlock(parent: Group, block: Block) = addChild(parent, block)

    /** Whether the locale writes right to left, e.g. Arabic or Hebrew. */
    fun isRtl(locale: Locale?): Boolean =
        locale != null && Character.getDirectionality(locale.getDisplayName(locale).firstOrNull() ?: 'a').let {
            it == Character.DIRECTIONALITY_RIGHT_TO_LEFT || it == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
        }
}
