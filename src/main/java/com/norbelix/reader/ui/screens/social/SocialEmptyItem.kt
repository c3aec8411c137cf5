package com.norbelix.reader.ui.screens.social

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.components.EmptyState
import com.norbelix.reader.ui.components.EmptyStateType

private class SocialEmptyItem(
    val selectedTabIndex: MutableIntState,
) : @Composable (LazyItemScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // Index 0 shows the discover empty state. Every other value, including any out-of-range
        // index, falls back to the following state.
        val emptyType = if (selectedTabIndex.intValue == 0) EmptyStateType.DISCOVER else EmptyStateType.FOLLOWING
        Box(
            modifier = Modifier.Companion.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Companion.Center,
        ) {
            EmptyState(
                type = emptyType,
                onAction = { selectedTabIndex.intValue = 0 },
                modifier = Modifier.Companion.fillMaxWidth(),
            )
        }
    }
}
