/*
 * Shows a user's profile from a UserInfoResponse in an inflated layout of labelled rows. fillData
 * first picks which rows are visible from a review-mode preference and the user's gender. It then
 * fills each text view, using the profile_ask_me placeholder when a text field is empty or a
 * numeric code has no entry in its string array. Calling it again overwrites every row except the
 * love-affair one, which keeps its old text when the code is out of range.
 */
package com.alvevel.customview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.alvevel.R
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.screens.backstage.models.UserInfoResponse

class InfoUserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        // Attaches the layout's views to this LinearLayout so fillData can look them up by id.
        inflate(context, R.layout.layout_basic_user_info, this)
    }

    fun fillData(basicInfo: UserInfoResponse) {
        val jobMale = context.resources.getStringArray(R.array.job_male)
        val jobFemale = context.resources.getStringArray(R.array.job_female)
        val loveAffairs = context.resources.getStringArray(R.array.love_affair)

        // Comparing with true sends a false or null answer to the else branch. One branch shows
        // the current-worries text; the other shows the review-mode profile block and the profile
        // message instead.
        if (ReviewPrefs.get().isTurnOffUserInfo() == true) {
            findViewById<LinearLayout>(R.id.llUserProfileReviewMode).isVisible = false
            findViewById<TextView>(R.id.tvCurrentWorries).isVisible = true
            findViewById<TextView>(R.id.tvProfileMessage).isVisible = false
        } else {
            findViewById<LinearLayout>(R.id.llUserProfileReviewMode).isVisible = true
            findViewById<TextView>(R.id.tvCurrentWorries).isVisible = false
            findViewById<TextView>(R.id.tvProfileMessage).isVisible = true
        }

        if (basicInfo.myWorries.isEmpty()) {
            findViewById<TextView>(R.id.tvWorries).setText(R.string.profile_ask_me)
        } else {
            findViewById<TextView>(R.id.tvWorries).text = basicInfo.myWorries
        }
        if (basicInfo.expertise.isEmpty()) {
            findViewById<TextView>(R.id.tvExpertise).setText(R.string.profile_ask_me)
        } else {
            findViewById<TextView>(R.id.tvExpertise).text = basicInfo.expertise
        }
        if (basicInfo.introduction.isEmpty()) {
            findViewById<TextView>(R.id.tvIntroductionSelf).setText(R.string.profile_ask_me)
            // The introduction fills both the self-introduction row and tvCurrentWorries, so it
            // appears whichever way the review flag sets visibility.
            findViewById<TextView>(R.id.tvCurrentWorries).setText(R.string.profile_ask_me)
        } else {
            findViewById<TextView>(R.id.tvIntroductionSelf).text = basicInfo.introduction
            findViewById<TextView>(R.id.tvCurrentWorries).text = basicInfo.introduction
        }
        // An out-of-range code leaves tvLoveAffair untouched, so earlier or default layout text
        // stays; an in-range but empty entry becomes the placeholder through getDefaultText.
        if (basicInfo.loveAffair in 0 until loveAffairs.size) {
            findViewById<TextView>(R.id.tvLoveAffair).text =
                getDefaultText(loveAffairs[basicInfo.loveAffair])
        }
        // Gender 0 is treated as male; every other value, including unexpected ones, takes the
        // female branch below.
        val isMale = basicInfo.gender == 0
        val job = basicInfo.job
        if (basicInfo.typeMan.isEmpty()) {
            findViewById<TextView>(R.id.tvTypeOfMen).setText(R.string.profile_ask_me)
        } else {
            findViewById<TextView>(R.id.tvTypeOfMen).text = basicInfo.typeMan
        }
        // Male profiles hide the type-of-men, join-hour and charm-point rows and read the job name
        // from job_male; others show those rows and use job_female, so one job code can map to
        // different text. Example: job 2 reads entry 2 of the chosen array, while -1 or a code
        // past its end shows the placeholder.
        if (isMale) {
            findViewById<LinearLayout>(R.id.llTypeOfMen).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llUserProfileJoinHour).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llUserProfileCharmPoint).visibility = View.GONE
            if (job in 0 until jobMale.size) {
                findViewById<TextView>(R.id.tvProfileJob).text = getDefaultText(jobMale[job])
            } else {
                findViewById<TextView>(R.id.tvProfileJob).setText(R.string.profile_ask_me)
            }
        } else {
            findViewById<LinearLayout>(R.id.llTypeOfMen).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llUserProfileJoinHour).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llUserProfileCharmPoint).visibility = View.VISIBLE
            if (job in 0 until jobFemale.size) {
                findViewById<TextView>(R.id.tvProfileJob).text = getDefaultText(jobFemale[job])
            } else {
                findViewById<TextView>(R.id.tvProfileJob).setText(R.string.profile_ask_me)
            }
        }

        if (basicInfo.about.isEmpty()) {
            findViewById<TextView>(R.id.tvProfileMessage).setText(R.string.profile_ask_me)
        } else {
            findViewById<TextView>(R.id.tvProfileMessage).text = basicInfo.about
        }

        if (basicInfo.fetish.isEmpty()) {
            findViewById<TextView>(R.id.tvUserProfileCharmPoint).setText(R.string.profile_ask_me)
        } else {
            findViewById<TextView>(R.id.tvUserProfileCharmPoint).text = basicInfo.fetish
        }

        val joinHourNames = context.resources.getStringArray(R.array.joinHour)
        // Join-hour entries are shown as they are, without the empty-text check that
        // getDefaultText applies to job and love-affair names.
        if (basicInfo.joinHours in joinHourNames.indices) {
            findViewById<TextView>(R.id.tvUserProfileJoinHour).text =
                joinHourNames[basicInfo.joinHours]
        } else {
            findViewById<TextView>(R.id.tvUserProfileJoinHour).setText(R.string.profile_ask_me)
        }
    }

    /**
     * Maps an empty array entry to the placeholder so the job and love-affair rows do not fall
     * back to blank text.
     */
    private fun getDefaultText(text: String): String {
        if (TextUtils.isEmpty(text)) {
            return context.getString(R.string.profile_ask_me)
        }
        return text
    }

}
