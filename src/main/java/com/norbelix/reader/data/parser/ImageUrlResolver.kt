package com.norbelix.reader.data.parser

/**
 * Resolves an image src reference into an absolute URL or local file path.
 *
 * - Absolute URIs/file paths (http, https, file, content, data, assets) are
 *   returned as-is.
 * - Relative paths are joined with a remote base URL via [resolve].
 */
object ImageUrlResolver {

    private val ABSOLUTE_PREFIXES = listOf(
        "http://", "https://", "file://", "content://", "data:", "assets://",
    )

    /** True if the supplied reference is already absolute. */
    fun isAbsolute(path: String): Boolean =
        ABSOLUTE_PREFIXES.any { path.startsWith(it) }

    /**
     * Resolve [path] against an optional [baseUrl]. If [path] is already
     * absolute (or [baseUrl] is blank), [path] is returned unchanged.
     */
    fun resolve(path: String, baseUrl: String): String {
        if (isAbsolute(path)) return path
        if (baseUrl.isBlank()) return path

        val trimmedBase = baseUrl.trimEnd(*charArrayOf())
        val trimmedPath = path.trimStart(*charArrayOf())
        return "$trimmedBase/$trimmedPath"
    }
}
