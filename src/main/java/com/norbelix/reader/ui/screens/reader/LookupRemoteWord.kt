package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.data.model.WordDetail
import com.norbelix.reader.data.repository.toWordDetail

/**
 * A null remote result skips toWordDetail and yields null.
 */
internal suspend fun lookupRemoteWord(
    viewModel: ReaderViewModel,
    trimmed: String,
): WordDetail? = viewModel.remoteDictionaryRepository.getWordDetail(trimmed)?.toWordDetail()
