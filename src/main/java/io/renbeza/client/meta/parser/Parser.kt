/*
 * Turns manifest template source into a tree of template nodes: each source line becomes a Line,
 * which parseGroup scans character by character, collecting plain text and handing off to
 * parseField, parseText, parseBlock or a nested parseGroup when it meets "@{", "@<", "@[" or "@(".
 * Each reader returns the index of the character that ended its construct, and the caller steps
 * one past it, so one shared position walks the whole line. A '|' inside a construct switches to
 * parseTrait, which returns just before the next '|' or closing bracket, so the caller sees that
 * character again and either reads another trait or closes. Every reader calls readEscaped before
 * each character, so "#"-bracketed runs are copied literally. At top level, parseLines first
 * checks for an optional header line with locale, width and format settings, then builds the
 * Template.
 */
package io.renbeza.client.meta.parser

import io.renbeza.client.meta.template.Block
import io.renbeza.client.meta.template.Bold
import io.renbeza.client.meta.template.Centre
import io.renbeza.client.meta.template.Default
import io.renbeza.client.meta.template.Eval
import io.renbeza.client.meta.template.Exclude
import io.renbeza.client.meta.template.Field
import io.renbeza.client.meta.template.Fill
import io.renbeza.client.meta.template.Format
import io.renbeza.client.meta.template.Function
import io.renbeza.client.meta.template.GenericTrait
import io.renbeza.client.meta.template.Group
import io.renbeza.client.meta.template.Include
import io.renbeza.client.meta.template.Large
import io.renbeza.client.meta.template.LeftAlign
import io.renbeza.client.meta.template.Line
import io.renbeza.client.meta.template.LocaleTrait
import io.renbeza.client.meta.template.Lowercase
import io.renbeza.client.meta.template.Mandatory
import io.renbeza.client.meta.template.MaskEnd
import io.renbeza.client.meta.template.MaskStart
import io.renbeza.client.meta.template.Merge
import io.renbeza.client.meta.template.Node
import io.renbeza.client.meta.template.Optional
import io.renbeza.client.meta.template.Overline
import io.renbeza.client.meta.template.PadEnd
import io.renbeza.client.meta.template.PadStart
import io.renbeza.client.meta.template.Remove
import io.renbeza.client.meta.template.RightAlign
import io.renbeza.client.meta.template.Small
import io.renbeza.client.meta.template.Split
import io.renbeza.client.meta.template.Template
import io.renbeza.client.meta.template.Italic
import io.renbeza.client.meta.template.TemplateUtils
import io.renbeza.client.meta.template.Text
import io.renbeza.client.meta.template.Trait
import io.renbeza.client.meta.template.Underline
import io.renbeza.client.meta.template.Uppercase
import io.renbeza.client.meta.template.Variable

import java.io.IOException
import java.util.LinkedList
import java.util.Locale

/**
 * The manifest template parser.
 *
 * Each [parse] method returns a [Template].
 *
 * To utilise this parser, you need to create an instance of it:
 * ```
 * val parser = Parser();
 * ```
 *
 * [parse] methods exists for the following source types:
 * - [ByteArray]
 * - [CharSequence]
 * - [List]<[CharSequence]>
 *
 * To parse the manifest template, simply call that method with the relevant data source:
 * ```
 * val templateDefinition = "@<Lorem ipsum.|bold>@<Dolor sit amet.|italic>"
 * val template = parser.parse(templateDefinition)
 * ```
 * Please note that you can choose to provide an optional [Locale] instance to the parse method, that is used to resolve
 * some traits (left, right).
 */
class Parser(val keepParsedRows: Boolean = false) {

    /**
     * Parses manifest template specified as a [CharSequence], returning a [Template] for application of data.
     *
     * @param input The input to parse.
     * @param defaultLocale The optional default [Locale] to use. Together with traits such as "locale=en-US", and
     * context-sensitive traits ("left", "right") in RTL contexts, can this [Locale] be used in manifest templating.
     * @return The parsed template.
     * @throws ParseException
     */
    @Throws(ParseException::class, IOException::class)
    fun parse(input: CharSequence, defaultLocale: Locale? = null): Template {
        // Lines are split on "\n" only, so a "\r" before it stays part of each line's text.
        return parse(input.split("\n"), defaultLocale)
    }

