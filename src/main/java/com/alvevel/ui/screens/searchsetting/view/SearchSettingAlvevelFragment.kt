/*
 * Hosts a search-settings screen whose decisions are made by an ISearchSettingPresenter created in
 * onCreate. The fragment hands lifecycle events to that presenter and rebinds itself as the
 * presenter's view on every resume. Taps and the switch change are turned into a VIEW_NAME and
 * passed to handleViewClicked. The presenter then calls back the ISearchSettingView methods to
 * update labels, open the age or sort dialog, or open another page. The region picker is opened
 * with this fragment as its target, so its result comes back through onActivityResult and is
 * forwarded to the presenter.
 */
package com.alvevel.ui.screens.searchsetting.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.kyleduo.switchbutton.SwitchButton
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.region.view.ChooseRegionAlvevelFragment
import com.alvevel.ui.screens.searchbyname.view.SearchByNameAlvevelFragment
import com.alvevel.ui.screens.searchsetting.presenter.ISearchSettingPresenter
import com.alvevel.ui.screens.searchsetting.presenter.SearchSettingPresenter

/**
 * Acts as the passive view: it holds no search settings itself and only relays input to the
 * presenter or renders values given by it.
 */
class SearchSettingAlvevelFragment : BaseAppFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, ISearchSettingView, AppActionBarLayout, ActionBarActionHandle {
    private val layoutRes: Int = R.layout.fragment_search_setting
    private val controller: ActionBarOnlyBackController =
        ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController? {
        return controller
    }
    override fun setTitle(): String {
        return this.getString(R.string.search_setting_title)
    }
    override fun doBack(): Boolean {
        this.navigationManager?.goBack()
        return false
    }
    override fun doAction(actionCode: Int) {}
    override fun getPresenter(): ISearchSettingPresenter {
        return this.mSearchSettingPresenter
    }
    override fun getLayoutRes(): Int {
        return this.layoutRes
    }


