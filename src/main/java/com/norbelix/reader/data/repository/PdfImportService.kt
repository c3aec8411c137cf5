package com.norbelix.reader.data.repository

/**
 * Private to this file; a same-named TAG elsewhere in the package won't conflict.
 */
private const val TAG = "PdfImportService"