    /**
     * Copies an escape such as "#[a|b]" to out and returns the index after it; escapes that follow
     * one another are read in turn by the recursive call, and when no escape starts at start the
     * index comes back unchanged. noOpen is the opening bracket of the construct being read, which
     * cannot open an escape there, so "#{" is plain inside a field and "#(" is plain in a group or
     * line. Example: at start 0 of "#[a|b]x" the close ']' is found at 5, "a|b" is appended and 6
     * is returned.
     */
    @Throws(ParseException::class, IOException::class)
    internal fun readEscaped(input: CharSequence, line: Int, start: Int, noOpen: Char, template: Node? = null, out: Appendable): Int {
        val length = input.length

        // With fewer than four characters left, no escape is recognised and start is returned as
        // it is.
        if (start + 4 > length) {
            return start;
        }
        if (input[start] == '#') {
            val selection = input[start + 1];
            val close = if (selection != noOpen) {
                when (selection) {
                    '[' -> ']';
                    '(' -> ')';
                    '{' -> '}';
                    '<' -> '>';
                    else -> null;
                }
            } else {
                null;
            }
            if (close != null) {
                var current = start + 1;
                // Scanning begins after the opener; every character up to the close, including '|'
                // and '@', goes to out unparsed.
                while (current < length - 1) {
                    val char = input[++current];
                    if (char == close) {
                        return readEscaped(input, line, current + 1, noOpen, template, out);
                    }
                    out.append(char);
                }
                // Reaching the end of the line without the matching close is an error reported at
                // the escape's start.
                throw ParseException("dangling #$selection escape, missing $close", input, line, start, template);
            }
        }
        return start;
    }

    /**
     * Reads one trait from start up to the next '|' or close and stores it in template.traits.
     * Text before the first '=' is the trait name and the rest is its value, so "format=a=b" gives
     * name "format" and value "a=b"; without '=', the whole text is the name. The returned index
     * is one before the '|' or close, so after the caller's own increment it lands on that
     * character and either starts the next trait or ends the construct.
     */
    internal fun parseTrait(input: CharSequence, line: Int, start: Int, close: Char, template: Node, locale: Locale?): Int {

        var current = start
        val length = input.length
        val buffer = StringBuilder();
        var traitName: String? = null;
        var closed = false;

        // The node type picks the word used in error messages and the bracket that may not open an
        // escape inside this construct.
        val (scope, noOpen) = when (template) {
            is Text -> "text" to '<';
            is Field -> "field" to '{';
            is Group -> "group" to '(';
            else -> "block" to '[';
        };

        loop@ while (current < length) {
            // Escaped text goes straight into the name or value buffer, so a '|' or close bracket
            // can be part of a value when written inside an escape.
            current = readEscaped(input, line, current, noOpen, template, buffer);
            if (current >= length) {
                break;
            }
            val char = input[current];
            when (char) {
                '|' -> {
                    closed = true;
                    break@loop;
                }
                '=' -> {
                    if (traitName == null) {
                        traitName = buffer.toString();
                        buffer.clear();
                    } else {
                        buffer.append(char);
                    }
                }
                close -> {
                    closed = true;
                    break@loop;
                }
                else -> buffer.append(char);
            }
            current++;
        }

        // The loop also stops at end of input, which leaves closed false.
        if (!closed) {
            throw ParseException("missing $scope/trait close", input, line, start, template, null, close, '|');
        }
        // createTrait returns null when a trait that needs a value has none, which becomes the
        // "missing trait value" error; other exceptions from building the trait are wrapped with
        // their cause, while a ParseException passes through unchanged.
        val trait = try {
            if (traitName == null) {
                createTrait(buffer.toString(), locale);
            } else {
                createTrait(traitName, locale, buffer.toString());
            }
        } catch (exception: ParseException) {
            throw exception;
        } catch (exception: Exception) {
            throw ParseException("illegal $scope trait value: $exception", input, line, start, template, null).also { it.initCause(exception) }
        } ?: throw ParseException("missing $scope trait value", input, line, start, template, null, '=');

        // Traits are keyed by name, so a second trait with the same name on one node is rejected
        // rather than replacing the first.
        val previousTrait = template.traits.put(trait.name, trait);

        if (previousTrait != null) {
            throw ParseException("duplicate $scope trait: $trait == $previousTrait", input, line, start, template, trait);
        }

        // closed is always true by this point, so this yields current - 1.
        return if (closed) current - 1 else current;
    }

