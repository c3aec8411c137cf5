package com.norbelix.reader.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * PDF 页面缓存
 */
@Entity(tableName = "pdf_pages", primaryKeys = ["book_id", "page_index"])
data class PdfPageEntity(
    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "page_index") val pageIndex: Int,
    val pageWidthPt: Float,
    val pageHeightPt: Float,
    
    // 图片 URL
    val imageUrlThumb: String? = null,
    val imageUrlStandard: String? = null,
    val imageUrlRetina: String? = null,
    
    // 文字层 JSON
    val textLayerJson: String = "[]",
    
    // 是否是扫描件
    val isScanned: Boolean = false,
    
    // 缓存时间
    val cachedAt: Long = System.currentTimeMillis()
)
