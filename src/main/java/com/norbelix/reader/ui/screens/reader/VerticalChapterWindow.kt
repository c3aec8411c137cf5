/*
 * Tracks which chapters of a vertically scrolling reader have page layouts cached around a center
 * chapter, and turns them into the flat item list the reader renders. A caller resets or seeds the
 * window, moves it with recenter, repeatedly asks nextToLayout for the next chapter whose text is
 * ready, and reports results through onLayoutDone with the layout key captured when layout began.
 * A key mismatch drops the result, updateLayoutKey wipes every cached chapter, and recenter evicts
 * chapters beyond cacheRadius. buildList then stitches the unbroken run of laid-out chapters
 * around center, with loading placeholders at the gaps inside showRadius.
 */
package com.norbelix.reader.ui.screens.reader

import com.norbelix.reader.ui.screens.reader.render.Page
import kotlin.math.abs

/**
 * 上下滚动型（竖向连续滚动）阅读器的「章节窗口」模型。
 *
 * 以当前锚定的章节为 [center]：center ± showRadius（默认 [SHOW_RADIUS]）内的章节会渲染，
 * center ± cacheRadius（默认 [CACHE_RADIUS]）内的章节在缓存窗口内，其布局结果（[Page] 列表）被保留。
 *
 * center 每次移动，新进入范围的章节靠 [targets] / [nextToLayout] 驱动排版，
 * 超出缓存半径的章节在 [recenter] 内立即被回收。
 *
 * 自身不持有 Compose 状态：[buildList] 每次返回一个 [WindowList] 实例，本类的可变字段只起索引用途。
 */
