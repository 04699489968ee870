/*
 * Shows a dialog with no title and a transparent window background that reports how many new
 * notifications arrived and greets the user by gender. The count sits in a field that
 * setNumberTotal sets and onStart reads. onStart writes the formatted message and the title into
 * the inflated layout. The done button dismisses the dialog.
 */
package com.alvevel.ui.screens.news.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.alvevel.R
import com.alvevel.prefers.UserPrefs

class NewNotificationsAlvevelDialog(mContext: Context) : Dialog(mContext) {
    var mContext: Context
    var mTotalNewNotifications: Int = 0

    init {
        this.mContext = mContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.fragment_news_notifications)
        val window = window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onStart() {

        super.onStart()

        val totalNewNotification = findViewById<View>(R.id.totalNewsNotification) as TextView
        val message = mContext.getString(R.string.new_notifications)
        totalNewNotification.text = String.format(message, mTotalNewNotifications)
        // Values other than 0 and 1 match no branch, so the title keeps whatever text the layout
        // defines.
        val gender = UserPrefs.get().gender

        // 0 = male, 1 = female
        when (gender) {
            0 -> (findViewById<View>(R.id.newsNotificationTitle) as TextView).text = mContext.getString(R.string.new_notifications_welcome_back_male)
            1 -> (findViewById<View>(R.id.newsNotificationTitle) as TextView).text = mContext.getString(R.string.new_notifications_welcome_back_female)
        }

        (findViewById<View>(R.id.btnDone) as Button).setOnClickListener(View.OnClickListener { dismiss() })
    }

    /**
     * Call this before show(), because the count is only formatted into the text in onStart.
     */
    fun setNumberTotal(number: Int) {
        mTotalNewNotifications = number
    }
}
