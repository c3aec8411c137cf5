/*
 * Drives the update-check settings screen by merging the version manager's checking flag and
 * update state with two local flags into one CheckUpdateUiState. The auto-check toggle and the
 * relative last-check text are read from PreferencesDataStore flows. checkUpdate sets the flags
 * first, then runs the manual check and stores a timestamp only on success. Version history is
 * fetched once when the ViewModel is created.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.AppVersionHistoryItem
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.AppUpdateState
import com.norbelix.reader.data.repository.AppVersionCheckManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 检查更新 ViewModel
 *
 * 功能：
 * - 监听版本检查状态（AppVersionCheckManager）
 * - 自动检查开关（持久化到 PreferencesDataStore）
 * - 检查更新按钮点击
 * - 版本历史列表加载
 */
@HiltViewModel
class CheckUpdateViewModel @Inject constructor(
    private val appVersionCheckManager: AppVersionCheckManager,
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {

    /** 是否手动触发过检查（用于区分"暂无更新"和初始状态） */
    private val _hasManuallyChecked = MutableStateFlow(false)

    /** 版本历史列表 */
    private val _versionHistory = MutableStateFlow<List<AppVersionHistoryItem>>(emptyList())
    /**
     * Stays an empty list until a fetch returns a non-null result.
     */
    val versionHistory: StateFlow<List<AppVersionHistoryItem>> = _versionHistory.asStateFlow()

    /** 自动检查更新开关状态 */
    val autoCheckEnabled: StateFlow<Boolean> = preferencesDataStore.autoCheckUpdate()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = true
        )

    /** 上次检查时间的相对时间描述（如"5分钟前"、"1小时前"） */
    val lastCheckTimeText: StateFlow<String> = preferencesDataStore.lastVersionCheckTs()
        .map { formatRelativeTime(it) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = "暂未检查"
        )

    /** 检查异常状态 */
    private val _manualError = MutableStateFlow(false)

    /** UI 状态（合并多个数据源） */
    val uiState: StateFlow<CheckUpdateUiState> = combine(
        appVersionCheckManager.isChecking,
        appVersionCheckManager.updateState,
        _manualError,
        _hasManuallyChecked
    ) { isChecking, updateState, hasError, hasManuallyChecked ->
        when {
            // Branch order sets priority: an in-progress check hides any error, and an error hides
            // any update result, so isChecking true with hasError true yields Checking.
            isChecking -> CheckUpdateUiState.Checking
            hasError -> CheckUpdateUiState.Error
            updateState is AppUpdateState.NormalUpdate -> {
                CheckUpdateUiState.HasUpdate(
                    latestVersionName = updateState.latestVersionName,
                    updateInfo = updateState.updateInfo,
                    downloadUrl = updateState.downloadUrl
                )
            }
            // A forced update maps to the same HasUpdate as a normal one, so this state does not
            // tell the two apart.
            updateState is AppUpdateState.ForceUpdate -> {
                CheckUpdateUiState.HasUpdate(
                    latestVersionName = updateState.latestVersionName,
                    updateInfo = updateState.updateInfo,
                    downloadUrl = updateState.downloadUrl
                )
            }
            // NoUpdate appears only after a manual check; before that, a lack of update shows as
            // Idle.
            hasManuallyChecked -> CheckUpdateUiState.NoUpdate
            else -> CheckUpdateUiState.Idle
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = CheckUpdateUiState.Idle
    )

    /**
     * Runs once per ViewModel instance, so history is not refetched while the screen is observed.
     */
    init {
        // 创建时自动加载版本历史
        loadVersionHistory()
    }

    /**
     * 点击"检查更新"按钮：触发版本检查
     */
    fun checkUpdate() {
        viewModelScope.launch {
            // Clearing the error first lets a retry leave the Error state, and marking a manual
            // check lets a result with no update show NoUpdate.
            _manualError.value = false
            _hasManuallyChecked.value = true
            try {
                // If this throws any Exception, the timestamp write is skipped and only the error
                // flag is set.
                appVersionCheckManager.manualCheckAndUpdate()
                // 检查成功，更新上次检查时间
                preferencesDataStore.setLastVersionCheckTs(System.currentTimeMillis())
            } catch (e: Exception) {
                // 检查异常，显示错误状态
                _manualError.value = true
            }
        }
    }

    /**
     * 切换自动检查更新开关
     */
    fun setAutoCheck(enabled: Boolean) {
        // No local flag is set; autoCheckEnabled changes only when the preference flow emits the
        // stored value.
        viewModelScope.launch {
            preferencesDataStore.setAutoCheckUpdate(enabled)
        }
    }

    /**
     * 加载版本历史列表
     */
    private fun loadVersionHistory() {
        viewModelScope.launch {
            val history = appVersionCheckManager.fetchVersionHistory()
            // A null result keeps whatever list is already shown.
            if (history != null) {
                _versionHistory.value = history
            }
            // 加载失败不影响页面其他功能，静默忽略
        }
    }

    /**
     * 将毫秒时间戳格式化为相对时间描述
     *
     * @param timestampMs 时间戳（毫秒），0 表示从未检查
     * @return 如"5分钟前"、"1小时前"、"2天前"，或"暂未检查"
     */
    private fun formatRelativeTime(timestampMs: Long): String {
        // Zero or negative means no check has been stored.
        if (timestampMs <= 0) return "暂未检查"

        val diffMs = System.currentTimeMillis() - timestampMs
        // A timestamp later than the current clock gives the just-now text instead of a negative
        // count.
        if (diffMs < 0) return "刚刚"

        // Integer division floors, e.g. 150000 ms gives 2 minutes, and 59999 ms gives 0, which is
        // just now.
        val diffMinutes = diffMs / (60 * 1000)
        return when {
            diffMinutes < 1 -> "刚刚"
            diffMinutes < 60 -> "${diffMinutes}分钟前"
            // Hours and days also floor, e.g. 119 minutes shows 1 hour and 1500 minutes falls to
            // the else branch as 1 day.
            diffMinutes < 24 * 60 -> "${diffMinutes / 60}小时前"
            else -> "${diffMinutes / (24 * 60)}天前"
        }
    }
}
