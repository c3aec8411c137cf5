/*
 * Drives a membership screen: it loads the user's VIP status, lets the user pick a plan and
 * payment method, then runs an Alipay payment and confirms it by polling the order. Each public
 * StateFlow is fed by a private MutableStateFlow that only this class writes. Data flows from the
 * stored user id to VipRepository calls, and the results are mapped into UI, payment and dialog
 * states. paymentState and dialogState are set together, so the dialog shown matches the payment
 * outcome. A confirmed payment calls loadVipStatus again, so uiState goes back to Loading before
 * it shows the new status.
 */
package com.norbelix.reader.ui.screens.membership

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.payment.AlipayHelper
import com.norbelix.reader.data.payment.PayResult
import com.norbelix.reader.data.repository.VipRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MembershipViewModel @Inject constructor(
    private val vipRepository: VipRepository,
    private val preferencesDataStore: PreferencesDataStore
) : ViewModel() {
    /**
     * Built here rather than passed into the constructor, so each view model instance has its own
     * helper.
     */
    private val alipayHelper = AlipayHelper()

    private val _uiState = MutableStateFlow<MembershipUiState>(MembershipUiState.Loading)
    val uiState: StateFlow<MembershipUiState> = _uiState

    /**
     * Starts as "yearly"; confirmPayment turns this plan string into the code the order API
     * expects.
     */
    private val _selectedPlan = MutableStateFlow("yearly")
    val selectedPlan: StateFlow<String> = _selectedPlan

    private val _paymentMethod = MutableStateFlow("alipay")
    val paymentMethod: StateFlow<String> = _paymentMethod

    private val _paymentState = MutableStateFlow<PaymentState>(PaymentState.Idle)
    val paymentState: StateFlow<PaymentState> = _paymentState

    private val _dialogState = MutableStateFlow<DialogState>(DialogState.None)
    val dialogState: StateFlow<DialogState> = _dialogState

    // 是否已购买过一日会员
    private val _hasPurchasedDailyPlan = MutableStateFlow(false)
    val hasPurchasedDailyPlan: StateFlow<Boolean> = _hasPurchasedDailyPlan

    // Toast 提示
    private val _dailyLimitToast = MutableStateFlow(false)
    val dailyLimitToast: StateFlow<Boolean> = _dailyLimitToast

    /**
     * Starts loading as soon as the view model is created, so uiState leaves Loading without the
     * UI asking.
     */
    init {
        loadVipStatus()
    }

    fun loadVipStatus() {
        viewModelScope.launch {
            _uiState.value = MembershipUiState.Loading
            try {
                // The id is stored as a string; if it is missing or not numeric it becomes null,
                // and the user is reported as not logged in.
                val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull()
                if (userId == null) {
                    _uiState.value = MembershipUiState.Error("用户未登录")
                    return@launch
                }

                // On success, checkDailyPlanPurchase runs in its own coroutine, so the status is
                // shown before the order history arrives.
                vipRepository.getVipStatus(userId).fold(
                    onSuccess = { vipInfo ->
                        _uiState.value = MembershipUiState.Success(vipInfo)
                        checkDailyPlanPurchase(userId)
                    },
                    onFailure = { error ->
                        _uiState.value = MembershipUiState.Error(error.message ?: "获取失败")
                    }
                )
            } catch (e: Exception) {
                _uiState.value = MembershipUiState.Error(e.message ?: "未知错误")
            }
        }
    }

    private fun checkDailyPlanPurchase(userId: Long) {
        viewModelScope.launch {
            try {
                // Only a successful call updates the flag, and this code never sets it back to
                // false; on failure it keeps its earlier value.
                vipRepository.getOrders(userId, 1).onSuccess { orders ->
                    _hasPurchasedDailyPlan.value = orders.any { order ->
                        order.status == "paid" && order.title?.contains("一日会员") == true
                    }
                }
            } catch (_: Exception) {
                // 静默处理
            }
        }
    }

    fun showDailyLimitToast() {
        _dailyLimitToast.value = true
    }

    fun clearDailyLimitToast() {
        _dailyLimitToast.value = false
    }

    fun selectPlan(plan: String) { _selectedPlan.value = plan }
    fun selectPaymentMethod(method: String) { _paymentMethod.value = method }
    /**
     * Resetting to Idle first stops an earlier success or failure from showing when the dialog
     * opens again.
     */
    fun showPaymentDialog() { _paymentState.value = PaymentState.Idle; _dialogState.value = DialogState.Payment }
    fun dismissDialog() { _dialogState.value = DialogState.None }

    /**
     * Goes from Paying to order creation, then to the Alipay SDK, whose callback passes the result
     * to handlePayResult.
     */
    fun confirmPayment(activity: Activity) {
        viewModelScope.launch {
            _paymentState.value = PaymentState.Paying
            try {
                val userId = preferencesDataStore.getUserIdSync()?.toLongOrNull()
                if (userId == null) {
                    _paymentState.value = PaymentState.Failure("用户未登录")
                    _dialogState.value = DialogState.Failure
                    return@launch
                }

                // For example, "daily" gives "3" and "yearly" gives "2"; "monthly" or any other
                // value falls through to "1".
                val planType = when (_selectedPlan.value) {
                    "daily" -> "3"
                    "yearly" -> "2"
                    else -> "1"
                }

                vipRepository.createOrder(userId, planType).fold(
                    onSuccess = { orderStringResp ->
                        alipayHelper.pay(activity, orderStringResp.orderString) { payResult ->
                            handlePayResult(payResult, orderStringResp.orderNo)
                        }
                    },
                    onFailure = { e ->
                        _paymentState.value = PaymentState.Failure(e.message ?: "创建订单失败")
                        _dialogState.value = DialogState.Failure
                    }
                )
            } catch (e: Exception) {
                _paymentState.value = PaymentState.Failure(e.message ?: "支付异常")
                _dialogState.value = DialogState.Failure
            }
        }
    }

    private fun handlePayResult(payResult: PayResult, orderNo: String) {
        // "9000" goes on to server-side polling; "8000", "6001" and every other status end in the
        // Failure dialog, each with its own message.
        when (payResult.resultStatus) {
            "9000" -> viewModelScope.launch { pollOrderStatus(orderNo) }
            "8000" -> { _paymentState.value = PaymentState.Failure("支付结果确认中，请稍后查看"); _dialogState.value = DialogState.Failure }
            "6001" -> { _paymentState.value = PaymentState.Failure("取消支付"); _dialogState.value = DialogState.Failure }
            else -> { _paymentState.value = PaymentState.Failure("支付失败"); _dialogState.value = DialogState.Failure }
        }
    }

    /**
     * Makes up to three checks, each after a 2000 ms delay, so confirmation waits at most about
     * six seconds plus request time.
     */
    private suspend fun pollOrderStatus(orderNo: String) {
        _paymentState.value = PaymentState.Paying
        repeat(3) {
            delay(2000)
            // A failed query is ignored and the loop moves on to the next attempt.
            vipRepository.queryOrderStatus(orderNo).fold(
                onSuccess = { status ->
                    if (status == "paid") {
                        _paymentState.value = PaymentState.Success
                        _dialogState.value = DialogState.Success
                        loadVipStatus()
                        // fold is inline, so this return leaves pollOrderStatus itself and skips
                        // the fallback failure below.
                        return
                    }
                },
                onFailure = { }
            )
        }
        // Reached only when none of the three checks returned "paid".
        _paymentState.value = PaymentState.Failure("支付结果确认中，请稍后在订单列表查看")
        _dialogState.value = DialogState.Failure
    }

    /**
     * Reopens the payment dialog in the Idle state; the selected plan and payment method stay as
     * they were.
     */
    fun retryPayment() {
        _dialogState.value = DialogState.Payment
        _paymentState.value = PaymentState.Idle
    }
}
