/*
 * Shows one recorded sentence from the reader's view model as a full screen: a sentence block that
 * can be read aloud and whose words can be tapped for lookup, two swipeable pages for analysis and
 * notes, and a comment bar on the notes page. Every piece of shown data comes from view model
 * flows collected with lifecycle awareness, and user actions go back as view model calls. The
 * screen itself keeps only the last looked-up word, the speaking job and the pager state. The tab
 * index lives in the view model, and the pager mirrors it in both directions through two effects.
 * Dialogs and sheets for content violations, network errors, the membership hint and word lookup
 * are layered over the main column.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.data.model.AiStreamErrorCode
import com.norbelix.reader.ui.components.ContentViolationDialog
import com.norbelix.reader.ui.components.NetworkErrorDialog
import com.norbelix.reader.ui.screens.reader.components.SlidingTabSelector
import com.norbelix.reader.ui.screens.reader.components.TokenizedSentence
import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.LocalReaderColorScheme
import com.norbelix.reader.ui.theme.toColorScheme
import com.norbelix.reader.util.localTtsManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Opts in because the Material3 top app bar and the foundation pager used below carry these
 * experimental markers.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun SentenceRecordScreen(
    readerViewModel: ReaderViewModel,
    onBack: () -> Unit,
    onNavigateToNoteDetail: (Long) -> Unit,
    onNavigateToUser: (Long) -> Unit,
    onNavigateToWordDetail: (String) -> Unit,
    onNavigateToMembership: () -> Unit = {}
) {
    // These flows are collected before the visibility guard, so they are read on every
    // composition, including the one that triggers onBack.
    val historyDialogState by readerViewModel.historyDialogState.collectAsStateWithLifecycle()
    val commentInput by readerViewModel.commentInput.collectAsStateWithLifecycle()
    val dialogTabIndex by readerViewModel.dialogTabIndex.collectAsStateWithLifecycle()
    val contentViolationMessage by readerViewModel.contentViolationMessage.collectAsStateWithLifecycle()
    val networkErrorMessage by readerViewModel.networkErrorMessage.collectAsStateWithLifecycle()
    val uiState by readerViewModel.uiState.collectAsStateWithLifecycle()
    val isPlayingWordAudio by readerViewModel.isPlayingAudio.collectAsStateWithLifecycle()
    val wordAddedToVocabulary by readerViewModel.wordAddedToVocabulary.collectAsStateWithLifecycle()
    // Remembers the last tapped word so the lookup sheet's retry can repeat that lookup; while it
    // is still null, retry does nothing.
    var lastLookupWord by remember { mutableStateOf<String?>(null) }
    // The speaker button uses this manager for its isPlaying flag and its speak call.
    val ttsManager = localTtsManager()

    // Navigate back when the dialog is no longer showing
    val state = historyDialogState
    // onBack runs once from an effect when the state becomes hidden, not on every recomposition.
    // Everything below, including the remember calls, is only reached while the
    // state is Showing and visible.
    if (state !is HistoryDialogState.Showing || !state.visible) {
        LaunchedEffect(Unit) { onBack() }
        // After this return, the local val state is smart-cast to Showing, which is what lets
        // state.sentence be read below; the delegated historyDialogState itself could not be
        // smart-cast.
        return
    }

    // This is the manager's own playing flag, not one tied to speakJob, so it also reflects speech
    // started elsewhere.
    val isPlaying by ttsManager.isPlaying.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()
    // Holds the last launched speak coroutine so a second tap can cancel it; it is null until the
    // first tap.
    var speakJob by remember { mutableStateOf<Job?>(null) }
    // Recomputed on each recomposition from the current theme and provided below, so child
    // components read the same colors through LocalReaderColorScheme.
    val themeColors = uiState.theme.toColorScheme()

    CompositionLocalProvider(LocalReaderColorScheme provides themeColors) {
        // Stacks, from top to bottom, the app bar, a fixed header, a weighted pager area and, on
        // the notes tab only, the input bar; the dialogs sit outside this column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(themeColors.background)
        ) {
            // The bar's container color matches the screen background, so the bar blends into the
            // page.
            TopAppBar(
                title = {
                    Text(
                        "句子记录",
                        fontSize = 14.sp,
                        color = themeColors.recordTitle
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = themeColors.textSecondary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = themeColors.background)
            )

            // Non-scrolling header: sentence block, tab selector (fixed position)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            ) {
                // Sentence block with left accent bar + speaker button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A tapped token is stored for retry and passed to lookupWord; the result
                    // comes back through uiState.wordLookupState into the sheet at the bottom of
                    // this screen.
                    TokenizedSentence(
                        text = state.sentence,
                        modifier = Modifier
                            .weight(1f)
                            .drawBehind {
                                // drawBehind comes before padding, so it draws across the full
                                // bounds: a 3dp bar from top to bottom at x = 0, while the text
                                // starts 12dp further in.
                                drawLine(
                                    color = AIPurple,
                                    start = Offset(0f, 0f),
                                    end = Offset(0f, size.height),
                                    strokeWidth = 3.dp.toPx()
                                )
                            }
                            .padding(start = 12.dp),
                        onWordClick = { token ->
                            lastLookupWord = token
                            readerViewModel.lookupWord(token)
                        }
                    )
                    // The launch runs in the composition's scope, so the speaking coroutine is
                    // cancelled when this screen leaves composition; while it plays, a tap stops it.
                    IconButton(onClick = {
                        if (isPlaying && speakJob?.isActive == true) speakJob?.cancel()
                        else speakJob = coroutineScope.launch { ttsManager.speak(state.sentence) }
                    }) {
                        // The icon depends on isPlaying alone, but a tap also checks speakJob; if
                        // the manager is playing while speakJob is null or finished, Stop is shown
                        // yet a tap launches a new speak instead of cancelling.
                        Icon(
                            imageVector = if (isPlaying) Icons.Default.Stop else Icons.Default.VolumeUp,
                            contentDescription = if (isPlaying) "停止" else "朗读",
                            tint = themeColors.speakerIcon
                        )
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Sliding tab selector
                SlidingTabSelector(
                    items = listOf("句子分析", "笔记摘录"),
                    selectedIndex = dialogTabIndex,
                    onItemSelected = { readerViewModel.updateDialogTabIndex(it) }
                )

                Spacer(modifier = Modifier.height(12.dp))
            }

            // Paged content with HorizontalPager
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 20.dp)
            ) {
                // The initial page is clamped to 0..1, so an index such as 5 opens on page 1; the
                // page count is fixed at 2 to match the two tab labels.
                val pagerState = rememberPagerState(
                    initialPage = dialogTabIndex.coerceIn(0, 1),
                    pageCount = { 2 }
                )

                // Sync external tab changes to pager
                LaunchedEffect(dialogTabIndex) {
                    // Skips the animation when the pager is already there. For example, a swipe to
                    // page 1 writes 1 to the view model, this effect restarts with 1, finds
                    // currentPage is 1 and does nothing.
                    if (pagerState.currentPage != dialogTabIndex) {
                        pagerState.animateScrollToPage(dialogTabIndex)
                    }
                }

                // Sync pager page back to viewmodel
                LaunchedEffect(pagerState) {
                    // Keyed on pagerState, so a single collector runs for the life of the pager;
                    // it emits each time currentPage changes, and the comparison avoids writing
                    // back a page the view model already holds, so the two effects don't feed each
                    // other.
                    snapshotFlow { pagerState.currentPage }.collect { page ->
                        if (page != dialogTabIndex) {
                            readerViewModel.updateDialogTabIndex(page)
                        }
                    }
                }

                // Only pages 0 and 1 exist, so the when covers every page the pager can request.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize()
                ) { page ->
                    when (page) {
                        0 -> SentenceAnalysisContent(
                            state = state,
                            themeColors = themeColors,
                            readerViewModel = readerViewModel,
                            onNavigateToUser = onNavigateToUser
                        )
                        // The comment input for notes sits outside the pager and is shown only
                        // while dialogTabIndex is 1.
                        1 -> NotesContent(
                            state = state,
                            themeColors = themeColors,
                            onNavigateToNoteDetail = onNavigateToNoteDetail,
                            readerViewModel = readerViewModel
                        )
                    }
                }

                // Keeps 32dp of empty space below the pager inside the weighted column.
                Spacer(modifier = Modifier.height(32.dp))
            }

            // Input bar, inside the Column.
            // imePadding() adds bottom padding equal to keyboard height.
            // consumeWindowInsets keeps the row's content from applying
            // the keyboard inset a second time.
            if (dialogTabIndex == 1) {
                // Because dialogTabIndex only follows a swipe once the view model is updated, this
                // bar appears or disappears after the pager's page change has been written back.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .imePadding()
                        .consumeWindowInsets(WindowInsets.ime)
                        .background(themeColors.inputBackground)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The text round-trips through the view model on every keystroke; the field
                    // grows to at most three lines.
                    TextField(
                        value = commentInput,
                        onValueChange = { readerViewModel.updateCommentInput(it) },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("写下你的想法...", fontSize = 14.sp, color = themeColors.placeholder) },
                        singleLine = false,
                        maxLines = 3,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = themeColors.cardBackground,
                            unfocusedContainerColor = themeColors.cardBackground,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Disabled while the input is empty or only whitespace; submitComment takes no
                    // argument, so the text sent is whatever the view model holds.
                    IconButton(
                        onClick = { readerViewModel.submitComment() },
                        enabled = commentInput.isNotBlank()
                    ) {
                        // The tint follows the same isNotBlank condition as enabled, so the icon
                        // is greyed exactly when the button is disabled.
                        Icon(
                            Icons.Default.Send,
                            contentDescription = "发送",
                            tint = if (commentInput.isNotBlank()) themeColors.button else themeColors.textTertiary
                        )
                    }
                }
            }
        }

        // Content violation dialog
        contentViolationMessage?.let { message ->
            ContentViolationDialog(
                message = message,
                onDismiss = { readerViewModel.dismissContentViolation() }
            )
        }

        // Network error dialog
        networkErrorMessage?.let { message ->
            NetworkErrorDialog(
                message = message,
                onDismiss = {
                    // A members-only refusal of the stream goes on to the membership hint.
                    val code = readerViewModel.lastStreamErrorCode.value
                    readerViewModel.dismissNetworkError()
                    if (code == AiStreamErrorCode.VIP_REQUIRED || code == AiStreamErrorCode.VIP_EXPIRED) readerViewModel.showVipHint()
                }
            )
        }

        // VIP required hint sheet
        val showVipHint by readerViewModel.showVipHint.collectAsStateWithLifecycle()
        // Always composed and driven by the visible flag. The flag is set from the network error
        // dialog's dismiss, which reads lastStreamErrorCode before dismissNetworkError and asks
        // for this sheet only for VIP_REQUIRED or VIP_EXPIRED.
        VipRequiredHintSheet(
            visible = showVipHint,
            onNavigateToMembership = onNavigateToMembership,
            onDismiss = { readerViewModel.dismissVipHint() }
        )

        // Word lookup bottom sheet (triggered by clicking a word in the sentence)
        val wordLookupState = uiState.wordLookupState
        // The sheet's state is read from uiState on each composition, while its audio and
        // vocabulary flags come from separate flows; retry reuses lastLookupWord rather than
        // anything held in the sheet's state.
        WordLookupBottomSheet(
            state = wordLookupState,
            onDismiss = { readerViewModel.dismissWordLookup() },
            onRetry = {
                lastLookupWord?.let { readerViewModel.lookupWord(it) }
            },
            onNavigateToDetail = onNavigateToWordDetail,
            isPlayingAudio = isPlayingWordAudio,
            onPlayAudio = { word, accent -> readerViewModel.playWordAudio(word, accent) },
            isAddedToVocabulary = wordAddedToVocabulary,
            onAddToVocabulary = { word ->
                readerViewModel.addToVocabulary(word)
            }
        )
    }
}
