/*
 * Renders the library feed as a single vertically scrolling LazyColumn made of four fixed
 * sections, all fed from one LibraryFeedState. Book lists from the state go down to the sections.
 * Book taps come back up through onBookClick with a Long book id. The Lexile levels section
 * reports its taps through onLexileTestClick instead.
 */
package com.norbelix.reader.ui.screens.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.data.local.entity.UserShelfBookEntity
import com.norbelix.reader.ui.screens.library.sections.LexileLevelsSection
import com.norbelix.reader.ui.screens.library.sections.LexileRecommendationSection
import com.norbelix.reader.ui.screens.library.sections.NewArrivalsSection
import com.norbelix.reader.ui.screens.library.sections.TrendingSection

/**
 * 分段信息流布局。
 * 渲染 LazyColumn，内容顺序：
 * 1. LexileRecommendationSection（Lexile 匹配推荐）
 * 2. LexileLevelsSection（蓝思分级浏览）
 * 3. TrendingSection（热门精选）
 * 4. NewArrivalsSection（新上架）
 */
@Composable
fun LibraryFeedLayout(
    state: LibraryFeedState,
    userShelfContext: Map<Long, UserShelfBookEntity>,
    onBookClick: (Long) -> Unit,
    onLexileTestClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The content padding leaves 80dp of empty space after the last section, and the sections sit
    // 8dp apart.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 80.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each section is one lazy item, so it is composed or dropped as a whole unit, and
        // sections appear in the order they are declared here.
        item {
            LexileRecommendationSection(
                recommendedByLexile = state.recommendedByLexile,
                onBookClick = onBookClick,
                title = "根据蓝思分级推荐"
            )
        }

        item {
            // Unlike the other sections, this one takes the user's Lexile value, which is null by
            // default in LibraryFeedState. It also takes a test callback rather than a book click
            // handler.
            LexileLevelsSection(
                userLexile = state.userLexile,
                onLexileTestClick = onLexileTestClick,
                title = "蓝思分级 (Lexile)"
            )
        }

        item {
            TrendingSection(
                trending = state.trending,
                onBookClick = onBookClick,
                title = "热门精选",
                subtitle = "Trending now"
            )
        }

        item {
            NewArrivalsSection(
                newArrivals = state.newArrivals,
                onBookClick = onBookClick,
                title = "新上架",
                subtitle = "New arrivals"
            )
        }
    }
}
