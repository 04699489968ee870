package com.alvevel

import android.app.Activity
import android.content.SharedPreferences
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.ChatMessagePref
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.FriendPrefs
import com.alvevel.prefers.LocationPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File
import java.time.Duration

/**
 * Runs the app the way Android does, under Robolectric: the application of the manifest (MyApplication) is already
 * created by the runner; this launches SplashAlvevelActivity, runs the main looper until the app settles (the
 * stand-in servers answer on other threads) and follows each activity that the shown one starts.
 */
object AppRun {
    private const val SETTLE_MS = 1500L
    private const val TICK_MS = 20L

    /** Starts the stand-in servers and the launcher activity; returns the activity shown when the app has settled. */
    fun start(): Activity {
        StandIn.start()
        // a device has an id; Robolectric's has none until one is set
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5f3c0a9e1d2b4c6a")
        prepareServices()
        startProviders()
        // sounds play as on a device (Robolectric's media player knows no media unless told): one second each
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        endLocalBroadcasts()
        activities.clear()
        return follow(open(Intent(RuntimeEnvironment.getApplication(), SplashAlvevelActivity::class.java)))
    }

    /** Runs the main looper until nothing new happens for a while, then opens the activities started meanwhile. */
    fun follow(first: Activity): Activity {
        var shown = first
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var quietSince = System.currentTimeMillis()
        // a call is waited for 30 s at most (one to a host that never answers does not hold the test)
        val callsUntil = quietSince + 30_000
        while (System.currentTimeMillis() - quietSince < SETTLE_MS) {
            if (runServices()) quietSince = System.currentTimeMillis()
            val busy = !shadowOf(Looper.getMainLooper()).isIdle
            // the main looper's clock goes on with the real one, so that delayed posts run when they are due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS))
            val next: Intent? = app.nextStartedActivity
            // an intent for another app (the permission dialog, a browser) leaves this app's screen as it is
            if (next != null && next.component?.packageName == RuntimeEnvironment.getApplication().packageName) {
                shown = open(next)
                quietSince = System.currentTimeMillis()
            } else if (busy || (System.currentTimeMillis() < callsUntil && callInFlight())) {
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(TICK_MS)
        }
        return shown
    }

    /**
     * The local broadcasts of an earlier start end with it, as with its process: LocalBroadcastManager is one object
     * for the whole JVM here, and the screens that an earlier test left open would still get this start's broadcasts.
     */
    private fun endLocalBroadcasts() {
        val local = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        fun <T> field(name: String) = LocalBroadcastManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(local) as T
        synchronized(field<Any>("mReceivers")) {
            field<MutableMap<*, *>>("mReceivers").clear()
            field<MutableMap<*, *>>("mActions").clear()
            field<MutableList<*>>("mPendingBroadcasts").clear()
        }
    }

    /** A call of the app's HTTP clients (the chat socket aside) under way: OkHttp names its thread after the call's URL while it runs. */
    private fun callInFlight() = Thread.getAllStackTraces().keys.any { API_CALL.containsMatchIn(it.name) }
    private val API_CALL = Regex("^OkHttp https?://(?!msg\\.example)")

    /**
     * The manifest's content providers, which Android creates before the application (Robolectric does not):
     * ProcessLifecycleOwnerInitializer among them, which tells the app whether it is in the foreground. That one sets up
     * a static owner, which outlives a test here as a process would not: it is created once.
     */
    @Suppress("UNCHECKED_CAST")
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach { info ->
            if (info.name != ProcessLifecycleOwnerInitializer::class.java.name || providers.add(info.name)) Robolectric.buildContentProvider(Class.forName(info.name) as Class<out ContentProvider>).create(info)
        }
    }

    private val providers = HashSet<String>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private val created = HashSet<String>()

    /**
     * The manifest's services, made as Android makes them: each is created when first started or bound, and each
     * start delivers its intent to onStartCommand (Robolectric itself only records them). Bindings get the
     * service's binder.
     */
    @Suppress("UNCHECKED_CAST")
    private fun prepareServices() {
        // the services of an earlier start end with it, as they would with its process
        services.filterKeys { it in created }.values.forEach { it.destroy() }
        services.clear()
        created.clear()
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services?.forEach { info ->
            val intent = Intent(app, Class.forName(info.name) as Class<out Service>)
            val controller = Robolectric.buildService(Class.forName(info.name) as Class<out Service>, intent)
            services[info.name] = controller
            controller.get().onBind(intent)?.let {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, it)
            }
        }
    }

    /** Creates the services that were bound or started since the last call and runs their starts. */
    private fun runServices(): Boolean {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var ran = false
        if (app.boundServiceConnections.isNotEmpty()) {
            // only services with a binder can be bound
            services.filter { it.key !in created && it.value.get().onBind(Intent()) != null }.forEach {
                created += it.key
                it.value.create()
                ran = true
            }
        }
        while (true) {
            val intent = app.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            val controller = services[name] ?: continue
            if (created.add(name)) controller.create()
            controller.withIntent(intent).startCommand(0, 0)
            ran = true
        }
        return ran
    }

    /** The created service of the given type, or null. */
    fun <T : Service> service(type: Class<T>): T? =
        if (type.name in created) type.cast(services[type.name]!!.get()) else null

    private val activities = ArrayList<ActivityController<out Activity>>()

    /**
     * Makes the test's application a new install. The app's preference singletons keep the SharedPreferences of
     * the application they were first made with (an earlier test's) and so what earlier tests stored: this empties
     * them. Call it before the test stores anything.
     */
    fun newInstall() {
        listOf(UserPrefs.get(), AppPrefs.get(), ReviewPrefs.get(), BlockPref.get(), ChatMessagePref.get(),
            FavoritePrefs.get(), FriendPrefs.get(), LocationPrefs.get()).forEach { singleton ->
            singleton.javaClass.declaredFields.filter { SharedPreferences::class.java.isAssignableFrom(it.type) }.forEach {
                it.isAccessible = true
                (it.get(singleton) as SharedPreferences).edit().clear().commit()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        activities += controller
        return controller.get()
    }

    /**
     * The next start of the app: the user leaves it, each activity opened since start() is finished and destroyed
     * (onPause, onStop, onDestroy), and opens it again from the launcher.
     */
    fun restart(): Activity {
        activities.forEach {
            it.get().finish()
            it.pause().stop().destroy()
        }
        return start()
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
