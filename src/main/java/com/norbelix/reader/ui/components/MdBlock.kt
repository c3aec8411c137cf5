/*
 * Closed set of text block kinds (headings, paragraphs, list items, code, rules); being sealed, a
 * when over them needs no else.
 */
package com.norbelix.reader.ui.components

internal sealed class MdBlock {
    data class Heading(val level: Int, val text: String) : MdBlock()
    data class Paragraph(val text: String) : MdBlock()
    data class ListItem(val text: String, val ordered: Boolean, val index: Int, val indentLevel: Int) : MdBlock()
    data class CodeBlock(val code: String) : MdBlock()
    data object HRule : MdBlock()
}
