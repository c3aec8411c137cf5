/*
 * Lists the users this account has blocked and lets each one be removed. BlacklistScreen collects
 * BlacklistUiState from BlacklistViewModel and shows a spinner, an empty message, the list, or an
 * error with a retry button. BlockedUserItem draws one row with an avatar, the nickname and an
 * unblock button. Unblocking passes the row's userId to unblockUser, and the list on screen
 * changes only when the view model emits a new state.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.norbelix.reader.data.model.BlockedUser

/** 黑名单：已拉黑用户列表，可逐个移出。 */
@Composable
fun BlacklistScreen(
    onBack: () -> Unit,
    viewModel: BlacklistViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The scaffold's content padding is applied to the Box, so the states below are laid out
    // inside it.
    SettingsTopBarScaffold("黑名单", onBack) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Copying uiState into a local val allows smart casts, so the branches can read users
            // and message.
            when (val state = uiState) {
                is BlacklistUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.primary)
                is BlacklistUiState.Success -> {
                    if (state.users.isEmpty()) {
                        Text("暂无拉黑用户", Modifier.align(Alignment.Center), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    } else {
                        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                            // Keying by userId ties each row's composition to its user, so after
                            // one user is removed the other rows move instead of being rebuilt.
                            // Duplicate userIds in the list would make LazyColumn throw.
                            items(state.users, key = { it.userId }) { user ->
                                BlockedUserItem(user, onUnblock = { viewModel.unblockUser(user.userId) })
                            }
                        }
                    }
                }
                is BlacklistUiState.Error -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.message, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(16.dp))
                    // The loadBlacklist function reference is passed directly as the click
                    // handler.
                    OutlinedButton(onClick = viewModel::loadBlacklist) { Text("重试") }
                }
            }
        }
    }
}

@Composable
private fun BlockedUserItem(user: BlockedUser, onUnblock: () -> Unit) {
    Column {
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Coil loads the avatar URL asynchronously and crops it to fill a 40dp circle. The
            // nickname doubles as its accessibility label.
            AsyncImage(
                model = user.avatarUrl,
                contentDescription = user.nickname,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(40.dp).clip(CircleShape)
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the nickname the remaining width, which keeps the unblock button at
            // the end of the row.
            Text(user.nickname, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = onUnblock) { Text("移出黑名单") }
        }
        // A faint divider is drawn under every row, including the last.
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.1f))
    }
}
