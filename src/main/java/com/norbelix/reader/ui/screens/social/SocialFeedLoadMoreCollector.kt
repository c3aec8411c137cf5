package com.norbelix.reader.ui.screens.social

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

/** 滚动接近底部且当前 Tab 还有更多内容时加载更多 */
class SocialFeedLoadMoreCollector(
    private val viewModel: SocialViewModel,
    private val uiState: State<SocialUiState>,
    private val selectedTabIndex: MutableIntState,
) : FlowCollector<Boolean> {
    /**
     * Acts only in the Success state, when value is true and the active tab (0 = discover) still
     * has more. Loading and Error ignore emissions.
     */
    override suspend fun emit(value: Boolean) {
        val state = uiState.value
        if (state is SocialUiState.Success) {
            val hasMore = if (selectedTabIndex.intValue == 0) state.discoverHasMore else state.followingHasMore
            if (value && hasMore) {
                viewModel.loadMore()
            }
        }
    }
}