    /**
     * Reads a block definition after "@[" up to its ']' and returns the index of that ']'. Text
     * before the first ':' is the block name and text after it is a comma-separated list of
     * states, each optionally prefixed by '!' to mark it mandatory and parsed by
     * TemplateUtils.parseRequirement. For example, "@[rows:!paid,open|bold]" names the block
     * "rows" with states "paid" (mandatory) and "open", plus one trait. Without ':' the whole text
     * is the name and there are no states.
     */
    @Throws(ParseException::class, IOException::class)
    internal fun parseBlock(input: CharSequence, line: Int, start: Int, parent: Group, locale: Locale?): Int {

        var current = start;
        val length = input.length;
        var blockName: String? = null;
        var blockClose: Int? = null;
        val buffer = StringBuilder();

        // A group may hold only one block; a second "@[" in the same group fails here, before any
        // of its content is read, and the error points at the earlier block.
        val block = Block().also {
            val previous = parent.children.firstOrNull { it is Block };
            if (previous != null) {
                throw ParseException("duplicate block", input, line, start, previous);
            }
            Protocol.addBlock(parent, it);
        };

        // Runs at the first '|' or ']', whichever comes first; the blockClose check makes the
        // calls after trait parsing do nothing.
        fun buildBlock() {
            if (blockClose == null) {
                blockClose = current;

                val (parsedName, parsedRequirements) = if (blockName == null) {
                    buffer.toString() to emptyList();
                } else {
                    val srcname = blockName.toString();
                    val statesStr = buffer.toString().split(',');
                    val requirements = statesStr.map {
                        try {
                            val mandatory = it.startsWith('!');
                            val target = if (mandatory) it.drop(1) else it
                            TemplateUtils.parseRequirement(target, mandatory);
                        } catch (exception: Exception) {
                            throw ParseException("invalid block state: '$it'", input, line, start, block);
                        }
                    }
                    srcname to requirements;
                };

                // An empty or whitespace-only name, as in "@[]" or "@[:a]", is an error.
                if (parsedName.isBlank()) {
                    throw ParseException("missing block name", input, line, start, block);
                }

                block.name = parsedName;
                // Parsed states are split by kind: OptionalState results go to optionals and all
                // others to requirements.
                block.optionals.addAll(parsedRequirements.filterIsInstance<OptionalState>());
                block.requirements.addAll(parsedRequirements.filter { it !is OptionalState });
            }
        }

        loop@ while (current < length) {
            current = readEscaped(input, line, current, '[', block, buffer);
            if (current >= length) {
                break;
            }
            when (val char = input[current]) {
                '|' -> {
                    buildBlock();
                    // parseTrait leaves current just before the next '|' or ']', and the increment
                    // below moves onto it.
                    current = parseTrait(input, line, current + 1, ']', block, locale);
                }
                ':' -> {
                    if (blockName == null) {
                        blockName = buffer.toString();
                        buffer.clear();
                    }
                }
                ']' -> {
                    buildBlock();
                    break@loop;
                }
                else -> buffer.append(char);
            }
            current++;
        }

        // blockClose is set only by buildBlock, so reaching the end of input without '|' or ']' is
        // an error.
        if (blockClose == null) {
            throw ParseException("missing block close", input, line, start, block, null, ']', '|');
        }
        return current;
    }

    /**
     * Parses manifest template specified as a [List]<[CharSequence]>, returning a [Template] for application of data.
     *
     * @param input The input to parse.
     * @param defaultLocale The optional default [Locale] to use. Together with traits such as "locale=en-US", and
     * context-sensitive traits ("left", "right") in RTL contexts, can this [Locale] be used in manifest templating.
     * @return The parsed template.
     * @throws ParseException
     */
    @Throws(ParseException::class, IOException::class)
    fun parse(input: List<CharSequence>, defaultLocale: Locale? = null): Template {
        // A top-level parse has no block or parent template, and its lines are numbered from 1.
        return parseLines(input, null, null, 0, defaultLocale);
    }

