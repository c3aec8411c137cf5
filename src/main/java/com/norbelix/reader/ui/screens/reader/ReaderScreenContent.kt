/*
 * Renders the reader screen as layers in a Box: a body chosen by the ReaderState, with popups,
 * sliding bars and bottom sheets above it. The caller owns the TOC, settings and themes flags
 * through the show/onShowChange pairs. The selection menu, highlight panel, word lookup, AI
 * translation and member hint follow uiState or view-model flows. User actions go to
 * ReaderViewModel, mostly through lambdas remembered per view model, so recompositions pass the
 * same instances down. Both popups place themselves from their own measured size, which is only
 * known after their first layout.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.material.icons.filled.HighlightOff
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.norbelix.reader.ui.navigation.NavCacheEntry
import com.norbelix.reader.ui.screens.reader.render.HighlightRenderModel
import com.norbelix.reader.ui.screens.reader.render.HighlightStyle
import com.norbelix.reader.ui.screens.reader.render.resolveHighlightColor
import com.norbelix.reader.ui.screens.reader.render.Page
import com.norbelix.reader.ui.theme.LocalReaderColorScheme
import com.norbelix.reader.util.TtsManager

/**
 * Stateless over uiState: every flag and value it reads comes from parameters or view-model flows,
 * and changes are reported back through callbacks or view-model calls. Being a BoxScope extension
 * lets the bars use align inside the caller's Box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BoxScope.ReaderScreenContent(
    readerState: ReaderState,
    chapterLoadStates: Map<Int, ChapterLoadState>,
    pages: List<Page>?,
    highlights: List<HighlightRenderModel>,
    uiState: ReaderUiState,
    viewModel: ReaderViewModel,
    cachedEntry: NavCacheEntry?,
    displayTitle: String,
    sharedTitleModifier: Modifier,
    showToc: Boolean,
    showSettings: Boolean,
    showThemes: Boolean,
    onShowTocChange: (Boolean) -> Unit,
    onShowSettingsChange: (Boolean) -> Unit,
    onShowThemesChange: (Boolean) -> Unit,
    onBack: () -> Unit,
    onNavigateToBookDetail: () -> Unit,
    onNavigateToWordDetail: (String) -> Unit,
    onNavigateToMembership: () -> Unit,
    onNavigateToSentenceRecord: () -> Unit,
    isInReview: Boolean,
    ttsManager: TtsManager
) {
    // Only one body is composed at a time. The overlays below are composed whatever this state is,
    // so the bars and sheets can still appear during loading or after an error.
    when (readerState) {
        is ReaderState.Loading -> LoadingContent(uiState.theme)
        is ReaderState.Downloading -> DownloadingContent(uiState.theme)
        is ReaderState.ReadyToRead -> {
            val chapterIndex = uiState.currentChapterIndex
            // A chapter with no entry in the map is handed down as NotLoaded rather than being
            // skipped. So opening an uncached chapter still composes the paginated content with a
            // definite load state.
            val loadState = chapterLoadStates[chapterIndex] ?: ChapterLoadState.NotLoaded
            PaginatedReaderContent(
                content = readerState.content,
                pages = pages,
                currentChapterIndex = uiState.currentChapterIndex,
                chapterLoadState = loadState,
                fontSize = uiState.fontSize,
                fontId = uiState.fontId,
                theme = uiState.theme,
                lineHeight = uiState.lineHeight,
                pageTurnMode = uiState.pageTurnMode,
                viewModel = viewModel,
                onControlsToggle = remember(viewModel) { { viewModel.toggleControls() } },
                onTextSelected = remember(viewModel) { { text, pos, lastPage, lastIdx, charOff, top, bottom, left, endX -> viewModel.onTextSelected(text, pos, lastPage, lastIdx, charOff, top, bottom, left, endX) } },
                onDismissSelection = remember(viewModel) { { viewModel.hideSelectionMenu() } },
                onTrainVocabulary = remember(viewModel) { { word -> viewModel.lookupWord(word) } },
                highlights = highlights
            )
        }
        is ReaderState.Error -> ErrorContent(readerState.message, uiState.theme, onRetry = remember(viewModel) { { viewModel.retry() } }, onBack = onBack)
    }

    // Selection menu popup
    val selectionMenuWidthState = remember { mutableStateOf(0f) }
    // Both size states are created outside the showSelectionMenu branch, so they outlive hiding
    // the menu. The state objects themselves go to SelectionMenuContent, and the offsets below
    // read whatever values they hold.
    var selectionMenuWidth by selectionMenuWidthState
    val selectionMenuHeightState = remember { mutableStateOf(0f) }
    var selectionMenuHeight by selectionMenuHeightState
    if (uiState.showSelectionMenu) {
        val density = LocalDensity.current
        val config = LocalConfiguration.current
        // The screen size in dp from the configuration is turned into pixels. This keeps it in the
        // same unit as the selection coordinates and measured sizes used below.
        val screenWidthPx = with(density) { config.screenWidthDp.dp.toPx() }
        val screenHeightPx = with(density) { config.screenHeightDp.dp.toPx() }
        val selX = uiState.selectionPosition.x
        val selY = uiState.selectionPosition.y
        // 12dp is the horizontal margin kept from both screen edges.
        val menuW = with(density) { 12.dp.toPx() }
        // The menu is centred on the selection x and clamped into the margins. For example, at
        // density 2 the margin is 24px; with a screen 1080px wide and a menu 400px wide, selX 100
        // gives 100 − 200 = −100, which is clamped to 24. The upper bound is raised to at least
        // the margin, because coerceIn throws when its max is below its min, as happens when the
        // menu is wider than the screen.
        val popupX = if (selectionMenuWidth > 0) {
            (selX - selectionMenuWidth / 2).coerceIn(menuW, (screenWidthPx - selectionMenuWidth - menuW).coerceAtLeast(menuW))
        } else 0f
        val menuH = with(density) { 4.dp.toPx() }
        val belowOffset = with(density) { 32.dp.toPx() }
        // Stays at the origin until the menu has been measured
        val popupY = if (selectionMenuHeight > 0) {
            // A selection in the top half opens the menu below the selection's bottom edge, plus a
            // 32dp gap and 4dp. At density 2, a bottom of 500px gives 500 + 64 + 8 = 572. A
            // selection in the lower half places the menu above selY by its height plus 4dp, but
            // never higher than 16dp from the top.
            if (selY < screenHeightPx / 2) {
                uiState.selectionBottomY + belowOffset + menuH
            } else {
                (selY - selectionMenuHeight - menuH).coerceAtLeast(with(density) { 16.dp.toPx() })
            }
        } else 0f
        Popup(
            alignment = Alignment.TopStart,
            offset = IntOffset(popupX.toInt(), popupY.toInt()),
            onDismissRequest = remember(viewModel) { { viewModel.hideSelectionMenu() } }
        ) {
            // This is the selection x measured inside the popup, kept 16dp from either end of the
            // menu. With selX 100, popupX 24 and density 2 it gives 76, which lies between 32 and
            // width − 32. That value is passed as triangleX.
            val arrowCenterX = if (selectionMenuWidth > 0) (selX - popupX).coerceIn(16f.dp.value * density.density, selectionMenuWidth - 16f.dp.value * density.density) else 0f
            // The menu version that matches the view model: 查词/AI翻译/AI分析/笔记/划线/删除划线.
            SelectionMenuContent(
                menuWidthPx = selectionMenuWidthState,
                menuHeightPx = selectionMenuHeightState,
                menuBelow = selY < screenHeightPx / 2,
                density = density,
                triangleX = arrowCenterX,
                model = viewModel,
                uiState = rememberUpdatedState(uiState),
                onNavigateToSentenceRecord = onNavigateToSentenceRecord,
                isInReview = rememberUpdatedState(isInReview)
            )
        }
    }

    // ── Highlight style panel popup ──
    if (uiState.showHighlightStylePanel) {
        // The panel repeats the menu's placement rules. Vertically, it adds the selection menu's
        // last measured height, so the two popups stack instead of overlapping.
        val density = LocalDensity.current
        val config = LocalConfiguration.current
        val screenWidthPx = with(density) { config.screenWidthDp.dp.toPx() }
        val screenHeightPx = with(density) { config.screenHeightDp.dp.toPx() }
        val selX = uiState.selectionPosition.x
        val selY = uiState.selectionPosition.y

        // These are remembered inside the conditional branch, so they are forgotten when the panel
        // closes and start again at zero the next time it opens.
        var panelWidth by remember { mutableStateOf(0f) }
        var panelHeight by remember { mutableStateOf(0f) }
        val menuW = with(density) { 12.dp.toPx() }
        val popupX = if (panelWidth > 0) {
            (selX - panelWidth / 2).coerceIn(menuW, (screenWidthPx - panelWidth - menuW).coerceAtLeast(menuW))
        } else 0f
        val menuH = with(density) { 4.dp.toPx() }
        val belowOffset = with(density) { 32.dp.toPx() }
        // Position below if text is in top half, else above; stays at the origin until measured
        val popupY = if (panelHeight > 0) {
            // Below the selection, the panel sits under the selection menu: bottom + 32dp + menu
            // height + 4dp. Above the selection, it sits over the menu: selY − menu height − 4dp −
            // panel height − 4dp. Both results are floored at 16dp from the top.
            if (selY < screenHeightPx / 2) {
                (uiState.selectionBottomY + belowOffset + selectionMenuHeight + menuH).coerceAtLeast(with(density) { 16.dp.toPx() })
            } else (selY - selectionMenuHeight - menuH - panelHeight - menuH).coerceAtLeast(with(density) { 16.dp.toPx() })
        } else 0f

        Popup(
            alignment = Alignment.TopStart,
            offset = IntOffset(popupX.toInt(), popupY.toInt()),
            onDismissRequest = remember(viewModel) { { viewModel.cancelHighlightStylePanel() } }
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .onGloballyPositioned { coords ->
                        panelWidth = coords.size.width.toFloat()
                        // Writing the measured size into state triggers a recomposition, which
                        // recomputes popupX and popupY from real sizes.
                        panelHeight = coords.size.height.toFloat()
                    }
                    .background(Color(0xFF1A1A1A), RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // One 32dp swatch is drawn per HighlightStyle entry, each filled with the panel's
                // current colour. The selected style is found by comparing its name with the
                // stored string and gets a 2dp white border; clicking a swatch sends that style to
                // the view model.
                HighlightStyle.entries.forEach { style ->
                    val isSelected = uiState.panelHighlightStyle == style.name
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(resolveHighlightColor(uiState.panelHighlightColor))
                            .border(
                                width = if (isSelected) 2.dp else 0.dp,
                                color = if (isSelected) Color.White else Color.Transparent,
                                shape = RoundedCornerShape(4.dp)
                            )
                            .clickable { viewModel.setHighlightPanelStyle(style) }
                            .semantics { contentDescription = style.name }
                    )
                }
                // The colour swatches follow the styles.
                ReaderCardBody(viewModel, rememberUpdatedState(uiState))
            }
        }
    }

    // Top bar
    AnimatedVisibility(
        visible = uiState.showControls,
        modifier = Modifier.align(Alignment.TopCenter),
        enter = slideInVertically(initialOffsetY = { -it }),
        exit = slideOutVertically(targetOffsetY = { -it })
    ) {
        // This slides in from above, since the offset is minus its own height. The bottom bar
        // mirrors it from below with plus its height.
        TopBarContent(
            cachedEntry = cachedEntry,
            displayTitle = displayTitle,
            sharedTitleModifier = sharedTitleModifier,
            uiState = uiState,
            viewModel = viewModel,
            onBack = onBack,
            onNavigateToBookDetail = onNavigateToBookDetail,
            onShowSettings = { onShowSettingsChange(true) }
        )
    }

    // Bottom bar
    AnimatedVisibility(
        visible = uiState.showControls,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {
        // All three sheet openers only set the caller-owned flags to true. The matching
        // ModalBottomSheet blocks below close them again by passing false.
        BottomBarContent(
            uiState = uiState,
            viewModel = viewModel,
            readerState = readerState,
            onShowToc = { onShowTocChange(true) },
            onShowSettings = { onShowSettingsChange(true) },
            onShowThemes = { onShowThemesChange(true) }
        )
    }

    // Settings bottom sheet
    if (showSettings) {
        // Each sheet gets a fresh sheet state and the reader theme's background colour. Its
        // visibility is driven only by the caller's flag, which onDismissRequest clears.
        ModalBottomSheet(
            onDismissRequest = { onShowSettingsChange(false) },
            sheetState = rememberModalBottomSheetState(),
            containerColor = LocalReaderColorScheme.current.background
        ) {
            SettingsSheetContent(viewModel = viewModel, uiState = uiState)
        }
    }

    // Themes bottom sheet
    if (showThemes) {
        ModalBottomSheet(
            onDismissRequest = { onShowThemesChange(false) },
            sheetState = rememberModalBottomSheetState(),
            containerColor = LocalReaderColorScheme.current.background
        ) {
            ThemesSheetContent(viewModel = viewModel, uiState = uiState, onDismiss = { onShowThemesChange(false) })
        }
    }

    // TOC bottom sheet
    if (showToc) {
        // Outside the ReadyToRead state the table of contents opens with an empty chapter list
        // instead of failing.
        val chapters = (readerState as? ReaderState.ReadyToRead)?.content?.chapters ?: emptyList()
        ModalBottomSheet(
            onDismissRequest = { onShowTocChange(false) },
            sheetState = rememberModalBottomSheetState(),
            containerColor = LocalReaderColorScheme.current.background
        ) {
            TocSheetContent(chapters = chapters, viewModel = viewModel, uiState = uiState, onDismiss = { onShowTocChange(false) })
        }
    }

    // Word lookup bottom sheet
    WordLookupBottomSheet(
        state = uiState.wordLookupState,
        onDismiss = remember(viewModel) { { viewModel.dismissWordLookup() } },
        onRetry = remember(viewModel, uiState) { { viewModel.lookupWord(uiState.selectedText) } },
        onNavigateToDetail = onNavigateToWordDetail,
        isPlayingAudio = viewModel.isPlayingAudio.collectAsStateWithLifecycle().value,
        onPlayAudio = remember(viewModel) { { word, phonetic -> viewModel.playWordAudio(word, phonetic) } },
        isAddedToVocabulary = viewModel.wordAddedToVocabulary.collectAsStateWithLifecycle().value,
        onAddToVocabulary = remember(viewModel) { { word -> viewModel.addToVocabulary(word) } }
    )

    // AI Translation bottom sheet
    if (uiState.aiTranslationSheetVisible && uiState.aiTranslationState !is AiTranslationState.Hidden) {
        // The when has to be exhaustive, so Hidden yields an empty string, although the
        // surrounding condition already excludes Hidden.
        val currentSentence = when (val s = uiState.aiTranslationState) {
            is AiTranslationState.Loading -> s.sentence
            is AiTranslationState.Streaming -> s.sentence
            is AiTranslationState.Error -> s.sentence
            AiTranslationState.Hidden -> ""
        }
        AiTranslationBottomSheet(
            state = uiState.aiTranslationState,
            onDismiss = remember(viewModel) { { viewModel.dismissAiTranslation() } },
            onRegenerate = remember(viewModel) { { viewModel.regenerateTranslation() } },
            onRetry = remember(viewModel) { { viewModel.regenerateTranslation() } },
            selectedModel = viewModel.selectedAiModel.collectAsStateWithLifecycle().value,
            onModelSelected = remember(viewModel) { { model: String -> viewModel.updateAiModel(model) } },
            onSpeak = remember(currentSentence, viewModel) {
                {
                    // A blank sentence does nothing. Otherwise the sentence goes through the
                    // word-audio path with an empty phonetic string.
                    if (currentSentence.isNotBlank()) {
                        viewModel.playWordAudio(currentSentence, "")
                    }
                }
            },
            isPlaying = viewModel.isPlayingAudio.collectAsStateWithLifecycle().value,
            onWordClick = remember(viewModel) { { word: String -> viewModel.lookupWord(word) } },
            ttsManager = ttsManager,
            isMember = viewModel.isMember.collectAsStateWithLifecycle().value,
            onPremiumClickBlocked = remember(viewModel) { { viewModel.showVipHint() } },
            onNavigateToMembership = onNavigateToMembership
        )
    }

    // The members-only hint a blocked premium model pick opens (the translation sheet's model menu).
    VipRequiredHintSheet(
        visible = viewModel.showVipHint.collectAsStateWithLifecycle().value,
        onNavigateToMembership = onNavigateToMembership,
        onDismiss = remember(viewModel) { { viewModel.dismissVipHint() } }
    )
}

/**
 * Draws one compact menu entry as an icon and label in a row. The label serves as both the icon's
 * content description and the visible text, and both are tinted with textColor, which defaults to
 * white.
 */
@Composable
private fun SelectionMenuItem(
    icon: ImageVector,
    label: String,
    textColor: Color = Color.White,
    onClick: () -> Unit
) {
    // Clipping comes before clickable, so the ripple keeps the 6dp rounded corners. Padding comes
    // after it, so the touch area includes the padding.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 4.dp)
    ) {
        Icon(
            icon, label,
            modifier = Modifier.size(14.dp),
            tint = textColor
        )
        Text(
            label,
            color = textColor,
            fontSize = 11.sp
        )
    }
}
