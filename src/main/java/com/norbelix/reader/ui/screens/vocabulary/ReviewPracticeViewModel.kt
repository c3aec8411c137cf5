/*
 * Drives one vocabulary review session: it loads a word list (from the daily plan, the plain
 * review list or an early-review list), steps through it one word at a time, and publishes each
 * step as a ReviewPracticeUiState through uiState. Each load sets Loading, stores the list in
 * allWords, resets the start time and count, then shows the first word with its dictionary detail.
 * While reviewing, updateStrength rewrites the word inside allWords and queues a ReviewItem in
 * pendingReviews. nextWord moves forward until the list runs out, then uploads the queue as one
 * session and switches to Complete, with syncState reporting whether queued reviews still await
 * the server.
 */
package com.norbelix.reader.ui.screens.vocabulary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.ReviewItem
import com.norbelix.reader.data.model.ReviewMode
import com.norbelix.reader.data.model.ReviewSessionRequest
import com.norbelix.reader.data.model.UpdateWordStrengthRequest
import com.norbelix.reader.data.model.VocabularyWord
import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.repository.UnifiedDictionaryRepository
import com.norbelix.reader.data.util.SM2Calculator
import com.norbelix.reader.ui.screens.vocabulary.components.Accent
import com.norbelix.reader.ui.screens.vocabulary.components.Feedback
import com.norbelix.reader.util.TtsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 复习练习 ViewModel
 * 管理复习会话的状态和逻辑
 */