    /**
     * Builds a Template with one Line per source line, skipping blank lines and lines whose first
     * non-space characters are "##". Settings start from parent when one is given; without a
     * parent, the first content line may instead be a header, read by parseHeader, whose values
     * replace them. base is added to each line's 1-based index to form the line number used by the
     * readers and their errors, and base is also stored in the Template; block, when given, is
     * attached to every Line.
     */
    @Throws(ParseException::class, IOException::class)
    internal fun parseLines(input: List<CharSequence>, block: Block?, parent: Template?, base: Int = 0, defaultLocale: Locale? = parent?.locale): Template {

        val lines = LinkedList<Line>();
        var minWidth: Int? = parent?.width;
        var padChar: Char? = parent?.padChar;
        var dateFormat: Any? = parent?.dateFormat;
        var timeFormat: Any? = parent?.timeFormat;
        var fixedWidth: Int? = parent?.measure?.value();
        var locale: Locale? = defaultLocale;
        // Only a top-level parse looks for a header, and only on its first content line.
        var requiresHeader = parent == null;

        // Skipped lines still advance index, so reported line numbers match the source.
        input.forEachIndexed { index, it ->
            if (!it.isBlank() && !it.contains(Regex("^\\s*##"))) {
                if (requiresHeader) {
                    var header: List<Any?>?;
                    try {
                        // A header that fails to parse counts as no header, and the line is then
                        // read as an ordinary line.
                        header = parseHeader(it.trim().toString());
                    } catch (exception: Exception) {
                        header = null
                    }
                    requiresHeader = false;
                    if (header != null) {
                        // A header without a usable locale falls back to defaultLocale, while the
                        // other settings become null when absent. For
                        // "::locale=de-DE|minWidth=32", locale is de-DE, minWidth is 32, and
                        // padChar, both formats and fixedWidth are null.
                        locale = (header[0] as? Locale) ?: defaultLocale;
                        minWidth = header[1] as? Int;
                        padChar = header[2] as? Char;
                        dateFormat = header[3];
                        timeFormat = header[4];
                        fixedWidth = header[5] as? Int;
                        // A header line only carries settings and adds no line of its own.
                        return@forEachIndexed;
                    }
                }
                // The first character decides rtl: a line starting with ':' gets false and is read
                // from index 1, skipping the ':'; any other line gets true and is read from index
                // 0.
                val rtl = it.get(0) != ':';
                // The raw source text is kept on the Line only when keepParsedRows is set. Line is
                // passed to parseGroup as a Group, so its content is read by the same scanner as
                // "@(" groups.
                Line(
                    rtl,
                    if (block == null) emptyList() else listOf(block),
                    if (keepParsedRows) it else null,
                ).let { line ->
                    parseGroup(it, base + index + 1, if (rtl) 0 else 1, line, locale);
                    lines.add(line);
                };
            }
        }

        // A fixed width, taken from the parent's measure or a header's "displayCurrency" entry,
        // becomes a Margin.Dynamic that yields that value; otherwise margin is null.
        val margin = (fixedWidth?.let { Margin.Dynamic { fixedWidth } });

        return Template(lines, minWidth, base, padChar, locale, dateFormat, timeFormat, margin);

    }

    /**
     * Parses manifest template specified as a [ByteArray], returning a [Template] for application of data.
     *
     * @param input The input to parse.
     * @param defaultLocale The optional default [Locale] to use. Together with traits such as "locale=en-US", and
     * context-sensitive traits ("left", "right") in RTL contexts, can this [Locale] be used in manifest templating.
     * @return The parsed template.
     * @throws ParseException
     */
    @Throws(ParseException::class, IOException::class)
    fun parse(input: ByteArray, defaultLocale: Locale? = null): Template {
        // decodeToString reads the bytes as UTF-8 and replaces malformed sequences instead of
        // throwing.
        return parse(input.decodeToString(), defaultLocale);
    }

