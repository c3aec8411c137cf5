package com.norbelix.reader.ui.screens.reader.render

/** 手柄命中：start 手柄还是 end 手柄 */
internal data class HandleHit(val isStart: Boolean)
