/*
 * The three outcomes uploadMode picks from the reply's existence flags.
 */
package com.norbelix.reader.data.model

enum class UploadMode {
    FULL_HIT,
    PARTIAL,
    FULL_UPLOAD
}
