/*
 * Sets up process-wide state when the application starts: it stores itself as the singleton
 * returned by get(), builds the Retrofit-backed Api, initializes Adjust and registers for
 * lifecycle events. ON_START and ON_STOP from ProcessLifecycleOwner flip the shared
 * isAppInBackground flag, which isAppConsideredInBackground combines with the SDK level. A
 * PublishSubject works as an in-process event bus: postEvent emits into it, and eventObservable
 * exposes a read-only stream.
 */
package com.alvevel

import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.base.api.Api
import com.alvevel.adjust.AdjustLifecycleCallbacks
import com.alvevel.adjust.AdjustSdk
import com.alvevel.api.RetrofitApi
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket
import com.alvevel.ui.screens.buypoint.presenter.manager.BillingManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.GlobalScope

class MyApplication : MultiDexApplication(), LifecycleObserver {

    lateinit var api: Api
        private set

    private val _eventPublisher = PublishSubject.create<Any>()
    val cachedPointPackages: MutableList<PointActionPacket> = mutableListOf()

    val billingManager: BillingManager
        get() = BillingManager.getInstance(this, GlobalScope)

    /**
     * hide() stops callers from casting back to the subject, so postEvent remains the only way to
     * emit; a subscriber receives only events posted after it subscribes.
     */
    val eventObservable: Observable<Any>
        get() = _eventPublisher.hide()

    fun postEvent(event: Any) {
        _eventPublisher.onNext(event)
    }

    override fun onCreate() {
        super.onCreate()
        myApplicationInstance = this
        api = RetrofitApi()
        AdjustSdk.initializeSDK(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Log.d("MyApp", "App in background")
        isAppInBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Log.d("MyApp", "App in foreground")
        isAppInBackground = false
    }

    companion object {
        private lateinit var myApplicationInstance: MyApplication
        fun get(): MyApplication {
            return myApplicationInstance
        }

        var isAppInBackground: Boolean = true

        fun isAppConsideredInBackground(): Boolean {
            // True only when the flag says background and the device runs API 29 or newer; on API
            // 28 or lower it always returns false.
            return isAppInBackground && Build.VERSION.SDK_INT > 28
        }
    }
}
