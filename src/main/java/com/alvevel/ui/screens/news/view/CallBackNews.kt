/*
 * Callback a news row uses to pass a tapped http or https link to its host.
 */
package com.alvevel.ui.screens.news.view

interface CallBackNews {
    fun addWebViewWithLlink(url : String)
}
