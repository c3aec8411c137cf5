package com.norbelix.reader.ui.screens.reader.render

/** 有序的选中范围（选中已归一化为 start<=end） */
internal data class NormRange(
    val startItemIdx: Int, val startChar: Int,
    val endItemIdx: Int, val endChar: Int
)
