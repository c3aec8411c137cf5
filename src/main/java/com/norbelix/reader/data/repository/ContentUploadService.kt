package com.norbelix.reader.data.repository

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * This calls the older create(MediaType?, String) overload, and the annotation silences its
 * deprecation warning.
 */
@Suppress("DEPRECATION")
private fun String.toRequestBody(contentType: MediaType?): RequestBody =
    RequestBody.create(contentType, this)
