/*
 * Holds user data decoded with kotlinx.serialization and maps it into either a local database
 * entity or a domain model.
 */
package com.norbelix.reader.data.model

import com.norbelix.reader.data.local.entity.UserEntity
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input; only id and username are required.
 */
@Serializable
data class UserDto(
    val id: Long,
    val phone: String = "",
    val username: String,
    val avatar: String? = null,
    val bio: String? = null,
    val readingTimeTotal: Long = 0L,
    val achievementsCount: Int = 0,
    val updatedAt: String? = null
) {
    /**
     * The final positional argument is the current time at mapping, not updatedAt.
     */
    fun toEntity() = UserEntity(
        id = id, username = username, phone = phone,
        avatarUrl = avatar, bio = bio,
        totalReadingTime = readingTimeTotal,
        achievementsCount = achievementsCount,
        System.currentTimeMillis()
    )

    /**
     * The phone and updatedAt fields are not carried into the domain model.
     */
    fun toDomain() = UserDomain(
        id = id, username = username, avatarUrl = avatar, bio = bio,
        totalReadingTime = readingTimeTotal,
        achievementsCount = achievementsCount
    )
}
