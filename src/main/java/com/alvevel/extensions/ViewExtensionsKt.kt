/*
 * View, RecyclerView and badge helpers, plus a shared application context. The badge setters cap
 * the text at "20+". Click handling is debounced through RxBinding, and a layout callback runs
 * only once.
 */
@file:JvmName("ViewExtensionsKt")

package com.alvevel.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.caij.badge.BadgeTextView
import com.jakewharton.rxbinding2.view.RxView
import com.alvevel.MyApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Read when this file's class is first loaded, so MyApplication.get() must already return the
 * instance by then.
 */
val AppContext = MyApplication.get()

// The same application context under the names the callers use: appContext and getAppContext().
@get:JvmName("appContext")
val appContext: MyApplication get() = AppContext

/**
 * Without the two JVM renames, this function and the property getter would both compile to
 * getAppContext() and clash.
 */
@JvmName("appContextOf")
fun getAppContext(): MyApplication = AppContext

/**
 * attachToRoot is false, so the parent only supplies layout params and the caller adds the view.
 */
fun ViewGroup.inflate(resource: Int): View = LayoutInflater.from(context).inflate(resource, this, false)

fun BadgeTextView.setNumberBage(number: Int) {
    // Zero or negative counts hide the badge but keep its space; 21 shows "20+".
    if (number >= 1) {
        visibility = View.VISIBLE
        text = if (number > 20) "20+"
        else number.toString()
    } else {
        visibility = View.INVISIBLE
    }
}

fun BadgeTextView.setNumberAllowZero(number: Int) {
    visibility = View.VISIBLE
    text = if (number > 20) "20+"
    else number.toString()
}

/**
 * Removing index 0 until the count reaches zero clears every decoration, because the indices shift
 * after each removal.
 */
fun RecyclerView.removeItemDecorations() {
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}

fun View.setOnDebounceClickListenner(onClickListener: () -> Unit) {
    // debounce fires only after 400 ms with no further clicks, so a burst of taps gives one
    // delayed call. It emits off the main thread, hence observeOn.
    RxView.clicks(this)
            .debounce(400, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onClickListener()
            }
}

fun <T : View> T.doOnGlobalLayout(block: (T.() -> Unit)) {
    val observer = viewTreeObserver
    observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            block.invoke(this@doOnGlobalLayout)
            // Removes through the view's current observer, not the captured one, which may no
            // longer be alive; the block therefore runs on one layout pass only.
            this@doOnGlobalLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })

}

fun View.selfRemoveFromParent(): Unit? {
    // Returns null when the parent is not a ViewGroup or there is no parent.
    return (parent as? ViewGroup)?.removeView(this)
}
