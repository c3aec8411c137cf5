package com.norbelix.reader.ui.screens.lexile

import com.norbelix.reader.data.model.LexileQuestion

/**
 * Sealed, so every exhaustive when over this state must cover Loading, Intro, Testing and Result;
 * adding a case breaks those until handled.
 */
sealed interface LexileTestUiState {

    data object Loading : LexileTestUiState

    data class Intro(
        /** 最近一次测评的蓝思值 */
        val latestLexile: Int?,
        val lastTestedAtMs: Long?,
    ) : LexileTestUiState

    data class Testing(
        val question: LexileQuestion,
        /** 已答的题数 */
        val askedCount: Int,
        /** 总题数 */
        val maxQuestions: Int,
        /** 已选中的选项 index，没选为 null */
        val selectedIndex: Int?,
        /** 是否正在提交答案 */
        val pendingSubmit: Boolean,
    ) : LexileTestUiState

    data class Result(
        val finalLexile: Int,
        val level: String,
        val description: String,
        /** 是否已同步 */
        val synced: Boolean,
    ) : LexileTestUiState
}
