package io.renbeza.client.meta.template

import io.renbeza.client.meta.parser.BlockState
import io.renbeza.client.meta.parser.Margin
import io.renbeza.client.meta.parser.OptionalState

/** A node of a parsed manifest template, with its traits by name. */
abstract class Node {
    val traits: MutableMap<String, Trait> = LinkedHashMap()
}

/** Literal text, "@<text|traits>". */
class Text(var value: String? = null) : Node() {
    override fun toString(): String = "Text($value, ${traits.values})"
}

/** A data field, "@{name:default|traits}"; a conditional field ("?name") is left out without data. */
class Field : Node() {
    var name: String? = null
    var isConditional: Boolean = false
    override fun toString(): String = "Field($name, ${traits.values})"
}

/** A group of nodes, "@(…|traits)". */
open class Group : Node() {
    val children: MutableList<Node> = ArrayList()
    override fun toString(): String = "Group($children, ${traits.values})"
}

/** A block of a group, "@[name:!required,optional|traits]", shown by the states of the data. */
class Block : Node() {
    var name: String? = null
    val optionals: MutableList<OptionalState> = ArrayList()
    val requirements: MutableList<BlockState> = ArrayList()
    override fun toString(): String = "Block($name, $requirements, $optionals)"
}

/** A row of the template; [rtl] is false for a row starting with ':'. */
class Line(val rtl: Boolean, val blocks: List<Block>, val source: CharSequence?) : Group()

/**
 * A parsed manifest template: its rows and the header settings (minimum width, pad character,
 * locale, date and time formats, fixed width).
 */
class Template(
    val lines: List<Line>,
    val width: Int?,
    val base: Int,
    val padChar: Char?,
    val locale: java.util.Locale?,
    val dateFormat: Any?,
    val timeFormat: Any?,
    val measure: Margin?
) {
    override fun toString(): String = "Template(${lines.size} lines, width=$width, locale=$locale)"
}

object TemplateUtils {

    private val stateName = Regex("[A-Za-z0-9_.-]+")

    /** A block state: required when [mandatory], else optional. */
    @JvmStatic
    fun parseRequirement(name: String, mandatory: Boolean): BlockState {
        require(stateName.matches(name)) { "invalid state name: '$name'" }
        return if (mandatory) BlockState(name) else OptionalState(name)
    }

    /** A group without traits only wraps its children. */
    @JvmStatic
    fun isPlainGroup(traits: Map<String, Trait>): Boolean = traits.isEmpty()
}
