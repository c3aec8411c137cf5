package com.norbelix.reader.ui.screens.bookshelf

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.ui.components.BottomNavReservedHeight

/** [androidx.compose.material3.pulltorefresh.PullToRefreshBox] 内部主体。 */
internal class BookshelfPullToRefreshContent(
    private val listState: LazyListState,
    private val onBookClick: (Long) -> Unit,
    private val viewModel: BookshelfViewModel,
    private val sharedTransitionScope: SharedTransitionScope,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val titleDisplayPreference: State<UserBook.TitleDisplay>,
    private val uiState: State<BookshelfUiState>,
    private val showDeleteConfirm: MutableState<Long?>,
) {
    /**
     * Shows a spinner, an error message or the book list, depending on the current UI state.
     */
    @Composable
    fun invoke(
        pullToRefreshBox: BoxScope,
    ) {
        // Read the state once into a local so the branches below can smart-cast it; the
        // State.value getter cannot be smart-cast.
        val currentState = uiState.value
        when (currentState) {
            is BookshelfUiState.Loading -> {
                Box(
                    modifier =
                        androidx.compose.ui.Modifier
                            .fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
            is BookshelfUiState.Error -> {
                Box(
                    modifier =
                        androidx.compose.ui.Modifier
                            .fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = currentState.message)
                }
            }
            is BookshelfUiState.Success -> {
                val books = currentState.books
                // The bottom padding clears the reserved bottom navigation height plus an 8dp gap,
                // so the last book can scroll fully into view.
                LazyColumn(
                    modifier =
                        androidx.compose.ui.Modifier
                            .fillMaxSize(),
                    state = listState,
                    contentPadding =
                        PaddingValues(
                            start = 16.dp,
                            top = 16.dp,
                            end = 16.dp,
                            bottom = BottomNavReservedHeight + 8.dp,
                        ),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The empty state is still emitted as a list item, so the pull gesture keeps
                    // working through the scrollable LazyColumn when there are no books.
                    if (books.isEmpty()) {
                        item {
                            EmptyBookshelfState()
                        }
                    } else {
                        // Keying by bookId keeps each row's state and scroll position attached to
                        // its book when the list reorders. Compose rejects duplicate keys, so
                        // bookId must be unique within books. Long-pressing a row stores its
                        // bookId in showDeleteConfirm, so a non-null value names the book awaiting
                        // deletion.
                        items(
                            items = books,
                            key = { it.bookId },
                        ) { book ->
                            BookGridItem(
                                book = book,
                                onClick = { onBookClick(book.bookId) },
                                onLongClick = { showDeleteConfirm.value = book.bookId },
                                onUpdateRemark = { remark -> viewModel.updateBookRemark(book.bookId, remark) },
                                sharedTransitionScope = sharedTransitionScope,
                                animatedVisibilityScope = animatedVisibilityScope,
                                coverKey = "bookshelf_cover_${book.id}",
                                titleKey = "bookshelf_title_${book.id}",
                                titleDisplay = titleDisplayPreference.value,
                            )
                        }
                    }
                }
            }
        }
    }
}
