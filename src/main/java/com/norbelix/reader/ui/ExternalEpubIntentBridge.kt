/*
 * Holds at most one pending EPUB Uri: each publish overwrites any unconsumed one, and consumeIfAny
 * returns it once under the lock.
 */
package com.norbelix.reader.ui

import android.net.Uri

/**
 * 外部 *.epub 文档流向阅读器的单一通道。
 */
object ExternalEpubIntentBridge {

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
