/*
 * Five integer profile counters, each defaulting to zero when unspecified.
 */
package com.norbelix.reader.ui.screens.profile

data class ProfileStats(
    val bookCount: Int = 0,
    val vocabCount: Int = 0,
    val followerCount: Int = 0,
    val followingCount: Int = 0,
    val likesCount: Int = 0
)
