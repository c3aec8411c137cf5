/*
 * Models a report submission outcome as either success or error, each carrying a message.
 */
package com.norbelix.reader.ui.screens.report

/**
 * 提交结果
 */
sealed class ReportSubmitResult {
    data class Success(val message: String) : ReportSubmitResult()
    data class Error(val message: String) : ReportSubmitResult()
}
