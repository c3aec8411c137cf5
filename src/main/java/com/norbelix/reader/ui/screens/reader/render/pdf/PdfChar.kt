package com.norbelix.reader.ui.screens.reader.render.pdf

import kotlinx.serialization.Serializable

/**
 * PDF 字符模型。
 *
 * 纯数据类，无平台依赖。
 */
@Serializable
data class PdfChar(
  /** 字符索引 */
  val charIndex: Int = 0,
  /** 字符文本 */
  val char: String = "",
  /** 字符 x 坐标（pt 单位） */
  val x: Float = 0f,
  /** 字符 y 坐标（pt 单位） */
  val y: Float = 0f,
  /** 字符宽度（pt 单位） */
  val w: Float = 0f,
  /** 字符高度（pt 单位） */
  val h: Float = 0f,
  /** 字符字号（pt 单位），默认 -1 */
  val fontSizeInPt: Float = -1f,
)
