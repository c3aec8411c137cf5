package com.norbelix.reader.ui.screens.compose

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.norbelix.reader.data.model.UserBook
import kotlinx.coroutines.launch

private val emojis = listOf(
    "😀", "😂", "🥰", "😍", "😎", "🤔", "😭", "😡", "👍", "👏",
    "🙏", "💪", "❤️", "🔥", "🎉", "📚", "📖", "✨", "🌟", "💡",
    "😊", "😅", "😴", "🤗", "😮", "🥲", "😇", "🤓", "☕", "🌸"
)

/** 发布页：新建帖子，或在 replyTargetPostId 不为空时编辑该帖子 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComposeScreen(
    onBack: () -> Unit,
    onPublishSuccess: () -> Unit,
    prefilledBookId: String? = null,
    replyTargetPostId: Long? = null,
    viewModel: ComposeViewModel = hiltViewModel()
) {
    val isEditMode = replyTargetPostId != null
    val uiState = viewModel.uiState.collectAsState()
    val booksState = viewModel.books.collectAsState()
    val contentState = remember { mutableStateOf("") }
    val selectedBookState = remember { mutableStateOf<UserBook?>(null) }
    val selectedImages = remember { mutableStateListOf<Uri>() }
    val showEmojiPickerState = remember { mutableStateOf(false) }
    val showBookPickerState = remember { mutableStateOf(false) }
    // Book id from a restored draft or the post being edited, matched once the shelf has loaded.
    val pendingBookId = remember { mutableStateOf<Long?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        // 最多 9 张图片
        selectedImages.addAll(uris.take((9 - selectedImages.size - uiState.value.editImageUrlList.size).coerceAtLeast(0)))
    }

    LaunchedEffect(Unit) {
        viewModel.loadUserShelf()
        if (replyTargetPostId != null) {
            viewModel.onEditDataLoaded = { content, bookId, _ ->
                contentState.value = content
                pendingBookId.value = bookId
            }
            viewModel.loadPostForEdit(replyTargetPostId)
        } else {
            viewModel.restoreDraft { content, bookId ->
                contentState.value = content
                pendingBookId.value = bookId
            }
        }
        if (prefilledBookId != null) {
            viewModel.loadBookById(prefilledBookId) { book -> selectedBookState.value = book }
        }
    }
    LaunchedEffect(booksState.value, pendingBookId.value) {
        val bookId = pendingBookId.value ?: return@LaunchedEffect
        booksState.value.firstOrNull { it.bookId == bookId }?.let {
            selectedBookState.value = it
            pendingBookId.value = null
        }
    }
    LaunchedEffect(uiState.value.isSuccess) {
        if (uiState.value.isSuccess) onPublishSuccess()
    }
    LaunchedEffect(uiState.value.error) {
        uiState.value.error?.let { snackbarHostState.showSnackbar(it) }
    }

    Scaffold(
        topBar = {
            ComposeTopBar(
                isEditMode = isEditMode,
                onBack = onBack,
                viewModel = viewModel,
                contentState = contentState,
                uiState = uiState,
                selectedImages = selectedImages,
                selectedBookState = selectedBookState
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            TextField(
                value = contentState.value,
                onValueChange = {
                    contentState.value = it
                    if (!isEditMode) viewModel.onContentChanged(it, selectedBookState.value?.bookId)
                },
                placeholder = { Text("分享你的阅读感想...") },
                modifier = Modifier.fillMaxWidth().weight(1f),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
            selectedBookState.value?.let { book ->
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "《${book.bookTitleZh ?: book.bookTitle ?: book.title}》",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp
                    )
                    IconButton(onClick = { selectedBookState.value = null }) {
                        Icon(Icons.Default.Close, contentDescription = "取消关联书籍")
                    }
                }
            }
            val editImages = uiState.value.editImageUrlList
            if (editImages.isNotEmpty() || selectedImages.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    itemsIndexed(editImages) { index, url ->
                        ImageThumb(model = url, description = "图片${index + 1}") { viewModel.removeEditImage(index) }
                    }
                    itemsIndexed(selectedImages.toList()) { index, uri ->
                        ImageThumb(model = uri, description = "新图片${index + 1}") { selectedImages.removeAt(index) }
                    }
                }
            }
            ComposeToolbar(
                imagePickerLauncher = imagePickerLauncher,
                showEmojiPickerState = showEmojiPickerState,
                selectedBookState = selectedBookState,
                showBookPickerState = showBookPickerState,
                contentState = contentState
            )
        }
    }

    if (showEmojiPickerState.value) {
        val sheetState = rememberModalBottomSheetState()
        ModalBottomSheet(onDismissRequest = { showEmojiPickerState.value = false }, sheetState = sheetState) {
            // Every pick appends to the end of the text, then closes the sheet.
            EmojiPickerContent(
                onEmojiSelected = { emoji ->
                    contentState.value = contentState.value + emoji
                    if (!isEditMode) viewModel.onContentChanged(contentState.value, selectedBookState.value?.bookId)
                    scope.launch {
                        sheetState.hide()
                        showEmojiPickerState.value = false
                    }
                }
            )
        }
    }
    if (showBookPickerState.value) {
        val sheetState = rememberModalBottomSheetState()
        ModalBottomSheet(onDismissRequest = { showBookPickerState.value = false }, sheetState = sheetState) {
            BookPickerContent(
                books = booksState.value,
                onBookSelected = { book ->
                    selectedBookState.value = book
                    scope.launch {
                        sheetState.hide()
                        showBookPickerState.value = false
                    }
                },
                onDismiss = {
                    scope.launch {
                        // Dismissal closes the sheet the same way but leaves selectedBook unchanged.
                        sheetState.hide()
                        showBookPickerState.value = false
                    }
                }
            )
        }
    }
    uiState.value.contentViolationMessage?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::dismissContentViolation,
            title = { Text("内容违规") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = viewModel::dismissContentViolation) { Text("知道了") } }
        )
    }
}

@Composable
private fun ImageThumb(model: Any, description: String, onRemove: () -> Unit) {
    Box {
        AsyncImage(
            model = model,
            contentDescription = description,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp))
        )
        IconButton(onClick = onRemove, modifier = Modifier.size(24.dp).align(Alignment.TopEnd)) {
            Icon(Icons.Default.Close, contentDescription = "移除图片")
        }
    }
}

@Composable
internal fun ComposeTopBarTitle(isEditMode: Boolean) {
    Text(
        text = if (isEditMode) "编辑帖子" else "发布帖子",
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )
}

internal fun composeButtonText(uiState: ComposeUiState, isEditMode: Boolean): String = when (uiState.phase) {
    ComposePhase.UPLOADING_IMAGES -> "上传中"
    ComposePhase.TEXT_CHECKING, ComposePhase.IMAGE_CHECKING -> "审核中"
    else -> if (isEditMode) "保存" else "发布"
}

@Composable
internal fun EditorToolButton(
    icon: ImageVector,
    label: String,
    isActive: Boolean = false,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            imageVector = icon,
            contentDescription = label,
            tint = if (isActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
internal fun BookPickerContent(
    books: List<UserBook>,
    onBookSelected: (UserBook) -> Unit,
    onDismiss: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("选择书籍", fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.weight(1f))
            TextButton(onClick = onDismiss) { Text("取消") }
        }
        if (books.isEmpty()) {
            Text(
                "书架还没有书",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 24.dp)
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxWidth().height(360.dp)) {
                items(books) { book ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onBookSelected(book) }
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AsyncImage(
                            model = book.coverUrl,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(40.dp, 56.dp).clip(RoundedCornerShape(4.dp))
                        )
                        Column(modifier = Modifier.padding(start = 12.dp)) {
                            Text(book.bookTitleZh ?: book.bookTitle ?: book.title, fontSize = 15.sp)
                            Text(book.author, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun EmojiPickerContent(onEmojiSelected: (String) -> Unit) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(8),
        modifier = Modifier.fillMaxWidth().height(240.dp).padding(8.dp)
    ) {
        items(emojis) { emoji ->
            Box(
                modifier = Modifier.clickable { onEmojiSelected(emoji) }.padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(emoji, fontSize = 24.sp)
            }
        }
    }
}