@HiltViewModel
class ReviewPracticeViewModel @Inject constructor(
    private val userApi: UserApi,
    private val bookApi: BookApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val dictionaryRepository: UnifiedDictionaryRepository,
    private val ttsManager: TtsManager
) : ViewModel() {

    /**
     * Every transition replaces the whole value, and the Success-only actions below do nothing
     * while it is Loading, Empty, Error or Complete.
     */
    private val _uiState = MutableStateFlow<ReviewPracticeUiState>(ReviewPracticeUiState.Loading)
    val uiState: StateFlow<ReviewPracticeUiState> = _uiState.asStateFlow()

    /**
     * Becomes PendingSync, carrying a snapshot of the queue, when an immediate strength call
     * throws or a session upload fails; it returns to Synced only after a successful session
     * upload.
     */
    private val _syncState = MutableStateFlow<SyncState>(SyncState.Synced)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    /**
     * Read from preferences only by loadFromDailyPlan and loadReviewList; loadEarlyReviewWords,
     * updateStrength and the upload only read this field, so they rely on one of those loads
     * having run first.
     */
    private var userId: String? = null
    /**
     * The list actually being reviewed; currentIndex in Success points into it, and updateStrength
     * replaces entries in it by id.
     */
    private var allWords: List<VocabularyWord> = emptyList()
    /**
     * Set only from the daily plan; the other two loads leave newWords and reviewWords as they
     * were.
     */
    private var newWords: List<VocabularyWord> = emptyList()
    private var reviewWords: List<VocabularyWord> = emptyList()
    /**
     * Wall-clock milliseconds taken when a load shows its first word, sent as sessionStartTime in
     * the session upload.
     */
    private var sessionStartTime: Long = 0
    /**
     * Reset to zero on each load; the tally the screen shows lives in Success.correctCount, which
     * nextWord advances.
     */
    private var correctCount: Int = 0
    /**
     * Reviews recorded in this session but not yet accepted by submitReviewSession; cleared only
     * after a successful upload, so after a failure they stay for syncPendingReviews.
     */
    private val pendingReviews = mutableListOf<ReviewItem>()

    // 当前复习模式
    private var currentMode: ReviewMode = ReviewMode.CARD_FLIP

    /**
     * Mirrors the TTS playing flag into the Success state for the ViewModel's lifetime; values
     * that arrive while another state is shown are dropped, not applied later.
     */
    init {
        viewModelScope.launch {
            ttsManager.isPlaying.collect { isPlaying ->
                val currentState = _uiState.value
                if (currentState is ReviewPracticeUiState.Success) {
                    _uiState.value = currentState.copy(isPlayingAudio = isPlaying)
                }
            }
        }
    }

    /**
     * 从每日计划加载复习单词
     */
    fun loadFromDailyPlan() {
        viewModelScope.launch {
            _uiState.value = ReviewPracticeUiState.Loading

            // first() reads the stored id once instead of following later changes.
            userId = preferencesDataStore.userId.first()

            if (userId == null) {
                _uiState.value = ReviewPracticeUiState.Error("请先登录")
                return@launch
            }

            // A failed response, missing data or any thrown error falls back to loadReviewList,
            // which starts its own coroutine and reads the user id again.
            try {
                // 首先尝试从每日计划加载
                val dailyPlanResponse = userApi.getDailyPlan(userId!!)

                if (dailyPlanResponse.isSuccess && dailyPlanResponse.data != null) {
                    val plan = dailyPlanResponse.data!!
                    // New and due words are merged and shuffled, so 3 new plus 5 review words give
                    // 8 words in random order.
                    newWords = plan.newWords
                    reviewWords = plan.reviewWords

                    // 合并所有待复习单词
                    allWords = (newWords + reviewWords).shuffled()

                    // earlyReviewAvailable is true when the plan reports more than zero
                    // early-review words, and totalWordCount comes straight from the plan.
                    if (allWords.isEmpty()) {
                        _uiState.value = ReviewPracticeUiState.Empty(
                            earlyReviewAvailable = plan.earlyReviewCount > 0,
                            totalWordCount = plan.totalWords
                        )
                        return@launch
                    }

                    sessionStartTime = System.currentTimeMillis()
                    correctCount = 0

                    // 加载第一个单词的详情
                    val firstWord = allWords.first()
                    // A failed dictionary lookup yields null, so the word is still shown, just
                    // without detail.
                    val wordDetail = loadWordDetail(firstWord.word)

                    _uiState.value = ReviewPracticeUiState.Success(
                        words = allWords,
                        currentIndex = 0,
                        currentWord = firstWord,
                        wordDetail = wordDetail,
                        showDefinition = false,
                        currentMode = currentMode,
                        correctCount = 0,
                        totalCount = allWords.size
                    )
                } else {
                    // 每日计划加载失败，尝试传统复习列表
                    loadReviewList()
                }
            } catch (e: Exception) {
                loadReviewList()
            }
        }
    }

    /**
     * 加载提前复习单词
     */
    fun loadEarlyReviewWords() {
        viewModelScope.launch {
            _uiState.value = ReviewPracticeUiState.Loading

            // The id is not read from preferences here; without an earlier load that stored it,
            // this branch shows the login message.
            if (userId == null) {
                _uiState.value = ReviewPracticeUiState.Error("请先登录")
                return@launch
            }

            try {
                // Asks for at most 20 words ahead of schedule; an empty reply shows Empty with its
                // default values.
                val response = userApi.getEarlyReviewWords(userId!!, limit = 20)

                if (response.isSuccess && response.data != null) {
                    allWords = response.data!!

                    if (allWords.isEmpty()) {
                        _uiState.value = ReviewPracticeUiState.Empty()
                        return@launch
                    }

                    sessionStartTime = System.currentTimeMillis()
                    correctCount = 0

                    val firstWord = allWords.first()
                    val wordDetail = loadWordDetail(firstWord.word)

                    _uiState.value = ReviewPracticeUiState.Success(
                        words = allWords,
                        currentIndex = 0,
                        currentWord = firstWord,
                        wordDetail = wordDetail,
                        showDefinition = false,
                        currentMode = currentMode,
                        correctCount = 0,
                        totalCount = allWords.size
                    )
                } else {
                    // The server's message is shown when there is one, otherwise a fixed text.
                    _uiState.value = ReviewPracticeUiState.Error(
                        response.message ?: "加载提前复习失败"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = ReviewPracticeUiState.Error(
                    "加载提前复习失败：${e.message}"
                )
            }
        }
    }

    /**
     * 加载复习单词列表（传统方式）
     */
    fun loadReviewList() {
        viewModelScope.launch {
            _uiState.value = ReviewPracticeUiState.Loading

            userId = preferencesDataStore.userId.first()

            if (userId == null) {
                _uiState.value = ReviewPracticeUiState.Error("请先登录")
                return@launch
            }

            try {
                val response = userApi.getReviewList(userId!!)

                if (response.isSuccess && response.data != null) {
                    allWords = response.data!!

                    if (allWords.isEmpty()) {
                        _uiState.value = ReviewPracticeUiState.Empty()
                        return@launch
                    }

                    // 开始复习会话
                    sessionStartTime = System.currentTimeMillis()
                    correctCount = 0

                    // 加载第一个单词的详情
                    val firstWord = allWords.first()
                    val wordDetail = loadWordDetail(firstWord.word)

                    _uiState.value = ReviewPracticeUiState.Success(
                        words = allWords,
                        currentIndex = 0,
                        currentWord = firstWord,
                        wordDetail = wordDetail,
                        showDefinition = false,
                        currentMode = currentMode,
                        correctCount = 0,
                        totalCount = allWords.size
                    )
                } else {
                    // Known HTTP codes get fixed messages; any other code uses the server message,
                    // or a generic text when that is null.
                    val errorMessage = when (response.code) {
                        401 -> "请先登录"
                        403 -> "没有权限访问"
                        404 -> "未找到复习内容"
                        500 -> "服务器错误，请稍后重试"
                        else -> response.message ?: "加载复习列表失败"
                    }
                    _uiState.value = ReviewPracticeUiState.Error(errorMessage)
                }
            } catch (e: Exception) {
                // Matches on the exception type; any other exception shows its message.
                val errorMessage = when (e) {
                    is UnknownHostException ->
                        "网络连接失败，请检查网络设置"
                    is SocketTimeoutException ->
                        "连接超时，请重试"
                    is ConnectException ->
                        "无法连接到服务器"
                    else -> "发生错误：${e.message ?: "未知错误"}"
                }
                // Network failures are told apart by exception type, so the user learns whether
                // the host lookup, the timeout or the connection failed.
                _uiState.value = ReviewPracticeUiState.Error(errorMessage)
            }
        }
    }

    /**
     * 加载单词详情
     */
    private suspend fun loadWordDetail(word: String): WordDetail? {
        // Every exception from the repository becomes null, so callers never fail because a word
        // detail is missing.
        return try {
            dictionaryRepository.getWordDetail(word)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 记录单词反馈并更新记忆强度
     */
    fun updateStrength(word: VocabularyWord, feedback: Feedback) {
        // Computed before the coroutine starts, from the strength on the word passed in, not from
        // the copy in allWords.
        val newStrength = calculateNewStrength(word.memoryStrength, feedback)

        viewModelScope.launch {
            try {
                // With no loaded user the coroutine ends here: no SM-2 update, no queued review
                // and no server call.
                val uid = userId ?: return@launch

                // 计算 SM-2 参数
                val quality = feedbackToQuality(feedback)
                // A word without a stored ease factor starts from 2.5, the usual SM-2 starting
                // value.
                val currentEf = word.easeFactor ?: 2.5
                val sm2 = SM2Calculator.calculate(
                    currentEF = currentEf,
                    currentInterval = word.intervalDays,
                    currentReviewCount = word.reviewCount,
                    currentCorrectCount = word.correctCount,
                    quality = quality
                )
                // The session's copy of the word takes the new strength and SM-2 values.
                allWords = allWords.map {
                    // Matched by id; the Success state keeps its old list until nextWord or a load
                    // builds a new one from allWords.
                    if (it.id != word.id) it else it.copy(
                        memoryStrength = newStrength, easeFactor = sm2.easeFactor, intervalDays = sm2.intervalDays,
                        reviewCount = sm2.reviewCount, correctCount = sm2.correctCount, masteryLevel = sm2.masteryLevel
                    )
                }

                // 创建复习记录，加入待提交列表
                val reviewItem = ReviewItem(
                    wordId = word.id,
                    quality = quality,
                    newWord = word.reviewCount == 0,
                    responseTimeMs = 0
                )
                // Queued before the immediate strength call, so the review is part of the session
                // upload whether or not that call succeeds; if it throws, the whole queue, earlier
                // reviews included, is published as pending.
                pendingReviews.add(reviewItem)

                // 尝试立即提交单个单词的复习
                try {
                    // 更新单词强度
                    userApi.updateWordStrength(
                        UpdateWordStrengthRequest(
                            userId = uid.toLong(),
                            wordId = word.id,
                            memoryStrength = newStrength
                        )
                    )
                } catch (e: Exception) {
                    // 提交失败，标记为待同步
                    _syncState.value = SyncState.PendingSync(pendingReviews.toList())
                }
            } catch (e: Exception) {
                // 静默处理错误
            }
        }
    }

    /**
     * 将反馈转换为 SM-2 质量评分
     */
    private fun feedbackToQuality(feedback: Feedback): Int = when (feedback) {
        // Maps the three answers onto SM-2's 0–5 quality scale: full recall, hesitant recall and a
        // blackout.
        Feedback.KNOW -> 5
        Feedback.VAGUE -> 3
        Feedback.FORGOT -> 0
    }

    /**
     * 计算新的记忆强度
     * @param current 当前强度 (1-7)
     * @param feedback 反馈类型
     * @return 新的强度值 (1-7)
     */
    fun calculateNewStrength(current: Int, feedback: Feedback): Int {
        // Strength stays within 1–7: KNOW lifts 3 to 5, 5 to 6 and leaves 6 or 7 alone; VAGUE
        // lifts 2 to 3 but lowers 5 to 4; FORGOT lowers 4 to 2, clamps 2 to 1 and keeps 1 at 1.
        return when (feedback) {
            Feedback.KNOW -> {
                // 认识：提升强度
                // 低强度提升更多
                if (current <= 3) {
                    minOf(7, current + 2)
                } else if (current <= 5) {
                    minOf(7, current + 1)
                } else {
                    current // 接近满分，稳定
                }
            }
            Feedback.VAGUE -> {
                // 模糊：低强度小幅提升，高强度小幅降低
                if (current <= 3) {
                    minOf(7, current + 1)
                } else {
                    maxOf(1, current - 1)
                }
            }
            Feedback.FORGOT -> {
                // 忘记：大幅降低强度
                if (current > 1) {
                    maxOf(1, current - 2)
                } else {
                    current
                }
            }
        }
    }

    /**
     * 切换口音
     */
    fun switchAccent() {
        val currentState = _uiState.value
        if (currentState is ReviewPracticeUiState.Success) {
            // Toggles US and UK; any value other than US becomes US.
            val newAccent = if (currentState.accent == Accent.US) Accent.UK else Accent.US
            _uiState.value = currentState.copy(accent = newAccent)
        }
    }

    /**
     * 播放发音
     */
    fun playAudio() {
        val currentState = _uiState.value
        if (currentState is ReviewPracticeUiState.Success) {
            // Speaks the word from the state captured at call time, so moving on before the
            // coroutine runs does not change what is spoken.
            viewModelScope.launch {
                ttsManager.speak(currentState.currentWord.word)
            }
        }
    }

    /**
     * 显示释义（翻卡模式）
     */
    fun showDefinition() {
        val currentState = _uiState.value
        if (currentState is ReviewPracticeUiState.Success) {
            // Only reveals the definition; nextWord builds the next card with showDefinition back
            // to false.
            _uiState.value = currentState.copy(showDefinition = true)
        }
    }

    /**
     * 切换复习模式
     */
    fun setReviewMode(mode: ReviewMode) {
        // Only stored; the shown screen keeps its mode until the next Success is built by a load
        // or by nextWord.
        currentMode = mode
    }

    /**
     * 进入下一个单词
     */
    fun nextWord(isCorrect: Boolean = false) {
        val currentState = _uiState.value
        if (currentState is ReviewPracticeUiState.Success) {
            val nextIndex = currentState.currentIndex + 1
            // The count comes from the shown state, so it is correct only if each answered word
            // passes isCorrect once.
            val newCorrectCount = if (isCorrect) currentState.correctCount + 1 else currentState.correctCount

            // With 8 words, index 6 moves to 7, while index 7 gives nextIndex 8, which is not
            // below 8 and ends the session.
            if (nextIndex < allWords.size) {
                val nextWord = allWords[nextIndex]
                viewModelScope.launch {
                    // The detail loads in the background; the old word stays on screen until the
                    // new Success replaces it.
                    val wordDetail = loadWordDetail(nextWord.word)
                    _uiState.value = ReviewPracticeUiState.Success(
                        words = allWords,
                        currentIndex = nextIndex,
                        currentWord = nextWord,
                        wordDetail = wordDetail,
                        showDefinition = false,
                        accent = currentState.accent,
                        currentMode = currentMode,
                        correctCount = newCorrectCount,
                        totalCount = allWords.size
                    )
                }
            } else {
                // 复习完成
                submitPendingReviews()
                // Complete is set at once, while the upload runs in its own coroutine and reports
                // only through syncState.
                _uiState.value = ReviewPracticeUiState.Complete
            }
        }
    }

    /**
     * 提交待同步的复习记录
     */
    private fun submitPendingReviews() {
        // Nothing is sent when the queue is empty or no user id is loaded.
        if (pendingReviews.isNotEmpty() && userId != null) {
            viewModelScope.launch {
                try {
                    // Sends a copy of the queue, so reviews added while the request runs do not
                    // alter the list being uploaded.
                    val response = userApi.submitReviewSession(
                        ReviewSessionRequest(
                            userId = userId!!.toLong(),
                            reviews = pendingReviews.toList(),
                            sessionStartTime = sessionStartTime
                        )
                    )
                    if (response.isSuccess) {
                        // Only an accepted upload empties the queue; a rejected response or a
                        // thrown error leaves it intact and publishes it as pending.
                        pendingReviews.clear()
                        _syncState.value = SyncState.Synced
                    } else {
                        _syncState.value = SyncState.PendingSync(pendingReviews.toList())
                    }
                } catch (e: Exception) {
                    _syncState.value = SyncState.PendingSync(pendingReviews.toList())
                }
            }
        }
    }

    /**
     * 手动触发同步
     */
    fun syncPendingReviews() {
        val currentState = _syncState.value
        // Retries only while sync is pending and reviews remain, so a Synced state or an empty
        // queue makes this a no-op.
        if (currentState is SyncState.PendingSync && pendingReviews.isNotEmpty()) {
            submitPendingReviews()
        }
    }

    /**
     * Adds nothing beyond the base class; coroutines in viewModelScope, including the TTS
     * collector, are cancelled when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
    }
}
