/*
 * Report reasons, each pairing a Chinese display label with a value matching its name.
 */
package com.norbelix.reader.data.model

enum class ReportType(val label: String, val value: String) {
    SPAM("垃圾广告", "SPAM"),
    PORNOGRAPHY("色情低俗", "PORNOGRAPHY"),
    FRAUD("虚假欺骗", "FRAUD"),
    PRIVACY("侵犯隐私", "PRIVACY"),
    ILLEGAL("违法违规", "ILLEGAL")
}
