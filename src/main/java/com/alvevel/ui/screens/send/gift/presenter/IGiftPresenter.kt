/*
 * Defines what the gift screen can ask its presenter to do: size grid images, load all gifts or
 * one category, run the age-checked send flow, return the chosen gift and detach.
 */
package com.alvevel.ui.screens.send.gift.presenter

import android.app.Activity
import androidx.fragment.app.Fragment
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.send.gift.model.Gift
import com.alvevel.ui.screens.send.gift.view.IGiftView

interface IGiftPresenter : IPresenter<IGiftView> {
    fun imgSize(activity: Activity): Int
    fun getListGift()
    fun getListGiftByCategory(categoryId: String)
    fun sendGift(item: Gift, receiver: String, userName: String)
    fun backToMyProfile(item: Gift?, fragment: Fragment?)
    fun chooseGiftToSend(gift: Gift)
    fun onDestroyView()
}
