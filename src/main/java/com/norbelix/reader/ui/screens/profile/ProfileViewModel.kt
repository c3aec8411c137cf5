/*
 * Builds the profile screen's state by merging a private mutable state with the cached Lexile
 * result, and reacts to login changes. On login it reads the stored user id, streams that user's
 * data, flags an expired cache, refreshes the stats, and fetches the Lexile stat only when no
 * cache exists. On logout it cancels the user-data job and resets the state. Refreshing and saving
 * a bio do nothing until loadUserData has stored a numeric user id.
 */
package com.norbelix.reader.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.AuthRepository
import com.norbelix.reader.data.repository.LexileRepository
import com.norbelix.reader.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val authRepository: AuthRepository,
    private val lexileRepository: LexileRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    /**
     * Any lexile written into _uiState is overwritten here by the cache value, and Eagerly starts
     * collecting at creation so the value is current before the screen subscribes.
     */
    val uiState: StateFlow<ProfileUiState> = combine(_uiState, preferencesDataStore.lexileCache) { state, cache ->
        // The Lexile badge follows the cached result, as the Library does (a score of 0 shows none).
        state.copy(lexile = cache?.latestLexile?.takeIf { it > 0 })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, ProfileUiState())

    /**
     * Set only by loadUserData once the stored id parses as a Long; refreshUserData and
     * onBioUpdateConfirmed return early while it is null.
     */
    private var currentUserId: Long? = null
    private var userDataJob: Job? = null
    init {
        viewModelScope.launch {
            // collectLatest cancels handling of an earlier emission when a new one arrives, but
            // loadUserData runs in its own job, so the explicit cancel below is what stops it.
            authRepository.isLoggedInFlow.collectLatest { isLoggedIn ->
                if (isLoggedIn) {
                    loadUserData()
                    refreshLexileStatIfStale()
                } else {
                    userDataJob?.cancel()
                    _uiState.value = ProfileUiState(null, null)
                }
            }
        }
    }

    /** 若本地无分级缓存，则拉取分级统计并写入缓存。 */
    private fun refreshLexileStatIfStale() {
        viewModelScope.launch {
            // Any existing cache skips the fetch, whatever its timestamp.
            if (preferencesDataStore.getLexileCacheSync() != null) return@launch
            // A failed fetch (getOrNull gives null) or a stat with testCount 0 saves nothing, so
            // the cache stays empty and the next login tries again.
            lexileRepository.fetchStat().getOrNull()?.takeIf { it.testCount > 0 }?.let { stat ->
                preferencesDataStore.saveLexileCache(
                    stat.latestLexile,
                    stat.highestLexile,
                    System.currentTimeMillis()
                )
            }
        }
    }

    private fun loadUserData() {
        // Cancelling first keeps a single user-data job alive, and its child collector below is
        // cancelled with it.
        userDataJob?.cancel()
        userDataJob = viewModelScope.launch {
            // Reads the stored id once; a missing or non-numeric value becomes null and shows the
            // empty profile.
            val userIdStr = preferencesDataStore.userId.first()
            val userId = userIdStr?.toLongOrNull()
            if (userId == null) {
                _uiState.value = ProfileUiState(null, null, isLoading = false)
                return@launch
            }
            currentUserId = userId
            _uiState.update { it.copy(isLoading = false) }

            // A child coroutine, so the ongoing collection does not block the expiry check and
            // refresh that follow.
            launch {
                userRepository.getUserData(userId).collectLatest { userData ->
                    _uiState.update { it.copy(user = userData) }
                }
            }

            // The stale flag is raised before the refresh; a successful refresh resets it.
            val isExpired = userRepository.isCacheExpired(userId)
            if (isExpired) {
                _uiState.update { it.copy(isCacheStale = true, cacheWarning = "数据可能已过期") }
            }

            refreshUserData()
        }
    }

    fun refreshUserData() {
        val userId = currentUserId ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(error = null, isRefreshing = true) }
            // On Success, isSynced is true only when the data did not come from cache. On Error,
            // cached data with SERVER_ERROR sets isCacheStale and the maintenance warning; cached
            // data with NETWORK_ERROR shows the network warning but leaves isCacheStale false; any
            // other case clears the warning.
            when (val result = userRepository.refreshUserData(userId)) {
                is com.norbelix.reader.data.model.CacheResult.Success -> {
                    _uiState.update {
                        it.copy(
                            stats = ProfileStats(result.data.bookCount, result.data.vocabCount, result.data.followerCount),
                            isRefreshing = false,
                            isSynced = !result.fromCache,
                            isCacheStale = false,
                            cacheWarning = null
                        )
                    }
                }
                is com.norbelix.reader.data.model.CacheResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isRefreshing = false,
                            isSynced = false,
                            snackbarMessage = result.message,
                            isCacheStale = result.cachedData != null && result.type == com.norbelix.reader.data.model.ErrorType.SERVER_ERROR,
                            cacheWarning = when {
                                result.cachedData != null && result.type == com.norbelix.reader.data.model.ErrorType.SERVER_ERROR -> "服务器维护中，显示缓存数据"
                                result.cachedData != null && result.type == com.norbelix.reader.data.model.ErrorType.NETWORK_ERROR -> "网络不给力，显示缓存数据"
                                else -> null
                            }
                        )
                    }
                }
            }
        }
    }

    fun onBioUpdateConfirmed(newBio: String) {
        val userId = currentUserId ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            // Both outcomes close the bio editor; the new bio is not written into state here.
            when (val result = userRepository.updateBio(userId, newBio)) {
                is com.norbelix.reader.data.model.CacheResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isRefreshing = false,
                            isEditingBio = false
                        )
                    }
                }
                is com.norbelix.reader.data.model.CacheResult.Error -> {
                    _uiState.update {
                        it.copy(
                            isRefreshing = false,
                            isEditingBio = false,
                            snackbarMessage = result.message
                        )
                    }
                }
            }
        }
    }

    fun onEditBioClick() {
        _uiState.update { it.copy(isEditingBio = true) }
    }

    fun onEditBioDismiss() {
        _uiState.update { it.copy(isEditingBio = false) }
    }

    fun logout() {
        viewModelScope.launch {
            // Local user data is cleared before authRepository.logout, so the flag change it
            // causes reaches the collector in init, which cancels the user-data job and resets the
            // state.
            currentUserId?.let { userId ->
                userRepository.clearUserData(userId)
            }
            authRepository.logout()
        }
    }

    fun clearSnackbar() {
        _uiState.update { it.copy(snackbarMessage = null) }
    }

    fun dismissCacheWarning() {
        // Only the text is cleared; isCacheStale keeps its value.
        _uiState.update { it.copy(cacheWarning = null) }
    }
}