    /**
     * Maps a trait name, matched regardless of case, to its trait. Flag traits such as bold or
     * fill ignore any value given; traits such as format or padstart need a value and yield null
     * without one; eval accepts either. Unknown names become a GenericTrait under the name as
     * written. "left" and "right" swap to the opposite alignment when Protocol.isRtl reports the
     * locale as right-to-left, so "left" in such a locale gives RightAlign.
     */
    internal fun createTrait(name: String, locale: Locale?, value: String? = null): Trait? {
        // Lowercasing with Locale.US keeps names such as "ITALIC" matching even under a default
        // locale with different case rules.
        return when (name.lowercase(Locale.US)) {
            "centre" -> Centre;
            "exclude" -> value?.let { Exclude(it) };
            "format" -> value?.let { Format(it) };
            "italic" -> Italic;
            "locale" -> value?.let { LocaleTrait(it) };
            "underline" -> value?.let { Underline(it) };
            "padend" -> value?.let { PadEnd(it) };
            "remove" -> value?.let { Remove(it) };
            "lowercase" -> Lowercase;
            "mandatory" -> Mandatory;
            "optional" -> Optional;
            "maskstart" -> value?.let { MaskStart(it) };
            "fun" -> value?.let { Function(it.split(",")) };
            "var" -> value?.let { Variable(it) };
            "bold" -> Bold;
            "eval" -> Eval(value);
            "fill" -> Fill;
            "left" -> if (Protocol.isRtl(locale)) RightAlign else LeftAlign;
            "large" -> Large;
            "merge" -> Merge;
            "right" -> if (Protocol.isRtl(locale)) LeftAlign else RightAlign;
            "small" -> Small;
            "split" -> value?.let { Split(it) };
            "uppercase" -> Uppercase;
            "overline" -> value?.let { Overline(it) };
            "padstart" -> value?.let { PadStart(it) };
            "maskend" -> value?.let { MaskEnd(it) };
            "default" -> value?.let { Default(it) };
            "include" -> value?.let { Include(it) };
            else -> GenericTrait(name, value);
        }
    }

    /**
     * Reads a header line into six settings, in this order: locale, minWidth, padChar, dateFormat,
     * timeFormat and fixed width. It returns null when the line is not a header. A line that is a
     * whole base-10 integer sets only minWidth, so "40" gives [null, 40, null, null, null, null].
     * Otherwise the line must start with "::" and hold key=value pairs separated by '|'; pairs
     * without '=' are dropped, and a repeated key keeps its last value.
     */
    internal fun parseHeader(line: String): List<Any?>? {

        try {
            return listOf(null, line.toInt(10), null, null, null, null);
        } catch (exception: Exception) {
            // ignore
        }

        if (!line.startsWith("::")) {
            return null;
        }
        // Splitting on '=' with limit 2 keeps any later '=' signs inside the value.
        val kvPairs = line.drop(2).split(Regex("\\s*\\|\\s*")).map { it.split(Regex("\\s*=\\s*"), 2) }
            .filter { it.size == 2 }.associate { it.get(0) to it.get(1) }

        // Each setting is read on its own, so a bad value makes only that entry null; padChar
        // takes the first character of its value, and an empty value gives null.
        return listOf(
            try {
                kvPairs["locale"]?.let { Locale.forLanguageTag(it) }
            } catch (exception: Exception) {
                null;
            },
            try {
                kvPairs["minWidth"]?.toInt(10)
            } catch (exception: Exception) {
                null;
            },
            try {
                kvPairs["padChar"]?.get(0)
            } catch (exception: Exception) {
                null;
            },
            try {
                // Date and time formats are kept as an Int when numeric and as the raw string
                // otherwise: "dateFormat=2" gives 2 and "dateFormat=dd.MM" gives "dd.MM".
                kvPairs["dateFormat"]?.toInt(10)
            } catch (exception: Exception) {
                kvPairs["dateFormat"];
            },
            try {
                kvPairs["timeFormat"]?.toInt(10)
            } catch (exception: Exception) {
                kvPairs["timeFormat"];
            },
            try {
                // This sixth entry, read from "displayCurrency", becomes the fixed width in
                // parseLines.
                kvPairs["displayCurrency"]?.toInt(10)
            } catch (exception: Exception) {
                null;
            },
        );
    }

