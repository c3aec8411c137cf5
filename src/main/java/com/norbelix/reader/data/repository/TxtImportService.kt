package com.norbelix.reader.data.repository

/** TXT 乱码嫌疑比例阈值。 */
const val SUSPICIOUS_RATIO_THRESHOLD = 0.05

/**
 * File-private, so same-named TAGs in other files here don't clash.
 */
private const val TAG = "TxtImportService"
