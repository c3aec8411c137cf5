/*
 * Maps three review grades to integer scores 0, 3 and 5.
 */
package com.norbelix.reader.data.model

enum class ReviewQuality(val value: Int) {
    FORGOT(0),
    VAGUE(3),
    KNOW(5)
}
