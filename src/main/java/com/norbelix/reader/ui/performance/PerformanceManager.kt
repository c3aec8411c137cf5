/*
 * Sorts the device into a LOW, MEDIUM or HIGH performance level from total RAM, CPU core count and
 * the system low-RAM flag, then derives animation settings from that level. Separately, it flags
 * low-memory mode from currently available memory. All three values are held in StateFlows, filled
 * once at construction, and exposed both as read-only flows and as snapshot getters.
 * updatePerformanceStatus re-detects everything, while forcePerformanceLevel replaces only the
 * level and its derived settings. shouldEnableFeature and the suggestion methods map the current
 * state to simple answers for callers.
 */
package com.norbelix.reader.ui.performance

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 设备性能管理器
 * 根据设备性能动态调整动画和效果
 */
@Singleton
class PerformanceManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    companion object {
        private const val TAG = "PerformanceManager"
        
        // 内存阈值（MB）
        private const val LOW_MEMORY_THRESHOLD_MB = 512
        private const val MEDIUM_MEMORY_THRESHOLD_MB = 1024
        /**
         * A device counts as HIGH only with at least this much total RAM and at least
         * MEDIUM_CPU_CORES cores.
         */
        private const val HIGH_MEMORY_THRESHOLD_MB = 2048
        
