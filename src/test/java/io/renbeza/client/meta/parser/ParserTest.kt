package io.renbeza.client.meta.parser

import io.renbeza.client.meta.template.Bold
import io.renbeza.client.meta.template.Field
import io.renbeza.client.meta.template.Text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The manifest template parser. */
class ParserTest {

    @Test
    fun parsesHeaderTextAndFields() {
        val template = Parser().parse("::minWidth=32|padChar=.\n@<Total|bold> @{amount:0|padstart=8}")
        assertEquals(32, template.width)
        assertEquals('.', template.padChar)
        val children = template.lines.single().children
        assertEquals(Bold, (children[0] as Text).traits["bold"])
        val field = children[2] as Field
        assertEquals("amount", field.name)
        assertEquals("0", field.traits["default"]!!.value)
    }

    @Test
    fun readsEscapesThatFollowEachOther() {
        // "#[A|B]" keeps the bar as text, and "#(>)" right after it keeps the close bracket
        val text = Parser().parse("@<#[A|B]#(>)>").lines.single().children.single() as Text
        assertEquals("A|B>", text.value)
    }

    @Test
    fun rejectsUnclosedAndRepeatedTraits() {
        for (input in listOf("@<Total|bold", "@<Total|bold|bold>")) {
            assertTrue(runCatching { Parser().parse(input) }.exceptionOrNull() is ParseException)
        }
    }
}
