/*
 * Builds the chat options sheet and keeps its call and favorite buttons in step with state that
 * the host owns. The constructor inflates the layout, draws the call buttons from its flags, shows
 * or hides the gift button from ReviewPrefs, routes every button to the single onClick and sets
 * the favorite label. Clicks go to the listener, but the two call buttons first pass through a
 * review-mode check. Nothing here watches for changes, so the host must call updateStatusCall,
 * updateMutualFavorite or updateFavorite whenever the state behind them changes.
 */
package com.alvevel.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvevel.R
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.screens.chat.listener.OnChatMoreListener

/**
 * Chat options sheet with block, report, gift, favorite and the two call buttons, plus a blank
 * area that closes it. How the call buttons look depends on isCalling, the two waiting flags,
 * isMutualFavorite and AlvevelPassReview mode. The favorite label follows FavoritePrefs for userId.
 */
class ChatMoreLayout constructor(
    context: Context,
    private val chatMoreListener: OnChatMoreListener,
    val userId: String,
    private var isVoiceCallWaiting: Boolean = false,
    private var isVideoCallWaiting: Boolean = false,
    private var isCalling: Boolean = false,
    private var isMutualFavorite: Boolean
) : LinearLayout(context), View.OnClickListener {
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_chat_more_options, this, true)
        // Same precedence as updateStatusCall: an active call first, then AlvevelPassReview, then
        // the waiting flags. The branches here do not always set icon, color and text, so anything
        // left unset keeps the value from the inflated layout.
        if (isCalling) {
            findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_inactive, 0, 0, 0)
            findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
            findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.request_voice_call)
            findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_inactive, 0, 0, 0)
            findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
            findViewById<TextView>(R.id.btnVideoCall).setText(R.string.request_video_call)
        } else if(ReviewPrefs.get().isAlvevelPassReview()){
            // With mutual favorite, only the icon and text change here, and the text colour stays
            // as the layout defines it. Without it, both buttons show favorite_to_call, while
            // updateStatusCall shows the request labels in the same case.
            if (isMutualFavorite){
                findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_active, 0, 0, 0)
                findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_active, 0, 0, 0)
                findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.voice_call)
                findViewById<TextView>(R.id.btnVideoCall).setText(R.string.video_call)
            } else {
                findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_inactive, 0, 0, 0)
                findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.favorite_to_call)
                findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_inactive, 0, 0, 0)
                findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                findViewById<TextView>(R.id.btnVideoCall).setText(R.string.favorite_to_call)
            }
        } else {
            // Each call type is decided on its own. For example, voice waiting true and video
            // waiting false gives a voice_call label with the layout's own icon and colour, and an
            // inactive video button labelled request_video_call.
            if (!isVoiceCallWaiting) {
                findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_inactive, 0, 0, 0)
                findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.request_voice_call)
            } else {
                findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.voice_call)
            }
            if (!isVideoCallWaiting) {
                findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_inactive, 0, 0, 0)
                findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                findViewById<TextView>(R.id.btnVideoCall).setText(R.string.request_video_call)
            } else {
                findViewById<TextView>(R.id.btnVideoCall).setText(R.string.video_call)
            }
        }
        // The gift button shows only when review mode is turned off and show gift is not turned
        // off. For example, true and false gives VISIBLE, and the other three combinations give
        // GONE. This is checked once, at construction.
        if (ReviewPrefs.get().isTurnOffReviewMode() && !ReviewPrefs.get().isTurnOffShowGift()) {
            findViewById<TextView>(R.id.btnSendGift).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.btnSendGift).visibility = View.GONE
        }
        // The layout itself is the one click listener for all seven targets, and onClick tells
        // them apart by view id. A GONE gift button gets no clicks even though it is wired here.
        findViewById<TextView>(R.id.btnBlock).setOnClickListener(this)
        findViewById<TextView>(R.id.btnReport).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSendGift).setOnClickListener(this)
        findViewById<TextView>(R.id.btnVideoCall).setOnClickListener(this)
        findViewById<TextView>(R.id.btnVoiceCall).setOnClickListener(this)
        findViewById<TextView>(R.id.btnFavorite).setOnClickListener(this)
        findViewById<ImageView>(R.id.blankView).setOnClickListener(this)
        // The favorite state is read once here. updateFavorite repeats the same check so the label
        // can be refreshed after the host changes FavoritePrefs.
        if (FavoritePrefs.get().hasContainFav(userId)) {
            findViewById<TextView>(R.id.btnFavorite).setText(R.string.profile_remove_from_favorites_title)
            findViewById<TextView>(R.id.btnFavorite).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chat_more_favorited, 0, 0)
        } else {
            findViewById<TextView>(R.id.btnFavorite).setText(R.string.profile_add_to_favorites_title)
            findViewById<TextView>(R.id.btnFavorite).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chat_more_not_favorite, 0, 0)
        }
    }

    /**
     * Block, report, gift, favorite and the blank area go straight to the listener. The call
     * buttons go through private helpers that pick the listener method by review mode. Any id not
     * listed here is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.blankView -> chatMoreListener.onClose()
            R.id.btnBlock -> chatMoreListener.onBlock()
            R.id.btnReport -> chatMoreListener.onReport()
            R.id.btnSendGift -> chatMoreListener.onSendGift()
            R.id.btnVoiceCall -> checkMutualFavoriteToVoiceCall()
            R.id.btnVideoCall -> checkMutualFavoriteToVideoCall()
            R.id.btnFavorite -> chatMoreListener.onFavorite()
        }
    }

    /**
     * Under AlvevelPassReview the listener is asked to check mutual favorite before a voice call.
     * This layout's own isMutualFavorite field is not consulted here; the listener decides.
     */
    private fun checkMutualFavoriteToVoiceCall(){
        // The mode is read from ReviewPrefs at click time, not when the sheet was built. The look
        // and the click behaviour can therefore differ if the mode changes while the sheet is
        // open.
        if (ReviewPrefs.get().isAlvevelPassReview()){
            chatMoreListener.checkMutualFavoriteToVoiceCall()
        } else {
            chatMoreListener.onVoiceCall()
        }
    }

    /**
     * Video counterpart of the voice helper above. Under AlvevelPassReview it defers to the
     * listener's mutual-favorite check, and otherwise it starts the video call directly.
     */
    private fun checkMutualFavoriteToVideoCall(){
        if (ReviewPrefs.get().isAlvevelPassReview()){
            chatMoreListener.checkMutualFavoriteToVideoCall()
        } else {
            chatMoreListener.onVideoCall()
        }
    }

    /**
     * Gives the same result as the favorite block in the constructor. Favorited shows the remove
     * label with the favorited icon, and not favorited shows the add label with the other icon.
     * The icon sits on top, unlike the call buttons, whose icon sits to the left.
     */
    fun updateFavorite() {
        if (FavoritePrefs.get().hasContainFav(userId)) {
            findViewById<TextView>(R.id.btnFavorite).setText(R.string.profile_remove_from_favorites_title)
            findViewById<TextView>(R.id.btnFavorite).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chat_more_favorited, 0, 0)
        } else {
            findViewById<TextView>(R.id.btnFavorite).setText(R.string.profile_add_to_favorites_title)
            findViewById<TextView>(R.id.btnFavorite).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chat_more_not_favorite, 0, 0)
        }
    }

    /**
     * The flags are stored before any early return, so updateMutualFavorite can replay them later.
     * They are stored even under AlvevelPassReview. Unlike the constructor, every branch here sets
     * the icon, colour and text of both buttons, so no layout default for the call buttons
     * survives this call.
     */
    fun updateStatusCall(calling: Boolean, isVoiceCallWaiting: Boolean, isVideoCallWaiting: Boolean) {
        this.isCalling = calling
        this.isVoiceCallWaiting = isVoiceCallWaiting
        this.isVideoCallWaiting = isVideoCallWaiting
        // An active call wins over everything else. For example, calling true with both waiting
        // flags true still shows both buttons inactive with the request labels.
        if (calling) {
            findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_inactive, 0, 0, 0)
            findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
            findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.request_voice_call)
            findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_inactive, 0, 0, 0)
            findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
            findViewById<TextView>(R.id.btnVideoCall).setText(R.string.request_video_call)
        } else {
            if (ReviewPrefs.get().isAlvevelPassReview()){
                // This reads the field, not a parameter, so it sees whatever updateMutualFavorite
                // stored last, or the constructor value if that was never called.
                if (isMutualFavorite){
                    findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_active, 0, 0, 0)
                    findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.voice_call)
                    findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_active, 0, 0, 0)
                    findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    findViewById<TextView>(R.id.btnVideoCall).setText(R.string.video_call)
                } else {
                    findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_inactive, 0, 0, 0)
                    findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                    findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.request_voice_call)
                    findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_inactive, 0, 0, 0)
                    findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                    findViewById<TextView>(R.id.btnVideoCall).setText(R.string.request_video_call)
                }
                // Returning here skips the waiting-flag branches below, so under AlvevelPassReview
                // the waiting flags are stored but have no effect on the look.
                return
            }
            // This reads the parameter, which now equals the field stored above. For example,
            // voice waiting false and video waiting true gives an inactive voice button labelled
            // request_voice_call and an active video button in colorPrimary labelled video_call.
            if (isVoiceCallWaiting) {
                findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_active, 0, 0, 0)
                findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.voice_call)
            } else {
                findViewById<TextView>(R.id.btnVoiceCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_voice_call_inactive, 0, 0, 0)
                findViewById<TextView>(R.id.btnVoiceCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                findViewById<TextView>(R.id.btnVoiceCall).setText(R.string.request_voice_call)
            }
            if (isVideoCallWaiting) {
                findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_active, 0, 0, 0)
                findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<TextView>(R.id.btnVideoCall).setText(R.string.video_call)
            } else {
                findViewById<TextView>(R.id.btnVideoCall).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_more_video_call_inactive, 0, 0, 0)
                findViewById<TextView>(R.id.btnVideoCall).setTextColor(ContextCompat.getColor(context, R.color.color_text_deactive))
                findViewById<TextView>(R.id.btnVideoCall).setText(R.string.request_video_call)
            }
        }
    }

    /**
     * This redraws with the stored calling and waiting flags. The new value changes the look only
     * when no call is active and AlvevelPassReview is on.
     */
    fun updateMutualFavorite(isMutualFavorite: Boolean){
        // The field must be stored before the redraw, because updateStatusCall reads
        // isMutualFavorite from the field and takes no argument for it.
        this.isMutualFavorite = isMutualFavorite
        updateStatusCall(isCalling, isVoiceCallWaiting, isVideoCallWaiting)
    }

}
