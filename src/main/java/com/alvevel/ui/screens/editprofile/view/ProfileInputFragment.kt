/*
 * Fragment for the single text-input screen. onCreate binds a ProfileInputPresenter, and
 * onViewCreated has it fill the text and limit from the arguments, then sets the title. Pressing
 * the right action button sends the text to the presenter, which either keeps the screen open or
 * calls goBack here to deliver the result to the target fragment.
 */
package com.alvevel.ui.screens.editprofile.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.editprofile.presenter.IProfileInputPresenter
import com.alvevel.ui.screens.editprofile.presenter.ProfileInputPresenter

class ProfileInputFragment : BaseAppFragment(), IProfileInputView, AppActionBarLayout, ActionBarActionHandle {

    private lateinit var profileInputPresenter: ProfileInputPresenter

    private var controller = ActionBarRightButtonController(this)

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun doAction(actionType: Int) {
        // 2 is the action bar's right button
        if (actionType == 2) {
            Utilities.hideSoftKeyboard(activity as Context)
            // The view is read with !!, so this works only while the fragment's view exists; the
            // presenter may reject the text and leave the screen open.
            presenter.goBack(view!!.findViewById<EditText>(R.id.edData).text.toString(), activity as Context)
        }
    }

    override fun getPresenter(): IProfileInputPresenter {
        return profileInputPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        profileInputPresenter = ProfileInputPresenter()
        presenter.initPassiveView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This first title is overwritten at the end of this method, once the presenter knows the
        // type.
        controller.setTitle(getString(R.string.common_done))
        controller.setRightButtonText(getString(R.string.common_done))
        presenter.fillData(arguments)
        controller.setTitle(presenter.getTitle())
    }

    override fun setMaxLengthText(length: Int) {
        // Replaces the whole filter array, so any filter set earlier on edData is dropped.
        view!!.findViewById<EditText>(R.id.edData).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    override fun setDataText(text: String) {
        view!!.findViewById<EditText>(R.id.edData).setText(text)
    }

    override fun goBack(data: String, fragmentType: Int) {
        val intent = Intent()
        intent.putExtra(KEY_DATA, data)
        intent.putExtra(KEY_FRAGMENT_TYPE, fragmentType)

        // The result is delivered by calling the target's onActivityResult directly with
        // RESULT_OK. With no target fragment the text is dropped, but the page still goes back.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        navigationManager?.goBack()
    }

    override fun getLayoutRes() = R.layout.fragment_profile_text

    override fun setTitle() = ""

    companion object {

        /**
         * The same keys name both the arguments and the result extras.
         */
        const val KEY_DATA = "key_data"
        const val KEY_FRAGMENT_TYPE = "key_target_type"

        fun newInstance(data: String?, fragmentType: Int): ProfileInputFragment {
            val bundle = Bundle()
            bundle.putString(KEY_DATA, data)
            bundle.putInt(KEY_FRAGMENT_TYPE, fragmentType)
            return ProfileInputFragment().apply {
                arguments = bundle
            }
        }
    }

}