    /**
     * Parses a multi-line string as a nested template: settings and locale come from parent, lines
     * are numbered from index + 1, and every Line carries block. No header is looked for when
     * parent is given.
     */
    @Suppress("unused")
    @Throws(ParseException::class, IOException::class)
    internal fun parseAt(input: String, index: Int, parent: Template?, block: Block?): Template {
        return parseLines(input.split("\n"), block, parent, index);
    }

    /**
     * Reads a field after "@{" up to its '}' and returns that index. Text before the first ':' is
     * the field name, and text after it is a default value stored as a Default trait; a leading
     * '?' on the name marks the field conditional and is removed. Example: "@{?total:0|bold}"
     * gives a conditional field "total" with a Default of "0" and a bold trait.
     */
    @Throws(ParseException::class, IOException::class)
    internal fun parseField(input: CharSequence, line: Int, start: Int, parent: Group, locale: Locale?): Int {

        var current = start;
        val length = input.length;
        var fieldName: String? = null;
        var fieldClose: Int? = null;
        val buffer = StringBuilder();

        val field = Field().also { Protocol.addChild(parent, it) };

        // Runs once, at the first '|' or '}'; a field given only a name gets no Default trait.
        val finishField = {
            if (fieldClose == null) {
                fieldClose = current;
                val (parsedName, parsedDefaultValue) = if (fieldName == null) {
                    buffer.toString() to null;
                } else {
                    fieldName.toString() to buffer.toString();
                }
                if (parsedName.isBlank()) {
                    throw ParseException("missing field name", input, line, start, field)
                }
                field.isConditional = parsedName.startsWith('?');
                field.name = if (field.isConditional) parsedName.drop(1) else parsedName;
                // The default is stored directly in traits, without the duplicate check that
                // parseTrait applies.
                parsedDefaultValue?.let { Default(it) }?.let { field.traits[it.name] = it };
            }
        };

        loop@ while (current < length) {
            current = readEscaped(input, line, current, '{', field, buffer);
            // The loop ends when readEscaped has consumed the rest of the line, which then fails
            // below as a missing close.
            current < length || break;
            when (val char = input[current]) {
                '|' -> {
                    finishField();
                    current = parseTrait(input, line, current + 1, '}', field, locale);
                }
                ':' -> if (fieldName == null) {
                    fieldName = buffer.toString();
                    buffer.clear();
                }
                '}' -> {
                    finishField();
                    break@loop;
                }
                else -> buffer.append(char);
            }
            current++;
        }

        if (fieldClose == null) {
            throw ParseException("missing field close", input, line, start, field, null, '}', '|')
        }
        return current;
    }

