/*
 * Binds News items into rows that each show a title, a date, an optional banner image and a
 * collapsible WebView holding the item's HTML. The dialog fills the adapter through appendList.
 * Each row's WebView sends http and https links back through the CallBackNews given to the
 * constructor instead of navigating itself. The expanded rows are kept as a set of adapter
 * positions that binding and the row click handler share, so a recycled holder is redrawn in the
 * right state.
 */
package com.alvevel.ui.screens.news.view

import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.base.utils.ImageUtil
import com.base.views.AutofitTextView
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.notification.model.News

class NewsDialogAdapter(var callBackNews: CallBackNews) : RecyclerView.Adapter<NewsDialogAdapter.ViewHolder>() {
    private val listNews = ArrayList<News>()
    private val mContext = MyApplication.get()
    /**
     * Positions of expanded rows, keyed by position rather than by item; only
     * removeAllConverstation empties the set.
     */
    private val mDetailList = hashSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_dialog_news))
    }

    override fun getItemCount(): Int {
        return listNews.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fillData(listNews[position], position)
    }

    /**
     * The first call copies the input as it is, duplicates included. Later calls add only items
     * that the held list does not already contain by equals, so holding [A, B] and appending [B,
     * C] gives [A, B, C]. Every call rebinds all rows.
     */
    internal fun appendList(listConversationNew: ArrayList<News>) {
        if (listNews.isEmpty()) {
            listNews.addAll(listConversationNew)
        } else {
            val listAppen = listConversationNew.size
            for (i in 0 until listAppen) {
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
     * Clears the expanded positions along with the items so old positions do not expand rows of a
     * later list.
     */
    fun removeAllConverstation() {
        listNews.clear()
        mDetailList.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A null item leaves the row's views as they were after their previous bind.
         */
        fun fillData(news: News?, position: Int) {
            if (news != null) {
                // Null HTML becomes an empty byte array, and the bytes are base64 encoded because
                // loadData is called with the base64 encoding.
                val encoding = news.htmlContent?.toByteArray(java.nio.charset.Charset.defaultCharset()) ?: ByteArray(0)
                val base64 = Base64.encodeToString(encoding, Base64.DEFAULT)
                itemView.findViewById<WebView>(R.id.news_webview).settings.javaScriptCanOpenWindowsAutomatically = true
                itemView.findViewById<WebView>(R.id.news_webview).settings.builtInZoomControls = true
                itemView.findViewById<WebView>(R.id.news_webview).settings.displayZoomControls = false
                itemView.findViewById<WebView>(R.id.news_webview).webViewClient = object : WebViewClient() {
                    // Always returns true, so the WebView never loads a link itself; http and
                    // https links go to the callback and any other scheme is dropped.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        if (url != null) {
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                callBackNews.addWebViewWithLlink(url)
                            }
                        }
                        return true
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // When the WebView ends up on about:blank, the news HTML is loaded again
                        // so the row does not stay empty.
                        if (url == "about:blank") {
                            itemView.findViewById<WebView>(R.id.news_webview).loadData(base64, "text/html; charset=utf-8", "base64")
                        }
                    }
                }
                // show thumb banner
                if (news.banner != null && news.banner!!.isNotEmpty()) {
                    itemView.findViewById<ImageView>(R.id.news_banner).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.news_layout_title).visibility = View.VISIBLE
                    // A missing token becomes an empty string, so ImageRequest always gets a
                    // non-null value.
                    var token = UserPrefs.get().token
                    if (token == null) {
                        token = ""
                    }
                    val imageRequest = ImageRequest(token, 6, news.banner!!).toString()
                    ImageUtil.loadImageNews(mContext, imageRequest, itemView.findViewById<ImageView>(R.id.news_banner))
                } else {
                    itemView.findViewById<ImageView>(R.id.news_banner).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.news_layout_title).visibility = View.VISIBLE
                }
                itemView.findViewById<TextView>(R.id.news_title).text = news.title
                itemView.findViewById<AutofitTextView>(R.id.news_date).text = news.deadline
                // The HTML is reloaded on every bind, since a recycled holder may still show
                // another item's content.
                itemView.findViewById<WebView>(R.id.news_webview).loadData(base64, "text/html; charset=utf-8", "base64")
                // The expanded state comes from the position set rather than from the view,
                // because holders are reused across positions.
                if (mDetailList.contains(position)) {
                    itemView.findViewById<WebView>(R.id.news_webview).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.news_layout_title).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.newsDetail).text = mContext.getString(R.string.new_close_up)
                    itemView.findViewById<TextView>(R.id.newsDetail).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close, 0, 0, 0)
                } else {
                    itemView.findViewById<WebView>(R.id.news_webview).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.newsDetail).text = mContext.getString(R.string.new_detail)
                    itemView.findViewById<TextView>(R.id.newsDetail).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_detail_popup_new, 0, 0, 0)
                }

                // Toggles the row. Collapsing hides the WebView, sets the banner's visibility by
                // whether the item has one and removes the position; expanding shows the WebView
                // and adds the position. The position is captured at bind time, so tapping the row
                // bound at 2 twice leaves 2 out of the set.
                itemView.findViewById<LinearLayout>(R.id.llWrapperNews).setOnClickListener {
                    if (mDetailList.contains(position)) {
                        itemView.findViewById<WebView>(R.id.news_webview).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.newsDetail).text = mContext.getString(R.string.new_detail)
                        if (news.banner != null && news.banner!!.isNotEmpty()) {
                            itemView.findViewById<ImageView>(R.id.news_banner).visibility = View.VISIBLE
                            itemView.findViewById<LinearLayout>(R.id.news_layout_title).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<ImageView>(R.id.news_banner).visibility = View.GONE
                            itemView.findViewById<LinearLayout>(R.id.news_layout_title).visibility = View.VISIBLE
                        }
                        mDetailList.remove(position)
                        itemView.findViewById<TextView>(R.id.newsDetail).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_text_detail_popup_new, 0, 0, 0)
                    } else {
                        itemView.findViewById<WebView>(R.id.news_webview).visibility = View.VISIBLE
                        itemView.findViewById<LinearLayout>(R.id.news_layout_title).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.newsDetail).text = mContext.getString(R.string.new_close_up)
                        itemView.findViewById<TextView>(R.id.newsDetail).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close, 0, 0, 0)
                        mDetailList.add(position)
                    }
                }

            }
        }
    }
}
