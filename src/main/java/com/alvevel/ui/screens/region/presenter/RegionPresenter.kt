/*
 * Drives a region picker in three modes: single choice, a big choice between two made-up entries
 * (all regions and world), and a multi choice opened from the big choice. The Bundle supplies the
 * starting mode and the selected codes. initAdapter pushes the items for the current mode to the
 * view, chooseRegion edits selectedRegions, and saveRegion either returns codes through view.back
 * or changes mode. initPassiveView must come first, because every view call is null-safe and does
 * nothing until a view is attached.
 */
package com.alvevel.ui.screens.region.presenter

import android.content.Context
import android.os.Bundle
import com.base.utils.RegionUtil
import com.alvevel.R
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.region.model.RegionGroup
import com.alvevel.ui.screens.region.view.ChooseRegionAlvevelFragment
import com.alvevel.ui.screens.region.view.IRegionView

class RegionPresenter(arguments: Bundle?, var context: Context) : IRegionPresenter{

    /**
     * Codes of the two made-up big-choice entries; chooseRegion and saveRegion branch on them.
     */
    private val REGION_CODE: Int = -1
    private val WORLD_CODE: Int = -2
    private var iRegionView: IRegionView? = null
    /**
     * Changes at runtime: the all-region entry moves BIG_CHOICE to MULTI_CHOICE, and saveRegion or
     * handleBack move it back.
     */
    private var screenName: ChooseRegionAlvevelFragment.SCREEN_NAME
    /**
     * Membership tests here use Region.equals, so they match by name.
     */
    private var selectedRegions: ArrayList<Region>
    /**
     * Snapshot taken on entering multi choice; handleBack restores it so that edits are discarded.
     */
    private val backupSelectedRegions: ArrayList<Region> = ArrayList()
    /**
     * Index 0 is the all-region entry and index 1 is the world entry; other code reads them by
     * index.
     */
    private var bigRegion: ArrayList<Any> = ArrayList()

    private val regionGroups: ArrayList<RegionGroup> = ArrayList()
    /**
     * Code of the last big-choice tap. It starts as WORLD_CODE, so the world entry is highlighted
     * until the user picks otherwise.
     */
    private var mSelectedDistance: Int = WORLD_CODE

    init{
        // Falls back to SINGLE_CHOICE when the key is absent; a value of another type makes the
        // cast throw.
        screenName = if(arguments?.get("key.screen.name") != null) arguments["key.screen.name"] as ChooseRegionAlvevelFragment.SCREEN_NAME else
            ChooseRegionAlvevelFragment.SCREEN_NAME.SINGLE_CHOICE
        selectedRegions = RegionUtil().getRegionList(arguments?.getIntArray("key.selected.region"))
    }

    override fun initPassiveView(view: IRegionView) {
        iRegionView = view
    }

    override fun initAdapter() {
        when(screenName){
            ChooseRegionAlvevelFragment.SCREEN_NAME.SINGLE_CHOICE -> {
                iRegionView?.passDataAdapter(getRegions(), isMultiChoice())
                // Single choice needs at least one selected region, because index 0 throws on an
                // empty list.
                iRegionView?.updateRegionForSingleChoice(selectedRegions[0])
                iRegionView?.showSave(screenName)
            }
            ChooseRegionAlvevelFragment.SCREEN_NAME.BIG_CHOICE -> {
                iRegionView?.passDataAdapter(getBigRegions(), isMultiChoice())
                when {
                    // Example: opened with no codes and nothing tapped yet, the world entry (index
                    // 1) is highlighted; otherwise the all-region entry (index 0) is.
                    selectedRegions.isEmpty() && (mSelectedDistance == WORLD_CODE) -> {
                        iRegionView?.updateRegionForSingleChoice(bigRegion[1] as Region)
                    }
                    else -> {
                        iRegionView?.updateRegionForSingleChoice(bigRegion[0] as Region)
                    }
                }
                iRegionView?.showSave(screenName)
            }
            ChooseRegionAlvevelFragment.SCREEN_NAME.MULTI_CHOICE -> {
                iRegionView?.passDataAdapter(getRegions(), isMultiChoice())
                iRegionView?.updateRegionForMultiChoice(selectedRegions, regionGroups)
                // Recomputes each group's checked flag from the restored selection, since
                // getRegions just rebuilt the groups.
                updateRegionGroup()
                iRegionView?.showSave(screenName)
            }
        }

    }

    /**
     * Flattens groups into each header followed by its regions. For example, A(r1, r2) and B(r3)
     * give [A, r1, r2, B, r3]. It also refills regionGroups for the group logic.
     */
    private fun getRegions() : ArrayList<Any>{
        val objects : ArrayList<Any>
        objects = ArrayList()
        regionGroups.clear()
        for (regionList in RegionUtil().getRegionGroup()) {
            objects.add(regionList)
            regionGroups.add(regionList)
            for (region in regionList.region) {
                objects.add(region);
            }
        }
        return objects
    }

    /**
     * Creates two new entries on each call, labelled from string resources, with codes REGION_CODE
     * then WORLD_CODE.
     */
    private fun getBigRegions() : ArrayList<Any>{
        bigRegion.clear()
        var name: String
        var region : Region = Region()
        name = "" + context.getString(R.string.region_search_setting_all_region_text)
        region.name = name
        region.code = REGION_CODE
        bigRegion.add(region)
        region = Region()
        name = "" + context.getString(R.string.region_search_setting_world_region_text)
        region.name = name
        region.code = WORLD_CODE
        bigRegion.add(region)

        return bigRegion
    }

