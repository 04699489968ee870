/*
 * Runs the region-picking screen and acts as the passive view for a RegionPresenter. The presenter
 * is built from the fragment arguments in onCreate; onViewCreated then attaches this view and asks
 * it to build the adapter. The presenter calls back through IRegionView to supply the list, set
 * the action-bar button text, refresh checked rows, show the empty-selection alert or finish. Row
 * taps and action-bar actions go back to the presenter, and back() returns the chosen region codes
 * to the target fragment through onActivityResult before navigating away.
 */
package com.alvevel.ui.screens.region.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.region.model.RegionGroup
import com.alvevel.ui.screens.region.presenter.RegionPresenter

class ChooseRegionAlvevelFragment : BaseAppFragment(), IRegionView, AppActionBarLayout, ActionBarActionHandle {

    lateinit var regionAdapter: RegionAdapter
    lateinit var regionPresenter: RegionPresenter

    /**
     * The controller is created with this fragment, so the right-button actions reach doAction
     * below.
     */
    private val controller: ActionBarRightButtonController = ActionBarRightButtonController(this)

    override fun getActionBarController(): AppActionBarController? {
        return controller
    }

    /**
     * Back is routed through the presenter's save path with true, whereas the right-hand button in
     * doAction passes false.
     */
    override fun doBack(): Boolean {
        regionPresenter.saveRegion(true)
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.fg_choose_region_title)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_choose_region

    /**
     * Only action code 2 is handled, and any other code is ignored.
     */
    override fun doAction(actionCode: Int) {
        when (actionCode) {
            2 -> regionPresenter.saveRegion(false)
        }
    }

    override fun getPresenter(): RegionPresenter {
        return regionPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before onViewCreated and any other use of regionPresenter, so
        // it is built here from the bundle filled by newInstance; context!! throws if the fragment
        // has no context yet.
        regionPresenter = RegionPresenter(arguments, context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val screenName = arguments?.get(KEY_SCREEN_NAME) as SCREEN_NAME? ?: SCREEN_NAME.SINGLE_CHOICE
        // The view is attached before initAdapter, so the presenter can already call back into
        // passDataAdapter.
        regionPresenter.initPassiveView(this)
        regionPresenter.initAdapter()
    }

    override fun showSave(screenName: SCREEN_NAME) {
        // Only BIG_CHOICE gets a visible label; both other modes set an empty string.
        controller.setRightButtonText(when (screenName) {
            SCREEN_NAME.BIG_CHOICE -> getString(R.string.common_done)
            SCREEN_NAME.SINGLE_CHOICE,
            SCREEN_NAME.MULTI_CHOICE -> ""
        })
    }

    /**
     * This is where the lateinit regionAdapter is first assigned, so the update methods throw
     * UninitializedPropertyAccessException if the presenter calls them earlier; view!! requires
     * the layout to be inflated.
     */
    override fun passDataAdapter(objects: ArrayList<Any>, isMultiChoice: Boolean) {
        regionAdapter = RegionAdapter(objects, isMultiChoice, ::onRegionClick, ::onRegionGroupClick)
        view!!.findViewById<RecyclerView>(R.id.rclRegionList).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rclRegionList).adapter = regionAdapter
    }

    private fun onRegionClick(region: Region) {
        regionPresenter.chooseRegion(region)
    }

    private fun onRegionGroupClick(region: RegionGroup) {
        regionPresenter.chooseRegion(region)
    }

    override fun updateRegionForSingleChoice(region: Region) {
        regionAdapter.updateRegionForSingleChoice(region)
    }

    override fun updateRegionForMultiChoice(regions: ArrayList<Region>, groups: ArrayList<RegionGroup>) {
        regionAdapter.updateRegionForMultiChoice(regions, groups)
    }

    override fun showEmptySelectedRegionDialog() {
        DialogUtil.showAlertDialog(activity, getString(R.string.common_error),
                getString(R.string.dialog_select_regions_message),
                getString(R.string.common_ok))
    }

    /**
     * The codes are attached under "extra_region_selected" in both cases, and needToUpdate only
     * switches between RESULT_OK and RESULT_CANCELED. With no target fragment, the screen just
     * navigates back.
     */
    override fun back(regionCodes: IntArray, needToUpdate: Boolean) {
        val targetFragment = targetFragment
        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("extra_region_selected", regionCodes)
            if (needToUpdate)
                targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            else
                targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, intent)
        }
        navigationManager?.goBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // presenter resolves through getPresenter() to regionPresenter.
        presenter.onDestroyView()
    }

    enum class SCREEN_NAME {
        SINGLE_CHOICE,
        BIG_CHOICE,
        MULTI_CHOICE
    }

    companion object {
        const val KEY_SELECTED_REGION = "key.selected.region"
        const val KEY_SCREEN_NAME = "key.screen.name"
        /**
         * A null selectedRegionCode is stored as null under KEY_SELECTED_REGION, and screenName
         * travels as a Serializable.
         */
        fun newInstance(selectedRegionCode: IntArray?, screenName: SCREEN_NAME): ChooseRegionAlvevelFragment {
            val bundle = Bundle()
            bundle.putIntArray(KEY_SELECTED_REGION, selectedRegionCode)
            bundle.putSerializable(KEY_SCREEN_NAME, screenName)
            val chooseRegionAlvevelFragment = ChooseRegionAlvevelFragment()
            chooseRegionAlvevelFragment.arguments = bundle
            return chooseRegionAlvevelFragment
        }
    }
}
