/*
 * Full-screen dialog that lists News items in a RecyclerView through NewsDialogAdapter and routes
 * links tapped inside them. A Play Store details URL goes to the Play Store opener. Any other link
 * goes to UrlUtil.handleFreePage, and only if that declines is it opened as a
 * WebViewAlvevelFragment through the navigation manager. Every routed link also closes the dialog.
 * The done button closes it too, and first stores the current time in user preferences when the
 * checkbox is ticked.
 */
package com.alvevel.ui.screens.news.view

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.navigation.NavigationManager
import com.base.utils.UrlUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.notification.model.News
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

class NewsAlvevelDialog : Dialog, View.OnClickListener {

    var activity: Activity
    private var listsNewNotification: ArrayList<News> = ArrayList()

    private var navigationManager: NavigationManager? = null
    private lateinit var adapter: NewsDialogAdapter

    /**
     * Delegates to the one-argument constructor so the news_dialog style is applied, then keeps
     * the list and a navigation manager that may be null; the list is read only in onCreate.
     */
    constructor(activity: Activity, list: ArrayList<News>, navigationManager: NavigationManager?) : this(activity) {
        this.activity = activity
        this.navigationManager = navigationManager
        this.listsNewNotification = list
    }

    constructor(activity: Activity) : super(activity, R.style.news_dialog) {
        this.activity = activity
    }

    override fun onClick(v: View?) {
        // Only the done button is handled, and the time is stored only when the checkbox is
        // checked at the moment of the click.
        if (v === findViewById<View>(R.id.btnDone)) {
            if (findViewById<CheckBox>(R.id.checkboxNews).isChecked) {
                UserPrefs.get().setTimeUpdateNewsSetting(System.currentTimeMillis())
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_fragment_news)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val sdk = Build.VERSION.SDK_INT
        val scale = 1
        val screenSize = Utilities.getScreenSize(activity)
        val mWidth = screenSize[0]
        // With scale 1 the width is the first value from Utilities.getScreenSize, so 1080 stays
        // 1080, and it replaces the MATCH_PARENT width set above.
        val dialogWindowWidth = (mWidth * scale).toInt()
        if (null != window)
            window?.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        adapter = NewsDialogAdapter(object : CallBackNews {
            override fun addWebViewWithLlink(url: String) {
                if (url.contains("https://play.google.com/store/apps/details?id=") || url.contains("http://play.google.com/store/apps/details?id=")) {
                    Utilities.openGoogleplay(url, activity)
                } else {
                    if (!UrlUtil.handleFreePage(activity, url)) {
                        val fragment = WebViewAlvevelFragment.newInstance(url)
                        // With a null navigation manager nothing is shown, but the dialog is still
                        // dismissed below.
                        navigationManager?.showPage(fragment)
                    }
                }
                dismiss()
            }
        })
        findViewById<RecyclerView>(R.id.listNews).adapter = adapter
        findViewById<RecyclerView>(R.id.listNews).layoutManager = LinearLayoutManager(context)
        adapter.appendList(listsNewNotification)
        registerListener()
    }

    private fun registerListener() {
        (findViewById<View>(R.id.btnDone) as Button).setOnClickListener(this)
    }
}