    override fun chooseRegion(region: Region) {
        when(screenName){
            ChooseRegionAlvevelFragment.SCREEN_NAME.SINGLE_CHOICE -> {
                selectedRegions.clear()
                selectedRegions.add(region);
                iRegionView?.updateRegionForSingleChoice(region)
            }
            ChooseRegionAlvevelFragment.SCREEN_NAME.BIG_CHOICE -> {
                // Records any code, but the when below acts only on the two made-up codes.
                mSelectedDistance = region.code
                when(region.code){
                    WORLD_CODE -> {
                        // Choosing world empties the selection, so saving then returns an empty
                        // array.
                        selectedRegions.clear()
                        iRegionView?.updateRegionForSingleChoice(bigRegion[1] as Region)
                    }

                    REGION_CODE -> {
                        // Snapshots the selection before switching mode, so that handleBack can
                        // undo the multi-choice edits.
                        backupSelectedRegions.clear()
                        backupSelectedRegions.addAll(selectedRegions)
                        screenName = ChooseRegionAlvevelFragment.SCREEN_NAME.MULTI_CHOICE
                        initAdapter()
                    }
                }
            }
            ChooseRegionAlvevelFragment.SCREEN_NAME.MULTI_CHOICE ->{
                // Toggles the region. Because the match is by name, a region with the same name
                // but another code is removed.
                if(selectedRegions.contains(region))
                    selectedRegions.remove(region)
                else
                    selectedRegions.add(region)
                updateRegionGroup()
                iRegionView?.updateRegionForMultiChoice(selectedRegions, regionGroups)
            }
        }

    }

    /**
     * Toggles the first group whose name matches. Checking it adds the members that are missing;
     * unchecking it removes members by code.
     */
    override fun chooseRegion(region: RegionGroup) {
        for (groupItem in regionGroups) {
            if (groupItem.name == region.name) {
                groupItem.isChecked = !groupItem.isChecked
                for (groupRegion in groupItem.region) {
                    if (groupItem.isChecked) {
                        if (!selectedRegions.contains(groupRegion)) {
                            selectedRegions.add(groupRegion)
                        }
                    } else {
                        for (item in selectedRegions) {
                            if (groupRegion.code == item.code) {
                                selectedRegions.remove(item)
                                // Leaves the loop at once after removing, because iterating
                                // further over a list just changed would throw.
                                break
                            }
                        }
                    }
                }
                break
            }
        }
        iRegionView?.updateRegionForMultiChoice(selectedRegions, regionGroups)
    }

    override fun saveRegion(isBack: Boolean){
        when(screenName){
            ChooseRegionAlvevelFragment.SCREEN_NAME.SINGLE_CHOICE -> {
                // Returns a single-element array holding the first selected code.
                iRegionView?.back(IntArray(1) { selectedRegions[0].code })
            }
            ChooseRegionAlvevelFragment.SCREEN_NAME.BIG_CHOICE -> {
                when {
                    // All regions were chosen but none was picked: show a dialog and return
                    // nothing.
                    mSelectedDistance == REGION_CODE && selectedRegions.isEmpty() -> {
                        iRegionView?.showEmptySelectedRegionDialog()
                        return
                    }
                    // The back path returns an empty array and passes false.
                    isBack -> iRegionView?.back(intArrayOf(), false)
                    else -> {
                        // Copies codes in selection order; for example, selections with codes 3
                        // and 7 give [3, 7].
                        val array = IntArray(selectedRegions.size)
                        var i = 0
                        for (selectedRegion in selectedRegions) {
                            array[i++] = selectedRegion.code
                        }
                        iRegionView?.back(array)
                    }
                }
            }
            ChooseRegionAlvevelFragment.SCREEN_NAME.MULTI_CHOICE -> {
                // Saving in multi choice returns no codes. It keeps the edits and goes back to the
                // big choice, unlike handleBack, which restores the snapshot.
                screenName = ChooseRegionAlvevelFragment.SCREEN_NAME.BIG_CHOICE
                initAdapter()
            }
        }

    }

    private fun isMultiChoice(): Boolean {
        return screenName === ChooseRegionAlvevelFragment.SCREEN_NAME.MULTI_CHOICE
    }

    /**
     * A group counts as checked only when every member is selected; a group with no members ends
     * up checked because the flag starts true.
     */
    private fun updateRegionGroup() {
        var containsRegion: Boolean
        // need update region group
        for (groupItem in regionGroups) {
            containsRegion = true
            for (region in groupItem.region) {
                containsRegion = (containsRegion && selectedRegions.contains(region))
            }
            groupItem.isChecked = containsRegion
        }
    }

    /**
     * Always reports the back press as handled. Only multi choice restores the snapshot and
     * returns to the big choice.
     */
    override fun handleBack(): Boolean {
        /*
        * back to big region
        */
        if (screenName === ChooseRegionAlvevelFragment.SCREEN_NAME.MULTI_CHOICE) {
            selectedRegions.clear()
            selectedRegions.addAll(backupSelectedRegions)
            screenName = ChooseRegionAlvevelFragment.SCREEN_NAME.BIG_CHOICE
            initAdapter()
        }
        return true
    }

    override fun onDestroyView() {
        // Detaches the view, so later presenter calls skip all view updates.
        iRegionView = null;
    }

    override fun onCreate(bundle: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }
}
