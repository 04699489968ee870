/*
 * Renders call-log entries in a RecyclerView and keeps their data in a list that only grows until
 * it is cleared. The fragment appends pages through updateCallLog, empties the list with clearList
 * and changes one user's call flags through updateStatusCall. Each of these triggers a full
 * notifyDataSetChanged. Every bind fills a row from its CallLog and sets listeners that send that
 * entry's userId to the three callbacks passed to the constructor.
 */
package com.alvevel.ui.screens.calllog.view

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
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.calllog.model.CallLog
import java.util.Calendar
import java.util.TimeZone

class CallLogAdapter(var mContext: Context, var onItemClick : (userId : String) -> Unit, var onVoiceCallClick: (userId: String) -> Unit, var onVideoCallClick: (userId: String) -> Unit) : RecyclerView.Adapter<CallLogAdapter.ViewHolder>() {
    /**
     * Keeps every entry received since the last clearList, in arrival order.
     */
    private var listCallLog: ArrayList<CallLog> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogAdapter.ViewHolder {
        val view = parent.inflate(R.layout.item_list_call_log)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listCallLog.size
    }

    override fun onBindViewHolder(holder: CallLogAdapter.ViewHolder, position: Int) {
        val callLog = listCallLog[position]
        holder.fillData(callLog)
    }

    /**
     * Appends rather than replaces, so reloading from the start needs clearList first or the old
     * rows stay above the new ones.
     */
    fun updateCallLog(list: java.util.ArrayList<CallLog>) {
        listCallLog.addAll(list)
        notifyDataSetChanged()
    }

    fun clearList() {
        listCallLog.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun fillData(callLog: CallLog) {
            // The avatar URL is built from the stored user token and the entry's avatarId.
            val circleImageRequest = CircleImageRequest(UserPrefs.get().token, callLog.avatarId)
            ImageUtil.loadCircleAvatarImage(itemView.context, circleImageRequest.toURL(), callLog.gender, itemView.findViewById(R.id.ivAvatarCallLog))
            itemView.findViewById<TextView>(R.id.tvUserNameCallLog).text = callLog.userName
            // Response 1 and 2 both get the miss icon and 0 gets the duration icon. Any other
            // value keeps the drawable from the holder's previous binding, because holders are
            // reused.
            when (callLog.response) {
                1 -> itemView.findViewById<TextView>(R.id.tvDurationCallLog).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_type_miss, 0, 0, 0)
                2 -> itemView.findViewById<TextView>(R.id.tvDurationCallLog).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_type_miss, 0, 0, 0)
                0 -> itemView.findViewById<TextView>(R.id.tvDurationCallLog).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time_duration, 0, 0, 0)
            }
            // Converts startTime from the server date format to the display format for the
            // device's time zone.
            val createAtLocale = Utilities.convertGMTtoLocale(callLog.startTime, DateUtil.DATE_FORMAT_SERVER, DateUtil.DATE_JP_FORMAT)
            itemView.findViewById<TextView>(R.id.tvTimeCallLog).text = createAtLocale

            val calllog = DateUtil.convertLocaleToGMTNotMiliseconds(callLog.startTime)
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            calendar.time = calllog
            // The text comes from DateUtil.getDistanceTime applied to lastLoginTime.
            itemView.findViewById<TextView>(R.id.tvDurationCallLog).text = DateUtil.getDistanceTime(callLog.lastLoginTime, mContext)
            // Both branches set an image so that a reused holder never keeps another entry's icon.
            if (callLog.isVoiceWaiting) {
                itemView.findViewById<ImageView>(R.id.ivVoiceCallCallLog).setImageResource(R.drawable.ic_voice_call_active)
            } else {
                itemView.findViewById<ImageView>(R.id.ivVoiceCallCallLog).setImageResource(R.drawable.ic_voice_call_deactive)
            }
            if (callLog.isVideoWaiting) {
                itemView.findViewById<ImageView>(R.id.ivVideoCallCallLog).setImageResource(R.drawable.ic_video_call_active)
            } else {
                itemView.findViewById<ImageView>(R.id.ivVideoCallCallLog).setImageResource(R.drawable.ic_video_call_deactive)
            }

            // Calling overrides the waiting flags. With isVoiceWaiting true and isCalling true,
            // the voice icon ends up inactive.
            if (callLog.isCalling) {
                itemView.findViewById<ImageView>(R.id.ivVideoCallCallLog).setImageResource(R.drawable.ic_video_call_deactive)
                itemView.findViewById<ImageView>(R.id.ivVoiceCallCallLog).setImageResource(R.drawable.ic_voice_call_deactive)
            }

            // Listeners are set on every bind so they capture this entry's userId and not that of
            // the row the holder showed before.
            itemView.setOnClickListener({
                onItemClick.invoke(callLog.userId)
            })
            itemView.findViewById<ImageView>(R.id.ivVoiceCallCallLog).setOnClickListener {
                onVoiceCallClick.invoke(callLog.userId)
            }
            itemView.findViewById<ImageView>(R.id.ivVideoCallCallLog).setOnClickListener {
                onVideoCallClick.invoke(callLog.userId)
            }
        }
    }

    /**
     * Scans in order, changes only the first entry whose userId matches, then redraws the whole
     * list. If nothing matches, nothing changes and no redraw happens. For example, userId "u1" at
     * index 3 updates index 3 only.
     */
    fun updateStatusCall(userId: String, calling: Boolean, voiceCallWaiting: Boolean, videoWaiting: Boolean) {
        for (callLog in listCallLog) {
            if (userId == callLog.userId) {
                callLog.isCalling = calling
                callLog.isVoiceWaiting = voiceCallWaiting
                callLog.isVideoWaiting = videoWaiting
                notifyDataSetChanged()
                break
            }
        }
    }
}