    /**
     * Assigned in onCreate; calling getPresenter before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSearchSettingPresenter: ISearchSettingPresenter
    /**
     * Reassigned each time showSortDialog runs; the item listener reads it only after create has
     * assigned it, so it always points at the dialog that was clicked.
     */
    lateinit var mSortDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mSearchSettingPresenter =
            SearchSettingPresenter(api, requireContext())
        getPresenter().onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupListener()
    }

    override fun onResume() {
        super.onResume()
        // The view is bound before the presenter's onResume, so the presenter already has it
        // during that call; binding again on every resume keeps it current after the view is
        // recreated.
        getPresenter().initPassiveView(this)
        getPresenter().onResume()
    }

    override fun onPause() {
        super.onPause()
        getPresenter().onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getPresenter().onDestroyView()
    }

    /**
     * Uses view!!, so it must run after the view exists; onViewCreated is the only caller. Each
     * setting row has a label, a value and an arrow, and all three share one click handler.
     */
    private fun setupListener() {
        view!!.findViewById<TextView>(R.id.search_age)
            .setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.range_age)
            .setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.arrow_age)
            .setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.search_state)
            .setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.state_txt)
            .setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.arrow_state)
            .setOnClickListener(this)
        view!!.findViewById<SwitchButton>(R.id.checkbox_filter_new_login)
            .setOnCheckedChangeListener(this)
        view!!.findViewById<TextView>(R.id.sort_txt)
            .setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.sort_type_txt)
            .setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.arrow_sort)
            .setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.search_btn)
            .setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.arrow_search_by_name)
            .setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.search_by_name_txt)
            .setOnClickListener(this)

    }

    /**
     * The two ages are passed to the format resource as strings, e.g. 20 and 35 become "20" and
     * "35".
     */
    override fun showAgeRange(minAge: Int, maxAge: Int) {
        view!!.findViewById<TextView>(R.id.range_age)
            .text =
            resources.getString(R.string.age_range, minAge.toString(), maxAge.toString())
    }

    override fun showRegion(regionName: String) {
        view!!.findViewById<TextView>(R.id.state_txt)
            .text = regionName
    }

    override fun changeNewLogin(isNewLogin: Boolean) {
        view!!.findViewById<SwitchButton>(R.id.checkbox_filter_new_login)
            .isChecked = isNewLogin
    }

    override fun showSortType(sortType: String) {
        view!!.findViewById<TextView>(R.id.sort_type_txt)
            .text = sortType
    }

    /**
     * Sends RESULT_OK with an empty Intent to the fragment that opened this one, using its request
     * code, then pops this page.
     */
    override fun back() {
        val data: Intent = Intent()
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
        this.navigationManager?.goBack()
    }

    /**
     * Maps every clickable part of a row to one VIEW_NAME, so the presenter sees one action per
     * row no matter which part was tapped; unknown ids and a null view are ignored.
     */
    override fun onClick(v: View?) {
        if (v != null) when (v.id) {
            R.id.search_age, R.id.range_age, R.id.arrow_age -> {
                getPresenter().handleViewClicked(VIEW_NAME.AGE_RANK)
            }

            R.id.search_state, R.id.state_txt, R.id.arrow_state -> {
                getPresenter().handleViewClicked(VIEW_NAME.REGION)
            }

            R.id.sort_txt, R.id.sort_type_txt, R.id.arrow_sort -> {
                getPresenter().handleViewClicked(VIEW_NAME.SORT)
            }

            R.id.search_btn -> {
                getPresenter().handleViewClicked(VIEW_NAME.SEARCH)
            }
            R.id.search_by_name_txt,R.id.arrow_search_by_name ->{
                getPresenter().handleViewClicked(VIEW_NAME.SEARCH_BY_NAME)
            }
        }
    }

    /**
     * Only the new-login switch is registered with this listener; its checked state travels with
     * the NEW_LOGIN action.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null) {
            when (buttonView.id) {
                R.id.checkbox_filter_new_login -> {
                    getPresenter().handleViewClicked(VIEW_NAME.NEW_LOGIN, isChecked)
                }
            }
        }
    }

    /**
     * -----------------------------------------------------------------------------------------------
     * show dialog for get age range
     * -----------------------------------------------------------------------------------------------
     */
    override fun showAgeRangeDialog(minAge: Int, maxAge: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            context
        )
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_age_range, null)
        builder.setView(view)
        val minAgeNumberPick: NumberPicker = view.findViewById(R.id.age_min)
        // Both pickers offer the same 18 to 120 range and start at the ages the presenter
        // supplied.
        minAgeNumberPick.minValue = 18
        minAgeNumberPick.maxValue = 120
        minAgeNumberPick.value = minAge
        val maxAgeNumberPick: NumberPicker = view.findViewById(R.id.age_max)
        maxAgeNumberPick.minValue = 18
        maxAgeNumberPick.maxValue = 120
        maxAgeNumberPick.value = maxAge
        val that: SearchSettingAlvevelFragment = this
        builder.setPositiveButton(
            R.string.ok,
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                minAgeNumberPick.clearFocus()
                maxAgeNumberPick.clearFocus()
                // Both values go to the presenter as chosen; the fragment does not compare min and
                // max here.
                that.getPresenter()
                    .onAgeRangeChanged(minAgeNumberPick.value, maxAgeNumberPick.value)
            })
        // Cancel has no listener, so it closes the dialog and the presenter is not told.
        builder.setNegativeButton(R.string.cancel, null)
        val dialog: AlertDialog = builder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
        dialog.show()
    }

    override fun showAgeInvalidDialog() {
        DialogUtil.showConfirmDialog(
            activity,
            getString(R.string.title_error_user_age),
            getString(R.string.error_age_min_bigger_max),
            false,
            null
        )
    }

    /**
     * regionSelectedCode may be null and is passed to the region picker unchanged.
     */
    override fun goToChooseRegionFragment(regionSelectedCode: IntArray?) {
        val chooseRegionFragment: BaseAppFragment =
            ChooseRegionAlvevelFragment.newInstance(
                regionSelectedCode,
                ChooseRegionAlvevelFragment.SCREEN_NAME.BIG_CHOICE
            )
        // Request code 0 marks the region result; it returns through onActivityResult below.
        chooseRegionFragment.setTargetFragment(this, 0)
        this.navigationManager?.showPage(chooseRegionFragment)
    }

    override fun goToSearchByNameFragment() {
        this.navigationManager?.showPage(SearchByNameAlvevelFragment())
    }

    /**
     * selected preselects that index; tapping an item passes its index, e.g. the third choice
     * gives 2.
     */
    override fun showSortDialog(choices: Array<String>, selected: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            context
        )
        builder.setSingleChoiceItems(
            choices, selected,
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                getPresenter().onSortTypeChanged(which)
                // Single-choice lists do not close by themselves, so the dialog is dismissed after
                // the choice is reported.
                mSortDialog.dismiss()
            })
        mSortDialog = builder.create()
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(mSortDialog)
        mSortDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All results, including the one from the region picker, are handed to the presenter to
        // read.
        getPresenter().onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keys passed to handleViewClicked to say which row or control the user acted on.
     */
    enum class VIEW_NAME {
        AGE_RANK, REGION, NEW_LOGIN, SORT, SEARCH, SEARCH_BY_NAME
    }
}
