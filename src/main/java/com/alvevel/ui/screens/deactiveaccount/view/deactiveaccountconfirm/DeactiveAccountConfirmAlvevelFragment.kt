/*
 * Shows the account deactivation confirm screen, which has a message plus No and Yes buttons. The
 * presenter is made in onCreate. In onViewCreated it is bound to this view and given the saved
 * email, and it is told when the view is destroyed. The presenter picks the message format by
 * calling back formatMsgConfirm or formatMsgCfmAndGotoChangePassFragment. No and the action bar
 * back both navigate back, while Yes opens the deactivation page.
 */
package com.alvevel.ui.screens.deactiveaccount.view.deactiveaccountconfirm

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.account.changepassword.passiveView.ChangePasswordAlvevelFragment
import com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccountconfirm.DeactiveAccountConfirmPresenter
import com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccountconfirm.IDeactiveAccountConfirmPresenter
import com.alvevel.ui.screens.deactiveaccount.view.deactiveaccount.DeactiveAccountAlvevelFragment

class DeactiveAccountConfirmAlvevelFragment : BaseAppFragment(), DeactiveAccountConfirmView, AppActionBarLayout,
    ActionBarActionHandle {
    private lateinit var mPresenter: DeactiveAccountConfirmPresenter

    override fun getPresenter(): IDeactiveAccountConfirmPresenter {
        return this.mPresenter
    }

    //region Override Method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, which runs before onViewCreated, so the lateinit field is set by
        // the time init() binds it.
        mPresenter = DeactiveAccountConfirmPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getPresenter().onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() runs before the listeners are attached, so the presenter is bound and given the
        // email before either button can be tapped.
        init()
        val btnNo = requireView().findViewById<Button>(R.id.btnDeactiveConfirmNo)
        val btnYes = requireView().findViewById<Button>(R.id.btnDeactiveConfirmYes)
        btnNo.setOnClickListener { deactiveConfirmNoPerform() }
        btnYes.setOnClickListener { deactiveConfirmYesPerform() }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_deactive_account_confirm
    }

    override fun formatMsgCfmAndGotoChangePassFragment() {
        // The span's handler runs only on tap, and because navigationManager is nullable, the tap
        // does nothing if no manager is present.
        val link = Utilities.makeLinkSpan(getString(R.string.settings_account_deactivate_confirm_message_link)) { navigationManager?.showPage(ChangePasswordAlvevelFragment()) }
        val textMsg = getString(R.string.settings_account_deactivate_confirm_message)
        val tv = requireView().findViewById<TextView>(R.id.txtDeactiveAccountConfirmMessage)
        // Assigning text replaces any earlier content, so the link is appended to a fresh message
        // rather than to an earlier call's output.
        tv.text = textMsg
        Utilities.appendText(requireView().findViewById<TextView>(R.id.txtDeactiveAccountConfirmMessage), getString(R.string.format_content_deactive_confirm_msg),
                link)
        Utilities.focusableLink(requireView().findViewById<TextView>(R.id.txtDeactiveAccountConfirmMessage))
    }

    override fun formatMsgConfirm() {
        // The link string goes into the message format as its argument, as plain text only, so
        // this variant makes no clickable span.
        requireView().findViewById<TextView>(R.id.txtDeactiveAccountConfirmMessage).text = String
            .format(getString(R.string.settings_account_deactivate_confirm_message)
                , getString(R.string.settings_account_deactivate_confirm_message_link))
    }
    //endregion

    //region Private Method
    private fun init() {
        mPresenter.initPassiveView(this)
        // A missing email becomes an empty string, so the presenter always receives a non-null
        // value.
        getPresenter().checkEmailForRegisterEmail(UserPrefs.get().email
            ?: "")
    }



    private fun deactiveConfirmNoPerform() {
        navigationManager?.goBack()
    }

    private fun deactiveConfirmYesPerform() {
        navigationManager?.showPage(DeactiveAccountAlvevelFragment())
    }
    //endregion

    //region ActionBar

    private var controller = ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController = controller
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false

    }

    override fun setTitle(): String {
        return getString(R.string.settings_account_deactivate)
    }

    override fun doAction(actionCode: Int) {

    }

    //endregion
}
