/*
 * Robolectric tests of the membership page, reached from MainActivity's profile tab, plus one test
 * that drives MembershipViewModel directly. The two UI tests log in as the demo user, launch
 * MainActivity and navigate with openMembership. One then pays and follows the failed result into
 * the order list; the other opens the member agreement. The third builds the view model from
 * Graph's repository and preferences and creates a real order on the server. It passes a made-up
 * SDK success into the private result handler by reflection, then pumps the main looper until the
 * payment state turns to Failure.
 */
package com.norbelix.reader.membership

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.Graph
import com.norbelix.reader.ServerRule
import com.norbelix.reader.data.api.VipApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.payment.PayResult
import com.norbelix.reader.data.repository.VipRepository
import com.norbelix.reader.logInAsDemoUser
import com.norbelix.reader.ui.MainActivity
import com.norbelix.reader.ui.screens.membership.DialogState
import com.norbelix.reader.ui.screens.membership.MembershipUiState
import com.norbelix.reader.ui.screens.membership.MembershipViewModel
import com.norbelix.reader.ui.screens.membership.PaymentState
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Membership (会员中心), its order list and agreement, driven from MainActivity's profile tab. */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    /**
     * The server is the outer rule, so it is up before the compose rule starts and is shut down
     * after it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * Needs a logged-in user and a launched MainActivity; hasClickAction picks the tab among other
     * nodes with the same text, and the method returns once the "年度会员" plan is listed.
     */
    private fun openMembership() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("用户") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("用户") and hasClickAction()).performClick()
        // The entry may lie below the visible part of the profile list, so it is scrolled into
        // view before the click.
        compose.onNodeWithText("会员中心").performScrollTo().performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithText("年度会员").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun payingEndsUnpaidWithTheFailureMessageAndTheOrderListShowsItUnpaid() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openMembership()
            // The seeded demo user starts with no membership.
            compose.onNodeWithText("尚未开通会员").assertExists()
            compose.onNodeWithText("立即开通").performScrollTo().performClick()
            // The click-action filter picks the button and not a title that carries the same text.
            compose.onNode(hasText("确认支付") and hasClickAction()).performClick()
            // The SDK answers 6001 on its own thread; the result comes back on the main looper.
            compose.waitUntil(5000) { compose.onAllNodesWithText("取消支付").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("支付未完成").assertExists()
            compose.onNodeWithText("关闭").performClick()
            compose.onNodeWithText("订单记录").performClick()
            // The order list is loaded from the server, so the test waits for the unpaid status to
            // appear.
            compose.waitUntil(5000) { compose.onAllNodesWithText("未支付").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("年度会员").assertExists()
            compose.onNodeWithText("¥150.00").assertExists()
            // No order may show as paid after the failed payment.
            compose.onNodeWithText("已支付").assertDoesNotExist()
        }
    }

    @Test fun memberAgreementOpensFromTheMembershipPage() {
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            openMembership()
            compose.onNodeWithText("《会员服务协议》").performScrollTo().performClick()
            // Finding the agreement's first section heading shows that the agreement text opened.
            compose.onNodeWithText("1. 导言与协议接受").assertExists()
        }
    }

    /** A 9000 from the SDK is only a claim: the server is asked, and an unpaid order grants nothing. */
    @Test fun sdkSuccessWithAnUnpaidServerOrderEndsInFailureAndNoMembership() {
        logInAsDemoUser(server)
        val prefs: PreferencesDataStore = Graph.get("preferencesDataStoreProvider")
        val vipApi: VipApi = Graph.get("provideVipApiProvider")
        // The stored id is a string; it is parsed here and turned back into a string for
        // createOrder.
        val userId = runBlocking { prefs.getUserIdSync()!!.toLong() }
        // The view model is built by hand, with no screen, but on the same repository and
        // preferences the app uses.
        val vm = MembershipViewModel(Graph.get<VipRepository>("vipRepositoryProvider"), prefs)
        // data!! fails the test if the server returns no order; the order stays unpaid because
        // nothing pays it.
        val order = runBlocking { vipApi.createOrder(userId.toString(), "2").data!! }
        // The map has the keys that PayResult.parse reads: a status, the result JSON and a memo.
        val sdkAnswer = mapOf("resultStatus" to "9000", "result" to "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}", "memo" to "")
        // handlePayResult is private, so it is reached by reflection with its exact parameter
        // types; a changed signature makes getDeclaredMethod throw NoSuchMethodException.
        MembershipViewModel::class.java.getDeclaredMethod("handlePayResult", PayResult::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(vm, PayResult.parse(sdkAnswer), order.orderNo)

        // The server check runs asynchronously, so the loop allows it up to 15 seconds.
        val deadline = System.currentTimeMillis() + 15_000
        while (vm.paymentState.value !is PaymentState.Failure && System.currentTimeMillis() < deadline) {
            // idleFor moves Robolectric's paused main looper on by 500 ms and runs the work
            // falling due, and the short sleep lets background threads progress between pumps; if
            // the deadline passes, the assertion below reports whatever state was reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(50)
        }
        assertEquals(PaymentState.Failure("支付结果确认中，请稍后在订单列表查看"), vm.paymentState.value)
        assertEquals(DialogState.Failure, vm.dialogState.value)
        // The cast fails the test if the screen state is not Success.
        assertFalse((vm.uiState.value as MembershipUiState.Success).vipInfo.isMember)
    }
}
