/*
 * Shows the first registration step, where the user picks a gender and moves on to step two. The
 * chosen label starts as the man string and is overwritten by the radio group listener. It is read
 * when Register is tapped, which passes it to RegisterStepTwoFragment. Back from either the system
 * or the action bar closes the whole activity.
 */
package com.alvevel.ui.screens.register.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController

class RegisterStepOneFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle {
    private val controller = ActionBarOnlyBackController(this)

    /**
     * Going back here ends the activity rather than calling navigationManager.goBack as step four
     * does.
     */
    override fun doBack(): Boolean {
        requireActivity().finish()
        return false
    }

    override fun setTitle(): String = getString(R.string.edit_my_profile_title)
    override fun actionBack(): Boolean {
        requireActivity().finish()
        return false
    }

    override fun getLayoutRes(): Int = R.layout.layout_register_step_one
    override fun getActionBarController(): AppActionBarController = controller

    override fun doAction(actionCode: Int) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        // This local variable is captured by both listeners, so the click handler sends the latest
        // radio choice; any other checked id keeps the previous label.
        var gender: String = getString(R.string.common_man)
        requireView().findViewById<Button>(R.id.btnRegister)
            .setOnClickListener {
                // Assumes the host activity is RegisterAlvevelActivity; any other host throws
                // ClassCastException.
                val stepTwo = RegisterStepTwoFragment.newInstance(gender)
                (activity as RegisterAlvevelActivity).navigationManager.showPage(stepTwo)
            }
        requireView().findViewById<RadioGroup>(R.id.radioGender).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbMan -> {
                    gender = getString(R.string.common_man)
                }
                R.id.rbWoman -> {
                    gender = getString(R.string.common_woman)
                }
            }
        }
    }

    companion object {
        fun newInstance(): RegisterStepOneFragment = RegisterStepOneFragment()

    }
}
