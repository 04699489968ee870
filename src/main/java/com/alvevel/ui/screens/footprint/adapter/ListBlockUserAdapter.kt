/*
 * Shows users in a list, each with a button to block or unblock them, and keeps the rows in its
 * own list. A tap on a button saves that row's position and passes the item to one of two
 * callbacks, chosen by its is_blocked flag. The caller then reports the result through
 * addStatusUserBlock. That method changes the flag on the saved row and redraws the list.
 */
package com.alvevel.ui.screens.footprint.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.footprint.model.response.BlockedUserItem

import de.hdodenhof.circleimageview.CircleImageView

class ListBlockUserAdapter(
    var mContext: Context?,
    val onAddBlockUser: (user: BlockedUserItem, position: Int) -> Unit,
    val onRemoveBlockUser: (user: BlockedUserItem, position: Int) -> Unit
) :
    RecyclerView.Adapter<ListBlockUserAdapter.MyViewHolderList>() {

    /**
     * Backing rows, owned by the adapter; callers change them only through appendList and
     * removeAllConverstation.
     */
    private val listConversation = ArrayList<BlockedUserItem>()

    // Position of the item whose block action is pending, or -1 if none
    private var currentFocus = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolderList {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.item_list_block_user, parent, false)
        return MyViewHolderList(itemView)
    }

    /**
     * Each bind refreshes the label and avatar and replaces the button's listener, so a recycled
     * view never keeps an earlier row's action.
     */
    override fun onBindViewHolder(holder: MyViewHolderList, position: Int) {
        val item = listConversation[position]
        holder.fillData(item)
        holder.itemView.findViewById<Button>(R.id.btnAction).setOnClickListener {
            currentFocus = position
            // The flag is read at tap time: a blocked row calls onRemoveBlockUser, an unblocked
            // row calls onAddBlockUser.
            if (listConversation[position].is_blocked) {
                onRemoveBlockUser(listConversation[position], position)
            } else {
                onAddBlockUser(listConversation[position], position)
            }
        }
    }

    /**
     * Adds the new rows at the end without checking for duplicates, then redraws every row.
     */
    internal fun appendList(listConversationNew: ArrayList<BlockedUserItem>) {
        listConversation.addAll(listConversationNew)
        notifyDataSetChanged()
    }

    /**
     * Gives the same count as getItemCount.
     */
    val timSpan: Int?
        get() = listConversation.size


    override fun getItemCount(): Int {
        return listConversation.size
    }


    /**
     * Example: after a tap on row 3, addStatusUserBlock(true) marks row 3 as blocked, and its
     * button then reads unblock.
     */
    fun addStatusUserBlock(isAddBlock: Boolean) {
        val position = currentFocus
        if (position != -1) {
            listConversation[position].is_blocked = isAddBlock
            notifyDataSetChanged()

        }
        // Reset in every case, so a second call without a new tap changes nothing.
        currentFocus = -1
    }

    fun getCountFromAdapter(): Int {
        return listConversation.size
    }

    fun removeAllConverstation() {
        listConversation.clear()
        notifyDataSetChanged()
    }

    inner class MyViewHolderList(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun fillData(item: BlockedUserItem) {
            if (item.is_blocked) {
                itemView.findViewById<Button>(R.id.btnAction).setText(R.string.unblock)
            }
            else {
                itemView.findViewById<Button>(R.id.btnAction).setText(R.string.block)
            }
            itemView.findViewById<TextView>(R.id.tv_user_name).text = item.user_name
            // With an avatar id, the image request combines the stored token and that id, and no
            // load starts without a context; with no id, the default drawable is shown.
            if (item.ava_id != null) {
                val httpUrl = CircleImageRequest(
                    UserPrefs.get().token,
                    item.ava_id!!
                )
                if (mContext != null) {
                    ImageUtil.loadCircleAvatarImage(
                        mContext!!,
                        httpUrl.toURL(),
                        item.gender,
                        itemView.findViewById(R.id.ivAvatar)
                    )
                }
            } else {
                itemView.findViewById<CircleImageView>(R.id.ivAvatar)
                    .setImageResource(R.drawable.ic_chat_item_avatar_default)
            }
        }
    }
}