    /**
     * Scans the content of a nested group, or of a whole Line, from start. Plain characters
     * collect into Text children, and '@' followed by '{', '<', '(' or '[' dispatches to the
     * field, text, nested group and block readers. For a nested group it returns the index of its
     * ')'; for a Line it returns the end of the line. An '@' followed by anything else is kept as
     * a literal '@', and the next character is read normally.
     */
    @Throws(ParseException::class, IOException::class)
    internal fun parseGroup(input: CharSequence, line: Int, start: Int, parent: Group, locale: Locale?): Int {

        val length = input.length;
        var current = start;
        val buffer = StringBuilder();

        // Adds the plain text collected so far to the group.
        val writeText = {
            if (buffer.isNotEmpty()) {
                Protocol.addChild(parent, Text(buffer.toString()));
                buffer.clear();
            }
        };
        var groupClose: Int? = null;

        // Flushes pending text once, at the group's first '|' or ')', so text written before the
        // traits stays in the group.
        val finishGroup = {
            if (groupClose == null) {
                groupClose = current;
                writeText();
            }
        };

        groupLoop@ while (current < length) {
            // Escaped characters join the plain text buffer, so "#[@{x}]" yields the literal text
            // "@{x}" instead of a field.
            current = readEscaped(input, line, current, '(', null, buffer);
            current < length || break;
            val char = input[current];
            val nextIndex = current + 1;
            val next = if (nextIndex < length) input[nextIndex] else null;
            var addChar = false;
            when (char) {
                '@' -> {
                    when (next) {
                        '{' -> {
                            // Text collected before the construct is flushed first, so children
                            // keep source order.
                            writeText();
                            current = parseField(input, line, nextIndex + 1, parent, locale);
                        }
                        '<' -> {
                            writeText();
                            current = parseText(input, line, nextIndex + 1, parent, locale);
                        }
                        '(' -> {
                            writeText();
                            Group().also {
                                current = parseGroup(input, line, nextIndex + 1, it, locale);
                                // A nested group with no children is dropped along with its
                                // traits. If its traits pass TemplateUtils.isPlainGroup and its
                                // only child is itself a Group, that child is added in its place;
                                // any other group is added as is.
                                when (it.children.size) {
                                    0 -> Unit;
                                    1 -> {
                                        (if (TemplateUtils.isPlainGroup(it.traits)) {
                                            val updated = it.children[0];
                                            if (updated is Group) updated else null;
                                        } else {
                                            null
                                        } ?: it).also { Protocol.addChild(parent, it) };
                                    }
                                    else -> Protocol.addChild(parent, it);
                                }
                            };
                        }
                        '[' -> current = parseBlock(input, line, nextIndex + 1, parent, locale);
                        else -> addChar = true;
                    }
                }
                ')' -> {
                    // At line level there is no group to close, so ')' and '|' are kept as plain
                    // text.
                    if (parent is Line) {
                        addChar = true;
                    } else {
                        finishGroup();
                        break@groupLoop;
                    }
                }
                '|' -> if (parent is Line) {
                    addChar = true;
                } else {
                    finishGroup();
                    // parseTrait starts at nextIndex, the character after '|', and returns just
                    // before the next '|' or ')'.
                    current = parseTrait(input, line, nextIndex, ')', parent, locale);
                }
                else -> addChar = true;
            }
            // Characters not consumed by a construct, including an '@' with no opener after it,
            // are collected here.
            if (addChar) {
                buffer.append(char);
            }
            // Each reader returns the index of its closing character, so this step moves past it.
            current++;
        }

        if (groupClose == null) {
            // A Line ends at end of input, so its trailing text is flushed; a nested group that
            // runs out of input without ')' is an error.
            if (parent is Line) {
                writeText()
            } else {
                throw ParseException("missing group close", input, line, start, parent, null, ')', '|');
            }
        }

        return current;

    }

    /**
     * Reads literal text after "@<" up to '>' and returns that index. The content becomes the
     * Text's value, and '|' starts traits, as in "@<Lorem ipsum.|bold>". Only escapes, '|' and '>'
     * are special here, so "@{" or "@(" inside stay plain; a '>' is written with an escape such as
     * "#[>]".
     */
    @Throws(ParseException::class, IOException::class)
    internal fun parseText(input: CharSequence, line: Int, start: Int, parent: Group, locale: Locale?): Int {

        var textClose: Int? = null;
        var current = start;

        val length = input.length;
        val buffer = StringBuilder();

        // The Text is added to parent before its value is known; finishText fills the value in at
        // the first '|' or '>'.
        val text2 = Text().also { Protocol.addChild(parent, it) };

        val finishText = {
            if (textClose == null) {
                textClose = current;
                text2.value = buffer.toString();
            }
        };

        loop@ while (current < length) {
            current = readEscaped(input, line, current, '<', text2, buffer);
            current < length || break;
            when (val char = input[current]) {
                '|' -> {
                    finishText();
                    current = parseTrait(input, line, current + 1, '>', text2, locale);
                }
                '>' -> {
                    finishText();
                    break@loop;
                }
                else -> buffer.append(char);
            }
            current++;
        }

        if (textClose == null) {
            throw ParseException("missing text close", input, line, start, text2, null, '>', '|');
        }

        return current;
    }

    /**
     * @suppress
     */
    override fun toString(): String {
        return "Parser";
    }

}
