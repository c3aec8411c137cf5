package com.norbelix.reader.data.repository

/**
 * File-private, so another TAG in this package does not clash.
 */
private const val TAG = "PdfCloudReflowService"
