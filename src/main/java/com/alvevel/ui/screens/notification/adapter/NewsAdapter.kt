/*
 * Shows a scrolling list of news items, each with an optional banner image, a title, a date and an
 * HTML body in an embedded web view that expands or collapses when the row is tapped. Items arrive
 * only through appendList, which merges new items and redraws every row, while
 * removeAllConverstation empties both the items and the set of expanded rows. Expanded state is
 * kept in mDetailList as adapter positions, not as items; every ViewHolder shares it and reapplies
 * it on each bind. Links tapped inside a news body are passed to callBackNews instead of being
 * opened in the row.
 */
package com.alvevel.ui.screens.notification.adapter

import android.content.Context
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.ImageUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.notification.model.News
import kotlinx.android.synthetic.main.item_news.view.*
import java.nio.charset.Charset

/**
 * callBackNews receives every http or https link tapped inside a news body.
 */
class NewsAdapter(var callBackNews: callBackNews) :
    RecyclerView.Adapter<NewsAdapter.ViewHolder>() {
    private val listNews = ArrayList<News>()
    private val mContext: Context = MyApplication.get()
    /**
     * Positions of rows whose body is currently expanded; the row click listener adds and removes
     * entries, and each bind reads them so a recycled view shows the right state.
     */
    private val mDetailList: MutableSet<Int> = HashSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.item_news))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fillData(listNews[position], position)
    }

    override fun getItemCount(): Int =
        listNews.size


    /**
     * An empty list takes the whole batch; otherwise only items not already present (by News
     * equality) are appended, in order, so existing [A, B] plus incoming [B, C] gives [A, B, C].
     */
    internal fun appendList(listConversationNew: ArrayList<News>) {
        if (listNews.isEmpty()) {
            listNews.addAll(listConversationNew)
        } else {
            for (i in 0 until listConversationNew.size) {
                if (!listNews.contains(listConversationNew[i])) {
                    listNews.add(listConversationNew[i])
                }
            }
        }
        notifyDataSetChanged()
    }

    fun getCountFromAdapter(): Int {
        return listNews.size
    }

    fun getItemFromAdapter(position: Int): News {
        return listNews[position]
    }

    /**
     * Expanded positions are cleared too, otherwise rows of a new list would open at the old
     * indexes.
     */
    fun removeAllConverstation() {
        listNews.clear()
        mDetailList?.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * A null news leaves the views as they were last bound.
         */
        fun fillData(news: News?, position: Int) {
            news?.let {
                // Missing content becomes an empty body; the bytes are Base64-encoded so loadData
                // with "base64" takes the HTML without escaping characters such as '#' or '%'.
                val encodedData = news.htmlContent.orEmpty().toByteArray(charset = Charset.defaultCharset())
                val baseStringNews = Base64.encodeToString(encodedData, Base64.DEFAULT)
                itemView.news_banner.clipToOutline = true
                itemView.news_webview.apply {
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.builtInZoomControls = true
                    settings.displayZoomControls = false
                }
                // Web links are handed to the callback; the item's web view never navigates away
                itemView.news_webview.webViewClient =
                    object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            url: String?
                        ): Boolean {
                            // Both branches return true, so the web view loads no link itself;
                            // only http and https links reach the callback and every other scheme
                            // is dropped.
                            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                callBackNews.addWebViewWithLlink(url)
                                return true
                            }
                            return true
                        }

                        // Restore the news content if the view ended up on a blank page
                        override fun onPageFinished(webView: WebView?, url: String?) {
                            super.onPageFinished(webView, url)
                            if (url.equals("about:blank")) {
                                itemView.news_webview.loadData(
                                    baseStringNews,
                                    "text/html; charset=utf-8",
                                    "base64"
                                )
                            }
                        }
                    }
                // The title is shown in both branches; only the banner's visibility depends on
                // whether a banner path exists.
                if (news.banner.isNullOrEmpty()) {
                    itemView.news_banner.visibility = View.GONE
                    itemView.news_layout_title.visibility = View.VISIBLE
                } else {
                    itemView.news_banner.visibility = View.VISIBLE
                    itemView.news_layout_title.visibility = View.VISIBLE
                    // The image address is the string form of an ImageRequest built from the saved
                    // user token and the banner path; the banner is non-empty here, so the !!
                    // cannot fail.
                    val token = UserPrefs.get().token
                    val imageRequest = ImageRequest(token ?: "", 6, news.banner!!)
                    val urlImageBuilder = imageRequest.toString()
                    ImageUtil.loadImageNews(
                        mContext,
                        urlImageBuilder,
                        itemView.news_banner
                    )
                }
                itemView.news_title.text = news.title
                itemView.news_date.text = news.deadline
                // The body is loaded on every bind, even while collapsed, so expanding a row only
                // changes visibility and does not reload.
                itemView.news_webview.loadData(
                    baseStringNews,
                    "text/html; charset=utf-8",
                    "base64"
                )
                // A recycled holder keeps the previous item's visibility and label, so both
                // branches set the web view, label text and icon explicitly.
                if (mDetailList?.contains(position) == true) {
                    itemView.news_webview.visibility = View.VISIBLE
                    itemView.news_layout_title.visibility = View.VISIBLE
                    itemView.newsDetail.text = mContext?.getString(R.string.new_close_up)
                    itemView.newsDetail.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_close,
                        0,
                        0,
                        0
                    )
                } else {
                    itemView.news_webview.visibility = View.GONE
                    itemView.newsDetail.text = mContext?.getString(R.string.new_detail)
                    itemView.newsDetail.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_text_detail_popup_new,
                        0,
                        0,
                        0
                    )
                }
                // Each tap toggles the row: it either collapses it and removes the position, or
                // expands it and adds the position, changing only this row's views without
                // notifying the adapter.
                itemView.llWrapperNews.setOnClickListener {
                    if (mDetailList?.contains(position) == true) {
                        itemView.news_webview.visibility = View.GONE
                        itemView.newsDetail.text =
                            mContext?.getString(R.string.new_detail)
                        if (news.banner.isNullOrEmpty()) {
                            itemView.news_banner.visibility = View.GONE
                            itemView.news_layout_title.visibility = View.VISIBLE
                        } else {
                            itemView.news_banner.visibility = View.VISIBLE
                            itemView.news_layout_title.visibility = View.VISIBLE
                        }
                        // The entry removed is the position captured when this row was bound.
                        mDetailList?.remove(position)
                        itemView.newsDetail.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_text_detail_popup_new,
                            0,
                            0,
                            0
                        )
                    } else {
                        itemView.news_webview.visibility = View.VISIBLE
                        itemView.news_layout_title.visibility = View.VISIBLE
                        itemView.newsDetail.text = mContext?.getString(R.string.new_close_up)
                        itemView.newsDetail.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_close,
                            0,
                            0,
                            0
                        )

                        mDetailList?.add(position)
                    }
                }
            }
        }
    }
}
