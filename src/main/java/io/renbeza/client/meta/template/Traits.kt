package io.renbeza.client.meta.template

/** A trait of a template node, "name" or "name=value". */
abstract class Trait(val name: String, val value: String? = null) {
    override fun toString(): String = if (value == null) name else "$name=$value"
}

object Centre : Trait("centre")
object Italic : Trait("italic")
object Lowercase : Trait("lowercase")
object Uppercase : Trait("uppercase")
object Mandatory : Trait("mandatory")
object Optional : Trait("optional")
object Bold : Trait("bold")
object Fill : Trait("fill")
object LeftAlign : Trait("left")
object RightAlign : Trait("right")
object Large : Trait("large")
object Small : Trait("small")
object Merge : Trait("merge")

class Exclude(value: String) : Trait("exclude", value)
class Format(value: String) : Trait("format", value)
class LocaleTrait(value: String) : Trait("locale", value)
class Underline(value: String) : Trait("underline", value)
class Overline(value: String) : Trait("overline", value)
class PadStart(value: String) : Trait("padstart", value)
class PadEnd(value: String) : Trait("padend", value)
class Remove(value: String) : Trait("remove", value)
class MaskStart(value: String) : Trait("maskstart", value)
class MaskEnd(value: String) : Trait("maskend", value)
class Variable(value: String) : Trait("var", value)
class Eval(value: String?) : Trait("eval", value)
class Split(value: String) : Trait("split", value)
class Default(value: String) : Trait("default", value)
class Include(value: String) : Trait("include", value)
class Function(val arguments: List<String>) : Trait("fun", arguments.joinToString(","))
class GenericTrait(name: String, value: String?) : Trait(name, value)
