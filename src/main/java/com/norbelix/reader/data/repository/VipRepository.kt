/*
 * Wraps VipApi endpoints in Result values: VIP status, order creation, order payment status and
 * the order list. Each method calls one endpoint and returns the payload when the reply counts as
 * successful. Otherwise it wraps the backend message, or a fixed text when there is none, in an
 * Exception. Thrown exceptions are logged and returned as failures. The repository keeps no state
 * between calls.
 */
package com.norbelix.reader.data.repository

import android.util.Log
import com.norbelix.reader.data.api.VipApi
import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.CreateOrderResult
import com.norbelix.reader.data.model.VipInfo
import com.norbelix.reader.data.model.VipOrder
import com.norbelix.reader.data.model.VipOrderPage
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "VipRepository"

/**
 * VIP 会员 Repository
 *
 * 职责：
 * - 查询 VIP 状态
 * - 创建支付订单
 * - 查询订单支付状态
 * - 查询订单列表
 */
@Singleton
class VipRepository @Inject constructor(
    private val vipApi: VipApi
) {

    /**
     * 查询当前用户的 VIP 状态
     *
     * @param userId 用户 ID
     * @return [Result]<[VipInfo]> 成功返回 VIP 信息，失败包含错误原因
     */
    suspend fun getVipStatus(userId: Long): Result<VipInfo> {
        return try {
            // The user id is passed as a Long here, while createOrder converts it to a String.
            val response: BackendResult<VipInfo?> = vipApi.getVipStatus(userId)
            // Both the success flag and a non-null payload are required. A successful reply with
            // empty data is still a failure.
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "获取VIP状态失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取VIP状态失败", e)
            Result.failure(e)
        }
    }

    /**
     * 创建 VIP 订单
     *
     * @param userId 用户 ID
     * @param planId 套餐 ID
     * @return [Result]<[CreateOrderResult]> 成功返回订单信息，失败包含错误原因
     */
    suspend fun createOrder(userId: Long, planId: String): Result<CreateOrderResult> {
        return try {
            // Converts the user id to a String before the call.
            val response = vipApi.createOrder(userId.toString(), planId)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "创建订单失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "创建订单失败", e)
            Result.failure(e)
        }
    }

    /**
     * 查询订单支付状态
     *
     * @param orderNo 订单号
     * @return [Result]<[String]> 成功返回状态，后端未返回时为 pending
     */
    suspend fun queryOrderStatus(orderNo: String): Result<String> {
        return try {
            val response = vipApi.queryOrderStatus(orderNo)
            // Only code 200 is checked, not isSuccess.
            if (response.code == 200) {
                // A 200 reply with no data is reported as "pending", so callers that poll this
                // method keep waiting instead of failing.
                Result.success(response.data ?: "pending")
            } else {
                Result.failure(Exception(response.message ?: "查询订单状态失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "查询订单状态失败", e)
            Result.failure(e)
        }
    }

    /**
     * 查询用户订单列表
     *
     * @param userId 用户 ID
     * @param page 页码，默认 1
     * @return [Result]<[List]<[VipOrder]>> 成功返回订单列表
     */
    suspend fun getOrders(userId: Long, page: Int = 1): Result<List<VipOrder>> {
        return try {
            val response: BackendResult<VipOrderPage> = vipApi.getVipOrders(userId, page)
            if (response.isSuccess && response.data != null) {
                // Only the records of the requested page are returned; the page object's other
                // data is dropped. The page number defaults to 1.
                Result.success(response.data.records)
            } else {
                Result.failure(Exception(response.message ?: "获取订单失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取订单失败", e)
            Result.failure(e)
        }
    }
}
