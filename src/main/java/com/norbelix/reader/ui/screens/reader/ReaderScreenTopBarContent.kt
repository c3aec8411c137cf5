package com.norbelix.reader.ui.screens.reader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.navigation.NavCacheEntry

/**
 * Top bar shown inside an animated visibility block. Unlike the sheet bodies it has no skip check,
 * so it runs in full on every invocation.
 */
internal class ReaderScreenTopBarContent(
    private val onNavigateToBookDetail: () -> Unit,
    private val displayTitle: String,
    private val sharedTitleModifier: Modifier,
    private val cachedEntry: NavCacheEntry,
    private val uiState: State<ReaderUiState>,
    private val onBack: () -> Unit,
    private val viewModel: ReaderViewModel
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(
        p1: AnimatedVisibilityScope,
        p2: Composer,
        p3: Int
    ) {
        // Each traceEventStart has a matching traceEventEnd under the same guard; keep them paired
        // if the body ever gains an early return.
        if (isTraceInProgress()) {
            traceEventStart(370803450, p3, -1, "com.norbelix.reader.ui.screens.reader.ReaderScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReaderScreen.kt:577)")
        }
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
                        color = uiState.value.theme.textColor,
                        modifier = sharedTitleModifier
                    )
                    // The author is drawn at 60% of the theme text colour so it ranks below the
                    // title.
                    Text(
                        text = cachedEntry.bookAuthor,
                        style = MaterialTheme.typography.labelSmall,
                        color = uiState.value.theme.textColor.copy(alpha = 0.6f)
                    )
                }
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = uiState.value.theme.textColor
                    )
                }
            },
            actions = ReaderScreenTopBarActions(viewModel, uiState),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = uiState.value.theme.backgroundColor.copy(alpha = 0.95f)
            )
        )
        // A new actions object is built on every composition, capturing the same view model and
        // state. The bar container uses 95% of the theme background.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
