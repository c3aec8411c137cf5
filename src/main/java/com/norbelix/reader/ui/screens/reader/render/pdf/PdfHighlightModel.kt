package com.norbelix.reader.ui.screens.reader.render.pdf

/**
 * PDF 高亮模型。
 */
data class PdfHighlightModel(
  /** 客户端 UUID */
  val clientUuid: String,
  /** 页面索引 */
  val pageIndex: Int,
  /** 起始字符索引 */
  val startChar: Int,
  /** 结束字符索引 */
  val endChar: Int,
  /** 高亮样式 */
  val style: String,
  /** 颜色 */
  val color: String,
)
