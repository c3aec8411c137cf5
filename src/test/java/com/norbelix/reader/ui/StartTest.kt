/*
 * Robolectric UI tests launch MainActivity and drive its Compose screens. A fresh install must
 * show the agreement over the login page, keep the consent across a second launch, and finish the
 * activity when the user declines. A stored demo login must start on the library and let the
 * bottom bar switch tabs. Each test waits up to ten seconds for a text to appear before it asserts
 * anything.
 */
package com.norbelix.reader.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.logInAsDemoUser
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.norbelix.reader.ServerRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start from MainActivity: the agreement on the login route. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    /**
     * RuleChain sets server up as the outer rule, so it is up before the compose rule and torn
     * down after it. The empty compose rule attaches to the activity that ActivityScenario
     * launches and starts none of its own.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    // The splash shows only until MainViewModel has read the stores, which races the first frame,
    // so it is not asserted here.
    @Test fun freshInstallShowsTheAgreementOnLoginAndRemembersConsent() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // waitUntil uses onAllNodes with fetchSemanticsNodes because a single-node finder
            // would throw while nothing matches yet.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("用户协议与隐私政策")).fetchSemanticsNodes().isNotEmpty() }
            // The login page's text is already present behind the dialog, which places the
            // agreement on the login route.
            compose.onNodeWithText("欢迎回来").assertExists()
            compose.onNodeWithText("同意").performClick()
            compose.onNodeWithText("用户协议与隐私政策").assertDoesNotExist()
        }
        // A new start reads the stored consent.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("欢迎回来")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("用户协议与隐私政策").assertDoesNotExist()
        }
    }

    @Test fun decliningTheAgreementClosesTheApp() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("不同意")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("不同意").performClick()
            // isFinishing turns true once the activity has called finish(). onActivity runs this
            // check on the main thread.
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }
}

/** With a logged-in user stored, the program starts on the library with the bottom bar, and the tabs switch. */
@RunWith(RobolectricTestRunner::class)
class LoggedInStartTest {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Test fun startsOnTheLibraryAndTheTabsSwitch() {
        // The user is stored before launch, so MainActivity starts past login.
        logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("搜索书名、作者")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("搜索书名、作者").assertIsDisplayed()
            // Matching on both text and click action picks one clickable node. onNodeWithText
            // alone would throw if more than one node carried the label.
            compose.onNode(hasText("书架") and hasClickAction()).performClick()
            compose.onNodeWithText("导入").assertIsDisplayed()
            compose.onNode(hasText("生词本") and hasClickAction()).performClick()
            compose.onNodeWithText("词汇中心").assertIsDisplayed()
            compose.onNode(hasText("书库") and hasClickAction()).performClick()
            compose.onNodeWithText("搜索书名、作者").assertIsDisplayed()
        }
    }
}
