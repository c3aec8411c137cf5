/*
 * Holds an immutable snapshot of everything the reader screen shows: loading and book identity,
 * display settings, the current text selection, and which sheets, menus and dialogs are open,
 * along with their content. The defaults describe the moment before any book loads, with isLoading
 * true, bookId null and a placeholder title. The -1 values on the index fields mean that nothing
 * is selected or pending, while the character offsets start at 0.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.ui.geometry.Offset
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.ui.theme.ReaderTheme

/**
 * As a data class, each change is expected to produce a new instance through copy. The selection
 * keeps a chapter and page only for its start, so its end is located by item index and character
 * offset alone. Highlight work is split between selectedHighlightClientUuid for an existing
 * highlight and the pendingHighlight* fields. Those fields hold a new span (element index, start,
 * end, chapter) and an integer anchor point for the action menu.
 */
data class ReaderUiState(
    val isLoading: Boolean = true,
    val bookId: String? = null,
    val bookTitle: String = "加载中...",
    val topBarTitle: String = "",                   // 顶栏标题：当前章节名，空章节名时为书名
    val currentChapterIndex: Int = 0,
    val currentLocation: String = "",
    val progress: Float = 0f,
    val lastLocation: String? = null,
    val fontSize: Int = 18,
    val fontId: String = "serif",
    val theme: ReaderTheme = ReaderTheme.Beige,
    val volumeKeyEnabled: Boolean = true,
    val lineHeight: String = "relaxed",
    val pageTurnMode: String = "horizontal",
    val selectedText: String = "",
    // 选中文本在阅读器内容中的定位信息
    val selectedChapterIndex: Int = -1,         // 起始章节索引
    val selectedPageIndex: Int = -1,            // 起始页索引
    val selectedSliceItemIndex: Int = -1,       // 起始段落中的 item 索引
    val selectedOffsetInElement: Int = 0,       // 起始段落中的字符偏移
    // 选中的结束位置
    val selectedEndSliceItemIndex: Int = -1,    // 结束段落中的 item 索引
    val selectedEndOffsetInElement: Int = 0,    // 结束段落中的字符偏移
    val showSelectionMenu: Boolean = false,
    val selectionPosition: Offset = Offset.Zero,
    val selectionBottomY: Float = 0f,
    val showControls: Boolean = false,
    val error: String? = null,
    val wordLookupState: WordLookupState = WordLookupState.Hidden,
    val aiAnalysisState: AiAnalysisState = AiAnalysisState.Hidden,
    val aiSheetVisible: Boolean = false,
    val aiTranslationState: AiTranslationState = AiTranslationState.Hidden,
    val aiTranslationSheetVisible: Boolean = false,
    // Highlight style panel
    val showHighlightStylePanel: Boolean = false,
    val panelHighlightStyle: String = "MARKER",    // 当前面板选中的样式
    val panelHighlightColor: String = "yellow",     // 当前面板选中的颜色
    val selectedHighlightClientUuid: String? = null, // 选中的 Highlight 的 clientUuid
    val pendingHighlightClientUuid: String? = null, // 面板暂存：样式选择时的高亮 UUID
    val activeHighlight: HighlightEntity? = null,
    val showNoteDialog: Boolean = false,
    val noteTargetHighlight: HighlightEntity? = null,
    // Highlight action menu
    val showHighlightActionMenu: Boolean = false,
    val pendingHighlightText: String = "",
    val pendingHighlightElementIndex: Int = -1,
    val pendingHighlightStart: Int = -1,
    val pendingHighlightEnd: Int = -1,
    val pendingHighlightAnchorX: Int = 0,
    val pendingHighlightAnchorY: Int = 0,
    val pendingHighlightChapterIndex: Int = -1,
)
