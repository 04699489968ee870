/*
 * Declares the buzz screen presenter: tab and page selection, the only-me mode switch and back
 * navigation. It also runs the share-status flow of picking an image, handling the activity result
 * and posting a new buzz with text.
 */
package com.alvevel.ui.screens.oldbuzz.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.base.api.Api
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.oldbuzz.view.IOldBuzzView

interface IOldBuzzPresenter : IPresenter<IOldBuzzView> {

    fun showLeftIconActionbar(arguments: Bundle?): Int

    fun onViewCreated()
    fun updateOnlyMeMode(isOnlyMeMode: Boolean)

    fun onBack(targetFragment: Fragment?)
    fun setSelectedTab(pageSelected: Int)

    fun onPageSelected(position: Int)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context)
    fun postNewBuzz(content: String, api: Api?, context: Context)
    fun selectImageHandler(shareMessage: String, activity: Activity)

    fun hasImagePath(): Boolean
    /**
     * Answers from an image path and status text whether there is something new to share.
     */
    fun hasNewSharedBuzz(pathToImage: String, status: String): Boolean
    fun onCloseShareMyStatusView()

    fun onDestroyView()
}
