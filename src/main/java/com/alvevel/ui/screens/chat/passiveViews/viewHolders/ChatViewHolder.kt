/*
 * Base RecyclerView holder for chat rows. Each subclass fills its own views from a ChatMessage in
 * fillData.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.ui.screens.chat.models.ChatMessage

abstract class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun fillData(chatMessage: ChatMessage)
}
