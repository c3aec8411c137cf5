package com.norbelix.reader.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.norbelix.reader.ui.components.CategoryChip
import com.norbelix.reader.ui.components.CategoryItem

// Item content of CategoryNavigation for the "all" chip; selecting it clears the category.
internal class AllCategoryChipItem(
    private val allCategory: CategoryItem,
    private val selectedCategory: String?,
    private val onCategorySelected: Function1<String?, Unit>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Null stands for "no category", so this chip shows as selected exactly when nothing is
     * selected. Clicking it passes null rather than a code.
     */
    override operator fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        CategoryChip(
            category = allCategory,
            isSelected = selectedCategory == null,
            onClick = { onCategorySelected(null) },
        )
    }
}
