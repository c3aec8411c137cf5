package com.norbelix.reader

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.norbelix.reader.ui.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The program's start command (see README): starts the stand-in server, launches MainActivity
 * under Robolectric, lets it settle and writes what the screen shows to a PNG (-Dscreen=path,
 * default target/screen.png), with any dialog drawn centred over the activity.
 * -Dlogin=demo starts as the stored demo user instead of a fresh install.
 * Not part of the test run (surefire excludes it); run it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    private val server = ServerRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Test fun start() {
        if (System.getProperty("login") == "demo") logInAsDemoUser(server)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.advanceTimeBy(3_000)
            compose.waitForIdle()
            lateinit var screen: Bitmap
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(screen)
                root.draw(canvas)
                ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                    val view = dialog.window!!.decorView
                    canvas.drawARGB(0x66, 0, 0, 0)
                    canvas.save()
                    canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
                    view.draw(canvas)
                    canvas.restore()
                }
            }
            val out = File(System.getProperty("screen") ?: "target/screen.png").absoluteFile
            out.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("StartProgram: wrote $out")
        }
    }
}
