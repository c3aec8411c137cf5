package com.norbelix.reader.data.model

/**
 * MUTUAL means both directions; FOLLOWING and FOLLOWED each cover one direction only.
 */
enum class FollowStatusType {
    NONE,       // 未关注
    FOLLOWING,  // 我关注了对方
    FOLLOWED,   // 对方关注了我
    MUTUAL      // 互关
}
