package com.norbelix.reader.ui.screens.reader

/**
 * File-private log tag shared by logging in this file.
 */
private const val TAG = "PdfReadViewModel"
