package com.norbelix.reader.data.parser

import android.graphics.BitmapFactory
import android.util.Log
import java.io.File

/**
 * Reads the pixel size of extracted images.
 *
 * [read] decodes only the image bounds via
 * [BitmapFactory.Options.inJustDecodeBounds]; no pixels are materialised.
 */
internal object ImageDimensionReader {

    private const val TAG = "ImageDimensionReader"

    /**
     * Return the natural pixel size of [file], or `null` when the file is
     * missing/empty/unreadable or the bitmap bounds cannot be decoded.
     *
     * The Pair is ordered as (natural width, natural height).
     */
    fun read(file: File): Pair<Int, Int>? {
        if (!file.exists() || file.length() == 0L) return null
        return try {
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            val w = opts.outWidth
            val h = opts.outHeight
            if (w <= 0 || h <= 0) {
                Log.w(TAG, "尺寸解码为无效值 w=" + w + "" + h + "" + file.name + "")
                null
            } else {
                w to h
            }
        } catch (e: Exception) {
            Log.w(TAG, "" + file.name + "", e)
            null
        }
    }
}
