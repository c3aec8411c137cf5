/*
 * Holds decoded text with its charset name and the share of replacement characters.
 */
package com.norbelix.reader.data.parser

data class DecodedText(
    val text: String,
    val encoding: String,
    val suspiciousRatio: Double
)
