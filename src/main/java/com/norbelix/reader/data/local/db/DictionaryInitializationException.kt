/*
 * Carries a dictionary setup failure with its error kind, an optional asset path and an attempt
 * count, and prints them all in toString.
 */
package com.norbelix.reader.data.local.db

class DictionaryInitializationException(
    message: String,
    val errorType: DictionaryErrorType,
    val assetPath: String? = null,
    val attemptNumber: Int = 1,
    cause: Throwable? = null
) : Exception(message, cause) {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("DictionaryInitializationException: ")
        sb.append(message)
        sb.append(" [Error Type: ").append(errorType)
        // The asset part is left out when no path was given, but the attempt number is always
        // printed and defaults to 1.
        if (assetPath != null) {
            sb.append(", Asset: ").append(assetPath)
        }
        sb.append(", Attempt: ").append(attemptNumber)
        sb.append("]")
        return sb.toString()
    }
}
