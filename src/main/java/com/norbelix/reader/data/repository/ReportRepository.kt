package com.norbelix.reader.data.repository

import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.BlockStatusResponse
import com.norbelix.reader.data.model.BlockUserRequest
import com.norbelix.reader.data.model.BlockedUser
import com.norbelix.reader.data.model.ReportRequest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 用户管理仓库 -- 提供举报和拉黑功能的 API 封装
 *
 * 通过 [UserApi] 调用后端用户管理接口, 处理 [BackendResult] 响应结构。
 */
@Singleton
class ReportRepository @Inject constructor(
    private val userApi: UserApi
) {

    /**
     * 提交举报
     *
     * @param targetType 举报目标类型
     * @param targetId 举报目标 ID
     * @param targetUserId 被举报用户 ID
     * @param reportType 举报原因类型
     * @param description 举报描述 (可选)
     */
    suspend fun submitReport(
        targetType: String,
        targetId: Long,
        targetUserId: Long,
        reportType: String,
        description: String?
    ) {
        val result = userApi.submitReport(
            ReportRequest(
                targetType = targetType,
                targetId = targetId,
                targetUserId = targetUserId,
                reportType = reportType,
                description = description
            )
        )
        // Any code other than 200 throws, with the server message or the fallback text. Exceptions
        // from userApi itself pass through unchanged.
        if (result.code != 200) {
            throw Exception(result.message ?: "举报提交失败")
        }
    }

    /**
     * 拉黑用户
     *
     * @param targetUserId 要拉黑的用户 ID
     */
    suspend fun blockUser(targetUserId: Long) {
        val result = userApi.blockUser(BlockUserRequest(targetUserId = targetUserId))
        if (result.code != 200) {
            throw Exception(result.message ?: "拉黑失败")
        }
    }

    /**
     * 取消拉黑
     *
     * @param targetUserId 要取消拉黑的用户 ID
     */
    suspend fun unblockUser(targetUserId: Long) {
        val result = userApi.unblockUser(targetUserId)
        if (result.code != 200) {
            throw Exception(result.message ?: "取消拉黑失败")
        }
    }

    /**
     * 获取当前用户的黑名单列表
     *
     * @return 黑名单列表
     */
    suspend fun getBlockedUsers(): List<BlockedUser> {
        val result = userApi.getBlockedUsers()
        if (result.code == 200) {
            // A 200 response with null data counts as an empty blacklist.
            return result.data ?: emptyList()
        }
        throw Exception(result.message ?: "查询黑名单失败")
    }

    /**
     * 检查是否拉黑了指定用户
     *
     * @param targetUserId 要检查的用户 ID
     * @return 拉黑状态
     */
    suspend fun checkBlockStatus(targetUserId: Long): BlockStatusResponse {
        val result = userApi.checkBlockStatus(targetUserId)
        // Unlike the other methods, a non-200 code or null data does not throw. It returns a
        // default-constructed BlockStatusResponse.
        if (result.code == 200 && result.data != null) {
            return result.data
        }
        return BlockStatusResponse()
    }
}