        // CPU 核心数阈值
        private const val LOW_CPU_CORES = 2
        /**
         * This is the minimum core count for HIGH; with LOW_CPU_CORES at 2, a 3-core device can
         * reach at most MEDIUM.
         */
        private const val MEDIUM_CPU_CORES = 4
    }
    
    /**
     * 性能等级
     */
    enum class PerformanceLevel {
        LOW,      // 低端设备 - 禁用缩放动画
        MEDIUM,   // 中端设备
        HIGH      // 高端设备 - 完整动画
    }
    
    /**
     * 动画效果设置
     */
    data class AnimationSettings(
        val enableShimmer: Boolean = true,
        val enableTransitions: Boolean = true,
        val transitionDuration: Int = 300,  // 毫秒
        val enableScaleAnimations: Boolean = true,
        val enableFadeAnimations: Boolean = true
    )
    
    /**
     * 当前性能等级
     */
    private val _performanceLevel = MutableStateFlow(detectPerformanceLevel())
    /**
     * Property initializers run in declaration order. This flow must be declared before
     * _animationSettings, because computeAnimationSettings reads _performanceLevel.value during
     * construction.
     */
    val performanceLevel: StateFlow<PerformanceLevel> = _performanceLevel.asStateFlow()
    
    /**
     * 动画设置
     */
    private val _animationSettings = MutableStateFlow(computeAnimationSettings())
    val animationSettings: StateFlow<AnimationSettings> = _animationSettings.asStateFlow()
    
    /**
     * 是否需要低内存模式
     */
    private val _isLowMemoryMode = MutableStateFlow(checkLowMemoryMode())
    val isLowMemoryMode: StateFlow<Boolean> = _isLowMemoryMode.asStateFlow()
    
    /**
     * 检测设备性能等级
     */
    private fun detectPerformanceLevel(): PerformanceLevel {
        val memoryInfo = android.app.ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager)
            .getMemoryInfo(memoryInfo)
        
        /**
         * Integer division rounds down to whole MB, so 3,221,225,472 bytes becomes 3072.
         */
        val totalMemoryMB = memoryInfo.totalMem / (1024 * 1024)
        val cpuCores = Runtime.getRuntime().availableProcessors()
        val isLowRamDevice = (context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager)
            .isLowRamDevice
        
        android.util.Log.d(TAG, ">>> Device specs - Memory: ${totalMemoryMB}MB, CPU cores: $cpuCores, LowRam: $isLowRamDevice")
        
        return when {
            // Any one of these conditions is enough for LOW. An 8-core device flagged as low-RAM
            // is LOW, and so is a 2-core device with any amount of RAM.
            isLowRamDevice || totalMemoryMB < LOW_MEMORY_THRESHOLD_MB || cpuCores <= LOW_CPU_CORES -> {
                android.util.Log.d(TAG, ">>> Detected LOW performance device")
                PerformanceLevel.LOW
            }
            // Reached only when the LOW case failed. 3072 MB with 4 cores gives HIGH, but 1536 MB
            // with 8 cores, or 4096 MB with 3 cores, falls through to MEDIUM.
            totalMemoryMB >= HIGH_MEMORY_THRESHOLD_MB && cpuCores >= MEDIUM_CPU_CORES -> {
                android.util.Log.d(TAG, ">>> Detected HIGH performance device")
                PerformanceLevel.HIGH
            }
            else -> {
                android.util.Log.d(TAG, ">>> Detected MEDIUM performance device")
                PerformanceLevel.MEDIUM
            }
        }
    }
    
    /**
     * 根据性能等级计算动画设置
     */
    private fun computeAnimationSettings(): AnimationSettings {
        // Derives settings from the level already stored in the flow, not from a fresh detection,
        // so the level must be assigned before this is called.
        return when (_performanceLevel.value) {
            PerformanceLevel.LOW -> AnimationSettings(
                enableShimmer = true,  // 保留 shimmer
                enableTransitions = true,  // 保留过渡动画
                transitionDuration = 150,  // 但缩短时长
                enableScaleAnimations = false,  // 禁用缩放动画
                enableFadeAnimations = true
            )
            // MEDIUM and HIGH currently produce identical settings; only LOW shortens transitions
            // to 150 ms and turns off scale animations.
            PerformanceLevel.MEDIUM -> AnimationSettings(
                enableShimmer = true,
                enableTransitions = true,
                transitionDuration = 300,
                enableScaleAnimations = true,
                enableFadeAnimations = true
            )
            PerformanceLevel.HIGH -> AnimationSettings(
                enableShimmer = true,
                enableTransitions = true,
                transitionDuration = 300,
                enableScaleAnimations = true,
                enableFadeAnimations = true
            )
        }
    }
    
    /**
     * 检查是否需要低内存模式
     */
    private fun checkLowMemoryMode(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val memoryInfo = android.app.ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        
        val availableMemoryMB = memoryInfo.availMem / (1024 * 1024)
        // Either the system flag or less than 512 MB available triggers low-memory mode. For
        // example, 400 MB available gives true even when lowMemory is false.
        val isLowMemory = memoryInfo.lowMemory || availableMemoryMB < LOW_MEMORY_THRESHOLD_MB
        
        android.util.Log.d(TAG, ">>> Available memory: ${availableMemoryMB}MB, LowMemory: ${memoryInfo.lowMemory}")
        
        return isLowMemory
    }
    
    /**
     * 更新性能状态
     */
    fun updatePerformanceStatus() {
        // Both values are read before any flow is updated, and the level is written before the
        // settings are recomputed, so the settings match the new level.
        val newLevel = detectPerformanceLevel()
        val newLowMemoryMode = checkLowMemoryMode()
        
        _performanceLevel.value = newLevel
        _isLowMemoryMode.value = newLowMemoryMode
        _animationSettings.value = computeAnimationSettings()
        
        android.util.Log.d(TAG, ">>> Performance status updated: level=$newLevel, lowMemory=$newLowMemoryMode")
    }
    
    /**
     * 获取推荐的并发数（根据性能等级调整）
     */
    fun getSuggestedConcurrency(): Int {
        // Returns 1, 2 or 4 for LOW, MEDIUM and HIGH, read from the current level at call time.
        return when (_performanceLevel.value) {
            PerformanceLevel.LOW -> 1
            PerformanceLevel.MEDIUM -> 2
            PerformanceLevel.HIGH -> 4
        }
    }
    
    /**
     * 获取推荐的缓存大小（根据性能等级调整）
     */
    fun getSuggestedCacheSize(): Int {
        // Returns 50, 150 or 300 for LOW, MEDIUM and HIGH; the unit is left to the caller.
        return when (_performanceLevel.value) {
            PerformanceLevel.LOW -> 50
            PerformanceLevel.MEDIUM -> 150
            PerformanceLevel.HIGH -> 300
        }
    }
    
    /**
     * 检查是否应该启用某个功能
     */
    fun shouldEnableFeature(feature: String): Boolean {
        // Unrecognized feature names return true. "preloading" depends on the level itself,
        // "background_tasks" on low-memory mode, and the rest on the current animation settings.
        return when (feature) {
            "transitions" -> _animationSettings.value.enableTransitions
            "scale_animations" -> _animationSettings.value.enableScaleAnimations
            "fade_animations" -> _animationSettings.value.enableFadeAnimations
            "preloading" -> _performanceLevel.value != PerformanceLevel.LOW
            "background_tasks" -> !_isLowMemoryMode.value
            "shimmer" -> _animationSettings.value.enableShimmer
            else -> true
        }
    }
    
    /**
     * 获取当前性能等级
     */
    fun getCurrentPerformanceLevel(): PerformanceLevel = _performanceLevel.value
    
    /**
     * Returns the value at call time; observe animationSettings to react to later changes.
     */
    fun getCurrentAnimationSettings(): AnimationSettings = _animationSettings.value
    
    fun isCurrentlyLowMemory(): Boolean = _isLowMemoryMode.value
    
    /**
     * 手动覆盖性能等级
     */
    fun forcePerformanceLevel(level: PerformanceLevel) {
        // Low-memory mode is left untouched, and a later updatePerformanceStatus call re-detects
        // the level and overwrites this override.
        _performanceLevel.value = level
        _animationSettings.value = computeAnimationSettings()
        android.util.Log.d(TAG, ">>> Forced performance level to: $level")
    }
}
