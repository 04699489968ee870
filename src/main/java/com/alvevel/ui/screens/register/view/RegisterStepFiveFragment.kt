/*
 * Lets the user pick a job from a list whose wording depends on the stored gender. The region and
 * user name received from the previous step are carried forward. Tapping a row records its
 * position and refreshes the list. The Register button then opens RegisterStepAboutFragment with
 * the region, name and chosen job position.
 */
package com.alvevel.ui.screens.register.view

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.register.adapter.JobAdapter

class RegisterStepFiveFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle {
    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun getLayoutRes() = R.layout.layout_register_step_five

    private val controller = ActionBarOnlyBackController(this)
    lateinit var jobAdapter: JobAdapter
    var regionSelected: Int = -1
    private var selectedJob: Int = -1
    private var userName: String = ""
    var items: Array<String> = emptyArray()

    /**
     * Returns false both when there is no navigation manager and after navigating back.
     */
    override fun doBack(): Boolean {
        (navigationManager ?: return false).goBack()
        return false
    }

    override fun actionBack(): Boolean {
        (navigationManager ?: return false).goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.edit_my_profile_title)
    }

    override fun doAction(actionCode: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listSelectedRegion = arguments?.getIntArray("extra_region_selected")
        // The first region is kept, or -1 when the array is missing or empty.
        regionSelected =
            if (listSelectedRegion != null && listSelectedRegion.isNotEmpty()) listSelectedRegion[0] else -1
        userName = arguments?.getString("user_name.key") ?: ""
        val userGender = UserPrefs.get().gender
        // Job titles are listed in the wording matching the user's gender
        when (userGender) {
            0 -> {
                items = resources.getStringArray(R.array.job_male)
            }
            1 -> items = resources.getStringArray(R.array.job_female)
        }
        jobAdapter = JobAdapter(items.toMutableList(), this::onJobClick)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.rcJobs).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rcJobs).adapter = jobAdapter
        // selectedJob is still -1 if no row was tapped. The region is re-wrapped as a one-element
        // array, such as [-1] when none was given. The cast fails unless the fragment is hosted in
        // RegisterAlvevelActivity.
        requireView().findViewById<Button>(R.id.btnRegister).setOnClickListener {
            (activity as RegisterAlvevelActivity).navigationManager.showPage(
                RegisterStepAboutFragment.newInstance(
                    intArrayOf(regionSelected), userName, selectedJob
                )
            )
        }
    }

    companion object {
        fun newInstance(selectedRegionCode: IntArray?, userName: String): RegisterStepFiveFragment {
            val bundle = Bundle()
            bundle.putIntArray("extra_region_selected", selectedRegionCode)
            bundle.putString("user_name.key", userName)
            val fragment = RegisterStepFiveFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The whole list is redrawn so the adapter can update the highlight on both the old and the
     * new row.
     */
    private fun onJobClick(position: Int) {
        selectedJob = position
        jobAdapter.notifyDataSetChanged()
    }

}
