package com.alvevel.ui.screens.notification.adapter

/**
 * NewsAlvevelFragment implements this to open a tapped news link in the Play Store or in a web view.
 */
interface callBackNews {
    fun addWebViewWithLlink(url:String)
}
