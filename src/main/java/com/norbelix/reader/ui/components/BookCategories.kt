/*
 * Holds a fixed, ordered list of broad book categories and a lookup by code. Each entry pairs a
 * code with a Chinese name, an English name, an outlined icon and two colours.
 */
package com.norbelix.reader.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Article
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.ChildCare
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HistoryEdu
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.TheaterComedy
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.ui.graphics.Color

/**
 * 预定义的书籍分类（宏观分类）
 */
object BookCategories {
    /**
     * The list order is the order given here. Codes are distinct uppercase strings, but icons need
     * not be unique: NON_FICTION and POETRY both use the Article icon.
     */
    val all = listOf(
        CategoryItem("CHILD_LIT", "儿童文学", "Children's Lit", Icons.Outlined.ChildCare, Color(0xFFFFF0F0), Color(0xFFFF6B6B)),
        CategoryItem("DRAMA", "戏剧", "Drama", Icons.Outlined.TheaterComedy, Color(0xFFF3E5F5), Color(0xFF9B59B6)),
        CategoryItem("FICTION", "小说", "Fiction", Icons.Outlined.MenuBook, Color(0xFFE3F2FD), Color(0xFF3498DB)),
        CategoryItem("FOLK_MYTH", "民俗与神话", "Mythology", Icons.Outlined.AutoStories, Color(0xFFFFF8E1), Color(0xFFF39C12)),
        CategoryItem("HISTORY", "历史", "History", Icons.Outlined.HistoryEdu, Color(0xFFFFF3E0), Color(0xFFE67E22)),
        CategoryItem("NON_FICTION", "非虚构", "Non-Fiction", Icons.Outlined.Article, Color(0xFFE0F2F1), Color(0xFF009688)),
        CategoryItem("PHILOSOPHY", "哲学", "Philosophy", Icons.Outlined.Lightbulb, Color(0xFFFFFDE7), Color(0xFFFFC107)),
        CategoryItem("POETRY", "诗歌", "Poetry", Icons.Outlined.Article, Color(0xFFFCE4EC), Color(0xFFE91E63)),
        CategoryItem("SELF_HELP", "自助与新思维", "Self-Help", Icons.Outlined.TrendingUp, Color(0xFFE8F5E9), Color(0xFF4CAF50)),
        CategoryItem("SOCIAL_SCI", "社会科学", "Social Science", Icons.Outlined.Groups, Color(0xFFE1F5FE), Color(0xFF2196F3)),
        CategoryItem("GENERAL", "综合类", "General", Icons.Outlined.Apps, Color(0xFFECEFF1), Color(0xFF607D8B))
    )
    
    /**
     * This is a linear search with an exact, case-sensitive match that returns the first entry
     * whose code equals the argument. For example, "HISTORY" finds the History entry, while
     * "history" or an unknown code returns null. There is no fallback to GENERAL, so callers must
     * handle null themselves.
     */
    fun findByCode(code: String): CategoryItem? = all.find { it.code == code }
}
