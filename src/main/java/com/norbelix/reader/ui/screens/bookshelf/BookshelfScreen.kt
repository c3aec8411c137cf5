package com.norbelix.reader.ui.screens.bookshelf

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.data.repository.ImportProgress
import com.norbelix.reader.data.repository.ImportState
import com.norbelix.reader.ui.components.getBottomNavReservedHeight
import com.norbelix.reader.ui.theme.PlaceholderLight
import java.io.File

/** 文件选择器可选的类型：EPUB / TXT / PDF。 */
private val ImportMimeTypes = arrayOf("application/epub+zip", "text/plain", "application/pdf")

/**
 * 书架 Tab：自己的书（下拉刷新同步），点击打开阅读器，长按确认后移除，导入本地 EPUB / TXT / PDF。
 *
 * [primaryUri] 是其他应用打开的 EPUB，[secondaryUri] 是 PDF；到达时交给 ViewModel 导入。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalSharedTransitionApi::class)
@Composable
fun BookshelfScreen(
    onOpenBook: (Long) -> Unit,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope?,
    primaryUri: Uri?,
    secondaryUri: Uri?,
    viewModel: BookshelfViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val isRefreshingState = viewModel.isRefreshing.collectAsState()
    val titleDisplayPreferenceState = viewModel.titleDisplayPreference.collectAsState()
    val importProgressState = viewModel.importProgress.collectAsState()
    val notice by viewModel.notice.collectAsState()
    val listState = rememberLazyListState()
    val showDeleteConfirm = remember { mutableStateOf<Long?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    var showTitleMenu by remember { mutableStateOf(false) }

    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        // A cancelled picker returns null and imports nothing.
        uri?.let { viewModel.importLocalFile(it) }
    }

    // 其他应用打开的文件：EPUB 直接导入，PDF 走本地文件入口（识别后交给云端重排）
    LaunchedEffect(primaryUri) {
        primaryUri?.let { viewModel.importEpub(it) }
    }
    LaunchedEffect(secondaryUri) {
        secondaryUri?.let { viewModel.importLocalFile(it) }
    }

    // 书架变化后补缓存缺失的封面
    val books = (uiState.value as? BookshelfUiState.Success)?.books
    LaunchedEffect(books) {
        books?.let { viewModel.cacheMissingCovers(it) }
    }

    // TXT 编码异常等一次性提示：显示后 consume
    LaunchedEffect(notice) {
        notice?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeNotice()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("书架") },
                actions = {
                    Box {
                        TextButton(onClick = { showTitleMenu = true }) {
                            Text("书名：${titleDisplayLabel(titleDisplayPreferenceState.value)}")
                        }
                        DropdownMenu(
                            expanded = showTitleMenu,
                            onDismissRequest = { showTitleMenu = false },
                        ) {
                            UserBook.TitleDisplay.entries.forEach { display ->
                                DropdownMenuItem(
                                    text = { Text(titleDisplayLabel(display)) },
                                    onClick = {
                                        showTitleMenu = false
                                        viewModel.updateTitleDisplayPreference(display)
                                    },
                                )
                            }
                        }
                    }
                    TextButton(onClick = { filePicker.launch(ImportMimeTypes) }) {
                        Text("导入")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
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
                        onBookClick = onOpenBook,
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

    // 长按后的删除确认
    showDeleteConfirm.value?.let { bookId ->
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = null },
            title = { Text("移除书籍") },
            text = { Text("确定要从书架移除这本书吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirm.value = null
                    viewModel.removeBook(bookId)
                }) {
                    Text("删除")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm.value = null }) {
                    Text("取消")
                }
            },
        )
    }
}

private fun titleDisplayLabel(display: UserBook.TitleDisplay): String = when (display) {
    UserBook.TitleDisplay.AUTO -> "自动"
    UserBook.TitleDisplay.ORIGINAL -> "原文"
    UserBook.TitleDisplay.CHINESE -> "中文"
}

/**
 * [androidx.compose.material3.pulltorefresh.PullToRefreshBox] 内部主体。
 *
 * Shows a spinner, an error message or the book list, depending on the current UI state.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
internal fun BookshelfPullContent(
    listState: LazyListState,
    onBookClick: (Long) -> Unit,
    viewModel: BookshelfViewModel,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope?,
    titleDisplayPreferenceState: State<UserBook.TitleDisplay>,
    uiState: State<BookshelfUiState>,
    showDeleteConfirm: MutableState<Long?>,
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
                            bottom = getBottomNavReservedHeight() + 8.dp,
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
                                titleDisplay = titleDisplayPreferenceState.value,
                            )
                        }
                    }
                }
            }
        }
}

/**
 * 导入进度提示：进行中可取消，出错或完成后可关闭。progress 为 null 时不显示。
 */
