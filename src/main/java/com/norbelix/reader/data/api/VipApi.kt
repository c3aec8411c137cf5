package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.CreateOrderResult
import com.norbelix.reader.data.model.VipInfo
import com.norbelix.reader.data.model.VipOrderPage

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * VIP 会员相关 API 接口
 */
interface VipApi {

    /**
     * 创建 VIP 订单
     * POST /api/pay/alipay/createOrder
     */
    @POST("/api/pay/alipay/createOrder")
    suspend fun createOrder(
        @Query("userId") userId: String,
        @Query("vipPlanId") vipPlanId: String
    ): BackendResult<CreateOrderResult>

    /**
     * 查询订单支付状态
     * GET /api/pay/alipay/query?orderNo=xxx
     */
    @GET("/api/pay/alipay/query")
    suspend fun queryOrderStatus(
        @Query("orderNo") orderNo: String
    ): BackendResult<String>

    /**
     * 获取用户 VIP 状态
     * GET /api/vip/status?userId=123
     */
    @GET("/api/vip/status")
    suspend fun getVipStatus(
        @Query("userId") userId: Long
    ): BackendResult<VipInfo?>

    /**
     * 获取用户 VIP 订单列表
     * GET /api/vip/orders?userId=123&page=1&size=20
     */
    @GET("/api/vip/orders")
    suspend fun getVipOrders(
        @Query("userId") userId: Long,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): BackendResult<VipOrderPage>
}
