/*
 * Holds the library's fixed base URL constant.
 */
package com.norbelix.reader.ui.screens.library

/**
 * 书库常量
 */
object LibraryConfig {
    const val BASE_URL = "https://api.reader.example"
}
