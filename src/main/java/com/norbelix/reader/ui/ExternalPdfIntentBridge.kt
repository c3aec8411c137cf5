/*
 * A later publish replaces any unconsumed PDF Uri, and reading and clearing share one lock, so two
 * concurrent consumers cannot both receive it.
 */
package com.norbelix.reader.ui

import android.net.Uri

/**
 * 外部 *.pdf 文档的单发通道。
 *
 * 只存临时 pending，被取走后即被清空。
 */
object ExternalPdfIntentBridge {
    @Volatile
    private var pending: Uri? = null
    private val lock = Any()

    fun publish(uri: Uri) {
        synchronized(lock) { pending = uri }
    }

    /** 取出并清空。 */
    fun consumeIfAny(): Uri? {
        synchronized(lock) {
            val v = pending
            pending = null
            return v
        }
    }
}
