package com.norbelix.reader.ui.screens.reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.db.UserShelfBookDao
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ReaderRouteViewModel @Inject constructor(
    private val userShelfBookDao: UserShelfBookDao,
) : ViewModel() {

    /** null = still loading; the book's source format (default "reflow") once resolved */
    private val _sourceFormat = MutableStateFlow<String?>(null)
    val sourceFormat: StateFlow<String?> = _sourceFormat

    fun resolve(bookIdStr: String) {
        // An ID that does not parse as a Long cannot be looked up, so it falls back to reflow.
        val bookId = bookIdStr.toLongOrNull() ?: run {
            _sourceFormat.value = "reflow"
            return
        }
        // Any id is looked up: the PDF importer stores the server's positive id with sourceFormat "pdf".
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher; a missing row or null format resolves to reflow.
            val entity = userShelfBookDao.getByBookId(bookId)
            _sourceFormat.value = entity?.sourceFormat ?: "reflow"
        }
    }
}
