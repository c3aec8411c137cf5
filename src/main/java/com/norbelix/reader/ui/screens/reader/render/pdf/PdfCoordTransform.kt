package com.norbelix.reader.ui.screens.reader.render.pdf

/**
 * PDF 坐标系转换工具类。
 *
 * 封装 PDF 原生坐标（pt）与屏幕像素坐标之间的转换逻辑。
 */
data class PdfCoordTransform(
  /** Canvas 显示宽度（像素） */
  val canvasWidth: Float,
  /** Canvas 显示高度（像素） */
  val canvasHeight: Float,
  /** PDF 页面宽度（pt） */
  val pdfWidthPt: Float,
  /** PDF 页面高度（pt） */
  val pdfHeightPt: Float,
  /** 缩放比例：screenPx / pdfPt */
  val baseScale: Float,
  /** 用户额外缩放因子（默认 1.0） */
  val userScale: Float = 1f,
  /** 页面左边距偏移（像素） */
  val offsetX: Float = 0f,
  /** 页面顶边距偏移（像素） */
  val offsetY: Float = 0f,
) {
  /** totalScale = baseScale * userScale */
  val totalScale: Float get() = baseScale * userScale

  /**
   * 屏幕像素坐标 → PDF 原生坐标
   *
   * @param screenX 屏幕 x（像素）
   * @param screenY 屏幕 y（像素）
   * @return (pdfX, pdfY)
   */
  fun screenToPdf(screenX: Float, screenY: Float): Pair<Float, Float> {
    val scale = totalScale
    // Undoes pdfToScreen by removing the offset before dividing; a zero totalScale yields Infinity
    // or NaN, not an exception.
    val pdfX = (screenX - offsetX) / scale
    val pdfY = (screenY - offsetY) / scale
    return pdfX to pdfY
  }

  /**
   * PDF 原生坐标 → 屏幕像素坐标
   *
   * @param pdfX PDF x（pt）
   * @param pdfY PDF y（pt）
   * @return (screenX, screenY) 像素坐标
   */
  fun pdfToScreen(pdfX: Float, pdfY: Float): Pair<Float, Float> {
    val scale = totalScale
    // Scale first, then add the offset, which stays in pixels.
    val screenX = pdfX * scale + offsetX
    val screenY = pdfY * scale + offsetY
    return screenX to screenY
  }

  companion object {
    /**
     * 构建 fit-to-width 变换：
     * - baseScale = canvasWidth / pdfWidthPt（使 PDF 宽度填满 Canvas；宽度无效时为 1）
     * - canvasHeight = pdfHeightPt * baseScale * userScale
     */
    fun fitToWidth(
      canvasWidth: Float,
      pdfWidthPt: Float,
      pdfHeightPt: Float,
      userScale: Float = 1f,
      offsetX: Float = 0f,
      offsetY: Float = 0f,
    ): PdfCoordTransform {
      // A non-positive page width falls back to scale 1 instead of dividing by zero; e.g. 1080 px
      // over 540 pt gives 2.
      val baseScale = if (pdfWidthPt > 0f) canvasWidth / pdfWidthPt else 1f
      // Height also applies userScale, unlike baseScale; 792 pt × 2 × 1.5 gives 2376 px.
      val canvasHeight = pdfHeightPt * baseScale * userScale
      return PdfCoordTransform(
        canvasWidth = canvasWidth,
        canvasHeight = canvasHeight,
        pdfWidthPt = pdfWidthPt,
        pdfHeightPt = pdfHeightPt,
        baseScale = baseScale,
        userScale = userScale,
        offsetX = offsetX,
        offsetY = offsetY,
      )
    }
  }
}
