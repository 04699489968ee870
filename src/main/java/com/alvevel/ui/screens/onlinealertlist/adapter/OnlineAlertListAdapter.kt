/*
 * Backs a RecyclerView of online-alert rows. appendList merges fetched items into the adapter's
 * own list, and onBindViewHolder wires row and button taps to the constructor callbacks. The inner
 * ViewHolder shows the name and a circular avatar whose URL is built from the stored user token
 * and the item's avatar id. removeAllConversation empties the list, so the next appendList takes
 * every item as given.
 */
package com.alvevel.ui.screens.onlinealertlist.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.onlinealertlist.model.OnlineAlertListItem
import de.hdodenhof.circleimageview.CircleImageView

class OnlineAlertListAdapter(
    var mContext: Context,
    var onItemClick: ((userId: String) -> Unit),
    var onButtonChangeSettingClick: ((userId: String, userName: String) -> Unit)
) : RecyclerView.Adapter<OnlineAlertListAdapter.ViewHolder>() {

    /**
     * Holds rows in arrival order; only appendList and removeAllConversation change it.
     */
    private var mListOnlineAlert: ArrayList<OnlineAlertListItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = parent.inflate(R.layout.item_online_alert_list)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mListOnlineAlert.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listeners index the list by the bound position when tapped, so they report whichever
        // item sits at that position at click time.
        holder.itemView.setOnClickListener {
            onItemClick.invoke(mListOnlineAlert[position].userId)
        }

        holder.itemView.findViewById<Button>(R.id.btn_change_online_alert_setting)
            .setOnClickListener {
                onButtonChangeSettingClick.invoke(
                    mListOnlineAlert[position].userId,
                    mListOnlineAlert[position].userName
                )
            }

        holder.fillData(mListOnlineAlert[position], position)
    }

    inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        fun fillData(onlineAlertListItem: OnlineAlertListItem?, position: Int) {
            onlineAlertListItem?.let { item ->
                itemView.findViewById<TextView>(R.id.txt_user_name).text = item.userName

                ImageUtil.loadCircleAvatarImage(
                    itemView.context,
                    CircleImageRequest(UserPrefs.get().token, item.avatarId).toURL(),
                    imageView = itemView.findViewById<CircleImageView>(R.id.ivAvatar)
                )
            }
        }
    }

    /**
     * When the list is empty, every incoming item is added as is, even repeats within the batch;
     * otherwise an item is added only if no row shares its userId. Example: with ids a and b
     * listed, appending b, c, c adds only the first c.
     */
    internal fun appendList(onlineAlertListItem: ArrayList<OnlineAlertListItem>) {
        if (mListOnlineAlert.isEmpty()) mListOnlineAlert.addAll(
            onlineAlertListItem
        )
        else {
            for (item in onlineAlertListItem) {
                // An item counts as present when a row with the same user id is already listed.
                if (mListOnlineAlert.none {
                        it.userId == item.userId
                    }
                ) mListOnlineAlert.add(item)
            }
        }
        notifyDataSetChanged()
    }

    fun removeAllConversation() {
        mListOnlineAlert.clear()
        notifyDataSetChanged()
    }

}
