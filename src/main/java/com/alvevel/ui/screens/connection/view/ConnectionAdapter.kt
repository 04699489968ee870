/*
 * Shows connection rows in a RecyclerView: avatar, name, an optional checkout time, time elapsed
 * since last login, and voice and video call icons. Rows build up through updateList, which
 * appends only entries not already held, and clearList empties them. updateStatusCall changes the
 * call flags of one entry in place and redraws. Row clicks report the userId; call clicks also
 * report a flag that is true only when that user is not in a call and that call kind is waiting.
 * Icon state comes from inCall, a review preference, and either mutual favorite or the waiting
 * flags.
 */
package com.alvevel.ui.screens.connection.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.base.utils.Utilities
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.connection.model.response.PeopleConnection
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * type is read at bind time: 0 shows the checkout time, any other value hides it, so a change only
 * takes effect once rows are rebound.
 */
class ConnectionAdapter constructor(
    private var mContext: Context,
    private var onItemClick: (id: String) -> Unit,
    private var onVoiceClick: (String, Boolean) -> Unit,
    private var onVideoClick: (String, Boolean) -> Unit,
    var type: Int
) : RecyclerView.Adapter<ConnectionAdapter.ViewHolder>() {

    /**
     * The adapter owns this list; callers never replace it, they only append to it, clear it or
     * change its entries.
     */
    private var list: ArrayList<PeopleConnection> = ArrayList()
    /**
     * Parses lastLogin as a 14-digit year-to-second stamp with no separators.
     */
    private val mDateFormat: SimpleDateFormat = SimpleDateFormat(
        "yyyyMMddHHmmss",
        Locale.US
    )

    init {
        // The stamp is read as GMT, so the parsed instant is correct before fillData places it in
        // a default-zone Calendar.
        mDateFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_list_connection))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Listeners are set again on every bind, so a recycled holder reports the row it now
        // shows.
        holder.itemView.setOnClickListener {
            onItemClick.invoke(list[position].userId)
        }

        holder.itemView.findViewById<ImageView>(R.id.ivVoiceCall).setOnClickListener {
            // Example: inCall false with voiceCallWaiting true gives true; inCall true gives false
            // whatever the waiting flag is.
            onVoiceClick.invoke(list[position].userId, !list[position].inCall && list[position].voiceCallWaiting)
        }
        holder.itemView.findViewById<ImageView>(R.id.ivVideoCall).setOnClickListener {
            onVideoClick.invoke(list[position].userId, !list[position].inCall && list[position].videoCallWaiting)
        }

        holder.fillData(list[position])
    }

    fun clearList() {
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * contains relies on PeopleConnection equality, so an item equal to one already held is
     * skipped and order is kept. The whole set is redrawn even when data is empty.
     */
    fun updateList(data: ArrayList<PeopleConnection>) {
        for (item in data) {
            if (!list.contains(item)) {
                list.add(item)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only the first entry with this userId is changed; with no match nothing is changed and
     * nothing is redrawn.
     */
    fun updateStatusCall(userId: String, inCall: Boolean, voiceCallWaiting: Boolean, videoWaiting: Boolean) {
        for (item in list) {
            if (userId == item.userId) {
                item.inCall = inCall
                item.voiceCallWaiting = voiceCallWaiting
                item.videoCallWaiting = videoWaiting
                notifyDataSetChanged()
                break
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun fillData(peopleConnection: PeopleConnection) {
            ImageUtil.loadCircleAvatarImage(
                mContext,
                CircleImageRequest(UserPrefs.get().token, peopleConnection.avatarId).toURL(),
                imageView = itemView.findViewById<CircleImageView>(R.id.ivAvatar)
            )
            itemView.findViewById<TextView>(R.id.tvUserName).text = peopleConnection.userName
            val currentCalendar = Calendar.getInstance()
            // SimpleDateFormat.parse throws ParseException if lastLogin does not match the
            // pattern.
            val lastLogin = mDateFormat.parse(peopleConnection.lastLogin)
            val calendarSend = Calendar.getInstance(TimeZone.getDefault())
            calendarSend.time = lastLogin
            if (type == 0) {
                itemView.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvTime).text =
                    Utilities.convertGMTtoLocale(
                        peopleConnection.checkOutTime,
                        DateUtil.DATE_FORMAT_SERVER,
                        DateUtil.DATE_JP_FORMAT
                    )
            } else {
                itemView.findViewById<TextView>(R.id.tvTime).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tvDuration).text =
                DateUtil.getDifference(mContext, calendarSend, currentCalendar)
            // inCall wins over everything else: both icons are shown inactive.
            if (peopleConnection.inCall) {
                itemView.findViewById<ImageView>(R.id.ivVoiceCall)
                    .setImageResource(R.drawable.ic_voice_call_deactive)
                itemView.findViewById<ImageView>(R.id.ivVideoCall)
                    .setImageResource(R.drawable.ic_video_call_deactive)
            } else {
                // When this review preference holds, both icons follow mutual favorite together;
                // otherwise each icon follows its own waiting flag.
                if (ReviewPrefs.get().isAlvevelPassReview()) {
                    if (peopleConnection.isFavoriteTogether) {
                        itemView.findViewById<ImageView>(R.id.ivVoiceCall)
                            .setImageResource(R.drawable.ic_voice_call_active)
                        itemView.findViewById<ImageView>(R.id.ivVideoCall)
                            .setImageResource(R.drawable.ic_video_call_active)
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivVoiceCall)
                            .setImageResource(R.drawable.ic_voice_call_deactive)
                        itemView.findViewById<ImageView>(R.id.ivVideoCall)
                            .setImageResource(R.drawable.ic_video_call_deactive)
                    }
                } else {
                    if (peopleConnection.voiceCallWaiting) {
                        itemView.findViewById<ImageView>(R.id.ivVoiceCall)
                            .setImageResource(R.drawable.ic_voice_call_active)
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivVoiceCall)
                            .setImageResource(R.drawable.ic_voice_call_deactive)
                    }
                    if (peopleConnection.videoCallWaiting) {
                        itemView.findViewById<ImageView>(R.id.ivVideoCall)
                            .setImageResource(R.drawable.ic_video_call_active)
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivVideoCall)
                            .setImageResource(R.drawable.ic_video_call_deactive)
                    }
                }
            }
        }
    }
}
