/*
 * Shows the region list for the fourth registration step and forwards one chosen region code plus
 * the user name to step five. onCreate turns the region codes passed in arguments into
 * selectedRegions. onViewCreated then builds a flat adapter list of each group followed by its
 * regions and highlights the first selected region. Tapping a region replaces the selection with
 * that one region, while tapping a group toggles all of its regions in or out of selectedRegions
 * and redraws in multi-choice mode. The Register button navigates only when the first selected
 * region has a code above zero; otherwise an alert dialog is shown.
 */
package com.alvevel.ui.screens.register.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.RegionUtil
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.region.model.RegionGroup
import com.alvevel.ui.screens.region.view.ChooseRegionAlvevelFragment
import com.alvevel.ui.screens.region.view.RegionAdapter

class RegisterStepFourFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle {
    private var controller = ActionBarOnlyBackController(this)
    /**
     * Holds the current selection; only the first entry is validated and sent on, so regions
     * appended by group taps never replace it.
     */
    private lateinit var selectedRegions: ArrayList<Region>
    private lateinit var regionAdapter: RegionAdapter
    /**
     * Keeps the same group objects that getRegions puts into the adapter list, so a group tap
     * toggles the very instance the adapter draws.
     */
    private lateinit var regionGroups: ArrayList<RegionGroup>

    private var userName = ""

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun actionBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    /**
     * Yields -1 both before onCreate fills selectedRegions and when the selection is empty, and
     * isRegionValid treats that as invalid.
     */
    private fun getRegionSelected(): Int =
        if (::selectedRegions.isInitialized && selectedRegions.isNotEmpty()) selectedRegions[0].code else -1

    override fun setTitle(): String = getString(R.string.edit_my_profile_title)

    override fun getActionBarController(): AppActionBarController = controller

    override fun getLayoutRes(): Int = R.layout.layout_register_step_four

    override fun doAction(actionCode: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the key written by newInstance; the key strings here must match those in the
        // companion object.
        arguments?.getIntArray("extra_region_selected").let {
            selectedRegions = RegionUtil().getRegionList(it)
        }
        regionGroups = ArrayList()
        userName = arguments?.getString("user_name.key") ?: ""
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()

        requireView().findViewById<Button>(R.id.btnRegister).setOnClickListener {
            if (!isRegionValid()) {
                return@setOnClickListener
            }
            // Only the first selected region is passed on even after group taps; e.g. a selection
            // of codes [5, 7] sends [5].
            val intArr = IntArray(1) { selectedRegions[0].code }
            val stepFive = RegisterStepFiveFragment.newInstance(intArr, userName)
            navigationManager?.showPage(stepFive)
        }
    }

    /**
     * Needs the view and at least one selected region, since it reads selectedRegions[0]; the list
     * starts in single-choice mode.
     */
    private fun initAdapter() {
        passDataAdapter(getRegions(), false)
        updateRegionForSingleChoice(selectedRegions[0])
    }

    private fun getRegions(): ArrayList<Any> {
        val list = ArrayList<Any>()
        // Cleared first so that a repeated call does not leave duplicate groups in regionGroups.
        regionGroups.clear()
        RegionUtil().getRegionGroup().forEach { group ->
            list.add(group)
            regionGroups.add(group)
            group.region.forEach { sub ->
                list.add(sub)
            }
        }
        return list
    }

    private fun passDataAdapter(objects: ArrayList<Any>, isMultiChoice: Boolean) {
        regionAdapter = RegionAdapter(objects, isMultiChoice, ::onRegionClick, ::onRegionGroupClick)
        requireView().findViewById<RecyclerView>(R.id.rclRegionList).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rclRegionList).adapter = regionAdapter
    }

    internal fun onRegionClick(region: Region) {
        chooseRegion(region)
    }

    internal fun onRegionGroupClick(region: RegionGroup) {
        chooseRegion(region)
    }

    private fun chooseRegion(region: Region) {
        selectedRegions.clear()
        selectedRegions.add(region)
        updateRegionForSingleChoice(region)
    }

    /**
     * Matches the tapped group by name against regionGroups and flips its checked flag. It then
     * adds every region of the group that is not yet selected, or removes each one by code; an
     * unmatched name changes nothing but still redraws.
     */
    private fun chooseRegion(region: RegionGroup) {
        val regionGroup: RegionGroup? = regionGroups.firstOrNull {
            it.name == region.name
        }

        if (regionGroup != null) {
            regionGroup.isChecked = !regionGroup.isChecked
            regionGroup.region.forEach {
                if (regionGroup.isChecked) {
                    if (!selectedRegions.contains(it)) {
                        selectedRegions.add(it)
                    }
                } else {
                    for (r1 in selectedRegions) {
                        if (it.code == r1.code) {
                            // Breaking right after the removal stops iterating over the list that
                            // was just modified, which could otherwise throw
                            // ConcurrentModificationException.
                            selectedRegions.remove(r1)
                            break
                        }
                    }
                }
            }
        }
        updateRegionForMultiChoice(selectedRegions, regionGroups)
    }

    private fun updateRegionForSingleChoice(region: Region) =
        regionAdapter.updateRegionForSingleChoice(region)

    private fun updateRegionForMultiChoice(
        regions: ArrayList<Region>,
        regionGroups: ArrayList<RegionGroup>
    ) = regionAdapter.updateRegionForMultiChoice(regions, regionGroups)

    /**
     * xử lý xem region đã được chọn hợp lý chưa
     */
    fun isRegionValid(): Boolean {
        // Codes of zero or below fail, including the -1 sentinel; e.g. an empty selection gives
        // -1, so the dialog appears and step five is not opened.
        if (getRegionSelected() <= 0) {
            showInvalidRegion()
            return false
        }
        return true
    }

    fun showInvalidRegion() {
        DialogUtil.showAlertDialog(
            activity,
            getString(R.string.edit_my_profile_title),
            getString(R.string.region_is_invalid)
        )
    }

    companion object {
        /**
         * Builds the argument bundle that onCreate reads back; the region code array may be null.
         */
        fun newInstance(
            selectedRegionCode: IntArray?,
            screenName: ChooseRegionAlvevelFragment.SCREEN_NAME,
            userName: String
        ): RegisterStepFourFragment = RegisterStepFourFragment().also {
            val bundle = Bundle()
            bundle.putIntArray("extra_region_selected", selectedRegionCode)
            bundle.putSerializable("key.screen.name", screenName)
            bundle.putString("user_name.key", userName)
            it.arguments = bundle
        }

        const val DEFAULT_REGION_CODE = 1
    }
}
