package com.alvevel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: `mvn -B test -Dtest=Start` launches the app from its launcher against the stand-in servers,
 * prints the screen it settles on and writes its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val shown = AppRun.start()
        println(AppRun.describe(shown))
        val png = File(System.getProperty("start.png", "target/start.png"))
        AppRun.screenshot(shown, png)
        println("screenshot: ${png.absolutePath}")
    }
}
