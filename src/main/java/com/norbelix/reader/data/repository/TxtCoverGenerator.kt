/*
 * Builds a synthetic PNG cover for a plain-text book. The title is cleaned, hashed to choose a
 * background from a fixed palette, and painted onto a 600×900 ARGB bitmap. The title is then drawn
 * over it in white bold text. generate is the only entry point and writes the file.
 * drawCenteredTitle measures the text once and chooses between one centered line and a wrapped
 * StaticLayout block. No shared state is written, so separate calls do not affect each other.
 */
package com.norbelix.reader.data.repository

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * 给 TXT 小说生成一张合成封面。
 *
 * 封面为 600×900 的 PNG：背景是根据书名 hash 从固定色板里选出的纯色，
 * 同名书名总是得到同一种颜色；书名用白色粗体居中绘制，放不下一行时用
 * StaticLayout 自动换行。
 */
object TxtCoverGenerator {

    /**
     * 给定 TXT 书名，生成（并落盘）合成封面 PNG。
     * @param title 书名（会去掉 .txt / .TXT 后缀，为空时用"未命名"）
     * @param outFile 输出文件（父目录不存在时会先创建）
     */
    @Throws(FileNotFoundException::class)
    fun generate(title: String, outFile: File) {
        // The result of mkdirs is ignored. If the directory still cannot be created, the
        // FileOutputStream below throws FileNotFoundException.
        outFile.parentFile?.mkdirs()

        // Suffixes are removed before trimming, so only an exact trailing ".txt" or ".TXT" goes.
        // "Book.txt " keeps its extension and becomes "Book.txt", and "Book.Txt" is unchanged. A
        // name that is blank after trimming becomes the placeholder title.
        val cleaned = title.removeSuffix(".txt").removeSuffix(".TXT").trim().ifEmpty { "未命名" }

        // 根据书名 hash 选色，同名书名颜色固定。
        val bgColor = PALETTE[(cleaned.hashCode() and 0x7FFFFFFF) % PALETTE.size]

        // ARGB_8888 takes 4 bytes per pixel, so the bitmap holds 600 × 900 × 4 = 2,160,000 bytes
        // until it is recycled below.
        val bitmap = Bitmap.createBitmap(COVER_WIDTH, COVER_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The solid fill covers the whole bitmap before any text is drawn, so nothing of the
        // transparent initial pixels remains.
        canvas.drawColor(bgColor)

        // 书名绘制：中央对齐，放不下一行时自动换行
        drawCenteredTitle(canvas, cleaned)

        // use closes the stream even if compress throws. PNG is lossless, so the quality value 100
        // has no effect on the output.
        FileOutputStream(outFile).use { os ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
        }
        // Frees the pixel memory once the PNG is written. The bitmap must not be touched after
        // this call.
        bitmap.recycle()
    }

    private fun drawCenteredTitle(canvas: Canvas, title: String) {
        // With 60 px of padding on each side, the usable width is 600 − 120 = 480 px. This width
        // decides the branch below and is also the wrap width for StaticLayout.
        val innerWidth = COVER_WIDTH - 2 * 60  // padding 60

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = TITLE_TEXT_SIZE
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // CENTER alignment makes drawText treat its x argument as the middle of the text. That
            // is why the single-line branch passes COVER_WIDTH / 2.
            textAlign = Paint.Align.CENTER
        }

        // Measured once at 36 px bold. A title wider than 480 px takes the wrapped branch, and
        // anything narrower stays on one line.
        val totalWidth = paint.measureText(title)
        if (totalWidth <= innerWidth) {
            // 单行，垂直居中
            val baseline = COVER_HEIGHT / 2f - (paint.descent() + paint.ascent()) / 2f
            // ascent is negative and descent positive, so the baseline shift centers the glyph box
            // on the cover's middle. If ascent were −33 and descent 9, the baseline would be 450 +
            // 12 = 462.
            canvas.drawText(title, COVER_WIDTH / 2f, baseline, paint)
        } else {
            // 多行换行：StaticLayout
            val layout = StaticLayout.Builder.obtain(title, 0, title.length, paint, innerWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0f, MULTILINE_SPACING_MULT)
                .setIncludePad(false)
                .build()
            // includePad is off, so the height covers only the laid-out lines with their 1.2×
            // spacing and no extra font padding.
            val layoutHeight = layout.height
            // 居中：书名整体垂直居中
            val left = 60f
            // Centers the whole text block vertically. A block 150 px tall starts at (900 − 150) /
            // 2 = 375.
            val top = (COVER_HEIGHT - layoutHeight) / 2f
            // StaticLayout always draws from the canvas origin. The translate moves that origin to
            // the padded left edge and the computed top.
            canvas.save()
            canvas.translate(left, top)
            layout.draw(canvas)
            // Restores the untranslated canvas, so any later drawing on this canvas uses the
            // original origin.
            canvas.restore()
        }
    }

    // 背景色板（12 个），白字叠上后清晰。
    private val PALETTE = intArrayOf(
        -9733236,
        -7570581,
        -8680341,
        -7574661,
        -9728901,
        -8688756,
        -6648966,
        -8746086,
        -7628166,
        -6653301,
        -8742261,
        -7636326
    )

    private const val COVER_WIDTH = 600
    private const val COVER_HEIGHT = 900
    /**
     * The size is in pixels of the 600×900 bitmap, not in scaled device units.
     */
    private const val TITLE_TEXT_SIZE = 36f
    private const val TITLE_COLOR = Color.WHITE
    private const val MULTILINE_SPACING_MULT = 1.2f
}
