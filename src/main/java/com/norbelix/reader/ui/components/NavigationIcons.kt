/*
 * Maps a Screen to its bottom-navigation icon and label; the two lookups are independent but cover
 * the same five screens, so a new screen must be added to both.
 */
package com.norbelix.reader.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.ui.graphics.vector.ImageVector
import com.norbelix.reader.ui.navigation.Screen

/**
 * 导航图标
 */
object NavigationIcons {

    /**
     * 根据屏幕获取图标
     */
    fun getIconForScreen(screen: Screen): ImageVector {
        // Any screen outside the five listed falls to else and gets Storefront, the Library icon.
        return when (screen) {
            Screen.Library -> Icons.Filled.Storefront
            Screen.Bookshelf -> Icons.Filled.Book
            Screen.Social -> Icons.Filled.Groups
            Screen.Vocabulary -> Icons.Filled.School
            Screen.Profile -> Icons.Filled.Person
            else -> Icons.Filled.Storefront
        }
    }

    /**
     * 根据屏幕获取图标标签
     */
    fun getLabelForScreen(screen: Screen): String {
        // Unlisted screens yield an empty string rather than a fallback name, unlike the icon
        // lookup.
        return when (screen) {
            Screen.Library -> "书库"
            Screen.Bookshelf -> "书架"
            Screen.Social -> "书友"
            Screen.Vocabulary -> "生词本"
            Screen.Profile -> "用户"
            else -> ""
        }
    }
}
