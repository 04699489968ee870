package com.alvevel

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alvevel.ui.screens.splash.passiveView.SplashAlvevelActivity
import com.base.activities.host.NFragmentHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs the app the way Android does, under Robolectric: the application of the manifest (MyApplication) is already
 * created by the runner; this launches SplashAlvevelActivity, runs the main looper until the app settles (the
 * stand-in servers answer on other threads) and follows each activity that the shown one starts.
 */
object AppRun {
    private const val SETTLE_MS = 1500L

    /** Starts the stand-in servers and the launcher activity; returns the activity shown when the app has settled. */
    fun start(): Activity {
        StandIn.start()
        // a device has an id; Robolectric's has none until one is set
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5f3c0a9e1d2b4c6a")
        return follow(Robolectric.buildActivity(SplashAlvevelActivity::class.java).setup().get())
    }

    /** Runs the main looper until nothing new happens for a while, then opens the activities started meanwhile. */
    fun follow(first: Activity): Activity {
        var shown = first
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < SETTLE_MS) {
            val busy = !shadowOf(Looper.getMainLooper()).isIdle
            shadowOf(Looper.getMainLooper()).idle()
            val next: Intent? = app.nextStartedActivity
            if (next != null) {
                shown = open(next)
                quietSince = System.currentTimeMillis()
            } else if (busy) {
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(20)
        }
        return shown
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The page on top: the navigation manager's active page, else the last visible fragment. */
    fun topFragment(activity: Activity): Fragment? {
        (activity as? NFragmentHost)?.navigationManager?.activePage?.let { return it }
        return (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }
    }

    /** The texts of the visible text views, in layout order. */
    fun texts(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && !view.text.isNullOrBlank()) found += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    fun describe(activity: Activity): String =
        "activity: ${activity.javaClass.simpleName}\n" +
            "top fragment: ${topFragment(activity)?.javaClass?.simpleName ?: "none"}\n" +
            "texts: ${texts(activity).joinToString(" | ")}"

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
