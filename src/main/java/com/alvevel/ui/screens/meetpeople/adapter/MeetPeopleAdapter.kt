package com.alvevel.ui.screens.meetpeople.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.ImageUtil
import com.base.utils.RegionUtil
import com.alvevel.R
import com.alvevel.extensions.setNumberBage
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import android.view.View
import kotlinx.android.synthetic.main.item_grid_meetpeople.view.*

class MeetPeopleAdapter(
    var useLargeItem: Boolean = true,
    private val onItemClick: (position: Int, item: MeetPeople) -> Unit,
    private val onChatClick: (item: MeetPeople) -> Unit,
    private val onVoiceCallClick: (uid: String) -> Unit,
    private val onVideoCallClick: (uid: String) -> Unit,
    private val onChangeStatusSwipeRefreshLayout: (isRefreshable: Boolean) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val currentList = mutableListOf<MeetPeople>()
    var duplicateCount = 0
        private set

    // Replaces the list exactly as given, with no de-duplication, and leaves duplicateCount at its
    // old value. None of these mutators notify the adapter, so callers must.
    fun submitData(items: List<MeetPeople>) {
        currentList.clear()
        currentList.addAll(items)
    }

    fun updateData(items: List<MeetPeople>) {
        // Because the list is cleared first, duplicateCount ends at 0, and repeats within items
        // are still collapsed.
        currentList.clear()
        addData(items)
    }

    fun addData(items: List<MeetPeople>) {
        // Counts incoming items already in the list (by equals) and replaces the previous count
        // instead of adding to it. With list [A, B] and items [B, C, C], duplicateCount becomes 1
        // and only C is appended, once, because subtract also collapses repeats and keeps the
        // incoming order.
        duplicateCount = currentList.intersect(items.toSet()).size
        currentList.addAll(items.subtract(currentList.toSet()))
    }

    // Returns a copy, so callers cannot change the adapter's list through it.
    fun getItems(): List<MeetPeople> = currentList.toList()

    override fun getItemCount() = currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View types are resource ids; any type other than the large one gets the small holder.
        return when (viewType) {
            R.id.view_type_meet_people_large -> {
                val view = inflater.inflate(R.layout.item_grid_recommend_meetpeople, parent, false)
                LargeItemViewHolder(view, onItemClick, onChatClick, onVoiceCallClick, onVideoCallClick, onChangeStatusSwipeRefreshLayout)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_grid_meetpeople, parent, false)
                SmallItemViewHolder(view, onItemClick, onChatClick, onVoiceCallClick, onVideoCallClick, onChangeStatusSwipeRefreshLayout)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is LargeItemViewHolder -> holder.fillData(currentList[position])
        is SmallItemViewHolder -> holder.fillData(currentList[position])
        else -> {}
    }

    // Every item currently uses the small layout.
    override fun getItemViewType(position: Int) = R.id.view_type_meet_people_small

    class LargeItemViewHolder(
        itemView: View,
        private val onItemClick: (position: Int, item: MeetPeople) -> Unit,
        private val onChatClick: (item: MeetPeople) -> Unit,
        private val onVoiceCallClick: (uid: String) -> Unit,
        private val onVideoCallClick: (uid: String) -> Unit,
        private val onChangeStatusSwipeRefreshLayout: (isRefreshable: Boolean) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {

        fun fillData(meetPeople: MeetPeople) = with(itemView) {
            // A touch dispatched through dtclContainer asks for pull-to-refresh to be enabled
            // again.
            dtclContainer.onDispatchTouchEvent = {
                onChangeStatusSwipeRefreshLayout.invoke(true)
            }
            setOnClickListener {
                // The position is read when the click happens, not at bind time, so it follows
                // moves; it is RecyclerView.NO_POSITION if the item was removed before the next
                // layout.
                onItemClick.invoke(bindingAdapterPosition, meetPeople)
            }
            // Listeners are reset on every bind because holders are recycled. A waiting video call
            // takes precedence over a waiting voice call, and opening the chat is the fallback.
            when (meetPeople.isVideoCallWaiting) {
                true -> {
                    ivStatus.setImageResource(R.drawable.ic_ready_to_video_call)
                    ivStatus.setOnClickListener { onVideoCallClick.invoke(meetPeople.userId) }
                }
                else -> when (meetPeople.isVoiceCallWaiting) {
                    true -> {
                        ivStatus.setImageResource(R.drawable.ic_ready_to_voice_call)
                        ivStatus.setOnClickListener { onVoiceCallClick.invoke(meetPeople.userId) }
                    }
                    else -> {
                        ivStatus.setImageResource(R.drawable.ic_ready_to_inbox)
                        ivStatus.setOnClickListener { onChatClick.invoke(meetPeople) }
                    }
                }
            }

            val imageRequest =
                ImageRequest(UserPrefs.get().token.orEmpty(), 1, meetPeople.avataId)
            context?.let {
                ImageUtil.loadAvatarImage(
                    context,
                    imageRequest.toString(),
                    meetPeople.gender,
                    ivAvatar
                )
            }
            tvUserName.text = meetPeople.userName
            tvRegion.text = RegionUtil().getRegionName(meetPeople.region)
            val unreadMessage = meetPeople.unreadNum
            btvUnreadNumber.setNumberBage(unreadMessage)
        }
    }

    class SmallItemViewHolder(
        itemView: View,
        private val onItemClick: (position: Int, item: MeetPeople) -> Unit,
        private val onChatClick: (item: MeetPeople) -> Unit,
        private val onVoiceCallClick: (uid: String) -> Unit,
        private val onVideoCallClick: (uid: String) -> Unit,
        private val onChangeStatusSwipeRefreshLayout: (isRefreshable: Boolean) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Same bindings as LargeItemViewHolder.fillData; only the inflated layout differs.
         */
        fun fillData(meetPeople: MeetPeople) = with(itemView) {
            dtclContainer.onDispatchTouchEvent = {
                onChangeStatusSwipeRefreshLayout.invoke(true)
            }
            setOnClickListener {
                onItemClick.invoke(bindingAdapterPosition, meetPeople)
            }

            when (meetPeople.isVideoCallWaiting) {
                true -> {
                    ivStatus.setImageResource(R.drawable.ic_ready_to_video_call)
                    ivStatus.setOnClickListener { onVideoCallClick.invoke(meetPeople.userId) }
                }
                else -> when (meetPeople.isVoiceCallWaiting) {
                    true -> {
                        ivStatus.setImageResource(R.drawable.ic_ready_to_voice_call)
                        ivStatus.setOnClickListener { onVoiceCallClick.invoke(meetPeople.userId) }
                    }
                    else -> {
                        ivStatus.setImageResource(R.drawable.ic_ready_to_inbox)
                        ivStatus.setOnClickListener { onChatClick.invoke(meetPeople) }
                    }
                }
            }

            val imageRequest =
                ImageRequest(UserPrefs.get().token.orEmpty(), 1, meetPeople.avataId)
            context?.let {
                ImageUtil.loadAvatarImage(
                    context,
                    imageRequest.toString(),
                    meetPeople.gender,
                    ivAvatar
                )
            }
            tvUserName.text = meetPeople.userName
            tvRegion.text = RegionUtil().getRegionName(meetPeople.region)
            val unreadMessage = meetPeople.unreadNum
            btvUnreadNumber.setNumberBage(unreadMessage)
        }
    }
}
