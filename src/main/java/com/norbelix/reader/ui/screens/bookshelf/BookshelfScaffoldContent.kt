package com.norbelix.reader.ui.screens.bookshelf

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.data.repository.ImportProgress

/**
 * Scaffold 内容（Pull Content + Import Banner）。
 */
private class BookshelfScaffoldContent(
    private val viewModel: BookshelfViewModel,
    private val isRefreshingState: State<Boolean>,
    private val listState: LazyListState,
    private val onBookClick: (Long) -> Unit,
    private val sharedTransitionScope: SharedTransitionScope,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val titleDisplayPreferenceState: State<UserBook.TitleDisplay>,
    private val uiState: State<BookshelfUiState>,
    private val showDeleteConfirm: MutableState<Long?>,
    private val importProgressState: State<ImportProgress>
) : @Composable (PaddingValues) -> Unit {
    /**
     * Acts as the scaffold's content lambda and receives the scaffold's inner padding. State
     * values are read here, not in the constructor, so refresh and import-progress changes
     * recompose this content instead of being fixed at construction.
     */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Padding goes on the outer Box so both the list and the banner stay clear of the scaffold
        // bars. Box draws later children on top, so the banner must stay after PullToRefreshBox to
        // float over the list without shifting it.
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // 下拉刷新
            PullToRefreshBox(
                isRefreshing = isRefreshingState.value,
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxSize(),
                content = {
                    BookshelfPullContent(
                        listState = listState,
                        onBookClick = onBookClick,
                        viewModel = viewModel,
                        sharedTransitionScope = sharedTransitionScope,
                        animatedVisibilityScope = animatedVisibilityScope,
                        titleDisplayPreferenceState = titleDisplayPreferenceState,
                        uiState = uiState,
                        showDeleteConfirm = showDeleteConfirm
                    )
                }
            )

            // 导入进度提示（悬浮在顶部）
            ImportProgressBanner(
                progress = importProgressState.value,
                onDismiss = { viewModel.dismissImportProgress() },
                onCancel = { viewModel.cancelImport() },
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            )
        }
    }
}
