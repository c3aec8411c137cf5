package com.norbelix.reader.ui.components

/**
 * Visible only inside this file. It pairs a heading with its list of summary points.
 */
private data class AgreementSummaryItem(
    val title: String,
    val points: List<String>,
)
