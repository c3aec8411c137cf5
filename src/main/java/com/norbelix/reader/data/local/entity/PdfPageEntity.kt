package com.norbelix.reader.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * PDF 页面缓存
 */
@Entity(tableName = "pdf_page_cache")
data class PdfPageEntity(
    @PrimaryKey
    val bookId: Long,
    val pageIndex: Int,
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