class VerticalChapterWindow(
    /** 渲染半径：中心两侧各渲染多少条章节（总展开 = 2*radius+1 条）。 */
    private val showRadius: Int = SHOW_RADIUS,

    /** 缓存半径：中心两侧各多少条章节的布局结果被保留。 */
    private val cacheRadius: Int = CACHE_RADIUS,
) {
    /** 当前布局契约；变化时清空 [slots]。 */
    var layoutKey: Any? = null
        private set

    /** 总章节数（章节加载前为 0，此时窗口空闲）。 */
    var totalChapters: Int = 0
        private set

    /** 窗口中心章节；-1 表示窗口空闲。 */
    var center: Int = -1
        private set

    /** 最近一次 center 移动方向——决定 [targets] 里哪一侧优先。 */
    private var movingDown: Boolean = true

    /** 已布局章节 → 该章的页面列表。 */
    private val slots = HashMap<Int, List<Page>>()

    val isActive: Boolean get() = center >= 0

    /**
     * 重置窗口到一个新的 center（按章节范围夹紧；没有章节时回到空闲态），并清空全部布局快照。
     */
    fun reset(center: Int, totalChapters: Int) {
        this.totalChapters = totalChapters
        // Example: reset(12, 10) clamps center to 9, while reset(5, 0) leaves center at -1, so the
        // window stays idle. layoutKey is kept here; only clear() nulls it.
        this.center = if (totalChapters > 0) center.coerceIn(0, totalChapters - 1) else -1
        movingDown = true
        slots.clear()
    }

    /** 回到空闲态。 */
    fun clear() {
        center = -1
        totalChapters = 0
        layoutKey = null
        movingDown = true
        slots.clear()
    }

    /** 布局契约变化 → 旧快照整窗作废；key 没变返回 false。 */
    fun updateLayoutKey(key: Any): Boolean {
        // key is non-null, so the first call after clear() always returns true and empties slots.
        if (key == layoutKey) return false
        layoutKey = key
        slots.clear()
        return true
    }

    /** 直接写入某章已有的页面；窗口空闲、页面为空或章节不在缓存范围内时忽略。 */
    fun seed(chapter: Int, pages: List<Page>) {
        // Unlike onLayoutDone, no layout key check is made, so the caller must supply pages built
        // under the current key.
        if (!isActive || pages.isEmpty() || !inCache(chapter)) return
        slots[chapter] = pages
    }

    /**
     * 把窗口平移到新的中心章节（按章节范围夹紧），记录移动方向，
     * 并立即清掉超出缓存半径的旧快照。不重算页面。
     */
    fun recenter(newCenter: Int) {
        if (!isActive || totalChapters == 0) return
        val c = newCenter.coerceIn(0, totalChapters - 1)
        // An unchanged center returns early, so the previous movingDown direction and all slots
        // are kept.
        if (c == center) return
        val delta = c - center
        movingDown = delta > 0
        center = c
        // Example with cacheRadius 3: moving center from 5 to 9 keeps chapters 6..12 that are
        // below totalChapters and drops cached chapters 4 and 5.
        slots.keys.retainAll { inCache(it) }
    }

    /**
     * 需要排版的章节，按优先级排序：center → movingDown 那一侧的 1..showRadius → 另一侧的 1..showRadius，
     * 只保留有效章节下标。
     */
    fun targets(): List<Int> {
        if (!isActive) return emptyList()
        val sign = if (movingDown) 1 else -1
        val near = (1..showRadius).map { center + sign * it }
        val far = (1..showRadius).map { center - sign * it }
        // Example: center 0, moving up, showRadius 2 gives [0, -1, -2, 1, 2], which is filtered to
        // [0, 1, 2].
        return (listOf(center) + near + far).filter { it in 0 until totalChapters }
    }

    /**
     * 取 [targets] 里下一个「正文已就绪但还没布局」的章节；没有可排的就返回 null。
     * [contentReady] 是调用方注入的正文就绪判定。
     */
    fun nextToLayout(contentReady: (Int) -> Boolean): Int? =
        targets().firstOrNull { it !in slots && contentReady(it) }

    /**
     * 排版完成后入缓存。只有窗口活跃、key 与当前布局契约一致、章节在缓存范围内且页面非空时才写入并返回 true，
     * 否则返回 false。
     */
    fun onLayoutDone(chapter: Int, key: Any, pages: List<Page>): Boolean {
        // A layout that started before updateLayoutKey carries the old key and is rejected here,
        // so stale pages never enter slots.
        if (!isActive || key != layoutKey || !inCache(chapter) || pages.isEmpty()) return false
        slots[chapter] = pages
        return true
    }

    fun isLaidOut(chapter: Int): Boolean = chapter in slots

    /** 章节已布局过的页面列表；未布局返回 null。 */
    fun pagesOf(chapter: Int): List<Page>? = slots[chapter]

    /** 安全取某章某页；章节没布局过或页号越界返回 null。 */
    fun findPage(chapter: Int, pageIndex: Int): Page? = slots[chapter]?.getOrNull(pageIndex)

    /** 已布局章节集合（只读快照）。 */
    fun cachedChapters(): Set<Int> = slots.keys.toSet()

    /**
     * 构建渲染用的 [WindowList]：center 的页面 + center±showRadius 内与 center 连续相接的已布局章节的页面。
     * 连续段在渲染范围内的前/后一章尚未布局时，各加一个占位 item（[ReaderPageItem.LoadingPrev] /
     * [ReaderPageItem.LoadingNext]）。center 自身尚未布局时返回 [WindowList.EMPTY]。
     */
    fun buildList(): WindowList {
        // While the window is idle, center is -1 and is never a slots key, so this also returns
        // EMPTY.
        val centerValue = slots[center] ?: return WindowList.EMPTY
        val min = maxOf(0, center - showRadius)
        val max = minOf(totalChapters - 1, center + showRadius)
        var prev = center - 1
        // Walks outward until the first uncached chapter or the range edge. Example: center 5,
        // showRadius 2, slots {4,5,6,7} stops prev at 3 and next at 8, giving first=4, last=7, a
        // LoadingPrev(3) placeholder and no LoadingNext because 8 > max.
        while (prev >= min && prev in slots) prev--
        val first = prev + 1
        var next = center + 1
        while (next <= max && next in slots) next++
        val last = next - 1
        val items = mutableListOf<ReaderPageItem>()
        if (prev >= min) items.add(ReaderPageItem.LoadingPrev(prev))
        var centerStartIndex = -1
        for (cnt in first..last) {
            // getValue cannot fail, because every chapter in first..last was confirmed in slots by
            // the walks above.
            val pages = if (cnt == center) centerValue else slots.getValue(cnt)
            // Recorded after any LoadingPrev placeholder has been added, so the index already
            // counts that offset.
            if (cnt == center) centerStartIndex = items.size
            pages.forEachIndexed { i, p -> items.add(ReaderPageItem.Page(cnt, i, p)) }
        }
        // 后一章在渲染范围内但未布局 → 给一个占位。
        if (next <= max) items.add(ReaderPageItem.LoadingNext(next))
        return WindowList(items, center, centerStartIndex)
    }

    private fun inCache(chapter: Int): Boolean =
        chapter in 0 until totalChapters && abs(chapter - center) <= cacheRadius

    data class WindowList(
        val items: List<ReaderPageItem>,
        /** 中心章节下标（空窗口时为 -1）。 */
        val centerChapter: Int,
        /** 中心章节首页在 [items] 里的下标（空窗口时为 -1）。 */
        val centerStartIndex: Int,
    ) {
        companion object {
            val EMPTY = WindowList(emptyList(), centerChapter = -1, centerStartIndex = -1)
        }
    }

    companion object {
        // 渲染半径：center 两侧各渲染 2 条（中心 ± 2）。
        const val SHOW_RADIUS = 2

        // 缓存半径：中心 ± 3 条在缓存窗口内。每次 center 移动自动回收窗口外的旧快照。
        const val CACHE_RADIUS = 3
    }
}