@Composable
fun ImportProgressBanner(
    progress: ImportProgress?,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    if (progress == null) return
    val isError = progress.state == ImportState.ERROR
    val isDone = progress.state == ImportState.DONE
    Card(
        modifier = modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (!isError && !isDone) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(12.dp))
                }
                Text(
                    text = progress.message.ifBlank { if (isDone) "导入完成" else "正在导入..." },
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                )
                // 导入进度关闭图标：出错或完成后关闭提示，进行中则取消导入
                IconButton(onClick = if (isError || isDone) onDismiss else onCancel) {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = if (isError || isDone) "关闭" else "取消",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // total is 0 while the step has no known size; then only the spinner shows.
            if (progress.total > 0 && !isError && !isDone) {
                Spacer(Modifier.height(8.dp))
                LinearProgressIndicator(
                    progress = { (progress.current.toFloat() / progress.total).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** 书架为空时的提示。 */
@Composable
fun EmptyBookshelfState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 96.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "书架空空如也",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "去书城添加书籍，或点击右上角「导入」导入本地 EPUB / TXT / PDF",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * 书架中的一本书：封面、书名、作者和阅读进度。点击打开，长按删除，铅笔按钮编辑备注。
 *
 * The cover and title take part in shared-element transitions under [coverKey] / [titleKey] only
 * when an [animatedVisibilityScope] is given.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalSharedTransitionApi::class)
@Composable
fun BookGridItem(
    book: UserBook,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onUpdateRemark: (String) -> Unit,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope?,
    coverKey: String,
    titleKey: String,
    titleDisplay: UserBook.TitleDisplay,
) {
    var showRemarkDialog by remember { mutableStateOf(false) }
    val title = book.getDisplayTitle(titleDisplay)
    val coverModifier: Modifier
    val titleModifier: Modifier
    with(sharedTransitionScope) {
        coverModifier = if (animatedVisibilityScope != null) {
            Modifier.sharedElement(rememberSharedContentState(coverKey), animatedVisibilityScope)
        } else Modifier
        titleModifier = if (animatedVisibilityScope != null) {
            Modifier.sharedElement(rememberSharedContentState(titleKey), animatedVisibilityScope)
        } else Modifier
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 封面：本地缓存优先，其次远程地址；本地书没有服务端封面
            val cover: Any? = book.coverLocalPath?.takeIf { it.isNotBlank() }?.let { File(it) }
                ?: book.coverUrl?.takeIf { it.startsWith("http") }
                ?: book.cloudCoverUrl?.takeIf { it.startsWith("http") }
                ?: if (!book.isLocalBook) "${BuildConfig.REMOTE_BASE_URL}api/books2/${book.bookId}/cover" else null
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(cover)
                    .crossfade(true)
                    .build(),
                contentDescription = title,
                modifier = coverModifier
                    .size(64.dp, 90.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(PlaceholderLight),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    modifier = titleModifier,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                if (book.author.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = book.author,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.height(8.dp))
                // progress is 0..1; out-of-range values are clamped for drawing.
                LinearProgressIndicator(
                    progress = { book.progress.coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = if (book.isFinished) "已读完" else "已读 ${(book.progress.coerceIn(0f, 1f) * 100).toInt()}%",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = { showRemarkDialog = true }) {
                Icon(Icons.Filled.Edit, contentDescription = "编辑备注")
            }
        }
    }

    if (showRemarkDialog) {
        var remark by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showRemarkDialog = false },
            title = { Text("编辑备注") },
            text = {
                OutlinedTextField(
                    value = remark,
                    onValueChange = { remark = it },
                    label = { Text("备注") },
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showRemarkDialog = false
                    onUpdateRemark(remark)
                }) {
                    Text("保存")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRemarkDialog = false }) {
                    Text("取消")
                }
            },
        )
    }
}
