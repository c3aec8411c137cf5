/*
 * Drives an adaptive reading-level test screen through one StateFlow of UI states. On creation it
 * shows an intro with the cached latest score. startTest loads the question bank once from a raw
 * JSON resource, fetches previously asked ids from the repository, and asks LexileCatEngine for
 * the first question. Each answer updates the engine state, holds feedback on screen, then shows
 * the next question or finishes. finishTest shows the result at once, submits it, and on failure
 * stores a JSON payload while marking the result unsynced.
 */
package com.norbelix.reader.ui.screens.lexile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.LexileQuestion
import com.norbelix.reader.data.repository.LexileRepository
import com.norbelix.reader.ui.screens.lexile.engine.LexileCatEngine
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@HiltViewModel
class LexileTestViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: LexileRepository,
    private val preferences: PreferencesDataStore,
) : ViewModel() {

    /**
     * ignoreUnknownKeys lets the bank decode when its JSON carries extra fields; encodeDefaults
     * writes default-valued properties into the stored pending payload as well.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private val _uiState = MutableStateFlow<LexileTestUiState>(LexileTestUiState.Loading)
    val uiState: StateFlow<LexileTestUiState> = _uiState.asStateFlow()

    /**
     * Loaded lazily and kept for the ViewModel's lifetime, so repeated tests reuse it.
     */
    private var bank: List<LexileQuestion> = emptyList()
    private var excludeIds: Set<Int> = emptySet()
    /**
     * Null means no test is running, so selectOption returns without doing anything.
     */
    private var runtime: LexileRuntime? = null

    init { loadIntro() }

    private fun loadIntro() {
        viewModelScope.launch {
            val cache = preferences.getLexileCacheSync()
            _uiState.value = LexileTestUiState.Intro(
                latestLexile = cache?.latestLexile,
                lastTestedAtMs = cache?.lastTestedAt,
            )
        }
    }

    fun startTest() {
        viewModelScope.launch {
            // A failed load leaves the bank empty, so the next start tries the resource again.
            if (bank.isEmpty()) bank = loadBankFromAssets()
            // A failed refresh falls back to excluding nothing.
            excludeIds = repository.refreshAskedIds().getOrDefault(emptySet())
            val state = LexileCatEngine.initial()
            val first = LexileCatEngine.nextQuestion(state, bank, excludeIds)
            // With no question available the screen jumps to a result built from the initial
            // estimate, marked unsynced, and nothing is submitted.
            if (first == null) {
                _uiState.value = LexileTestUiState.Result(
                    finalLexile = state.estimate,
                    level = LexileCatEngine.levelLabel(state.estimate),
                    description = LexileCatEngine.levelDescription(state.estimate),
                    synced = false,
                )
                return@launch
            }
            val now = System.currentTimeMillis()
            // The first question's id is added to askedIds right away so the engine cannot pick it
            // again.
            val rt = LexileRuntime(
                cat = state.copy(askedIds = state.askedIds + first.id),
                currentQuestion = first,
                selectedIndex = null,
                pendingSubmit = false,
                startedAtMs = now,
                lastQuestionShownAtMs = now,
            )
            runtime = rt
            _uiState.value = renderTesting(rt)
        }
    }

    fun selectOption(index: Int) {
        val rt = runtime ?: return
        // Ignores further taps until the next question resets selectedIndex to null.
        if (rt.selectedIndex != null) return
        val now = System.currentTimeMillis()
        // Answer time runs from when the current question was shown, which every new question
        // resets.
        val duration = now - rt.lastQuestionShownAtMs
        val next = rt.copy(
            cat = LexileCatEngine.applyAnswer(rt.cat, rt.currentQuestion, index, duration),
            selectedIndex = index,
        )
        runtime = next
        _uiState.value = renderTesting(next)
        viewModelScope.launch {
            delay(FEEDBACK_HOLD_MS)
            // Checked after the feedback hold so the UI can show a submitting state during the
            // fade when this answer ends the test.
            val after = next.copy(pendingSubmit = LexileCatEngine.isFinished(next.cat, bank, excludeIds))
            runtime = after
            _uiState.value = renderTesting(after).copy(
                pendingSubmit = after.pendingSubmit,
            )
            delay(FRAGMENT_FADE_MS)
            advanceAfterAnswer()
        }
    }

    private suspend fun advanceAfterAnswer() {
        val rt = runtime ?: return
        val cat = rt.cat
        // The test ends either when the engine reports it finished or when no further question can
        // be chosen.
        if (LexileCatEngine.isFinished(cat, bank, excludeIds)) {
            finishTest(rt)
            return
        }
        val next = LexileCatEngine.nextQuestion(cat, bank, excludeIds)
        if (next == null) {
            finishTest(rt)
            return
        }
        val now = System.currentTimeMillis()
        val updated = rt.copy(
            cat = cat.copy(askedIds = cat.askedIds + next.id),
            currentQuestion = next,
            selectedIndex = null,
            lastQuestionShownAtMs = now,
        )
        runtime = updated
        _uiState.value = renderTesting(updated)
    }

    private suspend fun finishTest(rt: LexileRuntime) {
        val result = LexileCatEngine.finalize(rt.cat)
        val endTime = System.currentTimeMillis()
        val pending = preferences.getLexilePendingSubmitSync()
        // An earlier unsent submission makes the result show as unsynced from the start; with
        // none, it shows synced until the submit call fails.
        val pendingExisted = !pending.isNullOrEmpty()

        _uiState.value = LexileTestUiState.Result(
            finalLexile = result.lexile,
            level = result.level,
            description = result.description,
            synced = !pendingExisted,
        )

        val submitResult = repository.submitTest(
            result,
            rt.cat.history,
            rt.startedAtMs,
            endTime,
            null,
        )
        // On failure the full history is kept as JSON in preferences and the shown result is
        // flipped to unsynced.
        if (submitResult.isFailure) {
            val payload = LexilePendingPayload(
                finalLexile = result.lexile,
                history = rt.cat.history,
                startedAtMs = rt.startedAtMs,
                finishedAtMs = endTime,
            )
            preferences.saveLexilePendingSubmit(json.encodeToString(LexilePendingPayload.serializer(), payload))
            // update only touches a Result state, leaving any other state unchanged.
            _uiState.update {
                if (it is LexileTestUiState.Result) it.copy(synced = false) else it
            }
            return
        }
        // The local cache is refreshed only when the server response includes a stat.
        val stat = submitResult.getOrNull()?.stat
        if (stat != null) {
            preferences.saveLexileCache(stat.latestLexile, stat.highestLexile, System.currentTimeMillis())
        }
        // Clearing runs on success whether or not a stat came back.
        preferences.clearLexilePendingSubmit()
        _uiState.update {
            if (it is LexileTestUiState.Result) it.copy(synced = true) else it
        }
    }

    /**
     * askedCount adds one to the history size; for example three recorded answers with a fourth
     * question shown gives 4 of 15.
     */
    private fun renderTesting(rt: LexileRuntime) = LexileTestUiState.Testing(
        question = rt.currentQuestion,
        askedCount = rt.cat.history.size + 1,
        maxQuestions = 15,
        selectedIndex = rt.selectedIndex,
        pendingSubmit = rt.pendingSubmit,
    )

    private fun loadBankFromAssets(): List<LexileQuestion> = try {
        // The raw resource is looked up by name at runtime; any exception during lookup, reading
        // or decoding yields an empty bank.
        val resId = context.resources.getIdentifier("lexile_questions", "raw", context.packageName)
        val text = context.resources.openRawResource(resId).use { it.readBytes().toString(Charsets.UTF_8) }
        json.decodeFromString(
            ListSerializer(LexileQuestion.serializer()),
            text,
        )
    } catch (e: Exception) { emptyList() }

    companion object {
        /**
         * Together these delays put 1100 ms between a tap and the next question.
         */
        private const val FEEDBACK_HOLD_MS = 800L
        private const val FRAGMENT_FADE_MS = 300L
    }
}
