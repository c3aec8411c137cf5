package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.WordDetail

/**
 * Local half of lookupWord; its result is the pair's first element.
 */
internal suspend fun lookupLocalWord(
    viewModel: ReaderViewModel,
    trimmed: String,
): WordDetail? = viewModel.dictionaryRepository.getLocalWordDetail(trimmed)
