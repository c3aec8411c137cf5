package com.norbelix.reader.ui.screens.reader

private const val TAG = "ReaderViewModel"
/**
 * 5_000 ms, that is, five seconds.
 */
private const val MEMBERSHIP_REFRESH_THROTTLE_MS = 5_000L
