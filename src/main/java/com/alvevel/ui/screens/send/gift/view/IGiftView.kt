/*
 * View contract for the gift-sending screen, through which its presenter pushes the loaded gift
 * list, the confirm and success dialogs, the refusal popups and navigation away from the screen.
 */
package com.alvevel.ui.screens.send.gift.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.send.gift.model.Gift
import com.alvevel.ui.screens.send.gift.presenter.IGiftPresenter

interface IGiftView : IView<IGiftPresenter> {

    fun loadDataSuccess(list : ArrayList<Gift>)
    fun showConfirmDialog(gift: Gift)
    fun showDialogNotEnoughConditionSendGift()
    fun startServiceSendGiftMessage(value: String)
    fun showSendGiftSuccessDialog(item: Gift)
    fun backToMeetPeople()
    fun goBack()
    fun showVerifyAgePopup()
    fun showNotEnoughPointDialogForMale()
    fun showNotEnoughPointDialogForFemale(point: Int)
}
