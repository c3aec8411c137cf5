package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.ui.components.CategoryItem

// Selects the code of the given category when its chip is clicked.
internal class CategoryClickHandler(
    private val onCategorySelected: Function1<String, Unit>,
    private val category: CategoryItem,
) : Function0<Unit> {
    override operator fun invoke() {
        // Sends the code of the item captured at construction.
        onCategorySelected(category.code)
    }
}
