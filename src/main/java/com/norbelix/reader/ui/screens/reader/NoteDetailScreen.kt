/*
 * Shows one note's detail screen from the view model's state flows: a body that is a spinner, an
 * error or the loaded note, a top-bar menu, and a reply input bar. Each flow is collected with the
 * lifecycle, so the screen redraws when the view model changes. User actions go back as view-model
 * calls or leave through the navigation callbacks. The view model asks to close the screen through
 * shouldNavigateBack. It reports content violations, network errors and block results as nullable
 * messages, each shown in a dialog until it is dismissed.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.ui.components.ContentViolationDialog
import com.norbelix.reader.ui.components.NetworkErrorDialog

/**
 * 笔记详情：the note with its sentence, like, replies and a reply box; the menu deletes one's own
 * note, blocks or reports it. The comment id reaches the view model through the route arguments.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteDetailScreen(
    commentId: Long,
    onBack: () -> Unit,
    onUserClick: (Long) -> Unit,
    onReport: (type: String, targetId: Long, authorId: Long) -> Unit,
    viewModel: NoteDetailViewModel = hiltViewModel(),
) {
    // The top-bar actions and the body both read this state, and the menu is not built until it is
    // Success.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The text field is controlled by the view model: each keystroke goes through updateReplyInput
    // and comes back through this flow.
    val replyInput by viewModel.replyInput.collectAsStateWithLifecycle()
    val violation by viewModel.contentViolationMessage.collectAsStateWithLifecycle()
    val networkError by viewModel.networkErrorMessage.collectAsStateWithLifecycle()
    val shouldNavigateBack by viewModel.shouldNavigateBack.collectAsStateWithLifecycle()
    val blockMessage by viewModel.blockMessage.collectAsStateWithLifecycle()
    // This value is compared with note and reply user ids. When it does not equal the note's
    // userId, the menu offers block and report instead of delete.
    val currentUserId by viewModel.currentUserIdState.collectAsStateWithLifecycle()
    // Plain remember, so the menu's open state resets on configuration change.
    var menuOpen by remember { mutableStateOf(false) }

    // Keyed on the flag, so onBack runs when it turns true and is not run again while it stays
    // true.
    LaunchedEffect(shouldNavigateBack) { if (shouldNavigateBack) onBack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("笔记详情", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                actions = {
                    val state = uiState as? NoteDetailUiState.Success ?: return@TopAppBar
                    IconButton(onClick = { menuOpen = true }) { Icon(Icons.Default.MoreVert, "更多") }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Ownership is read from the loaded user id, not from the isOwner flag
                        // computed when the note arrived.
                        if (state.comment.userId == currentUserId) {
                            // The menu is closed first, so it does not stay open whatever
                            // deleteComment does.
                            DropdownMenuItem(text = { Text("删除") }, onClick = { menuOpen = false; viewModel.deleteComment() })
                        } else {
                            DropdownMenuItem(text = { Text("屏蔽") }, onClick = { menuOpen = false; viewModel.blockNote() })
                            // Reporting leaves the screen through the callback with the screen's
                            // commentId and the note author's id.
                            DropdownMenuItem(text = { Text("举报") }, onClick = {
                                menuOpen = false
                                onReport("SENTENCE_COMMENT", commentId, state.comment.userId)
                            })
                        }
                    }
                }
            )
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().imePadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextField(
                    value = replyInput,
                    onValueChange = viewModel::updateReplyInput,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("写下你的回复...") }
                )
                // Send is disabled for empty or whitespace-only input. submitReply takes no
                // argument, so the text it sends is the view model's own reply input.
                IconButton(onClick = viewModel::submitReply, enabled = replyInput.isNotBlank()) { Icon(Icons.Default.Send, "发送") }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Binding state here smart-casts it to each subtype inside the branches.
            when (val state = uiState) {
                is NoteDetailUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is NoteDetailUiState.Error -> Text(state.message, Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.error)
                is NoteDetailUiState.Success -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // The note header is one lazy item placed before the replies.
                    item {
                        Column(Modifier.padding(vertical = 12.dp)) {
                            // A null username shows as empty text, and a tap opens that author's
                            // profile.
                            Text(state.comment.username ?: "", fontWeight = FontWeight.Bold,
                                modifier = Modifier.clickable { onUserClick(state.comment.userId) })
                            Text("“${state.comment.sentenceText}”", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(state.comment.content, style = MaterialTheme.typography.bodyLarge)
                            // isLiked picks unlike or like, and the label and count update from
                            // the next Success state.
                            TextButton(onClick = { if (state.isLiked) viewModel.unlikeComment() else viewModel.likeComment() }) {
                                Text((if (state.isLiked) "已赞 " else "点赞 ") + state.comment.likeCount)
                            }
                            // Shows the note's own replyCount field, not the size of the reply
                            // list below.
                            Text("回复 ${state.comment.replyCount}", style = MaterialTheme.typography.titleSmall)
                        }
                        HorizontalDivider()
                    }
                    // Rows are keyed by reply id so they keep identity as replies are added or
                    // removed. Ids must be unique within the list, or LazyColumn throws.
                    items(state.replies, key = { it.id }) { reply ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(reply.username ?: "", style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.clickable { onUserClick(reply.userId) })
                                Text(reply.content)
                            }
                            // A reply's delete button shows to the reply's author and also to the
                            // note's author.
                            if (reply.userId == currentUserId || state.comment.userId == currentUserId) {
                                TextButton(onClick = { viewModel.deleteReply(reply.id) }) { Text("删除回复") }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialogs are drawn after the Scaffold, so they appear over it. Each one shows while its
    // message is non-null, and dismissing clears it in the view model.
    violation?.let { ContentViolationDialog(message = it, onDismiss = viewModel::dismissContentViolation) }
    networkError?.let { NetworkErrorDialog(message = it, onDismiss = viewModel::dismissNetworkError) }
    blockMessage?.let { msg ->
        AlertDialog(
            onDismissRequest = viewModel::clearBlockMessage,
            confirmButton = { TextButton(onClick = viewModel::clearBlockMessage) { Text("确定") } },
            text = { Text(msg) }
        )
    }
}
