package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.ui.navigation.NavCacheEntry
import com.norbelix.reader.ui.theme.ReaderTheme

/** Full-screen spinner while the book's table of contents loads. */
@Composable
internal fun LoadingContent(theme: ReaderTheme) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = theme.textColor)
    }
}

/** Shown while a cloud book is downloaded and localized. */
@Composable
internal fun DownloadingContent(theme: ReaderTheme) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = theme.textColor)
            Spacer(Modifier.height(12.dp))
            Text("正在下载书籍...", color = theme.textColor)
        }
    }
}

/** Error message with retry and back buttons. */
@Composable
internal fun ErrorContent(message: String, theme: ReaderTheme, onRetry: () -> Unit, onBack: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, color = theme.textColor)
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onBack) { Text("返回") }
                Button(onClick = onRetry) { Text("重试") }
            }
        }
    }
}

/** Full-height placeholder page shown while an adjacent chapter loads. */
@Composable
internal fun PhantomLoadingPage(label: String, theme: ReaderTheme) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(label, color = theme.textColor.copy(alpha = 0.6f))
    }
}

/**
 * Top bar: back, the title (with the author below) that opens book detail, and a settings icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBarContent(
    cachedEntry: NavCacheEntry?,
    displayTitle: String,
    sharedTitleModifier: Modifier,
    uiState: ReaderUiState,
    viewModel: ReaderViewModel,
    onBack: () -> Unit,
    onNavigateToBookDetail: () -> Unit,
    onShowSettings: () -> Unit,
) {
    // The whole title column, including the author line, is the tap target that opens book
    // detail.
    TopAppBar(
        title = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onNavigateToBookDetail)
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only the title carries sharedTitleModifier; the author line does not.
                Text(
                    text = displayTitle,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = uiState.theme.textColor,
                    modifier = sharedTitleModifier
                )
                // The author is drawn at 60% of the theme text colour so it ranks below the
                // title.
                Text(
                    text = cachedEntry?.author ?: "",
                    style = MaterialTheme.typography.labelSmall,
                    color = uiState.theme.textColor.copy(alpha = 0.6f)
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = uiState.theme.textColor
                )
            }
        },
        actions = {
            // Tapping the icon opens the reader settings sheet.
            IconButton(onClick = onShowSettings) {
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = "设置",
                    tint = uiState.theme.textColor
                )
            }
        },
        // The bar container uses 95% of the theme background.
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = uiState.theme.backgroundColor.copy(alpha = 0.95f)
        )
    )
}

/**
 * Bottom control card: a progress slider beside the chapter title, previous/next chapter, then
 * buttons that open the contents, themes and settings sheets.
 */
@Composable
internal fun BottomBarContent(
    uiState: ReaderUiState,
    viewModel: ReaderViewModel,
    readerState: ReaderState,
    onShowToc: () -> Unit,
    onShowSettings: () -> Unit,
    onShowThemes: () -> Unit,
) {
    // Only the top corners are rounded, so the card sits flush with the bottom edge. The
    // background is 95% of the theme colour.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(
            topStart = 24.dp, topEnd = 24.dp, bottomEnd = 0.dp, bottomStart = 0.dp
        ),
        colors = CardDefaults.cardColors(
            containerColor = uiState.theme.backgroundColor.copy(
                alpha = 0.95f
            )
        )
    ) {
        // navigationBarsPadding keeps the buttons above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // Slider + chapter info
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The slider shows the book progress (0..100 held as a percentage) but seeks by
                // chapter. The fraction is scaled by the chapter count and truncated: 0.35 with
                // 10 chapters seeks to 3. seekTo is called on each value change while dragging,
                // not only on release.
                Slider(
                    value = uiState.progress / 100f,
                    onValueChange = { frac ->
                        viewModel.seekTo((frac * viewModel.chapters.value.size).toInt().coerceIn(0, (viewModel.chapters.value.size - 1).coerceAtLeast(0)))
                    },
                    modifier = Modifier.weight(1f),
                    colors = SliderDefaults.colors(
                        thumbColor = MaterialTheme.colorScheme.primary,
                        activeTrackColor = MaterialTheme.colorScheme.primary
                    )
                )
                // The title is capped at 120dp and one ellipsized line, so a long chapter
                // title cannot squeeze the slider, which takes the remaining width.
                Text(
                    text = uiState.topBarTitle,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = uiState.theme.textColor.copy(alpha = 0.6f),
                    modifier = Modifier.widthIn(max = 120.dp)
                )
            }

            Spacer(Modifier.height(8.dp))

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Until the reader state is ReadyToRead, the count is 0. That keeps "next"
                // disabled, since no index is below -1.
                val chapterCount = (readerState as? ReaderState.ReadyToRead)?.content?.chapters?.size ?: 0
                val canPrev = uiState.currentChapterIndex > 0
                val canNext = uiState.currentChapterIndex < chapterCount - 1
                BottomActionButton(Icons.Outlined.KeyboardArrowUp, "上一章",
                    { if (canPrev) viewModel.setChapterIndex(uiState.currentChapterIndex - 1) },
                    canPrev, uiState.theme.isDark, Modifier.weight(1f))
                BottomActionButton(Icons.Outlined.KeyboardArrowDown, "下一章",
                    { if (canNext) viewModel.setChapterIndex(uiState.currentChapterIndex + 1) },
                    canNext, uiState.theme.isDark, Modifier.weight(1f))
            }

            Spacer(Modifier.height(16.dp))

            // Bottom nav row
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                NavBtn(Icons.Default.MenuBook, "目录") { onShowToc() }
                NavBtn(Icons.Default.Palette, "主题") { onShowThemes() }
                NavBtn(Icons.Default.Settings, "设置") { onShowSettings() }
            }
        }
    }
}

/** Icon above a small label; the label is also the content description. */
@Composable
internal fun NavBtn(icon: ImageVector, label: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(24.dp))
        Text(label, fontSize = 11.sp)
    }
}

/** Wide text button with a leading icon, greyed out while disabled. */
@Composable
internal fun BottomActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    enabled: Boolean,
    isDark: Boolean,
    modifier: Modifier = Modifier,
) {
    val color = if (isDark) Color.White else Color.Black
    TextButton(onClick = onClick, enabled = enabled, modifier = modifier) {
        Icon(icon, contentDescription = label, tint = if (enabled) color else color.copy(alpha = 0.3f))
        Text(label, color = if (enabled) color else color.copy(alpha = 0.3f))
    }
}

/** Bottom tab: icon above a label, tinted for the theme. */
@Composable
internal fun BottomTab(icon: ImageVector, label: String, onClick: () -> Unit, isDark: Boolean) {
    val color = if (isDark) Color.White else Color.Black
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = label, tint = color)
        Text(label, color = color, fontSize = 11.sp)
    }
}

/** One labelled button of the selection menu. */
@Composable
internal fun SelectionMenuButton(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        color = Color.White,
        fontSize = 13.sp,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp)
    )
}
