/*
 * The kinds of file an import can be, with UNKNOWN for anything else.
 */
package com.norbelix.reader.data.repository

enum class ImportFileType {
    PDF, EPUB, TXT, UNKNOWN
}
