/*
 * User profile data where only id and username are required; counts default to zero and optional
 * text to null.
 */
package com.norbelix.reader.data.model

data class UserDomain(
    val id: Long,
    val username: String,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val totalReadingTime: Long = 0,
    val bookCount: Int = 0, val vocabCount: Int = 0, val followerCount: Int = 0,
    val achievementsCount: Int = 0
)
