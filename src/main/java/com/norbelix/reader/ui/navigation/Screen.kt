package com.norbelix.reader.ui.navigation

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver

/**
 * Screens shown in the bottom navigation bar.
 */
val bottomNavItems: List<Screen> = listOf(
    Screen.Library,
    Screen.Bookshelf,
    Screen.Social,
    Screen.Vocabulary,
    Screen.Profile,
)

/*
 * Defines the app's navigation destinations as a sealed hierarchy of singleton objects, each
 * holding the route pattern string it is registered under. Destinations with parameters also
 * provide createRoute, which puts concrete values into the placeholder segments so that navigation
 * calls build strings that match the pattern. The companion turns a saved route string back into a
 * Screen and wraps that in a Compose Saver, so a chosen screen can be saved as one string. Only
 * the login route and the five tab routes are in that lookup. Any other route, including a detail
 * pattern, comes back as Library.
 */

/**
 * 导航目的地封装
 *
 * 使用 sealed class 表示各导航目的地及其路由。
 */
sealed class Screen(val route: String) {
    /** 登录页 */
    data object Login : Screen("login")

    // ---- 主 Tab 页面 ----

    /** 书架 Tab */
    data object Bookshelf : Screen("bookshelf")

    /** 书籍库 Tab */
    data object Library : Screen("library")

    /** 动态 Tab */
    data object Social : Screen("social")

    /** 词汇 Tab */
    data object Vocabulary : Screen("vocabulary")

    /** 个人中心 Tab */
    data object Profile : Screen("profile")

    // ---- 详情页面 ----

    /** 书籍详情页（动态路由） */
    data object BookDetail : Screen("book/{bookId}") {
        /**
         * The bookId is placed into the string as-is, with no encoding. For example, "42" gives
         * "book/42", which fills the single {bookId} segment. A value that contains "/" would add
         * extra path segments.
         */
        fun createRoute(bookId: String) = "book/$bookId"
    }

    /** 阅读器（动态路由）：reader/{bookId} */
    data object Reader : Screen("reader/{bookId}") {
        /**
         * This builds the same shape as BookDetail but under the "reader" prefix. For example,
         * "42" gives "reader/42".
         */
        fun createRoute(bookId: String) = "reader/$bookId"
    }

    /** 书籍搜索页 */
    data object BookSearch : Screen("library/search")

    /** 词典搜索页 */
    data object DictionarySearch : Screen("dictionary/search")

    /** 词典查词详情页 */
    data object DictionaryWordDetail : Screen("dictionary/word/{word}") {
        /**
         * The word is inserted encoded (WordDetailScreen decodes it). For example, "apple" gives
         * "dictionary/word/apple", and "a/b" gives "dictionary/word/a%2Fb".
         */
        fun createRoute(word: String) = "dictionary/word/${android.net.Uri.encode(word)}"
    }

    /** 书籍洞察页（动态路由） */
    data object BookInsight : Screen("insight/{bookId}") {
        /**
         * For example, "7" gives "insight/7", which fills the {bookId} placeholder of the pattern.
         */
        fun createRoute(bookId: String) = "insight/$bookId"
    }

    // ---- 二级页面 ----

    /** 消息页 */
    data object Messages : Screen("messages")

    /** 统计页 */
    data object Stats : Screen("stats")

    /** 例句记录页 */
    data object SentenceRecord : Screen("sentence-record")

    /** 书评列表页 */
    data object Reviews : Screen("reviews")

    /**
     * 单本书的书评列表页。
     * @param bookId 图书 ID
     */
    data object BookReviews : Screen("book/{bookId}/reviews") {
        /**
         * The "/reviews" suffix comes after the id. For example, "3" gives "book/3/reviews". It
         * shares the "book/" prefix with BookDetail but has one more segment.
         */
        fun createRoute(bookId: String) = "book/$bookId/reviews"
    }

    /**
     * 帖子详情页。
     */
    data object PostDetail : Screen("post/{postId}") {
        /**
         * A Long id is written in decimal. For example, 15L gives "post/15".
         */
        fun createRoute(postId: Long) = "post/$postId"
    }

    /**
     * 笔记详情页（按笔记 ID 展示单条笔记）。
     */
    data object NoteDetail : Screen("note/{commentId}") {
        /**
         * The placeholder is named commentId, and the argument fills it directly. For example, 8L
         * gives "note/8".
         */
        fun createRoute(commentId: Long) = "note/$commentId"
    }

    /**
     * 会话详情页。
     * @param userId 对方用户 ID
     */
    data object Conversation : Screen("conversation/{userId}") {
        /**
         * For example, 21L gives "conversation/21".
         */
        fun createRoute(userId: Long) = "conversation/$userId"
    }

    /**
     * 用户主页。
     * @param userId 用户 ID
     */
    data object UserHome : Screen("user/{userId}") {
        /**
         * This takes a String id, unlike Conversation, which takes a Long. For example, "u1" gives
         * "user/u1".
         */
        fun createRoute(userId: String) = "user/$userId"
    }

