package com.norbelix.reader.ui.screens.reader

/**
 * 章节内容加载状态
 */
enum class ChapterLoadState {
    /** 未加载 */
    NotLoaded,
    /** 加载中 */
    Loading,
    /** 加载完成 */
    Loaded,
    /** 加载失败 */
    Error
}
