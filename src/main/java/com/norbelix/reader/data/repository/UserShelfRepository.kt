package com.norbelix.reader.data.repository

/**
 * File-private, so same-named TAGs in other files here don't clash.
 */
private const val TAG = "UserShelfRepository"
