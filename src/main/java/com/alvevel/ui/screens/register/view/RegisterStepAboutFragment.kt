/*
 * Collects a free-text career description as one step of the registration flow. It reads the
 * region codes, user name and job position from its arguments in onCreate. When Next is tapped, it
 * passes them on with the trimmed text to RegisterStepSixFragment. Only the first region code is
 * carried forward, wrapped in a new one-element array.
 */
package com.alvevel.ui.screens.register.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController

class RegisterStepAboutFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle {

    private val controller =  ActionBarOnlyBackController(this)
    var code: IntArray? = null
    /**
     * Set to -1 when the region array is null or empty, and to its first element otherwise.
     */
    var regionSelected = -1
    var positionJob = -1
    private var userName = ""
    override fun getActionBarController(): AppActionBarController {
        return controller
    }
    override fun doBack(): Boolean {
        // Back does nothing when navigationManager is null.
        navigationManager?.goBack()
        return false
    }

    override fun actionBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.edit_my_profile_title)
    }

    override fun doAction(actionCode: Int) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_register_step_about
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones written in newInstance. A missing job falls back to -1
        // and a missing name to an empty string.
        positionJob = arguments?.getInt("extra_job_selected") ?: -1
        code = arguments?.getIntArray("extra_region_selected")
        userName = arguments?.getString("user_name.key") ?: ""
        regionSelected = code?.takeIf { it.isNotEmpty() }?.get(0) ?: -1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        // The host must be RegisterAlvevelActivity, or the cast throws. The trimmed text is
        // forwarded even when it is empty.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            Utilities.hideSoftKeyboard(requireActivity())
            val careerContent = requireView().findViewById<EditText>(R.id.edData).text.toString().trim()
            (requireActivity() as RegisterAlvevelActivity).navigationManager
                .showPage(RegisterStepSixFragment.newInstance(intArrayOf(regionSelected), userName, positionJob, careerContent))
        }
    }

    companion object {
        /**
         * selectedRegionCode may be null. onCreate then reads it back as null and uses -1 for the
         * region.
         */
        fun newInstance(selectedRegionCode: IntArray?, userName: String, positionJob: Int): RegisterStepAboutFragment {
            val args = Bundle().apply {
                putIntArray("extra_region_selected", selectedRegionCode)
                putString("user_name.key", userName)
                putInt("extra_job_selected", positionJob)
            }
            return RegisterStepAboutFragment().apply {
                arguments = args
            }
        }
    }
}
