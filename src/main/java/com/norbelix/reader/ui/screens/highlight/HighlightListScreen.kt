package com.norbelix.reader.ui.screens.highlight

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.data.local.entity.HighlightEntity
import com.norbelix.reader.ui.screens.reader.render.resolveHighlightColor

/** 我的划线 / 本书划线：tap opens the reader, the bin deletes the highlight. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HighlightListScreen(
    onBack: () -> Unit,
    onNavigateToReader: (HighlightEntity) -> Unit,
    viewModel: HighlightListViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (uiState.bookId == null) "我的划线" else "本书划线", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack, content = BackIcon) }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                uiState.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                uiState.highlights.isEmpty() -> Text("暂无划线", Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    items(uiState.highlights, key = { it.clientUuid }) { h ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onNavigateToReader(h) }.padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(h.selectedText, color = MaterialTheme.colorScheme.onSurface)
                                Text("第 ${h.chapterIndex + 1} 章", style = MaterialTheme.typography.bodySmall, color = resolveHighlightColor(h.color))
                            }
                            IconButton(onClick = { viewModel.delete(h.clientUuid) }, content = DeleteIcon)
                        }
                        HorizontalDivider(thickness = 0.5.dp)
                    }
                }
            }
        }
    }
}
