/*
 * Shows buzz posts for a chosen year as a month-tabbed pager, with a year spinner, liked and
 * my-buzz tabs, an only-me switch and a button to create a buzz. The fragment is a passive view:
 * it forwards lifecycle events, clicks and spinner picks to a BuzzPresenter, which calls back
 * through the IBuzzView methods to fill years, rebuild the pager and set tab and switch states.
 * The presenter is built in onCreate, before any view exists. It is attached to the view in
 * onViewCreated before initViews runs, so its callbacks during initYears find the year adapter
 * already set. Scrolling the app bar slides the bottom bar and moves the create button.
 */
package com.alvevel.ui.screens.buzz.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.actionbars.ActionBarTitleOnlyController
import com.alvevel.ui.screens.buzz.presenter.BuzzPresenter
import com.alvevel.ui.screens.buzz.presenter.IBuzzPresenter
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.postbuzz.CreateBuzzActivity
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import kotlinx.android.synthetic.main.fragment_buzz.*
import kotlin.math.abs

class BuzzFragment : BaseAppFragment(), IBuzzView, AppActionBarLayout, ActionBarActionHandle,
        AdapterView.OnItemSelectedListener {

    companion object {

        private const val EXTRA_BUZZ_FILTER = "BuzzFragment.filter"

        /**
         * The filter is kept in the arguments bundle, so a recreated fragment reads the same
         * value; when no filter is given it is 1.
         */
        fun newInstance(filter: Int = 1): BuzzFragment {
            return BuzzFragment().apply { arguments = Bundle().apply { putInt(EXTRA_BUZZ_FILTER, filter) } }
        }

        const val CREATE_BUZZ_REQUEST_CODE = 111
    }

    /**
     * Falls back to 1 when the arguments are missing or do not hold the key.
     */
    private val buzzFilterType by lazy { arguments?.getInt(EXTRA_BUZZ_FILTER, 1) ?: 1 }

    // #region Presenter
    private lateinit var buzzPresenter: IBuzzPresenter
    override fun getPresenter(): IBuzzPresenter {
        return buzzPresenter
    }
    // #endregion

    override fun getLayoutRes(): Int = R.layout.fragment_buzz

    /**
     * This stays null until the presenter calls updateBuzzListContent, and it outlives the view,
     * so initViews can attach it to a new pager.
     */
    private var pagerAdapter: BuzzGalleryPagerAdapter? = null

    private lateinit var yearAdapter: YearAdapter

    // #region AppActionBar
    private val controller =
            ActionBarTitleOnlyController(this)

    override fun getActionBarController(): AppActionBarController = controller
    // #endregion

    override var hasBottomBar = true
    override var hasBottomViewFakeBottomBar = false

    override fun doAction(actionCode: Int) {}

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return if (ReviewPrefs.get().isAlvevelPassReview()) {
            getString(R.string.buzz_screen_title_review_mode)
        } else {
            getString(R.string.buzz_screen_title)
        }
    }

    /**
     * A new balloon is assigned in initActions each time a view is created.
     */
    private lateinit var onlyMeModeTooltip: Balloon

    /**
     * This is built for each new view because it needs requireContext and viewLifecycleOwner,
     * which are only available once the view exists.
     */
    private fun buildOnlyMeModeTooltip(): Balloon {
        // The balloon takes 0.75 of the width. Its lifecycle owner is the view, so it goes away
        // with that view rather than with the fragment.
        return Balloon.Builder(requireContext())
                .setWidth(Int.MIN_VALUE)
                .setHeight(Int.MIN_VALUE)
                .setWidthRatio(0.75f)
                .setBackgroundColorResource(R.color.gray_light)
                .setPaddingResource(R.dimen._5dp)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setText(resources.getText(R.string.only_me_mode_tooltip))
                .setTextSizeResource(R.dimen._14sp)
                .setTextColorResource(R.color.black)
                .setTextGravity(Gravity.START)
                .setArrowSizeResource(R.dimen._10dp)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setLifecycleOwner(viewLifecycleOwner)
                .build()
    }

    // #region View Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Creating the presenter here, not in onViewCreated, keeps its state across view rebuilds.
        // It restores its saved state first, and only then gets the filter.
        buzzPresenter = BuzzPresenter(api)
        getPresenter().onCreate(savedInstanceState)
        getPresenter().updateBuzzFilter(buzzFilterType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainAlvevelActivity)?.checkActivePage()

        // presenter
        getPresenter().initPassiveView(this)
        // The presenter gets the view before initViews runs, because initYears asks it to push the
        // years at once.
        getPresenter().onViewCreated()

        // view and actions
        initViews()
        initActions()

        // This runs last, so the tab icons it selects already have their click listeners.
        getPresenter().updateBuzzTabState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the create screen reloads the list; a cancelled result is
        // ignored.
        if (requestCode == CREATE_BUZZ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getPresenter().onCreateBuzzSuccess()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null item is sent to the presenter as year 0.
        val year = yearAdapter.getItem(position) ?: 0
        getPresenter().onYearChanged(year)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The presenter writes into the same bundle that onCreate hands it when the fragment is
        // recreated.
        getPresenter().onSavedInstanceState(outState)
    }

    override fun onDestroy() {

        super.onDestroy()

        getPresenter().onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        getPresenter().onDestroyView()
    }
    // #endregion

    private fun initViews() {

        // tab month: lift the fab above the month tabs once they are laid out
        tlMonth.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The create button is lifted by the tab height, for example to -48 when the tabs
                // are 48 px tall. The listener then removes itself, so this runs only after the
                // first layout.
                fabCreateBuzz?.translationY = -tlMonth.height.toFloat()
                tlMonth.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // list
        ivLikedBuzz.setOnClickListener { getPresenter().onLikedBuzzTabClicked() }
        ivMyBuzz.setOnClickListener { getPresenter().onMyBuzzTabClicked() }
        // After a view rebuild this puts the adapter built for the earlier view onto the new
        // pager.
        pagerAdapter?.let { viewPager.adapter = it }

        initYears()
        setupTabMonth()
    }

    private fun initActions() {

        // list actions
        appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            // slide bottom bar
            val offsetAlpha =
                    abs(verticalOffset.toFloat()) * 100 / tlMonth.height.toFloat()
            val slideHeight =
                    offsetAlpha * (bottomBarController?.getHeight() ?: 0) / 100
            bottomBarController?.translationY(slideHeight)

            fabCreateBuzz.translationY = slideHeight - tlMonth.height
        }

        // fab
        fabCreateBuzz.setOnClickListener { getPresenter().onCreateBuzzClicked() }

        // only me mode
        onlyMeModeTooltip = buildOnlyMeModeTooltip()
        // The tooltip opens below the hint icon.
        ivOnlyMeModeHint.setOnClickListener { onlyMeModeTooltip.showAsDropDown(it) }
        // The click has already toggled the switch, so isChecked holds the new mode.
        switchOnlyMeMode.setOnClickListener { getPresenter().updateOnlyMeMode(switchOnlyMeMode.isChecked) }
    }

    private fun initYears() {
        // The adapter must be set before presenter.initYears, because updateYears writes into it.
        yearAdapter = YearAdapter(spinnerYear, spinnerYear.context)
        spinnerYear.adapter = yearAdapter
        spinnerYear.onItemSelectedListener = this

        getPresenter().initYears()
    }

    private fun setupTabMonth() {
        tlMonth.setupWithViewPager(viewPager)
    }

    // #region IBuzzView
    override fun updateYears(years: List<Int>) {
        yearAdapter.setYears(years)
    }

    override fun updateBuzzListContent(year: Int, months: List<Int>, selectedIndex: Int) {

        // A new adapter is built for each year or month change. It uses childFragmentManager, so
        // the month pages are nested in this fragment.
        pagerAdapter = BuzzGalleryPagerAdapter(childFragmentManager, year, months, selectedIndex)
        viewPager.adapter = pagerAdapter
    }

    override fun navigateToCreateBuzzScreen() {
        startActivityForResult(Intent(context, CreateBuzzActivity::class.java), CREATE_BUZZ_REQUEST_CODE)
    }

    override fun updateLikedBuzzTabStateSelected(isSelected: Boolean) {
        ivLikedBuzz.isSelected = isSelected
    }

    override fun updateMyBuzzTabStateSelected(isSelected: Boolean) {
        ivMyBuzz.isSelected = isSelected
    }

    override fun selectCurrentYear() {
        // This picks the first spinner entry. If the selection changes, onItemSelected passes that
        // year to the presenter.
        spinnerYear.setSelection(0)
    }

    override fun showTabMonth() {
        appBarLayout.setExpanded(true)
    }

    override fun showOnlyMeModePanel(isShown: Boolean) {
        clOnlyMeMode.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun enableSwitchOnlyMeMode(isEnable: Boolean) {
        switchOnlyMeMode.isEnabled = isEnable
    }

    override fun updateOnlyMeMode(isOnlyMeMode: Boolean) {
        switchOnlyMeMode.isChecked = isOnlyMeMode
    }
    // #endregion

    fun refresh() {
        // refresh may be called before onCreate has built the presenter, so the call is skipped
        // until then.
        if (this::buzzPresenter.isInitialized) {
            getPresenter().onRefresh()
        }
    }
}
