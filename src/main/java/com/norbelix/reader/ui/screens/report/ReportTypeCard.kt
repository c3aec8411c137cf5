package com.norbelix.reader.ui.screens.report

import androidx.compose.ui.graphics.vector.ImageVector
import com.norbelix.reader.data.model.ReportType

/**
 * 举报类型选项卡片
 */
data class ReportTypeCard(
    val type: ReportType,
    val icon: ImageVector,
    val description: String
)
