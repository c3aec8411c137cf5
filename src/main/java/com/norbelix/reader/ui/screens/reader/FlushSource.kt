/*
 * Names what triggered a progress flush: dispose, cleared or stop.
 */
package com.norbelix.reader.ui.screens.reader

/** 刷新操作的来源标识 */
enum class FlushSource {
    ON_DISPOSE,
    ON_CLEARED,
    ON_STOP
}
