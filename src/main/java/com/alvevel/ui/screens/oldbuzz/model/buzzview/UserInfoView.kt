/*
 * Shows the header row of a buzz item and wires its clicks. Each constructor inflates the layout
 * into this RelativeLayout, so the synthetic view references work once construction returns.
 * fillUserInfoData then fills the avatar, name, region and relative post time from an
 * OldBuzzUserInfo. On the viewer's own buzz, the action button shows a delete icon and calls
 * onDeleteBuzz. On another user's buzz, it shows a heart and calls onFavorite. Binding also
 * updates the favorite set and count in preferences to match the item's isFavorite flag.
 */
package com.alvevel.ui.screens.oldbuzz.model.buzzview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.base.utils.RegionUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.oldbuzz.model.objectholder.OldBuzzUserInfo
import kotlinx.android.synthetic.main.item_buzz_user_info.view.*
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class UserInfoView : RelativeLayout {


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_buzz_user_info, this)
    }

    fun fillUserInfoData(
        buzzUserInfo: OldBuzzUserInfo,
        onViewInfo: (userId: String) -> Unit,
        onDeleteBuzz: (buzzId: String) -> Unit,
        onFavorite: (userName: String, userId: String) -> Unit,
        isEnableView: Boolean = true
    ) {
        val avtId = buzzUserInfo.avtId
        val token = UserPrefs.get().token
        // With no avatar id the URL is an empty string; otherwise the request is built from the
        // stored session token and the avatar id.
        val urlAvata = if (avtId == null) "" else {
            with(CircleImageRequest(token, avtId)) {
                toURL()
            }
        }

        // This flag decides whether the action button acts as delete or as favorite while binding.
        val isMySelf =  UserPrefs.get().userId == buzzUserInfo.userId

        ImageUtil.loadCircleAvatarImage(
            context,
            urlAvata,
            buzzUserInfo.gender,
            img_avata_item_list_buzz
        )
        user_name_item_list_buzz.text = buzzUserInfo.userName
        distance_item_list_buzz.text =
            RegionUtil().getRegionName(buzzUserInfo.region)
        try {
            // Parse the buzz time as GMT and show its age relative to now
            with(Calendar.getInstance()) {
                // The formatter is a shared object on DateUtil, so its time zone is set to GMT
                // before every parse; this change stays in effect for every other caller of that
                // formatter.
                DateUtil.YYYYMMDDHHMMSS.timeZone =
                    TimeZone.getTimeZone("GMT")
                val date: Date =
                    DateUtil.YYYYMMDDHHMMSS.parse(buzzUserInfo.buzzTime)
                val timeDate = Calendar.getInstance(TimeZone.getDefault())
                timeDate.time = date
                // Inside with, this is the current-time Calendar, so the label is the gap between
                // the parsed post time and now.
                time_item_list_buzz.text =
                    DateUtil.getTimelineDif(timeDate, this)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            time_item_list_buzz.setText(R.string.common_now)
        }

        if (isMySelf) {
            // The icon shows whether this buzz is currently marked for deletion.
            if (buzzUserInfo.isSelectToDelete) {
                button_edit_item_info_list_buzz
                    .setImageResource(R.drawable.ic_buzz_comment_delete_enable)

            } else {
                button_edit_item_info_list_buzz
                    .setImageResource(R.drawable.ic_delete_item_comment)
            }
            button_edit_item_info_list_buzz
                .setBackgroundColor(Color.TRANSPARENT)

        } else {
            val userId = buzzUserInfo.userId
            // With a null userId no favorite sync happens and the button icon is left as it was.
            if (userId != null) {
                val buzzFavs = FavoritePrefs.get()
                //check if any change between two api favorite
                if (buzzUserInfo.isFavorite == 1 && !buzzFavs.hasContainFav(userId)) {
                    buzzFavs.saveFavorite(userId)
                    UserPrefs.get().increaseFavorite()
                } else if (buzzUserInfo.isFavorite == 0 && buzzFavs.hasContainFav(userId)) {
                    buzzFavs.removeFavorite(userId)
                    UserPrefs.get().decreaseFavorite()
                }
                // The icon is read from the local set after the sync above, so it matches the
                // server flag whenever that flag is 0 or 1.
                if (buzzFavs.hasContainFav(userId)) {
                    button_edit_item_info_list_buzz.setImageResource(R.drawable.ic_heart)
                } else {
                    button_edit_item_info_list_buzz.setImageResource(R.drawable.ic_un_heart_black)
                }
            }
        }
        setOnClickListener {
            val userId = buzzUserInfo.userId
            if (userId != null) {
                onViewInfo(userId)
            }
        }
        button_edit_item_info_list_buzz.setOnClickListener {

            // Ownership is checked again at click time against the current stored user id.
            if (buzzUserInfo.userId == UserPrefs.get().userId) {
                // Unapproved own buzzes (isApproved 0) ignore the delete tap.
                if (buzzUserInfo.isApproved == 0) {
                    return@setOnClickListener
                }
                with(buzzUserInfo) {
                    onDeleteBuzz(buzzId)
                }
            } else if (isEnableView) {
                val userName = buzzUserInfo.userName
                // A null name or id is passed on as an empty string.
                onFavorite(userName ?: "", buzzUserInfo.userId ?: "")
                // The listener is removed after the first favorite tap, so repeat taps do nothing
                // until the view is bound again.
                button_edit_item_info_list_buzz.setOnClickListener(null)

            }
        }
    }
}
