/*
 * Backs a RecyclerView of found people, where albumList holds MeetPeople rows plus null entries
 * that stand for a trailing loading row. Callers page in results through appendList, which skips
 * people already present and reports whether a whole page was duplicates. They wrap each fetch
 * with viewLoading and hiddenLoading to show and drop the spinner row. getItemViewType maps null
 * to the loading type, so creation and binding pick either a person row filled by fillData or an
 * animated LoadingView. Row taps and chat-icon taps go out through the two constructor callbacks.
 */
package com.alvevel.ui.screens.meetpeople.adapter

import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.base.utils.RegionUtil
import com.caij.badge.BadgeTextView
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.setNumberBage
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.meetpeople.LoadingView
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople

class MeetPeopleSearchAdapter(
    val onItemClick: (position: Int) -> Unit,
    val onChatClick: (item: MeetPeople) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Number of incoming people skipped by the latest appendList call because they were already in
     * the list; reset to 0 at the start of every call.
     */
    var countDuplicate = 0

    /**
     * Passed to DateUtil.getTimeUser each time a row's last-login text is bound.
     */
    var isFromSearchByName = false

    /**
     * A null entry marks the loading row rather than a person.
     */
    var albumList: ArrayList<MeetPeople?> = ArrayList()

    companion object {
        const val LOADING_ITEM = 1
        const val NORMAL_ITEM = 0
    }

    /**
     * Index where viewLoading last put its placeholder, or -1 before any call.
     */
    var positionToViewLoading = -1
    /**
     * Appends the placeholder at the end, e.g. with 10 people it goes at index 10, and notifies
     * only that insertion.
     */
    fun viewLoading() {
        positionToViewLoading = albumList.size
        albumList.add(null)
        notifyItemInserted(positionToViewLoading)
    }

    fun hiddenLoading() {
        // Removes only if the saved index is at least 2, still inside the list and still holds
        // null, so a placeholder added to a list of fewer than two people stays.
        if (positionToViewLoading in 2 until albumList.size && albumList[positionToViewLoading] == null) {
            albumList.removeAt(positionToViewLoading)
            notifyItemRemoved(positionToViewLoading)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NORMAL_ITEM) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_list_meetpeople, parent, false)
            MyViewHolderList(itemView)
        } else {
            LoadingViewHolder(LoadingView(parent.context))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Null entries get LOADING_ITEM, which makes onCreateViewHolder build a LoadingViewHolder
        // for that position.
        return if (albumList[position] != null) NORMAL_ITEM else LOADING_ITEM
    }

    internal fun getListPeoples(): ArrayList<MeetPeople> {
        // Returns a new list without the null placeholders, so later changes to albumList do not
        // show up in it.
        return ArrayList(albumList.filterNotNull())
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is MyViewHolderList) {
            // The listener is set again on every bind and captures the position given to this
            // bind.
            holder.itemView.findViewById<RelativeLayout>(R.id.llListItemMeetPeople)
                .setOnClickListener { onItemClick(position) }

            val item = albumList[position]
            if (item != null) {
                holder.fillData(item)
            }
        } else if (holder is LoadingViewHolder) {
            holder.starAnimation()
        }
    }

    internal fun clearAllData() {
        albumList.clear()
        notifyDataSetChanged()
    }

    /**
     * Return: TRUE if duplicated all item else False
     */
    internal fun appendList(peoples: ArrayList<MeetPeople>): Boolean {
        // Empty input returns false without notifying. A first page is added whole without a
        // duplicate check. Otherwise each person is matched with contains, which uses equals. For
        // example, with A and B shown, [B, C] adds C, sets countDuplicate to 1 and returns false,
        // while [A, B] adds nothing, sets it to 2 and returns true.
        countDuplicate = 0
        if (peoples.size == 0) {
            return false
        }
        return if (albumList.isEmpty()) {
            albumList.addAll(peoples)
            false
        } else {
            var isAllDuplicated = true
            for (item in peoples) {
                if (!albumList.contains(item)) {
                    albumList.add(item)
                    isAllDuplicated = false
                    continue
                }
                countDuplicate++
            }
            isAllDuplicated
        }.also {
            // Runs for both non-empty branches and redraws the whole list, even when nothing was
            // added.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return albumList.size
    }

    inner class MyViewHolderList(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looks each view up by id on every bind and sets every field, so a recycled row keeps
         * nothing from its previous person.
         */
        fun fillData(meetPeople: MeetPeople) {
            if (!TextUtils.isEmpty(meetPeople.about)) {
                itemView.findViewById<TextView>(R.id.item_list_connection_common_txt_status).text =
                    meetPeople.about
                itemView.findViewById<TextView>(R.id.item_list_connection_common_txt_status).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.item_list_connection_common_txt_status).visibility =
                    View.GONE
            }

            itemView.findViewById<TextView>(R.id.item_list_connection_common_txt_name).text =
                meetPeople.userName
            itemView.findViewById<ImageView>(R.id.item_list_connection_common_contact).visibility =
                if (meetPeople.isContacted) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.item_list_connection_common_contact).setOnClickListener {
                onChatClick(meetPeople)
            }

            // A waiting video call takes precedence over a waiting voice call, and the inbox icon
            // is used when neither flag is set.
            if (meetPeople.isVideoCallWaiting) {
                itemView.findViewById<ImageView>(R.id.item_list_connection_common_img_status)
                    .setImageResource(R.drawable.ic_ready_to_video_call)
            } else if (meetPeople.isVoiceCallWaiting) {
                itemView.findViewById<ImageView>(R.id.item_list_connection_common_img_status)
                    .setImageResource(R.drawable.ic_ready_to_voice_call)
            } else {
                itemView.findViewById<ImageView>(R.id.item_list_connection_common_img_status)
                    .setImageResource(R.drawable.ic_ready_to_inbox)
            }

            itemView.findViewById<TextView>(R.id.item_list_connection_common_txt_location).text =
                RegionUtil().getRegionName(meetPeople.region)
            itemView.findViewById<TextView>(R.id.item_list_connection_common_txt_time).text =
                DateUtil.getTimeUser(
                    itemView.context,
                    meetPeople.lastLogin,
                    isFromSearchByName
                )
            itemView.findViewById<BadgeTextView>(R.id.item_list_connection_common_txt_notification)
                .setNumberBage(meetPeople.unreadNum)
            // The avatar address is built from the stored user token and avataId, and gender is
            // passed along with it to the image loader.
            ImageUtil.loadCircleAvatarImage(
                itemView.context,
                Uri.parse(
                    CircleImageRequest(
                        UserPrefs.get().token,
                        meetPeople.avataId
                    ).toURL()
                ),
                meetPeople.gender,
                itemView.findViewById(R.id.item_list_connection_common_img_avatar)
            )
        }
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder wraps only a LoadingView in this holder.
         */
        fun starAnimation() {
            (itemView as LoadingView).loadAnimation()
        }
    }
}
