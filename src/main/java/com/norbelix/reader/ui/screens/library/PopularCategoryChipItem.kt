package com.norbelix.reader.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.norbelix.reader.ui.components.CategoryChip
import com.norbelix.reader.ui.components.CategoryItem

// Item content of CategoryNavigation for the "popular" chip.
internal class PopularCategoryChipItem(
    private val popularCategory: CategoryItem,
    private val selectedCategory: String?,
    private val onCategorySelected: Function1<String?, Unit>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // The literal "popular" is both the selection test and the value sent on click. Keep them
        // equal or the chip never shows as selected.
        CategoryChip(
            category = popularCategory,
            isSelected = selectedCategory == "popular",
            onClick = { onCategorySelected("popular") },
        )
    }
}
