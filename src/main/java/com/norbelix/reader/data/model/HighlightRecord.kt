package com.norbelix.reader.data.model

/**
 * 半开区间 [start, end) 是否重叠；相邻不重叠。
 */
fun highlightRangesIntersect(aStart: Int, aEnd: Int, bStart: Int, bEnd: Int): Boolean {
    // [0,5) and [5,8): 5 < 5 fails, so ranges that only touch don't intersect.
    return aStart < bEnd && bStart < aEnd
}
