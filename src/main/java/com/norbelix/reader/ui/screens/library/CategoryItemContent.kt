package com.norbelix.reader.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import com.norbelix.reader.ui.components.CategoryChip
import com.norbelix.reader.ui.components.CategoryItem

// Item content of CategoryNavigation for each regular category chip.
internal class CategoryItemContent(
    private val items: List<Any?>,
    private val selectedCategory: String?,
    private val onCategorySelected: Function1<String, Unit>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Throws ClassCastException if the entry at this index is not a CategoryItem.
        val item = items[index] as CategoryItem
        // The click handler is remembered keyed on the callback and the item, so it is rebuilt
        // only when either changes.
        CategoryChip(
            category = item,
            isSelected = selectedCategory == item.code,
            onClick = remember(onCategorySelected, item) { CategoryClickHandler(onCategorySelected, item) },
        )
    }
}
