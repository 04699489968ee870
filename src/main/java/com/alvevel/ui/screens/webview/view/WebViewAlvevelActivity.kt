/*
 * Hosts the web page screen. The companion starters launch it with a page type and a back-button
 * flag, and onCreate passes those extras to WebViewActivityPresenter, which puts the web view
 * fragment in place. The lateinit presenter is set only when the intent carries extras, so
 * getPresenter may be called only after onCreate has run with extras.
 */
package com.alvevel.ui.screens.webview.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.base.activities.BaseAppActivity
import com.alvevel.R
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.alvevel.ui.screens.webview.presenter.WebViewActivityPresenter

class WebViewAlvevelActivity : BaseAppActivity(), IWebViewActivityView {
    private lateinit var webViewActivityPresenter: WebViewActivityPresenter
    override val isBlockScreenRecord: Boolean
        get() = true

    companion object {
        /**
         * Launches with the fixed page type 13 and no URL extra, so the presenter reads a null
         * page URL.
         */
        fun startBuyPointWebView(activity: Activity, needChangeBackButton: Boolean = false) {
            val intent = Intent(activity, WebViewAlvevelActivity::class.java)
            intent.putExtra("page_type", 13)
            intent.putExtra("intent_need_change_back_button", needChangeBackButton)
            activity.startActivity(intent)
        }

        /**
         * Same extras as startBuyPointWebView but with the caller's page type. The keys must match
         * those read in WebViewActivityPresenter.getData.
         */
        fun startWebView(context: Context, pageType: Int, needChangeBackButton: Boolean = false) {
            val intent = Intent(context, WebViewAlvevelActivity::class.java)
            intent.putExtra("page_type", pageType)
            intent.putExtra("intent_need_change_back_button", needChangeBackButton)
            context.startActivity(intent)
        }
    }

    override fun getPresenter(): WebViewActivityPresenter {
        return webViewActivityPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val profileSettingBundle = intent.extras
        if (profileSettingBundle != null) {

            // The order matters: the view is attached and the extras stored before addWebView,
            // which reads them.
            webViewActivityPresenter = WebViewActivityPresenter(this)
            webViewActivityPresenter.initPassiveView(this)
            webViewActivityPresenter.getData(profileSettingBundle)
            webViewActivityPresenter.addWebView()

        }
    }

    /**
     * Clears the whole task, starts the first screen as its new root and finishes this activity,
     * so Back cannot return here.
     */
    fun backToFirstScreen() {
        val intent = Intent(this, FirstScreenAlvevelActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        this@WebViewAlvevelActivity.finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key finishes the activity at once. It is consumed here, so it does not step
        // back through web history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
