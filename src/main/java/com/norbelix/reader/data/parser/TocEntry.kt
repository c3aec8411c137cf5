/*
 * Holds one table-of-contents entry: a title, an optional anchor and a level.
 */
package com.norbelix.reader.data.parser

data class TocEntry(val title: String, val anchor: String?, val level: Int)
