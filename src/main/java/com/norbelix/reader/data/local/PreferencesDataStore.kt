/*
 * Stores the app's settings, session values, drafts and small caches in one Preferences DataStore
 * file named "settings", reached through a private Context extension. Every value has a typed key
 * in the companion object. Writers go through dataStore.edit, which applies the whole block as one
 * transaction. Readers either return a Flow mapped from dataStore.data, which emits again after
 * every later write, or take its first emission in a suspend *Sync function for a one-off
 * snapshot. Many readers substitute a fixed default when a key is absent. The JvmName-annotated
 * properties wrap the Flow functions so their getters get distinct JVM names.
 */
package com.norbelix.reader.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.norbelix.reader.data.model.User
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * The preferencesDataStore delegate yields one DataStore for this file name per process. The
 * library does not support two DataStores on the same file in one process, so every read and write
 * in this class goes through this single extension.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

@Singleton
class PreferencesDataStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * These strings are the names stored on disk. Renaming one makes existing values unreadable,
     * so keys without the "norbelix_" prefix must keep their current names.
     */
    companion object {
        /**
         * Each key pairs a stored name with a value type. Reusing a name with a different type
         * makes reads of values already stored under that name fail.
         */
        val USER_ID = stringPreferencesKey("norbelix_user_id")
        val TOKEN = stringPreferencesKey("norbelix_token")
        val USER_INFO = stringPreferencesKey("norbelix_user_info")
        val FONT_SIZE = intPreferencesKey("norbelix_pref_fontsize")
        val FONT_ID = stringPreferencesKey("norbelix_pref_font_id")
        val VOLUME_KEY_ENABLED = booleanPreferencesKey("norbelix_pref_volumekey")
        /**
         * The login flag is a separate key from USER_ID and TOKEN. It changes only through
         * setLoggedIn and clearUserData, so it is never derived from whether a token is stored.
         */
        val IS_LOGGED_IN = booleanPreferencesKey("norbelix_is_logged_in")
        val LINE_HEIGHT = stringPreferencesKey("norbelix_pref_line_height")
        val PAGE_TURN_MODE = stringPreferencesKey("norbelix_pref_page_turn_mode")
        val READING_THEME_ID = stringPreferencesKey("norbelix_pref_reading_theme")
        /**
         * This name has no "norbelix_" prefix. It is kept exactly as written so stored values still
         * resolve.
         */
        val BOOK_TITLE_DISPLAY = stringPreferencesKey("book_title_display")
        val AUTO_BRIGHTNESS = booleanPreferencesKey("norbelix_pref_auto_brightness")
        val IS_DARK_MODE = booleanPreferencesKey("norbelix_is_dark_mode")
        val USER_PHONE = stringPreferencesKey("norbelix_user_phone")
        /**
         * The comment draft slot holds one draft at a time. Saving a draft for another post
         * overwrites both the post id and the text.
         */
        val COMMENT_DRAFT_POST_ID = longPreferencesKey("comment_draft_post_id")
        val COMMENT_DRAFT_TEXT = stringPreferencesKey("comment_draft_text")
        val VOCABULARY_SYNC_TIMESTAMP = longPreferencesKey("norbelix_vocab_sync_timestamp")
        /**
         * The post draft also holds one draft at a time. savePostDraft refreshes its timestamp on
         * every save, and getPostDraft uses that timestamp for expiry.
         */
        val POST_DRAFT_CONTENT = stringPreferencesKey("post_draft_content")
        val POST_DRAFT_BOOK_ID = longPreferencesKey("post_draft_book_id")
        val POST_DRAFT_TIMESTAMP = longPreferencesKey("post_draft_timestamp")
        // 审核模式开关
        val IS_IN_REVIEW = booleanPreferencesKey("norbelix_is_in_review")
        val SKIPPED_VERSION_CODE = intPreferencesKey("norbelix_skipped_version_code")
        val AUTO_CHECK_UPDATE = booleanPreferencesKey("norbelix_auto_check_update")
        val LAST_VERSION_CHECK_TS = longPreferencesKey("norbelix_last_version_check_ts")
        val AGREEMENT_ACCEPTED = booleanPreferencesKey("norbelix_agreement_accepted")
        val AGREEMENT_VERSION_ACCEPTED = intPreferencesKey("norbelix_agreement_version_accepted")
        val AGREEMENT_ACCEPTED_AT = longPreferencesKey("norbelix_agreement_accepted_at")
        // 多端同步本地 max_seq（按 scope 分 key）
        val NOTIFICATION_LOCAL_MAX_SEQ = longPreferencesKey("notification_local_max_seq")
        val MESSAGE_LOCAL_MAX_SEQ = longPreferencesKey("message_local_max_seq")
        // 难度筛选偏好
        val LIBRARY_DIFFICULTY = stringPreferencesKey("norbelix_library_difficulty")
        // 当前选中 Tab index
        val LIBRARY_TAB_INDEX = intPreferencesKey("norbelix_library_tab_index")
        // library_difficulty 缓存 backfill 版本号
        val LIBRARY_DIFFICULTY_BACKFILL_VERSION = intPreferencesKey("norbelix_library_difficulty_backfill_version")
        // Lexile 阅读水平相关 key
        // latest：最近一次测试结果
        // highest：历史最高
        // last_tested_at：最近一次测试时间戳（毫秒）
        // pending_submit：提交失败的 payload（JSON 串）
        val LEXILE_LATEST = intPreferencesKey("norbelix_lexile_latest")
        val LEXILE_HIGHEST = intPreferencesKey("norbelix_lexile_highest")
        val LEXILE_LAST_TESTED_AT = longPreferencesKey("norbelix_lexile_last_tested_at")
        val LEXILE_PENDING_SUBMIT = stringPreferencesKey("norbelix_lexile_pending_submit")
        // 累积历史提交过的 board_id（CSV 串，如 "12,55,8,21"）
        val LEXILE_ASKED_IDS = stringPreferencesKey("norbelix_lexile_asked_ids")
        // 当前选中的 AI 解读模型（model id）
        val AI_ANALYSIS_MODEL = stringPreferencesKey("norbelix_ai_analysis_model")
        // 高亮/划线最近一次使用的组合
        val HIGHLIGHT_LAST_STYLE = stringPreferencesKey("norbelix_highlight_last_style")
        val HIGHLIGHT_LAST_COLOR = stringPreferencesKey("norbelix_highlight_last_color")
        /**
         * clearUserData removes the refresh token together with the access token in the same edit.
         */
        val REFRESH_TOKEN = stringPreferencesKey("norbelix_refresh_token")
        /**
         * This value is created lazily by getOrGenerateDeviceIdSync the first time an id is
         * requested.
         */
        val DEVICE_ID = stringPreferencesKey("norbelix_device_id")
    }
    
    // MARK: - Draft storing
    
    suspend fun saveCommentDraft(postId: Long, text: String) {
        // Both values are written in one transaction, so a reader never sees the new post id
        // paired with the old text.
        context.dataStore.edit { prefs ->
            prefs[COMMENT_DRAFT_POST_ID] = postId
            prefs[COMMENT_DRAFT_TEXT] = text
        }
    }
    
    suspend fun getCommentDraft(): Pair<Long?, String?> {
        // Both keys are read from the same snapshot, so the pair reflects a single stored state.
        val prefs = context.dataStore.data.first()
        val postId = prefs[COMMENT_DRAFT_POST_ID]
        val text = prefs[COMMENT_DRAFT_TEXT]
        // 两项都存在才算有效草稿
        return if (postId != null && text != null) Pair(postId, text) else Pair(null, null)
    }
    
    suspend fun clearCommentDraft() {
        // Removing both keys in one edit leaves no half-draft behind. A half-draft would make
        // getCommentDraft return (null, null) anyway.
        context.dataStore.edit { prefs ->
            prefs.remove(COMMENT_DRAFT_POST_ID)
            prefs.remove(COMMENT_DRAFT_TEXT)
        }
    }
    
    // ---------------------------------------------------------------
    // 多端同步本地 max_seq（key 分 scope）：
    //   - "notification"：通知
    //   - 其余：消息
    // 未存过时返回 0L
    // ---------------------------------------------------------------

    suspend fun getLocalMaxSeq(scope: String): Long {
        // The match is exact and case-sensitive. "notification" uses the notification key, while
        // "Notification", "" or any other string falls through to the message key.
        val key = when (scope) {
            "notification" -> NOTIFICATION_LOCAL_MAX_SEQ
            else -> MESSAGE_LOCAL_MAX_SEQ
        }
        // first() suspends until DataStore has loaded the file once, then returns the current
        // snapshot without waiting for further changes.
        return context.dataStore.data.first()[key] ?: 0L
    }

    suspend fun saveLocalMaxSeq(scope: String, value: Long) {
        val key = when (scope) {
            "notification" -> NOTIFICATION_LOCAL_MAX_SEQ
            else -> MESSAGE_LOCAL_MAX_SEQ
        }
        // The new value overwrites the old one with no comparison, so saving a smaller sequence
        // number lowers the stored maximum.
        context.dataStore.edit { prefs ->
            prefs[key] = value
        }
    }

    suspend fun saveUserId(userId: String) {
        context.dataStore.edit { prefs ->
            prefs[USER_ID] = userId
        }
    }
    
    fun getUserId(): Flow<String?> {
        // DataStore emits a fresh Preferences object after a write to any key, so collectors can
        // receive the same user id again when an unrelated setting changes.
        return context.dataStore.data.map { prefs ->
            prefs[USER_ID]
        }
    }

    // The property's default getter would compile to getUserId(), which clashes on the JVM with
    // the function of the same name. The JvmName gives it a separate name.
    @get:JvmName("userIdFlow")
    val userId: Flow<String?> get() = getUserId()
    
    // Despite the name, this suspends rather than blocks. It returns the current id, or null if
    // none is stored.
    suspend fun getUserIdSync(): String? {
        return getUserId().first()
    }
    
    suspend fun saveToken(token: String) {
        context.dataStore.edit { prefs ->
            prefs[TOKEN] = token
        }
    }
    
    // Emits null until saveToken runs, and again after clearUserData removes the key.
    fun getToken(): Flow<String?> {
        return context.dataStore.data.map { prefs ->
            prefs[TOKEN]
        }
    }
    
    suspend fun getTokenSync(): String? {
        return getToken().first()
    }
    
    suspend fun saveRefreshToken(refreshToken: String) {
        context.dataStore.edit { prefs ->
            prefs[REFRESH_TOKEN] = refreshToken
        }
    }

    fun getRefreshToken(): Flow<String?> {
        return context.dataStore.data.map { prefs -> prefs[REFRESH_TOKEN] }
    }

    suspend fun getRefreshTokenSync(): String? {
        return getRefreshToken().first()
    }

    // Uses runBlocking so non-suspending callers can get an id, blocking the calling thread until
    // the read and any write finish. The lock stops two threads on this instance from both finding
    // no id and storing different UUIDs.
    @Synchronized
    fun getOrGenerateDeviceIdSync(): String {
        val existing = runBlocking { context.dataStore.data.first()[DEVICE_ID] }
        // A stored blank string counts as absent and is replaced with a newly generated id.
        if (!existing.isNullOrBlank()) {
            return existing
        }
        // A random UUID in its 36-character string form.
        val generated = UUID.randomUUID().toString()
        // The id is persisted before it is returned, so every later call reads back this same
        // value.
        runBlocking {
            context.dataStore.edit { prefs -> prefs[DEVICE_ID] = generated }
        }
        return generated
    }
    
    // The string is stored exactly as given. Callers choose its format.
    suspend fun saveUserInfo(userInfo: String) {
        context.dataStore.edit { prefs ->
            prefs[USER_INFO] = userInfo
        }
    }

    suspend fun saveUserInfo(userInfo: User) {
        val json = Json { ignoreUnknownKeys = true }
        // Encodes with the User class's generated serializer. The result goes into the same key as
        // the String overload, so getUserInfo returns whichever overload wrote last.
        val userJson = json.encodeToString(User.serializer(), userInfo)
        context.dataStore.edit { prefs ->
            prefs[USER_INFO] = userJson
        }
    }
    
    fun getUserInfo(): Flow<String?> {
        return context.dataStore.data.map { prefs ->
            prefs[USER_INFO]
        }
    }

    @get:JvmName("userInfoFlow")
    val userInfo: Flow<String?> get() = getUserInfo()
    
    /**
     * Id, token, user info and refresh token are removed. USER_PHONE, DEVICE_ID and per-book
     * locations stay stored.
     */
    suspend fun clearUserData() {
        // All removals and the flag change happen in one transaction. IS_LOGGED_IN is written as
        // false rather than removed; isLoggedIn would read false in either case because of its
        // default.
        context.dataStore.edit { prefs ->
            prefs.remove(USER_ID)
            prefs.remove(TOKEN)
            prefs.remove(USER_INFO)
            prefs.remove(REFRESH_TOKEN)
            prefs[IS_LOGGED_IN] = false
        }
    }
    
    suspend fun setLoggedIn(loggedIn: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[IS_LOGGED_IN] = loggedIn
        }
    }
    
    fun isLoggedIn(): Flow<Boolean> {
        // A missing flag reads as false, so a fresh install counts as logged out.
        return context.dataStore.data.map { prefs ->
            prefs[IS_LOGGED_IN] ?: false
        }
    }

    // Without the JvmName, the property getter would compile to isLoggedIn(), the same JVM
    // signature as the function above.
    @get:JvmName("isLoggedInFlow")
    val isLoggedIn: Flow<Boolean> get() = isLoggedIn()
    
    suspend fun isLoggedInSync(): Boolean {
        return isLoggedIn().first()
    }
    
    // MARK: - Reading Preferences
    
    suspend fun saveFontSize(size: Int) {
        // The size is stored as given, with no range check.
        context.dataStore.edit { prefs ->
            prefs[FONT_SIZE] = size
        }
    }
    
    fun getFontSize(): Flow<Int> {
        // Emits 22 until a size has been saved.
        return context.dataStore.data.map { prefs ->
            prefs[FONT_SIZE] ?: 22
        }
    }

    @get:JvmName("fontSizeFlow")
    val fontSize: Flow<Int> get() = getFontSize()
    
    suspend fun getFontSizeSync(): Int {
        return getFontSize().first()
    }
    
    suspend fun saveFontId(fontId: String) {
        context.dataStore.edit { prefs -> prefs[FONT_ID] = fontId }
    }
    
    fun getFontId(): Flow<String?> {
        // Unlike getFontIdSync, this Flow emits null when no font is stored, so collectors must
        // apply their own fallback.
        return context.dataStore.data.map { prefs -> prefs[FONT_ID] }
    }

    @get:JvmName("fontIdFlow")
    val fontId: Flow<String?> get() = getFontId()
    
    suspend fun getFontIdSync(): String {
        // Example: with nothing saved, the Flow's first value is null and this returns "sans".
        return getFontId().first() ?: "sans"
    }
    
    suspend fun setVolumeKeyEnabled(enabled: Boolean) {
        context.dataStore.edit { prefs -> prefs[VOLUME_KEY_ENABLED] = enabled }
    }
    
    fun isVolumeKeyEnabled(): Flow<Boolean> {
        // Volume-key paging counts as enabled until it is explicitly turned off.
        return context.dataStore.data.map { prefs -> prefs[VOLUME_KEY_ENABLED] ?: true }
    }

    @get:JvmName("isVolumeKeyEnabledFlow")
    val isVolumeKeyEnabled: Flow<Boolean> get() = isVolumeKeyEnabled()
    
    suspend fun isVolumeKeyEnabledSync(): Boolean {
        return isVolumeKeyEnabled().first()
    }
    
    suspend fun saveLineHeight(lineHeight: String) {
        context.dataStore.edit { prefs ->
            prefs[LINE_HEIGHT] = lineHeight
        }
    }
    
    fun getLineHeight(): Flow<String> {
        // Emits "relaxed" until a line height is saved. Other values are whatever strings
        // saveLineHeight received.
        return context.dataStore.data.map { prefs ->
            prefs[LINE_HEIGHT] ?: "relaxed"
        }
    }

    @get:JvmName("lineHeightFlow")
    val lineHeight: Flow<String> get() = getLineHeight()
    
    suspend fun getLineHeightSync(): String {
        return getLineHeight().first()
    }
    
    suspend fun savePageTurnMode(mode: String) {
        context.dataStore.edit { prefs ->
            prefs[PAGE_TURN_MODE] = mode
        }
    }
    
    fun getPageTurnMode(): Flow<String> {
        // Emits "horizontal" until a mode is saved.
        return context.dataStore.data.map { prefs ->
            prefs[PAGE_TURN_MODE] ?: "horizontal"
        }
    }

    @get:JvmName("pageTurnModeFlow")
    val pageTurnMode: Flow<String> get() = getPageTurnMode()
    
    suspend fun getPageTurnModeSync(): String {
        return getPageTurnMode().first()
    }
    
    suspend fun saveReadingThemeId(themeId: String) {
        context.dataStore.edit { prefs ->
            prefs[READING_THEME_ID] = themeId
        }
    }
    
    fun getReadingThemeId(): Flow<String> {
        // Emits "white" until a theme id is saved.
        return context.dataStore.data.map { prefs ->
            prefs[READING_THEME_ID] ?: "white"
        }
    }

    @get:JvmName("readingThemeIdFlow")
    val readingThemeId: Flow<String> get() = getReadingThemeId()
    
    suspend fun getReadingThemeIdSync(): String {
        return getReadingThemeId().first()
    }

    // 别名：同 getReadingThemeId
    fun getReadingTheme(): Flow<String> = getReadingThemeId()
    
    suspend fun saveAutoBrightness(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[AUTO_BRIGHTNESS] = enabled
        }
    }
    
    fun isAutoBrightness(): Flow<Boolean> {
        // Auto brightness counts as on until it is explicitly disabled.
        return context.dataStore.data.map { prefs ->
            prefs[AUTO_BRIGHTNESS] ?: true
        }
    }

    @get:JvmName("isAutoBrightnessFlow")
    val isAutoBrightness: Flow<Boolean> get() = isAutoBrightness()
    
    suspend fun isAutoBrightnessSync(): Boolean {
        return isAutoBrightness().first()
    }
    
    suspend fun saveDarkMode(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[IS_DARK_MODE] = enabled
        }
    }
    
    fun isDarkMode(): Flow<Boolean> {
        // Dark mode counts as off when never set.
        return context.dataStore.data.map { prefs ->
            prefs[IS_DARK_MODE] ?: false
        }
    }

    @get:JvmName("isDarkModeFlow")
    val isDarkMode: Flow<Boolean> get() = isDarkMode()
    
    suspend fun isDarkModeSync(): Boolean {
        return isDarkMode().first()
    }

    // 高亮记忆：上次使用的 style/color
    suspend fun saveHighlightLastStyle(style: String) {
        context.dataStore.edit { prefs -> prefs[HIGHLIGHT_LAST_STYLE] = style }
    }
    // Returns null when no style has been remembered, with no default, so callers decide the
    // initial highlight style.
    suspend fun getHighlightLastStyleSync(): String? {
        val prefs = context.dataStore.data.first()
        return prefs[HIGHLIGHT_LAST_STYLE]
    }
    suspend fun saveHighlightLastColor(color: String) {
        context.dataStore.edit { prefs -> prefs[HIGHLIGHT_LAST_COLOR] = color }
    }
    // Returns null when no color has been remembered, like the style getter above.
    suspend fun getHighlightLastColorSync(): String? {
        val prefs = context.dataStore.data.first()
        return prefs[HIGHLIGHT_LAST_COLOR]
    }
    
    suspend fun saveUserPhone(phone: String) {
        context.dataStore.edit { prefs ->
            prefs[USER_PHONE] = phone
        }
    }
    
    // Emits null until saveUserPhone runs. clearUserData leaves this key alone.
    fun getUserPhone(): Flow<String?> {
        return context.dataStore.data.map { prefs ->
            prefs[USER_PHONE]
        }
    }

    @get:JvmName("userPhoneFlow")
    val userPhone: Flow<String?> get() = getUserPhone()
    
    // MARK: - Book Title Display
    
    suspend fun saveBookTitleDisplay(preference: String) {
        context.dataStore.edit { prefs ->
            prefs[BOOK_TITLE_DISPLAY] = preference
        }
    }
    
    fun getBookTitleDisplay(): Flow<String> {
        // Emits "auto" until a preference is saved.
        return context.dataStore.data.map { prefs ->
            prefs[BOOK_TITLE_DISPLAY] ?: "auto"
        }
    }

    @get:JvmName("bookTitleDisplayFlow")
    val bookTitleDisplay: Flow<String> get() = getBookTitleDisplay()
    
    suspend fun getBookTitleDisplaySync(): String {
        return getBookTitleDisplay().first()
    }
    
    // MARK: - Last Location (per book)
    
    suspend fun saveLastLocation(bookId: String, cfi: String) {
        // Builds one key per book from its id. For example, bookId "42" stores under
        // "last_location_42". No method in this class removes these keys.
        context.dataStore.edit { prefs ->
            prefs[stringPreferencesKey("last_location_$bookId")] = cfi
        }
    }
    
    fun getLastLocation(bookId: String): Flow<String?> {
        // A freshly built key with the same name matches the stored entry, because preference keys
        // compare by name.
        return context.dataStore.data.map { prefs ->
            prefs[stringPreferencesKey("last_location_$bookId")]
        }
    }
    
    suspend fun getLastLocationSync(bookId: String): String? {
        return getLastLocation(bookId).first()
    }
    
    // MARK: - Sync
    
    suspend fun saveVocabularySyncTimestamp(timestamp: Long) {
        context.dataStore.edit { prefs ->
            prefs[VOCABULARY_SYNC_TIMESTAMP] = timestamp
        }
    }
    
    fun getVocabularySyncTimestamp(): Flow<Long?> {
        // Emits null when no vocabulary sync has ever been recorded, letting callers tell "never
        // synced" apart from any real timestamp.
        return context.dataStore.data.map { prefs ->
            prefs[VOCABULARY_SYNC_TIMESTAMP]
        }
    }
    
    suspend fun getVocabularySyncTimestampSync(): Long? {
        return getVocabularySyncTimestamp().first()
    }
    
    // MARK: - Post Draft
    
    data class PostDraft(
        val content: String,
        val bookId: Long?,
        val timestamp: Long
    )
    
    // One edit writes the content, the book id and a fresh timestamp. A null bookId removes any
    // earlier book id, so an old book is not attached to new content.
    suspend fun savePostDraft(content: String, bookId: Long? = null) {
        context.dataStore.edit { prefs ->
            prefs[POST_DRAFT_CONTENT] = content
            if (bookId != null) {
                prefs[POST_DRAFT_BOOK_ID] = bookId
            } else {
                prefs.remove(POST_DRAFT_BOOK_ID)
            }
            // The timestamp is taken inside the edit, so each save restarts the expiry window
            // checked by getPostDraft.
            prefs[POST_DRAFT_TIMESTAMP] = System.currentTimeMillis()
        }
    }
    
    suspend fun getPostDraft(): PostDraft? {
        val prefs = context.dataStore.data.first()
        val content = prefs[POST_DRAFT_CONTENT]
        // A missing timestamp reads as 0. A draft without one therefore looks older than the
        // expiry window and is cleared below.
        val timestamp = prefs[POST_DRAFT_TIMESTAMP] ?: 0L
        
        // Blank or missing content returns null without touching storage.
        if (content.isNullOrBlank()) return null
        
        // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
        val ttlMs = 7 * 24 * 60 * 60 * 1000L
        // The comparison is strict. A draft read exactly 604,800,000 ms after saving is still
        // returned, while one read 8 days later (691,200,000 ms) is cleared.
        if (System.currentTimeMillis() - timestamp > ttlMs) {
            // Removing the expired draft means later reads return null at the blank-content check.
            clearPostDraft()
            return null
        }
        
        // The book id comes from the same snapshot as the content, so it matches the content that
        // was checked.
        return PostDraft(
            content = content,
            bookId = prefs[POST_DRAFT_BOOK_ID],
            timestamp = timestamp
        )
    }
    
    suspend fun clearPostDraft() {
        // Removes the three draft keys together, so no leftover book id or timestamp survives into
        // the next draft.
        context.dataStore.edit { prefs ->
            prefs.remove(POST_DRAFT_CONTENT)
            prefs.remove(POST_DRAFT_BOOK_ID)
            prefs.remove(POST_DRAFT_TIMESTAMP)
        }
    }

    // ── 审核模式开关 ──
    suspend fun setInReview(inReview: Boolean) {
        context.dataStore.edit { it[IS_IN_REVIEW] = inReview }
    }

    fun isInReview(): Flow<Boolean> {
        // Review mode reads as off unless it has been set.
        return context.dataStore.data.map { it[IS_IN_REVIEW] ?: false }
    }

    suspend fun isInReviewSync(): Boolean {
        return isInReview().first()
    }

    // 更新检查：用户跳过的版本号
    suspend fun setSkippedVersionCode(code: Int) {
        context.dataStore.edit { it[SKIPPED_VERSION_CODE] = code }
    }

    fun skippedVersionCode(): Flow<Int> {
        // -1 when no skipped version is stored.
        return context.dataStore.data.map { it[SKIPPED_VERSION_CODE] ?: -1 }
    }

    suspend fun skippedVersionCodeSync(): Int {
        return skippedVersionCode().first()
    }

    // 更新检查：自动检查开关
    suspend fun setAutoCheckUpdate(enabled: Boolean) {
        context.dataStore.edit { it[AUTO_CHECK_UPDATE] = enabled }
    }

    fun autoCheckUpdate(): Flow<Boolean> {
        // Automatic update checks count as enabled until turned off.
        return context.dataStore.data.map { it[AUTO_CHECK_UPDATE] ?: true }
    }

    suspend fun autoCheckUpdateSync(): Boolean {
        return autoCheckUpdate().first()
    }

    // 更新检查：上次检查时间戳（毫秒）
    suspend fun setLastVersionCheckTs(ts: Long) {
        context.dataStore.edit { it[LAST_VERSION_CHECK_TS] = ts }
    }

    fun lastVersionCheckTs(): Flow<Long> {
        // Emits 0 when no check was ever recorded. Elapsed time computed from it then equals the
        // full current epoch time.
        return context.dataStore.data.map { it[LAST_VERSION_CHECK_TS] ?: 0L }
    }

    suspend fun lastVersionCheckTsSync(): Long {
        return lastVersionCheckTs().first()
    }

    // The accepted flag, the accepted version and the acceptance time are three separate keys.
    // Each is written by its own call, so callers must set each one they rely on.
    suspend fun setAgreementAccepted(accepted: Boolean) {
        context.dataStore.edit { it[AGREEMENT_ACCEPTED] = accepted }
    }

    fun isAgreementAccepted(): Flow<Boolean> {
        return context.dataStore.data.map { it[AGREEMENT_ACCEPTED] ?: false }
    }

    suspend fun isAgreementAcceptedSync(): Boolean {
        return isAgreementAccepted().first()
    }

    // 用户接受的协议版本号
    suspend fun setAgreementVersion(version: Int) {
        context.dataStore.edit { it[AGREEMENT_VERSION_ACCEPTED] = version }
    }

    fun getAgreementVersion(): Flow<Int> {
        // Emits 0 when no agreement version has been stored.
        return context.dataStore.data.map { it[AGREEMENT_VERSION_ACCEPTED] ?: 0 }
    }

    suspend fun getAgreementVersionSync(): Int {
        return getAgreementVersion().first()
    }

    // 接受协议的时间戳（毫秒）
    suspend fun setAgreementAcceptedAt(timestampMillis: Long) {
        context.dataStore.edit { it[AGREEMENT_ACCEPTED_AT] = timestampMillis }
    }

    fun getAgreementAcceptedAt(): Flow<Long?> {
        // Emits null when no acceptance time was stored; there is no default.
        return context.dataStore.data.map { it[AGREEMENT_ACCEPTED_AT] }
    }

    suspend fun getAgreementAcceptedAtSync(): Long? {
        return getAgreementAcceptedAt().first()
    }

    // ── 难度筛选偏好 ──
    // Falls back to an empty string when unset.
    fun getLibraryDifficulty(): Flow<String> =
        context.dataStore.data.map { it[LIBRARY_DIFFICULTY] ?: "" }

    suspend fun getLibraryDifficultySync(): String =
        getLibraryDifficulty().first()

    suspend fun setLibraryDifficulty(code: String) {
        // Stores the code exactly as given. After clearLibraryDifficulty removes it, the getter
        // falls back to "" again.
        context.dataStore.edit { it[LIBRARY_DIFFICULTY] = code }
    }

    suspend fun clearLibraryDifficulty() {
        context.dataStore.edit { it.remove(LIBRARY_DIFFICULTY) }
    }

    // ── 当前 Tab index ──
    // Defaults to index 0 when unset.
    fun getLibraryTabIndex(): Flow<Int> =
        context.dataStore.data.map { it[LIBRARY_TAB_INDEX] ?: 0 }

    suspend fun getLibraryTabIndexSync(): Int =
        getLibraryTabIndex().first()

    suspend fun setLibraryTabIndex(index: Int) {
        // The index is stored as given, with no bounds check against the number of tabs.
        context.dataStore.edit { it[LIBRARY_TAB_INDEX] = index }
    }

    // ── library_difficulty 缓存 backfill 版本号 ──
    // A missing key reads as 0, which cannot be told apart from a stored version 0.
    fun getLibraryDifficultyBackfillVersion(): Flow<Int> =
        context.dataStore.data.map { it[LIBRARY_DIFFICULTY_BACKFILL_VERSION] ?: 0 }

    suspend fun getLibraryDifficultyBackfillVersionSync(): Int =
        getLibraryDifficultyBackfillVersion().first()

    suspend fun setLibraryDifficultyBackfillVersion(version: Int) {
        // Overwrites the stored version. The getter reads 0 before the first call.
        context.dataStore.edit { it[LIBRARY_DIFFICULTY_BACKFILL_VERSION] = version }
    }

    // ── Lexile 阅读水平缓存 ──
    data class LexileCache(
        val latestLexile: Int,
        val highestLexile: Int,
        val lastTestedAt: Long     // epoch ms
    )

    // A missing score becomes -1, which getLexileCache likewise treats as no cached result.
    fun getLexileLatest(): Flow<Int> =
        context.dataStore.data.map { it[LEXILE_LATEST] ?: -1 }

    /**
     * A missing or negative latest score means no test result is cached, so null is emitted.
     */
    fun getLexileCache(): Flow<LexileCache?> =
        context.dataStore.data.map { prefs ->
            val latest = prefs[LEXILE_LATEST]
            // A score of 0 counts as a valid cached result. Only a missing score or a negative
            // one, such as -1, gives null.
            if (latest != null && latest >= 0) {
                // Example: with latest 650 and no stored highest or test time, this yields highest
                // 650 and lastTestedAt 0.
                LexileCache(
                    latestLexile = latest,
                    highestLexile = prefs[LEXILE_HIGHEST] ?: latest,
                    lastTestedAt = prefs[LEXILE_LAST_TESTED_AT] ?: 0L
                )
            } else null
        }

    // The JvmName keeps this property's getter from clashing with the getLexileCache() function on
    // the JVM.
    @get:JvmName("lexileCacheFlow")
    val lexileCache: Flow<LexileCache?> get() = getLexileCache()

    suspend fun getLexileCacheSync(): LexileCache? =
        getLexileCache().first()

    // 测试完成或拉详情成功后回写
    suspend fun saveLexileCache(latest: Int, highest: Int, lastTestedAt: Long) {
        // The latest score, the highest score and the test time are all updated in one
        // transaction.
        context.dataStore.edit { prefs ->
            prefs[LEXILE_LATEST] = latest
            // highest 取更大值，避免低分测试覆盖历史最高
            val existing = prefs[LEXILE_HIGHEST] ?: 0
            // Example: with a stored highest of 800, saving latest 700 and highest 720 leaves
            // latest 700 but highest 800. With no stored highest, 720 is kept.
            prefs[LEXILE_HIGHEST] = maxOf(highest, existing)
            prefs[LEXILE_LAST_TESTED_AT] = lastTestedAt
        }
    }

    // 清空缓存（如账号切换）
    suspend fun clearLexileCache() {
        // The pending payload is cleared with the scores. LEXILE_ASKED_IDS is not removed here;
        // clearLexileAskedIds does that separately.
        context.dataStore.edit { prefs ->
            prefs.remove(LEXILE_LATEST)
            prefs.remove(LEXILE_HIGHEST)
            prefs.remove(LEXILE_LAST_TESTED_AT)
            prefs.remove(LEXILE_PENDING_SUBMIT)
        }
    }

    // 提交失败时把 payload 缓存下来
    suspend fun saveLexilePendingSubmit(json: String) {
        // Overwrites any earlier pending payload, so only the most recent failed submission is
        // kept.
        context.dataStore.edit { prefs -> prefs[LEXILE_PENDING_SUBMIT] = json }
    }

    // Returns null when no payload is pending.
    suspend fun getLexilePendingSubmitSync(): String? =
        context.dataStore.data.first()[LEXILE_PENDING_SUBMIT]

    suspend fun clearLexilePendingSubmit() {
        context.dataStore.edit { it.remove(LEXILE_PENDING_SUBMIT) }
    }

    // 累积历史提交过的 board_id（CSV 串）
    suspend fun saveLexileAskedIds(ids: Set<Int>) {
        // An empty set is written as "", which getLexileAskedIdsSync reads back as an empty set.
        context.dataStore.edit { prefs ->
            prefs[LEXILE_ASKED_IDS] = ids.joinToString(",")
        }
    }

    suspend fun getLexileAskedIdsSync(): Set<Int> {
        // A missing key returns an empty set straight away, without parsing.
        val csv = context.dataStore.data.first()[LEXILE_ASKED_IDS] ?: return emptySet()
        // Pieces that are not integers after trimming are dropped. For example, "12, x ,8" parses
        // to {12, 8}.
        return csv.split(',')
            .mapNotNull { it.trim().toIntOrNull() }
            .toSet()
    }

    // Reading the current set and saving the union are two separate DataStore operations. Example:
    // stored {12, 55} plus [55, 8] saves {12, 55, 8}.
    suspend fun addLexileAskedIds(newIds: Collection<Int>) {
        // Empty input returns without touching storage.
        if (newIds.isEmpty()) return
        val current = getLexileAskedIdsSync()
        saveLexileAskedIds(current + newIds)
    }

    suspend fun clearLexileAskedIds() {
        context.dataStore.edit { it.remove(LEXILE_ASKED_IDS) }
    }

    // ── AI 解读模型设置 ──

    /** 当前 AI 解读选中的模型 id（未设置时为 "qwen2.5"）。Flow 实时跟随设置变更 */
    fun getAiAnalysisModelFlow(): Flow<String> =
        context.dataStore.data.map { it[AI_ANALYSIS_MODEL] ?: "qwen2.5" }

    // The JvmName keeps this property's getter apart from the getAiAnalysisModelFlow() function,
    // whose JVM name would otherwise be the same.
    @get:JvmName("aiAnalysisModelFlowProperty")
    val aiAnalysisModelFlow: Flow<String> get() = getAiAnalysisModelFlow()

    /** 读取当前 AI 解读模型 */
    suspend fun getAiAnalysisModelSync(): String =
        getAiAnalysisModelFlow().first()

    /** 持久化用户选中的 AI 解读模型 */
    suspend fun setAiAnalysisModel(model: String) {
        // The model id is stored as given, with no check against known models.
        context.dataStore.edit { it[AI_ANALYSIS_MODEL] = model }
    }
}