    /**
     * 举报页面（路由携带举报目标参数）。
     */
    data object Report : Screen("report/{targetType}/{targetId}/{targetUserId}") {
        /**
         * The arguments fill the three segments in pattern order. For example, ("post", 12, 34)
         * gives "report/post/12/34".
         */
        fun createRoute(targetType: String, targetId: Long, targetUserId: Long) =
            "report/$targetType/$targetId/$targetUserId"
    }

    /**
     * 写帖/发帖页。
     * @param bookId 可选关联图书 ID
     * @param postId 可选关联帖子 ID
     */
    data object Compose : Screen("compose?bookId={bookId}&postId={postId}") {
        /**
         * Both parameters are optional query arguments. A null one is left out entirely, so the
         * text "null" never ends up in the route.
         */
        fun createRoute(bookId: String? = null, postId: Long? = null): String {
            // The list is filled in a fixed order: bookId first, then postId.
            val params = buildList {
                if (bookId != null) add("bookId=$bookId")
                if (postId != null) add("postId=$postId")
            }
            // If both are null, the result is the bare "compose". With bookId "b1" and postId 5,
            // it is "compose?bookId=b1&postId=5". With only postId 5, it is "compose?postId=5".
            return if (params.isEmpty()) "compose" else "compose?${params.joinToString("&")}"
        }
    }

    /** 会员页 */
    data object Membership : Screen("membership")

    /** 会员协议页 */
    data object MemberAgreement : Screen("membership/agreement")

    /** 订单记录页 */
    data object OrderHistory : Screen("order-history")

    /** 设置主页 */
    data object Settings : Screen("settings")

    /** 安全与隐私 */
    data object SettingsSecurity : Screen("settings/security")

    /** 修改密码 */
    data object SettingsPassword : Screen("settings/security/password")

    /** 修改密码预览 */
    data object SettingsPasswordPreview : Screen("settings/security/password/preview")

    /** 修改邮箱 */
    data object SettingsEmail : Screen("settings/security/email")

    /** 修改邮箱预览 */
    data object SettingsEmailPreview : Screen("settings/security/email/preview")

    /** 修改手机号 */
    data object SettingsPhone : Screen("settings/security/phone")

    /** 修改手机号预览 */
    data object SettingsPhonePreview : Screen("settings/security/phone/preview")

    /** 注销账号 */
    data object SettingsDelete : Screen("settings/security/delete")

    /** 阅读设置 */
    data object SettingsPreferences : Screen("settings/reading")

    /** 话题屏蔽 */
    data object TopicBlock : Screen("settings/topic-block")

    /** 黑名单 */
    data object Blacklist : Screen("settings/blacklist")

    /** 关于 */
    data object About : Screen("about")

    /** 检查更新 */
    data object CheckUpdate : Screen("about/check-update")

    /** 用户协议 */
    data object UserAgreement : Screen("about/agreement")

    /** 隐私政策 */
    data object PrivacyPolicy : Screen("about/privacy")

    /** 帮助 */
    data object Help : Screen("help")

    /** 通知页 */
    data object Notifications : Screen("notifications")

    /** 编辑个人信息 */
    data object EditProfile : Screen("profile/edit")

    /** 单本书的高亮摘抄（动态路由） */
    data object BookHighlights : Screen("highlights/book/{bookId}") {
        /**
         * This takes a Long, while BookDetail takes a String. For example, 9L gives
         * "highlights/book/9".
         */
        fun createRoute(bookId: Long) = "highlights/book/$bookId"
    }

    /** 我的高亮摘抄 */
    data object MyHighlights : Screen("highlights")

    /** 词汇本 - 单词详情页（动态路由） */
    data object VocabularyWordDetail : Screen("vocabulary/word/{wordId}") {
        /**
         * For example, "w5" gives "vocabulary/word/w5".
         */
        fun createRoute(wordId: String) = "vocabulary/word/$wordId"
    }

    /** 词汇本 - 复习 */
    data object VocabularyReview : Screen("vocabulary/review")

    /** 笔记 */
    data object Notes : Screen("notes")

    /** Lexile 测试 */
    data object LexileTest : Screen("lexile/test")

    /**
     * The Saver stores a one-element list holding the route. On restore it reads element 0 and
     * passes it to fromRoute. Because routeMap holds only six entries, a saved Settings
     * ("settings") or a pattern such as "book/{bookId}" comes back as Library.
     */
    companion object {
        /**
         * 路由 -> Screen 映射，用于从保存的 route 恢复 Screen。
         * Lazy: the companion initialises with Screen itself, before the subclass objects exist.
         */
        private val routeMap: Map<String, Screen> by lazy { mapOf(
            Login.route to Login,
            Library.route to Library,
            Bookshelf.route to Bookshelf,
            Social.route to Social,
            Vocabulary.route to Vocabulary,
            Profile.route to Profile,
        ) }

        /**
         * 将 Screen 从 route 字符串恢复，未知路由回退到 Library。
         */
        fun fromRoute(route: String): Screen = routeMap[route] ?: Library

        /**
         * Screen Saver - 以 route 保存并恢复 Screen。
         */
        val Saver: Saver<Screen, *> = listSaver(
            save = { screen -> listOf(screen.route) },
            restore = { list -> fromRoute(list[0]) }
        )
    }
}
