package com.alvevel.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alvevel.R
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.screens.chat.listener.OnCallMoreListenter

/**
 * Bottom panel with voice-call, video-call and cancel buttons. Every click is passed to
 * callMoreListener, and the panel itself holds no call logic.
 */
class CallMoreLayout @JvmOverloads constructor(
    context: Context,
    private val callMoreListener: OnCallMoreListenter,
    val userId: String,
    private var isVoiceCallWaiting: Boolean,
    private var isVideoCallWaiting: Boolean,
    isCalling: Boolean
) : LinearLayout(context), View.OnClickListener {
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.chat_bottom_call, this, true)
        findViewById<TextView>(R.id.btnVideoCallMore).setOnClickListener(this)
        findViewById<TextView>(R.id.btnVoiceCallMore).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnCancelCallMore).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancelCallMore -> callMoreListener.onCancelCall()
            // Picking a call type also fires onCancelCall, which dismisses the panel. The call
            // callback runs first, so the request is handed off before the close.
            R.id.btnVoiceCallMore -> {
                callMoreListener.onVoiceCallMore()
                callMoreListener.onCancelCall()
            }
            R.id.btnVideoCallMore -> {
                callMoreListener.onVideoCallMore()
                callMoreListener.onCancelCall()
            }
        }
    }

    /**
     * An active call overrides everything. Next comes the AlvevelPassReview rule, where mutual
     * favorite decides. Otherwise the per-type waiting flags apply. isActivated is set together
     * with each label, so it is true exactly when the plain call label shows and false when a
     * request label shows.
     */
    fun updateStatusCall(calling: Boolean, isVoiceCallWaiting: Boolean, isVideoCallWaiting: Boolean, isMutualFavorite: Boolean) {
        if (calling) {
            findViewById<TextView>(R.id.btnVoiceCallMore).isActivated =  false
            findViewById<TextView>(R.id.btnVoiceCallMore).setText(R.string.request_voice_call)
            findViewById<TextView>(R.id.btnVideoCallMore).isActivated =  false
            findViewById<TextView>(R.id.btnVideoCallMore).setText(R.string.request_video_call)
        } else {
            if (ReviewPrefs.get().isAlvevelPassReview()){
                if (isMutualFavorite){
                    findViewById<TextView>(R.id.btnVoiceCallMore).isActivated =  true
                    findViewById<TextView>(R.id.btnVideoCallMore).isActivated =  true
                    findViewById<TextView>(R.id.btnVoiceCallMore).setText(R.string.voice_call)
                    findViewById<TextView>(R.id.btnVideoCallMore).setText(R.string.video_call)
                } else {
                    findViewById<TextView>(R.id.btnVoiceCallMore).isActivated =  false
                    findViewById<TextView>(R.id.btnVideoCallMore).isActivated =  false
                    findViewById<TextView>(R.id.btnVoiceCallMore).setText(R.string.request_voice_call)
                    findViewById<TextView>(R.id.btnVideoCallMore).setText(R.string.request_video_call)
                }
                // This returns before the waiting flags are stored, so under AlvevelPassReview the
                // fields keep their earlier values.
                return
            }
            // Only the non-calling, non-AlvevelPassReview path reaches here, so it is the only path
            // that updates the stored waiting flags.
            this.isVoiceCallWaiting = isVoiceCallWaiting
            this.isVideoCallWaiting = isVideoCallWaiting
            findViewById<TextView>(R.id.btnVoiceCallMore).isActivated =  isVoiceCallWaiting
            if (this.isVoiceCallWaiting) {
                findViewById<TextView>(R.id.btnVoiceCallMore).setText(R.string.voice_call)
            } else {
                findViewById<TextView>(R.id.btnVoiceCallMore).setText(R.string.request_voice_call)
            }
            findViewById<TextView>(R.id.btnVideoCallMore).isActivated =  isVideoCallWaiting
            if (this.isVideoCallWaiting) {
                findViewById<TextView>(R.id.btnVideoCallMore).setText(R.string.video_call)
            } else {
                findViewById<TextView>(R.id.btnVideoCallMore).setText(R.string.request_video_call)
            }
        }
    }

}
