/*
 * Drives the single text-input screen. It reads the initial text and an integer type from the
 * arguments, sets the length limit and title from that type, and screens the text before passing
 * it back. fillData must run before getTitle, since both read fragmentType.
 */
package com.alvevel.ui.screens.editprofile.presenter

import android.content.Context
import android.os.Bundle

import com.base.utils.DirtyWords
import com.base.utils.Utilities
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.ui.screens.editprofile.view.IProfileInputView
import com.alvevel.ui.screens.editprofile.view.ProfileInputFragment

class ProfileInputPresenter : IProfileInputPresenter {

    var fragmentType: Int = 0

    lateinit var iProfileInputView: IProfileInputView

    override fun initPassiveView(view: IProfileInputView) {
        iProfileInputView = view
    }

    override fun fillData(bundle: Bundle?) {
        bundle?.getString(ProfileInputFragment.KEY_DATA)?.let {
            if (it.isNotEmpty()) {
                iProfileInputView.setDataText(it)
            }
        }
        // A null bundle or a missing key gives type 0, which maps to a 200-character limit and the
        // profile_reg_message_female title.
        fragmentType = bundle?.getInt(ProfileInputFragment.KEY_FRAGMENT_TYPE) ?: 0
        val maxLenght = when (fragmentType) {
            0,
            5 -> 200
            6 -> 40
            else -> {
                100
            }
        }
        // This runs after setDataText, so prefilled text longer than the limit is kept and the
        // filter only limits later edits.
        iProfileInputView.setMaxLengthText(maxLenght)
    }

    override fun getTitle(): String {
        val titleRes = when (fragmentType) {
            0 -> R.string.profile_reg_message_female
            1 -> R.string.profile_reg_type_of_men
            2 -> R.string.profile_reg_charn_point
            5 -> R.string.my_profile_introduction_self
            3 -> R.string.my_profile_worries
            4 -> R.string.my_profile_expertise
            6 -> R.string.edit_profile_appeal_comment_title
            else -> R.string.app_name
        }
        return MyApplication.get().getString(titleRes)
    }

    override fun goBack(data: String, context: Context) {
        // When non-empty text fails the banned-word check, this returns without calling the view,
        // so the screen stays open. Empty text skips the check.
        if (data.isNotEmpty() && Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, data, context)) return
        iProfileInputView.goBack(data, fragmentType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun onDestroy() {
    }
}
