package com.norbelix.reader.ui.screens.social

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

/**
 * Tab order must match the index meanings in selectedTabIndex, since SocialEmptyItem treats index
 * 0 as the discover tab. Reading intValue here makes the selection and bold weight update on
 * click.
 */
private class SocialTabsContent(
    val tabs: List<String>,
    val selectedTabIndex: MutableIntState,
) : @Composable (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        this.tabs.forEachIndexed { index, title ->
            Tab(
                selected = this.selectedTabIndex.intValue == index,
                onClick = { this.selectedTabIndex.intValue = index },
                text = {
                    Text(
                        text = title,
                        fontWeight =
                            if (this.selectedTabIndex.intValue ==
                                index
                            ) {
                                FontWeight.Bold
                            } else {
                                FontWeight.Normal
                            },
                    )
                },
            )
        }
    }
}
