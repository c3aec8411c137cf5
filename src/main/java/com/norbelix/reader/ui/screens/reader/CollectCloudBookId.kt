package com.norbelix.reader.ui.screens.reader

internal suspend fun collectCloudBookId(
    viewModel: ReaderViewModel,
    bookIdLong: Long,
) {
    // Suspends for as long as the observed flow keeps emitting.
    viewModel.bookRepository.observeCloudBookId(bookIdLong).collect(CloudBookIdCollector(viewModel, bookIdLong))
}
