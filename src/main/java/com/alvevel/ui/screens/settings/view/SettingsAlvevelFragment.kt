/*
 * Runs the settings screen as the passive view of an ISettingsPresenter. The fragment creates a
 * SettingsPresenter in onCreate, attaches itself in onViewCreated, and then forwards the
 * onViewCreated, onResume and onDestroyView lifecycle calls. The sound and vibration switches read
 * and write UserPrefs directly, while the ranking switch and the rate-app row go through the
 * presenter. The other rows push new pages through navigationManager. The presenter's callbacks
 * into this view all look up widgets with requireView, so they must arrive while the view exists.
 */
package com.alvevel.ui.screens.settings.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.kyleduo.switchbutton.SwitchButton
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.account.changepassword.passiveView.ChangePasswordAlvevelFragment
import com.alvevel.ui.screens.deactiveaccount.view.deactiveaccountconfirm.DeactiveAccountConfirmAlvevelFragment
import com.alvevel.ui.screens.footprint.ListBlockUserAlvevelFragment
import com.alvevel.ui.screens.notificationsetting.view.NotificationSettingsAlvevelFragment
import com.alvevel.ui.screens.settings.presenter.ISettingsPresenter
import com.alvevel.ui.screens.settings.presenter.SettingsPresenter
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

class SettingsAlvevelFragment : BaseAppFragment(), ISettingsView,
    CompoundButton.OnCheckedChangeListener, View.OnClickListener, AppActionBarLayout,
    ActionBarActionHandle {

    /**
     * Assigned in onCreate. Because it is lateinit, any getPresenter call before that throws.
     */
    private lateinit var settingsPresenter: ISettingsPresenter

    /**
     * Built together with the fragment and handed to the base class through
     * getActionBarController.
     */
    private val controller = ActionBarOnlyBackController(this)

    override fun getLayoutRes(): Int {
        return R.layout.fragment_settings
    }

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    /**
     * When navigationManager is null, back does nothing here. Either way false is returned.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun doAction(actionCode: Int) {
        // no action
    }

    override fun setTitle(): String {
        return getString(R.string.settings)
    }

    override fun getPresenter(): ISettingsPresenter {
        return settingsPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // api is inherited from BaseAppFragment.
        settingsPresenter = SettingsPresenter(api)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the presenter's onViewCreated runs, so any callbacks made
        // during that call already have a target.
        getPresenter().initPassiveView(this)
        getPresenter().onViewCreated(view, savedInstanceState)
        // initView runs before registerListener. Setting isChecked on the sound and vibration
        // switches therefore fires no onCheckedChanged, and the values just read are not written
        // back to UserPrefs.
        initView()
        registerListener()
    }

    override fun onResume() {
        super.onResume()
        getPresenter().onResume()
    }

    private fun initView() {
        val switchButton =
            requireView().findViewById<SwitchButton>(R.id.checkboxSettingNotificationsSound)
        // A null preference counts as on, so with nothing stored both switches start checked.
        switchButton.isChecked = UserPrefs.get().isSoundOn ?: true
        val settingsNotificationsVibration =
            requireView().findViewById<SwitchButton>(R.id.checkboxSettingNotificationsVibration)
        settingsNotificationsVibration.isChecked = UserPrefs.get().isVibration ?: true
        // Passes this app's own PackageInfo, fetched with flags 0, to the presenter.
        settingsPresenter.setServerVersionName(
            requireActivity().packageManager.getPackageInfo(
                requireActivity().packageName,
                0
            )
        )
        // The ranking switch gets its listener here rather than in registerListener.
        requireView().findViewById<SwitchButton>(R.id.cbSettingsRanking)
            .setOnCheckedChangeListener(this)

        // Branch name is only shown on staging builds
        if ("PRODUCT" == "STAGING" && "product" == "staging") {
            requireView().findViewById<TextView>(R.id.settingsBranchCode).visibility = View.VISIBLE
            val branchCode =
                "refs/heads/release/20230620_Acme#344976_Alvevel_Android_1.3".substringAfter("refs/heads/")
            requireView().findViewById<TextView>(R.id.settingsBranchCode).text = branchCode
        }
    }

    override fun setUpMenuRankingVisibility(isVisible: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.rlSettingsRanking)
            .setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    /**
     * setCheckedNoEvent changes the switch without calling onCheckedChanged. A state pushed by the
     * presenter therefore does not loop back into updateParticipationRanking.
     */
    override fun checkSettingRanking(isChecked: Boolean) {
        requireView().findViewById<SwitchButton>(R.id.cbSettingsRanking)
            .setCheckedNoEvent(isChecked)
    }

    override fun showDialogError(titleRes: Int, messageRes: Int) {
        DialogUtil.showAlertDialog(
            requireActivity(),
            getString(titleRes),
            getString(messageRes)
        )
    }

    private fun registerListener() {
        requireView().findViewById<RelativeLayout>(R.id.settingsNotification).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.settingAccount).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.settingBlockUser).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.logout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rateApp).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.settingPayment).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.settingServiceTerms).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.settingPrivacyPolicy).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.settingTermsOfUse).setOnClickListener(this)
        requireView().findViewById<SwitchButton>(R.id.checkboxSettingNotificationsVibration)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchButton>(R.id.checkboxSettingNotificationsSound)
            .setOnCheckedChangeListener(this)
    }

    /**
     * Dispatches on the view id, looking each switch up again to compare ids. A null buttonView
     * matches no branch and is ignored. Sound and vibration persist straight to UserPrefs, while
     * ranking is sent to the presenter.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            requireView().findViewById<SwitchButton>(R.id.checkboxSettingNotificationsSound)
                .id -> UserPrefs.get().isSoundOn = isChecked
            requireView().findViewById<SwitchButton>(R.id.checkboxSettingNotificationsVibration).id -> UserPrefs.get().isVibration =
                isChecked
            requireView().findViewById<SwitchButton>(R.id.cbSettingsRanking)
                .id -> getPresenter().updateParticipationRanking(isChecked)
        }
    }

    /**
     * Matches the clicked view by equality against each row fetched from the current view, and an
     * unmatched view does nothing. Every row except rate app opens a page through
     * navigationManager, so nothing opens while it is null.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<RelativeLayout>(R.id.settingsNotification) -> {
                navigationManager?.showPage(NotificationSettingsAlvevelFragment())
            }

            requireView().findViewById<RelativeLayout>(R.id.settingAccount) -> {
                navigationManager?.showPage(ChangePasswordAlvevelFragment())
            }

            requireView().findViewById<RelativeLayout>(R.id.settingBlockUser) -> {
                navigationManager?.showPage(ListBlockUserAlvevelFragment())
            }

            requireView().findViewById<RelativeLayout>(R.id.logout) -> {
                navigationManager?.showPage(DeactiveAccountConfirmAlvevelFragment())
            }

            requireView().findViewById<RelativeLayout>(R.id.rateApp) -> {
                // The presenter receives the package name. goToGoogleStore is the view method that
                // starts any intent the presenter supplies.
                getPresenter().rateApp(requireActivity().packageName)
            }

            requireView().findViewById<RelativeLayout>(R.id.settingPayment) -> {
                // The payment, service terms, privacy policy and terms of use rows all open the
                // same web view fragment. They differ only in the integer passed to newInstance.
                navigationManager?.showPage(
                    WebViewAlvevelFragment.newInstance(9)
                )
            }

            requireView().findViewById<RelativeLayout>(R.id.settingServiceTerms) -> {
                navigationManager?.showPage(
                    WebViewAlvevelFragment.newInstance(3)
                )
            }

            requireView().findViewById<RelativeLayout>(R.id.settingPrivacyPolicy) -> {
                navigationManager?.showPage(
                    WebViewAlvevelFragment.newInstance(4)
                )
            }

            requireView().findViewById<RelativeLayout>(R.id.settingTermsOfUse) -> {
                navigationManager?.showPage(
                    WebViewAlvevelFragment.newInstance(5)
                )
            }
        }
    }

    override fun setServerVersionName(name: String) {
        requireView().findViewById<TextView>(R.id.settingsVersionServer).text = name
    }


    override fun onPause() {
        super.onPause()
        // Any open soft keyboard is dismissed whenever the screen pauses.
        Utilities.hideSoftKeyboard(requireActivity())
    }

    override fun goToGoogleStore(intent: Intent) {
        startActivity(intent)
    }

    /**
     * VISIBLE here pairs with INVISIBLE in showTextViewCheckAcountExist. INVISIBLE keeps the
     * text's space in the layout, so the rows below do not shift when it toggles.
     */
    override fun showTextViewCheckAcountNotExist() {
        requireView().findViewById<TextView>(R.id.tvStatusChangeEmailPass).visibility =
            View.VISIBLE
    }

    override fun showTextViewCheckAcountExist() {
        requireView().findViewById<TextView>(R.id.tvStatusChangeEmailPass).visibility =
            View.INVISIBLE
    }

    override fun setShowRatingMenu(isShown: Boolean) {
        // The ?. skips the assignment if no rateApp row is found. GONE also removes the row's
        // space, unlike INVISIBLE.
        requireView().findViewById<RelativeLayout>(R.id.rateApp)?.visibility = if (isShown) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is told after the base class has handled the view's destruction.
        getPresenter().onDestroyView()
    }
}
